package com.welrevio.enfermeira.data

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import com.welrevio.enfermeira.data.AudioCaptureKt.COOLDOWN_POS_TURNO_MS
import com.welrevio.enfermeira.data.AudioCaptureKt.INTERRUPCAO_MS
import com.welrevio.enfermeira.data.AudioCaptureKt.LIMIAR_VOZ_BASE
import com.welrevio.enfermeira.data.AudioCaptureKt.MAX_PEDACOS_TURNO
import com.welrevio.enfermeira.data.AudioCaptureKt.PEDACOS_CAUDA
import com.welrevio.enfermeira.data.AudioCaptureKt.PEDACOS_MUDO_REINICIAR
import com.welrevio.enfermeira.data.AudioCaptureKt.PREROLL_INTERRUPCAO_PEDACOS
import com.welrevio.enfermeira.data.AudioCaptureKt.PROBABILIDADE_VOZ
import com.welrevio.enfermeira.data.AudioCaptureKt.TAMANHO_PEDACO
import com.welrevio.enfermeira.data.AudioCaptureKt.TAXA_AMOSTRAGEM
import com.welrevio.enfermeira.data.AudioCaptureKt.pedacoTodoZero

/**
 * Captura o microfone e emite blocos de bytes PCM 16kHz mono 16-bit,
 * com detecção de voz simples (VAD) e detecção de wake word.
 */
class AudioCapture {

    companion object {
        private const val TAG = "CELESTE"
        private const val TAG_AUDIO = "CELESTE_AUDIO"
    }

    // Buffer circular simples em memória para guardarmos os últimos pedaços de áudio
    // A cada bloco de 100ms, mantemos os últimos 8 s de áudio (80 blocos)
    private val ringBuffer = kotlin.collections.ArrayDeque<ByteArray>()
    private val MAX_RING_BUFFER_PEDACOS = 80
    private val wakeWordDetector = WakeWordDetector()

    // Pedaço de 100ms de silêncio emitido no lugar do eco do assistente
    private val silencio = ByteArray(TAMANHO_PEDACO)
    
    fun obterPreRoll(): List<ByteArray> {
        // Copiamos o buffer atual para preservar o início da fala
        synchronized(ringBuffer) {
            // The list is copied under the lock, so later ring updates don't affect the caller.
            return ringBuffer.toList()
        }
    }

    /** Quantos ms já se passaram desde que a wake word começou. */
    fun msDesdeInicioDoNome(): Long = wakeWordDetector.msDesdeInicioDoNome

    private var audioRecord: AudioRecord? = null

    /** Quando true, o microfone é solto para uma videochamada. */
    @Volatile var pausadaParaChamada: Boolean = false

    /** Efeitos do próprio Android, ligados ao AudioRecord (não ao app inteiro). */
    private var ns: NoiseSuppressor? = null
    private var agc: AutomaticGainControl? = null
    // Cancelamento de eco acústico (AEC); em algumas fontes pode dar exception — tratada.
    private var aec: AcousticEchoCanceler? = null

    /** Quando true, prefere VOICE_COMMUNICATION e permite aceitar interrupções
     *  durante a fala do assistente se o AEC estiver ativo e eficaz. */
    @Volatile var ecoCancelado: Boolean = false

    /** True quando o volume do assistente está reduzido; altera o limiar do VAD. */
    @Volatile var duckingAtivo: Boolean = false

    /** True quando o assistente está falando agora. */
    @Volatile var assistenteFalando: Boolean = false
        set(value) {
            field = value
            // This stamps the end of the assistant's speech so the echo tail window is measured
            // from here.
            if (!value) momentoFimFalaAssistenteMs = android.os.SystemClock.elapsedRealtime()
        }
    @Volatile private var momentoFimFalaAssistenteMs: Long = 0L
    @Volatile private var detectorVoz: DetectorVoz? = null

    /** Prepara o detector de voz, se ainda não existir. */
    fun configurarDetector(context: Context) {
        // Only the application context is kept, so an Activity is not retained.
        if (detectorVoz == null) detectorVoz = DetectorVoz(context.applicationContext)
    }

    private fun liberarEfeitos() {
        try { aec?.release() }  catch (_: Exception) {}
        try { ns?.release() }   catch (_: Exception) {}
        try { agc?.release() }  catch (_: Exception) {}
        aec = null; ns = null; agc = null
    }

    /**
     * Emite pedaços de 100ms de áudio. Quando [vadAtivo] é true,
     * emite a fala detectada (detecção de energia simples) e, fora do standby, o áudio restante.
     * [isSomAtivo] indica se o assistente está falando ou processando (evitar loop de eco).
     * [isStandby] indica se o assistente está em standby (esperando escuta de wake word).
     * [onInicioFala] é chamado quando a fala é detectada.
     * [onFalaCancelada] é chamado quando a fala é muito curta e ignorada.
     * [onTurnoCompleto] é chamado após a fala com o PCM do turno em memória.
     * [onWakeWord] é chamado quando a wake word é detectada.
     */
    @SuppressLint("MissingPermission")
    fun iniciarCaptura(
        vadAtivo: Boolean = true,
        isSomAtivo: (() -> Boolean)? = null,
        isStandby: (() -> Boolean)? = null,
        onInicioFala: (() -> Unit)? = null,
        onFalaCancelada: (() -> Unit)? = null,
        onTurnoCompleto: ((ShortArray) -> Unit)? = null,
        onWakeWord: (() -> Unit)? = null
    ): Flow<ByteArray> = flow {
        // At 16 kHz, mono, 16-bit, 100 ms is 16000*2*0.1 = 3200 bytes, which is the chunk size
        // used throughout.
        val minBuf = AudioRecord.getMinBufferSize(
            TAXA_AMOSTRAGEM,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // Buffer de pelo menos quatro pedaços de 100ms evita underruns.
        val tamanhoBuffer = maxOf(minBuf, TAMANHO_PEDACO * 4)
        // Com eco cancelado, VOICE_COMMUNICATION vem primeiro; senão fica por último.
        val audioSources = if (ecoCancelado) {
            intArrayOf(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                MediaRecorder.AudioSource.MIC
            )
        } else {
            intArrayOf(
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                MediaRecorder.AudioSource.MIC,
                MediaRecorder.AudioSource.VOICE_COMMUNICATION
            )
        }
        var rec: AudioRecord? = null
        for (source in audioSources) {
            try {
                val candidate = AudioRecord(
                    source,
                    TAXA_AMOSTRAGEM,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    tamanhoBuffer
                )
                if (candidate.state == AudioRecord.STATE_INITIALIZED) {
                    rec = candidate
                    Log.d(TAG, "AudioRecord inicializado com sucesso (fonte: ${if (source == MediaRecorder.AudioSource.MIC) "MIC" else if (source == MediaRecorder.AudioSource.VOICE_RECOGNITION) "VOICE_RECOGNITION" else "VOICE_COMMUNICATION"}, buffer: ${tamanhoBuffer})")
                    break
                }
                // An uninitialized candidate is released before the next source is tried.
                candidate.release()
            } catch (e: Exception) {
                Log.w(TAG, "Falha ao tentar fonte $source: ${e.message}")
            }
        }
        val record = rec ?: run {
            Log.e(TAG, "ERRO CRÍTICO: Não foi possível inicializar AudioRecord em nenhuma fonte!")
            // If no source works, the flow completes without emitting. The try/finally below is
            // never reached.
            return@flow
        }
        val recFinal = record
        audioRecord = recFinal
        val sessionId = recFinal.audioSessionId
        // Effects from an earlier capture are released before new ones are bound to this session.
        liberarEfeitos()
        // Noise suppressor: remove ruídos constantes
        if (NoiseSuppressor.isAvailable()) {
            try { ns = NoiseSuppressor.create(sessionId)?.apply { enabled = true }
                Log.d(TAG, "NoiseSuppressor ativado: ${ns?.enabled}")
            } catch (e: Exception) { Log.w(TAG, "Erro ao ativar NoiseSuppressor: ${e.message}") }
        }
        // Automatic gain control: normaliza volume entre vozes diferentes
        if (AutomaticGainControl.isAvailable()) {
            try { agc = AutomaticGainControl.create(sessionId)?.apply { enabled = true }
                Log.d(TAG, "AutomaticGainControl ativado: ${agc?.enabled}")
            } catch (e: Exception) { Log.w(TAG, "Erro ao ativar AutomaticGainControl: ${e.message}") }
        }
        // AEC de hardware
        if (AcousticEchoCanceler.isAvailable()) {
            try { aec = AcousticEchoCanceler.create(sessionId)?.apply { enabled = true }
                Log.d(TAG, "AcousticEchoCanceler ativado: ${aec?.enabled}")
            } catch (e: Exception) { Log.w(TAG, "AcousticEchoCanceler não aplicável nesta fonte: ${e.message}") }
        }
        // Effects are attached before recording starts, so the first chunk is already processed.
        recFinal.startRecording()
        Log.d(TAG, "Captura de áudio iniciada (pedaços de 3200b, VAD=$vadAtivo, session=$sessionId)")
        val buffer = ByteArray(TAMANHO_PEDACO)
        val pilhaTurno = mutableListOf<ByteArray>()
        val preRollAntecipado = mutableListOf<ByteArray>()
        val filtroGraves = FiltroGraves()
        val detector = detectorVoz
        detector?.reiniciar()

        var framesSemBytes = 0
        var ultimoReinicioMs = 0L
        var pisoRuidoRMS = 80.0
        var estadoFala = 0 // 0 = silêncio, >0 = em fala (contador de pedaços restantes)
        var pedacosNoTurno = 0
        var frameCalibracao = 0
        var vozInterrupcaoMs = 0
        var framesInterrupcao = 0
        var ultimoFimFalaMs = 0L

        try {
            while (currentCoroutineContext().isActive) {
                // CHAMADA EM VÍDEO: solta o AudioRecord, espera a chamada acabar e volta a gravar.
                if (pausadaParaChamada) {
                    // The record is stopped but not released, so the same session and effects come
                    // back after the call.
                    recFinal.stop()
                    Log.i(TAG, "Microfone solto para a videochamada")
                    while (pausadaParaChamada && currentCoroutineContext().isActive) {
                        delay(200)
                    }
                    if (currentCoroutineContext().isActive) {
                        // Audio from before the call is discarded so it can't leak into pre-roll
                        // or wake word detection.
                        limparPreRoll()
                        wakeWordDetector.reiniciar()
                        recFinal.startRecording()
                        Log.i(TAG, "Microfone de volta à Aive depois da videochamada")
                    }
                    // This goes back to the top so the pause flag is checked again before any
                    // read.
                    continue
                }

                val lidos = recFinal.read(buffer, 0, buffer.size)
                // read returns a negative error code on failure (recorder dead or taken): it waits
                // one chunk's time and counts as a mute chunk, so the watchdog below restarts it.
                if (lidos == 0) continue
                if (lidos < 0) delay(100)
                
                // --- Watchdog de microfone mudo ------------------------------------
                // Leituras zeradas por ~3 s (30 pedaços) reiniciam a gravação,
                // no máximo uma vez a cada 10 s.
                val semVoz = lidos < 0 || pedacoTodoZero(buffer, lidos)
                if (semVoz) {
                    framesSemBytes++
                    val agora = SystemClock.elapsedRealtime()
                    // ultimoReinicioMs starts at 0, so the first restart only needs 10 s of
                    // uptime. Zeroed chunks before the 30th are still processed normally.
                    if (framesSemBytes >= PEDACOS_MUDO_REINICIAR && (agora - ultimoReinicioMs) > 10000) {
                        Log.w(TAG, "Microfone mudo há 3 s (outro app pegou o microfone?): reiniciando a gravação")
                        try {
                            recFinal.stop()
                            recFinal.startRecording()
                        } catch (e: Exception) {
                            Log.w(TAG, "Falha ao reiniciar o microfone: ${e.message}")
                        }
                        ultimoReinicioMs = agora
                        framesSemBytes = 0
                        // The chunk that triggered the restart is skipped.
                        continue
                    }
                } else {
                    if (framesSemBytes >= PEDACOS_MUDO_REINICIAR) Log.i(TAG, "Microfone voltou a captar som")
                    framesSemBytes = 0
                }
                if (lidos < 0) continue

                // Ordem: mic cru -> referência de eco -> FiltroGraves -> detector de voz -> VAD -> chunk.
                val agoraMs = SystemClock.elapsedRealtime()
                // The echo reference gets the raw mic data before the bass filter alters the
                // buffer.
                EcoAdaptativo.INSTANCE.adicionarMic(buffer, lidos)
                filtroGraves.aplicar(buffer, lidos)
                val score = detector?.analisar(buffer, lidos) ?: -1f
                // Sem detector (score negativo) qualquer pedaço conta como possível voz
                val pareceVoz = score < 0f || score >= PROBABILIDADE_VOZ
                val ehFalaAssistente = assistenteFalando
                    || agoraMs - momentoFimFalaAssistenteMs < EcoAdaptativo.INSTANCE.caudaEcoMs()
                if (ehFalaAssistente) {
                    var interrupcaoAceita = false
                    // Só aceita interrupção durante a fala do assistente com AEC ativo e eficaz.
                    if (ecoCancelado && (aec?.enabled == true) && EcoAdaptativo.INSTANCE.aecEficaz()) {
                        val rmsBruto = calcularEnergia(buffer, lidos)
                        val referenciaRecente = EcoAdaptativo.INSTANCE.referenciaRecente()
                        // The echo gain only learns while no interruption is building, so the
                        // user's own voice does not inflate the echo estimate.
                        if (framesInterrupcao == 0) {
                            EcoAdaptativo.INSTANCE.aprender(rmsBruto, referenciaRecente)
                        }
                        val ganhoEco = EcoAdaptativo.INSTANCE.ganho
                        // The floor is effectively 1500, because the inner maxOf already exceeds
                        // 1375. For example, gain 0.8 and reference 1000 give 0.8*1000*2.5 = 2000,
                        // so the threshold is 2000.
                        val limiarInterrupcao = maxOf(1375.0, maxOf(1500.0, ganhoEco * referenciaRecente * 2.5))

                        // Mantém os últimos 6 pedaços (600ms) antes da decisão
                        val bufferPedaco = buffer.copyOf(lidos)
                        preRollAntecipado.add(bufferPedaco)
                        while (preRollAntecipado.size > PREROLL_INTERRUPCAO_PEDACOS) {
                            preRollAntecipado.removeAt(0)
                        }

                        // Each loud, voice-like chunk adds 100 ms, and any other chunk takes away
                        // 50 ms. Four loud chunks in a row reach 400. Alternating loud and quiet
                        // chunks gain only 50 per pair, so they need about 16 chunks.
                        vozInterrupcaoMs = if (rmsBruto > limiarInterrupcao && pareceVoz) {
                            vozInterrupcaoMs + 100
                        } else {
                            maxOf(0, vozInterrupcaoMs - 50)
                        }
                        framesInterrupcao = if (vozInterrupcaoMs > 0) framesInterrupcao + 1 else 0

                        // Menos de 400ms de voz acima do eco: ainda é tratado como eco
                        if (vozInterrupcaoMs < INTERRUPCAO_MS && estadoFala == 0) {
                            wakeWordDetector.reiniciar()
                            emit(silencio)
                            continue
                        }
                        if (estadoFala == 0) {
                            Log.i(TAG_AUDIO, "Interrupção aceita (voz $vozInterrupcaoMs ms, detector ${"%.2f".format(score)})")
                        }
                        // O pedaço atual segue pelo caminho normal; emite só os anteriores
                        if (preRollAntecipado.size > 1) {
                            for (anterior in preRollAntecipado.dropLast(1)) {
                                emit(anterior)
                            }
                        }
                        preRollAntecipado.clear()
                        vozInterrupcaoMs = 0
                        interrupcaoAceita = true
                    }
                    // While the assistant or its echo tail is audible, the stream gets silence
                    // instead of mic audio. This keeps one chunk per read, and the whole turn
                    // state is dropped.
                    if (!interrupcaoAceita) {
                        emit(silencio)
                        preRollAntecipado.clear()
                        pilhaTurno.clear()
                        wakeWordDetector.reiniciar()
                        framesInterrupcao = 0
                        vozInterrupcaoMs = 0
                        estadoFala = 0
                        pedacosNoTurno = 0
                        continue
                    }
                }

                // The pre-roll and the turn keep their own copies, because the buffer is
                // overwritten on the next read.
                val pedaco = buffer.copyOf(lidos)
                
                // Armazena o último pedaço no ring buffer para pre-roll (atualização thread-safe)
                synchronized(ringBuffer) {
                    // At most 80 chunks (8 s) are kept. The oldest is dropped first.
                    if (ringBuffer.size >= MAX_RING_BUFFER_PEDACOS) {
                        ringBuffer.removeFirst()
                    }
                    ringBuffer.addLast(pedaco)
                }

                val isSomAtivo = isSomAtivo?.invoke() == true
                // With no callback, the state is treated as standby, so non-speech chunks are not
                // emitted.
                val isStandby = isStandby?.invoke() ?: true

                // Verifica a wake word em standby ou enquanto o assistente está ativo
                if (onWakeWord != null && (isStandby || isSomAtivo)) {
                    val detectado = wakeWordDetector.processarBytes(
                        buffer,
                        0,
                        lidos,
                        isSomAtivo,
                        pisoRuidoRMS
                    )
                    if (detectado) {
                        try {
                            onWakeWord.invoke()
                        } catch (e: Exception) {
                            Log.w(TAG, "Erro no callback onWakeWord: ${e.message}")
                        }
                    }
                }

                if (vadAtivo) {
                    val rms = calcularEnergia(buffer, lidos)
                    
                    // Calibração inicial do piso de ruído (primeiros 5 pedaços de 100ms)
                    if (frameCalibracao < 5) {
                        // The first chunk sets the floor outright. The next four blend in at 30%
                        // each. These five chunks (500 ms) are neither checked for voice nor
                        // emitted.
                        pisoRuidoRMS = if (frameCalibracao == 0) rms else (rms * 0.3 + pisoRuidoRMS * 0.7)
                        pisoRuidoRMS = pisoRuidoRMS.coerceIn(20.0, 1500.0)
                        frameCalibracao++
                        continue
                    }

                    // Atualiza piso de ruído adaptativo
                    val alphaPiso = if (isSomAtivo) {
                        if (rms < pisoRuidoRMS * 1.25) 0.4 else 0.15
                    } else {
                        if (rms < pisoRuidoRMS * 1.2) 0.15 else if (estadoFala == 0) 0.035 else 0.005
                    }
                    // While the assistant sound is active, the floor may rise up to 15000.
                    // Otherwise it is capped at 1500. Quiet chunks pull the floor down fast, and
                    // loud chunks during speech move it very slowly.
                    pisoRuidoRMS = (pisoRuidoRMS * (1.0 - alphaPiso) + rms * alphaPiso).coerceIn(20.0, if (isSomAtivo) 15000.0 else 1500.0)

                    // Limiar base de energia para o VAD (+20% sobre o piso calibrado)
                    val limiarBase = maxOf(LIMIAR_VOZ_BASE, pisoRuidoRMS * 1.2)
                    // Logo após o fim de um turno o limiar fica um pouco mais alto
                    val recemFalou = (agoraMs - ultimoFimFalaMs) < COOLDOWN_POS_TURNO_MS
                    val limiarBruto = when {
                        // With a floor of 500 (base 600), assistant sound without ducking gives
                        // max(1080, max(750, 1400)) = 1400.
                        isSomAtivo && !duckingAtivo -> maxOf(limiarBase * 1.8, maxOf(1.5 * pisoRuidoRMS, 1400.0))
                        isSomAtivo && duckingAtivo -> maxOf(1.15 * limiarBase, pisoRuidoRMS * 1.2)
                        recemFalou -> maxOf(1.15 * limiarBase, pisoRuidoRMS * 1.25)
                        else -> limiarBase
                    }

                    frameCalibracao++
                    if (frameCalibracao % 20 == 0) {
                        Log.d(TAG_AUDIO, "VAD: rms=${"%.1f".format(rms)}, piso=${"%.1f".format(pisoRuidoRMS)}, limiar=${"%.1f".format(limiarBruto)}, somAtivo=$isSomAtivo, ducking=$duckingAtivo, assistFalando=$assistenteFalando")
                    }

                    // Turno longo demais (80 pedaços): fecha à força
                    if (pedacosNoTurno >= MAX_PEDACOS_TURNO) {
                        ultimoFimFalaMs = SystemClock.elapsedRealtime()
                        if (pilhaTurno.isNotEmpty()) {
                            val shortsCombinados = converterBytesParaShorts(pilhaTurno)
                            try { onTurnoCompleto?.invoke(shortsCombinados) } catch (e: Exception) { Log.w(TAG, "Erro ao processar o turno de fala: ${e.message}") }
                            pilhaTurno.clear()
                        }
                        if (!isStandby) {
                            emit(pedaco)
                        }
                        estadoFala = 0
                        pedacosNoTurno = 0
                        continue
                    }

                    // Once speech has started, the detector score is no longer required, so only
                    // energy keeps the turn open.
                    if (rms > limiarBruto && (estadoFala > 0 || pareceVoz)) {
                        if (estadoFala == 0) {
                            Log.d(TAG_AUDIO, ">>> FALA DETECTADA: rms=${"%.1f".format(rms)} > limiar=${"%.1f".format(limiarBruto)}")
                            // While the assistant plays at full volume, speech start is not
                            // reported.
                            if (duckingAtivo || !isSomAtivo) {
                                try { onInicioFala?.invoke() } catch (_: Exception) {}
                            }
                        }
                        pilhaTurno.add(pedaco)
                        pedacosNoTurno++
                        estadoFala = PEDACOS_CAUDA // Tolerância de 200ms de silêncio dentro da fala
                        emit(pedaco)
                        continue
                    }

                    if (estadoFala > 0) {
                        estadoFala--
                        pedacosNoTurno++
                        pilhaTurno.add(pedaco)
                        emit(pedaco)
                        if (estadoFala == 0) {
                            // Fim do turno
                            val tamanhoTurno = pilhaTurno.size
                            Log.d(TAG_AUDIO, "<<< FIM DE FALA: $tamanhoTurno pedaços enviados, injetando silêncio")
                            ultimoFimFalaMs = SystemClock.elapsedRealtime()
                            if (pilhaTurno.size - PEDACOS_CAUDA >= 3) { // Mínimo ~300ms de fala (3 pedaços de 100ms), fora os 2 de tolerância
                                val shortsCombinados = converterBytesParaShorts(pilhaTurno)
                                try { onTurnoCompleto?.invoke(shortsCombinados) } catch (e: Exception) { Log.w(TAG, "Erro ao processar o turno de fala: ${e.message}") }
                            } else {
                                try { onFalaCancelada?.invoke() } catch (_: Exception) {}
                            }
                            pilhaTurno.clear()
                            pedacosNoTurno = 0
                        }
                        continue
                    }

                    // A leftover turn that never closed normally is thrown away here.
                    if (pilhaTurno.isNotEmpty()) {
                        pilhaTurno.clear()
                    }
                    // Outside standby, non-speech audio is still emitted so downstream gets a
                    // continuous stream. In standby, only speech goes out.
                    if (!isStandby) {
                        emit(pedaco)
                    }
                    pedacosNoTurno = 0
                } else {
                    emit(pedaco)
                }
            }
        } finally {
            // This runs on cancellation as well. It stops, releases effects and the record, and
            // resets the wake word so the next capture starts clean.
            try { recFinal.stop() } catch (e: Exception) { Log.w(TAG, "Erro ao parar gravação: ${e.message}") }
            liberarEfeitos()
            recFinal.release()
            audioRecord = null
            wakeWordDetector.reiniciar()
            Log.d(TAG, "Captura de áudio encerrada")
        }
    }.flowOn(Dispatchers.IO)

    /**
     * This only empties the pre-roll. Recording ends when the collecting coroutine is cancelled.
     */
    fun pararCaptura() {
        limparPreRoll()
    }

    fun limparPreRoll() {
        synchronized(ringBuffer) {
            ringBuffer.clear()
        }
    }

    private fun converterBytesParaShorts(pedacos: List<ByteArray>): ShortArray {
        val totalBytes = pedacos.sumOf { it.size }
        val totalSamples = totalBytes / 2
        val resultado = ShortArray(totalSamples)
        var selIdx = 0
        for (p in pedacos) {
            var i = 0
            // Pairs are read as little-endian. The low byte is masked and the high byte keeps its
            // sign. For example, 0x34,0x12 gives 4660 and 0xFF,0xFF gives -1. An odd trailing byte
            // is dropped.
            while (i + 1 < p.size && selIdx < totalSamples) {
                // Little-endian
                val l = p[i].toInt() and 0xff
                val h = p[i + 1].toInt()
                resultado[selIdx++] = ((h shl 8) or l).toShort()
                i += 2
            }
        }
        return resultado
    }

    /** Energia RMS de um pedaço PCM 16-bit little-endian. */
    private fun calcularEnergia(pcm: ByteArray, length: Int): Double {
        var soma = 0.0
        var i = 0
        while (i + 1 < length) {
            val lowByte = pcm[i].toInt() and 0xff
            val highByte = pcm[i + 1].toInt()
            val sample = (highByte shl 8) or lowByte
            // A sample is at most 32768 in magnitude, so its square (1,073,741,824) still fits in
            // Int before the conversion to Double.
            soma += (sample * sample).toDouble()
            i += 2
        }
        val amostras = length / 2
        // A steady sample value of 1000 gives RMS 1000. With an odd length, the last byte is
        // ignored.
        return if (amostras > 0) kotlin.math.sqrt(soma / amostras) else 0.0
    }
}
