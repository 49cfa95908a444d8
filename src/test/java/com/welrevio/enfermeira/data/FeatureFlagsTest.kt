/*
 * Checks which features can be switched by voice, that a change lands in the feature's own state,
 * and the summary given to the agent. FeatureFlags keeps the preferences of the first context it
 * was started with in the process.
 */
package com.welrevio.enfermeira.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureFlagsTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun vozSoMudaOsRecursosPermitidosEOValorFicaGuardado() {
        FeatureFlags.inicializar(contexto)
        assertFalse("envio_logs" in FeatureFlags.PERMITIDOS_POR_VOZ)
        // definir returns false for detector_queda; for eco_chamada it returns true.
        assertFalse(FeatureFlags.definir("detector_queda", true))

        // FeatureFlags guarda as preferências do primeiro contexto do processo (outro teste pode tê-lo iniciado).
        assertTrue(FeatureFlags.definir("eco_chamada", false))
        // Turning eco_chamada off must reach EcoChamada.ativo right away.
        assertFalse(EcoChamada.ativo)
        assertTrue(FeatureFlags.definir("eco_chamada", true))
        assertTrue(EcoChamada.ativo)
        // The summary carries the readable name and the state together with the key.
        assertTrue(FeatureFlags.resumoParaAgente().contains("eco_chamada (Cancelamento de Eco): ligado"))
    }
}
