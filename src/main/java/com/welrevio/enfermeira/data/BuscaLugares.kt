/*
 * Queries a configured server for hospitals near the device, for name suggestions as the user
 * types, and for the details of a chosen place. Each public search builds a JSON request with an
 * "acao" field and adds the device coordinates from localizacaoAtual when it has them. It then
 * passes the request to chamar, which POSTs it on the IO dispatcher and returns the parsed reply
 * as a Result. The caller maps that reply into Lugar or Sugestao values. sugerir and detalhes take
 * the same session string, which novaSessao creates, and the server address and token are read
 * from SecureConfigStore on every call.
 */
package com.welrevio.enfermeira.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Busca de lugares (hospitais) no servidor configurado, pelo endpoint
 * /api/lugares.php.
 */
object BuscaLugares {
    /**
     * Shared by the location warning and the request failure warning, so both show up under one
     * log filter.
     */
    private const val TAG = "CELESTE_HOSPITAL"

    /**
     * A full place as parsed by lugarDe; coordinates and distance are null when the server omits
     * them or sends null.
     */
    data class Lugar(
        val id: String,
        val nome: String,
        val endereco: String,
        val telefone: String,
        val lat: Double?,
        val lng: Double?,
        val distanciaM: Int?,
    )

    /**
     * A lighter suggestion entry; a blank id or name causes sugerir to drop it.
     */
    data class Sugestao(
        val id: String,
        val nome: String,
        val endereco: String,
        val distanciaM: Int?,
    )

    /**
     * Built on first use from RedeHttp.base, keeping its settings but capping the whole call,
     * including connect and body read, at 12 seconds.
     */
    private val cliente: OkHttpClient by lazy {
        RedeHttp.base.newBuilder().callTimeout(12L, java.util.concurrent.TimeUnit.SECONDS).build()
    }

    /**
     * Hospitais num raio de 15 km da localização atual do aparelho.
     */
    suspend fun perto(context: Context): Result<List<Lugar>> {
        // With no coordinates at all, this fails before any network call, since a radius search
        // needs a center.
        val ultimaLocalizacao = localizacaoAtual(context)
            ?: return Result.failure(
                IllegalStateException("Ainda não sei onde o aparelho está. Ligue a localização e tente de novo."),
            )
        // The radius is 15_000 m. A reply without a "lugares" array yields an empty list, and
        // entries that are not objects or have blank names are dropped.
        return chamar(
            context,
            JSONObject()
                .put("acao", "perto")
                .put("lat", ultimaLocalizacao.first)
                .put("lng", ultimaLocalizacao.second)
                .put("raio_m", 15_000)
                .put("tipo", "hospital"),
        ).map { resposta ->
            val lugares = resposta.optJSONArray("lugares")
            (0 until (lugares?.length() ?: 0))
                .mapNotNull { lugares?.optJSONObject(it) }
                .map { lugarDe(it) }
                .filter { it.nome.isNotBlank() }
        }
    }

    /**
     * Sugestões de hospitais para o texto dado, dentro da sessão de busca.
     */
    suspend fun sugerir(
        context: Context,
        texto: String,
        sessao: String,
    ): Result<List<Sugestao>> {
        // The position is optional here: without one, the request simply omits lat and lng.
        val posicao = localizacaoAtual(context)
        return chamar(
            context,
            JSONObject()
                .put("acao", "sugerir")
                .put("texto", texto)
                .put("sessao", sessao)
                .put("tipo", "hospital")
                .also { objeto ->
                    if (posicao != null) {
                        objeto.put("lat", posicao.first).put("lng", posicao.second)
                    }
                },
        ).map { resposta ->
            val sugestoes = resposta.optJSONArray("sugestoes")
            (0 until (sugestoes?.length() ?: 0))
                .mapNotNull { sugestoes?.optJSONObject(it) }
                .map { objeto ->
                    Sugestao(
                        id = objeto.optString("id"),
                        nome = objeto.optString("nome"),
                        endereco = objeto.optString("endereco"),
                        distanciaM = if (objeto.isNull("distancia_m")) null else objeto.optInt("distancia_m"),
                    )
                }
                .filter { it.id.isNotBlank() && it.nome.isNotBlank() }
        }
    }

    /**
     * Detalhes de um lugar já escolhido, na mesma sessão da busca.
     */
    suspend fun detalhes(
        context: Context,
        id: String,
        sessao: String,
    ): Result<Lugar> {
        // The id and session come from an earlier sugerir result, and coordinates are added only
        // when known.
        val pedido = JSONObject()
            .put("acao", "detalhes")
            .put("id", id)
            .put("sessao", sessao)
        localizacaoAtual(context)?.let { posicao ->
            pedido.put("lat", posicao.first).put("lng", posicao.second)
        }
        // mapCatching turns a reply without a "lugar" object into a failed Result instead of an
        // exception escaping the call.
        return chamar(context, pedido).mapCatching { resposta ->
            val lugar = resposta.optJSONObject("lugar")
                ?: error("Resposta sem o lugar.")
            lugarDe(lugar)
        }
    }

    /** Distância legível: metros abaixo de 1 km, senão quilômetros com uma casa decimal. */
    fun distanciaLegivel(distanciaM: Int?): String = when {
        // An unknown distance gives an empty string, so callers can append the result without
        // checking.
        distanciaM == null -> ""
        // For example, 850 gives "a 850 m", while 2349 reaches the next branch and gives "a 2,3
        // km" with the pt-BR decimal comma.
        distanciaM < 1_000 -> "a $distanciaM m"
        else -> "a ${String.format(Locale.forLanguageTag("pt-BR"), "%.1f km", distanciaM / 1_000.0)}"
    }

    /** Identificador novo para uma sessão de busca. */
    fun novaSessao(): String = UUID.randomUUID().toString()

    /**
     * Absent or null lat and lng become null, and non-numeric values also become null, because
     * optDouble returns NaN for them. An absent or null distancia_m becomes null.
     */
    private fun lugarDe(objeto: JSONObject): Lugar = Lugar(
        id = objeto.optString("id"),
        nome = objeto.optString("nome"),
        endereco = objeto.optString("endereco"),
        telefone = objeto.optString("telefone"),
        lat = if (objeto.isNull("lat")) null else objeto.optDouble("lat").takeUnless { it.isNaN() },
        lng = if (objeto.isNull("lng")) null else objeto.optDouble("lng").takeUnless { it.isNaN() },
        distanciaM = if (objeto.has("distancia_m") && !objeto.isNull("distancia_m")) {
            objeto.optInt("distancia_m")
        } else {
            null
        },
    )

    /**
     * Última localização conhecida do aparelho (GPS, rede ou passiva), lida
     * só com permissão de localização concedida.
     */
    fun localizacaoAtual(context: Context): Pair<Double, Double>? {
        // Any exception here, such as a security error from the location service, is logged and
        // falls through to the saved coordinate.
        try {
            val temPermissao = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ) == PackageManager.PERMISSION_GRANTED
            if (temPermissao) {
                val gerenciador = context.getSystemService(LocationManager::class.java)
                // Providers are tried in the order GPS, network, passive, and the first non-null
                // fix wins.
                val fix = gerenciador?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    ?: gerenciador?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    ?: gerenciador?.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                if (fix != null) {
                    return Pair(fix.latitude, fix.longitude)
                }
            }
        } catch (exception: Exception) {
            Log.w(TAG, "Sem leitura de localização: ${exception.message}")
        }
        // Sem leitura agora: usa a última coordenada salva.
        return SecureConfigStore(context).ultimasCoordenadasGps
    }

    private suspend fun chamar(
        context: Context,
        corpo: JSONObject,
    ): Result<JSONObject> = withContext(Dispatchers.IO) {
        // Missing configuration, network errors and rejected replies all end up as a failed
        // Result, logged together with the action name.
        runCatching {
            val acesso = SecureConfigStore(context).acessoServidor
                ?: error("Servidor não configurado.")
            val pedido = Request.Builder()
                .url("${acesso.endereco}/api/lugares.php")
                .header("X-Token", acesso.token)
                .header("X-Agente", "celeste")
                .method("POST", corpo.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                .build()
            // use closes the response body even when the check below throws.
            cliente.newCall(pedido).execute().use { resposta ->
                val json = runCatching {
                    // An unparsable or empty body becomes an empty object, so the check below
                    // falls back to the HTTP-code message.
                    JSONObject(resposta.body?.string().orEmpty())
                }.getOrElse { JSONObject() }
                // Success needs both a 2xx status and "ok": true. The server's "erro" text is
                // preferred, otherwise the message carries the status, for example HTTP 503.
                if (!resposta.isSuccessful || !json.optBoolean("ok")) {
                    error(
                        json.optString("erro").ifBlank {
                            "Busca indisponível (HTTP ${resposta.code})."
                        },
                    )
                }
                json
            }
        }.onFailure { exception ->
            Log.w(TAG, "Busca de lugares (${corpo.optString("acao")}): ${exception.message}")
        }
    }
}
