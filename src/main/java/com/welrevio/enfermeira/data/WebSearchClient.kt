package com.welrevio.enfermeira.data

import android.util.Log
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Pesquisa na web de forma **inteligente e desenrolada**, com ordem de rotas:
 *  1. **Cache local** e **AwesomeAPI** (cotações de câmbio).
 *  2. **Google Search Grounding** (Gemini) em corrida com **DuckDuckGo + Deep Fetch** (web aberta).
 *  3. **Wikipedia REST API**: dados clássicos e biográficos (grátis, sem token).
 *  4. **Conhecimento geral do Gemini**.
 *
 * Todas as pesquisas web são cacheadas localmente para evitar pesquisas repetidas
 * e economizar quotas ou tokens, e as requisições web têm timeout agressivo curto.
 */
internal object WebSearchClient {

    // Timeout agressivo de 3s para conexão/leitura na busca web, reduzindo a latência em casos de fallback
    private val clientWeb: OkHttpClient = RedeHttp.base.newBuilder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .build()

    // Timeout curto de 2s para o Deep Fetch (web aberta real) para não bloquear caso o site seja lento. Cai no fallback de snippets do DuckDuckGo se falhar.
    private val clientDeepFetch: OkHttpClient = RedeHttp.base.newBuilder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(2, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    // Timeout curtíssimo de 2s para APIs de Câmbio/Economia, retornando de forma limpa se houver lentidão.
    private val clientAwesomeApi: OkHttpClient = RedeHttp.base.newBuilder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(2, TimeUnit.SECONDS)
        .build()

    // Timeout maior para o fallback de conhecimento geral do Gemini (que responde com até 800 tokens)
    private val clientLlm: OkHttpClient = RedeHttp.base.newBuilder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(6, TimeUnit.SECONDS)
        .build()

    // Timeout de leitura de 8s para o Google Search Grounding
    private val clientGrounding: OkHttpClient = RedeHttp.base.newBuilder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()

    @Volatile private var modeloAtivo: String? = null

    /** Modelos candidatos a tentar (o primeiro que responder com sucesso vira o ativo). */
    private val MODELOS_CANDIDATOS = listOf(
        "gemini-3.5-flash-lite",
        "gemini-3.5-flash",
        "gemini-3.6-flash"
    )
    
    // Cache de modelos que deram erro 404, para não tentá-los de novo dentro da mesma sessão
    private val modelosIndisponiveis = ConcurrentHashMap.newKeySet<String>()
    
    /** Cooldown temporário (30 minutos) para evitar dupla e triplas tentativas quando a cota do grounding estoura (429). */
    @Volatile private var cooldownGroundingAte: Long = 0L
    
    /**
     * SupervisorJob keeps one failed search from cancelling the others or the scope itself.
     */
    private val escopoBusca = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    // Cache local simples: Pergunta -> Pair(Timestamp, Resposta)
    private val cachePesquisas = java.util.concurrent.ConcurrentHashMap<String, Pair<Long, String>>()
    // Domínios de notícias lidos primeiro no Deep Fetch
    private val DOMINIOS_PRIORITARIOS = listOf(
        "uol.com.br", "globo.com", "terra.com.br", "lance.com.br", "espn.com.br", 
        "cnnbrasil.com.br", "bbc.com", "metropoles.com", "r7.com", "gazetaesportiva.com",
        "exame.com", "folha.uol.com.br", "estadao.com.br"
    )

    /** Salva a resposta no cache para reutilização imediata. */
    private fun armazenarCache(pergunta: String, resposta: String) {
        // The key is trimmed and lowercased, so " Dólar" and "dólar" share one entry. It must stay
        // the same as the key in obterDoCache.
        val chave = pergunta.trim().lowercase()
        cachePesquisas[chave] = Pair(System.currentTimeMillis(), resposta)
    }

    /**
     * Tenta ler o conteúdo real de uma ou mais URLs de notícias.
     * Prioriza os domínios de [DOMINIOS_PRIORITARIOS] e devolve o conteúdo útil do primeiro artigo lido com sucesso.
     */
    private fun buscarConteudoProfundo(urls: List<String>): String? {
        if (urls.isEmpty()) return null
        
        // Ordena para ler URLs de veículos prioritários primeiro
        val urlsOrdenadas = urls.sortedByDescending { url -> 
            DOMINIOS_PRIORITARIOS.any { url.contains(it, ignoreCase = true) } 
        }.take(2) // Lê no máximo os 2 melhores artigos para manter a resposta rápida
        
        for (url in urlsOrdenadas) {
            try {
                // URI throws on illegal characters. That lands in the catch below, and the loop
                // moves on to the next URL.
                val host = java.net.URI(url).host?.removePrefix("www.") ?: "notícia"
                Log.d("CELESTE", "Tentando Deep Fetch em: $url")
                
                // Headers de um Chrome de desktop
                val request = okhttp3.Request.Builder()
                    .url(url)
                    .header("User-Agent", USER_AGENT_DESKTOP)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .header("Accept-Language", "pt-BR,pt;q=0.9,en-US;q=0.8,en;q=0.7")
                    .build()

                clientDeepFetch.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // This leaves only the use block. The loop then tries the next URL.
                        val html = response.body?.string() ?: return@use null
                        
                        val textoExtraido = extrairParagrafosSubstantivos(html)
                        
                        if (textoExtraido != null && textoExtraido.isNotBlank()) {
                            Log.d("CELESTE", "Deep Fetch obteve sucesso em $host (${textoExtraido.length} caracteres)")
                            // This returns from the whole function. use closes the response before
                            // the return.
                            return "Detalhes obtidos em $host:\n$textoExtraido"
                        }
                    } else {
                        Log.w("CELESTE", "Deep Fetch HTTP ${response.code} para $host")
                    }
                }
            } catch (e: Exception) {
                Log.w("CELESTE", "Deep Fetch falhou para $url: ${e.message}")
            }
        }
        return null
    }

    /**
     * Extrai os parágrafos `<p>...</p>` do HTML, purgando scripts, estilos e parágrafos
     * de avisos de cookies, newsletters, compartilhamento e propagandas, mantendo o miolo (texto real).
     */
    private fun extrairParagrafosSubstantivos(html: String): String? {
        // Pages shorter than 500 characters are treated as having no article text.
        if (html.length < 500) return null
        
        // Limpa tags script e style, que só trazem conteúdo irrelevante
        var conteudo = html.replace(Regex("<script[^>]*>.*?</script>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)), "")
        conteudo = conteudo.replace(Regex("<style[^>]*>.*?</style>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)), "")
        
        val matcherTags = Regex("<p[^>]*>(.*?)</p>", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
        val matches = matcherTags.findAll(conteudo)
        
        val paragrafosLimpos = mutableListOf<String>()
        var totalChars = 0
        
        for (m in matches) {
            var texto = m.groups[1]?.value ?: continue
            // Remove marcações de tags HTML internas
            texto = texto.replace(Regex("<[^>]+>"), "")
            // Traduz entidades HTML comuns
            texto = texto.replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&nbsp;", " ")
                .trim()
                
            // The 45 to 700 character limits, both inclusive, apply after tags are stripped and
            // entities are decoded.
            if (texto.length >= 45 && texto.length <= 700) { // descarta trechos curtos ou longos demais
                val low = texto.lowercase()
                if (low.contains("cookie") || 
                    low.contains("todos os direitos reservados") || 
                    low.contains("newsletter") || 
                    low.contains("inscreva-se") || 
                    low.contains("assine o") ||
                    low.contains("compartilhe:") ||
                    low.contains("compartilhar no") ||
                    low.contains("banner-flutuante") ||
                    low.contains("pushads") ||
                    low.contains("ouvir 0.5") ||
                    low.contains("política de privacidade")) {
                    continue
                }
                
                paragrafosLimpos.add(texto)
                totalChars += texto.length
            }
            // Pega no máximo 4 parágrafos substantivos (ou cerca de 900 caracteres) de cada site
            if (paragrafosLimpos.size >= 4 || totalChars >= 900) break
        }
        
        return if (paragrafosLimpos.isNotEmpty()) {
            paragrafosLimpos.joinToString("\n\n")
        } else {
            null
        }
    }

    /**
     * Busca na versão HTML do DuckDuckGo (gratuita, sem API Key) e extrai os trechos de resumo
     * (snippets) e os links dos artigos encontrados.
     */
    private fun buscarDuckDuckGo(pergunta: String): ResultadoDdg? {
        try {
            val encoded = java.net.URLEncoder.encode(pergunta, "UTF-8")
            // Endpoint HTML do DuckDuckGo, que traz snippets e links de resultados
            val url = "https://html.duckduckgo.com/html/?q=$encoded"
            val request = okhttp3.Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENT_MOBILE)
                .header("Accept-Language", "pt-BR,pt;q=0.9,en-US;q=0.8,en;q=0.7")
                .build()
            
            return clientWeb.newCall(request).execute().use { response ->
                val html = response.body?.string()
                // The body is read before the status check so that it can also be tested for
                // blankness.
                if (!response.isSuccessful || html.isNullOrBlank()) {
                    Log.w("CELESTE", "DuckDuckGo HTTP ${response.code}")
                    return null
                }
                
                // Detecção de bloqueio/captcha para não acionar o parser à toa
                if (html.contains("anomaly.js") || 
                    html.contains("challenge-form") ||
                    html.contains("Checking your browser")) {
                    Log.w("CELESTE", "DuckDuckGo detectou bloqueio/captcha (anomaly/challenge). Abortando imediatamente.")
                    return null
                }
                
                // Extrai resumos textuais (snippets) e URLs de artigos diretos do DuckDuckGo HTML
                val snippetsEncontrados = mutableListOf<String>()
                
                // Captura os trechos de resumo de notícias (snippets)
                val regexSnippets = Regex("<a[^>]*class=\"result__snippet\"[^>]*>(.*?)</a>", RegexOption.DOT_MATCHES_ALL)
                val matchesSnippets = regexSnippets.findAll(html)
                for (m in matchesSnippets) {
                    var texto = m.groups[1]?.value ?: continue
                    texto = texto.replace(Regex("<[^>]+>"), "")
                    texto = texto.replace("&amp;", "&")
                        .replace("&quot;", "\"")
                        .replace("&#39;", "'")
                        .replace("&lt;", "<")
                        .replace("&gt;", ">")
                        .replace("&nbsp;", " ")
                        .trim()
                    // Only snippets of 20 or more characters are kept, at most 4. Each one is
                    // prefixed with a bullet.
                    if (texto.length >= 20) {
                        snippetsEncontrados.add("• $texto")
                        if (snippetsEncontrados.size >= 4) break
                    }
                }
                
                // Captura as URLs crus no formato de redirecionamento uddg=...
                val regexUrlsUddg = Regex("uddg=([^&\"'>\\s]+)")
                val matchesUrls = regexUrlsUddg.findAll(html)
                val urlsEncontradas = mutableListOf<String>()
                for (m in matchesUrls) {
                    val encoded = m.groups[1]?.value ?: continue
                    try {
                        val decoded = java.net.URLDecoder.decode(encoded, "UTF-8")
                        
                        // FILTRO AGRESSIVO: Ignora links de redes sociais ou do próprio buscador, que não possuem texto útil para o Deep Fetch
                        if (!decoded.startsWith("http://") && !decoded.startsWith("https://")) continue
                        val decodedLower = decoded.lowercase()
                        if (decodedLower.contains("duckduckgo.com") ||
                            decodedLower.contains("youtube.com") ||
                            decodedLower.contains("facebook.com") ||
                            decodedLower.contains("instagram.com") ||
                            decodedLower.contains("tiktok.com") ||
                            decodedLower.contains("twitter.com") ||
                            Regex("//([a-z0-9-]+\\.)*x\\.com(/|$)").containsMatchIn(decodedLower) ||
                            decodedLower.contains("pinterest.com")) continue
                            
                        // Duplicates are removed by exact string. The list stops at 6, which
                        // leaves room for the sort in buscarConteudoProfundo, where only 2 are
                        // read.
                        if (!urlsEncontradas.contains(decoded)) {
                            urlsEncontradas.add(decoded)
                            if (urlsEncontradas.size >= 6) break // Garante que teremos candidatos suficientes para classificar prioritários e não prioritários
                        }
                    } catch (e: Exception) {
                        // Ignora erros de decodificação de URL específicos
                    }
                }
                
                // A result is returned when there are only snippets or only URLs. It is null only
                // when both are empty.
                if (snippetsEncontrados.isNotEmpty() || urlsEncontradas.isNotEmpty()) {
                    Log.d("CELESTE", "DuckDuckGo extraiu ${snippetsEncontrados.size} trechos e ${urlsEncontradas.size} links de artigos.")
                    ResultadoDdg(snippetsEncontrados, urlsEncontradas)
                } else {
                    null
                }
            }
        } catch (exc: Exception) {
            Log.w("CELESTE", "Falha no DuckDuckGo: ${exc.message}")
            return null
        }
    }

    data class ResultadoDdg(val snippets: List<String>, val urls: List<String>)

    /** Busca na web aberta: lê o artigo real (Deep Fetch) ou, se não der, usa os snippets do DuckDuckGo. */
    private fun buscarNaWebAberta(pergunta: String): String? {
        Log.i("CELESTE", "Acionando DuckDuckGo com Deep Fetch para dados aprofundados...")
        val ddg = buscarDuckDuckGo(pergunta)
        if (ddg != null) {
            // The article is read first even when snippets exist. The snippets are used only if
            // every fetch gives nothing.
            val conteudoProfundo = buscarConteudoProfundo(ddg.urls)
            if (conteudoProfundo != null && conteudoProfundo.isNotBlank()) {
                Log.d("CELESTE", "Pesquisa web resolvida via Deep Fetch no artigo real.")
                return conteudoProfundo
            }
            if (ddg.snippets.isNotEmpty()) {
                Log.d("CELESTE", "Pesquisa web resolvida via DuckDuckGo (snippets).")
                return "Informações recentes da web:\n" + ddg.snippets.joinToString("\n")
            }
        }
        return null
    }

    /**
     * Corre o Google Search Grounding contra a web aberta (DuckDuckGo + Deep Fetch):
     * espera até 2s pelo Grounding e, se ele não responder, devolve a primeira resposta
     * não vazia entre as buscas ainda pendentes.
     */
    private suspend fun corridaGroundingEWeb(servidor: AcessoServidor, modelo: String, pergunta: String): String? {
        // Só dispara o Grounding se não estivermos em cooldown de cota
        val grounding: Deferred<String?>? = if (isGroundingDisponivel()) {
            escopoBusca.async {
                tentarRequisicao(servidor, modelo, pergunta, comBusca = true, cliente = clientGrounding)?.also {
                    // A successful Grounding makes this model the preferred one for later calls.
                    // See obterCandidatos.
                    modeloAtivo = modelo
                    Log.d("CELESTE", "Pesquisa web resolvida via Gemini Search Grounding ($modelo).")
                }
            }
        } else {
            Log.i("CELESTE", "Google Search Grounding em cooldown (429). Indo direto para DuckDuckGo + Deep Fetch.")
            null
        }

        if (grounding != null) {
            // This waits at most 2000 ms. The timeout cancels only this await, not the Grounding
            // request: the request belongs to escopoBusca, so it keeps running and can still win
            // the race below.
            val groundingRapido = withTimeoutOrNull(2000L) {
                grounding.await()
            }
            if (!groundingRapido.isNullOrBlank()) {
                return groundingRapido
            }
            // This logs only when Grounding finished without a cooldown. When the failure was a
            // quota error, registrarEsgotamentoGrounding has already logged it.
            if (grounding.isCompleted && isGroundingDisponivel()) {
                Log.i("CELESTE", "Grounding falhou; seguindo com DuckDuckGo + Deep Fetch.")
            }
        }

        val web = escopoBusca.async { buscarNaWebAberta(pergunta) }
        // Um Grounding ainda em andamento continua na corrida junto com a web aberta
        val pendentes = ArrayList(listOfNotNull(if (grounding == null || grounding.isCompleted) null else grounding, web))
        while (pendentes.isNotEmpty()) {
            // The first pending search to finish wins. A null or blank result only drops that
            // search from the race, and the loop keeps waiting on the rest. The method returns
            // null only after every pending search has given nothing.
            val (vencedor, resposta) = select<Pair<Deferred<String?>, String?>> {
                for (d in pendentes) {
                    d.onAwait { Pair(d, it) }
                }
            }
            pendentes.remove(vencedor)
            if (resposta != null && resposta.isNotBlank()) {
                for (d in pendentes) {
                    // Coroutine cancellation is cooperative, so a blocking OkHttp call already
                    // under way runs until its own timeout. Its result is then discarded.
                    d.cancel()
                }
                return resposta
            }
        }
        return null
    }

    /** Orquestra a busca na web com fallback desenrolado. */
    fun pesquisar(servidor: AcessoServidor, pergunta: String): String {
        // --- FASE 1: VERIFICAÇÃO INSTANTÂNEA DE CACHE LOCAL ---
        val cachedResponse = obterDoCache(pergunta)
        // A blank cached value counts as a miss and falls through to a fresh search.
        if (cachedResponse != null && cachedResponse.isNotBlank()) {
            return cachedResponse
        }

        // --- FASE 1.5: PRIORIDADE #1 - APIs FINANCEIRAS (AwesomeAPI) ---
        val cotacao = consultarCotacao(pergunta)
        if (cotacao != null && cotacao.isNotBlank()) {
            armazenarCache(pergunta, cotacao)
            return cotacao
        }

        val candidatos = obterCandidatos()
        // If every candidate has been marked with a 404, this default is still used even though it
        // is among them.
        val principal = candidatos.firstOrNull() ?: "gemini-3.5-flash-lite"
        val temGrounding = isGroundingDisponivel()

        Log.d("CELESTE", "Iniciando pesquisa web otimizada para '$pergunta' (modelo: $principal, groundingDisponivel: $temGrounding)")
        
        // --- FASE 2: CORRIDA ENTRE O GROUNDING E A WEB ABERTA (DuckDuckGo + Deep Fetch) ---
        val respostaRapida = runBlocking { corridaGroundingEWeb(servidor, principal, pergunta) }
        if (respostaRapida != null && respostaRapida.isNotBlank()) {
            armazenarCache(pergunta, respostaRapida)
            return respostaRapida
        }
        
        // --- FASE 3: FALLBACK COM A WIKIPEDIA (Dados Clássicos e Biográficos) ---
        Log.i("CELESTE", "Acionando fallback Wikipedia...")
        val resumoWiki = buscarWikipediaSummary(pergunta)
        if (!resumoWiki.isNullOrBlank()) {
            val respostaWiki = "Segundo a Wikipedia: $resumoWiki"
            Log.d("CELESTE", "Pesquisa web resolvida via Wikipedia (retorno direto).")
            armazenarCache(pergunta, respostaWiki)
            return respostaWiki
        }
        
        // --- FASE 4: ÚLTIMO RECURSO - Conhecimento Interno da IA ---
        Log.w("CELESTE", "Fallbacks web esgotados. Consultando conhecimento geral do Gemini...")
        // There is no search tool here, so a 429 does not start the Grounding cooldown. The
        // default client clientLlm allows 6 s to read.
        val directAnswer = tentarRequisicao(
            servidor,
            candidatos.firstOrNull() ?: "gemini-3.5-flash-lite",
            pergunta,
            comBusca = false
        )
        if (directAnswer != null) {
            // This is the same value as principal, because candidatos is not changed after
            // obterCandidatos.
            modeloAtivo = candidatos.firstOrNull() ?: "gemini-3.5-flash-lite"
            armazenarCache(pergunta, directAnswer)
            return directAnswer
        }
        
        Log.w("CELESTE", "Nenhum método conseguiu responder à pesquisa web.")
        return "Não encontrei informações atualizadas sobre esse assunto na internet no momento."
    }

    /** Integração com a API livre AwesomeAPI para cotações de câmbio reais e limpas. */
    private fun consultarCotacao(pergunta: String): String? {
        val qLow = pergunta.lowercase()
        // "euro" and the codes (usd, eur, btc) count only as whole words: "neurologista" is no euro.
        val eDolar = qLow.contains("dólar") || qLow.contains("dolar") || Regex("\\busd\\b").containsMatchIn(qLow)
        val eEuro = Regex("\\beur(os?)?\\b").containsMatchIn(qLow)
        val eBitcoin = qLow.contains("bitcoin") || Regex("\\bbtc\\b").containsMatchIn(qLow)
        val eCotacao = qLow.contains("cotação") || qLow.contains("cotacao") || qLow.contains("câmbio") || qLow.contains("cambio")
        
        if (!eDolar && !eEuro && !eBitcoin && !eCotacao) return null
        
        return try {
            val request = okhttp3.Request.Builder()
                .url("https://economia.awesomeapi.com.br/last/USD-BRL,EUR-BRL,BTC-BRL")
                .header("User-Agent", USER_AGENT_MOBILE)
                .build()
                
            clientAwesomeApi.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()
                // This makes the whole expression null, and the question then continues to the
                // other phases.
                if (!response.isSuccessful || bodyStr.isNullOrBlank()) return@use null
                
                val json = JSONObject(bodyStr)
                val listaResultados = mutableListOf<String>()
                val localeBr = java.util.Locale.forLanguageTag("pt-BR")
                
                // For "cotação do dólar" only the dollar is shown. "cotação" on its own passes all
                // three checks and lists USD, EUR and BTC.
                if (eDolar || eCotacao) {
                    val usd = json.optJSONObject("USDBRL")
                    if (usd != null) {
                        val bid = usd.optDouble("bid", 0.0)
                        val varPercent = usd.optDouble("pctChange", 0.0)
                        val sinal = if(varPercent >= 0) "+" else ""
                        // Formatting uses the pt-BR locale. bid 5.4321 with pctChange -0.12 gives
                        // "R$ 5,43 (-0,12%)". The minus sign comes from %f, which is why sinal is
                        // empty then. A missing field becomes 0.0.
                        listaResultados.add(String.format(localeBr, "Dólar Comercial: R$ %.2f (%s%.2f%%)", bid, sinal, varPercent))
                    }
                }
                if (eEuro || (eCotacao && !eDolar)) {
                    val eur = json.optJSONObject("EURBRL")
                    if (eur != null) {
                        val bid = eur.optDouble("bid", 0.0)
                        val varPercent = eur.optDouble("pctChange", 0.0)
                        val sinal = if(varPercent >= 0) "+" else ""
                        listaResultados.add(String.format(localeBr, "Euro: R$ %.2f (%s%.2f%%)", bid, sinal, varPercent))
                    }
                }
                if (eBitcoin || (eCotacao && !eDolar && !eEuro)) {
                    val btc = json.optJSONObject("BTCBRL")
                    if (btc != null) {
                        val bid = btc.optDouble("bid", 0.0)
                        val varPercent = btc.optDouble("pctChange", 0.0)
                        val sinal = if(varPercent >= 0) "+" else ""
                        // %,.0f groups thousands in pt-BR style: 350000.7 gives "R$ 350.001".
                        listaResultados.add(String.format(localeBr, "Bitcoin: R$ %,.0f (%s%.2f%%)", bid, sinal, varPercent))
                    }
                }
                
                if (listaResultados.isNotEmpty()) {
                    val final = "Cotação oficial de mercado:\n" + listaResultados.joinToString("\n")
                    Log.d("CELESTE", "Cotação obtida via AwesomeAPI: $final")
                    final
                } else null
            }
        } catch (e: Exception) {
            Log.w("CELESTE", "Falha na AwesomeAPI de câmbio: ${e.message}")
            null
        }
    }

    /**
     * Consulta a Wikipedia REST API (gratuita, sem necessidade de chave de API).
     * Retorna o resumo do artigo da Wikipedia em Português (pt.wikipedia.org).
     */
    private fun buscarWikipediaSummary(pergunta: String): String? {
        try {
            // Limpa a pergunta para extrair o tópico principal (ex: "quem foi Ayrton Senna")
            val termo = pergunta.trim()
                .removePrefix("quem foi ")
                .removePrefix("quem é ")
                .removePrefix("o que é ")
                .removePrefix("o que foi ")
                .removePrefix("significado de ")
                .removePrefix("sobre ")
                .trim()
                .replace(" ", "_") // Wikipedia usa sublinhado para espaços
            
            // Terms shorter than 2 characters are not looked up.
            if (termo.length < 2) return null
            
            // Spaces are already underscores, so URLEncoder's "+" for a space never reaches the
            // path. Accented letters become UTF-8 escapes.
            val encodedTermo = java.net.URLEncoder.encode(termo, "UTF-8")
            val url = "https://pt.wikipedia.org/api/rest_v1/page/summary/$encodedTermo"
            
            val request = okhttp3.Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENT_MOBILE)
                .build()
                
            clientWeb.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()
                if (!response.isSuccessful || bodyStr.isNullOrBlank()) {
                    return null
                }
                val json = org.json.JSONObject(bodyStr)
                val extract = json.optString("extract")
                if (!extract.isNullOrBlank()) {
                    Log.d("CELESTE", "Wikipedia encontrou resumo para '$termo'")
                    return extract
                }
            }
        } catch (e: Exception) {
            Log.w("CELESTE", "Falha na Wikipedia: ${e.message}")
        }
        return null
    }

    // =========================================================================
    // Auxiliares
    // =========================================================================

    private fun isGroundingDisponivel() = System.currentTimeMillis() >= cooldownGroundingAte
    
    private fun obterCandidatos(): MutableList<String> {
        val ativo = modeloAtivo
        return mutableListOf<String>().apply {
            // The active model goes first only if it is still a known candidate. It is not
            // filtered by modelosIndisponiveis because a 404 clears it.
            if (!ativo.isNullOrBlank() && ativo in MODELOS_CANDIDATOS) add(ativo)
            for (modelo in MODELOS_CANDIDATOS) {
                if (modelo !in this && modelo !in modelosIndisponiveis) add(modelo)
            }
        }
    }

    /** Busca resultado cacheado se ele existir e não tiver expirado (limite de 10 minutos). */
    private fun obterDoCache(pergunta: String): String? {
        val chave = pergunta.trim().lowercase()
        val entry = cachePesquisas[chave] ?: return null
        val (timestamp, resposta) = entry
        val minutos = 10
        // 10 minutes is 600000 ms. Expired entries are removed only when they are looked up.
        val limiteMs = minutos * 60 * 1000L
        if (System.currentTimeMillis() - timestamp < limiteMs) {
            Log.d("CELESTE", "Pesquisa web recuperada do cache local para: '$pergunta'")
            return resposta
        } else {
            cachePesquisas.remove(chave)
            return null
        }
    }

    private fun registrarEsgotamentoGrounding() {
        // Cooldown de 30 minutos ao esgotar cota
        cooldownGroundingAte = System.currentTimeMillis() + 1000 * 60 * 30
        Log.w(
            "CELESTE",
            "Cota de Google Search Grounding esgotada (429/Resource Exhausted). " +
            "Ativando cooldown de 30 minutos e priorizando DuckDuckGo."
        )
    }

    /**
     * Tenta a geração com ou sem a ferramenta `google_search` e extrai os nomes das fontes
     * citadas (título curto ou domínio).
     */
    private fun tentarRequisicao(
        servidor: AcessoServidor,
        modelo: String,
        pergunta: String,
        comBusca: Boolean,
        cliente: OkHttpClient = clientLlm
    ): String? {
        // The JSON is built by concatenation. The question goes through JSONObject.quote, so
        // quotes and newlines in it are escaped.
        val toolsPart = if (comBusca) ",\"tools\":[{\"google_search\":{}}]" else ""
        val body = "{\"contents\":[{\"parts\":[{\"text\":" + escapar(pergunta) + "}]}]" +
            toolsPart +
            // Limita a resposta a 800 tokens
            ",\"generationConfig\":{\"maxOutputTokens\":800}}"
            
        val req = servidor.requisicaoGemini(modelo, body)
        return try {
            cliente.newCall(req).execute().use { resp ->
                val raw = resp.body?.string()
                if (resp.isSuccessful && raw != null) {
                    // Only the first candidate is read. All of its text parts are concatenated.
                    val candidates = JSONObject(raw).optJSONArray("candidates") ?: return null
                    if (candidates.length() == 0) return null
                    val first = candidates.getJSONObject(0)
                    val content = first.optJSONObject("content") ?: return null
                    val parts = content.optJSONArray("parts") ?: return null
                    
                    val textoComposto = StringBuilder()
                    for (i in 0 until parts.length()) {
                        textoComposto.append(parts.getJSONObject(i).optString("text", ""))
                    }
                    
                    // Extrai nomes amigáveis e domínios de fontes
                    val groundingMetadata = first.optJSONObject("groundingMetadata")
                    val chunks = groundingMetadata?.optJSONArray("groundingChunks")
                    // mutableSetOf keeps insertion order and removes repeated names, so take(3)
                    // shows the first three distinct sources.
                    val fontes = mutableSetOf<String>()
                    if (chunks != null) {
                        for (i in 0 until chunks.length()) {
                            val web = chunks.optJSONObject(i)?.optJSONObject("web")
                            // 1. Tenta utilizar o título da web informado pela API (se for curto e limpo)
                            val tituloApi = web?.optString("title")
                            // 2. Tenta formatar o domínio como fallback de clareza
                            val uri = web?.optString("uri")
                            val dominioLimpo = if (!uri.isNullOrBlank()) {
                                try {
                                    java.net.URI(uri).host?.removePrefix("www.")
                                } catch (e: Exception) {
                                    null
                                }
                            } else null
                            
                            val nomeExibicao = if (!tituloApi.isNullOrBlank() && tituloApi.length <= 25) {
                                tituloApi
                            } else {
                                dominioLimpo
                            }
                            
                            if (!nomeExibicao.isNullOrBlank()) {
                                fontes.add(nomeExibicao)
                            }
                        }
                    }
                    
                    var final = textoComposto.toString().trim()
                    if (fontes.isNotEmpty()) {
                        final += "\n(Fontes: ${fontes.take(3).joinToString(", ")})"
                    }
                    
                    Log.d("CELESTE", "Pesquisa web sucesso via '$modelo' (search=$comBusca): ${final.take(120)}")
                    // A blank result becomes null so that callers move on to the next route.
                    if (final.isBlank()) null else final
                } else {
                    Log.w(
                        "CELESTE",
                        "Tentativa no modelo '$modelo' (search=$comBusca) falhou: HTTP " +
                        "${resp.code} | corpo: ${raw?.take(200)}"
                    )
                    // Detecta erro de cota (429) ou bloqueio por limite gratuito no Grounding
                    if (comBusca && (resp.code == 429 || (resp.code == 400 && raw?.contains("quota", ignoreCase = true) == true))) {
                        registrarEsgotamentoGrounding()
                    }
                    if (resp.code == 404) {
                        // This object lives for the whole process, so a model that returned 404 is
                        // skipped until the process restarts.
                        modelosIndisponiveis.add(modelo)
                        if (modeloAtivo == modelo) modeloAtivo = null
                    }
                    null
                }
            }
        } catch (e: Exception) {
            Log.w("CELESTE", "Exceção ao chamar modelo '$modelo': ${e.message}")
            null
        }
    }

    /** Escapa uma string como literal JSON com aspas. */
    private fun escapar(texto: String): String = JSONObject.quote(texto)

    private const val USER_AGENT_MOBILE = "Mozilla/5.0 (Linux; Android 10; Mobile) " +
        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Mobile Safari/537.36"
    private const val USER_AGENT_DESKTOP = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36"
}
