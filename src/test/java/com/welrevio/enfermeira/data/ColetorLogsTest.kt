package com.welrevio.enfermeira.data

import android.content.Context
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.MainActivity
import com.welrevio.enfermeira.stubs.Servidores
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Registros e falhas do app chegam ao servidor do app substituto (stubs/servidores) pelo logcat substituto (stubs/bin). */
@RunWith(RobolectricTestRunner::class)
// Sandbox só deste teste (o pacote não existe; só separa a chave): o ColetorLogs, um object, começa sem o laço de outro teste.
@Config(instrumentedPackages = ["sandbox.coletorlogs"])
class ColetorLogsTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val servidores = Servidores().iniciar().apontar(contexto)
    private val pasta = File(contexto.filesDir, "logs_pendentes")

    @After
    fun descer() = servidores.parar()

    private fun recebidos(tipo: String) = servidores.app.recebidos("logs").filter { it.getString("tipo") == tipo }.map { it.getString("texto") }

    private fun falhas() = pasta.list()!!.filter { it.startsWith("falha-") }

    @Test
    fun registrosVaoAoAbrirEFalhaSalvaVaiNoEnvioSeguinte() {
        Log.i("CELESTE", "linha do ColetorLogsTest")
        // A abertura do app coleta e envia na hora (primeiro ciclo).
        Robolectric.buildActivity(MainActivity::class.java).setup()
        esperarAte { recebidos("log").any { "I/CELESTE: linha do ColetorLogsTest" in it } }

        // A falha passa pelo tratador que o ColetorLogs instalou: ele a salva e segue ao anterior (o Robolectric não põe um).
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("falha do teste"))
        assertEquals(1, falhas().size)
        // O próximo ciclo só viria em 1 min: o envio imediato manda a falha primeiro, como a reabertura.
        ColetorLogs.enviarAgora()
        esperarAte { falhas().isEmpty() }
        assertTrue(recebidos("falha").single().contains("java.lang.IllegalStateException: falha do teste"))
    }
}
