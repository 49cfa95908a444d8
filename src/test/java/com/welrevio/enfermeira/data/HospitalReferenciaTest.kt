/*
 * Saving the reference hospital must reach the app server in both the caregiver and pairing
 * messages, and come back when the family data is read. The saving runs in the background.
 */
package com.welrevio.enfermeira.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.stubs.Servidores
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * JUnit creates a new instance per test, so the servers in the fields are started for each test
 * and stopped in descer.
 */
@RunWith(RobolectricTestRunner::class)
class HospitalReferenciaTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val servidores = Servidores().iniciar().apontar(contexto)

    @After
    fun descer() = servidores.parar()

    @Test
    fun hospitalSalvoChegaAosCuidadoresEVoltaNaFamilia() {
        // A relative must exist before saving the hospital, since the family data read at the end
        // lists her.
        Parentes.INSTANCE.salvar(contexto, listOf(Parente("Maria", "cuidador-maria")))
        HospitalReferencia.salvar(contexto, "Santa Casa", "Rua Dr. Cesário Mota Jr., 112", "11 2176-7000", lat = -23.54, lng = -46.65)
        // The sends run in the background, so the test waits for the pairing message before
        // reading either one.
        esperarAte { servidores.app.recebidos("parear").isNotEmpty() }
        val enviado = servidores.app.recebidos("cuidador").single().getJSONObject("hospital")
        // A delta of 0.0 requires the exact latitude that was saved.
        assertEquals(-23.54, enviado.getDouble("lat"), 0.0)
        assertEquals("Santa Casa", servidores.app.recebidos("parear").single().getJSONObject("hospital").getString("nome"))

        // The family data returns one JSON with both the saved relatives and the hospital.
        val familia = PlantaoFamilia.familia(contexto)!!
        assertEquals("Maria", familia.getJSONArray("familia").getJSONObject(0).getString("nome"))
        assertEquals("11 2176-7000", familia.getJSONObject("hospital").getString("telefone"))
    }
}
