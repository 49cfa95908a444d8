/*
 * Starts audio capture for a conversation and defines handlers for user speech starting, speech
 * stopping, a closed turn and a wake word. The speech handlers share usuarioFalando and two
 * last-interaction timestamps on service, and refresh the timestamps only when the device is not
 * playing sound. Inactivity timeouts restart only while the session is ATIVO.
 */
package com.welrevio.enfermeira

import android.util.Log

import com.welrevio.enfermeira.data.EstadoSessao

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal suspend fun iniciarRecursosDaConversa(service: VoiceService) {
    // collect suspends until the capture flow ends or is cancelled, and each frame is dropped
    // unless the session is ATIVO and no stop was requested.
    service.audioCapture.iniciarCaptura(
        isSomAtivo = VoiceServiceThunk(service, 8) as () -> Boolean,
        isStandby = VoiceServiceThunk(service, 9) as () -> Boolean,
        onInicioFala = VoiceServiceThunk(service, 10) as () -> Unit,
        onFalaCancelada = VoiceServiceThunk(service, 11) as () -> Unit,
        onTurnoCompleto = VoiceServiceUnaryThunk(service, 3) as (ShortArray) -> Unit,
        onWakeWord = VoiceServiceThunk(service, 12) as () -> Unit
    ).collect(object : FlowCollector<ByteArray> {
        override suspend fun emit(value: ByteArray) {
            if (service.estadoSessao == EstadoSessao.ATIVO && !service.paradaSolicitada.get()) {
                service.geminiClient.enviarAudio(value)
            }
        }
    })
}

internal fun aoUsuarioFalar(service: VoiceService) {
    service.usuarioFalando = true
    service.registrarAtividade()

    // Só conta como fala do usuário se o aparelho não estiver tocando som
    val somDoAparelhoAtivo = service.isSomDoAparelhoAtivo()
    if (!somDoAparelhoAtivo) {
        service.ultimoMomentoFalaOuMusicaMs = System.currentTimeMillis()
        service.ultimoMomentoInteracaoUsuarioMs = System.currentTimeMillis()
    }

    if (service.estadoSessao == EstadoSessao.ATIVO) {
        service.reiniciarTimeoutInatividade()
    }

    // Silencia voz do assistente imediatamente se o usuário falar (interrupção)
    if (service.audioPlayback.estaTocando() || service.audioCapture.assistenteFalando) {
        Log.d("CELESTE", "Usuário começou a falar: silenciando voz do assistente imediatamente.")
        service.audioPlayback.limpar()
        service.audioCapture.assistenteFalando = false
    }

    // Silencing is launched on Main in service.escopo, so this handler returns without waiting for
    // it.
    if (somDoAparelhoAtivo && service.estadoSessao == EstadoSessao.ATIVO) {
        service.escopo.launch(Dispatchers.Main) {
            silenciarVozDoAssistente(service)
        }
    }
}

internal fun aoUsuarioPararDeFalar(service: VoiceService) {
    service.usuarioFalando = false
    // Only DORMINDO launches the dormancy-return check, and other states just clear the speaking
    // flag.
    if (service.estadoSessao == EstadoSessao.DORMINDO) {
        service.escopo.launch(Dispatchers.Main) {
            verificarRetornoDormencia(service)
        }
    }
}

/**
 * Does the same bookkeeping as speech start but does not interrupt playback, and the turn samples
 * are unused.
 */
internal fun aoFecharBolhaHeuristica(service: VoiceService, @Suppress("UNUSED_PARAMETER") turno: ShortArray) {
    service.usuarioFalando = false
    if (!service.isSomDoAparelhoAtivo()) {
        service.ultimoMomentoFalaOuMusicaMs = System.currentTimeMillis()
        service.ultimoMomentoInteracaoUsuarioMs = System.currentTimeMillis()
    }
    if (service.estadoSessao == EstadoSessao.ATIVO) {
        service.reiniciarTimeoutInatividade()
    }
}

/**
 * Wakes the assistant with mode wake_word without checking the session state.
 */
internal fun aoOuvirWakeWord(service: VoiceService) {
    Log.i("CELESTE", "Gatilho de Wake-Word recebido do AudioCapture!")
    service.acordarAssistente(modo = "wake_word")
}
