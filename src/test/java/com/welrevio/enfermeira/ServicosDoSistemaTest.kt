package com.welrevio.enfermeira

import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.data.AppController
import com.welrevio.enfermeira.data.ScreenContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Os serviços que o próprio Android liga e alimenta: acessibilidade e acesso às notificações. */
@RunWith(RobolectricTestRunner::class)
class ServicosDoSistemaTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** O Android conecta o serviço depois de criá-lo (onServiceConnected / onListenerConnected). */
    private fun conectar(servico: Any, metodo: String) =
        servico.javaClass.getDeclaredMethod(metodo).apply { isAccessible = true }.invoke(servico)

    private fun no(pacote: String, texto: String? = null, clicavel: Boolean = false) = AccessibilityNodeInfo.obtain().apply {
        packageName = pacote
        text = texto
        isClickable = clicavel
    }

    @Test
    fun telaDoMapsVaiAoContextoEFecharOAppEncerraARotaPelaNotificacao() {
        val acessibilidade = Robolectric.buildService(CelesteAccessibilityService::class.java).create().get()
        conectar(acessibilidade, "onServiceConnected")
        val maps = "com.google.android.apps.maps"
        val raiz = no(maps).also { shadowOf(it).addChild(no(maps, "Siga pela Rua Augusta")) }
        shadowOf(acessibilidade).setRootInActiveWindow(raiz)

        // A navegação aparece na frente: o Android manda o evento e a tela é lida.
        acessibilidade.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = maps })
        val fim = System.currentTimeMillis() + 5_000
        while (ScreenContext.ultimoPacote != maps && System.currentTimeMillis() < fim) Thread.sleep(20)
        assertTrue(ScreenContext.ultimoTexto.contains("'Siga pela Rua Augusta'"))

        // A notificação do Maps tem o botão "Sair"; o acesso às notificações está liberado.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${CelesteNotificationListenerService::class.java.name}")
        val ouvinte = Robolectric.buildService(CelesteNotificationListenerService::class.java).create().get()
        conectar(ouvinte, "onListenerConnected")
        val sair = PendingIntent.getBroadcast(app, 0, Intent("maps.SAIR"), PendingIntent.FLAG_IMMUTABLE)
        shadowOf(ouvinte).addActiveNotification(maps, 1, Notification.Builder(app, "nav")
            .addAction(Notification.Action.Builder(null, "Sair", sair).build()).build())

        // "Feche o app": a rota é encerrada pelo botão da notificação, depois voltar e início.
        AppController(app).fecharApp("atual")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("maps.SAIR", shadowOf(app).broadcastIntents.last().action)
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME),
            shadowOf(acessibilidade).globalActionsPerformed)
    }
}
