/*
 * Drives the screen's emergency button through the whole escalation: countdown, alert to the app
 * server, SMS, family video call, then phone calls to each relative in turn. Robolectric's main
 * looper and its fake clock pace each stage. The AudioManager mode is switched to act out a
 * ringing call that ends. Emergencia and ConferenciaFamilia are object-level state, so the After
 * method cancels the emergency before stopping the servers.
 */
package com.welrevio.enfermeira.data

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.telephony.SmsManager
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.MainActivity
import com.welrevio.enfermeira.stubs.Servidores
import com.welrevio.enfermeira.ui.clicar
import com.welrevio.enfermeira.ui.textos
import io.livekit.android.room.Room
import java.time.Duration
import java.util.Locale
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
import org.robolectric.annotation.Config

/** O botão de emergência da tela: contagem, sirene, alerta ao servidor, SMS, vídeo e ligações em escada. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumentado, o relógio da emergência (System.currentTimeMillis) anda com o da thread principal.
@Config(instrumentedPackages = ["com.welrevio.enfermeira.data"])
class EmergenciaTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val servidores = Servidores().iniciar().apontar(contexto)
    /**
     * Advancing this looper's clock moves every timed stage of the emergency forward.
     */
    private val principal = shadowOf(Looper.getMainLooper())
    /**
     * Its mode is switched below to act out a call that is picked up and then hung up.
     */
    private val audio = contexto.getSystemService(AudioManager::class.java)!!
    /**
     * Order matters: Maria is called first and João next.
     */
    private val familia = listOf(Parente("Maria", "tok-maria", "(11) 91234-5678"), Parente("João", "tok-joao", "(11) 98765-4321"))

    @After
    fun descer() {
        Emergencia.cancelar(contexto)
        servidores.parar()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call reads the next phone call
     * placed.
     */
    private fun ligacao(): Intent? = shadowOf(contexto as Application).nextStartedActivity

    @Test
    fun socorroAvisaServidorMandaSmsChamaVideoELigaEmEscada() {
        // Sem serviço de SMS no Robolectric, o SmsManager do sistema não acha a assinatura padrão: fixa a 1.
        SmsManager::class.java.getDeclaredField("mSubId").apply { isAccessible = true }.setInt(contexto.getSystemService(SmsManager::class.java), 1)
        // Under pt-BR the default decimal separator is a comma, so the dotted coordinates expected
        // in the map link also check the formatting.
        Locale.setDefault(Locale.forLanguageTag("pt-BR"))
        shadowOf(contexto as Application).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE)
        SecureConfigStore(contexto).saveUltimasCoordenadasGps(-23.55, -46.64)

        Parentes.INSTANCE.salvar(contexto, familia)
        val tela = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tela.clicar("Emergência")
        // The countdown opens at 5 with a cancel button.
        assertTrue(tela.textos().containsAll(listOf("Chamando ajuda", "5", "CANCELAR")))
        // Five seconds let the countdown run out and the alert go out.
        principal.idleFor(Duration.ofSeconds(5))
        esperarAte { ConferenciaFamilia.room?.state == Room.State.CONNECTED }

        val alerta = servidores.app.recebidos("alerta").single()
        assertEquals("emergencia", alerta.getString("tipo"))
        // The saved -23.55 and -46.64 appear with five decimals in the map link.
        assertTrue(alerta.getString("mensagem").contains("https://maps.google.com/?q=-23.55000,-46.64000"))
        val sms = shadowOf(contexto.getSystemService(SmsManager::class.java)).lastSentTextMessageParams
        // Only the last SMS is kept, which goes to João, the last relative; its text equals the
        // alert message.
        assertEquals("11987654321" to alerta.getString("mensagem"), sms.destinationAddress to sms.text)
        assertTrue(Emergencia.estado.value.passos.any { it.texto == "SMS enviado para Maria, João" })
        // The family call is flagged as an emergency.
        assertTrue(servidores.app.recebidos("chamada").single().getBoolean("emergencia"))

        // Ninguém entra no vídeo em 20 s: liga para a Maria; ela não atende e a escada passa ao João.
        principal.idleFor(Duration.ofSeconds(21))
        esperarAte { Emergencia.estado.value.passos.any { it.texto == "Ligando para Maria" } }
        assertEquals(Intent.ACTION_CALL to "tel:11912345678", ligacao()!!.let { it.action to it.data.toString() })
        // IN_CALL for 10 s and then NORMAL again; after 3 more seconds the steps must record that
        // Maria did not answer.
        audio.mode = AudioManager.MODE_IN_CALL
        principal.idleFor(Duration.ofSeconds(10))
        audio.mode = AudioManager.MODE_NORMAL
        principal.idleFor(Duration.ofSeconds(3))
        esperarAte { Emergencia.estado.value.passos.any { it.texto == "Maria não atendeu" } }
        esperarAte { Emergencia.estado.value.passos.any { it.texto == "Ligando para João" } }
        assertEquals("tel:11987654321", ligacao()!!.data.toString())

        // PARAR ends the emergency at once and then the family call.
        tela.clicar("PARAR")
        assertFalse(Emergencia.ativa)
        esperarAte { !ConferenciaFamilia.ativa }
    }
}
