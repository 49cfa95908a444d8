/*
 * Starts a family conference for the given relatives through ConferenciaFamilia, passing the
 * emergency flag and two TelaConferenciaAction values built with 0 and 1.
 */
package com.welrevio.enfermeira.ui.casa

import android.content.Context
import com.welrevio.enfermeira.VoiceService
import com.welrevio.enfermeira.data.ConferenciaFamilia
import com.welrevio.enfermeira.data.Parente

/** Inicia a conferência com a família; os callbacks pausam e retomam o VoiceService. */
class TelaConferenciaChamada(
    private val context: Context,
    private val participantes: List<Parente>,
    private val emergencia: Boolean,
) {
    fun iniciarConferencia() {
        ConferenciaFamilia.iniciar(
            context,
            participantes,
            emergencia,
            TelaConferenciaAction(0),
            TelaConferenciaAction(1),
        )
    }

    companion object {
        /**
         * Both hooks do nothing while VoiceService.instancia is null. They differ only in the
         * flag: true pauses and false resumes.
         */
        fun pausarVozChamadaFamilia() {
            VoiceService.instancia?.pausarParaChamadaFamilia(true)
        }

        fun retomarVozChamadaFamilia() {
            VoiceService.instancia?.pausarParaChamadaFamilia(false)
        }
    }
}
