package com.welrevio.enfermeira.data

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Acesso ao servidor do app: abre sessões live ('api/sessao.php') e monta as requisições
 * ao Gemini ('api/gemini.php'), sempre autenticadas pelo 'token' no cabeçalho 'X-Token'.
 */
data class AcessoServidor(
    val endereco: String,
    val token: String,
) {
    /** Os dados de uma sessão live devolvidos pelo servidor. */
    data class SessaoLive(
        val endereco: String,
        val tokenTemporario: String,
        val modelo: String,
        val promptBase: String,
    )

    /**
     * Abre uma sessão live (POST 'api/sessao.php') para o agente indicado.
     * Lança IOException quando a resposta não é de sucesso, não é JSON ou não traz 'ok'.
     */
    fun abrirSessao(@Suppress("SameParameterValue") nomeAgente: String = AGENTE): SessaoLive {
        val corpo = JSONObject().put("agente", nomeAgente).toString()
        val requisicao = Request.Builder()
            .url("$endereco/api/sessao.php")
            .header("X-Token", token)
            .post(corpo.toRequestBody(TIPO_JSON))
            .build()
        cliente.newCall(requisicao).execute().use { resposta ->
            val texto = resposta.body?.string().orEmpty()
            // An empty or non-JSON body parses to null instead of throwing, so it still ends in
            // the IOException below.
            val raiz = runCatching { JSONObject(texto) }.getOrNull()
            // A 2xx reply is still rejected unless it carries "ok": true, since optBoolean gives
            // false when the key is missing.
            if (!resposta.isSuccessful || raiz == null || !raiz.optBoolean("ok")) {
                throw IOException(
                    "Servidor HTTP ${resposta.code}: ${raiz?.optString("erro") ?: texto.take(200)}"
                )
            }
            // A missing field throws JSONException from getString, not IOException; only
            // "prompt_base" may be absent and becomes "".
            return SessaoLive(
                endereco = raiz.getString("endereco"),
                tokenTemporario = raiz.getString("token_temporario"),
                modelo = raiz.getString("modelo"),
                promptBase = raiz.optString("prompt_base"),
            )
        }
    }

    /** Monta o POST para 'api/gemini.php' com o modelo dado e o corpo JSON. */
    fun requisicaoGemini(modelo: String, corpo: String): Request =
        Request.Builder()
            .url(
                "$endereco/api/gemini.php" +
                    "?modelo=${URLEncoder.encode(modelo, "UTF-8")}" +
                    "&agente=${URLEncoder.encode(AGENTE, "UTF-8")}",
            )
            .header("X-Token", token)
            .header("X-Agente", AGENTE)
            .post(corpo.toRequestBody(TIPO_JSON))
            .build()

    companion object {
        /** Nome do agente enviado ao servidor. */
        const val AGENTE = "celeste"

        /** Cliente derivado do cliente base do app, com timeout de 25 segundos. */
        private val cliente: OkHttpClient =
            RedeHttp.base.newBuilder()
                .writeTimeout(25, TimeUnit.SECONDS)
                .build()

        private val TIPO_JSON = "application/json".toMediaType()
    }
}
