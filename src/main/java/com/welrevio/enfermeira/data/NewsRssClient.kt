package com.welrevio.enfermeira.data

import android.util.Log
import android.util.Xml
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.TimeUnit
import okhttp3.Request

object NewsRssClient {

    private const val TAG = "CELESTE"

    // Google News RSS em português brasileiro
    private const val URL_GOOGLE_NEWS_BR = "https://news.google.com/rss?hl=pt-BR&gl=BR&ceid=BR:pt-419"
    
    // Reserva: feed RSS do G1
    private const val URL_FALLBACK_G1 = "https://g1.globo.com/rss/g1/"

    // Feed de saúde: tópico do Google News.
    private const val URL_SAUDE_GOOGLE =
        "https://news.google.com/rss/topics/CAAqJQgKIh9DQkFTRVFvSUwyMHZNR3QwTlRFU0JYQjBMVUpTS0FBUAE?hl=pt-BR&gl=BR&ceid=BR:pt-419"
    // Reserva: busca por saúde restrita ao último dia.
    private const val URL_SAUDE_RESERVA =
        "https://news.google.com/rss/search?q=sa%C3%BAde+-enem+-reda%C3%A7%C3%A3o+when%3A1d&hl=pt-BR&gl=BR&ceid=BR:pt-419"

    private val client = RedeHttp.base.newBuilder().apply {
        connectTimeout(10L, TimeUnit.SECONDS)
        readTimeout(15L, TimeUnit.SECONDS)
    }.build()

    // Cache de 45 minutos das manchetes
    @Volatile private var cacheManchetes: String? = null
    @Volatile private var cacheTimestampMs: Long = 0
    private const val CACHE_TTL_MS = 45 * 60 * 1000L

    // Baixa o XML do feed; retorna null em erro HTTP ou falha de rede
    private fun baixarXml(requestUrl: String): String? {
        val request = Request.Builder().url(requestUrl).apply {
            header("User-Agent", "Mozilla/5.0 (Android; Mobile; Celeste Assistant)")
        }.build()

        return try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w(TAG, "NewsRssClient: Erro HTTP ${response.code} em $requestUrl")
                    return null
                }
                response.body?.string()
            }
        } catch (e: Exception) {
            Log.w(TAG, "NewsRssClient: Falha ao baixar feed de $requestUrl: ${e.message}")
            null
        }
    }

    // "Manchete - Fonte" → "Manchete (Fonte)".
    private fun comFonte(manchete: String): String {
        val i = manchete.lastIndexOf(" - ")
        // The last " - " is used, so dashes inside the headline stay. i >= 10 leaves titles whose
        // dash appears early untouched, and at least one character must follow the separator. For
        // example, "Chuva forte atinge a capital - Portal" becomes "Chuva forte atinge a capital
        // (Portal)".
        if (i >= 10 && i < manchete.length - 3) return manchete.substring(0, i) + " (" + manchete.substring(i + 3) + ")"
        return manchete
    }

    private fun parsearXmlRss(xml: String, limite: Int): List<String> {
        val manchetes = mutableListOf<String>()
        try {
            val parser = Xml.newPullParser()
            // With namespaces off, prefixed tags keep their prefix in parser.name, so only plain
            // "item" and "title" match.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xml))

            var eventType = parser.eventType
            var currentTag: String? = null
            var dentroDeItem = false

            // Parsing stops as soon as limite titles are collected, and the rest of the feed is
            // not read.
            while (eventType != XmlPullParser.END_DOCUMENT && manchetes.size < limite) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        currentTag = parser.name
                        if (currentTag == "item") {
                            dentroDeItem = true
                        }
                    }
                    XmlPullParser.TEXT -> {
                        // Only titles inside an item are taken. The channel's own title sits
                        // outside any item and is skipped.
                        if (dentroDeItem && currentTag == "title") {
                            val textoBruto = parser.text?.trim()
                            // Titles of 5 characters or fewer are dropped.
                            if (!textoBruto.isNullOrEmpty() && textoBruto.length > 5) {
                                // Decodifica entidades XML residuais
                                val textoLimpo = textoBruto
                                    .replace("&quot;", "\"")
                                    .replace("&amp;", "&")
                                    .replace("&lt;", "<")
                                    .replace("&gt;", ">")
                                    .replace("&#39;", "'")

                                // Evita duplicatas exatas
                                if (!manchetes.contains(textoLimpo)) {
                                    // Duplicates are skipped rather than added, so limite counts
                                    // distinct titles.
                                    manchetes.add(textoLimpo)
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "item") {
                            dentroDeItem = false
                        }
                        // Resetting the tag on every end tag keeps text after a closing tag within
                        // the item from being read as a title.
                        currentTag = null
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            // After a parse error, the titles collected so far are still returned.
            Log.w(TAG, "NewsRssClient: Erro ao parsear XML: ${e.message}")
        }
        return manchetes
    }

    /**
     * Busca as 5 principais manchetes brasileiras do Google News, com o G1 como reserva.
     */
    fun buscarManchetes(forcarAtualizacao: Boolean = false): String? {
        val agora = System.currentTimeMillis()

        // 1. Retorna o cache em memória se ele for recente e se não for forçado
        if (!forcarAtualizacao && cacheManchetes != null && (agora - cacheTimestampMs) < CACHE_TTL_MS) {
            return cacheManchetes
        }

        // 2. Tenta o Google News BR primeiro
        var xml = baixarXml(URL_GOOGLE_NEWS_BR)

        // 3. Se o Google News falhar, tenta o G1
        if (xml == null) {
            // The fallback runs only when the first download returns null. An empty body skips it
            // and falls through to the blank check.
            xml = baixarXml(URL_FALLBACK_G1)
        }

        if (xml.isNullOrBlank()) {
            Log.w(TAG, "NewsRssClient: N\u00c3\u00a3o foi poss\u00c3\u00advel baixar nenhum feed RSS de not\u00c3\u00adcias.")
            // On failure, the previous cache is returned even if expired. The timestamp is left
            // unchanged, so the next call tries the network again.
            return cacheManchetes
        }

        val listaManchetes = parsearXmlRss(xml, 5)
        if (listaManchetes.isEmpty()) {
            Log.w(TAG, "NewsRssClient: Nenhuma manchete extra\u00c3\u00adda do XML.")
            return cacheManchetes
        }

        // Formata como "1. Manchete"
        val sb = StringBuilder()
        listaManchetes.forEachIndexed { index, manchete ->
            sb.append("${index + 1}. $manchete\n")
        }

        val resultadoFinal = sb.toString().trim()

        // Atualiza o cache
        cacheManchetes = resultadoFinal
        // The timestamp is taken at the start of the call, not after the download.
        cacheTimestampMs = agora

        Log.d(TAG, "NewsRssClient: ${listaManchetes.size} manchetes atualizadas com sucesso.")
        return resultadoFinal
    }

    /**
     * Cache das notícias de saúde, separado do de manchetes.
     */
    @Volatile private var cacheSaude: String? = null
    @Volatile private var cacheSaudeMs: Long = 0L

    /**
     * Notícias de saúde, formatadas como "N. manchete (Fonte)".
     * Se nada for obtido, retorna o cache anterior (ou null).
     */
    fun buscarNoticiasSaude(limite: Int = 6): String? {
        val agora = System.currentTimeMillis()
        // There is no force option here, so within 45 minutes the cached text is always returned.
        cacheSaude?.let { if (agora - cacheSaudeMs < CACHE_TTL_MS) return it }

        // The reserve feed is fetched whenever the main one yields no items, whether the download
        // failed or parsing found nothing.
        val itens = (baixarXml(URL_SAUDE_GOOGLE)?.let { parsearXmlRss(it, limite) } ?: emptyList()).ifEmpty {
            baixarXml(URL_SAUDE_RESERVA)?.let { parsearXmlRss(it, limite) } ?: emptyList()
        }
        if (itens.isEmpty()) {
            Log.w(TAG, "NewsRssClient: nenhuma notícia de saúde obtida.")
            return cacheSaude
        }
        val texto = itens.mapIndexed { i, m -> "${i + 1}. ${comFonte(m)}" }.joinToString("\n")
        cacheSaude = texto
        cacheSaudeMs = agora
        Log.d(TAG, "NewsRssClient: ${itens.size} notícias de saúde atualizadas.")
        return texto
    }

    /** Retorna o cache de manchetes se ainda estiver válido, ou null. */
    fun obterCache(): String? {
        val agora = System.currentTimeMillis()
        // No network access happens here, and an expired cache yields null.
        return if (cacheManchetes != null && (agora - cacheTimestampMs) < CACHE_TTL_MS) cacheManchetes else null
    }
}
