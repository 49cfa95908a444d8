package com.welrevio.enfermeira.data

import android.content.Context
import android.util.Log
import com.twilio.audioswitch.AudioDevice
import io.livekit.android.AudioOptions
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.room.Room
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object ConferenciaFamilia {

    private const val TAG = "CELESTE_CONFERENCIA"

    data class VideoParticipante(
        val identidade: String,
        val nome: String,
        val video: VideoTrack?,
    )

    data class Estado(
        val fase: Fase = Fase.LIVRE,
        val status: String = "",
        val emergencia: Boolean = false,
        /** Câmera do próprio idoso. */
        val local: VideoTrack? = null,
        /** Os parentes na chamada, cada um com o próprio vídeo. */
        val remotos: List<VideoParticipante> = emptyList(),
    )

    enum class Fase {
        LIVRE,
        LIGANDO,
        AO_VIVO,
    }

    private val _estado = MutableStateFlow(Estado())
    val estado: StateFlow<Estado> = _estado

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the scope and the other calls'
     * timers.
     */
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var trabalho: Job? = null

    @Volatile
    private var sala: String = ""

    private var aoTerminar: (() -> Unit)? = null

    // O servidor usado no último pedido de início; encerrar() recorre a ele
    // quando não recebe um.
    @Volatile
    private var ultimoAcesso: AcessoServidor? = null

    /** Verdadeiro enquanto a fase não é [Fase.LIVRE]. */
    val ativa: Boolean
        get() = _estado.value.fase != Fase.LIVRE

    /** A sala LiveKit em curso. */
    @Volatile
    var room: Room? = null
        private set

    private suspend fun encerrar(motivo: String, acesso: AcessoServidor?) {
        // Calls made when the phase is already LIVRE return here, so the timers, the room events
        // and desligar can all end the same call and only the first one does the work.
        if (!ativa) return
        Log.i(TAG, "Conferência encerrada ($motivo)")
        // Primeiro solta o estado e a Room; depois avisa o servidor em IO.
        val roomAntiga = room
        // The room is cleared before release(), so the wait loop in conectar stops and any later
        // Disconnected event from this room fails the room === sala check.
        room = null
        val salaAntiga = sala
        sala = ""
        _estado.value = Estado()

        roomAntiga?.let {
            try {
                it.release()
            } catch (_: Throwable) {
            }
        }

        // The callback is cleared before it is invoked, so aoTerminar runs at most once per call.
        val callback = aoTerminar
        aoTerminar = null
        callback?.invoke()

        val alvo = acesso ?: ultimoAcesso
        // The sala is empty when the start failed before the server answered, so the server is not
        // told to close anything.
        if (salaAntiga.isNotEmpty() && alvo != null) {
            withContext(Dispatchers.IO) {
                runCatching { pedirEncerrar(alvo, salaAntiga) }
            }
        }
    }

    /**
     * POST para a API de chamadas do servidor. Lança se a resposta não vier
     * com sucesso ou sem "ok".
     */
    private fun http(acesso: AcessoServidor, body: String): JSONObject {
        val request = Request.Builder()
            .url(acesso.endereco + "/api/chamada.php")
            .header("X-Token", acesso.token)
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        // This derives a client from RedeHttp.base and caps the whole call at 25 s.
        RedeHttp.base.newBuilder()
            .callTimeout(25, TimeUnit.SECONDS).build().newCall(request).execute().use { r ->
                val json = runCatching { JSONObject(r.body?.string().orEmpty()) }.getOrElse { JSONObject() }
                if (!r.isSuccessful || !json.optBoolean("ok")) {
                    throw IllegalStateException(json.optString("erro").ifEmpty { "HTTP ${r.code}" })
                }
                return json
            }
    }

    private fun pedirIniciar(acesso: AcessoServidor, tokens: List<String>, emergencia: Boolean): JSONObject {
        ultimoAcesso = acesso
        return http(
            acesso,
            JSONObject()
                .put("acao", "conferencia_iniciar")
                .put("tokens", JSONArray(tokens))
                .put("emergencia", emergencia)
                .toString(),
        )
    }

    private fun pedirEncerrar(acesso: AcessoServidor, sala: String): JSONObject =
        http(
            acesso,
            JSONObject().put("acao", "encerrar").put("sala", sala).toString(),
        )

    private suspend fun acompanhar(sala: Room) {
        sala.events.collect { ev ->
            when (ev) {
                is RoomEvent.ParticipantConnected -> {
                    _estado.value = _estado.value.copy(fase = Fase.AO_VIVO, status = "Ao vivo")
                    reconstruirRemotos(sala)
                }
                is RoomEvent.ParticipantDisconnected -> {
                    reconstruirRemotos(sala)
                    // Saiu o último parente: a chamada acaba.
                    if (sala.remoteParticipants.isEmpty()) encerrar("todos saíram", null)
                }
                is RoomEvent.TrackSubscribed -> reconstruirRemotos(sala)
                is RoomEvent.TrackUnsubscribed -> reconstruirRemotos(sala)
                // A queda de conexão da sala em curso encerra a chamada.
                is RoomEvent.Disconnected -> if (room === sala) encerrar("a conexão caiu", null)
                else -> Unit
            }
        }
    }

    private fun atualizarLocal(room: Room) {
        val local: VideoTrack? = room.localParticipant.videoTrackPublications
            .firstNotNullOfOrNull { (it.second as? VideoTrack) }
        _estado.value = _estado.value.copy(local = local)
    }

    private suspend fun conectar(contexto: Context, url: String, token: String, limiteSeg: Long) {
        // Ordem de preferência da saída de áudio.
        val audio = AudioSwitchHandler(contexto).apply {
            preferredDeviceList = listOf(
                AudioDevice.Speakerphone::class.java,
                AudioDevice.BluetoothHeadset::class.java,
                AudioDevice.WiredHeadset::class.java,
                AudioDevice.Earpiece::class.java,
            )
        }
        val novaSala = LiveKit.create(
            contexto,
            options = RoomOptions(adaptiveStream = true, dynacast = true),
            overrides = LiveKitOverrides(
                audioOptions = AudioOptions(audioHandler = audio),
            ),
        )
        room = novaSala
        // The event collector is launched before connect(), so it is already listening while the
        // connection comes up.
        escopo.launch { acompanhar(novaSala) }
        novaSala.connect(url, token)
        novaSala.localParticipant.setMicrophoneEnabled(true)
        // Sem câmera a chamada segue só com voz.
        try {
            novaSala.localParticipant.setCameraEnabled(true)
        } catch (ex: Exception) {
            Log.w(TAG, "Câmera do idoso não ligou: ${ex.message}")
        }
        atualizarLocal(novaSala)
        reconstruirRemotos(novaSala)
        // Parentes who were already in the room when it connected are found here, so the phase
        // also becomes AO_VIVO from this check and not only from ParticipantConnected.
        if (novaSala.remoteParticipants.isNotEmpty()) {
            _estado.value = _estado.value.copy(fase = Fase.AO_VIVO, status = "Ao vivo")
        }

        Log.i(TAG, "Conectado à conferência; câmera e microfone publicados")
        val inicio = System.currentTimeMillis()
        // Mantém a chamada até o limite de tempo dado pelo servidor.
        while (escopo.isActive && room === novaSala) {
            if (System.currentTimeMillis() - inicio > limiteSeg * 1000L) {
                encerrar("limite de tempo", null)
                return
            }
            delay(1000L)
        }
    }

    /**
     * (Re)monta a grade a partir dos participantes vivos. O nome vem do mapa
     * montado em [iniciar], senão do nome do participante, senão da identidade.
     * Os convidados que ainda não entraram seguem na grade, sem vídeo.
     */
    private fun reconstruirRemotos(room: Room) {
        // associateBy keeps only the last participant when two share an identity.
        val vivos = room.remoteParticipants.values
            .map { p ->
                val ident = p.identity?.value.orEmpty()
                val video = p.videoTrackPublications
                    .firstNotNullOfOrNull { (it.second as? VideoTrack) }
                val nome = nomesPorIdentidade[ident]
                    ?: p.name?.takeIf { it.isNotBlank() }
                    ?: ident.ifBlank { "Parente" }
                VideoParticipante(ident, nome, video)
            }
            .associateBy { it.identidade }
            .toMutableMap()
        // Each invited identity takes its live entry if one exists, or a placeholder without
        // video. Live participants who were not invited stay in vivos and come first in the grid.
        val convidados = nomesPorIdentidade.map { (ident, nome) ->
            vivos.remove(ident) ?: VideoParticipante(ident, nome, null)
        }
        _estado.value = _estado.value.copy(remotos = vivos.values + convidados)
    }

    /** Mapa identidade LiveKit → nome exibível, preenchido em [iniciar]. */
    private var nomesPorIdentidade: Map<String, String> = emptyMap()

    fun iniciar(
        contexto: Context,
        participantes: List<Parente>,
        emergencia: Boolean,
        aoComecar: () -> Unit,
        aoTerminar: () -> Unit,
    ): String {
        // Uma chamada por vez: a checagem e a troca de estado ficam sob a mesma trava.
        synchronized(this) {
            if (ativa) return "Já estou numa chamada."
            val rotulo = if (emergencia) "Chamando ajuda…" else "Chamando a família…"
            val remotos = participantes.map { p ->
                // Identidade LiveKit: o telefone ou, sem telefone, o token.
                val ident = Parentes.INSTANCE.identidadeDoParente(p.telefone.ifBlank { p.token })
                VideoParticipante(identidade = ident, nome = p.nome, video = null)
            }
            _estado.value = Estado(
                fase = Fase.LIGANDO,
                status = rotulo,
                emergencia = emergencia,
                remotos = remotos,
            )
        }

        val acesso = SecureConfigStore(contexto).acessoServidor
            ?: run {
                _estado.value = _estado.value.copy(
                    fase = Fase.LIVRE,
                    status = "O servidor do cérebro não está configurado.",
                )
                return "Erro: servidor não configurado."
            }

        // Mapeia identidade LiveKit → nome, para exibir o nome em qualquer momento da chamada
        nomesPorIdentidade = participantes.associate { p ->
            Parentes.INSTANCE.identidadeDoParente(p.telefone.ifBlank { p.token }) to p.nome
        }

        this.aoTerminar = aoTerminar
        // Only the application context is kept by the coroutines and the Room, so the caller's
        // context is not held after iniciar returns.
        val app = contexto.applicationContext
        trabalho = escopo.launch {
            try {
                // A conversa com o servidor roda fora da thread principal.
                val resposta = withContext(Dispatchers.IO) {
                    pedirIniciar(acesso, participantes.map { it.token }, emergencia)
                }
                // The room name is stored before connecting, so every later encerrar can tell the
                // server to close it.
                sala = resposta.getString("sala")

                Log.i(TAG, "Sala de conferência $sala criada")
                aoComecar()

                conectar(
                    app,
                    resposta.getString("url"),
                    resposta.getString("token"),
                    resposta.optLong("limite_s", 600),
                )
                // On a normal return, conectar has already ended the call or its room was
                // replaced, so the shared encerrar below is skipped.
                return@launch
            } catch (e: Exception) {
                // Cancelada pelo desligar: o encerramento fica com ele.
                if (e is CancellationException) throw e
                Log.w(TAG, "Conferência não conectou: ${e.message}")
                // The phase stays LIGANDO, so ativa is still true and the encerrar after the delay
                // still runs.
                _estado.value = _estado.value.copy(
                    fase = Fase.LIGANDO,
                    status = "Não consegui completar a ligação: ${e.message}",
                )
                // This keeps the error message on screen for 2.5 s, because encerrar resets the
                // state and clears the status.
                delay(2500)
            }
            // Falha na partida passa pelo mesmo encerramento do desligar.
            encerrar("falha ao ligar", null)
        }

        // Ninguém entrou em 45 s: encerra a chamada desta sala.
        val trabalhoDesta = trabalho
        escopo.launch {
            kotlinx.coroutines.delay(45_000)
            if (ativa && this@ConferenciaFamilia.trabalho === trabalhoDesta &&
                _estado.value.fase != Fase.AO_VIVO
            ) {
                Log.w(TAG, "Ninguém atendeu em 45 s; encerrando")
                // The server access is read again when the timer fires, not taken from the start
                // of the call.
                val acesso = SecureConfigStore(app).acessoServidor
                encerrar("ninguém atendeu", acesso)
            }
        }

        // Em emergência, sem ninguém em 60 s a chamada é liberada para nova tentativa.
        if (emergencia) {
            escopo.launch {
                kotlinx.coroutines.delay(60_000)
                // Like the 45 s check, this one acts only on the same call, still LIGANDO after 60 s.
                if (ativa && this@ConferenciaFamilia.trabalho === trabalhoDesta &&
                    _estado.value.fase == Fase.LIGANDO
                ) {
                    Log.w(TAG, "Emergência: ninguém entrou em 60 s; liberando para nova tentativa")
                    val acesso = SecureConfigStore(app).acessoServidor
                    encerrar("ninguém atendeu", acesso)
                }
            }
        }
        return if (emergencia) "Chamando ajuda da família." else "Chamando a família."
    }

    /**
     * Entra na sala que a família abriu (evento do plantão, com url e token): a mesma chamada única
     * de [iniciar], sem pedir sala ao servidor; quem fecha essa sala no servidor é o plantão.
     */
    fun entrar(contexto: Context, evento: PlantaoFamilia.Evento, aoComecar: () -> Unit, aoTerminar: () -> Unit): String {
        val url = evento.url ?: return "Erro: chamada sem sala."
        val token = evento.token ?: return "Erro: chamada sem sala."
        synchronized(this) {
            if (ativa) return "Já estou numa chamada."
            _estado.value = Estado(fase = Fase.LIGANDO, status = "Entrando na chamada de ${evento.de}…")
        }
        nomesPorIdentidade = emptyMap()
        this.aoTerminar = aoTerminar
        val app = contexto.applicationContext
        trabalho = escopo.launch {
            aoComecar()
            try {
                conectar(app, url, token, evento.limiteSegundos)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "Não entrei na sala da família: ${e.message}")
                encerrar("falha ao entrar", null)
            }
        }
        return "Entrando na chamada de ${evento.de}."
    }

    /** Liga/desliga a câmera da sala em curso. Não faz nada sem chamada. */
    fun setCamera(ligado: Boolean) {
        escopo.launch {
            // A failure to switch the camera is ignored, and the call goes on with its current
            // video.
            runCatching {
                room?.localParticipant?.setCameraEnabled(ligado)
                room?.let { atualizarLocal(it) }
            }
        }
    }

    /** Liga/desliga o microfone da sala em curso. Não faz nada sem chamada. */
    fun setMicrofone(ligado: Boolean) {
        escopo.launch {
            runCatching { room?.localParticipant?.setMicrophoneEnabled(ligado) }
        }
    }

    /**
     * Desliga a chamada em curso. O encerramento, inclusive o aviso ao
     * servidor, roda no escopo sem bloquear quem chamou.
     */
    fun desligar(contexto: Context): String {
        val caminho = Throwable().stackTrace
            .drop(2)
            .take(4)
            .joinToString(" < ") { it.toString() }
        Log.i(TAG, "desligar() chamado de: $caminho")
        if (!ativa) return "Não há chamada em andamento."

        val acesso = SecureConfigStore(contexto).acessoServidor
        // A partida ainda em curso (pedido ao servidor, conexão) para aqui e não liga mais a sala.
        trabalho?.cancel()
        // This returns before the call has actually ended, because encerrar runs later in the
        // scope.
        escopo.launch { encerrar("o idoso desligou", acesso) }
        return "Chamada encerrada."
    }
}
