/*
 * Drives MainActivity under Robolectric the way a user would. Each test opens a fresh activity
 * with abrir, then types into fields and clicks controls found by their visible labels. It then
 * checks what the screen shows and what the app stored, reading Parentes, AgendaCuidados and
 * SecureConfigStore back through the application context. The tests cover the opening home screen,
 * saving a relative and a medicine, saving the device token in settings, and signing out back to
 * the login screen.
 */
package com.welrevio.enfermeira.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.MainActivity
import com.welrevio.enfermeira.data.AgendaCuidados
import com.welrevio.enfermeira.data.Parente
import com.welrevio.enfermeira.data.Parentes
import com.welrevio.enfermeira.data.SecureConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// Sandbox próprio (gráficos nativos): a MainActivity inicia objetos do processo, como FeatureFlags.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TelasTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * content is laid out before any label is searched.
     */
    private fun abrir() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun abreNaTelaInicial() {
        val textos = abrir().textos()
        // The whole text list is the failure message, so a failing run shows what the screen held.
        assertTrue(textos.toString(), "Chamar a família" in textos && "Nome do parente" in textos)
    }

    @Test
    fun parenteERemedioDaTelaInicialSaoSalvos() {
        val tela = abrir()
        tela.digitar("Nome do parente", "Ana")
        tela.digitar("Telefone com DDD (é o código do cuidador)", "(11) 91234-5678")
        tela.clicar("Adicionar parente")
        tela.digitar("Nome do remédio (ex: Losartana)", "Losartana")
        tela.digitar("Dose ou quantidade (ex: 50mg, 1 cp)", "50mg")
        tela.digitar("Horário (ex: 08:00, 14:00, 20:00)", "8h")
        tela.clicar("Adicionar remédio")

        // The typed "(11) 91234-5678" is expected back as digits only, "11912345678", in both of
        // Parente's last two fields.
        assertTrue(Parente("Ana", "11912345678", "11912345678") in Parentes.INSTANCE.carregar(contexto))
        val remedio = AgendaCuidados.listar(contexto).single { it.nome == "Losartana" }
        // The typed hour "8h" must be stored in normalized form as "08:00".
        assertEquals("50mg" to "08:00", remedio.dose to remedio.horario)
        // The home list line joins name, dose and time as "Losartana 50mg · 08:00".
        assertTrue("Losartana 50mg · 08:00" in tela.textos())
    }

    @Test
    fun configuracoesSalvamOTokenDoAparelho() {
        val tela = abrir()
        tela.clicar("Configurações")
        tela.digitar("Token do aparelho", "  token-do-aparelho ")
        tela.clicar("Salvar")
        // The typed token has spaces around it and must be stored trimmed.
        assertEquals("token-do-aparelho", SecureConfigStore(contexto).acessoServidor?.token)
        // After saving, the screen must be back on the home screen.
        assertTrue("Chamar a família" in tela.textos())
    }

    @Test
    fun desconectarVoltaParaOLogin() {
        val tela = abrir()
        tela.clicar("Configurações")
        tela.clicar("Desconectar")
        val textos = tela.textos()
        assertTrue(textos.toString(), "Entrar com Google" in textos)
    }
}
