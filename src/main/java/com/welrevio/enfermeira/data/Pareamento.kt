/*
 * Registers this device's FCM token, the family's tokens and names and, when filled in, the
 * reference hospital with the server's pairing endpoint. Both entry points store the latest token
 * in the shared volatile field and then call enviar. enviar reads server access, relatives and
 * hospital on the caller's thread, then posts the JSON from an IO coroutine. When no server access
 * is stored, nothing is sent, and request or response failures only reach the log.
 */
package com.welrevio.enfermeira.data

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Pareamento Enfermeira <-> servidor.
 *
 * Registra no servidor o próprio token FCM, a família cadastrada aqui e, se
 * houver, o hospital de referência.
 *
 * Envia também o **nome** de cada parente, no objeto opcional "nomes", indexado
 * pelo token do parente.
 *
 * Falha nunca vira erro visível: só é registrada no log.
 */
object Pareamento {

    private const val TAG = "CELESTE_PAREAMENTO"
    /**
     * SupervisorJob keeps the scope usable for later sends even if one launched child fails.
     */
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Último token FCM recebido; vai junto no próximo envio.
    @Volatile private var tokenFcm: String? = null

    fun registrarToken(context: Context, tokenFcm: String) {
        Pareamento.tokenFcm = tokenFcm
        enviar(context.applicationContext)
    }

    fun sincronizar(context: Context) {
        val app = context.applicationContext

        // The token arrives in a callback, so the application context captured above is used
        // instead of the caller's.
        FirebaseCeleste.obterToken { tokenFcm ->
            Pareamento.tokenFcm = tokenFcm
            enviar(app)
        }
    }

    private fun enviar(context: Context) {
        // Without stored server access the method returns before loading relatives or launching
        // anything.
        val config = SecureConfigStore(context).acessoServidor
            ?: return
        val parentes = Parentes.INSTANCE.carregar(context)
        // "familia" carries every token, blank ones included, while "nomes" below only keeps
        // relatives whose name and token are both non-blank.
        val familia = parentes.map { it.token }
        val hospital = SecureConfigStore(context).hospitalReferencia

        escopo.launch {
            runCatching {
                val nomes = JSONObject()
                parentes.forEach { p ->
                    if (p.nome.isNotBlank() && p.token.isNotBlank()) nomes.put(p.token, p.nome)
                }
                val body = JSONObject()
                    .put("acao", "idoso_registrar")
                    .put("fcm", tokenFcm ?: "")
                    .put("familia", JSONArray(familia))
                    .put("nomes", nomes)
                // The hospital object is sent only when its name or address is non-blank; a phone
                // number alone does not trigger it.
                if (hospital.nome.isNotBlank() || hospital.endereco.isNotBlank()) {
                    body.put("hospital", JSONObject()
                        .put("nome", hospital.nome)
                        .put("endereco", hospital.endereco)
                        .put("telefone", hospital.telefone)
                        .put("observacoes", hospital.observacoes))
                }
                val request = Request.Builder()
                    .url("${config.endereco}/api/parear.php")
                    .addHeader("X-Token", config.token)
                    .addHeader("X-Agente", "celeste")
                    .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
                    .build()
                RedeHttp.base.newCall(request).execute().use { resp ->
                    val json = runCatching { JSONObject(resp.body?.string().orEmpty()) }
                        .getOrDefault(JSONObject())
                    if (json.optBoolean("ok")) {
                        Log.i(TAG, "Família registrada no servidor (id_par=${json.optString("id_par")})")
                    } else {
                        // For example, a 500 response without an "erro" field is logged as "HTTP
                        // 500".
                        val erro = json.optString("erro").ifEmpty { "HTTP ${resp.code}" }
                        Log.w(TAG, "parear.php recusou: $erro")
                    }
                }
            }.onFailure { Log.w(TAG, "Falha ao sincronizar pareamento: ${it.message}") }
        }
    }
}
