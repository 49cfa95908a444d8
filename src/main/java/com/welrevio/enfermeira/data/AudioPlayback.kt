/*
 * Plays 16-bit mono PCM at 24 kHz through one streaming AudioTrack, fed by an unbounded channel
 * that a single consumer coroutine drains in order. Callers queue chunks with tocarPedaco and
 * close each utterance with finalizarFala, which queues the FIM_FALA marker. The consumer holds
 * playback until 6000 frames are buffered or 150 ms pass. On the marker it waits for the track to
 * drain, pauses it, releases audio focus and reports that speech ended. iniciar must run first,
 * because every public entry returns early while ativo is false; limpar drops pending audio but
 * keeps the track, and parar releases everything.
 */
package com.welrevio.enfermeira.data

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlin.math.exp
import kotlin.math.sin
import com.welrevio.enfermeira.data.AudioPlaybackKt.TAXA_AMOSTRAGEM_SAIDA
import com.welrevio.enfermeira.data.AudioPlaybackKt.isDispositivoAutomotivo

/**
 * Reprodução de áudio PCM 24kHz mono a partir de uma fila serial.
 */
class AudioPlayback(private val context: Context? = null) {

    /**
     * Built on first use and then reused; the start chime plays the lower-frequency set first, and
     * the end chime plays the same two sets in reverse order.
     */
    private val pcmChime: ByteArray by lazy { sintetizarChime() }
    private val pcmChimeFim: ByteArray by lazy { sintetizarChime(fim = true) }

    /**
     * SupervisorJob keeps one failing chime or consumer coroutine from cancelling the others
     * launched here; nothing in this class cancels the scope itself.
     */
    private val escopoAudio = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Fila dos pedaços PCM a reproduzir
    private var canalAudio = Channel<ByteArray>(capacity = Channel.UNLIMITED)
    /**
     * Replaced only by iniciarConsumidorAudio, which cancels the previous job first, and cancelled
     * by parar.
     */
    private var jobConsumidorAudio: Job? = null
    /**
     * Gates every public entry and the consumer loop; it is written under the lock by iniciar and
     * parar and read from other threads, hence volatile.
     */
    @Volatile private var ativo = false

    @Volatile private var audioTrack: AudioTrack? = null
    /**
     * Frames (2-byte samples) written to the current track since iniciar or the last limpar;
     * aguardarDrenoEPausar compares this with the play head to tell when speech has played out.
     */
    @Volatile private var quadrosEscritos: Long = 0L

    // Quadros escritos no AudioTrack enquanto a reprodução ainda não começou
    private var quadrosPreBuffer: Long = 0L

    /**
     * Last state given to the listener, so avisarFalando fires only on a real change.
     */
    @Volatile private var falando = false
    var onAssistenteFalandoMudou: ((Boolean) -> Unit)? = null

    /**
     * Rebuilt by every iniciar, so a change in EcoChamada.ativo takes effect at the next start;
     * pedirFoco reuses these attributes for its focus request.
     */
    private var atributos: AudioAttributes = criarAtributos()

    /**
     * When EcoChamada.ativo is set, voice-communication usage wins regardless of device; otherwise
     * isDispositivoAutomotivo chooses between navigation guidance and assistant usage.
     */
    private fun criarAtributos(): AudioAttributes {
        // Se o Eco Cancelamento estiver ligado
        if (EcoChamada.ativo) {
            Log.d("CELESTE", "AudioPlayback: canal VOICE_COMMUNICATION (eco cancelado pelo sistema)")
            return AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
        }

        val isCarro = isDispositivoAutomotivo(context)
        val usage =
            if (isCarro) {
                AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
            } else {
                AudioAttributes.USAGE_ASSISTANT
            }

        Log.d(
            "CELESTE", "AudioPlayback: canal configurado como ${if (isCarro) "NAVIGATION_GUIDANCE (Carro)" else "ASSISTANT (Smartphone)"}",
        )
        return AudioAttributes.Builder().setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
    }

    /** Aguarda o AudioTrack reproduzir o que foi escrito e pausa a track — chamado SOMENTE pelo consumidor serial. */
    private suspend fun aguardarDrenoEPausar(track: AudioTrack, canal: Channel<ByteArray>) {
        val alvo = quadrosEscritos
        val restantes = (alvo - posicaoReproducao(track)).coerceAtLeast(0L)
        // Example: 48,000 unplayed frames at 24 kHz give 2000 ms, and the deadline adds 500 ms of
        // slack.
        val esperaMs = (restantes * 1000) / TAXA_AMOSTRAGEM_SAIDA
        val prazo = SystemClock.elapsedRealtime() + esperaMs + 500

        while (ativo && SystemClock.elapsedRealtime() < prazo) {
            // New audio queued meanwhile means the speech continues, so return without pausing or
            // releasing focus and let the consumer write it.
            if (!canal.isEmpty) return
            // Se a reprodução cessou inesperadamente antes do alvo, não bloqueia o prazo inteiro
            if (track.playState != AudioTrack.PLAYSTATE_PLAYING) break
            // posicaoReproducao returns Long.MAX_VALUE when the head cannot be read, so a failing
            // track counts as finished.
            if (posicaoReproducao(track) >= alvo) break // Terminou naturalmente
            delay(30)
        }
        if (!canal.isEmpty) return

        // Same monitor as the @Synchronized iniciar, limpar, parar and tocarPedaco, so the pause
        // cannot interleave with a track swap or a chunk being queued; the identity check leaves
        // alone a track that iniciar already replaced. Focus release and the listener call run
        // even when no pause happened.
        synchronized(this) {
            if (!canal.isEmpty) return
            // Só pausa se a track ainda é a atual e está tocando
            if (ativo && track == audioTrack && track.state == AudioTrack.STATE_INITIALIZED &&
                track.playState == AudioTrack.PLAYSTATE_PLAYING
            ) {
                try {
                    track.pause()
                } catch (e: Exception) {
                    Log.w("CELESTE", "Erro ao pausar AudioTrack após a fala: ${e.message}")
                }
            }
            liberarFoco()
            avisarFalando(false)
        }
        Log.d(
            "CELESTE", "Fala da IA drenada no alto-falante; AudioTrack pausado",
        )
    }

    /**
     * Reached from the consumer, from the chime coroutines and from the locked methods, so the
     * listener may run on any of those threads.
     */
    private fun avisarFalando(falando: Boolean) {
        if (this.falando != falando) {
            this.falando = falando
            onAssistenteFalandoMudou?.invoke(falando)
        }
    }

    /** Posição de reprodução normalizada para u32 (evita saltos negativos). */
    private fun posicaoReproducao(track: AudioTrack): Long {
        return try {
            // playbackHeadPosition is a 32-bit counter; masking reads it as unsigned, so a raw -1
            // becomes 4,294,967,295 instead of a negative position.
            track.playbackHeadPosition.toLong() and 0xFFFFFFFFL
        } catch (_: Exception) {
            Long.MAX_VALUE
        }
    }

    private fun gerenciadorAudio(): AudioManager? {
        // Null without a context, which turns pedirFoco and liberarFoco into no-ops.
        return context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    private val focusChangeListener =
        AudioManager.OnAudioFocusChangeListener {
            Log.d("CELESTE", "Mudança de foco de áudio: $it")
        }

    private var focusRequest: AudioFocusRequest? = null

    /**
     * Asks for transient focus that lets other audio duck; a stored request means focus is already
     * held for this speech, so later chunks do not ask again.
     */
    fun pedirFoco() {
        val manager = gerenciadorAudio() ?: return

        if (focusRequest != null) return

        try {
            val request =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(atributos)
                    .setWillPauseWhenDucked(false)
                    .setOnAudioFocusChangeListener(focusChangeListener)
                    .build()

            // Stored before requestAudioFocus and kept whatever result it returns, so liberarFoco
            // will abandon it.
            focusRequest = request
            val r = manager.requestAudioFocus(request)
            Log.d("CELESTE", "Foco de áudio solicitado (Transient May Duck): $r")
        } catch (e: Exception) {
            Log.w("CELESTE", "Erro ao pedir foco de áudio: ${e.message}")
        }
    }

    fun liberarFoco() {
        val manager = gerenciadorAudio() ?: return

        val r = focusRequest ?: return
        try {
            manager.abandonAudioFocusRequest(r)
            Log.d("CELESTE", "Foco de áudio liberado após fala do assistente")
        } catch (e: Exception) {
            Log.w("CELESTE", "Erro ao liberar foco: ${e.message}")
        }
        // Cleared even when abandoning threw, so the next pedirFoco issues a fresh request.
        focusRequest = null
    }

    @Synchronized
    fun iniciar() {
        // Tears down any previous track, consumer and focus first, which also leaves ativo false
        // until the new track is ready.
        parar()
        atributos = criarAtributos()
        val tamanhoMinimo =
            AudioTrack.getMinBufferSize(
                TAXA_AMOSTRAGEM_SAIDA,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
            )
        // Buffer de 4x o mínimo, com piso de 16KB
        val tamanhoBuffer = maxOf(tamanhoMinimo * 4, 16384)

        val track =
            AudioTrack.Builder()
                .setAudioAttributes(atributos)
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setSampleRate(TAXA_AMOSTRAGEM_SAIDA)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build(),
                )
                .setBufferSizeInBytes(tamanhoBuffer)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
        try {
            track.setVolume(1.0f)
        } catch (_: Exception) {
        }
        audioTrack = track
        quadrosEscritos = 0L
        // Must be set before the consumer launches, since its loop exits at once while ativo is
        // false.
        ativo = true

        // Recria o canal e remonta o consumidor assíncrono com o canal novo
        canalAudio.cancel()
        canalAudio = Channel(capacity = Channel.UNLIMITED)
        iniciarConsumidorAudio()

        Log.d("CELESTE", "Reprodução iniciada (buffer $tamanhoBuffer bytes, assistente assíncrono)")
    }

    // Consumidor serial: extrai o PCM da fila e escreve no track
    private fun iniciarConsumidorAudio() {
        jobConsumidorAudio?.cancel()
        quadrosPreBuffer = 0L

        jobConsumidorAudio =
            escopoAudio.launch(Dispatchers.Default) {
                // Captures the channel current at launch; if a later swap happens, this loop keeps
                // its own reference and ends when that channel is cancelled.
                val canal = canalAudio
                while (ativo) {
                    // Com dados pré-carregados e a track parada, espera no máximo o prazo antes de forçar o início
                    val tocando = audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING
                    // The timeout applies only while frames sit pre-buffered in a stopped track.
                    // receiveCatching never returns null, so a null result here means the 150 ms
                    // expired.
                    val resultado =
                        if (tocando || quadrosPreBuffer <= 0) {
                            canal.receiveCatching()
                        } else {
                            withTimeoutOrNull(ESPERA_MAXIMA_PRE_BUFFER_MS) { canal.receiveCatching() }
                        }

                    // After parar clears the track, the next pass re-checks ativo and exits.
                    val track = audioTrack ?: continue

                    // Example: one 2400-frame chunk arrives and nothing follows for 150 ms; that
                    // short start is played now instead of waiting for 6000 frames.
                    if (resultado == null) {
                        // Timeout esgotado durante a rajada intermitente => forçar início da fala
                        try {
                            comecarATocar(track)
                        } catch (e: Exception) {
                            Log.w("CELESTE", "Erro ao iniciar AudioTrack: ${e.message}")
                        }
                        continue
                    }

                    val pacote = resultado.getOrNull()
                    // A null value means the channel was closed or cancelled, which ends this
                    // consumer.
                    if (pacote == null || !ativo) break

                    // Compared by identity, not content: only the FIM_FALA instance ends speech,
                    // and an empty chunk from a caller is written as zero bytes.
                    if (pacote === FIM_FALA) {
                        try {
                            // Speech shorter than the threshold is still held in the stopped
                            // track, so start it before waiting for the drain.
                            if (quadrosPreBuffer > 0) {
                                comecarATocar(track)
                            }
                        } catch (_: Exception) {
                        }
                        aguardarDrenoEPausar(track, canal)
                        continue
                    }

                    try {
                        if (track.state == AudioTrack.STATE_INITIALIZED) {
                            // Two bytes per 16-bit mono frame; an odd trailing byte is not
                            // counted.
                            val novosQuadros = (pacote.size / 2).toLong()
                            if (track.playState != AudioTrack.PLAYSTATE_PLAYING) {
                                // Playback starts before the write that reaches 6000 frames.
                                // Example: 4000 buffered plus a 2400-frame chunk gives 6400, so
                                // the track starts and this chunk follows it.
                                if (quadrosPreBuffer + novosQuadros >= QUADROS_PRE_BUFFER) {
                                    comecarATocar(track)
                                }
                            }

                            // A negative result is an error code and adds nothing to the counters.
                            val escritos = track.write(pacote, 0, pacote.size)

                            // Registra os bytes PCM escritos como referência para o eco
                            EcoAdaptativo.INSTANCE.registrarSaida(pacote)

                            if (escritos > 0) {
                                quadrosEscritos += escritos / 2
                                if (track.playState != AudioTrack.PLAYSTATE_PLAYING) {
                                    // Counts toward the start threshold only while the track is
                                    // still stopped.
                                    quadrosPreBuffer += escritos / 2
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("CELESTE", "Erro no playback AudioTrack: ${e.message}")
                    }
                }
            }
    }

    /**
     * Clearing quadrosPreBuffer puts the consumer back on untimed reads; if play throws, the count
     * stays and the next timeout tries again.
     */
    private fun comecarATocar(track: AudioTrack) {
        if (track.state == AudioTrack.STATE_INITIALIZED && track.playState != AudioTrack.PLAYSTATE_PLAYING) {
            track.play()
        }
        quadrosPreBuffer = 0L
    }

    /**
     * Sintetiza um chime de dois toques (PCM 16 bits, 24 kHz, 8400 amostras).
     * Cada toque soma quatro parciais com ataque curto e decaimento exponencial;
     * no chime de fim a ordem dos toques é invertida.
     */
    private fun sintetizarChime(fim: Boolean = false): ByteArray {
        // Four partials per tone, weighted 0.45, 0.3, 0.15 and 0.1; these weights sum to 1, so one
        // tone alone stays within ±1 before scaling.
        val notasGraves = doubleArrayOf(783.99, 987.77, 1567.98, 2160.0)
        val notasAgudas = doubleArrayOf(1046.5, 1318.51, 2093.0, 2793.83)
        val primeiro = if (fim) notasAgudas else notasGraves
        val segundo = if (fim) notasGraves else notasAgudas

        // 8400 samples at 24 kHz last 0.35 s, at two bytes each.
        val pcm = ByteArray(16800)
        for (i in 0 until 8400) {
            val t = i / 24000.0
            var valor = 0.0
            // The first tone sounds from 0 to 0.25 s: a 3 ms linear rise (72 samples) times an
            // exponential decay with a 70 ms time constant. Example: at i = 1200, t = 0.05 s, the
            // envelope is exp(-0.714), about 0.49.
            if (t < 0.25) {
                val envelope = (t / 0.003).coerceAtMost(1.0) * exp(-t / 0.07)
                val soma =
                    sin(primeiro[0] * 6.283185307179586 * t) * 0.45 +
                        sin(primeiro[1] * 6.283185307179586 * t) * 0.3 +
                        sin(primeiro[2] * 6.283185307179586 * t) * 0.15 +
                        sin(primeiro[3] * 6.283185307179586 * t) * 0.1
                valor = soma * envelope + valor
            }
            // The second tone starts at 0.075 s (sample 1800), overlaps the first, and lasts to
            // the end with a slower 120 ms decay.
            if (t >= 0.075) {
                val t2 = t - 0.075
                val envelope = (t2 / 0.003).coerceAtMost(1.0) * exp(-t2 / 0.12)
                val soma =
                    sin(segundo[0] * 6.283185307179586 * t2) * 0.45 +
                        sin(segundo[1] * 6.283185307179586 * t2) * 0.3 +
                        sin(segundo[2] * 6.283185307179586 * t2) * 0.15 +
                        sin(segundo[3] * 6.283185307179586 * t2) * 0.1
                valor = soma * envelope + valor
            }
            // Two overlapping tones reach at most 2 × 12000 = 24000 in magnitude, which the clamp
            // to ±32767 bounds before narrowing to Short.
            val amostra = (12000.0 * valor).toInt().coerceIn(-32767, 32767).toShort()
            // Little-endian
            pcm[i * 2] = (amostra.toInt() and 0xff).toByte()
            // Example: a sample of -2 is stored as 0xFE, 0xFF.
            pcm[i * 2 + 1] = (amostra.toInt() shr 8 and 0xff).toByte()
        }
        return pcm
    }

    /**
     * False for a track paused after a drain or by limpar, and also before iniciar or after parar.
     */
    fun estaTocando(): Boolean = audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING

    fun tocarChimeAtivacao() {
        // Queues the chime and then the end marker, so the consumer plays it, waits for it to
        // drain and pauses, just as after speech.
        if (!ativo) return
        escopoAudio.launch(Dispatchers.IO) {
            try {
                // Calibra o eco com o chime de início
                EcoAdaptativo.INSTANCE.iniciarCalibracao(pcmChime)
                tocarPedaco(pcmChime)
                finalizarFala()
            } catch (e: Exception) {
                Log.w("CELESTE", "Erro ao tocar chime de ativação: ${e.message}")
            }
        }
    }

    fun tocarChimeFim() {
        if (!ativo) return
        escopoAudio.launch(Dispatchers.IO) {
            try {
                tocarPedaco(pcmChimeFim)
                finalizarFala()
            } catch (e: Exception) {
                Log.w("CELESTE", "Erro ao tocar o plim de fim: ${e.message}")
            }
        }
    }

    /**
     * Marks speech and takes focus before queueing, so the listener fires when a chunk is queued,
     * not when it is heard. trySend never suspends; with unlimited capacity it fails only on a
     * closed channel and reports that in its result instead of throwing.
     */
    @Synchronized
    fun tocarPedaco(pcm: ByteArray) {
        if (!ativo) return
        try {
            avisarFalando(true)
            pedirFoco()
            canalAudio.trySend(pcm)
        } catch (e: Exception) {
            Log.w("CELESTE", "Áudio descartado ao enfileirar: ${e.message}")
        }
    }

    fun finalizarFala() {
        if (!ativo) return
        // Lets the consumer pause and release focus once everything queued before the marker has
        // played.
        canalAudio.trySend(FIM_FALA)
    }

    @Synchronized
    fun limpar() {
        // Drops pending speech but keeps the track: listener and focus are reset, then the queue
        // and consumer are replaced; when inactive, the new consumer's loop ends at once.
        liberarFoco()
        avisarFalando(false)
        try {
            // Descarta a fila e recria o canal e o consumidor
            canalAudio.cancel()
            canalAudio = Channel(capacity = Channel.UNLIMITED)
            iniciarConsumidorAudio()
        } catch (_: Exception) {
        }

        if (!ativo) return
        val track = audioTrack ?: return
        try {
            if (track.state == AudioTrack.STATE_INITIALIZED) {
                // pause followed by flush discards written but unplayed frames, and the written
                // count restarts at zero.
                track.pause()
                track.flush()
                quadrosEscritos = 0L
            }
        } catch (e: Exception) {
            Log.w("CELESTE", "Erro ao limpar buffer: ${e.message}")
        }
    }

    @Synchronized
    fun parar() {
        liberarFoco()
        avisarFalando(false)
        // Cleared before teardown so the consumer loop and all public entries stop acting on the
        // track being released.
        ativo = false
        try {
            canalAudio.cancel()
            jobConsumidorAudio?.cancel()
            jobConsumidorAudio = null
        } catch (_: Exception) {
        }
        val track = audioTrack
        // Detached from the field before stop and release, so other readers see null instead of a
        // released track.
        audioTrack = null

        if (track != null) {
            try {
                if (track.state == AudioTrack.STATE_INITIALIZED) {
                    track.stop()
                }
            } catch (e: Exception) {
                Log.w("CELESTE", "Erro ao parar reprodução: ${e.message}")
            }
            try {
                track.release()
            } catch (e: Exception) {
                Log.w("CELESTE", "Erro ao liberar AudioTrack: ${e.message}")
            }
        }
    }

    private companion object {
        /**
         * Longest wait, in ms, while a partial pre-buffer sits in a stopped track before playback
         * is forced.
         */
        const val ESPERA_MAXIMA_PRE_BUFFER_MS = 150L
        /**
         * 6000 frames are 250 ms at 24 kHz.
         */
        const val QUADROS_PRE_BUFFER = 6000L

        // Marcador de fim de fala na fila (comparado por identidade)
        val FIM_FALA = ByteArray(0)
    }
}
