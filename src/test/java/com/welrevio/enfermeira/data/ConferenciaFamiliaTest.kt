package com.welrevio.enfermeira.data

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.stubs.Servidores
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.VideoTrack
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A videochamada da família contra o servidor de chamadas e a sala LiveKit substitutos. */
@RunWith(RobolectricTestRunner::class)
class ConferenciaFamiliaTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val servidores = Servidores().iniciar().apontar(contexto)
    private val maria = Parente("Maria", "tok-maria", "(11) 91234-5678")
    private var vozPausada = false

    @After
    fun descer() = servidores.parar()

    private fun ligar() {
        assertEquals("Chamando a família.",
            ConferenciaFamilia.iniciar(contexto, listOf(maria), false, { vozPausada = true }, { vozPausada = false }))
        esperarAte { ConferenciaFamilia.room?.state == Room.State.CONNECTED }
    }

    @Test
    fun entraNaSalaFicaAoVivoComOVideoDoParenteEDesliga() {
        ligar()
        val sala = ConferenciaFamilia.room!!
        val pedido = servidores.app.recebidos("chamada").single()
        assertEquals("tok-maria", pedido.getJSONArray("tokens").getString(0))
        assertTrue(sala.url!!.endsWith("/livekit"))
        assertEquals(ConferenciaFamilia.Fase.LIGANDO, ConferenciaFamilia.estado.value.fase)
        assertTrue(vozPausada)
        assertTrue(ConferenciaFamilia.estado.value.local != null)

        val parente = RemoteParticipant(Participant.Identity(Parentes.INSTANCE.identidadeDoParente(maria.telefone)), null)
        sala.addRemoteParticipant(parente)
        parente.addVideoTrack(VideoTrack("camera-maria"))
        esperarAte { ConferenciaFamilia.estado.value.remotos.singleOrNull()?.video != null }
        assertEquals(ConferenciaFamilia.Fase.AO_VIVO, ConferenciaFamilia.estado.value.fase)
        assertEquals("Maria", ConferenciaFamilia.estado.value.remotos.single().nome)

        ConferenciaFamilia.setCamera(false)
        ConferenciaFamilia.setMicrofone(false)
        esperarAte { !sala.localParticipant.isCameraEnabled && !sala.localParticipant.isMicrophoneEnabled }
        assertNull(ConferenciaFamilia.estado.value.local)

        assertEquals("Chamada encerrada.", ConferenciaFamilia.desligar(contexto))
        esperarAte { servidores.app.recebidos("chamada").size == 2 }
        assertEquals("encerrar", servidores.app.recebidos("chamada")[1].getString("acao"))
        assertFalse(ConferenciaFamilia.ativa)
        assertFalse(vozPausada)
    }

    @Test
    fun ninguemAtendeEm45sEncerraASala() {
        ligar()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
        esperarAte { servidores.app.recebidos("chamada").size == 2 }
        assertEquals(ConferenciaFamilia.Fase.LIVRE, ConferenciaFamilia.estado.value.fase)
        assertFalse(vozPausada)
    }
}
