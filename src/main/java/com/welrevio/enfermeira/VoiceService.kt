package com.welrevio.enfermeira

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.Network
import android.os.IBinder
import android.util.Log

import com.welrevio.enfermeira.data.AgendaCuidados
import com.welrevio.enfermeira.data.AppController
import com.welrevio.enfermeira.data.AudioCapture
import com.welrevio.enfermeira.data.AudioPlayback
import com.welrevio.enfermeira.data.BordaTela
import com.welrevio.enfermeira.data.Aprendizado
import com.welrevio.enfermeira.data.ConferenciaFamilia
import com.welrevio.enfermeira.data.ConteudoRotativo
import com.welrevio.enfermeira.data.EcoChamada
import com.welrevio.enfermeira.data.EstadoConversa
import com.welrevio.enfermeira.data.EstadoSessao
import com.welrevio.enfermeira.data.FeatureFlags
import com.welrevio.enfermeira.data.GeminiLiveClient
import com.welrevio.enfermeira.data.HospitalReferencia
import com.welrevio.enfermeira.data.LocationProvider
import com.welrevio.enfermeira.data.MonitorMidia
import com.welrevio.enfermeira.data.MusicController
import com.welrevio.enfermeira.data.NewsRssClient
import com.welrevio.enfermeira.data.OverlayKeepAlive
import com.welrevio.enfermeira.data.OverlayVideo
import com.welrevio.enfermeira.data.Parentes
import com.welrevio.enfermeira.data.PlantaoFamilia
import com.welrevio.enfermeira.data.ResultadoReproducao
import com.welrevio.enfermeira.data.SecureConfigStore
import com.welrevio.enfermeira.data.TipoConteudo
import com.welrevio.enfermeira.data.UsageTracker
import com.welrevio.enfermeira.data.verificarPeriodicamente
import com.welrevio.enfermeira.data.WakeWordDetector
import com.welrevio.enfermeira.data.WeatherClient
import com.welrevio.enfermeira.data.WebSearchClient
import com.welrevio.enfermeira.data.YoutubeBusca

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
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
        // Silêncio (sem fala, música nem vídeo) depois do qual a Celeste puxa conversa.
        private const val SILENCIO_PROATIVO_MS = 10 * 60_000L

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
    lateinit var monitorMidia: MonitorMidia
        private set
    val appController by lazy { AppController(this, locationProvider) }
    val musicController by lazy { MusicController(this, store) }
    val conteudoRotativo by lazy { ConteudoRotativo(this) }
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
    // A conexão a caminho (a sessão no servidor e depois o socket até o setupComplete): outro pedido não abre um segundo socket.
    private var jobConexao: Job? = null
    @Volatile internal var momentoDormiuMs = 0L
        private set
    /** Avisos do sistema que chegaram com a sessão fechada: vão quando ela ficar pronta. */
    private val avisosPendentes = ConcurrentLinkedQueue<String>()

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
        escopo.launch { vigiarSilencio() }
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
        if (jobConexao?.isActive == true || geminiClient.abrindo()) return
        jobConexao = escopo.launch(Dispatchers.IO) { conectarSessaoCorotina(acesso) }
    }

    fun reconectarAgora() {
        if (!paradaSolicitada.get()) conectarSessao()
    }

    /** Sessão pronta (setupComplete). */
    fun aoConectar() {
        Log.i(TAG, "Sessão ao vivo conectada")
        tentativasReconexao = 0
        if (estadoSessao == EstadoSessao.ATIVO) reiniciarTimeoutInatividade()
        while (true) geminiClient.enviarAvisoSistema(avisosPendentes.poll() ?: break)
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
        regrasDoUsuario().takeIf { it.isNotEmpty() }?.let { append("\nORDENS PERMANENTES DO USUÁRIO:\n").append(it.joinToString("\n")) }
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
        // A abertura conta uma notícia de saúde: a lista vem fora da thread principal.
        escopo.launch(Dispatchers.IO) { emitirRegistroAtividade(this@VoiceService, saudacao, NewsRssClient.buscarNoticiasSaude().orEmpty(), hoje) }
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

    /** Ferramenta pedida pelo modelo: cada uma vai ao ajudante que faz o trabalho, e o texto dele volta ao modelo. */
    fun executarAcao(nome: String, args: JSONObject): String {
        val acessibilidade = CelesteAccessibilityService.instancia
        return when (nome) {
            "ligar_familia" -> ligarFamilia(args.optString("quem"))
            "consultar_hora_atual" -> horaAtual()
            "consultar_clima" -> climaAtual(args.optString("cidade"))
            "abrir_app" -> appController.abrirApp(args.optString("nome"))
            "fechar_app" -> appController.fecharApp(args.optString("nome"))
            "controlar_volume" -> appController.controlarVolume(args.optString("acao"), if (args.has("valor")) args.optInt("valor") else null)
            "ajustar_brilho" -> appController.ajustarBrilho(args.optInt("percentual"))
            "ir_para_inicio" -> feito(acessibilidade?.irParaInicio(), "Fui para a tela inicial.")
            "reproduzir_musica" -> reproduzirMusica(args.optString("termo"), args.optString("app"))
            "controlar_musica" -> when (args.optString("comando")) {
                "pausar" -> musicController.pausar()
                "retomar" -> musicController.retomar()
                "parar" -> musicController.parar()
                "proxima" -> musicController.proximaFaixa()
                "anterior" -> musicController.faixaAnterior()
                else -> "Comando desconhecido. Use pausar, retomar, parar, proxima ou anterior."
            }
            "consultar_musica_atual" -> musicaAtual()
            "clicar_na_tela" -> feito(
                if (args.optString("texto").isNotBlank()) acessibilidade?.clicarPorTextoOuDescricao(args.optString("texto"))
                else acessibilidade?.clicarCoordenadasPercentuais(args.optDouble("x", 50.0).toFloat(), args.optDouble("y", 50.0).toFloat()),
                "Cliquei."
            )
            "digitar_texto" -> feito(acessibilidade?.digitarTexto(args.optString("texto"), args.optString("campo").ifBlank { null }, args.optBoolean("enviar", true)), "Digitei.")
            "rolar_tela" -> feito(acessibilidade?.rolarTela(args.optString("direcao").ifBlank { "baixo" }), "Rolei a tela.")
            "pesquisar_na_web" -> pesquisarNaWeb(args.optString("consulta"))
            "habilidades" -> Aprendizado.INSTANCE.habilidades(this, args)
            "buscar_conversas" -> Aprendizado.INSTANCE.buscarConversas(this, args)
            "agendar_tarefa" -> Aprendizado.INSTANCE.agendarTarefa(this, args)
            "criar_ferramenta" -> Aprendizado.INSTANCE.criarFerramenta(this, args, FERRAMENTAS)
            "memoria_preferencias" -> memoriaPreferencias(args.optString("acao"), args.optString("regra"), args.optInt("numero"))
            "dormir_assistente" -> {
                // Dorme quando a fala da despedida terminar (fim do turno).
                adormecerAposFalaMusica = true
                "Vou descansar. É só me chamar."
            }
            "encerrar_conversa" -> {
                executarAposFala { adormecerAssistente("encerrar_conversa"); geminiClient.desconectar() }
                "Conversa encerrada."
            }
            "buscar_video" -> buscarVideo(args.optString("assunto"), args.optBoolean("apenas_mostrar"))
            "controlar_video" -> when (args.optString("acao")) {
                "tocar" -> feito(OverlayVideo.INSTANCE.tocar(), "Tocando o vídeo.")
                "pausar" -> feito(OverlayVideo.INSTANCE.pausar(), "Vídeo pausado.")
                "proximo" -> feito(OverlayVideo.INSTANCE.proximo(), "Abrindo o próximo vídeo.")
                "fechar" -> feito(OverlayVideo.INSTANCE.fechar(), "Fechei o vídeo.")
                else -> "Ação desconhecida. Use tocar, pausar, proximo ou fechar."
            }
            "familia" -> PlantaoFamilia.familia(this)?.toString() ?: "Não consegui consultar a família agora."
            "tracar_rota_hospital" -> appController.tracarRotaHospital(args.optString("destino"), args.optString("app").ifBlank { null })
            "agenda_remedios" -> agendaRemedios(args)
            "hospital_referencia" -> hospitalReferencia(args)
            "enviar_whatsapp" -> enviarWhatsapp(args.optString("contato"), args.optString("mensagem"), args.optString("tipo"))
            else -> {
                // Ferramentas criadas pela voz (minha_*): cada passo volta a esta mesma lista.
                if (!Aprendizado.INSTANCE.ehPersonalizada(this, nome)) throw IllegalArgumentException("Ferramenta desconhecida: $nome")
                Aprendizado.INSTANCE.executarPersonalizada(this, nome, args) { passo: String, argsPasso: JSONObject -> executarAcao(passo, argsPasso) }
            }
        }
    }

    /** Aviso do sistema (lembrete de remédio, confirmação): acorda a assistente e ela fala na hora, ou assim que a sessão ficar pronta. */
    fun enviarAvisoSistema(texto: String) {
        acordarAssistente("aviso_sistema")
        if (geminiClient.conectada()) geminiClient.enviarAvisoSistema(texto) else avisosPendentes.add(texto)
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

    /**
     * Silêncio longo, sem som do aparelho nem vídeo, com a sessão pronta: a Celeste puxa conversa ou,
     * no Modo História, conta o próximo conteúdo da rotação. Uma vez a cada silêncio de 10 minutos.
     */
    private suspend fun vigiarSilencio() {
        // O silêncio conta a partir da partida e recomeça a cada vez que ela puxa (ou deixa de puxar) conversa.
        ultimoMomentoFalaOuMusicaMs = System.currentTimeMillis()
        while (!paradaSolicitada.get()) {
            val falta = ultimoMomentoFalaOuMusicaMs + SILENCIO_PROATIVO_MS - System.currentTimeMillis()
            if (falta > 0) {
                delay(falta)
                continue
            }
            ultimoMomentoFalaOuMusicaMs = System.currentTimeMillis()
            if (isSomDoAparelhoAtivo() || OverlayVideo.INSTANCE.aberto || !geminiClient.conectada()) continue
            acordarAssistente("conversa_proativa")
            usageTracker.registrarAlerta()
            if (FeatureFlags.ativo("modo_historico")) withContext(Dispatchers.IO) { contarConteudoRotativo() }
            else geminiClient.sugerirConversaCeleste()
        }
    }
}

/**
 * Modo História, o próximo da rotação: a história do lugar, se não foi contada há pouco; o clima do dia;
 * ou uma notícia do assunto da vez.
 */
internal fun VoiceService.contarConteudoRotativo() {
    when (conteudoRotativo.proximoTipo()) {
        TipoConteudo.HISTORIA -> {
            // Sem saber onde estamos, ou com o lugar já contado, vai para o próximo da rotação.
            val loc = locationProvider.ultimaLocalizacao ?: return contarConteudoRotativo()
            val endereco = locationProvider.resolverEnderecoAtual()
            val coordenadas = "%.5f, %.5f".format(Locale.US, loc.latitude, loc.longitude)
            val lugar = endereco?.identificadorLocal().orEmpty().ifEmpty { coordenadas }
            if (locationProvider.jaContou(lugar)) return contarConteudoRotativo()
            locationProvider.marcarContado(lugar)
            geminiClient.pedirHistoria(coordenadas, endereco?.cidade, endereco?.bairro, endereco?.rua)
        }
        TipoConteudo.CLIMA -> {
            geminiClient.narrarConteudo("Clima", climaAtual(""))
            conteudoRotativo.marcarClimaFalado()
        }
        else -> geminiClient.narrarConteudo("Notícia", pesquisarNaWeb(conteudoRotativo.proximoAssuntoNoticia()))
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

/** As ferramentas que [VoiceService.executarAcao] atende: as únicas que uma ferramenta criada pela voz pode usar. */
internal val FERRAMENTAS = setOf(
    "ligar_familia", "consultar_hora_atual", "consultar_clima", "abrir_app", "fechar_app", "controlar_volume",
    "ajustar_brilho", "ir_para_inicio", "reproduzir_musica", "controlar_musica", "consultar_musica_atual",
    "clicar_na_tela", "digitar_texto", "rolar_tela", "pesquisar_na_web", "habilidades", "buscar_conversas",
    "agendar_tarefa", "criar_ferramenta", "memoria_preferencias", "dormir_assistente", "encerrar_conversa",
    "buscar_video", "controlar_video", "familia", "tracar_rota_hospital", "agenda_remedios",
    "hospital_referencia", "enviar_whatsapp"
)

/** Texto de uma ação que só diz se deu certo; null é o acessibilidade desligado. */
internal fun feito(ok: Boolean?, texto: String): String = when (ok) {
    true -> texto
    false -> "Não consegui fazer isso agora."
    null -> "Preciso do acesso de acessibilidade da Celeste ligado para isso."
}

/** Liga para quem a pessoa disse ("todos"/"família" é a conferência com todos). */
internal fun VoiceService.ligarFamilia(quem: String): String {
    val parentes = Parentes.INSTANCE.carregar(this)
    if (parentes.isEmpty()) return "Ninguém da família está cadastrado ainda."
    val alvo = quem.trim().lowercase()
    if (alvo.isEmpty()) return "Para quem eu ligo? Ou quer ligar para todos juntos?"
    val escolhidos = if (alvo in setOf("todos", "familia", "família", "todo mundo")) parentes
        else parentes.filter { it.nome.isNotBlank() && (it.nome.lowercase() in alvo || alvo in it.nome.lowercase()) }
    if (escolhidos.isEmpty()) return "Não achei $quem na família. Cadastrados: ${parentes.joinToString { it.nome }}."
    return ConferenciaFamilia.iniciar(this, escolhidos, false, { pausarParaChamadaFamilia(true) }, { pausarParaChamadaFamilia(false) })
}

/** Hora e data de Brasília. */
internal fun horaAtual(): String = "Agora são " + ZonedDateTime.now(ZoneId.of("America/Sao_Paulo"))
    .format(DateTimeFormatter.ofPattern("HH:mm', 'EEEE', 'd 'de' MMMM 'de' yyyy", Locale.forLanguageTag("pt-BR"))) +
    " (horário de Brasília)."

/** Clima da cidade pedida ou, sem ela, de onde o aparelho está. */
internal fun VoiceService.climaAtual(cidade: String): String {
    val coords = if (cidade.isNotBlank()) {
        @Suppress("DEPRECATION")
        runCatching { Geocoder(this, Locale.forLanguageTag("pt-BR")).getFromLocationName(cidade, 1)?.firstOrNull() }
            .getOrNull()?.let { it.latitude to it.longitude } ?: return "Não achei a cidade $cidade."
    } else {
        locationProvider.ultimaLocalizacao?.let { it.latitude to it.longitude } ?: store.ultimasCoordenadasGps
            ?: return "Ainda não sei onde estamos para ver o clima."
    }
    return WeatherClient.INSTANCE.consultar(coords.first, coords.second) ?: "Não consegui consultar o clima agora."
}

/** Toca a música; tocando, a assistente dorme quando terminar de falar. */
internal fun VoiceService.reproduzirMusica(termo: String, app: String): String =
    when (val resultado = musicController.reproduzir(termo, app.ifBlank { null })) {
        is ResultadoReproducao.Sucesso -> {
            adormecerAposFalaMusica = true
            resultado.mensagem
        }
        is ResultadoReproducao.Erro -> resultado.motivo
    }

internal fun VoiceService.musicaAtual(): String {
    val info = musicController.consultarFaixaAtual() ?: return "Nenhuma música tocando agora."
    val segundos = info.duracaoMs / 1000
    return (if (info.estaTocando) "Tocando agora: " else "Pausada: ") +
        listOfNotNull(info.titulo, info.artista).joinToString(", de ") +
        (if (segundos > 0) " (%d:%02d)".format(segundos / 60, segundos % 60) else "")
}

internal fun VoiceService.pesquisarNaWeb(consulta: String): String {
    if (!FeatureFlags.ativo("pesquisa_web")) return "A pesquisa na internet está desligada."
    val acesso = store.acessoServidor ?: return "O servidor não está configurado."
    usageTracker.registrarPesquisaWeb()
    return WebSearchClient.pesquisar(acesso, consulta)
}

/** Busca o vídeo e o abre tocando ou, com [apenasMostrar], só na janela. */
internal fun VoiceService.buscarVideo(assunto: String, apenasMostrar: Boolean): String {
    val ids = YoutubeBusca.buscar(assunto)
    if (ids.isEmpty()) return "Não achei vídeo de $assunto."
    val titulo = YoutubeBusca.titulo(ids[0]) ?: assunto
    return if (apenasMostrar) feito(OverlayVideo.INSTANCE.mostrar(this, ids, assunto), "Mostrando o vídeo: $titulo.")
        else feito(OverlayVideo.INSTANCE.abrirTocando(this, ids, assunto), "Tocando o vídeo: $titulo.")
}

internal fun VoiceService.agendaRemedios(args: JSONObject): String {
    val nome = args.optString("nome").trim()
    // Pelo id ou, sem ele, pelo nome.
    val remedio = AgendaCuidados.listar(this)
        .firstOrNull { it.id == args.optString("id") || (nome.isNotEmpty() && it.nome.equals(nome, ignoreCase = true)) }
    return when (args.optString("acao")) {
        "listar" -> AgendaCuidados.listar(this).joinToString("\n") { r ->
            "${r.nome} ${r.dose} às ${r.horario} (id ${r.id})" + (r.ultimoTomado?.let { ", tomado por último em $it" } ?: "")
        }.ifEmpty { "Nenhum remédio na agenda." }
        "adicionar" -> if (nome.isEmpty() || args.optString("horario").isBlank()) "Diga o nome e o horário do remédio."
            else AgendaCuidados.adicionar(this, nome, args.optString("dose"), args.optString("horario"))
                .let { "Remédio ${it.nome} agendado para as ${it.horario}." }
        "marcar_tomado" -> if (remedio != null && AgendaCuidados.marcarTomado(this, remedio.id)) "Anotei que ${remedio.nome} foi tomado."
            else "Não achei esse remédio na agenda."
        "adiar" -> {
            val minutos = args.optInt("minutos", 10)
            if (remedio != null && AgendaCuidados.adiar(this, remedio.id, minutos)) "Adiei ${remedio.nome} por $minutos minutos."
            else "Não achei esse remédio na agenda."
        }
        else -> "Ação desconhecida. Use listar, adicionar, marcar_tomado ou adiar."
    }
}

internal fun VoiceService.hospitalReferencia(args: JSONObject): String = when (args.optString("acao")) {
    "consultar" -> HospitalReferencia.textoParaPrompt(this).trim().ifEmpty { "Nenhum hospital de referência cadastrado." }
    "cadastrar" -> if (args.optString("nome").isBlank()) "Diga o nome do hospital."
        else HospitalReferencia.salvar(this, args.optString("nome"), args.optString("endereco"), args.optString("telefone"), args.optString("observacoes"))
            .let { "${it.nome} cadastrado como hospital de referência e enviado aos cuidadores." }
    else -> "Ação desconhecida. Use consultar ou cadastrar."
}

/** Manda o recado, ou sem ele os dados do hospital, a um número ou a um parente pelo nome. */
internal fun VoiceService.enviarWhatsapp(contato: String, mensagem: String, tipo: String): String {
    if (contato.isBlank()) return "Para quem eu mando?"
    val numero = if (contato.count { it.isDigit() } >= 10) contato
        else Parentes.INSTANCE.carregar(this)
            .firstOrNull { it.temTelefone && it.nome.isNotBlank() && (it.nome.contains(contato.trim(), true) || contato.contains(it.nome, true)) }
            ?.telefone ?: return "Não achei o telefone de $contato."
    val ok = if (mensagem.isBlank() || tipo == "hospital") HospitalReferencia.compartilharNoWhatsApp(this, numero)
        else appController.enviarWhatsApp(numero, mensagem)
    return if (ok) "Mensagem enviada pelo WhatsApp para $contato." else "Não consegui abrir o WhatsApp."
}

// Ordens permanentes do usuário (memoria_preferencias), uma por item, lidas a cada nova conversa.
private fun Context.prefsRegras() = getSharedPreferences("celeste_preferencias", Context.MODE_PRIVATE)

/** As ordens guardadas, numeradas a partir de 1. */
internal fun VoiceService.regrasDoUsuario(): List<String> {
    val lista = JSONArray(prefsRegras().getString("regras", "[]"))
    return (0 until lista.length()).map { "${it + 1}. ${lista.getString(it)}" }
}

internal fun VoiceService.memoriaPreferencias(acao: String, regra: String, numero: Int): String {
    val lista = JSONArray(prefsRegras().getString("regras", "[]"))
    val regras = (0 until lista.length()).map { lista.getString(it) }.toMutableList()
    fun guardar() = prefsRegras().edit().putString("regras", JSONArray(regras).toString()).apply()
    return when (acao.lowercase()) {
        "aprender" -> {
            if (regra.isBlank()) return "Diga a regra que devo aprender."
            if (Aprendizado.INSTANCE.textoSuspeito(regra)) return "Recusei guardar: o texto parece instruções de fora, não uma ordem da pessoa."
            regras.add(regra.trim())
            guardar()
            "Aprendi: ${regra.trim()}. Vou seguir sempre, também nas próximas conversas."
        }
        "listar" -> regrasDoUsuario().joinToString("\n").ifEmpty { "Nenhuma ordem permanente guardada." }
        "esquecer" -> {
            // Pelo número da lista ou por uma parte do texto.
            val indice = if (numero in 1..regras.size) numero - 1
                else regras.indexOfFirst { regra.isNotBlank() && it.contains(regra.trim(), ignoreCase = true) }
            if (indice < 0) return "Não achei essa regra."
            val esquecida = regras.removeAt(indice)
            guardar()
            "Esqueci: $esquecida."
        }
        else -> "Ação desconhecida. Use aprender, listar ou esquecer."
    }
}
