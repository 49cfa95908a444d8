/*
 * Finds YouTube video IDs for a search text by fetching the results page and scanning its raw
 * HTML, and looks up one video's title through the oEmbed endpoint. Both functions send blocking
 * requests through the shared RedeHttp.base client, so they must run off the main thread. Any
 * exception is logged as a warning and turned into an empty list or null, so callers never see a
 * throw.
 */
package com.welrevio.enfermeira.data

import android.util.Log
import java.net.URLEncoder
import org.json.JSONObject
import okhttp3.Request

/** Busca vídeos no YouTube sem chave de API: IDs extraídos do HTML dos resultados e títulos via oEmbed. */
object YoutubeBusca {
    private const val TAG = "CELESTE_YT"
    /**
     * Group 1 captures an 11-character ID made of letters, digits, '_' or '-' that sits inside a
     * "videoId":"..." pair.
     */
    private val REGEX_ID = Regex("\"videoId\":\"([0-9A-Za-z_-]{11})\"")

    /**
     * limite caps how many distinct IDs come back. A page with no matches, or a failed request,
     * gives an empty list.
     */
    fun buscar(query: String, limite: Int = 10): List<String> = runCatching {
        val encoded = URLEncoder.encode(query, "UTF-8")
        val url = "https://www.youtube.com/results?search_query=$encoded&sp=EgIQAQ%253D%253D"
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 10)")
            .header("Accept-Language", "pt-BR,pt;q=0.9")
            .build()
        // The page embeds its data with escaped quotes, ampersands and slashes, and these are
        // unescaped first. Without this, an ID written as \x22videoId\x22 would not match
        // REGEX_ID.
        RedeHttp.base.newCall(req).execute().use { resp ->
            val html = resp.body?.string()
                .orEmpty()
                .replace("\\x22", "\"")
                .replace("\\u0026", "&")
                .replace("\\/", "/")
            // distinct runs before take, so repeats never use up the limit: IDs A, B, A, C with
            // limite 2 give A, B.
            REGEX_ID.findAll(html)
                .map { it.groupValues[1] }
                .distinct()
                .take(limite)
                .toList()
        }
    }.onFailure { Log.w(TAG, "busca YT falhou: ${it.message}") }
        .getOrDefault(emptyList())

    /**
     * Null on any failure, when resp.isSuccessful is false, or when the title is missing or blank.
     */
    fun titulo(videoId: String): String? = runCatching {
        val watch = "https://www.youtube.com/watch?v=$videoId"
        val url = "https://www.youtube.com/oembed?url=${
            URLEncoder.encode(watch, "UTF-8")
        }&format=json"
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0")
            .build()
        // A non-2xx reply returns null straight out of runCatching, so it is not logged.
        RedeHttp.base.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return@runCatching null
            // A body that is not a JSON object makes JSONObject throw, which onFailure logs before
            // yielding null.
            val json = JSONObject(resp.body?.string().orEmpty())
            json.optString("title").takeIf { it.isNotBlank() }
        }
    }.onFailure { Log.w(TAG, "oEmbed falhou: ${it.message}") }.getOrNull()
}
