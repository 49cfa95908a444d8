package com.welrevio.enfermeira

import android.app.Activity
import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import java.lang.reflect.Proxy
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
}
