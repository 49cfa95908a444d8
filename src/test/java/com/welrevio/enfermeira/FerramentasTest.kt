/*
 * Robolectric tests that start VoiceService against the local servers from Servidores. The live
 * endpoint then calls a tool by name with JSON arguments, and each test checks the toolResponse
 * the service sends back plus side effects in the stores, started activities, audio and the app
 * server. Each test gets its own Servidores and service. conectar waits for the session before the
 * test runs, and encerrar destroys the service, drains the main looper and only then stops the
 * servers.
 */
package com.welrevio.enfermeira

import android.app.Application
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.data.AgendaCuidados
import com.welrevio.enfermeira.data.ConferenciaFamilia
import com.welrevio.enfermeira.data.EstadoSessao
import com.welrevio.enfermeira.data.Parente
import com.welrevio.enfermeira.data.Parentes
import com.welrevio.enfermeira.data.SecureConfigStore
import com.welrevio.enfermeira.stubs.Servidores
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Cada grupo de ferramentas pedido pelo modelo stand-in, pela sessão real do VoiceService até o toolResponse. */
@RunWith(RobolectricTestRunner::class)
class FerramentasTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Built once per test, since JUnit makes a new instance for each test, and pointed at app
     * before conectar creates the service.
     */
    private val servidores = Servidores().iniciar().apontar(app)
    private lateinit var servico: VoiceService

    @Before
    fun conectar() {
        // The coordinates are saved before the service is built, so they are already in the store
        // when the weather tool is asked for in climaDaPosicaoHoraDeBrasiliaEPesquisaQueConta.
        SecureConfigStore(app).saveUltimasCoordenadasGps(-23.56, -46.65)
        servico = Robolectric.buildService(VoiceService::class.java).create().get()
        // No tool can be called until geminiClient.conectada() turns true, so every test starts
        // from a connected session.
        esperar { servico.geminiClient.conectada() }
    }

    @After
    fun encerrar() {
        // Order matters: the service goes first so it stops talking to the servers, and the
        // servers stop last.
        servico.onDestroy()
        shadowOf(Looper.getMainLooper()).idle() // o que onDestroy posta (a borda sai da tela)
        servidores.parar()
    }

    /**
     * Polls condicao against a wall-clock deadline 15 000 ms ahead. Each round idles the main
     * looper so posted work runs, then sleeps 20 ms. Once the deadline passes, check throws
     * IllegalStateException with "Tempo esgotado".
     */
    private fun esperar(condicao: () -> Boolean) {
        val fim = System.currentTimeMillis() + 15_000
        while (!condicao()) {
            check(System.currentTimeMillis() < fim) { "Tempo esgotado" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** O modelo pede a ferramenta; devolve o `response` do toolResponse. */
    private fun ferramenta(nome: String, args: String = "{}"): JSONObject {
        // The returned id ties the later toolResponse to this one call.
        val id = servidores.live.chamarFerramenta(nome, JSONObject(args))
        var resposta: JSONObject? = null
        // The also keeps each poll's result, so when esperar returns, resposta holds the non-null
        // response and the !! below does not throw.
        esperar { servidores.live.respostaFerramenta(id, 20).also { resposta = it } != null }
        return resposta!!
    }

    /**
     * For tools that answer with resultado; if the response carries only erro, getString throws
     * JSONException.
     */
    private fun resultado(nome: String, args: String = "{}") = ferramenta(nome, args).getString("resultado")

    @Test
    fun agendaDeRemediosAdicionaMarcaELista() {
        assertEquals("Remédio Losartana agendado para as 08:00.",
            resultado("agenda_remedios", """{"acao":"adicionar","nome":"Losartana","dose":"50 mg","horario":"08:00"}"""))
        val remedio = AgendaCuidados.listar(app).single()
        assertEquals("Losartana" to "08:00", remedio.nome to remedio.horario)
        // The name is sent in lower case, yet the answer uses the stored spelling, so the lookup
        // must not depend on case.
        assertEquals("Anotei que Losartana foi tomado.", resultado("agenda_remedios", """{"acao":"marcar_tomado","nome":"losartana"}"""))
        assertTrue(resultado("agenda_remedios", """{"acao":"listar"}""").startsWith("Losartana 50 mg às 08:00 (id ${remedio.id}), tomado por último em "))
    }

    @Test
    fun tarefaAgendadaFerramentaCriadaPelaVozEOrdemPermanente() {
        resultado("agendar_tarefa", """{"acao":"criar","texto":"lembrar de regar as plantas","tipo":"diario","hora":"09:00"}""")
        assertTrue(resultado("agendar_tarefa", """{"acao":"listar"}""").contains("lembrar de regar as plantas"))
        // Defines a voice-made tool whose single step calls agenda_remedios, with {nome} filled in
        // from the call's argument. It is then called as minha_vitamina, with the minha_ prefix on
        // the given name.
        resultado("criar_ferramenta", """{"acao":"criar","nome":"vitamina","descricao":"agenda a vitamina","parametros":"nome",
            "passos":"[{\"ferramenta\":\"agenda_remedios\",\"args\":{\"acao\":\"adicionar\",\"nome\":\"{nome}\",\"horario\":\"12:00\"}}]"}""")
        assertEquals("1. agenda_remedios: Remédio Vitamina D agendado para as 12:00.", resultado("minha_vitamina", """{"nome":"Vitamina D"}"""))
        assertEquals("Vitamina D", AgendaCuidados.listar(app).single().nome)
        // A learned rule must come out as the numbered last line of the system instruction.
        resultado("memoria_preferencias", """{"acao":"aprender","regra":"Me chame de Dona Maria"}""")
        assertTrue(servico.montarSystemInstruction().endsWith("ORDENS PERMANENTES DO USUÁRIO:\n1. Me chame de Dona Maria"))
    }

    @Test
    fun climaDaPosicaoHoraDeBrasiliaEPesquisaQueConta() {
        // The exact sentence depends on the weather data that Servidores serves for the saved
        // position.
        assertEquals("Agora está 24 graus, com chuva moderada, com sensação de 26 graus. Hoje a máxima é 28 e a mínima 18 graus",
            resultado("consultar_clima"))
        assertTrue(resultado("consultar_hora_atual").matches(Regex("Agora são \\d\\d:\\d\\d, .+ de \\d{4} \\(horário de Brasília\\)\\.")))
        assertTrue(resultado("pesquisar_na_web", """{"consulta":"cotação do euro hoje"}""").contains("Euro: R$"))
        // After exactly one pesquisar_na_web call, the usage summary must count 1 web search.
        assertTrue(servico.usageTracker.resumo().contains(" · 1 web · "))
    }

    @Test
    fun abreAppInstaladoAjustaVolumeESemAcessibilidadeAvisa() {
        // Installing the package in the shadow PackageManager is enough for abrir_app to find it
        // by name and start it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        assertEquals("Abrindo whatsapp.", resultado("abrir_app", """{"nome":"whatsapp"}"""))
        assertEquals("com.whatsapp", shadowOf(app).nextStartedActivity.`package`)
        // Com o YouTube e o YouTube Music instalados, o nome mais longo que a frase traz vence.
        val music = "com.google.android.apps.youtube.music"
        listOf("com.google.android.youtube", music).forEach { shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it }) }
        resultado("abrir_app", """{"nome":"o youtube music"}""")
        assertEquals(music, shadowOf(app).nextStartedActivity.`package`)
        resultado("controlar_volume", """{"acao":"definir","valor":50}""")
        val audio = app.getSystemService(AudioManager::class.java)!!
        // A valor of 50 must give half the music stream's maximum, divided as integers: a maximum
        // of 15, for example, gives 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // No accessibility service is enabled in the sandbox, so rolar_tela answers with the
        // warning text instead of scrolling.
        assertEquals("Preciso do acesso de acessibilidade da Celeste ligado para isso.", resultado("rolar_tela", """{"direcao":"baixo"}"""))
    }

    @Test
    fun videoAbreTocandoEDormirEsperaOFimDaFala() {
        assertEquals("Tocando o vídeo: Alongamento para idosos: 10 minutos pela manhã.",
            resultado("buscar_video", """{"assunto":"alongamento para idosos"}"""))
        // The video id that Servidores returns for this search must appear in the started
        // activity's data.
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.contains("aB3dE5fG7hI"))
        // Wakes the assistant first, so dormir_assistente has an active session to put to sleep.
        servico.acordarAssistente("teste")
        resultado("dormir_assistente")
        // Ela dorme quando a fala acaba; se a fala acabou antes de o sono ficar pendente, no prazo de executarAposFala
        // (15 s no relógio do Robolectric, que só anda quando o teste o manda).
        esperar { !servico.adormecerAposFalaMusica }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        // Only after the looper is advanced 15 s must the session reach DORMINDO.
        esperar { servico.estadoSessao == EstadoSessao.DORMINDO }
    }

    @Test
    fun hospitalCadastradoVaiPeloWhatsappELigaParaAFamilia() {
        assertEquals("Hospital Santa Catarina cadastrado como hospital de referência e enviado aos cuidadores.", resultado("hospital_referencia",
            """{"acao":"cadastrar","nome":"Hospital Santa Catarina","endereco":"Av. Paulista, 200","telefone":"11 3016-4133"}"""))
        assertTrue(resultado("hospital_referencia", """{"acao":"consultar"}""").contains("Hospital Santa Catarina, Endereço: Av. Paulista, 200 | Tel Emergência: 11 3016-4133"))
        resultado("enviar_whatsapp", """{"contato":"11987654321","tipo":"hospital"}""")
        val link = shadowOf(app).nextStartedActivity.dataString!!
        // The number goes out with country code 55 in front, and the hospital name is URL-encoded
        // with + for spaces.
        assertTrue(link.contains("phone=5511987654321") && link.contains("Santa+Catarina"))
        // The relative is saved straight to the store; ligar_familia must then reach the app
        // server's chamada endpoint with this number as the first token.
        Parentes.INSTANCE.salvar(app, listOf(Parente("Ana", "11912345678", "11912345678")))
        assertEquals("Chamando a família.", resultado("ligar_familia", """{"quem":"Ana"}"""))
        esperar { servidores.app.recebidos("chamada").any { it.optJSONArray("tokens")?.optString(0) == "11912345678" } }
        // Hangs up the family conference that ligar_familia started.
        ConferenciaFamilia.desligar(app)
    }

    @Test
    fun ferramentaDesconhecidaRespondeComErro() {
        // An unknown tool name comes back under erro, not resultado, so ferramenta is used here
        // instead of resultado.
        assertEquals("Erro interno ao executar voar: Ferramenta desconhecida: voar", ferramenta("voar").getString("erro"))
    }
}
