package com.welrevio.enfermeira.data

import kotlin.math.roundToInt

/**
 * Corta os graves do microfone (PCM16 mono, 16 kHz) no próprio buffer: ronco, vento e
 * batidas abaixo de ~120 Hz. Passa-altas de primeira ordem; guarda o estado entre pedaços.
 */
class FiltroGraves {
    private var entradaAnterior = 0.0
    private var saidaAnterior = 0.0

    fun aplicar(pcm: ByteArray, tamanho: Int) {
        var i = 0
        while (i + 1 < tamanho) {
            val x = ((pcm[i].toInt() and 0xFF) or (pcm[i + 1].toInt() shl 8)).toShort().toDouble()
            val y = ALFA * (saidaAnterior + x - entradaAnterior)
            entradaAnterior = x
            saidaAnterior = y
            val v = y.roundToInt().coerceIn(-32768, 32767)
            pcm[i] = v.toByte()
            pcm[i + 1] = (v shr 8).toByte()
            i += 2
        }
    }

    private companion object {
        /** RC/(RC + dt) para corte em 120 Hz a 16 kHz. */
        const val ALFA = 0.955
    }
}
