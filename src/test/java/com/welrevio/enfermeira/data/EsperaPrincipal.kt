package com.welrevio.enfermeira.data

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Roda a thread principal (Robolectric) até [condicao] valer, com as threads de IO correndo de verdade; falha em 10 s. */
fun esperarAte(condicao: () -> Boolean) {
    val limite = System.nanoTime() + 10_000_000_000L
    while (!condicao()) {
        assertTrue("a condição não chegou", System.nanoTime() < limite)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
