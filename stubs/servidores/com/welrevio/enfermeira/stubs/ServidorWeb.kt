// Stand-in da web de terceiros que o app consulta e que não existe aqui: um único servidor HTTP em loopback
// que responde no formato de cada um (previsão da open-meteo, RSS do Google Notícias e do G1, HTML do
// DuckDuckGo e das páginas de artigo, resumo da Wikipedia, cotações da AwesomeAPI, resultados e oEmbed do
// YouTube), a partir dos arquivos de stubs/servidores/dados, conforme o pedido (coordenadas, palavras da
// busca). O host pedido chega no cabeçalho `X-Host-Original` (ver [RedeDeTeste]).
package com.welrevio.enfermeira.stubs

import java.net.InetAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.LocalDate
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * atender picks the imitated service by the X-Host-Original header, or else by the Host header
 * without its port, together with the path. Anything unmatched is looked up as an article whose
 * busca.json url has that host and path, giving 404 when none does. Data files are reread on every
 * request. Searches rank items by how many words of three or more letters they share with the
 * query.
 */
class ServidorWeb {
    private val servidor = MockWebServer()

    val host: String get() = servidor.hostName
    val porta: Int get() = servidor.port

    fun iniciar(): ServidorWeb {
        servidor.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = atender(request)
        }
        servidor.start(InetAddress.getLoopbackAddress(), 0)
        return this
    }

    fun parar() = servidor.shutdown()

    private fun atender(pedido: RecordedRequest): MockResponse {
        val url = pedido.requestUrl ?: return texto(400, "Pedido sem URL")
        val host = pedido.getHeader(RedeDeTeste.CABECALHO_HOST) ?: pedido.getHeader("Host")?.substringBefore(':').orEmpty()
        return when {
            host == "api.open-meteo.com" && url.encodedPath == "/v1/forecast" -> clima(url)
            host == "news.google.com" && url.encodedPath.startsWith("/rss") -> googleNoticias(url)
            host == "g1.globo.com" && url.encodedPath == "/rss/g1/" ->
                rss("g1 > Todas as notícias", Dados.objeto("noticias.json").itens().filter { it.getString("fonte") == "g1" }, comFonte = false)
            host == "html.duckduckgo.com" && url.encodedPath == "/html/" -> duckDuckGo(url.queryParameter("q").orEmpty())
            host == "pt.wikipedia.org" && url.encodedPath.startsWith("/api/rest_v1/page/summary/") -> wikipedia(url)
            host == "economia.awesomeapi.com.br" && url.encodedPath.startsWith("/last/") -> cambio(url.encodedPath.removePrefix("/last/"))
            host.endsWith("youtube.com") && url.encodedPath == "/results" -> youtube(url.queryParameter("search_query").orEmpty())
            host.endsWith("youtube.com") && url.encodedPath == "/oembed" -> oembed(url.queryParameter("url")?.toHttpUrlOrNull()?.queryParameter("v"))
            else -> artigo(host, url.encodedPath)
        }
    }

    private fun texto(codigo: Int, corpo: String) = resposta(codigo, corpo, "text/plain; charset=utf-8")

    private fun html(corpo: String) = resposta(200, corpo, "text/html; charset=utf-8")

    private fun JSONObject.itens() = getJSONArray("itens").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** Os itens com palavras em comum com a busca, dos que têm mais para os que têm menos. */
    private fun buscar(itens: List<JSONObject>, busca: String, vararg campos: String): List<JSONObject> {
        val chave = Dados.palavras(busca)
        return itens.map { it to Dados.pontos(chave, campos.joinToString(" ") { c -> it.getString(c) }) }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .map { it.first }
    }

    private fun escaparXml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** open-meteo: o lugar de dados/clima.json mais perto das coordenadas, só com os campos pedidos. */
    private fun clima(url: HttpUrl): MockResponse {
        val lat = url.queryParameter("latitude")?.toDoubleOrNull()
        val lng = url.queryParameter("longitude")?.toDoubleOrNull()
        if (lat == null || lng == null) {
            return json(400, JSONObject().put("error", true).put("reason", "Parameter 'latitude' and 'longitude' must be numbers"))
        }
        val lugar = Dados.lista("clima.json").minBy { Dados.distanciaM(lat, lng, it.getDouble("lat"), it.getDouble("lng")) }
        val corpo = JSONObject().put("latitude", lat).put("longitude", lng).put("timezone", url.queryParameter("timezone") ?: "GMT")
        url.queryParameter("current")?.let { campos ->
            val atual = JSONObject().put("time", LocalDate.now().toString() + "T12:00")
            campos.split(",").forEach { atual.put(it, lugar.getJSONObject("current").opt(it)) }
            corpo.put("current", atual)
        }
        url.queryParameter("daily")?.let { campos ->
            val dias = JSONObject().put("time", JSONArray().put(LocalDate.now().toString()))
            // Unlike open-meteo, which returns seven days of daily values by default, this stub
            // gives one-element arrays for today only.
            campos.split(",").forEach { dias.put(it, JSONArray().put(lugar.getJSONObject("daily").opt(it))) }
            corpo.put("daily", dias)
        }
        return json(200, corpo)
    }

    /** Google Notícias: /rss (manchetes), /rss/topics/<id> (tópico) e /rss/search?q= (busca, com -termo para excluir). */
    private fun googleNoticias(url: HttpUrl): MockResponse {
        val noticias = Dados.objeto("noticias.json")
        val caminho = url.encodedPath
        val itens = when {
            caminho == "/rss" -> noticias.itens().filter { it.getString("tema") == "geral" }
            caminho.startsWith("/rss/topics/") -> {
                val tema = noticias.getJSONObject("topicos").optString(caminho.removePrefix("/rss/topics/"))
                if (tema.isEmpty()) return texto(404, "Not Found")
                noticias.itens().filter { it.getString("tema") == tema }
            }
            caminho == "/rss/search" -> {
                // Terms containing a colon are dropped, so search operators have no effect here,
                // unlike Google News.
                val termos = url.queryParameter("q").orEmpty().split(" ").filter { ':' !in it }
                val fora = termos.filter { it.startsWith("-") }.flatMap { Dados.palavras(it) }.toSet()
                buscar(noticias.itens(), termos.filterNot { it.startsWith("-") }.joinToString(" "), "titulo", "tema")
                    .filter { Dados.palavras(it.getString("titulo")).none { p -> p in fora } }
            }
            else -> return texto(404, "Not Found")
        }
        return rss("Google Notícias", itens, comFonte = true)
    }

    private fun rss(canal: String, itens: List<JSONObject>, comFonte: Boolean): MockResponse {
        val xml = StringBuilder("""<?xml version="1.0" encoding="UTF-8"?><rss version="2.0"><channel><title>${escaparXml(canal)}</title>""")
        itens.forEachIndexed { i, item ->
            val fonte = item.getString("fonte")
            val titulo = if (comFonte) item.getString("titulo") + " - " + fonte else item.getString("titulo")
            // Items carry only a title, a numbered placeholder link and, with comFonte, a source;
            // the real feeds also give pubDate, guid and description.
            xml.append("<item><title>${escaparXml(titulo)}</title><link>https://noticias.example/$i</link>")
            if (comFonte) xml.append("<source url=\"https://noticias.example\">${escaparXml(fonte)}</source>")
            xml.append("</item>")
        }
        return resposta(200, xml.append("</channel></rss>").toString(), "application/rss+xml; charset=utf-8")
    }

    /** DuckDuckGo HTML: um resultado (link por `uddg=` e trecho) por item de dados/busca.json que casa com a busca. */
    private fun duckDuckGo(q: String): MockResponse {
        val achados = buscar(Dados.lista("busca.json"), q, "titulo", "trecho")
        val corpo = StringBuilder("<html><head><title>${escaparXml(q)} at DuckDuckGo</title></head><body><div class=\"results\">")
        if (achados.isEmpty()) corpo.append("<div class=\"no-results\">No results.</div>")
        for (r in achados) {
            val link = "//duckduckgo.com/l/?uddg=" + URLEncoder.encode(r.getString("url"), "UTF-8") + "&amp;rut=0"
            corpo.append("<div class=\"result results_links web-result\"><h2 class=\"result__title\"><a rel=\"nofollow\" class=\"result__a\" href=\"$link\">")
                .append(escaparXml(r.getString("titulo"))).append("</a></h2><a class=\"result__snippet\" href=\"$link\">")
                .append(escaparXml(r.getString("trecho"))).append("</a></div>")
        }
        return html(corpo.append("</div></body></html>").toString())
    }

    /** Página de artigo: o item de dados/busca.json com este endereço, em parágrafos. */
    private fun artigo(host: String, caminho: String): MockResponse {
        val item = Dados.lista("busca.json").firstOrNull { it.getString("url").toHttpUrlOrNull()?.let { u -> u.host == host && u.encodedPath == caminho } == true }
            ?: return texto(404, "Not Found")
        val paragrafos = item.getJSONArray("paragrafos").let { a -> (0 until a.length()).joinToString("") { "<p>${escaparXml(a.getString(it))}</p>" } }
        return html("<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"utf-8\"><title>${escaparXml(item.getString("titulo"))}</title>" +
            "<style>body{font-family:sans-serif;margin:0 auto;max-width:720px}</style><script>var pagina={};</script></head>" +
            "<body><header><a href=\"/\">${escaparXml(item.getString("fonte"))}</a></header><article><h1>${escaparXml(item.getString("titulo"))}</h1>" +
            paragrafos + "</article><footer><p>Todos os direitos reservados.</p></footer></body></html>")
    }

    /** Wikipedia: resumo do verbete de dados/wikipedia.json com o título pedido (sublinhados como espaços). */
    private fun wikipedia(url: HttpUrl): MockResponse {
        val termo = URLDecoder.decode(url.encodedPath.removePrefix("/api/rest_v1/page/summary/"), "UTF-8").replace('_', ' ')
        val verbete = Dados.lista("wikipedia.json").firstOrNull { Dados.normalizar(it.getString("titulo")) == Dados.normalizar(termo) }
            ?: return json(404, JSONObject().put("type", "https://mediawiki.org/wiki/HyperSwitch/errors/not_found").put("title", "Not found.").put("detail", "Page or revision not found."))
        // The real summary endpoint returns many more fields, such as pageid, content_urls and
        // extract_html.
        return json(200, JSONObject().put("type", "standard").put("title", verbete.getString("titulo")).put("lang", "pt").put("extract", verbete.getString("extract")))
    }

    /** AwesomeAPI: as cotações dos pares pedidos (ex. USD-BRL vira a chave USDBRL). */
    private fun cambio(pares: String): MockResponse {
        val dados = Dados.objeto("cambio.json")
        val corpo = JSONObject()
        for (par in pares.split(",")) {
            val cotacao = dados.optJSONObject(par)
                ?: return json(404, JSONObject().put("status", 404).put("code", "CoinNotExists").put("message", "moeda nao encontrada $par"))
            corpo.put(par.replace("-", ""), JSONObject(cotacao.toString()).put("code", par.substringBefore('-')).put("codein", par.substringAfter('-')))
        }
        return json(200, corpo)
    }

    /** YouTube: página de resultados com os `videoId` dos vídeos de dados/videos.json que casam com a busca. */
    private fun youtube(busca: String): MockResponse {
        val itens = JSONArray()
        buscar(Dados.lista("videos.json"), busca, "titulo", "canal").forEach { v ->
            itens.put(JSONObject().put("videoRenderer", JSONObject().put("videoId", v.getString("id"))
                .put("title", JSONObject().put("runs", JSONArray().put(JSONObject().put("text", v.getString("titulo")))))))
        }
        return html("<!DOCTYPE html><html><head><title>${escaparXml(busca)} - YouTube</title></head><body>" +
            "<script>var ytInitialData = ${JSONObject().put("contents", itens)};</script></body></html>")
    }

    /** oEmbed do YouTube: título e canal do vídeo pedido em `url=...watch?v=ID`. */
    private fun oembed(id: String?): MockResponse {
        val video = Dados.lista("videos.json").firstOrNull { it.getString("id") == id } ?: return texto(404, "Not Found")
        // Real YouTube oEmbed replies also include html, width, height and author_url, which this
        // stub omits.
        return json(200, JSONObject().put("title", video.getString("titulo")).put("author_name", video.getString("canal"))
            .put("type", "video").put("provider_name", "YouTube").put("thumbnail_url", "https://i.ytimg.com/vi/$id/hqdefault.jpg"))
    }
}
