/*
 * Tracks the device position by registering one listener for GPS and, when the network provider is
 * enabled, network updates on the main looper. The newest fix is kept in a volatile field that
 * other threads can read. The listener also saves coordinates through SecureConfigStore at most
 * once every 20 minutes. Street addresses are looked up only when resolverEnderecoAtual is called;
 * it reuses the last result when the position moved under 50 m and pauses lookups for 10 minutes
 * after a Geocoder error. A separate timestamp map lets callers mark keys as counted and check
 * whether that happened within a time window. iniciar must run before any position arrives, and
 * parar unregisters so that a later iniciar can register again.
 */
package com.welrevio.enfermeira.data

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.util.Locale

/**
 * GPS contínuo em background.
 *
 * Registra no `LocationManager` e mantém a última localização conhecida em cache.
 * O endereço do Geocoder só é resolvido sob demanda.
 */
class LocationProvider(private val context: Context) {

    /**
     * Created lazily, so the store is first built on the first periodic save.
     */
    private val store by lazy { SecureConfigStore(context) }

    @Volatile
    var ultimaLocalizacao: Location? = null
        private set

    private var locationManager: LocationManager? = null
    private var ouvinte: LocationListener? = null

    /**
     * Starts at 0, so the first fix is always saved, because the current wall-clock time minus 0
     * is far above 20 minutes.
     */
    private var ultimoSalvamentoGpsMs: Long = 0L

    /**
     * Deadline on the elapsedRealtime clock; until it passes, resolverEnderecoAtual returns the
     * cached address without calling Geocoder, and changes to the wall clock do not shorten or
     * extend the wait.
     */
    @Volatile private var geocoderIndisponivelAte = 0L
    /**
     * Set together with ultimoEnderecoResolvido, only after a successful lookup.
     */
    private var ultimaLocResolvida: Location? = null
    @Volatile private var ultimoEnderecoResolvido: EnderecoDetalhado? = null

    /**
     * Maps each key to the currentTimeMillis of its last marcarContado call.
     */
    private val locaisJaContados = mutableMapOf<String, Long>()

    /**
     * Descrição textual da última localização: coordenadas e velocidade aproximada.
     */
    fun descricaoAtual(): String? {
        val loc = ultimaLocalizacao ?: return null
        // Speed in m/s times 3.6 gives km/h, truncated; for example 2.5 m/s gives 9 km/h.
        val kmh = (loc.speed * 3.6).toInt()

        return "latitude " +
            String.format("%.5f", loc.latitude) +
            ", longitude " +
            String.format("%.5f", loc.longitude) +
            ", velocidade aproximada $kmh km/h"
    }

    @SuppressLint("MissingPermission")
    fun iniciar() {
        // A non-null manager means updates are already registered, so a second call returns before
        // registering again.
        if (locationManager != null) return

        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        ouvinte = object : LocationListener {
            override fun onLocationChanged(loc: Location) {
                ultimaLocalizacao = loc

                val agora = System.currentTimeMillis()

                // Fixes arriving closer than 20 minutes to the last save only update
                // ultimaLocalizacao.
                if (agora - ultimoSalvamentoGpsMs >= INTERVALO_SALVAR_GPS_MS) {
                    ultimoSalvamentoGpsMs = agora
                    store.saveUltimasCoordenadasGps(loc.latitude, loc.longitude)
                    Log.d(TAG, "GPS: Coordenadas salvas em cache periódico de 20min (${loc.latitude}, ${loc.longitude})")
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }

        try {
            // GPS fixes arrive at most every 5 s and after 20 m of movement; both providers feed
            // the same listener, so the cache holds whichever fix came last.
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                5000L, 
                20f,
                ouvinte!!,
                Looper.getMainLooper(),
            )

            if (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
                locationManager?.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    10_000L, 
                    50f,
                    ouvinte!!,
                    Looper.getMainLooper(),
                )
            }

            // Seeds the cache with the last known GPS fix, else the network fix, so descricaoAtual
            // can answer before the first callback; both may be null.
            ultimaLocalizacao = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

            Log.d(TAG, "GPS iniciado (última posição: ${ultimaLocalizacao != null})")
        } catch (e: SecurityException) {
            Log.w(TAG, "Sem permissão de localização: ${e.message}")
            // Sem a permissão nada fica registrado: o próximo iniciar tenta de novo.
            parar()
        } catch (e: Exception) {
            // Here the manager and listener stay set, so a later iniciar returns at the guard
            // without retrying.
            Log.w(TAG, "Erro ao iniciar GPS: ${e.message}")
        }
    }

    /**
     * Uses the default 25-minute window.
     */
    fun jaContou(chave: String): Boolean = jaContouRecentemente(chave)

    fun marcarContado(chave: String) {
        locaisJaContados[chave] = System.currentTimeMillis()
    }

    /**
     * An unknown key gives false; a key marked at time t gives true at t+24 min and false from
     * t+25 min, because the comparison is strict.
     */
    fun jaContouRecentemente(chave: String, ttlMs: Long = 25 * 60 * 1000L): Boolean {
        val t = locaisJaContados[chave] ?: return false
        return (System.currentTimeMillis() - t) < ttlMs
    }

    /**
     * Leaves the Geocoder back-off and the cached GPS fix unchanged.
     */
    fun limparHistorico() {
        locaisJaContados.clear()
        ultimoEnderecoResolvido = null
        ultimaLocResolvida = null
    }

    /**
     * With no listener registered, this only clears the fields and logs.
     */
    fun parar() {
        try {
            ouvinte?.let { locationManager?.removeUpdates(it) }
        } catch (e: Exception) {
            Log.w(TAG, "Erro ao parar GPS: ${e.message}")
        }
        ouvinte = null
        locationManager = null
        Log.d(TAG, "GPS encerrado")
    }

    /**
     * Resolve a última localização para um endereço real usando Geocoder.
     * Reaproveita o último endereço se a posição mudou menos de 50 m; após erro,
     * espera 10 minutos antes de tentar de novo.
     */
    fun resolverEnderecoAtual(): EnderecoDetalhado? {
        val loc = ultimaLocalizacao ?: return null
        
        // Without a Geocoder backend this returns null even when an address is cached.
        if (!Geocoder.isPresent()) return null

        val agora = SystemClock.elapsedRealtime()
        // During the back-off the cached address is returned, which may be null.
        if (agora < geocoderIndisponivelAte) {
            return ultimoEnderecoResolvido
        }

        val locAnterior = ultimaLocResolvida
        val enderecoAnterior = ultimoEnderecoResolvido
        // distanceTo is in metres: a 30 m move reuses the address, while a 60 m move triggers a
        // new lookup.
        if (locAnterior != null && enderecoAnterior != null && loc.distanceTo(locAnterior) < 50f) {
            return enderecoAnterior
        }

        try {
            val geoCoder = Geocoder(context, Locale.forLanguageTag("pt-BR"))
            @Suppress("DEPRECATION")
            val enderecos = geoCoder.getFromLocation(loc.latitude, loc.longitude, 1)
            
            if (!enderecos.isNullOrEmpty()) {
                val addr = enderecos[0]
                // The neighbourhood and the city both fall back to subAdminArea, so they can hold
                // the same value.
                val detalhado = EnderecoDetalhado(
                    rua = addr.thoroughfare,
                    bairro = addr.subLocality ?: addr.subAdminArea,
                    cidade = addr.locality ?: addr.subAdminArea,
                    estado = addr.adminArea,
                    numeroAprox = addr.subThoroughfare
                )
                
                ultimoEnderecoResolvido = detalhado
                ultimaLocResolvida = loc
                Log.d(TAG, "Geocoder reverso -> ${detalhado.resumoFormatado()}")
                return detalhado
            }
        } catch (e: Exception) {
            Log.w(TAG, "Erro no Geocoder reverso: ${e.message} (nova tentativa em 10 min)")
            // Only exceptions start the back-off; an empty result leaves the cache as it was, so
            // the next call looks up again.
            geocoderIndisponivelAte = SystemClock.elapsedRealtime() + 10 * 60 * 1000L
        }
        
        // Reached after an empty result or an error, returning the earlier address, which may
        // belong to a position more than 50 m away.
        return enderecoAnterior
    }

    companion object {
        private const val TAG = "CELESTE"
        private const val INTERVALO_SALVAR_GPS_MS = 20 * 60 * 1000L 
    }
}
