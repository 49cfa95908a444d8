/*
 * Compares DetectorVoz's output for one second of silence with its output for Portuguese speech,
 * synthesized with espeak-ng and converted with sox; both tools must be installed for fala to run.
 * The detector is reset between the two inputs.
 */
package com.welrevio.enfermeira.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DetectorVozTest {
    /** Fala sintetizada pelo espeak-ng, convertida pelo sox em PCM16 16 kHz mono. */
    private fun fala(): ByteArray = ProcessBuilder("bash", "-c",
        "espeak-ng -v pt-br --stdout 'Bom dia, Celeste. Como você está hoje?' | sox -t wav - -r 16000 -c 1 -b 16 -e signed-integer -t raw -")
        .start().inputStream.use { it.readBytes() }

    @Test
    fun falaTemProbabilidadeMaiorQueSilencio() {
        val detector = DetectorVoz(ApplicationProvider.getApplicationContext())
        assertTrue(detector.ativo)
        // 32000 zero bytes are 16000 PCM16 samples, one second at 16 kHz in the same format as
        // fala.
        val silencio = ByteArray(32000)
        val pSilencio = detector.analisar(silencio, silencio.size)
        // Reset so state built up while analysing the silence does not affect the speech result.
        detector.reiniciar()
        val voz = fala()
        val pVoz = detector.analisar(voz, voz.size)
        // Speech must score above 0.5 and silence at most 0.1; the message shows both values on
        // failure.
        assertTrue("voz $pVoz, silêncio $pSilencio", pVoz > 0.5f && pSilencio in 0f..0.1f)
    }
}
