/*
 * Drives the family video call through ConferenciaFamilia and through the screen, against the call
 * server and the LiveKit room. ConferenciaFamilia keeps its room, estado and ativa flag at object
 * level, so state lives beyond one test, and each test ends with the call closed. Time limits are
 * reached by idling the main looper with a fake clock. Network work runs on real threads, and
 * esperarAte alternates between the two. Each call request reaches the app server under chamada:
 * the first starts the call and the second ends it.
 */
package com.welrevio.enfermeira.data

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.MainActivity
import com.welrevio.enfermeira.VoiceService
import com.welrevio.enfermeira.stubs.Servidores
import com.welrevio.enfermeira.ui.clicar
import com.welrevio.enfermeira.ui.textos
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.VideoTrack
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

/** A videochamada da família, pela tela, contra o servidor de chamadas e a sala LiveKit substitutos. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConferenciaFamiliaTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val servidores = Servidores().iniciar().apontar(contexto)
    /**
     * Maria's phone is the value the call request and the participant identity are derived from.
     */
    private val maria = Parente("Maria", "tok-maria", "(11) 91234-5678")
    /**
     * Set and cleared by the pause and resume callbacks given to iniciar, so a test can see
     * whether the voice was left paused.
     */
    private var vozPausada = false

    @After
    fun descer() = servidores.parar()

    /**
     * iniciar returns the sentence to be spoken; the false flag is the one the emergency test
     * below sets to true.
     */
    private fun ligar() {
        assertEquals("Chamando a família.",
            ConferenciaFamilia.iniciar(contexto, listOf(maria), false, { vozPausada = true }, { vozPausada = false }))
        esperarAte { ConferenciaFamilia.room?.state == Room.State.CONNECTED }
    }

    @Test
    fun chamadaPelaTelaPausaAVozMostraOParenteEDesliga() {
        Parentes.INSTANCE.salvar(contexto, listOf(maria))
        // Granted so VoiceService can capture audio, which the test then expects to be paused
        // during the call.
        shadowOf(contexto as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val voz = Robolectric.buildService(VoiceService::class.java).create().get()
        // The voice must be connected first, or the later check that the call paused it would
        // prove nothing.
        esperarAte { voz.geminiClient.conectada() }
        val tela = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tela.clicar("Chamar a família")
        tela.clicar("Ligar para a família")
        esperarAte { ConferenciaFamilia.room?.state == Room.State.CONNECTED }
        val sala = ConferenciaFamilia.room!!
        // Only the digits of the phone are sent: "(11) 91234-5678" becomes "11912345678".
        assertEquals("11912345678", servidores.app.recebidos("chamada").single().getJSONArray("tokens").getString(0))
        assertTrue(sala.url!!.endsWith("/livekit") && sala.localParticipant.isCameraEnabled)
        // Starting the call both pauses audio capture and disconnects the live voice client.
        assertTrue(voz.audioCapture.pausadaParaChamada && !voz.geminiClient.conectada())

        // The participant identity comes from identidadeDoParente on Maria's phone, which is how
        // the screen links this participant to Maria.
        val parente = RemoteParticipant(Participant.Identity(Parentes.INSTANCE.identidadeDoParente(maria.telefone)), null)
        sala.addRemoteParticipant(parente)
        parente.addVideoTrack(VideoTrack("camera-maria"))
        // Publishing a video track changes her label on screen to the version with video.
        esperarAte { "Maria (com vídeo)" in tela.textos() }
        // The phase becomes AO_VIVO once a relative is in the room.
        assertEquals(ConferenciaFamilia.Fase.AO_VIVO, ConferenciaFamilia.estado.value.fase)
        tela.clicar("Desligar câmera")
        tela.clicar("Desligar microfone")
        esperarAte { !sala.localParticipant.isCameraEnabled && !sala.localParticipant.isMicrophoneEnabled }

        tela.clicar("Desligar")
        // Hanging up sends a second request to the call server; its acao must be encerrar.
        esperarAte { servidores.app.recebidos("chamada").size == 2 }
        assertEquals("encerrar", servidores.app.recebidos("chamada")[1].getString("acao"))
        // Moves the fake clock 2 s so delayed work posted after the hang-up can run before the
        // voice is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        esperarAte { voz.geminiClient.conectada() && !voz.audioCapture.pausadaParaChamada }
        // onDestroy stops the service created by buildService.
        voz.onDestroy()
    }

    @Test
    fun ninguemAtendeEm45sEncerraASala() {
        ligar()
        // 46 s of main-looper time passes the 45 s limit in the test name, with nobody joining the
        // room.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
        esperarAte { servidores.app.recebidos("chamada").size == 2 }
        assertEquals(ConferenciaFamilia.Fase.LIVRE, ConferenciaFamilia.estado.value.fase)
        // After the call ends on its own, the resume callback must have run as well.
        assertFalse(vozPausada)
    }

    @Test
    fun desligarComOPedidoAoServidorPendenteNaoLigaASala() {
        // The call request is still pending when the hang-up comes.
        ConferenciaFamilia.iniciar(contexto, listOf(maria), false, { vozPausada = true }, { vozPausada = false })
        shadowOf(Looper.getMainLooper()).idle()
        ConferenciaFamilia.desligar(contexto)
        // The real sleep lets the background request finish; the idle then runs whatever it posted
        // to the main thread, which must not open a room.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ConferenciaFamilia.room == null && !ConferenciaFamilia.ativa && !vozPausada)
    }

    @Test
    fun limiteDaEmergenciaDesligadaNaoEncerraAChamadaSeguinte() {
        // The true flag starts the emergency variant, which brings its own time limit.
        ConferenciaFamilia.iniciar(contexto, listOf(maria), true, {}, {})
        esperarAte { ConferenciaFamilia.room?.state == Room.State.CONNECTED }
        ConferenciaFamilia.desligar(contexto)
        esperarAte { !ConferenciaFamilia.ativa }
        // 30 s pass before the next call, and 31 s more after it: 61 s since the emergency call
        // began. 31 s is still under the 45 s no-answer limit, so a call that ended here could
        // only have been ended by the earlier emergency limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        ligar()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(ConferenciaFamilia.ativa)
        // Closes the call so the shared ConferenciaFamilia state does not leak into other tests.
        ConferenciaFamilia.desligar(contexto)
        esperarAte { !ConferenciaFamilia.ativa }
    }
}
