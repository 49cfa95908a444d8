package com.welrevio.enfermeira

import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.data.AppController
import com.welrevio.enfermeira.data.MusicController
import com.welrevio.enfermeira.data.ResultadoReproducao
import com.welrevio.enfermeira.data.SecureConfigStore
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

        // "Feche o app" sem nome e sem app na frente: só volta ao início, não fecha o primeiro app do launcher.
        ScreenContext.atualizar("", "")
        assertEquals("Fechei o aplicativo e voltei para a tela inicial.", AppController(app).fecharApp(""))
    }

    @Test
    fun cliquesDaAcessibilidadeVaoAoBotaoPedido() {
        val acessibilidade = Robolectric.buildService(CelesteAccessibilityService::class.java).create().get()
        conectar(acessibilidade, "onServiceConnected")
        fun tela(vararg nos: AccessibilityNodeInfo) =
            shadowOf(acessibilidade).setRootInActiveWindow(no("app").also { r -> nos.forEach { shadowOf(r).addChild(it) } })

        // Calculadora: "=" aperta o igual, não o primeiro botão (o pacote tem "calc").
        val calc = "com.android.calculator2"
        val sete = no(calc, "7", true).apply { viewIdResourceName = "$calc:id/digit_7" }
        val igual = no(calc, "=", true).apply { viewIdResourceName = "$calc:id/eq" }
        tela(sete, igual)
        assertTrue(acessibilidade.clicarPorTextoOuDescricao("="))
        assertEquals(listOf<Int>() to listOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(sete).performedActions to shadowOf(igual).performedActions)

        // Depois de digitar, o Enter é "Pesquisar", não "Sair" (que tem "ir").
        val sair = no("app", "Sair", true)
        val pesquisar = no("app", "Pesquisar", true)
        tela(no("app").apply { isEditable = true }, sair, pesquisar)
        assertTrue(acessibilidade.digitarTexto("novela"))
        assertEquals(listOf<Int>() to listOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(sair).performedActions to shadowOf(pesquisar).performedActions)
    }

    @Test
    fun musicaAntigaTocandoNaoConfirmaAPedida() {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${CelesteNotificationListenerService::class.java.name}")
        val spotify = "com.spotify.music"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = spotify })
        // O Spotify segue tocando a faixa de antes, que só divide "maria" com o pedido.
        val controle = MediaController(app, MediaSession(app, "t").sessionToken)
        shadowOf(controle).setPackageName(spotify)
        shadowOf(controle).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Maria Maria").build())
        shadowOf(controle).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controle)
        // O botão Reproduzir dos resultados aceita o clique.
        val acessibilidade = Robolectric.buildService(CelesteAccessibilityService::class.java).create().get()
        conectar(acessibilidade, "onServiceConnected")
        val reproduzir = no(spotify, "Reproduzir", true).apply { setBoundsInScreen(Rect(0, 100, 200, 200)) }
        shadowOf(acessibilidade).setRootInActiveWindow(no(spotify).also { shadowOf(it).addChild(reproduzir) })

        assertTrue(MusicController(app, SecureConfigStore(app)).reproduzir("ave maria") is ResultadoReproducao.Erro)
        // Um clique só no botão; o único gesto é o toque no primeiro card.
        assertEquals(listOf(AccessibilityNodeInfo.ACTION_CLICK) to 1, shadowOf(reproduzir).performedActions to shadowOf(acessibilidade).gesturesDispatched.size)
    }
}
