package com.welrevio.enfermeira

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.Network
import android.os.IBinder
import android.util.Log

import com.welrevio.enfermeira.data.AudioCapture
import com.welrevio.enfermeira.data.AudioPlayback
import com.welrevio.enfermeira.data.BordaTela
import com.welrevio.enfermeira.data.Aprendizado
import com.welrevio.enfermeira.data.EcoChamada
import com.welrevio.enfermeira.data.EstadoConversa
import com.welrevio.enfermeira.data.EstadoSessao
import com.welrevio.enfermeira.data.FeatureFlags
import com.welrevio.enfermeira.data.GeminiLiveClient
import com.welrevio.enfermeira.data.LocationProvider
import com.welrevio.enfermeira.data.MonitorMidia
import com.welrevio.enfermeira.data.OverlayKeepAlive
import com.welrevio.enfermeira.data.SecureConfigStore
import com.welrevio.enfermeira.data.UsageTracker
import com.welrevio.enfermeira.data.verificarPeriodicamente
import com.welrevio.enfermeira.data.WakeWordDetector

import java.time.LocalDateTime
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Serviço da voz da Celeste, em primeiro plano: mantém a sessão ao vivo com o modelo,
 * escuta o microfone (a palavra de ativação enquanto dorme) e toca a fala do modelo.
 */
class VoiceService : Service() {

    companion object {
        private const val TAG = "CELESTE"
        private const val CANAL = "celeste_voz"
        private const val ID_NOTIFICACAO = 7
        // Sem fala nem música por este tempo, a assistente volta a dormir.
        private const val TIMEOUT_INATIVIDADE_MS = 60_000L
        // Prazo máximo para a ação que espera o fim da fala.
        private const val LIMITE_APOS_FALA_MS = 15_000L
        private const val ESPERA_APOS_CHAMADA_MS = 1_500L

        /** O serviço em execução, ou null. */
        @Volatile
        var instancia: VoiceService? = null
            private set

        /** Liga o serviço de voz em primeiro plano. */
        fun iniciar(context: Context) {
            context.startForegroundService(Intent(context, VoiceService::class.java))
        }
    }

    val geminiClient = GeminiLiveClient()
    val audioCapture = AudioCapture()
    lateinit var store: SecureConfigStore
        private set
    lateinit var audioPlayback: AudioPlayback
        private set
    lateinit var usageTracker: UsageTracker
        private set
    lateinit var locationProvider: LocationProvider
        private set
    private lateinit var monitorMidia: MonitorMidia
    val escopo = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val paradaSolicitada = AtomicBoolean(false)

    /** ATIVO conversa com o modelo; DORMINDO só escuta a palavra de ativação. */
    @Volatile
    var estadoSessao = EstadoSessao.DORMINDO
        set(valor) {
            field = valor
            EstadoConversa.estadoSessao.value = valor
        }
    @Volatile var usuarioFalando = false
    @Volatile var ultimoMomentoFalaOuMusicaMs = 0L
    @Volatile var ultimoMomentoInteracaoUsuarioMs = 0L
    @Volatile var adormecerAposFalaMusica = false
    @Volatile var acaoAposFala: (() -> Unit)? = null
    @Volatile var ultimaFotoEnviadaTimestamp = 0L
    @Volatile var redeVoltou = false
    @Volatile var tentativasReconexao = 0
    @Volatile var cacheBriefingNoticias: String? = null
    @Volatile var cacheClimaAtual: String? = null
    @Volatile var promptBaseServidor = ""

    private var jobCaptura: Job? = null
    private var jobInatividade: Job? = null
    @Volatile internal var momentoDormiuMs = 0L
        private set

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instancia = this
        store = SecureConfigStore(this)
        audioPlayback = AudioPlayback(this)
        usageTracker = UsageTracker(this)
        locationProvider = LocationProvider(this)
        monitorMidia = MonitorMidia(this)
        FeatureFlags.inicializar(this)
        EstadoConversa.estadoSessao.value = estadoSessao
        entrarEmPrimeiroPlano()

        // Detector de voz e palavra de ativação; sem os modelos, a captura decide pelo volume.
        audioCapture.configurarDetector(this)
        WakeWordDetector.configurar(this)
        // A fala do modelo abaixa a música e avisa a captura (eco); ao terminar, roda a ação pendente.
        audioPlayback.onAssistenteFalandoMudou = { falando ->
            audioCapture.assistenteFalando = falando
            // A borda da tela anima enquanto ela fala e volta a fina enquanto escuta.
            if (falando) BordaTela.INSTANCE.falando(this) else if (estadoSessao == EstadoSessao.ATIVO) BordaTela.INSTANCE.ouvindo(this)
            if (falando) aoIniciarDucking() else {
                aoFinalizarDucking()
                acaoAposFala?.let { acao -> escopo.launch { if (acaoAposFala === acao) { acaoAposFala = null; acao() } } }
            }
        }
        monitorMidia.iniciar()
        locationProvider.iniciar()
        getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(ouvinteRede)
        // Um toque na tela é interação: acordada, ela não dorme no meio da ajuda.
        CelesteAccessibilityService.onToqueDetectado = {
            ultimoMomentoInteracaoUsuarioMs = System.currentTimeMillis()
            if (estadoSessao == EstadoSessao.ATIVO) reiniciarTimeoutInatividade()
        }
        // A tela do app que ela está ajudando mudou: com a visão da tela, manda a foto nova.
        CelesteAccessibilityService.onTelaMonitoradaMudou = { _, _ ->
            if (estadoSessao == EstadoSessao.ATIVO && FeatureFlags.ativo("visao_tela")) escopo.launch { enviarFotoDaTelaAposAtraso(0, 3_000) }
        }

        iniciarConversa()
        escopo.launch(Dispatchers.IO) { vigiarAgenda() }
        escopo.launch(Dispatchers.IO) { verificarPeriodicamente(applicationContext) { estadoSessao == EstadoSessao.DORMINDO } }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        paradaSolicitada.set(true)
        escopo.cancel()
        geminiClient.desconectar()
        audioPlayback.parar()
        monitorMidia.parar()
        locationProvider.parar()
        CelesteAccessibilityService.onToqueDetectado = null
        CelesteAccessibilityService.onTelaMonitoradaMudou = null
        BordaTela.INSTANCE.remover()
        OverlayKeepAlive.INSTANCE.parar()
        try {
            getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(ouvinteRede)
        } catch (_: Exception) {}
        if (instancia === this) instancia = null
        super.onDestroy()
    }

    /** Avisa a reconexão pendente de que a internet voltou. */
    private val ouvinteRede = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            if (tentativasReconexao > 0) redeVoltou = true
        }
    }

    private fun entrarEmPrimeiroPlano() {
        getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(NotificationChannel(CANAL, "Celeste", NotificationManager.IMPORTANCE_LOW))
        val abrir = PendingIntent.getActivity(
            this, 0, packageManager.getLaunchIntentForPackage(packageName), PendingIntent.FLAG_IMMUTABLE
        )
        val notificacao = Notification.Builder(this, CANAL)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentTitle("Celeste")
            .setContentText("Estou aqui, é só chamar: Celeste")
            .setContentIntent(abrir)
            .setOngoing(true)
            .build()
        startForeground(ID_NOTIFICACAO, notificacao, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
    }

    /** Liga a reprodução, abre a sessão e, se ainda não estiver escutando, o microfone. */
    fun iniciarConversa() {
        audioCapture.ecoCancelado = EcoChamada.ativo
        audioPlayback.iniciar()
        conectarSessao()
        if (jobCaptura?.isActive != true) {
            jobCaptura = escopo.launch(Dispatchers.IO) { iniciarRecursosDaConversa(this@VoiceService) }
        }
    }

    /** Abre a sessão no servidor e conecta ao modelo ao vivo. */
    fun conectarSessao() {
        if (paradaSolicitada.get()) return
        val acesso = store.acessoServidor
        if (acesso == null) {
            tratarDesconexao("Servidor não configurado", true, true)
            return
        }
        escopo.launch(Dispatchers.IO) { conectarSessaoCorotina(acesso) }
    }

    fun reconectarAgora() {
        if (!paradaSolicitada.get()) conectarSessao()
    }

    /** Sessão pronta (setupComplete). */
    fun aoConectar() {
        Log.i(TAG, "Sessão ao vivo conectada")
        tentativasReconexao = 0
        if (estadoSessao == EstadoSessao.ATIVO) reiniciarTimeoutInatividade()
    }

    /**
     * A sessão caiu: tenta de novo com espera crescente, a não ser que [interromper]
     * (acesso recusado) ou a parada tenha sido pedida. Erros vindos do [doServidor] do app
     * não ensinam nada sobre a cota do modelo.
     */
    fun tratarDesconexao(motivo: String, interromper: Boolean, doServidor: Boolean = false) {
        Log.w(TAG, "Sessão desconectada: $motivo")
        if (!doServidor) usageTracker.aprenderComErro(motivo)
        geminiClient.desconectar()
        if (interromper || paradaSolicitada.get()) return
        tentativasReconexao++
        // 2 s, 4 s, 8 s... até 1 min; com a cota bloqueada, espera a liberação.
        val atraso = maxOf(minOf(60_000L, 1_000L shl minOf(tentativasReconexao, 6)), usageTracker.msAteLiberarCota())
        escopo.launch { tratarDesconexaoTravado(atraso, this@VoiceService) }
    }

    /** Instrução de sistema: o prompt do servidor, com o clima e as manchetes já carregados. */
    fun montarSystemInstruction(): String = buildString {
        append(promptBaseServidor)
        cacheClimaAtual?.let { append("\nCLIMA AGORA: ").append(it) }
        cacheBriefingNoticias?.let { append("\nMANCHETES DE HOJE:\n").append(it) }
    }

    /** Guarda cada turno transcrito na memória de conversas. */
    fun processarTranscricaoAoVivo(fala: String, resposta: String) {
        salvarConversasIniciais(this, fala, resposta)
    }

    fun carregarBriefingNoticias() = carregarNoticiasIniciais(this)

    suspend fun consultarClima(lat: Double, lng: Double): String? =
        withContext(Dispatchers.IO) { consultarClimaInicial(lat to lng) }

    /** Acorda a assistente: o microfone volta a ir para o modelo. */
    fun acordarAssistente(modo: String) {
        ultimoMomentoInteracaoUsuarioMs = System.currentTimeMillis()
        if (estadoSessao == EstadoSessao.DORMINDO) {
            Log.i(TAG, "Acordando a assistente ($modo)")
            estadoSessao = EstadoSessao.ATIVO
            BordaTela.INSTANCE.ouvindo(this)
            audioPlayback.tocarChimeAtivacao()
            // O pedido dito junto com o nome já passou pelo microfone: vai do início do nome.
            if (modo == "wake_word") {
                val pedacos = (audioCapture.msDesdeInicioDoNome() / 100 + 1).toInt()
                audioCapture.obterPreRoll().takeLast(pedacos).forEach { geminiClient.enviarAudio(it) }
            }
            if (FeatureFlags.ativo("visao_tela")) escopo.launch { enviarFotoDaTelaAposAtraso(1_500, 10_000) }
        }
        if (!geminiClient.conectada()) conectarSessao()
        reiniciarTimeoutInatividade()
    }

    fun adormecerAssistente(motivo: String) {
        if (estadoSessao == EstadoSessao.DORMINDO) return
        Log.i(TAG, "Assistente dormindo ($motivo)")
        estadoSessao = EstadoSessao.DORMINDO
        momentoDormiuMs = System.currentTimeMillis()
        BordaTela.INSTANCE.esconder(this)
        jobInatividade?.cancel()
        audioPlayback.tocarChimeFim()
    }

    /** Primeira fala da pessoa no dia: registra a hora e a Celeste abre o dia com ela. */
    fun registrarAtividade() {
        val agora = LocalDateTime.now()
        val hoje = agora.toLocalDate().toString()
        store.registrarAcordou(hoje, "%02d:%02d".format(agora.hour, agora.minute))
        if (estadoSessao != EstadoSessao.ATIVO || !geminiClient.conectada() || store.briefingFeitoHoje(hoje)) return
        store.marcarBriefingHoje(hoje)
        val saudacao = when (agora.hour) {
            in 5..11 -> "Bom dia"
            in 12..17 -> "Boa tarde"
            else -> "Boa noite"
        }
        emitirRegistroAtividade(this, saudacao, cacheBriefingNoticias.orEmpty(), hoje)
    }

    /** Conta de novo o tempo sem conversa; esgotado, a assistente dorme. */
    fun reiniciarTimeoutInatividade() {
        jobInatividade?.cancel()
        jobInatividade = escopo.launch {
            delay(TIMEOUT_INATIVIDADE_MS)
            if (usuarioFalando || audioPlayback.estaTocando() || geminiClient.trabalhando()) {
                reiniciarTimeoutInatividade()
            } else {
                adormecerAssistente("inatividade")
            }
        }
    }

    fun isSomDoAparelhoAtivo(): Boolean = monitorMidia.somAtivo()

    /** Roda [acao] quando a fala da assistente terminar, ou no prazo máximo. */
    fun executarAposFala(acao: () -> Unit) {
        acaoAposFala = acao
        escopo.launch { executarAposFalaAtrasada(LIMITE_APOS_FALA_MS, acao) }
    }

    /** Com a fala da assistente, a música está abaixada pelo foco de áudio: a captura se ajusta. */
    fun ativarDuckingDeMusica() {
        audioCapture.duckingAtivo = true
    }

    fun desativarDuckingDeMusica() {
        audioCapture.duckingAtivo = false
    }

    /** Ferramenta pedida pelo modelo. */
    fun executarAcao(nome: String, args: JSONObject): String {
        Log.w(TAG, "Ferramenta desconhecida: $nome $args")
        return "Ferramenta desconhecida: $nome"
    }

    /** Aviso do sistema (lembrete de remédio, confirmação): acorda a assistente e ela fala na hora. */
    fun enviarAvisoSistema(texto: String) {
        acordarAssistente("aviso_sistema")
        geminiClient.enviarAvisoSistema(texto)
    }

    /** Videochamada da família: solta o microfone e a sessão; depois, volta a conversar. */
    fun pausarParaChamadaFamilia(pausar: Boolean) {
        audioCapture.pausadaParaChamada = pausar
        if (pausar) {
            audioPlayback.parar()
            geminiClient.desconectar()
        } else {
            escopo.launch { iniciarConversaAposEspera(ESPERA_APOS_CHAMADA_MS) }
        }
    }

    /** Anuncia as tarefas agendadas que venceram, enquanto o serviço roda. */
    private suspend fun vigiarAgenda() {
        while (!paradaSolicitada.get()) {
            val vencidas = try {
                Aprendizado.INSTANCE.tarefasVencidas(applicationContext)
            } catch (e: Exception) {
                Log.w(TAG, "Falha ao ler a agenda: ${e.message}")
                emptyList()
            }
            for (texto in vencidas) {
                withContext(Dispatchers.Main) { executarAcaoAgendada { anunciarTarefaAgendada(texto) } }
            }
            delay(30_000)
        }
    }
}

// Falar logo depois de ela dormir ainda conta como a mesma conversa.
private const val JANELA_RETORNO_MS = 8_000L

/** A pessoa voltou a falar logo depois de a assistente dormir: ainda era a mesma conversa. */
internal fun verificarRetornoDormencia(service: VoiceService) {
    if (service.estadoSessao == EstadoSessao.DORMINDO &&
        System.currentTimeMillis() - service.momentoDormiuMs < JANELA_RETORNO_MS) {
        service.acordarAssistente("retorno")
    }
}

/** A pessoa falou por cima do som do aparelho: a assistente para de falar. */
internal fun silenciarVozDoAssistente(service: VoiceService) {
    service.audioPlayback.limpar()
}
