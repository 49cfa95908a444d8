/*
 * Forwards each byte-array frame to geminiClient only while the session is ATIVO and no stop was
 * requested, dropping it otherwise.
 */
package com.welrevio.enfermeira

import com.welrevio.enfermeira.data.EstadoSessao

import kotlinx.coroutines.flow.FlowCollector

class AudioFrameCollector(private val service: VoiceService) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) {
        if (service.estadoSessao == EstadoSessao.ATIVO && !service.paradaSolicitada.get()) {
            service.geminiClient.enviarAudio(value)
        }
    }
}
