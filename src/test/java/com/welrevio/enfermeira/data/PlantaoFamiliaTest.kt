/*
 * Tests the link to the caregiver: opening MainActivity pairs the saved family and starts
 * PlantaoFamilia. Events queued at the app server then show up as windows over everything and as
 * rooms in ConferenciaFamilia. The test reads those windows from Robolectric's
 * ShadowWindowManagerImpl and finds text by walking their view trees. The app's answers arrive at
 * the app server under cuidador, and descer stops PlantaoFamilia before the servers.
 */
package com.welrevio.enfermeira.data

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.MainActivity
import com.welrevio.enfermeira.stubs.Servidores
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.VideoTrack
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** O elo com o cuidador: pareamento, e os eventos do plantão viram avisos por cima de tudo e a sala da família. */
@RunWith(RobolectricTestRunner::class)
class PlantaoFamiliaTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val servidores = Servidores().iniciar().apontar(contexto)

    /** A abertura do app pareia a família e liga o plantão. */
    @Before
    fun subir() {
        // Allows overlay windows, which the banner and the PARAR button use.
        ShadowSettings.setCanDrawOverlays(true)
        Parentes.INSTANCE.salvar(contexto, listOf(Parente("Maria", "cuidador-maria")))
        // create() is enough to start the pairing and PlantaoFamilia; the later checks read
        // overlay windows, not the activity's screen.
        Robolectric.buildActivity(MainActivity::class.java).create()
    }

    @After
    fun descer() {
        PlantaoFamilia.parar()
        servidores.parar()
    }

    private fun janelas(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(contexto.getSystemService(WindowManager::class.java)).views

    /**
     * Flattens a view tree depth-first, with the parent before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Takes the first TextView in any overlay window whose text matches exactly.
     */
    private fun texto(t: String): TextView? = janelas().flatMap { views(it) }.filterIsInstance<TextView>().firstOrNull { it.text == t }

    /**
     * The token is built from the type: chamada gives tok-chamada, which the room must later use.
     */
    private fun evento(tipo: String) = servidores.app.enfileirarEvento(JSONObject()
        .put("tipo", tipo).put("sala", "sala-da-maria").put("de", "Maria").put("url", "ws://sala.local/rtc").put("token", "tok-$tipo"))

    @Test
    fun pareiaAFamiliaEAChamadaDaFamiliaAtendeSozinhaComOVideoNaTela() {
        esperarAte { servidores.app.recebidos("parear").isNotEmpty() }
        // Pairing sends a map from each relative's token to their name.
        assertEquals("Maria", servidores.app.recebidos("parear").single().getJSONObject("nomes").getString("cuidador-maria"))

        evento("chamada")
        esperarAte { texto("Maria está chamando") != null }
        // After 5 s with no touch, the call is answered by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        esperarAte { ConferenciaFamilia.room?.state == Room.State.CONNECTED && texto("PARAR") != null }
        // The answer reaches the caregiver server as idoso_responder, accepting the room from the
        // event.
        esperarAte { servidores.app.recebidos("cuidador").any { it.optString("acao") == "idoso_responder" } }
        val resposta = servidores.app.recebidos("cuidador").first { it.optString("acao") == "idoso_responder" }
        assertEquals("sala-da-maria", resposta.getString("sala"))
        assertTrue(resposta.getBoolean("aceitar"))
        assertEquals("tok-chamada", ConferenciaFamilia.room!!.token)

        val maria = RemoteParticipant(Participant.Identity("cuidador-maria"), "Maria")
        val video = VideoTrack("camera-maria")
        ConferenciaFamilia.room!!.addRemoteParticipant(maria)
        maria.addVideoTrack(video)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The remote video's single renderer must be inside an overlay window and started.
        assertTrue(video.renderers.single() in janelas().flatMap { views(it) }.filterIsInstance<TextureViewRenderer>())
        assertTrue(video.renderers.single().iniciado)

        texto("PARAR")!!.performClick()
        esperarAte { servidores.app.recebidos("cuidador").any { it.optString("acao") == "encerrar" } }
        // Closing must also remove every overlay window.
        esperarAte { !ConferenciaFamilia.ativa && janelas().isEmpty() }
    }

    @Test
    fun olharAbreACameraNaSalaEPararFechaAFaixa() {
        evento("olhar")
        // An olhar event opens the room with the local camera on and shows a banner saying Maria
        // is watching.
        esperarAte { texto("👀 Maria está olhando") != null && ConferenciaFamilia.room?.state == Room.State.CONNECTED }
        assertTrue(ConferenciaFamilia.room!!.localParticipant.isCameraEnabled)
        texto("PARAR")!!.performClick()
        esperarAte { !ConferenciaFamilia.ativa && janelas().isEmpty() }
    }
}
