// Stand-in do servidor do próprio app (o de `SecureConfigStore.acessoServidor`), que não existe aqui: um
// servidor HTTP em loopback com os endpoints /api/*.php que o app chama. Confere o `X-Token`, calcula cada
// resposta do pedido (sessões do stand-in live, hospitais por distância e texto de dados/hospitais.json,
// salas de chamada, versão publicada) e guarda o que recebe, para os testes conferirem.
package com.welrevio.enfermeira.stubs

import java.net.InetAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Requests reach atender through the dispatcher installed in iniciar. Except on /controle/evento,
 * which is taken before the token check, every path must carry the matching X-Token. Each JSON
 * body except atualizacao's is recorded in recebidos, and logs records its own unzipped entry.
 * Handlers share state across requests. pareamento is replaced whole on each change, and salas
 * holds the call rooms. The eventos queue is filled by enfileirarEvento or /controle/evento and
 * drained by idoso_esperar. parar clears ativo, so a waiting long poll ends within one 200 ms
 * poll.
 */
class ServidorApp(val token: String, private val live: ServidorLive) {
    /** O que o app mandou: endpoint (ex. "alerta") e o corpo JSON (em logs, `texto` descompactado). */
    data class Recebido(val endpoint: String, val corpo: JSONObject)

    private val servidor = MockWebServer()
    private val eventos = LinkedBlockingQueue<JSONObject>()
    private val salas = ConcurrentHashMap<String, JSONObject>()
    private val numero = AtomicInteger()
    @Volatile private var ativo = true
    @Volatile private var pareamento = JSONObject()
    @Volatile private var versao: JSONObject? = null
    @Volatile private var apk = ByteArray(0)

    val recebidos = CopyOnWriteArrayList<Recebido>()
    /** Espera máxima de um `idoso_esperar` sem eventos (abaixo dos 35 s de leitura do plantão). */
    @Volatile var esperaMs = 25_000L
    @Volatile var promptBase = ""
    @Volatile var limiteChamadaS = 600L

    /** O endereço que o app guarda como servidor, sem barra no fim. */
    val endereco: String get() = servidor.url("/").toString().trimEnd('/')

    fun iniciar(): ServidorApp {
        servidor.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = atender(request)
        }
        servidor.start(InetAddress.getLoopbackAddress(), 0)
        return this
    }

    fun parar() {
        ativo = false
        servidor.shutdown()
    }

    fun recebidos(endpoint: String): List<JSONObject> = recebidos.filter { it.endpoint == endpoint }.map { it.corpo }

    /** Põe na fila um evento da família (tipo, sala, de, url, token, limite_s, destino, eta_minutos) para o próximo `idoso_esperar`. */
    fun enfileirarEvento(evento: JSONObject) = eventos.put(evento)

    /** Publica uma versão do app em `/api/atualizacao.php`, com o APK servido em `&baixar=1`. */
    fun publicarVersao(codigo: Long, nome: String, arquivo: ByteArray, notas: String = "") {
        val sha = MessageDigest.getInstance("SHA-256").digest(arquivo).joinToString("") { "%02x".format(it) }
        apk = arquivo
        versao = JSONObject().put("versao_code", codigo).put("versao_nome", nome).put("sha256", sha).put("notas", notas)
    }

    private fun atender(pedido: RecordedRequest): MockResponse {
        val url = pedido.requestUrl ?: return erro(400, "Pedido sem URL")
        // Uma execução fora da JVM dos testes põe eventos da família na fila por aqui.
        if (url.encodedPath == "/controle/evento") {
            enfileirarEvento(corpoJson(pedido))
            return json(200, JSONObject().put("ok", true))
        }
        val endpoint = url.encodedPath.removePrefix("/api/").removeSuffix(".php")
        if (pedido.getHeader("X-Token") != token) return erro(401, "Token inválido")
        if (endpoint == "logs") return logs(pedido)
        val corpo = corpoJson(pedido)
        if (endpoint != "atualizacao") recebidos.add(Recebido(endpoint, corpo))
        return when (endpoint) {
            "sessao" -> sessao(corpo)
            "gemini" -> gemini(url.queryParameter("modelo").orEmpty(), corpo)
            "lugares" -> lugares(corpo)
            "cuidador" -> cuidador(corpo)
            "parear" -> parear(corpo)
            "alerta" -> alerta(corpo)
            "chamada" -> chamada(corpo)
            "atualizacao" -> atualizacao(url.queryParameter("app"), url.queryParameter("baixar") == "1")
            else -> erro(404, "Endpoint desconhecido: ${url.encodedPath}")
        }
    }

    private fun ok() = JSONObject().put("ok", true)

    private fun sessao(corpo: JSONObject): MockResponse {
        if (corpo.optString("agente") != "celeste") return erro(400, "Agente desconhecido")
        return json(200, ok()
            .put("endereco", live.endereco)
            .put("token_temporario", live.emitirToken())
            .put("modelo", "models/celeste-live-substituto")
            .put("prompt_base", promptBase))
    }

    /**
     * generateContent: responde à última mensagem com o trecho do resultado de dados/busca.json que mais
     * palavras tem em comum com ela; com a ferramenta google_search, cita os resultados em groundingMetadata.
     */
    private fun gemini(modelo: String, corpo: JSONObject): MockResponse {
        if (modelo.isBlank()) return erro(404, "Modelo não informado")
        val conteudos = corpo.optJSONArray("contents") ?: return erro(400, "Sem contents")
        val partes = conteudos.optJSONObject(conteudos.length() - 1)?.optJSONArray("parts") ?: JSONArray()
        val pergunta = (0 until partes.length()).joinToString(" ") { partes.getJSONObject(it).optString("text") }.trim()
        if (pergunta.isEmpty()) return erro(400, "Mensagem vazia")
        val chave = Dados.palavras(pergunta)
        val achados = Dados.lista("busca.json")
            .map { it to Dados.pontos(chave, it.getString("titulo") + " " + it.getString("trecho")) }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .map { it.first }
        var texto = achados.firstOrNull()?.getString("trecho") ?: "Não encontrei nada sobre: ${pergunta.take(100)}"
        val limite = corpo.optJSONObject("generationConfig")?.optInt("maxOutputTokens", 0) ?: 0
        // Unlike the Gemini API, where maxOutputTokens caps tokens and each candidate reports a
        // finishReason, this stub keeps that many space-separated words. It also sends no
        // finishReason or usageMetadata.
        if (limite > 0) texto = texto.split(" ").take(limite).joinToString(" ")
        val candidato = JSONObject().put("content", JSONObject().put("role", "model")
            .put("parts", JSONArray().put(JSONObject().put("text", texto))))
        val comBusca = corpo.optJSONArray("tools")?.let { t -> (0 until t.length()).any { t.getJSONObject(it).has("google_search") } } == true
        if (comBusca) {
            val fontes = JSONArray()
            achados.take(3).forEach { fontes.put(JSONObject().put("web", JSONObject().put("uri", it.getString("url")).put("title", it.getString("fonte")))) }
            candidato.put("groundingMetadata", JSONObject().put("groundingChunks", fontes))
        }
        return json(200, JSONObject().put("candidates", JSONArray().put(candidato)))
    }

    /** Hospitais de dados/hospitais.json: perto (por distância), sugerir (por texto) e detalhes (por id). */
    private fun lugares(corpo: JSONObject): MockResponse {
        val lat = corpo.optDouble("lat")
        val lng = corpo.optDouble("lng")
        val temPosicao = !lat.isNaN() && !lng.isNaN()
        val tipo = corpo.optString("tipo", "hospital")
        val lugares = Dados.lista("hospitais.json").filter { it.optString("tipo") == tipo }.map { h ->
            JSONObject(h.toString()).apply {
                remove("tipo")
                put("distancia_m", if (temPosicao) Dados.distanciaM(lat, lng, h.getDouble("lat"), h.getDouble("lng")) else JSONObject.NULL)
            }
        }
        return when (corpo.optString("acao")) {
            "perto" -> {
                if (!temPosicao) return erro(400, "Sem coordenadas")
                val raio = corpo.optInt("raio_m", 15_000)
                json(200, ok().put("lugares", JSONArray(lugares.filter { it.getInt("distancia_m") <= raio }.sortedBy { it.getInt("distancia_m") })))
            }
            "sugerir" -> {
                // Cada pedaço digitado conta quando começa alguma palavra do nome ou do endereço.
                val digitado = Dados.normalizar(corpo.optString("texto")).split(Regex("[^a-z0-9]+")).filter { it.length >= 2 }
                val sugestoes = lugares.map { l ->
                    val palavras = Dados.normalizar(l.getString("nome") + " " + l.getString("endereco")).split(Regex("[^a-z0-9]+"))
                    l to digitado.count { d -> palavras.any { it.startsWith(d) } }
                }.filter { it.second > 0 }
                    .sortedWith(compareByDescending<Pair<JSONObject, Int>> { it.second }.thenBy { it.first.optInt("distancia_m", Int.MAX_VALUE) })
                    .take(5)
                    .map { (l, _) -> JSONObject().put("id", l.get("id")).put("nome", l.get("nome")).put("endereco", l.get("endereco")).put("distancia_m", l.get("distancia_m")) }
                json(200, ok().put("sugestoes", JSONArray(sugestoes)))
            }
            "detalhes" -> {
                val lugar = lugares.firstOrNull { it.getString("id") == corpo.optString("id") } ?: return erro(404, "Lugar não encontrado")
                json(200, ok().put("lugar", lugar))
            }
            else -> erro(400, "Ação desconhecida")
        }
    }

    private fun cuidador(corpo: JSONObject): MockResponse = when (corpo.optString("acao")) {
        "idoso_esperar" -> {
            // Espera longa: devolve o que chegar na fila, ou uma lista vazia ao fim da espera.
            val lista = JSONArray()
            val limite = System.currentTimeMillis() + esperaMs
            var primeiro: JSONObject? = null
            while (ativo && primeiro == null && System.currentTimeMillis() < limite) primeiro = eventos.poll(200, TimeUnit.MILLISECONDS)
            if (primeiro != null) {
                lista.put(primeiro)
                while (true) lista.put(eventos.poll() ?: break)
            }
            json(200, ok().put("eventos", lista))
        }
        "idoso_responder" ->
            if (corpo.optString("sala").isBlank() || !corpo.has("aceitar")) erro(400, "Faltam sala e aceitar") else json(200, ok())
        "idoso_familia" -> {
            val nomes = pareamento.optJSONObject("nomes") ?: JSONObject()
            val tokens = pareamento.optJSONArray("familia") ?: JSONArray()
            val familia = JSONArray((0 until tokens.length()).map { JSONObject().put("token", tokens.getString(it)).put("nome", nomes.optString(tokens.getString(it))) })
            json(200, ok().put("familia", familia).put("hospital", pareamento.opt("hospital") ?: JSONObject.NULL))
        }
        "encerrar" -> encerrarSala(corpo)
        "idoso_atualizar_hospital" -> {
            val hospital = corpo.optJSONObject("hospital") ?: return erro(400, "Sem hospital")
            pareamento = JSONObject(pareamento.toString()).put("hospital", hospital)
            json(200, ok())
        }
        else -> erro(400, "Ação desconhecida")
    }

    private fun parear(corpo: JSONObject): MockResponse {
        if (corpo.optString("acao") != "idoso_registrar") return erro(400, "Ação desconhecida")
        pareamento = JSONObject(corpo.toString()).apply { if (!has("hospital")) put("hospital", pareamento.opt("hospital")) }
        return json(200, ok().put("id_par", "par-" + Integer.toHexString(token.hashCode())))
    }

    private fun alerta(corpo: JSONObject): MockResponse =
        if (corpo.optString("tipo") in setOf("alerta_medicamento", "emergencia") && corpo.optString("mensagem").isNotBlank()) json(200, ok())
        else erro(400, "Alerta sem tipo ou mensagem")

    private fun chamada(corpo: JSONObject): MockResponse = when (corpo.optString("acao")) {
        "conferencia_iniciar" -> {
            val tokens = corpo.optJSONArray("tokens")
            if (tokens == null || tokens.length() == 0) {
                erro(400, "Nenhum parente para chamar")
            } else {
                val sala = "sala-${numero.incrementAndGet()}"
                salas[sala] = JSONObject().put("tokens", tokens).put("emergencia", corpo.optBoolean("emergencia")).put("ativa", true)
                json(200, ok().put("sala", sala)
                    .put("url", servidor.url("/livekit").toString().replaceFirst("http", "ws"))
                    .put("token", UUID.randomUUID().toString())
                    .put("limite_s", limiteChamadaS))
            }
        }
        "encerrar" -> encerrarSala(corpo)
        else -> erro(400, "Ação desconhecida")
    }

    private fun encerrarSala(corpo: JSONObject): MockResponse {
        val sala = salas[corpo.optString("sala")] ?: return erro(404, "Sala desconhecida")
        sala.put("ativa", false)
        return json(200, ok())
    }

    private fun atualizacao(app: String?, baixar: Boolean): MockResponse {
        if (app != "celeste") return erro(400, "App desconhecido")
        val atual = versao
        if (baixar) {
            if (atual == null) return erro(404, "Nenhuma versão publicada")
            return MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(Buffer().write(apk))
        }
        return json(200, if (atual == null) ok().put("disponivel", false) else JSONObject(atual.toString()).put("ok", true).put("disponivel", true))
    }

    private fun logs(pedido: RecordedRequest): MockResponse {
        val url = pedido.requestUrl!!
        val texto = runCatching { GZIPInputStream(pedido.body.clone().inputStream()).readBytes().toString(Charsets.UTF_8) }
            .getOrElse { return erro(400, "Corpo não é gzip") }
        recebidos.add(Recebido("logs", JSONObject().put("id", url.queryParameter("id")).put("tipo", url.queryParameter("tipo"))
            .put("versao", url.queryParameter("versao")).put("texto", texto)))
        return json(200, ok())
    }
}
