package com.welrevio.enfermeira.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.stubs.Servidores
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Os clientes do app contra os stand-ins de stubs/servidores, pela configuração guardada e por RedeHttp.base. */
@RunWith(RobolectricTestRunner::class)
class ClientesDosServidoresTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val servidores = Servidores().iniciar().apontar(contexto)

    @After
    fun descer() = servidores.parar()

    @Test
    fun abreSessaoLiveComOTokenGuardadoERecusaOutro() {
        val acesso = SecureConfigStore(contexto).acessoServidor!!
        val sessao = acesso.abrirSessao()
        assertEquals(servidores.live.endereco, sessao.endereco)
        assertEquals("celeste", servidores.app.recebidos("sessao").single().getString("agente"))
        val erro = runCatching { acesso.copy(token = "outro").abrirSessao() }.exceptionOrNull()
        assertTrue(erro is IOException && erro.message!!.contains("401"))
    }
}
