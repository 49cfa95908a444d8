package com.welrevio.enfermeira.data

import android.content.Context
import android.location.Geocoder
import android.util.Log
import com.welrevio.enfermeira.data.SecureConfigStore.HospitalInfo
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Gerencia o cadastro local do HOSPITAL DE REFERÊNCIA do paciente, transmite
 * as atualizações aos cuidadores e o compartilha via WhatsApp sob demanda.
 *
 * Persistência delegada ao [SecureConfigStore].
 */
object HospitalReferencia {

    private const val TAG = "CELESTE_HOSPITAL"

    // SupervisorJob: a falha de um envio não cancela os outros em andamento.
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A new SecureConfigStore is built on every call, and this object caches nothing itself.
     */
    fun obter(context: Context): HospitalInfo {
        val config = SecureConfigStore(context)
        return config.hospitalReferencia
    }

    /**
     * Persiste o hospital e já transmite a atualização (com geocodificação do
     * endereço, quando necessário) para os cuidadores.
     */
    fun salvar(
        context: Context,
        nome: String,
        endereco: String,
        telefone: String = "",
        observacoes: String = "",
        lat: Double? = null,
        lng: Double? = null,
        placeId: String = ""
    ): HospitalInfo {
        val config = SecureConfigStore(context)
        // Saving comes first, so the returned and transmitted info is the stored one.
        val info = config.saveHospitalReferencia(
            nome = nome,
            endereco = endereco,
            telefone = telefone,
            observacoes = observacoes,
            lat = lat,
            lng = lng,
            placeId = placeId
        )
        Log.i(TAG, "Hospital de referência salvo: ${info.nome} (coordenadas: ${info.temCoordenadas})")

        // A transmissão roda em segundo plano; falhas de rede não afetam o retorno.
        sincronizarComCuidadores(context, info)

        return info
    }

    /**
     * Envia o hospital atual aos cuidadores do paciente pelo servidor pareado.
     * Não faz nada sem acesso ao servidor ou quando o hospital não tem nome.
     */
    fun sincronizarComCuidadores(context: Context, info: HospitalInfo = obter(context)) {
        // Assíncrona e best effort: qualquer falha é apenas registrada no log.
        val applicationContext = context.applicationContext
        val config = SecureConfigStore(applicationContext)
        // Without server access this returns before launching anything, and nothing is queued for
        // later.
        val acessoServidor = config.acessoServidor ?: return
        // info is captured now, so edits saved after this call are not sent by this launch.
        escopo.launch {
            try {
                // A blank name ends the coroutine silently, with no request and no log entry.
                if (info.nome.isBlank()) {
                    return@launch
                }
                // Geocodifica pelo endereço quando ainda não há coordenadas.
                val hospital = when {
                    // With existing coordinates, no geocoding and no extra save happen.
                    info.temCoordenadas -> info
                    else -> geocodificar(applicationContext, info)
                }
                val hospitalJson = JSONObject().apply {
                    put("nome", hospital.nome)
                    put("endereco", hospital.endereco)
                    put("telefone", hospital.telefone)
                    put("observacoes", hospital.observacoes)
                    put("atualizado_em", hospital.atualizadoEm)
                    // When geocoding found nothing, lat and lng are left out of the JSON rather
                    // than sent as null.
                    if (hospital.temCoordenadas) {
                        put("lat", hospital.lat)
                        put("lng", hospital.lng)
                    }
                }
                val payload = JSONObject().apply {
                    put("acao", "idoso_atualizar_hospital")
                    put("hospital", hospitalJson)
                }.toString()
                val request = Request.Builder()
                    .url("${acessoServidor.endereco}/api/cuidador.php")
                    .header("X-Token", acessoServidor.token)
                    .header("X-Agente", "celeste")
                    .post(payload.toRequestBody("application/json".toMediaTypeOrNull()))
                    .build()
                // use closes the response. The HTTP status is only logged, and at most 100 body
                // characters are logged.
                RedeHttp.base.newCall(request).execute().use { response ->
                    Log.i(TAG, "Hospital transmitido aos cuidadores: HTTP ${response.code} (${response.body?.string().orEmpty().take(100)})")
                }
                // Runs whenever execute returned, whatever the HTTP status; a thrown exception
                // skips it.
                Pareamento.sincronizar(applicationContext)
            } catch (e: Exception) {
                Log.w(TAG, "Falha ao transmitir hospital aos cuidadores: ${e.message}")
            }
        }
    }

    /**
     * Geocodifica, pelo Geocoder nativo do Android, o nome e o endereço do
     * hospital cadastrado e salva as coordenadas encontradas.
     *
     * Best-effort: se não houver texto para buscar, o Geocoder estiver
     * indisponível, nada for encontrado ou ocorrer qualquer falha, retorna o
     * [info] intacto.
     */
    private fun geocodificar(context: Context, info: HospitalInfo): HospitalInfo {
        // Example: nome "Santa Casa" with a blank endereco gives "Santa Casa". With both filled,
        // it gives "Santa Casa, <endereco>".
        val buscaEndereco = listOf(info.nome, info.endereco)
            .filter { it.isNotBlank() }
            .joinToString(", ")
        // Geocoder.isPresent is false when the device has no geocoding service.
        if (buscaEndereco.isBlank() || !Geocoder.isPresent()) return info
        return try {
            // This is a blocking lookup. It is reached only from the IO coroutine in
            // sincronizarComCuidadores.
            val resultado = Geocoder(context, Locale.forLanguageTag("pt-BR"))
                .getFromLocationName(buscaEndereco, 1)
                ?.firstOrNull() ?: return info
            // Coordinates are stored before returning, so later syncs skip geocoding through the
            // temCoordenadas check.
            SecureConfigStore(context).saveHospitalCoordenadas(resultado.latitude, resultado.longitude)
            Log.i(TAG, "Hospital geocodificado pelo endereço")
            info.copy(lat = resultado.latitude, lng = resultado.longitude)
        } catch (e: Exception) {
            Log.w(TAG, "Não consegui geocodificar o hospital: ${e.message}")
            info
        }
    }

    /**
     * Envia as informações do hospital de referência para um número via
     * WhatsApp, já formatadas.
     */
    fun compartilharNoWhatsApp(context: Context, numeroWhatsApp: String): Boolean {
        val info = obter(context)
        val mensagem = formatarMensagemWhatsApp(info)
        val controller = AppController(context)
        return controller.enviarWhatsApp(numeroWhatsApp, mensagem)
    }

    /**
     * Blank fields are omitted, but the header and footer are always present, so the text is never
     * empty.
     */
    fun formatarMensagemWhatsApp(info: HospitalInfo): String {
        val sb = StringBuilder()
        sb.append("🏥 *Hospital de Referência do Paciente*\n\n")
        if (info.nome.isNotBlank()) sb.append("• *Hospital:* ${info.nome}\n")
        if (info.endereco.isNotBlank()) sb.append("• *Endereço:* ${info.endereco}\n")
        if (info.telefone.isNotBlank()) sb.append("• *Telefone de Emergência:* ${info.telefone}\n")
        if (info.observacoes.isNotBlank()) sb.append("• *Orientações / Convênio:* ${info.observacoes}\n")
        sb.append("\n_Cadastrado pela Celeste (Assistente Exemplo)_")
        return sb.toString()
    }

    /**
     * Monta o trecho sobre o hospital de referência incluído no prompt do
     * modelo; vazio quando não há nome nem endereço cadastrados.
     */
    fun textoParaPrompt(context: Context): String {
        val info = obter(context)
        // An empty string lets the caller append the result without checking it.
        if (info.nome.isBlank() && info.endereco.isBlank()) return ""
        val tel = if (info.telefone.isNotBlank()) " | Tel Emergência: ${info.telefone}" else ""
        val obs = if (info.observacoes.isNotBlank()) " | Obs: ${info.observacoes}" else ""
        // The leading space allows direct concatenation. One of nome or endereco may still be
        // blank at this point.
        return " HOSPITAL DE REFERÊNCIA DO PACIENTE (cadastrado no painel da enfermeira): " +
                "${info.nome}, Endereço: ${info.endereco}$tel$obs."
    }
}
