/*
 * Sends a single text prompt to a Gemini model through the server access and returns the reply
 * text as a Result. The blocking call runs on the IO dispatcher. HTTP errors and any exception,
 * such as an unexpected reply shape, become failures rather than being thrown.
 */
package com.welrevio.enfermeira

import com.welrevio.enfermeira.data.AcessoServidor
import com.welrevio.enfermeira.data.RedeHttp
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@Suppress("UNUSED")
object GeminiTextClient {
    private val client = RedeHttp.base
    private const val MODELO = "gemini-3.6-flash"

    suspend fun enviarMensagem(acesso: AcessoServidor, mensagem: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject().apply {
                // Builds the body {"contents":[{"parts":[{"text":mensagem}]}]}, one turn with a
                // single text part.
                put("contents", JSONArray().put(JSONObject().put("parts", JSONArray().put(JSONObject().put("text", mensagem)))))
            }
            client.newCall(acesso.requisicaoGemini(MODELO, json.toString())).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) return@withContext Result.failure(IOException("Erro HTTP ${resp.code}: $body"))
                // Reads only the first candidate's first part.
                Result.success(
                    JSONObject(body).getJSONArray("candidates").getJSONObject(0)
                        .getJSONObject("content").getJSONArray("parts").getJSONObject(0).getString("text")
                )
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
