/*
 * Robolectric tests for what the system hands the app unasked: FCM pushes given to
 * CelesteMessagingService, medicine alarms and the BOOT_COMPLETED broadcast. They run against the
 * local Servidores and read the app server's received requests to see what was sent. Shadows of
 * AlarmManager, NotificationManager and WindowManager fire alarms and show what the app posted.
 * Only the push test sets servico, so encerrar destroys a service only when one exists.
 */
package com.welrevio.enfermeira

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.welrevio.enfermeira.data.AgendaCuidados
import com.welrevio.enfermeira.data.AlarmeRemedioReceiver
import com.welrevio.enfermeira.data.BordaTela
import com.welrevio.enfermeira.data.EstadoSessao
import com.welrevio.enfermeira.data.SecureConfigStore
import com.welrevio.enfermeira.stubs.Servidores
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

/** O que o Android entrega ao app sem ele pedir: push do FCM e alarmes do remédio. */
@RunWith(RobolectricTestRunner::class)
class ServicosDaVozTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * One Servidores per test instance, pointed at app before any service is built.
     */
    private val servidores = Servidores().iniciar().apontar(app)
    private var servico: VoiceService? = null

    @After
    fun encerrar() {
        // Null in every test that never starts VoiceService.
        servico?.onDestroy()
        shadowOf(Looper.getMainLooper()).idle() // o que onDestroy posta (a borda sai da tela)
        // Removes the audio source the push test installs through ShadowAudioRecord.setSource.
        ShadowAudioRecord.clearSource()
        servidores.parar()
    }

    /**
     * Same polling loop as in the tool tests, but with a 10 000 ms limit. The main looper is idled
     * each round so posted work runs.
     */
    private fun esperar(condicao: () -> Boolean) {
        val fim = System.currentTimeMillis() + 10_000
        while (!condicao()) {
            check(System.currentTimeMillis() < fim) { "Tempo esgotado" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Each call makes a new messaging service object; only get() is used, so onCreate is never run
     * on it.
     */
    private fun fcm() = Robolectric.buildService(CelesteMessagingService::class.java).get()

    /**
     * The RemoteMessage's data bundle carries only the tipo key.
     */
    private fun push(tipo: String) = fcm().onMessageReceived(RemoteMessage(Bundle().apply { putString("tipo", tipo) }))

    @Test
    fun pushAcordarLigaOServicoDepoisAcordaComABordaENovoTokenRegistraNoServidor() {
        // Waking needs a logged-in user, microphone permission, an audio source and overlay
        // permission for the screen border; the user is set here first.
        SecureConfigStore(app).saveUserSession("maria@exemplo.com", "Maria")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Reports a full read of tamanho bytes after a 100 ms pause, without filling the
            // buffer.
            override fun readInByteArray(dados: ByteArray, inicio: Int, tamanho: Int, bloqueia: Boolean): Int {
                Thread.sleep(100)
                return tamanho
            }
        })
        ShadowSettings.setCanDrawOverlays(true)

        // Sem a voz rodando, o push liga o serviço.
        push("acordar")
        // The first push only asks for the service to start; the test then builds the service
        // itself from that same intent.
        val pedido = shadowOf(app).nextStartedService
        assertEquals(VoiceService::class.java.name, pedido.component?.className)
        val s = Robolectric.buildService(VoiceService::class.java, pedido).create().startCommand(0, 1).get()
        servico = s
        // Started by a push, the session begins asleep.
        assertEquals(EstadoSessao.DORMINDO, s.estadoSessao)

        // Com ela rodando, o push a acorda no lugar, e a borda da tela aparece.
        push("acordar")
        // The second push, with the service running, wakes it in place: the state is ATIVO and no
        // new start request is queued.
        assertEquals(EstadoSessao.ATIVO, s.estadoSessao)
        assertEquals(null, shadowOf(app).nextStartedService)
        // Runs the border addition posted to the main looper before the window manager's views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.any { it is BordaTela.VistaBorda })

        fcm().onNewToken("token-novo")
        // The new token must reach the app server's parear endpoint under fcm.
        esperar { servidores.app.recebidos("parear").any { it.optString("fcm") == "token-novo" } }
    }

    @Test
    fun alarmeMostraOLembreteReagendaEEscalaAoCuidadorSoSeNaoTomou() {
        val alarmes = shadowOf(app.getSystemService(AlarmManager::class.java))
        val notificacoes = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Adding a medicine schedules its alarm, which peekNextScheduledAlarm then finds.
        val r = AgendaCuidados.adicionar(app, "Losartana", "50 mg", "08:00")

        // O alarme do horário dispara: notificação com TOMEI e ADIAR, o de amanhã e a escalada armados.
        alarmes.fireAlarm(alarmes.peekNextScheduledAlarm()!!)
        shadowOf(Looper.getMainLooper()).idle()
        // The reminder's notification id is the hashCode of the medicine id.
        val aviso = notificacoes.getNotification(r.id.hashCode())
        assertEquals(listOf("✅ TOMEI", "⏱️ ADIAR 10 MIN"), aviso.actions.map { it.title.toString() })
        val acoes = alarmes.scheduledAlarms.map { shadowOf(it.operation).savedIntent.action }
        // Compared as a set: the scheduled actions are exactly the next trigger and the
        // escalation.
        assertEquals(setOf(AlarmeRemedioReceiver.ACTION_DISPARAR_ALARME, AlarmeRemedioReceiver.ACTION_ESCALAR), acoes.toSet())
        val escalada = alarmes.scheduledAlarms.first { shadowOf(it.operation).savedIntent.action == AlarmeRemedioReceiver.ACTION_ESCALAR }

        // Sem confirmação, a escalada avisa o cuidador.
        alarmes.fireAlarm(escalada)
        shadowOf(Looper.getMainLooper()).idle()
        // The escalation fires with no dose taken, so exactly one alert naming the medicine must
        // reach the app server.
        esperar { servidores.app.recebidos("alerta").size == 1 }
        assertTrue(servidores.app.recebidos("alerta")[0].optString("mensagem").contains("Losartana"))

        // ADIAR: aviso some e volta em 10 min; TOMEI: a dose fica marcada e a escalada que o Android já tinha em mãos não avisa mais.
        aviso.actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        // ADIAR (actions[1]) cancels the notification and schedules an alarm with EXTRA_ADIADO set
        // to true.
        assertEquals(null, notificacoes.getNotification(r.id.hashCode()))
        assertTrue(alarmes.scheduledAlarms.any { shadowOf(it.operation).savedIntent.getBooleanExtra(AlarmeRemedioReceiver.EXTRA_ADIADO, false) })
        // TOMEI (actions[0]) must give the dose a last-taken time.
        aviso.actions[0].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AgendaCuidados.listar(app)[0].ultimoTomado != null)
        // Resends the escalation intent after TOMEI. The 500 ms sleep gives any background send
        // time to arrive, and the count must stay at 1.
        app.sendBroadcast(shadowOf(escalada.operation).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        assertEquals(1, servidores.app.recebidos("alerta").size)
    }

    @Test
    fun aparelhoReligadoArmaDeNovoOsAlarmesDosRemedios() {
        val alarmes = app.getSystemService(AlarmManager::class.java)!!
        val r = AgendaCuidados.adicionar(app, "Metformina", "850 mg", "07:15")
        // O Android apaga os alarmes ao religar e avisa o app com BOOT_COMPLETED.
        shadowOf(alarmes).scheduledAlarms.forEach { alarmes.cancel(it.operation!!) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // After the boot broadcast, the next scheduled alarm must carry this medicine's id in
        // EXTRA_ID.
        val alarme = shadowOf(shadowOf(alarmes).peekNextScheduledAlarm()!!.operation).savedIntent
        assertEquals(r.id, alarme.getStringExtra(AlarmeRemedioReceiver.EXTRA_ID))
    }
}
