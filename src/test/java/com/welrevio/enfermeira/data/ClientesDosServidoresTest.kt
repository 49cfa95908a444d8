package com.welrevio.enfermeira.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.stubs.Servidores
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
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

    @Test
    fun conversaAoVivoERespondeAFerramentaPedida() {
        val sessao = SecureConfigStore(contexto).acessoServidor!!.abrirSessao()
        val respostas = LinkedBlockingQueue<String>()
        val cliente = GeminiLiveClient()
        cliente.aoTranscrever = { _, resposta -> respostas.put(resposta) }
        cliente.conectar(
            sessao, "Você é a Celeste.", onConectado = {}, onAudioRecebido = {}, onTextoRecebido = {},
            onTurnoFinalizado = {}, onInterrompido = {}, onLerTelaSolicitado = { "" }, onVerTelaSolicitado = { null },
            onConfigurarRecurso = { _, _ -> "" }, onListarRecursos = { "" }, onConsultarLocalizacao = { "" },
            onAcaoSolicitada = { nome, _ -> if (nome == "consultar_hora_atual") "São 10h" else "?" },
            onUsoRegistrado = {}, onErro = {}, onFechado = {}, onEncerramentoProximo = {},
        )
        val limite = System.currentTimeMillis() + 5_000
        while (!cliente.conectada() && System.currentTimeMillis() < limite) Thread.sleep(20)
        assertTrue(servidores.live.setups.single().toString().contains("Você é a Celeste."))
        cliente.enviarAvisoSistema("Lembre a pessoa de beber água.")
        assertEquals("Entendi: Lembre a pessoa de beber água.", respostas.poll(5, TimeUnit.SECONDS))
        val id = servidores.live.chamarFerramenta("consultar_hora_atual")
        assertEquals("São 10h", servidores.live.respostaFerramenta(id)!!.getString("resultado"))
        cliente.desconectar()
    }
}
