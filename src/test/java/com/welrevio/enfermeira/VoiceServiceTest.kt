package com.welrevio.enfermeira

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.AudioRecord
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.data.AlarmeRemedioReceiver
import com.welrevio.enfermeira.data.Aprendizado
import com.welrevio.enfermeira.data.AudioCapture
import com.welrevio.enfermeira.data.EstadoSessao
import com.welrevio.enfermeira.data.PartidaAutomatica
import com.welrevio.enfermeira.data.SecureConfigStore
import com.welrevio.enfermeira.stubs.Servidores
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class VoiceServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val servidores = Servidores().iniciar().apontar(app)
    private var servico: VoiceService? = null

    // Microfone: silêncio, ou a fala do espeak-ng (PCM16 16 kHz, pelo sox) enquanto `falando`; um pedaço a cada 100 ms, como o real.
    @Volatile private var falando = false
    private val fala = ProcessBuilder("bash", "-c",
        "espeak-ng -v pt-br --stdout 'Bom dia, Celeste. Como você está hoje?' | sox -t wav - -r 16000 -c 1 -b 16 -e signed-integer -t raw -")
        .start().inputStream.use { it.readBytes() }
    private var lido = 0
    // O que o app tocou no alto-falante.
    private val tocado = java.io.ByteArrayOutputStream()
    private val ouvinteTrack = ShadowAudioTrack.OnAudioDataWrittenListener { _, dados, _ -> synchronized(tocado) { tocado.write(dados) } }

    @Before
    fun preparar() {
        SecureConfigStore(app).saveUserSession("maria@exemplo.com", "Maria")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(dados: ByteArray, inicio: Int, tamanho: Int, bloqueia: Boolean): Int {
                Thread.sleep(100)
                for (i in 0 until tamanho) dados[inicio + i] = if (falando) fala[lido++ % fala.size] else 0
                return tamanho
            }
        })
        ShadowAudioTrack.addAudioDataListener(ouvinteTrack)
        // O relógio do Robolectric parte de zero: passa da cauda de eco inicial da captura.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
    }

    @After
    fun encerrar() {
        servico?.onDestroy()
        shadowOf(Looper.getMainLooper()).idle() // o que onDestroy posta (a borda sai da tela)
        ShadowAudioTrack.removeAudioDataListener(ouvinteTrack)
        ShadowAudioRecord.clearSource()
        servidores.parar()
    }

    /** A partida do app liga o serviço, que abre a sessão no servidor e conecta ao modelo ao vivo. */
    private fun partirEConectar(): VoiceService {
        PartidaAutomatica.INSTANCE.partir(app, "teste")
        val pedido = shadowOf(app).nextStartedService
        assertEquals(VoiceService::class.java.name, pedido.component?.className)
        val s = Robolectric.buildService(VoiceService::class.java, pedido).create().startCommand(0, 1).get()
        servico = s
        esperar { s.geminiClient.conectada() }
        return s
    }

    private fun esperar(limiteMs: Long = 15_000, condicao: () -> Boolean) {
        val fim = System.currentTimeMillis() + limiteMs
        while (!condicao()) {
            check(System.currentTimeMillis() < fim) { "Tempo esgotado" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A pessoa diz a frase inteira ao microfone. */
    private fun falar() {
        lido = 0
        falando = true
        Thread.sleep(fala.size / 32L)
        falando = false
    }

    /** O tom de 220 Hz que o modelo stand-in fala chegou ao AudioTrack. */
    private fun tocouAFalaDoModelo(): Boolean {
        val tom = ByteArray(40).also { b ->
            for (i in 0 until 20) {
                val v = (3_000 * Math.sin(2 * Math.PI * 220 * i / 24_000)).toInt()
                b[2 * i] = v.toByte(); b[2 * i + 1] = (v shr 8).toByte()
            }
        }
        val escrito = synchronized(tocado) { tocado.toByteArray() }
        return (0..escrito.size - tom.size).any { i -> tom.indices.all { escrito[i + it] == tom[it] } }
    }

    @Test
    fun mediaDoAcordarUsaOs14DiasMaisRecentes() {
        val store = SecureConfigStore(app)
        // Os dois dias mais antigos acordou às 10:00; os 14 seguintes, às 06:00.
        for (d in 1..16) store.registrarAcordou("2026-01-%02d".format(d), if (d <= 2) "10:00" else "06:00")
        assertEquals("06:00", store.mediaAcordar())
    }

    @Test
    fun partidaDoAppLigaOServicoQueAbreASessaoAoVivo() {
        val s = partirEConectar()
        assertEquals(1, servidores.live.setups.size)
        assertTrue(servidores.live.setups[0].toString().contains("dormir_assistente"))
        assertEquals(s, VoiceService.instancia)
    }

    private fun dispararAlarme(id: String, nome: String) =
        AlarmeRemedioReceiver().onReceive(app, Intent(AlarmeRemedioReceiver.ACTION_DISPARAR_ALARME)
            .putExtra(AlarmeRemedioReceiver.EXTRA_ID, id)
            .putExtra(AlarmeRemedioReceiver.EXTRA_NOME, nome)
            .putExtra(AlarmeRemedioReceiver.EXTRA_DOSE, "50 mg")
            .putExtra(AlarmeRemedioReceiver.EXTRA_HORARIO, "08:00"))

    @Test
    fun alarmeDoRemedioChegaASessaoComoTurnoDeTextoEAFalaDoModeloTocaMesmoComASessaoFechada() {
        val s = partirEConectar()
        dispararAlarme("r1", "Losartana")
        esperar { servidores.live.textos.isNotEmpty() }
        assertTrue(servidores.live.textos[0].startsWith("[LEMBRETE MÉDICO]: Está na hora do remédio Losartana (50 mg)."))
        esperar { tocouAFalaDoModelo() }

        // Conversa encerrada: o lembrete seguinte vai, uma vez, quando a sessão reconectar.
        s.adormecerAssistente("encerrar_conversa")
        s.geminiClient.desconectar()
        dispararAlarme("r2", "Captopril")
        esperar { servidores.live.textos.any { "Captopril" in it } }
        assertEquals(1, servidores.live.textos.count { "Captopril" in it })
    }

    @Test
    fun tarefaAgendadaQueVenceComASessaoFechadaChegaUmaVezAposReconectar() {
        val s = partirEConectar()
        s.adormecerAssistente("encerrar_conversa")
        s.geminiClient.desconectar()
        s.executarAcao("agendar_tarefa", JSONObject().put("acao", "criar").put("texto", "ligar para a Rosa").put("data_hora", "2099-01-01 10:00"))
        // Vence agora: a próxima ronda da agenda (a cada 30 s) a anuncia.
        val agenda = File(app.filesDir, "agenda.json")
        val vencida = LocalDateTime.now(ZoneId.of("America/Sao_Paulo")).minusMinutes(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        agenda.writeText(agenda.readText().replace("2099-01-01 10:00", vencida))
        esperar(45_000) { servidores.live.textos.any { "Rosa" in it } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("[Tarefa que a pessoa agendou, faça agora sem perguntar] ligar para a Rosa"), servidores.live.textos.filter { "Rosa" in it })
        // Uma só reconexão: uma sessão nova no servidor do app e um setup novo.
        assertEquals(2, servidores.app.recebidos("sessao").size)
        assertEquals(2, servidores.live.setups.size)
    }

    private var tokensAntes = 0

    /** A resposta do modelo ao último turno chegou (os tokens somam) e tocou; o relógio do silêncio volta dez minutos e o do Robolectric (o da espera) anda o mesmo tanto. */
    private fun silencioDe10Minutos(s: VoiceService) {
        esperar { s.usageTracker.tokensHoje() > tokensAntes && !s.audioCapture.assistenteFalando && !s.audioPlayback.estaTocando() }
        tokensAntes = s.usageTracker.tokensHoje()
        s.ultimoMomentoFalaOuMusicaMs -= 600_000
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
    }

    @Test
    fun modoHistoriaNoSilencioContaAHistoriaDoLugarEDepoisOClima() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -23.5614; longitude = -46.6559 })
        val s = partirEConectar()
        val id = servidores.live.chamarFerramenta("configurar_recurso", JSONObject().put("recurso", "modo_historico").put("ativar", true))
        assertEquals("O recurso Modo História foi ligado.", servidores.live.respostaFerramenta(id)?.optString("resultado"))
        silencioDe10Minutos(s)
        // O Geocoder do Robolectric não dá endereço: o lugar vai pelas coordenadas.
        esperar { servidores.live.textos.any { "está em coordenadas -23.56140, -46.65590. Conte" in it } }
        silencioDe10Minutos(s)
        esperar { servidores.live.textos.any { "Clima: Agora está 24 graus" in it } }
        assertTrue(servidores.live.textos.none { "DICA DO SISTEMA" in it })
    }

    @Test
    fun silencioDe10MinutosPuxaConversaMasNaoComMusicaTocando() {
        val s = partirEConectar()
        servidores.live.respostaFerramenta(servidores.live.chamarFerramenta("configurar_recurso", JSONObject().put("recurso", "modo_historico").put("ativar", false)))
        silencioDe10Minutos(s)
        esperar { servidores.live.textos.any { "DICA DO SISTEMA: faz mais de 10 minutos" in it } }
        // Música tocando, com volume.
        val audio = s.getSystemService(AudioManager::class.java)!!
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        shadowOf(audio).setActivePlaybackConfigurationsFor(listOf(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()), true)
        silencioDe10Minutos(s)
        assertEquals(1, s.usageTracker.alertasHoje())
    }

    @Test
    fun falaLogoDepoisDeDormirAAcordaDeNovo() {
        val s = partirEConectar()
        s.acordarAssistente("teste")
        esperar { synchronized(tocado) { tocado.size() } > 0 && !s.audioCapture.assistenteFalando }
        s.adormecerAssistente("dormir_assistente")
        // O plim de fim toca e a captura descarta o próprio eco; a pessoa volta a falar dentro da janela.
        val antes = synchronized(tocado) { tocado.size() }
        esperar { synchronized(tocado) { tocado.size() } > antes && !s.audioCapture.assistenteFalando }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        falar()
        esperar { s.estadoSessao == EstadoSessao.ATIVO }
    }

    @Test
    fun vozDoMicrofoneChegaAoModeloQuandoAcordadaEATranscricaoFicaGuardadaEAAberturaTrazSaude() {
        val s = partirEConectar()
        s.acordarAssistente("teste")
        // O plim de ativação toca e a captura descarta o próprio eco; depois a pessoa fala.
        esperar { synchronized(tocado) { tocado.size() } > 0 && !s.audioCapture.assistenteFalando }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        falar()
        esperar { tocouAFalaDoModelo() }
        esperar { Aprendizado.INSTANCE.buscarConversas(app, JSONObject().put("consulta", "fala")).contains("fala de") }
        // Primeira fala do dia: a abertura conta uma notícia da lista de saúde, não das manchetes gerais.
        esperar { servidores.live.textos.any { "notícia de saúde" in it } }
        val abertura = servidores.live.textos.single { "notícia de saúde" in it }
        assertTrue(abertura, "Caminhada diária de 30 minutos" in abertura && "Frente fria" !in abertura)
    }

    /** A captura sozinha, sem o serviço: o microfone dá o pedaço `mic(n)` na n-ésima leitura (null: código de erro), até `ate()`. */
    private fun capturar(mic: (Int) -> ByteArray?, aoCancelar: () -> Unit = {}, aoTurno: (ShortArray) -> Unit = {}, ate: () -> Boolean) {
        var n = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(dados: ByteArray, inicio: Int, tamanho: Int, bloqueia: Boolean): Int {
                Thread.sleep(5)
                val p = mic(n++) ?: return AudioRecord.ERROR_DEAD_OBJECT
                p.copyInto(dados, inicio)
                return tamanho
            }
        })
        val job = CoroutineScope(Dispatchers.IO).launch { AudioCapture().iniciarCaptura(onFalaCancelada = aoCancelar, onTurnoCompleto = aoTurno).collect {} }
        try { esperar(condicao = ate) } finally { job.cancel() }
    }

    @Test
    fun estaloDe100MsCancelaAFalaETresPedacosDeVozFazemUmTurno() {
        // Onda de 8 kHz (±8192), alta: o filtro de graves a deixa passar.
        val alto = ByteArray(3200) { if (it % 2 == 0) 0 else if (it % 4 == 1) 0x20 else 0xE0.toByte() }
        val turnos = mutableListOf<Int>()
        var cancelada = 0
        // 5 pedaços de calibração, um estalo, silêncio, três pedaços de voz, silêncio.
        capturar({ if (it == 5 || it in 11..13) alto else ByteArray(3200) }, { cancelada++ }, { turnos += it.size }) { turnos.isNotEmpty() }
        assertEquals(1, cancelada)
        assertEquals(listOf(5 * 1600), turnos)
    }

    @Test
    fun microfoneQueDaErroNaLeituraEReiniciadoPeloVigia() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        capturar({ null }) { ShadowLog.getLogsForTag("CELESTE").any { it.msg.startsWith("Microfone mudo") } }
    }
}
