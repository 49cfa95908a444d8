/*
 * Exercises the app's network clients end to end against the local servers from Servidores:
 * opening a live session, a live voice conversation with a tool call, weather, news feeds, place
 * search and web search. JUnit builds a fresh instance for each test, so every test starts its own
 * servers, which apontar ties to the context, and the After method stops them. Most tests read the
 * server access from SecureConfigStore after that setup. They then check both what the client
 * returns and what the servers recorded.
 */
package com.welrevio.enfermeira.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.stubs.Servidores
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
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
    /**
     * Built once per test method, because JUnit creates a new instance for each test, so no server
     * state carries over between tests.
     */
    private val servidores = Servidores().iniciar().apontar(contexto)

    @After
    fun descer() = servidores.parar()

    @Test
    fun abreSessaoLiveComOTokenGuardadoERecusaOutro() {
        // The !! fails the test at once if the context holds no stored server access.
        val acesso = SecureConfigStore(contexto).acessoServidor!!
        val sessao = acesso.abrirSessao()
        assertEquals(servidores.live.endereco, sessao.endereco)
        assertEquals("celeste", servidores.app.recebidos("sessao").single().getString("agente"))
        // Only the token changes in the copy; the session must then fail with an IOException whose
        // message carries the 401 status.
        val erro = runCatching { acesso.copy(token = "outro").abrirSessao() }.exceptionOrNull()
        // When runCatching caught nothing, erro is null, the is-check is false and the test fails.
        assertTrue(erro is IOException && erro.message!!.contains("401"))
    }

    @Test
    fun conversaAoVivoERespondeAFerramentaPedida() {
        val sessao = SecureConfigStore(contexto).acessoServidor!!.abrirSessao()
        val respostas = LinkedBlockingQueue<String>()
        val cliente = GeminiLiveClient()
        // The callback fires off the test thread, so replies go into a blocking queue that the
        // test can wait on with a timeout.
        cliente.aoTranscrever = { _, resposta -> respostas.put(resposta) }
        // Only onAcaoSolicitada gives a real answer, and only for consultar_hora_atual; every
        // other callback is a no-op.
        cliente.conectar(
            sessao, "Você é a Celeste.", onConectado = {}, onAudioRecebido = {}, onTextoRecebido = {},
            onTurnoFinalizado = {}, onInterrompido = {}, onLerTelaSolicitado = { "" }, onVerTelaSolicitado = { null },
            onConfigurarRecurso = { _, _ -> "" }, onListarRecursos = { "" }, onConsultarLocalizacao = { "" },
            onAcaoSolicitada = { nome, _ -> if (nome == "consultar_hora_atual") "São 10h" else "?" },
            onUsoRegistrado = {}, onErro = {}, onFechado = {}, onEncerramentoProximo = {},
        )
        // Polls every 20 ms for up to 5 s; the loop does not fail on its own, so a missing
        // connection shows up in the assertions that follow.
        val limite = System.currentTimeMillis() + 5_000
        while (!cliente.conectada() && System.currentTimeMillis() < limite) Thread.sleep(20)
        // single() also requires that exactly one setup message reached the live server, and that
        // message must contain the system prompt.
        assertTrue(servidores.live.setups.single().toString().contains("Você é a Celeste."))
        cliente.enviarAvisoSistema("Lembre a pessoa de beber água.")
        // poll returns null after 5 s without a reply, which fails the equality.
        assertEquals("Entendi: Lembre a pessoa de beber água.", respostas.poll(5, TimeUnit.SECONDS))
        // The server issues the tool call and returns its id; the client's reply is then looked up
        // by that id, and its resultado field must hold the callback's text.
        val id = servidores.live.chamarFerramenta("consultar_hora_atual")
        assertEquals("São 10h", servidores.live.respostaFerramenta(id)!!.getString("resultado"))
        cliente.desconectar()
    }

    @Test
    fun climaDoLugarMaisPertoDaPosicao() {
        // The expected sentence joins current temperature, condition, feels-like, maximum and
        // minimum from what the server returns for these coordinates.
        assertEquals(
            "Agora está 24 graus, com chuva moderada, com sensação de 26 graus. Hoje a máxima é 28 e a mínima 18 graus",
            WeatherClient.INSTANCE.consultar(-23.56, -46.65),
        )
    }

    @Test
    fun manchetesENoticiasDeSaudeDosFeeds() {
        // The feed text is split into lines, and exactly five headlines are expected, numbered
        // from 1.
        val manchetes = NewsRssClient.buscarManchetes(forcarAtualizacao = true)!!.lines()
        assertEquals(5, manchetes.size)
        assertEquals("1. Frente fria traz chuva e queda de temperatura ao Sudeste - g1", manchetes[0])
        assertEquals(
            "1. Campanha de vacinação contra a gripe é prorrogada para idosos (Ministério da Saúde)",
            NewsRssClient.buscarNoticiasSaude()!!.lines()[0],
        )
    }

    /**
     * runBlocking gives the body a coroutine scope for the BuscaLugares calls, which return Result
     * values.
     */
    @Test
    fun hospitaisPertoSugeridosEDetalhados() = runBlocking {
        // BuscaLugares.perto takes no coordinates, so the saved GPS position must be stored before
        // the call.
        SecureConfigStore(contexto).saveUltimasCoordenadasGps(-23.55, -46.64)
        // List equality also checks the order of the nearby places.
        assertEquals(listOf("h-santacasa", "h-hc", "h-hsp", "h-tatuape"), BuscaLugares.perto(contexto).getOrThrow().map { it.id })
        // The same session object is passed to both sugerir and detalhes.
        val sessao = BuscaLugares.novaSessao()
        val sugestao = BuscaLugares.sugerir(contexto, "santa casa", sessao).getOrThrow().first()
        assertEquals("Santa Casa de São Paulo", sugestao.nome)
        assertEquals("(11) 5555-0103", BuscaLugares.detalhes(contexto, sugestao.id, sessao).getOrThrow().telefone)
        // An unknown id gives a failed Result whose message is checked, not a thrown exception.
        assertEquals("Lugar não encontrado", BuscaLugares.detalhes(contexto, "outro", sessao).exceptionOrNull()?.message)
    }

    @Test
    fun cotacaoSoQuandoAPerguntaFalaDeMoeda() {
        val acesso = SecureConfigStore(contexto).acessoServidor!!
        // A currency question must bring a quote in reais.
        assertTrue(WebSearchClient.pesquisar(acesso, "cotação do euro hoje").contains("Euro: R$"))
        // Europa contains the letters of euro, so this checks that a place name alone does not
        // trigger the currency quote.
        assertTrue(!WebSearchClient.pesquisar(acesso, "onde tem neurologista na Europa").contains("R$"))
    }
}
