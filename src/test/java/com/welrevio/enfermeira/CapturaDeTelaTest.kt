package com.welrevio.enfermeira

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A captura de tela: o consentimento do Android liga a projeção e o "Parar" da notificação desliga. */
@RunWith(RobolectricTestRunner::class)
class CapturaDeTelaTest {

    @Test
    fun consentimentoLigaACapturaEPararDesliga() {
        // O lado do sistema da projeção: o Android devolve o consentimento com este token.
        var parada = false
        val token = Binder()
        val projecao = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, args ->
            when (m.name) {
                "asBinder" -> token
                "stop" -> { parada = true; null }
                "applyVirtualDisplayFlags" -> args[0]
                else -> when (m.returnType) { java.lang.Boolean.TYPE -> true; Integer.TYPE -> 0; else -> null }
            }
        } as IMediaProjection
        token.attachInterface(projecao, IMediaProjection::class.java.name)
        val dados = Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token) })

        val controle = Robolectric.buildService(ScreenCaptureService::class.java,
            Intent().putExtra("codigo", Activity.RESULT_OK).putExtra("dados", dados)).create().startCommand(0, 1)
        val servico = ScreenCaptureService.Companion.getInstancia()!!

        // "Parar" na notificação: o serviço sai, solta a projeção e não há mais quadros.
        val parar = shadowOf(servico).lastForegroundNotification.actions.single { it.title == "Parar" }
        controle.withIntent(shadowOf(parar.actionIntent).savedIntent).startCommand(0, 2)
        assertTrue(shadowOf(servico).isStoppedBySelf)
        controle.destroy()
        assertTrue(parada)
        assertNull(ScreenCaptureService.Companion.getInstancia())
        assertNull(servico.capturarQuadroBase64())
    }

    // No sandbox das telas (gráficos nativos): a MainActivity deixa objetos do processo rodando, como o plantão da família.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pedidoDoVerTelaComATelaJaAbertaPedeOConsentimento() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val abertura = Intent(app, MainActivity::class.java)
        val tela = Robolectric.buildActivity(MainActivity::class.java, abertura).setup()
        // A tela é singleTask: o Android entrega o pedido (como o do ver_tela) à que já existe.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0).launchMode)
        shadowOf(app).clearNextStartedActivities()
        val pedido = Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("pedir_captura", true)
        // O Android refaz a tela com o intent do setIntent; o Robolectric, com o que a criou: este leva os extras do pedido.
        abertura.replaceExtras(pedido)
        tela.newIntent(pedido)
        shadowOf(Looper.getMainLooper()).idle()
        val pedidos = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component }.toList()
        assertTrue(pedidos.toString(), app.getSystemService(MediaProjectionManager::class.java)!!.createScreenCaptureIntent().component in pedidos)
    }
}
