// Stand-in do modelo ao vivo (Gemini Live), que não existe aqui: um servidor WebSocket em loopback que fala
// o protocolo de GeminiLiveClient. Responde `setupComplete` ao `setup`; a cada turno de texto e a cada fala
// ouvida no áudio de entrada devolve um turno com áudio (PCM16 24 kHz) e transcrições calculados do que
// recebeu; manda os `toolCall` que um teste ou uma execução pedir e guarda os `toolResponse`.
package com.welrevio.enfermeira.stubs

import java.net.InetAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class ServidorLive {
    private val servidor = MockWebServer()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    // toolCalls pedidos antes de haver sessão pronta: saem logo depois do próximo setupComplete.
    private val pendentes = ConcurrentLinkedQueue<String>()
    private val respostas = HashMap<String, JSONObject>()
    private val contador = AtomicInteger()
    @Volatile private var atual: Conexao? = null

    /** Os `setup` recebidos, na ordem (modelo, instrução de sistema, ferramentas). */
    val setups = CopyOnWriteArrayList<JSONObject>()
    /** Os textos dos turnos `clientContent` recebidos. */
    val textos = CopyOnWriteArrayList<String>()
    /** Quadros JPEG recebidos em `realtimeInput.video`. */
    val quadros = AtomicInteger()

    /** Endereço WebSocket que o servidor do app entrega em `/api/sessao.php`. */
    val endereco: String get() = servidor.url("/live").toString().replaceFirst("http", "ws")

    fun iniciar(): ServidorLive {
        servidor.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = atender(request)
        }
        servidor.start(InetAddress.getLoopbackAddress(), 0)
        return this
    }

    fun parar() = servidor.shutdown()

    /** Token temporário aceito em `?access_token=` (emitido pelo servidor do app a cada sessão). */
    fun emitirToken(): String = UUID.randomUUID().toString().also { tokens.add(it) }

    /**
     * Manda ao app um `toolCall` da ferramenta [nome] com [args]; sem sessão pronta, ele sai no próximo
     * `setupComplete`. Devolve o id da chamada, para [respostaFerramenta].
     */
    fun chamarFerramenta(nome: String, args: JSONObject = JSONObject()): String {
        val id = "fc-${contador.incrementAndGet()}"
        val chamada = JSONObject().put("id", id).put("name", nome).put("args", args)
        val msg = JSONObject().put("toolCall", JSONObject().put("functionCalls", JSONArray().put(chamada))).toString()
        synchronized(this) {
            val conexao = atual
            if (conexao == null || !conexao.socket.send(msg)) pendentes.add(msg)
        }
        return id
    }

    /** O `response` do `toolResponse` do id dado, esperando até [esperaMs]; null se não chegar. */
    fun respostaFerramenta(id: String, esperaMs: Long = 5_000): JSONObject? {
        val limite = System.currentTimeMillis() + esperaMs
        synchronized(respostas) {
            while (id !in respostas) {
                val falta = limite - System.currentTimeMillis()
                if (falta <= 0) return null
                (respostas as Object).wait(falta)
            }
            return respostas[id]
        }
    }

    private fun atender(pedido: RecordedRequest): MockResponse {
        val url = pedido.requestUrl ?: return erro(400, "Pedido sem URL")
        // Uma execução fora da JVM dos testes pede um toolCall por HTTP: {"name": ..., "args": {...}}.
        if (url.encodedPath == "/ferramenta" && pedido.method == "POST") {
            val corpo = corpoJson(pedido)
            val id = chamarFerramenta(corpo.optString("name"), corpo.optJSONObject("args") ?: JSONObject())
            return json(200, JSONObject().put("ok", true).put("id", id))
        }
        if (url.encodedPath != "/live") return erro(404, "Caminho desconhecido")
        if (url.queryParameter("access_token") !in tokens) {
            val falha = JSONObject().put("code", 401).put("message", "Token temporário inválido").put("status", "UNAUTHENTICATED")
            return json(401, JSONObject().put("error", falha))
        }
        return MockResponse().withWebSocketUpgrade(Conexao())
    }

    private inner class Conexao : WebSocketListener() {
        lateinit var socket: WebSocket
        private var pronta = false
        private var vozMs = 0
        private var silencioMs = 0
        private var totalTokens = 0

        override fun onOpen(webSocket: WebSocket, response: Response) {
            socket = webSocket
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val msg = runCatching { JSONObject(text) }.getOrNull() ?: return
            if (msg.has("setup")) {
                setups.add(msg.getJSONObject("setup"))
                synchronized(this@ServidorLive) {
                    atual = this
                    pronta = true
                    webSocket.send("""{"setupComplete":{}}""")
                    while (true) webSocket.send(pendentes.poll() ?: break)
                }
                return
            }
            // Como o serviço real, nada antes do setup é atendido.
            if (!pronta) return
            msg.optJSONObject("clientContent")?.let { conteudo ->
                val turnos = conteudo.optJSONArray("turns") ?: JSONArray()
                val texto = (0 until turnos.length()).flatMap { i ->
                    val partes = turnos.getJSONObject(i).optJSONArray("parts") ?: JSONArray()
                    (0 until partes.length()).map { partes.getJSONObject(it).optString("text") }
                }.joinToString(" ").trim()
                textos.add(texto)
                if (conteudo.optBoolean("turnComplete")) falar(texto, "Entendi: " + texto.split(Regex("(?<=[.!?])\\s")).first().take(100))
            }
            msg.optJSONObject("realtimeInput")?.let { entrada ->
                entrada.optJSONObject("audio")?.let { ouvir(Base64.getDecoder().decode(it.optString("data"))) }
                if (entrada.has("video")) quadros.incrementAndGet()
            }
            msg.optJSONObject("toolResponse")?.optJSONArray("functionResponses")?.let { lista ->
                for (i in 0 until lista.length()) {
                    val item = lista.getJSONObject(i)
                    val resposta = item.optJSONObject("response") ?: JSONObject()
                    synchronized(respostas) {
                        respostas[item.optString("id")] = resposta
                        (respostas as Object).notifyAll()
                    }
                    val resultado = resposta.optString("resultado").ifEmpty { resposta.optString("erro") }.ifEmpty { resposta.toString() }
                    falar(resultado, "Pronto: ${item.optString("name")}: ${resultado.take(100)}")
                }
            }
        }

        /** Áudio de entrada (PCM16 16 kHz): uma fala termina depois de 600 ms de silêncio. */
        private fun ouvir(pcm: ByteArray) {
            val ms = pcm.size / 32
            var soma = 0.0
            for (i in 0 until pcm.size / 2) {
                val amostra = (pcm[2 * i].toInt() and 0xff) or (pcm[2 * i + 1].toInt() shl 8)
                soma += amostra.toDouble() * amostra
            }
            val voz = pcm.size >= 2 && sqrt(soma / (pcm.size / 2)) > 300
            if (voz) {
                vozMs += ms
                silencioMs = 0
            } else if (vozMs > 0) {
                silencioMs += ms
                if (silencioMs >= 600) {
                    val segundos = "%.1f".format(java.util.Locale.ROOT, vozMs / 1000.0)
                    vozMs = 0
                    silencioMs = 0
                    falar("[fala de $segundos s]", "Ouvi você falar por $segundos segundos.", ouvido = "[fala de $segundos s]")
                }
            }
        }

        /** Um turno do modelo: a fala em áudio (um tom de 60 ms por palavra), as transcrições, o fim do turno e o uso. */
        private fun falar(entrada: String, resposta: String, ouvido: String? = null) {
            val palavras = resposta.split(Regex("\\s+")).size
            val amostras = (24_000 * 60 / 1000 * palavras).coerceIn(2_400, 24_000 * 4)
            val pcm = ByteArray(amostras * 2)
            for (i in 0 until amostras) {
                val v = (3_000 * sin(2 * PI * 220 * i / 24_000)).toInt()
                pcm[2 * i] = v.toByte()
                pcm[2 * i + 1] = (v shr 8).toByte()
            }
            for (inicio in pcm.indices step 9_600) {
                val pedaco = Base64.getEncoder().encodeToString(pcm.copyOfRange(inicio, minOf(pcm.size, inicio + 9_600)))
                val conteudo = JSONObject().put("modelTurn", JSONObject().put("parts", JSONArray()
                    .put(JSONObject().put("inlineData", JSONObject().put("mimeType", "audio/pcm;rate=24000").put("data", pedaco)))))
                if (inicio == 0) {
                    conteudo.put("outputTranscription", JSONObject().put("text", resposta))
                    if (ouvido != null) conteudo.put("inputTranscription", JSONObject().put("text", ouvido))
                }
                socket.send(JSONObject().put("serverContent", conteudo).toString())
            }
            socket.send("""{"serverContent":{"turnComplete":true}}""")
            totalTokens += entrada.split(Regex("\\s+")).size + palavras
            socket.send(JSONObject().put("usageMetadata", JSONObject().put("totalTokenCount", totalTokens)).toString())
        }
    }
}
