/*
 * Keeps one live voice session with the Gemini Live API over an OkHttp WebSocket. conectar opens
 * the socket and sends the setup message with the system instruction and tool declarations;
 * processar then reads each server message and routes audio, text, transcripts, tool calls,
 * resumption handles, usage counts and shutdown notices to the callbacks. Outgoing audio and
 * proactive turns wait for setupComplete, which sets pronta; audio that arrives earlier is
 * buffered. The volatile flags pronta, modeloGerando, fimDaFalaAvisado and goAwayPendente hold the
 * turn state that the socket thread and callers share. Events from a replaced socket are dropped
 * by comparing it with the current one.
 */
package com.welrevio.enfermeira.data

import android.util.Base64
import android.util.Log
import java.net.URLEncoder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject

/**
 * Tracks one current socket in webSocket. Calling conectar again closes that socket and replaces
 * the coroutine scope. The resumption handle, the audio queue and the transcript buffers live in
 * the instance, so they outlast a single connection.
 */
class GeminiLiveClient {

    /**
     * Uses the base OkHttp client's configuration but adds WebSocket pings every 20 seconds.
     * OkHttp fails the socket through onFailure when a pong does not come back, and this works
     * alongside the audio keepalive in manterViva.
     */
    private val client = RedeHttp.base.newBuilder()
        .pingInterval(20, TimeUnit.SECONDS)
        .build()
    /**
     * Current socket. The listener's obsoleto check compares each incoming callback's socket
     * against this field by identity, so setting it to null or to a new socket is what makes the
     * old connection's events be ignored.
     */
    private var webSocket: WebSocket? = null
    /**
     * Replaced on every conectar and cancelled on desconectar. The keepalive loop, the tool-call
     * coroutines and the onConectado dispatch all run in this scope, so cancelling it stops them
     * together. SupervisorJob keeps one failing child from cancelling the others.
     */
    private var escopo = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Wall-clock milliseconds of the last audio send. enviarAudio sets it, and setupComplete
     * resets it. The keepalive loop reads it to decide whether a chunk of silence is due.
     */
    @Volatile private var ultimoEnvioMs = 0L
    /**
     * Only setupComplete sets this to true; conectar and desconectar clear it. It decides whether
     * enviarAudio queues or sends, and it gates proactive turns, the keepalive and the
     * refused-resumption check in onClosing.
     */
    @Volatile private var pronta = false

    /**
     * Lets manterViva cancel the previous loop before starting a new one. This matters because
     * setupComplete arrives again on every reconnection.
     */
    private var jobManterViva: Job? = null

    // Turno da IA ainda em andamento. Volta a falso no `turnComplete`, numa
    // interrupção (barge-in) ou num novo `setupComplete`. Envio de textos
    // "por conta própria" só pode acontecer com ele falso.
    @Volatile
    private var modeloGerando = false

    // Evita avisar o fim da fala duas vezes quando chegam `generationComplete`
    // e `turnComplete` no mesmo turno: o primeiro dos dois já encerra a fala.
    @Volatile
    private var fimDaFalaAvisado = false

    // Identificadores das ferramentas chamadas que já foram canceladas pelo Gemini
    // via `toolCallCancellation`. Se uma ferramenta ainda não retornou, sua resposta não é enviada.
    private val ferramentasCanceladas = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    // Quantidade de `toolCall` em execução neste instante. Consultado por [trabalhando].
    private val ferramentasRodando = AtomicInteger(0)

    // Declarações de ferramentas extras, acrescentadas às fixas no setup da sessão.
    @Volatile
    var declaracoesExtras: () -> String = { "" }

    // Transcrição do que foi dito (voz recebida) e do que a IA respondeu em cada
    // turno, preenchida a partir de inputTranscription/outputTranscription. Ambas
    // as fontes podem vir em vários pedaços por turno, então a fala vai sendo
    // acumulada aqui e só é entregue no fim do turno (turnComplete).
    private val falaUsuario = StringBuilder()
    private val falaAssistente = StringBuilder()

    /** Chamado no fim de cada turno com a fala do usuário e a resposta da IA, quando ao menos uma delas não está em branco. */
    @Volatile
    var aoTranscrever: ((fala: String, resposta: String) -> Unit)? = null

    // Ponto de retomada da sessão (sessionResumption.newHandle) recebido do servidor.
    // Permite reconectar sem perder o contexto da conversa.
    @Volatile
    var handleRetomada: String? = null

    // Um `goAway` chegou com o modelo gerando: a troca de conexão fica para o fim do turno.
    @Volatile
    private var goAwayPendente = false

    // Último total de tokens já contabilizado na sessão. O servidor manda o
    // acumulado; aqui se computa o quanto foi consumido desde a última contagem, reiniciando junto com a sessão.
    private var ultimoTotalTokensSessao = 0

    // Áudio que chegou enquanto a sessão não estava pronta: até 30 pedaços (~3 segundos) ficam guardados para envio logo depois do setupComplete.
    private val audioEsperando = ArrayDeque<ByteArray>()

    /** Turno sintético proativo (saudação, narração). Envia um `clientContent` com `text` (já escapado em JSON) + `turnComplete: true`. É descartado, com aviso no log, quando o modelo ainda está gerando uma resposta ou a sessão não está pronta. */
    private fun enviarTurnoProativo(texto: String) {
        if (modeloGerando) {
            Log.w("CELESTE", "Turno proativo descartado: o modelo ainda está respondendo")
            return
        }
        if (!pronta) {
            Log.w("CELESTE", "Turno proativo descartado: sessão ainda não está pronta")
            return
        }
        // Taking the flag before sending blocks a second proactive turn until turnComplete, an
        // interruption or a new setupComplete clears it. Two quick calls therefore produce only
        // one turn.
        modeloGerando = true
        // The turn is sent with role user and turnComplete true, so the server receives a finished
        // user message. texto is placed directly as the JSON value of text.
        val msg = """{"clientContent":{"turns":[{"role":"user","parts":[{"text":$texto}]}],"turnComplete":true}}"""
        webSocket?.send(msg)
    }

    /**
     * JSONObject.quote returns the string wrapped in double quotes, with quotes, backslashes and
     * control characters escaped. The templates insert its result without surrounding quotes; for
     * example, a line break becomes \n inside the quoted value.
     */
    private fun escaparParaJson(texto: String): String = JSONObject.quote(texto)

    /**
     * Every 10 s the loop checks the session. If it is ready and more than 40 s have passed since
     * the last send, it pushes 100 ms of silence through enviarAudio, which also refreshes
     * ultimoEnvioMs. Silence therefore goes out between 40 and 50 s after the last audio.
     */
    private fun manterViva() {
        jobManterViva?.cancel()
        jobManterViva = escopo.launch {
            // 16000 samples per second × 2 bytes ÷ 10 = 3200 zero bytes. That is 100 ms of 16-bit
            // PCM at the 16 kHz rate declared in enviarAudio's mimeType.
            val silencio = ByteArray(16000 * 2 / 10) // 100ms
            while (isActive) {
                delay(10000)
                if (pronta && System.currentTimeMillis() - ultimoEnvioMs > 40000) {
                    enviarAudio(silencio)
                }
            }
        }
    }


    /**
     * Handles one server message, testing the keys in a fixed order. The error,
     * sessionResumptionUpdate, goAway, toolCallCancellation, setupComplete and toolCall branches
     * return, so any other content in that frame is not read. usageMetadata does not return and
     * falls through to the rest. The method runs on the OkHttp listener thread, and tool execution
     * moves to escopo. Any exception, from parsing or from a callback, is caught at the end.
     */
    private fun processar(
        conexao: WebSocket, json: String, onConectado: () -> Unit, onAudioRecebido: (ByteArray) -> Unit,
        onTextoRecebido: (String) -> Unit, onTurnoFinalizado: () -> Unit, onInterrompido: () -> Unit,
        onLerTelaSolicitado: () -> String, onVerTelaSolicitado: () -> String?,
        onConfigurarRecurso: (String, Boolean) -> String, onListarRecursos: () -> String, onConsultarLocalizacao: () -> String,
        onAcaoSolicitada: (ferramenta: String, args: JSONObject?) -> String,
        onUsoRegistrado: (tokens: Int) -> Unit,
        onErro: (String) -> Unit,
        onEncerramentoProximo: () -> Unit
    ) {
        try {
            // Log de diagnóstico enxuto por mensagem (base64 de áudio é grande demais pra ler inteiro)
            if (!json.contains("inlineData")) { // evita logar pacotes de áudio
                Log.d("CELESTE", "WS recebido: ${json.take(300)}")
            }
            // Throws on text that is not JSON, and the catch at the end then drops the frame.
            // Binary frames arrive here after bytes.utf8(), so they are parsed the same way as
            // text frames.
            val resp = JSONObject(json)

            // Erro da API (modelo inválido, cota, payload mal formado, etc.).
            if (resp.has("error")) {
                val err  = resp.optJSONObject("error")
                val cod  = err?.optInt("code", 0)
                val msg  = err?.optString("message") ?: resp.optString("error")
                val stat = err?.optString("status") ?: ""
                val erroMsg = "Erro da API Gemini Live [$cod $stat]: $msg"
                Log.e("CELESTE", erroMsg)
                onErro(erroMsg)
                return
            }

            // Tokens consumidos. Vem com o total acumulado da sessão; o incremento sobre a contagem anterior é o que foi consumido desde então.
            resp.optJSONObject("usageMetadata")?.let { uso ->
                val total = uso.optInt("totalTokenCount", 0)
                // Worked example starting from 0. A total of 800 reports 800. A later 1200 reports
                // 400. A repeated 1200 reports nothing. A later 300 reports 300, and 300 becomes
                // the new base. A missing field or a total of 0 reports nothing.
                if (total > 0) {
                    val delta = when {
                        total > ultimoTotalTokensSessao -> total - ultimoTotalTokensSessao
                        total < ultimoTotalTokensSessao -> total // contador reiniciado: este é o seu próprio acumulado
                        else -> 0
                    }
                    if (delta > 0) {
                        ultimoTotalTokensSessao = total
                        onUsoRegistrado(delta)
                    }
                }
            }

            // Renovação do ponto de retomada de sessão: guardar o handle novo.
            resp.optJSONObject("sessionResumptionUpdate")?.let { retomada ->
                val novoHandle = retomada.optString("newHandle")
                // A new handle is stored only if the update is resumable and the handle is not
                // blank. In every other case the previous handleRetomada is kept, not cleared.
                val retomavel = retomada.optBoolean("resumable", false)
                if (retomavel && !novoHandle.isBlank()) {
                    handleRetomada = novoHandle
                }
                return
            }

            // goAway: aviso de que a conexão será encerrada em breve.
            if (resp.has("goAway")) {
                Log.w("CELESTE", "Servidor avisou que vai encerrar a conexão (goAway): ${resp.optJSONObject("goAway")}")
                // If the model is mid-turn, the notice waits for the turnComplete branch below. An
                // interruption clears modeloGerando but never fires the parked notice, so a
                // deferred goAway waits for the next turnComplete.
                if (modeloGerando) {
                    goAwayPendente = true
                } else {
                    onEncerramentoProximo()
                }
                return
            }

            // toolCallCancellation: o Gemini cancelou funções que tinha pedido para
            // executarmos. Os IDs ficam anotados para que a resposta de uma função
            // cancelada não seja enviada.
            resp.optJSONObject("toolCallCancellation")?.let { cancelamento ->
                val ids = cancelamento.optJSONArray("ids")
                // A missing ids array is accepted: nothing is recorded, and the log line shows
                // null.
                if (ids != null) {
                    for (i in 0 until ids.length()) {
                        ferramentasCanceladas.add(ids.optString(i))
                    }
                }
                Log.i("CELESTE", "Ferramentas canceladas pelo Gemini (interrupção): $ids")
                return
            }

            // 1) setupComplete
            if (resp.has("setupComplete")) {
                Log.d("CELESTE", "setupComplete recebido!")
                modeloGerando = false   // estado limpo: nada em andamento ainda
                // pronta is set before the flush below. Otherwise enviarAudio would put each
                // flushed chunk back into the queue instead of sending it.
                pronta = true
                // Resetting the send time here makes the first keepalive silence count 40 s from
                // setup, not from the last audio of an earlier connection.
                ultimoEnvioMs = System.currentTimeMillis()
                // Áudio guardado enquanto a sessão não estava pronta é enviado agora.
                val pendente = synchronized(audioEsperando) {
                    val copia = audioEsperando.toList()
                    audioEsperando.clear()
                    copia
                }
                if (pendente.isNotEmpty()) {
                    // The duration counts 100 ms per chunk, the same length as the keepalive
                    // silence. With the full 30 chunks, the log shows 3000 ms.
                    Log.i("CELESTE", "Enviando ${pendente.size * 100} ms de áudio que chegou durante a conexão")
                    pendente.forEach { enviarAudio(it) }
                }
                manterViva()
                // onConectado is posted to the main dispatcher. The other callbacks run on the
                // socket thread or an IO thread. Because this runs in escopo, a conectar or
                // desconectar before dispatch cancels it.
                escopo.launch(Dispatchers.Main) { onConectado() }
                return
            }

            // 2) toolCall
            resp.optJSONObject("toolCall")?.let { chamada ->
                modeloGerando = true
                // modeloGerando is set even when functionCalls is absent. In that case the method
                // returns here without starting a coroutine or touching the running counter.
                val funcoes = chamada.optJSONArray("functionCalls") ?: return
                
                // Incremented before the launch, so trabalhando already reports true when
                // processar returns. The matching decrement in the finally below runs after the
                // whole batch.
                ferramentasRodando.incrementAndGet()
                // All calls in one toolCall run one after another in a single IO coroutine.
                // Callbacks such as onLerTelaSolicitado therefore run off the main thread and can
                // block without stalling the socket reader.
                escopo.launch(Dispatchers.IO) {
                    try {
                        for (i in 0 until funcoes.length()) {
                            val fc      = funcoes.getJSONObject(i)
                            val nome    = fc.optString("name")
                            val id      = fc.optString("id")
                            val args    = fc.optJSONObject("args")
                            Log.d("CELESTE", "Modelo chamou: $nome $args")

                            // This check keeps a cancelled call from running its callback.
                            // responderFerramenta checks again before sending, which covers a
                            // cancellation that arrives while the callback is running.
                            if (ferramentasCanceladas.contains(id)) {
                                Log.i("CELESTE", "Ferramenta $nome cancelada antes de rodar")
                                continue
                            }

                            try {
                                // Five names get their own response keys (conteudo_da_tela, erro
                                // or status, resultado, recursos, localizacao). Any other name,
                                // extras included, goes through onAcaoSolicitada and answers under
                                // resultado. Every callback string is quoted with escaparParaJson
                                // before insertion.
                                when (nome) {

                                    "ler_tela" -> {
                                        val textoTela = escaparParaJson(onLerTelaSolicitado())
                                        responderFerramenta(conexao, id, """{"toolResponse":{"functionResponses":[{"id":"$id","name":"ler_tela","response":{"conteudo_da_tela":$textoTela}}]}}""")
                                    }

                                    "ver_tela" -> {
                                        // A null from the callback means no image is available.
                                        // The model then gets an erro response, and no frame is
                                        // sent.
                                        val base64Jpeg = onVerTelaSolicitado()
                                        if (base64Jpeg == null) {
                                            val msg = escaparParaJson("Visão de tela indisponível ou desligada.")
                                            responderFerramenta(conexao, id, """{"toolResponse":{"functionResponses":[{"id":"$id","name":"ver_tela","response":{"erro":$msg}}]}}""")
                                        } else {
                                            val msgJson = escaparParaJson("Imagem da tela enviada a seguir.")
                                            val ack = """{"toolResponse":{"functionResponses":[{"id":"$id","name":"ver_tela","response":{"status":$msgJson}}]}}"""
                                            // The frame goes out only after the acknowledgement
                                            // was sent. If the call was cancelled or the send
                                            // returned false, the image is skipped as well.
                                            if (responderFerramenta(conexao, id, ack)) {
                                                Log.d("CELESTE", "Enviando imagem (${base64Jpeg.length} chars)")
                                                val img = """{"realtimeInput":{"video":{"data":"$base64Jpeg","mimeType":"image/jpeg"}}}"""
                                                // The frame goes to conexao, the socket that made the
                                                // call, and not to the current webSocket.
                                                conexao.send(img)
                                            }
                                        }
                                    }
                                    "configurar_recurso" -> {
                                        // If args is missing or lacks these keys, recurso becomes
                                        // "" and ativar becomes false. The callback still runs
                                        // with those defaults.
                                        val recurso = args?.optString("recurso") ?: ""
                                        val ativar = args?.optBoolean("ativar") ?: false

                                        val resultado = escaparParaJson(onConfigurarRecurso(recurso, ativar))
                                        responderFerramenta(conexao, id, """{"toolResponse":{"functionResponses":[{"id":"$id","name":"configurar_recurso","response":{"resultado":$resultado}}]}}""")
                                    }
                                    "listar_recursos" -> {
                                        val status = escaparParaJson(onListarRecursos())
                                        responderFerramenta(conexao, id, """{"toolResponse":{"functionResponses":[{"id":"$id","name":"listar_recursos","response":{"recursos":$status}}]}}""")
                                    }
                                    "consultar_localizacao_atual" -> {
                                        val loc = escaparParaJson(onConsultarLocalizacao())
                                        responderFerramenta(conexao, id, """{"toolResponse":{"functionResponses":[{"id":"$id","name":"consultar_localizacao_atual","response":{"localizacao":$loc}}]}}""")
                                    }
                                    else -> {
                                        // args is null when the call carried no args object. The
                                        // callback's returned string always goes back under the
                                        // resultado key.
                                        val res = escaparParaJson(onAcaoSolicitada(nome, args))
                                        responderFerramenta(conexao, id, """{"toolResponse":{"functionResponses":[{"id":"$id","name":"$nome","response":{"resultado":$res}}]}}""")
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e("CELESTE", "ERRO na execução da ferramenta '$nome': ${e.message}", e)
                                // Responde mesmo com erro para o Gemini não ficar esperando
                                // a resposta de uma função que nunca vai vir.
                                try {
                                    // If e.message is null, the template writes the word null into
                                    // the error text sent back to the model.
                                    val msgErro = escaparParaJson("Erro interno ao executar $nome: ${e.message}")
                                    val toolResponse = """{"toolResponse":{"functionResponses":[{"id":"$id","name":"$nome","response":{"erro":$msgErro}}]}}"""
                                    responderFerramenta(conexao, id, toolResponse)
                                } catch (ignorar: Exception) {
                                    Log.e("CELESTE", "Falha ao enviar toolResponse de erro: ${ignorar.message}")
                                }
                            }
                        }
                    } finally {
                        // The decrement sits in finally, so an exception, or a cancellation of
                        // escopo while the loop runs, still lowers the count.
                        ferramentasRodando.decrementAndGet()
                    }
                }
                // Returns before the serverContent handling, so nothing else in a toolCall frame
                // is read.
                return
            }

            // 3) serverContent
            val conteudo = resp.optJSONObject("serverContent") ?: return

            // Any modelTurn marks a reply in progress and re-arms the end-of-speech signal. The
            // next generationComplete or turnComplete can then call onTurnoFinalizado once more.
            if (conteudo.has("modelTurn")) {
                modeloGerando = true
                fimDaFalaAvisado = false   // novo turno do modelo: pode sinalizar fim de novo
            }

            // A IA foi interrompida por voz do usuário (barge-in): zera o estado de
            // turno e avisa o chamador.
            if (conteudo.optBoolean("interrupted", false)) {
                modeloGerando = false
                fimDaFalaAvisado = false
                Log.d("CELESTE", "IA foi interrompida pelo usuário (barge-in)")
                onInterrompido()
            }

            // Acumula as transcrições (voz do usuário e fala do assistente) deste turno; entregues de uma vez só no `turnComplete` logo abaixo.
            conteudo.optJSONObject("inputTranscription")?.optString("text")?.let { t ->
                synchronized(falaUsuario) { falaUsuario.append(t) }
            }
            conteudo.optJSONObject("outputTranscription")?.optString("text")?.let { t ->
                synchronized(falaAssistente) { falaAssistente.append(t) }
            }

            // Parts are handled in array order. One part can carry both inlineData audio and text,
            // and both are delivered. Both callbacks run synchronously on the socket thread, so a
            // slow callback delays the messages that follow.
            val partes = conteudo.optJSONObject("modelTurn")?.optJSONArray("parts")
            if (partes != null) {
                for (i in 0 until partes.length()) {
                    val parte = partes.getJSONObject(i)

                    // Áudio da IA em base64
                    val dadosInline = parte.optJSONObject("inlineData")
                    if (dadosInline != null) {
                        val dados = dadosInline.optString("data")
                        if (dados.isNotEmpty()) {
                            // The decoded bytes are passed on as they are. The part's mimeType is
                            // not read.
                            onAudioRecebido(Base64.decode(dados, Base64.NO_WRAP))
                        }
                    }

                    // Texto da IA
                    val textoParte = parte.optString("text", "")

                    // optString with a "" default treats a missing text field as empty, so an
                    // audio-only part never calls onTextoRecebido.
                    if (textoParte.isNotEmpty()) {
                        onTextoRecebido(textoParte)
                    }
                }
            }

            // Fim da fala do modelo. `generationComplete` sozinho já é um sinal suficiente, ver comentário em `fimDaFalaAvisado`.
            val fimGeneration = conteudo.optBoolean("generationComplete", false)
            val fimTurno = conteudo.optBoolean("turnComplete", false)
            // Trace: generationComplete arrives, so onTurnoFinalizado fires and the flag is set.
            // The later turnComplete skips this call but still runs the block below, which clears
            // the flag. If only turnComplete arrives, the call fires here once. A frame with both
            // flags fires once and logs generationComplete.
            if ((fimGeneration || fimTurno) && !fimDaFalaAvisado) {
                fimDaFalaAvisado = true
                Log.d("CELESTE", "Fim da fala do modelo (${if (fimGeneration) "generationComplete" else "turnComplete"})")
                onTurnoFinalizado()
            }
            // Turno do modelo concluído: entrega a transcrição do turno e libera o estado de geração.

            if (conteudo.optBoolean("turnComplete", false)) {
                // Each buffer is read and emptied under its own lock, the same lock the appends
                // above use. An interruption does not empty the buffers, so an interrupted turn's
                // text is delivered with the next turnComplete.
                val fala = synchronized(falaUsuario) { val t = falaUsuario.toString(); falaUsuario.setLength(0); t }
                val resposta = synchronized(falaAssistente) { val t = falaAssistente.toString(); falaAssistente.setLength(0); t }
                // The buffers are already empty at this point. When aoTranscrever is null, that
                // turn's text is lost rather than kept for later.
                if (!fala.isBlank() || !resposta.isBlank()) aoTranscrever?.invoke(fala, resposta)
                modeloGerando = false
                fimDaFalaAvisado = false
                Log.d("CELESTE", "Turno do modelo concluído (turnComplete)")
                // Um `goAway` pediu a troca mas o modelo ainda estava gerando.
                if (goAwayPendente) {
                    // The flag is cleared before the callback, so one goAway triggers
                    // onEncerramentoProximo only once.
                    goAwayPendente = false
                    Log.i("CELESTE", "goAway: turno terminou, trocando de conexão")
                    onEncerramentoProximo()
                    return
                }
            }

        } catch (e: Exception) {
            // Only the exception message is logged, without the stack trace. The frame is dropped
            // and the socket stays open.
            Log.e("CELESTE", "Erro ao processar mensagem: ${e.message}")
        }
    }

    /** Manda a resposta de uma ferramenta ao Gemini, exceto se ele já tiver cancelado ela (`toolCallCancellation`). */
    private fun responderFerramenta(conexao: WebSocket, id: String, msg: String): Boolean {
        // Returns false without sending for a cancelled id. Otherwise it returns OkHttp's send
        // result, which is false when the socket is closing or its outgoing queue is full. Only
        // the ver_tela branch uses the result, to decide whether the image follows.
        if (ferramentasCanceladas.contains(id)) {
            Log.i("CELESTE", "Ferramenta $id cancelada pelo Gemini: resposta não enviada")
            return false
        }
        // Sends on conexao, the socket that delivered the call. A reply to a call made on a
        // connection that was later replaced goes to that old socket, not to the new session.
        return conexao.send(msg)
    }

    // Controle de Chamada e Envio de Dados 

    fun conectada(): Boolean = pronta && webSocket != null

    /** Socket aberto ou abrindo, ainda sem o setupComplete. */
    fun abrindo(): Boolean = !pronta && webSocket != null

    /**
     * Returns at once; readiness arrives later through onConectado after setupComplete. The
     * callbacks belong to this call only, because a later conectar builds a new listener and
     * silences this one. onFechado reports a normal close of the current socket. onErro covers
     * server close requests, failures and API errors. onEncerramentoProximo relays goAway.
     */
    fun conectar(
        sessao: AcessoServidor.SessaoLive,
        instrucaoSistema: String,
        onConectado: () -> Unit,
        onAudioRecebido: (ByteArray) -> Unit,
        onTextoRecebido: (String) -> Unit,
        onTurnoFinalizado: () -> Unit,
        onInterrompido: () -> Unit,
        onLerTelaSolicitado: () -> String,
        onVerTelaSolicitado: () -> String?,
        onConfigurarRecurso: (String, Boolean) -> String,
        onListarRecursos: () -> String,
        onConsultarLocalizacao: () -> String,
        onAcaoSolicitada: (String, JSONObject?) -> String, // ferramenta, argumentos
        onUsoRegistrado: (Int) -> Unit,
        onErro: (String) -> Unit,
        onFechado: () -> Unit,
        onEncerramentoProximo: () -> Unit
    ) {
        // Encerra qualquer conexão anterior antes de abrir a nova.
        try {
            // webSocket becomes null here and then the new socket, so obsoleto is true for every
            // later event of the closed socket, even while its close handshake is still finishing.
            webSocket?.close(1000, "Nova conexão solicitada")
            webSocket = null
        } catch (_: Exception) {}
        // Cancelling the old scope stops its keepalive, any tool coroutines still running and any
        // onConectado not yet dispatched. A new scope is created because a cancelled scope cannot
        // launch new work.
        try { escopo.cancel() } catch (_: Exception) {}
        escopo    = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        pronta    = false            // a nova conexão só fica pronta no setupComplete
        goAwayPendente = false       // um goAway da conexão anterior não vale para a nova
        // Read once into a local, so this listener sends and checks the handle that existed at
        // connect time even if handleRetomada changes later.
        val handle = handleRetomada
        // With a handle, the previous total is kept as the base for usage counting. If the server
        // reports a lower total, the restart case in processar handles it.
        if (handle == null) ultimoTotalTokensSessao = 0  // sessão inteiramente nova

        // O token temporário vai na URL, com os caracteres reservados codificados.
        val urlComToken = sessao.endereco + "?access_token=" + URLEncoder.encode(sessao.tokenTemporario, "UTF-8")
        Log.d("CELESTE", "Abrindo WebSocket...")
        // The listener below is created per connection and captures handle and the callbacks of
        // this conectar call. The assignment holds the lock that obsoleto takes, so an onOpen
        // that comes first waits for it instead of taking the new socket for a stale one.
        synchronized(this) { webSocket = client.newWebSocket(
            Request.Builder().url(urlComToken).build(),
            object : WebSocketListener() {
                // Eventos de uma conexão antiga que ainda chegam são descartados aqui.
                private fun obsoleto(conexao: WebSocket) = synchronized(this@GeminiLiveClient) { webSocket !== conexao }

                // Runs on the OkHttp thread once the HTTP upgrade succeeds, and builds and sends
                // the setup message. declaracoesExtras is called here, so a change to it applies
                // from the next connection onward.
                override fun onOpen(conexao: WebSocket, resposta: Response) {
                    if (obsoleto(conexao)) return
                    Log.d("CELESTE", "WebSocket aberto | HTTP ${resposta.code}" + if (handle != null) " | retomando sessão" else "")
                    // The system instruction is quoted once here and inserted below as a JSON
                    // string value.
                    val instrucaoSistemaEscapada = escaparParaJson(instrucaoSistema)

                    val declaracoesEssenciais =
                        // Leitura e controles locais do aparelho.
                        """{"name":"ler_tela","description":"Le os textos e descricoes de icones exibidos na tela agora. Rapido e barato.","parameters":{"type":"OBJECT","properties":{}}},""" +
                            """{"name":"ver_tela","description":"Tira uma foto da tela para enxergar cores, mapas e elementos graficos. Use quando a pergunta for visual.","parameters":{"type":"OBJECT","properties":{}}},""" +
                            // Ligar para a família.
                            """{"name":"ligar_familia","description":"Liga a videochamada para a familia. Use quando a pessoa pedir 'liga para a familia', 'liga para todos', 'chama minha filha', 'quero ver meu filho'. Se ela nao disser para quem, NAO chame: pergunte antes ('para quem eu ligo?' ou 'quer ligar para todos juntos?').","parameters":{"type":"OBJECT","properties":{"quem":{"type":"STRING","description":"Nome ou relacao dita pela pessoa: 'Maria', 'meu filho', 'todos', 'familia' (conferencia). Vazio quando ainda nao se sabe."}}}},""" +
                            """{"name":"configurar_recurso","description":"Liga ou desliga um recurso do aplicativo da Celeste quando o usuario pedir por voz.","parameters":{"type":"OBJECT","properties":{"recurso":{"type":"STRING","description":"Um de: modo_historico, visao_tela, pesquisa_web, eco_chamada. Nao existe detector de queda: se perguntarem, diga que a Celeste nao tem esse recurso."},"ativar":{"type":"BOOLEAN","description":"true para ligar, false para desligar"}},"required":["recurso","ativar"]}},""" +
                            """{"name":"listar_recursos","description":"Informa quais recursos do aplicativo estao ligados ou desligados agora.","parameters":{"type":"OBJECT","properties":{}}},""" +
                            """{"name":"consultar_localizacao_atual","description":"Consulta a localizacao atual do aparelho (rua, bairro, cidade e coordenadas). Use quando o usuario perguntar onde estamos, que rua e essa, curiosidades sobre o lugar ou quem deu nome a rua.","parameters":{"type":"OBJECT","properties":{}}},""" +
                            """{"name":"consultar_hora_atual","description":"Consulta a hora e data locais exatas do relogio do aparelho no fuso horario de Brasilia (UTC-3). Use sempre que o usuario perguntar as horas, que horas sao ou a data de hoje.","parameters":{"type":"OBJECT","properties":{}}},""" +
                            """{"name":"consultar_clima","description":"Consulta a previsao do tempo e temperatura atual para a localizacao do aparelho ou cidade informada. Use sempre que o usuario perguntar sobre clima, tempo, temperatura, chuva ou frio/calor.","parameters":{"type":"OBJECT","properties":{"cidade":{"type":"STRING","description":"Cidade ou regiao especifica (opcional, padrao e a localizacao GPS do aparelho)"}}}},""" +
                            """{"name":"abrir_app","description":"Abre um aplicativo instalado no celular (whatsapp, youtube, facebook, câmera, calculadora). NUNCA use para tocar musicas ou abrir tocadores de streaming; para qualquer pedido de musica use SEMPRE reproduzir_musica.","parameters":{"type":"OBJECT","properties":{"nome":{"type":"STRING","description":"Nome falado do aplicativo, por exemplo whatsapp, youtube"}},"required":["nome"]}},""" +
                            """{"name":"ir_para_inicio","description":"Vai para a tela inicial do sistema, deixando o app atual em segundo plano.","parameters":{"type":"OBJECT","properties":{}}},""" +
                            """{"name":"fechar_app","description":"Fecha e encerra definitivamente um aplicativo (como calculadora, youtube, whatsapp), finalizando seus processos e liberando a memoria do sistema.","parameters":{"type":"OBJECT","properties":{"nome":{"type":"STRING","description":"Nome do aplicativo a fechar (ex: calculadora, youtube) ou 'atual' para fechar o app aberto na tela."}},"required":["nome"]}},""" +
                            """{"name":"controlar_volume","description":"Ajusta o volume da midia do dispositivo.","parameters":{"type":"OBJECT","properties":{"acao":{"type":"STRING","description":"aumentar, diminuir, mudo ou definir"},"valor":{"type":"INTEGER","description":"Percentual de 0 a 100, apenas quando a acao for definir"}},"required":["acao"]}},""" +
                            """{"name":"ajustar_brilho","description":"Ajusta o brilho da tela em percentual.","parameters":{"type":"OBJECT","properties":{"percentual":{"type":"INTEGER","description":"Valor de 0 a 100"}},"required":["percentual"]}},""" +
                            """{"name":"reproduzir_musica","description":"Toca musica, estilo/genero musical, artista, banda ou playlist no aplicativo de musica (ex: Paperback Writer, The Beatles, Queen, rock classico, musicas tranquilas, Evidencias). Use SEMPRE esta ferramenta para qualquer pedido musical.","parameters":{"type":"OBJECT","properties":{"termo":{"type":"STRING","description":"O que o usuario pediu para tocar (ex: Paperback Writer, The Beatles, Queen, rock classico, musicas tranquilas, Evidencias)"},"app":{"type":"STRING","description":"Nome do app especifico caso o usuario tenha pedido um em particular (ex: spotify, youtube music, deezer, youtube)"}},"required":["termo"]}},""" +
                            """{"name":"controlar_musica","description":"Comanda o aplicativo de musica que esta tocando no aparelho.","parameters":{"type":"OBJECT","properties":{"comando":{"type":"STRING","description":"Um de: pausar, retomar, parar, proxima, anterior"}},"required":["comando"]}},""" +
                            """{"name":"consultar_musica_atual","description":"Informa qual musica e artista estao tocando no momento no aparelho e a duracao.","parameters":{"type":"OBJECT","properties":{}}},""" +
                            // Ferramentas de interação na tela
                            """{"name":"clicar_na_tela","description":"Clica em um botao, texto, card ou coordenada percentual na tela do aplicativo atual. Use para tocar em botoes, confirmar telas, selecionar faixas ou atender comandos visuais do usuario.","parameters":{"type":"OBJECT","properties":{"texto":{"type":"STRING","description":"Texto ou descricao do botao/elemento a clicar (ex: Reproduzir, Salvar, Confirmar, Ordem aleatoria)"},"x":{"type":"NUMBER","description":"Posicao horizontal de 0 a 100 por cento (opcional se texto for fornecido)"},"y":{"type":"NUMBER","description":"Posicao vertical de 0 a 100 por cento (opcional se texto for fornecido)"}}}},""" +
                            """{"name":"digitar_texto","description":"Digita um texto em um campo de texto ou caixa de pesquisa editavel na tela ativa. Pode opcionalmente submeter a busca ou enter.","parameters":{"type":"OBJECT","properties":{"texto":{"type":"STRING","description":"O texto que deve ser digitado no campo"},"campo":{"type":"STRING","description":"Rotulo ou dica do campo onde digitar (opcional)"},"enviar":{"type":"BOOLEAN","description":"Se deve confirmar/pesquisar apos digitar (padrao: true)"}},"required":["texto"]}},""" +
                            """{"name":"rolar_tela","description":"Rola a tela do aplicativo na direcao desejada para ver mais opcoes ou voltar.","parameters":{"type":"OBJECT","properties":{"direcao":{"type":"STRING","description":"baixo, cima, esquerda ou direita (padrao: baixo)"}},"required":["direcao"]}},""" +
                            // Pesquisa na web em tempo real
                            """{"name":"pesquisar_na_web","description":"Pesquisa na internet em tempo real fatos recentes, placares de futebol, cotacoes de moedas/dolar, ultimas noticias ou duvidas gerais. Fale uma frase curta de transicao (ex: 'Deixa eu verificar isso...', 'Consultando aqui...') e chame a ferramenta no mesmo turno.","parameters":{"type":"OBJECT","properties":{"consulta":{"type":"STRING","description":"Termo de busca na internet"}},"required":["consulta"]}},""" +
                            """{"name":"habilidades","description":"Receitas de passo a passo que o usuario ensina (ex.: modo remedio = avisar na hora e abrir o video da academia). acao: listar, ver (antes de fazer uma tarefa parecida), salvar (quando ele ensinar como quer algo feito; passos em texto), apagar.","parameters":{"type":"OBJECT","properties":{"acao":{"type":"STRING"},"nome":{"type":"STRING"},"descricao":{"type":"STRING"},"passos":{"type":"STRING"}},"required":["acao"]}},""" +
                            """{"name":"buscar_conversas","description":"Procura em conversas antigas com o usuario (o que ele disse ou pediu em outros dias). Use quando ele perguntar o que falou antes, lembrar de algo combinado etc.","parameters":{"type":"OBJECT","properties":{"consulta":{"type":"STRING","description":"palavras-chave"}},"required":["consulta"]}},""" +
                            """{"name":"agendar_tarefa","description":"Agenda algo para a Celeste fazer sozinha na hora (lembrar, avisar, tocar um video, dar um recado). acao: criar, listar, cancelar (id ou texto). tipo: uma_vez (data_hora AAAA-MM-DD HH:MM), diario (hora HH:MM), semanal (dia_semana e hora), intervalo (minutos). Funciona com a Celeste ligada.","parameters":{"type":"OBJECT","properties":{"acao":{"type":"STRING"},"texto":{"type":"STRING","description":"o que fazer na hora"},"tipo":{"type":"STRING"},"data_hora":{"type":"STRING"},"hora":{"type":"STRING"},"dia_semana":{"type":"STRING"},"minutos":{"type":"INTEGER"},"id":{"type":"STRING"}},"required":["acao"]}},""" +
                            """{"name":"criar_ferramenta","description":"Cria uma ferramenta nova quando o usuario pedir (vira minha_<nome>). tipo sequencia (unico permitido): passos = lista JSON de acoes que voce ja tem, ex. [{\"ferramenta\":\"buscar_video\",\"args\":{\"assunto\":\"{assunto}\"}}], parametros entre chaves. Nao existe tipo url: nao acesse enderecos da internet. acao: criar, listar, apagar.","parameters":{"type":"OBJECT","properties":{"acao":{"type":"STRING"},"nome":{"type":"STRING"},"descricao":{"type":"STRING"},"tipo":{"type":"STRING"},"passos":{"type":"STRING"},"parametros":{"type":"STRING","description":"nomes separados por virgula"}},"required":["acao"]}},""" +
                            """{"name":"memoria_preferencias","description":"Aprende ordens permanentes do usuario para seguir sempre, também nas próximas conversas. Use aprender quando ele disser sempre, nunca, daqui pra frente, aprenda, da próxima vez, prefiro. Também listar e esquecer (numero ou parte da regra).","parameters":{"type":"OBJECT","properties":{"acao":{"type":"STRING","description":"aprender, listar ou esquecer"},"regra":{"type":"STRING","description":"A ordem escrita de forma clara e completa"},"numero":{"type":"INTEGER"}},"required":["acao"]}},""" +
                            // Dormir assistente
                            """{"name":"dormir_assistente","description":"Coloca o assistente em modo standby/dormindo apos responder a agradecimentos, despedidas ou comandos de descanso do usuario (ex: 'obrigado', 'valeu', 'pode dormir', 'fechado', 'so isso', 'ate mais'). Responda primeiro de forma breve e chame esta ferramenta para repousar. NUNCA chame logo depois de uma pergunta sua, quando o usuario so disser seu nome, ou sem uma despedida clara: nesses casos continue ouvindo.","parameters":{"type":"OBJECT","properties":{}}},""" +
                            // Tocador de vídeos do YouTube
                            """{"name":"buscar_video","description":"Procura no YouTube e JA ABRE TOCANDO o primeiro video (um por vez). Use quando a pessoa pedir um video: nao pergunte se pode tocar, apenas diga o que esta tocando. Com apenas_mostrar=true so mostra a capa, sem tocar.","parameters":{"type":"OBJECT","properties":{"assunto":{"type":"STRING","description":"Tema do video, ex.: exercicios leves para idosos, Roberto Carlos ao vivo, como fazer um bolo simples"},"apenas_mostrar":{"type":"BOOLEAN","description":"true somente se a pessoa pedir para apenas ver o video, sem tocar"}},"required":["assunto"]}},""" +
                            """{"name":"controlar_video","description":"Controla o video que esta na janela sobreposta. acao: tocar, pausar, proximo ou fechar. So use 'tocar' quando a pessoa pedir para comecar a tocar.","parameters":{"type":"OBJECT","properties":{"acao":{"type":"STRING","description":"tocar, pausar, proximo ou fechar"}},"required":["acao"]}},""" +
                            // Familiares: onde cada um está e quanto tempo leva até o hospital.
                            """{"name":"familia","description":"Diz onde esta cada parente (o app do cuidador manda a localizacao) e quanto tempo ele leva ate o hospital. Use quando perguntarem onde esta alguem da familia, quem chega mais rapido ou quanto tempo falta.","parameters":{"type":"OBJECT","properties":{}}},""" +
                            """{"name":"tracar_rota_hospital","description":"Traca rota para o hospital, pronto-socorro, UPA ou destino medico informado ou mais proximo, calculando distancia, tempo estimado de chegada (ETA) e abrindo a navegacao no mapa. Use quando pedirem para ir ao hospital, socorro medico ou rota emergencial.","parameters":{"type":"OBJECT","properties":{"destino":{"type":"STRING","description":"Nome do hospital ou tipo da unidade medica (ex.: 'hospital', 'pronto-socorro', 'UPA', 'Hospital Santa Catarina')"},"app":{"type":"STRING","description":"waze ou maps (opcional)"}}}},""" +
                            """{"name":"agenda_remedios","description":"Gerencia a agenda de remedios e medicamentos do paciente/idoso. acao: listar (mostra remedios e horarios programados), adicionar (nome, dose, horario no formato HH:MM), marcar_tomado (quando o usuario confirmar que tomou um remedio), adiar (adia o alarme em minutos). Use para acompanhar os cuidados de saude.","parameters":{"type":"OBJECT","properties":{"acao":{"type":"STRING","description":"listar, adicionar, marcar_tomado ou adiar"},"nome":{"type":"STRING","description":"Nome do remedio"},"dose":{"type":"STRING","description":"Dose ou quantidade (ex: 50mg, 1 comprimido)"},"horario":{"type":"STRING","description":"Horario no formato HH:MM (ex: 08:00, 14:30, 20:00)"},"id":{"type":"STRING"},"minutos":{"type":"INTEGER","description":"Minutos para adiar (padrao: 10)"}},"required":["acao"]}},""" +
                            """{"name":"hospital_referencia","description":"Consulta ou cadastra o hospital de referencia e pronto-socorro no painel da enfermeira. acao: consultar (retorna nome, endereco e telefone cadastrados) ou cadastrar (salva nome, endereco, telefone, observacoes e transmite para os cuidadores).","parameters":{"type":"OBJECT","properties":{"acao":{"type":"STRING","description":"consultar ou cadastrar"},"nome":{"type":"STRING","description":"Nome do hospital"},"endereco":{"type":"STRING","description":"Endereco completo"},"telefone":{"type":"STRING","description":"Telefone ou emergencia"},"observacoes":{"type":"STRING"}},"required":["acao"]}},""" +
                            """{"name":"enviar_whatsapp","description":"Envia mensagem ou dados do hospital de referencia pelo WhatsApp diretamente para um cuidador da familia ou numero de telefone. Use quando o usuario pedir para avisar alguem no WhatsApp, mandar recado ou compartilhar o hospital de referencia.","parameters":{"type":"OBJECT","properties":{"contato":{"type":"STRING","description":"Nome do cuidador ou numero com DDD"},"mensagem":{"type":"STRING","description":"Mensagem a enviar (se vazio, envia os dados do hospital de referencia)"},"tipo":{"type":"STRING","description":"'hospital' ou 'recado'"}}}},""" +
                            """{"name":"encerrar_conversa","description":"Encerra a conversa e desconecta o assistente de voz Celeste quando o usuario confirmar expressamente que deseja encerrar a conversa, desligar ou parar. NUNCA chame esta ferramenta sem antes pedir a confirmacao do usuario.","parameters":{"type":"OBJECT","properties":{}}}"""

                    // declaracoesEssenciais ends without a trailing comma. A non-empty result from
                    // declaracoesExtras must therefore start with a comma and contain complete
                    // declaration objects. The default empty string leaves the array unchanged.
                    val declaracoesFerramentas = "\"tools\":[{\"functionDeclarations\":[" +
                        declaracoesEssenciais + declaracoesExtras() + "]}]"
                    // The text replacement adds behavior BLOCKING to every object that starts
                    // exactly with {"name":". That covers each essential declaration, and extras
                    // only when written with that exact spacing. Parameter and property objects
                    // start with other keys, so they are left unchanged.
                    val declaracoesBloqueantes = declaracoesFerramentas.replace(
                        "{\"name\":\"",
                        "{\"behavior\":\"BLOCKING\",\"name\":\""
                    ) // Todas as ferramentas declaradas como BLOCKING

                    // Sessão com ponto de retomada (sessionResumption): o handle entra quando existe.
                    val retomada = handle?.let {
                        """{"handle":${escaparParaJson(it)}}"""
                    } ?: "{}"

                    // Pensamento desligado, aplicado só nos modelos 2.5.
                    val thinkingConfig = if (sessao.modelo.contains("2.5")) {
                        ""","thinkingConfig":{"thinkingBudget":0}"""
                    } else ""

                    // Compressão da janela de contexto: ao chegar em 20000 tokens, o servidor desliza a janela para 10000.
                    val setupMsg = "{\"setup\":{\"model\":\"${sessao.modelo}\",\"generationConfig\":{" +
                            "\"responseModalities\":[\"AUDIO\"]$thinkingConfig" +
                            "},\"inputAudioTranscription\":{},\"outputAudioTranscription\":{}," +
                            "\"contextWindowCompression\":{\"triggerTokens\":20000,\"slidingWindow\":{\"targetTokens\":10000}}," +
                            "\"sessionResumption\":$retomada,\"systemInstruction\":{\"parts\":[{\"text\":$instrucaoSistemaEscapada}]}," +
                            "${declaracoesBloqueantes}}}"
                    Log.d("CELESTE", "Setup enviado")
                    conexao.send(setupMsg)
                    // onConectado() é chamado em processar() ao receber setupComplete.
                }

                // Text frames go to processar with every callback of this conectar passed through.
                // Events from a socket that is no longer current are dropped before parsing.
                override fun onMessage(conexao: WebSocket, texto: String) {
                    if (obsoleto(conexao)) return
                    processar(
                        conexao, texto, onConectado, onAudioRecebido, onTextoRecebido, onTurnoFinalizado, onInterrompido,
                        onLerTelaSolicitado, onVerTelaSolicitado, onConfigurarRecurso, onListarRecursos, onConsultarLocalizacao, onAcaoSolicitada,
                        onUsoRegistrado, onErro, onEncerramentoProximo
                    )
                }

                // Binary frames are decoded as UTF-8 and handled exactly like text frames.
                override fun onMessage(conexao: WebSocket, bytes: ByteString) {
                    if (obsoleto(conexao)) return
                    processar(
                        conexao, bytes.utf8(), onConectado, onAudioRecebido, onTextoRecebido, onTurnoFinalizado, onInterrompido,
                        onLerTelaSolicitado, onVerTelaSolicitado, onConfigurarRecurso, onListarRecursos, onConsultarLocalizacao, onAcaoSolicitada,
                        onUsoRegistrado, onErro, onEncerramentoProximo
                    )
                }

                // The close is answered before the obsoleto check. An old socket's handshake still
                // completes, while only the current socket reports through the callbacks.
                override fun onClosing(conexao: WebSocket, codigo: Int, motivo: String) {
                    Log.d("CELESTE", "Servidor solicitou fechamento do WebSocket | código $codigo | motivo: $motivo")
                    try { conexao.close(1000, null) } catch (_: Exception) {}
                    if (obsoleto(conexao)) return
                    // Retomada recusada: a próxima conexão começa uma sessão nova.
                    val retomavaAntes = handle != null
                    // A session that used a handle counts as a refused resumption if it closed
                    // before setupComplete or if the reason mentions already connected. Clearing
                    // the handle makes the next conectar send an empty sessionResumption and reset
                    // the usage base. In other cases the handle is kept for the next attempt.
                    if (retomavaAntes && (!pronta || motivo.contains("already connected", ignoreCase = true))) {
                        Log.w("CELESTE", "Retomada recusada (código $codigo); a próxima conexão será uma sessão nova")
                        handleRetomada = null
                    }
                    // Every close request on the current socket reaches onErro, including those
                    // with code 1000.
                    onErro("Servidor pediu para fechar | código $codigo | motivo: $motivo")
                }

                // OkHttp calls this for failed upgrades and broken connections and makes no
                // further listener calls for that socket. For the current socket, onErro is
                // therefore the only signal, and onFechado does not follow.
                override fun onFailure(conexao: WebSocket, t: Throwable, resposta: Response?) {
                    // Queda de uma conexão já abandonada não conta como falha.
                    if (obsoleto(conexao)) return
                    // Código HTTP e corpo da resposta, quando houver
                    val codigoHttp = resposta?.code
                    // The body can be read only once, and reading it may throw, so a failure
                    // becomes null. Example: an HTTP 403 with a body yields "message | HTTP 403 |
                    // corpo: …".
                    val corpoRespSrv = try { resposta?.body?.string() } catch (_: Exception) { null }
                    val detalhe = buildString {
                        append(t.message ?: "erro desconhecido")
                        if (codigoHttp != null) append(" | HTTP $codigoHttp")
                        if (!corpoRespSrv.isNullOrBlank()) append(" | corpo: $corpoRespSrv")
                    }
                    Log.e("CELESTE", "Falha: $detalhe")
                    onErro(detalhe)
                }

                // Logged for every socket, but forwarded only while the socket is still the
                // current one.
                override fun onClosed(conexao: WebSocket, codigo: Int, motivo: String) {
                    Log.d("CELESTE", "WebSocket fechado: $codigo")
                    if (obsoleto(conexao)) return
                    onFechado()
                }
            }
        ) }
    }

    /**
     * Keeps handleRetomada, so a later conectar can still try to resume. It leaves the audio queue
     * as it is; since pronta is false, chunks passed to enviarAudio after this are queued, and the
     * last 30 are sent at the next setupComplete.
     */
    fun desconectar() {
        // Encerra a sessão com código normal.
        val ultimoSocket = webSocket
        webSocket = null        // onClosed da conexão morta chega depois e não deve derrubar uma conexão nova aberta em seguida
        pronta = false
        ultimoSocket?.close(1000, "Sessão encerrada pelo usuário")
        // The usage base restarts here even though the handle is kept. goAwayPendente is reset by
        // the next conectar instead.
        ultimoTotalTokensSessao = 0
        modeloGerando = false
        // Also stops tool coroutines still running and any onConectado not yet dispatched for the
        // dropped connection.
        escopo.cancel()         // cancela o keepalive pendente
    }

    /** Primeira fala do dia: cumprimento exato e, quando houver manchetes, uma notícia de saúde; sem manchetes, pergunta como a pessoa está. */
    fun emitirAberturaCeleste(
        saudacao: String,
        nome: String?,
        manchetes: String?,
        horaAtiva: String? = null,
        horaAcordar: String? = null
    ) {
        // A null or blank name gives "saudacao!"; otherwise the result is "saudacao, nome!". The
        // prompt tells the model to say it word for word.
        val cumprimento = if (nome != null && !nome.isBlank()) "$saudacao, $nome!" else "$saudacao!"
        val conteudo = if (manchetes != null && !manchetes.isBlank()) {
            "Depois do cumprimento, conte UMA notícia de saúde de hoje, escolhida desta lista de manchetes reais (a fonte está entre parênteses):\n" +
                manchetes +
                "\nEscolha a mais útil e tranquila para uma pessoa idosa (prevenção, alimentação, sono, exercícios leves, vacinas, novidades de tratamento); evite notícias assustadoras, mortes ou tragédias. Conte em uma ou duas frases simples, citando a fonte de forma natural, sem inventar detalhes além da manchete. Em seguida, pergunte se ela quer saber mais ou ver um vídeo sobre o assunto."
        } else {
            "Hoje não há notícias de saúde disponíveis: NÃO invente nenhuma. Depois do cumprimento, pergunte com carinho como a pessoa está se sentindo hoje."
        }
        // Routine sentences are added only for times that are not blank. With neither time, the
        // prompt goes straight from the opening sentence to the speaking instruction.
        val rotina = StringBuilder()
        if (horaAtiva != null && !horaAtiva.isBlank()) {
            rotina.append("A pessoa ficou ativa hoje às $horaAtiva. ")
        }
        if (horaAcordar != null && !horaAcordar.isBlank()) {
            rotina.append("Ela costuma acordar por volta de $horaAcordar. ")
        }
        // Goes through enviarTurnoProativo. The greeting is dropped, with only a warning in the
        // log, while the model is still talking or before setup is complete.
        enviarTurnoProativo(escaparParaJson(
            "PRIMEIRA CONVERSA DO DIA: a pessoa que você cuida acabou de acordar/ficar ativa. " +
                rotina.toString() + "Fale agora em voz alta, só desta vez hoje. Diga exatamente '" + cumprimento + "'. " +
                conteudo + " Não fale de clima, trânsito, carro ou viagem. No máximo 3 ou 4 frases curtas, com calma e carinho."
        ))
        Log.d("CELESTE", "Abertura da Celeste enviada (notícias de saúde: ${!(manchetes == null || manchetes.isBlank())})")
    }


    /**
     * Called by outside code and by the keepalive. Before setupComplete, chunks are queued instead
     * of sent. Any chunk size is accepted, and the queue cap counts chunks, not bytes.
     */
    fun enviarAudio(pcm: ByteArray) {
        if (!pronta) {
            synchronized(audioEsperando) {
                audioEsperando.addLast(pcm)
                // The oldest chunks go first. Adding a 31st chunk leaves chunks 2 to 31, so the
                // queue keeps the latest 30.
                while (audioEsperando.size > 30) audioEsperando.removeFirst()
            }
            return
        }
        // Updated before the send result is known. A failed attempt still keeps the keepalive from
        // firing for the next 40 s.
        ultimoEnvioMs = System.currentTimeMillis()
        // A 3200-byte chunk becomes 4268 Base64 characters. NO_WRAP leaves out line breaks, which
        // a JSON string cannot contain as raw characters.
        val b64 = Base64.encodeToString(pcm, Base64.NO_WRAP)
        val ok = webSocket?.send(
            """{"realtimeInput":{"audio":{"data":"$b64","mimeType":"audio/pcm;rate=16000"}}}"""
        )
        // ok is null when there is no socket, and that logs nothing. Only a send refused by an
        // existing socket is logged.
        if (ok == false) Log.w("CELESTE", "Aviso: falha ao enviar áudio pelo WebSocket")
    }

    /** Envia aviso proativo ao modelo, provocando resposta verbal imediata. */
    fun enviarAvisoSistema(aviso: String) {
        // Unlike enviarTurnoProativo, it checks neither pronta nor modeloGerando, so it is sent
        // even while the model is talking. It does take the flag, which blocks proactive turns
        // until the turn ends.
        modeloGerando = true   // bloqueia turnos proativos durante o aviso
        val payload = """{"clientContent":{"turns":[{"role":"user","parts":[{"text":${escaparParaJson(aviso)}}]}],"turnComplete":true}}"""
        webSocket?.send(payload)
    }

    /**
     * Sends to the current socket whether or not setup is done. A refused send and a missing
     * socket log the same warning. The data is inserted as it is, so it must be plain Base64
     * without quotes or line breaks.
     */
    fun enviarQuadroVisual(base64Jpeg: String) {
        try {
            val ok = webSocket?.send(
                """{"realtimeInput":{"video":{"data":"$base64Jpeg","mimeType":"image/jpeg"}}}"""
            )
            if (ok == true) {
                Log.i("CELESTE_VISAO", "📸 [WEBSOCKET] Quadro visual enviado para a Gemini Live API (${base64Jpeg.length} chars Base64)")
            } else {
                Log.w("CELESTE_VISAO", "Aviso: falha ao enviar quadro visual pelo WebSocket")
            }
        } catch (e: Exception) {
            Log.w("CELESTE_VISAO", "Erro ao enviar quadro visual: ${e.message}")
        }
    }

    /**
     * tipo and resumo are joined as "tipo: resumo" at the end of the prompt and quoted together.
     * The same drop rules apply as for the other proactive turns.
     */
    fun narrarConteudo(tipo: String, resumo: String) {
        enviarTurnoProativo(escaparParaJson("Conte isto à pessoa que você cuida de forma leve, bem-humorada e com personalidade, em no máximo três frases. Não leia como um robô: comente com naturalidade, como uma companhia querida que conversa em casa. $tipo: $resumo"))
        Log.d("CELESTE", "Narrando conteúdo: $tipo")
    }

    /** Pede à IA uma história do lugar, passando cidade/bairro/rua como contexto. Sem nenhum deles, usa as coordenadas. */
    fun pedirHistoria(coordenadas: String, cidade: String?, bairro: String? = null, rua: String? = null) {
        // Example: cidade A, bairro B and rua C give "A, bairro B, C". Only rua C gives "C", and
        // only bairro B gives "bairro B". When all are blank, the result is "coordenadas "
        // followed by the given string.
        val local = buildString {
            if (!cidade.isNullOrBlank()) append(cidade)
            if (!bairro.isNullOrBlank()) append(if (isNotEmpty()) ", bairro " else "bairro ").append(bairro)
            if (!rua.isNullOrBlank()) {
                if (isNotEmpty()) append(", $rua") else append(rua)
            }
            // Se por algum motivo chegar vazio, pelo menos não mandamos uma pergunta incompleta pro modelo.
            if (isEmpty()) append("coordenadas $coordenadas")
        }
        val pedido = "A pessoa que você cuida está em $local. Conte a ela, " +
                "em no máximo três frases, um fato histórico marcante, uma curiosidade cultural " +
                "ou a origem do nome desse lugar, como quem conta uma história gostosa para alguém em casa. " +
                "Priorize: 1º a história ou personalidade que dá nome à rua; 2º se a rua não tiver fato histórico de destaque, " +
                "conte uma curiosidade ou patrimônio do bairro ou região próxima. " +
                "Fale com naturalidade, sem pressa. Nunca invente fatos históricos."

        enviarTurnoProativo(escaparParaJson(pedido))
        Log.d("CELESTE", "Modo histórico: pedindo história de $local")
    }

    /** Após um silêncio prolongado, pede à IA para puxar uma conversa leve. */
    fun sugerirConversaCeleste() {
        // Sends a fixed prompt. The ten minutes it mentions are not measured here, so the caller
        // decides when to send it.
        enviarTurnoProativo(escaparParaJson(
            "DICA DO SISTEMA: faz mais de 10 minutos que a pessoa está em silêncio, sem vídeo nem música. " +
                "Puxe conversa com carinho, em uma ou duas frases: pergunte como ela está, lembre de beber água, " +
                "ou ofereça contar uma curiosidade de saúde ou abrir um vídeo leve sobre algo de que ela goste. " +
                "Se ela não quiser conversar, respeite e fique em silêncio."
        ))
        Log.d("CELESTE", "Conversa proativa da Celeste enviada para IA")
    }

    /** Indica se há alguma ferramenta em execução agora. */
    fun trabalhando(): Boolean = ferramentasRodando.get() > 0
}
