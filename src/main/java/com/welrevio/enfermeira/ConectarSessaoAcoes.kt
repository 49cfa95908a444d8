package com.welrevio.enfermeira

import android.content.Intent
import com.welrevio.enfermeira.data.AcessoServidor
import com.welrevio.enfermeira.data.EstadoConversa
import com.welrevio.enfermeira.data.EstadoSessao
import com.welrevio.enfermeira.data.FeatureFlags
import com.welrevio.enfermeira.data.ScreenContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Callbacks da sessão de voz ao vivo que o [VoiceService] passa ao GeminiLiveClient.
 */
internal object ConectarSessaoAcoes {
    fun conectar(s: VoiceService, sessao: AcessoServidor.SessaoLive, instrucao: String) {
        // A stop already requested means no connection is attempted.
        if (s.paradaSolicitada.get()) return
        // The callbacks are positional, so their order must match the parameters of
        // geminiClient.conectar.
        s.geminiClient.conectar(
            sessao, instrucao,
            VoiceServiceThunk(s, 1) as () -> Unit,
            VoiceServiceUnaryThunk(s, 2) as (ByteArray) -> Unit,
            StringUnaryThunk() as (String) -> Unit,
            VoiceServiceThunk(s, 2) as () -> Unit,
            VoiceServiceThunk(s, 3) as () -> Unit,
            SessionThunk(0) as () -> String,
            SessionThunk(1) as () -> String?,
            VoiceServiceBiThunk(s, 1) as (String, Boolean) -> String,
            SessionThunk(2) as () -> String,
            VoiceServiceThunk(s, 4) as () -> String,
            VoiceServiceBiThunk(s, 2) as (String, JSONObject?) -> String,
            VoiceServiceUnaryThunk(s, 0) as (Int) -> Unit,
            VoiceServiceUnaryThunk(s, 1) as (String) -> Unit,
            VoiceServiceThunk(s, 5) as () -> Unit,
            VoiceServiceThunk(s, 6) as () -> Unit
        )
    }

    /** Registra o turno de voz e atualiza o resumo da conversa. */
    fun aoFinalizarTurnoVoz(s: VoiceService, chars: Int) {
        // The summary is read only after this turn is recorded.
        s.usageTracker.registrarTurnoVoz(chars)
        EstadoConversa.atualizarResumo(s.usageTracker.resumo())
    }

    /** Registra o momento e toca o pedaço de áudio recebido. */
    fun aoReceberAudio(s: VoiceService, bytes: ByteArray) {
        s.ultimoMomentoFalaOuMusicaMs = System.currentTimeMillis()
        s.audioPlayback.tocarPedaco(bytes)
    }

    fun aoFalharConexao(s: VoiceService, erro: String) {
        // Only auth-style errors (401, 403, invalid or unconfigured key) are passed as
        // interrupting. Matching is by substring, so any message containing "401" qualifies.
        val interromper = erro.contains("401") || erro.contains("403") ||
            erro.contains("API_KEY_INVALID", ignoreCase = true) ||
            erro.contains("chave não configurada", ignoreCase = true)
        s.tratarDesconexao(erro, interromper)
    }

    fun aoServidorEncerrar(s: VoiceService) {
        // A server-side close is never passed as interrupting.
        s.tratarDesconexao("Conexão encerrada pelo servidor", false)
    }

    /** Sessão conectada: registra o sucesso no uso e avisa o serviço. */
    fun aoSessaoConectada(s: VoiceService) {
        s.usageTracker.registrarSucesso()
        s.aoConectar()
    }

    fun aoReconectarSessao(s: VoiceService) {
        // Reconnection is launched on the main thread in the service scope, and this callback
        // returns without waiting.
        s.escopo.launch(Dispatchers.Main) { s.reconectarAgora() }
    }

    /**
     * Aciona o monitoramento do acessibilidade e, com o recurso "visao_tela"
     * ligado, captura um quadro da tela em base64; senão devolve null.
     */
    fun capturarQuadroTela(): String? {
        // Monitoring starts even with screen vision off; the flag only gates the frame capture.
        CelesteAccessibilityService.instancia?.iniciarMonitoramentoDoAppAtual()
        if (!FeatureFlags.ativo("visao_tela")) return null
        val captura = ScreenCaptureService.Companion.getInstancia()
        // Sem captura ligada, a tela da Celeste pede ao Android o consentimento; vale para a próxima foto.
        if (captura == null) VoiceService.instancia?.let {
            it.startActivity(Intent(it, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("pedir_captura", true))
        }
        return captura?.capturarQuadroBase64()
    }

    /**
     * Lê a tela como texto: a leitura estruturada do acessibilidade quando houver;
     * senão a leitura simples do app em primeiro plano; senão o último contexto
     * de tela capturado.
     */
    fun lerContextoTela(): String {
        CelesteAccessibilityService.instancia?.iniciarMonitoramentoDoAppAtual()
        val estruturado = CelesteAccessibilityService.instancia?.lerTelaEstruturada()
        // Only the second element of the structured reading is returned.
        if (estruturado != null) return estruturado.second
        val agora = CelesteAccessibilityService.instancia?.lerTelaAgora()
        if (agora != null) {
            return "App em primeiro plano: ${agora.first}. Conteúdo: ${agora.second}"
        }
        val ultimo = ScreenContext.ultimoTexto
        // A blank last text yields a fixed message, never an empty string.
        return if (ultimo.isBlank()) {
            "Nenhum conteúdo de tela disponível."
        } else {
            "App: ${ScreenContext.ultimoPacote}. Conteúdo: $ultimo"
        }
    }

    /**
     * Liga/desliga por voz um recurso da lista permitida; recusa qualquer outro.
     */
    fun alternarRecursoPorVoz(s: VoiceService, recurso: String, ligar: Boolean): String {
        // definir runs only for allowed names, and a false result from it also produces the
        // refusal.
        if (recurso !in FeatureFlags.PERMITIDOS_POR_VOZ || !FeatureFlags.definir(recurso, ligar)) {
            // The names here are written out by hand, apart from PERMITIDOS_POR_VOZ.
            return "Esse recurso não pode ser mudado por voz. Disponíveis: modo_historico, visao_tela, " +
                "pesquisa_web, eco_chamada. A Celeste não tem detector de queda."
        }
        // Desligar "visao_tela" também para o serviço de captura de tela.
        if (recurso == "visao_tela" && !ligar) {
            ScreenCaptureService.Companion.parar(s.applicationContext)
        }
        // Ligar o Modo História recomeça a rotação pela história do lugar, mesmo de um já contado.
        if (recurso == "modo_historico" && ligar) {
            s.conteudoRotativo.reiniciar()
            s.locationProvider.limparHistorico()
        }
        return "O recurso ${FeatureFlags.descricaoAmigavel(recurso)} foi ${if (ligar) "ligado." else "desligado."}"
    }

    /** Resumo dos recursos para o agente. */
    fun resumoRecursosAgente(): String = FeatureFlags.resumoParaAgente()

    /** Executa uma ação local pedida pelo agente durante a sessão. */
    fun executarAcaoDaSessao(s: VoiceService, nome: String, args: JSONObject?): String =
        s.executarAcao(nome, args ?: JSONObject())

    /** Mensagens de texto da sessão são ignoradas. */
    fun ignorarMensagem(mensagem: String) {}

    /** Adormece o assistente com o motivo "musica_iniciada". */
    fun adormecerAposMusica(s: VoiceService) {
        s.adormecerAssistente("musica_iniciada")
    }

    /** Resume a localização atual: rua, bairro, cidade e coordenadas. */
    fun resumirLocalizacao(s: VoiceService): String {
        val coords = s.locationProvider.ultimaLocalizacao
        val dados = s.locationProvider.resolverEnderecoAtual()
        // Missing or blank parts are skipped, so with nothing known the result is empty.
        // Coordinates keep five decimals, e.g. -23.5505199 becomes -23.55052, and the separator
        // follows the default locale.
        val partes = buildList {
            dados?.rua?.takeIf { it.isNotBlank() }?.let { add("rua: $it") }
            dados?.bairro?.takeIf { it.isNotBlank() }?.let { add("bairro: $it") }
            dados?.cidade?.takeIf { it.isNotBlank() }?.let { add("cidade: $it") }
            coords?.let { add("coordenadas: ${"%.5f".format(it.latitude)}, ${"%.5f".format(it.longitude)}") }
        }
        return partes.joinToString(", ")
    }

    fun aoLimparAudio(s: VoiceService) {
        // Registra o momento e limpa o áudio em reprodução.
        s.ultimoMomentoFalaOuMusicaMs = System.currentTimeMillis()
        s.audioPlayback.limpar()
    }

    fun aoFinalizarTurno(s: VoiceService) {
        s.ultimoMomentoFalaOuMusicaMs = System.currentTimeMillis()
        s.audioPlayback.finalizarFala()
        // A pending sleep replaces the inactivity-timeout restart. The flag is cleared first so
        // the sleep is queued once.
        if (s.adormecerAposFalaMusica) {
            // Adormece só depois que a fala em curso terminar.
            s.adormecerAposFalaMusica = false
            s.executarAposFala(VoiceServiceThunk(s, 7) as () -> Unit)
        } else if (s.estadoSessao == EstadoSessao.ATIVO) {
            s.reiniciarTimeoutInatividade()
        }
    }
}
