/*
 * Checks how Parentes saves relatives and builds an identity from a phone number.
 */
package com.welrevio.enfermeira.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParentesTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun salvaECarregaAFamiliaComOCelularComoToken() {
        // Ana's phone is given with +55 and punctuation, and Rui has no phone.
        Parentes.INSTANCE.salvar(contexto, listOf(
            Parente("Ana", "cuidador-antigo", "+55 (11) 91234-5678"),
            Parente("Rui", "cuidador-rui")
        ))
        val lista = Parentes.INSTANCE.carregar(contexto)
        // A phone is reduced to its national digits and replaces the old token: "+55 (11)
        // 91234-5678" becomes "11912345678". Without a phone the token stays and the phone is "".
        assertEquals(listOf(
            Parente("Ana", "11912345678", "11912345678"),
            Parente("Rui", "cuidador-rui", "")
        ), lista)
        // True because Ana has a phone.
        assertEquals(true, Parentes.INSTANCE.temTelefoneDeEmergencia(contexto))
    }

    @Test
    fun identidadeIgualParaOMesmoCelularEscritoDeOutroJeito() {
        val id = Parentes.INSTANCE.identidadeDoParente("(11) 91234-5678")
        // With or without +55 and punctuation, the same number gives the same identity, 25
        // characters long.
        assertEquals(id, Parentes.INSTANCE.identidadeDoParente("+55 11 91234-5678"))
        assertEquals(25, id.length)
    }
}
