/*
 * Robolectric tests for AutoAtualizacao against the local servers started by Servidores, which
 * publish a version number, a name and the APK bytes. A check queries the server, downloads into
 * cacheDir/atualizacoes and either opens a PackageInstaller session or holds the file in pendente.
 * Each test then compares the messages handed to the callback and the open sessions. The shadowed
 * PackageManager reports the partial and the final download as this package with the app's own
 * signature, so the signature comparison does not block the install.
 */
package com.welrevio.enfermeira.data

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.stubs.Servidores
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Auto-atualização contra o servidor do app substituto (stubs/servidores); o app instalado é a versão 1 ("1.0"). */
@RunWith(RobolectricTestRunner::class)
class AutoAtualizacaoTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val servidores = Servidores().iniciar().apontar(app)
    private val pm = shadowOf(app.packageManager)
    private val apk2 = File(app.cacheDir, "atualizacoes/celeste-2.apk")
    /**
     * Collects every message the check reports, in the order reported.
     */
    private val mensagens = mutableListOf<String>()

    @Before
    fun preparar() {
        // pendente is static, so its state would carry over from one test to the next; clearing it
        // stops a download held back by an earlier test from leaking in.
        AutoAtualizacao.pendente = null
        // Without this permission the shadow would refuse install requests, and no session could
        // open.
        pm.setCanRequestPackageInstalls(true)
        val assinatura = Signature("c0ffee")
        // The installed package and the downloaded archives carry the same signature, so the
        // signature comparison passes.
        pm.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(assinatura)
        // O PackageManager lê o APK baixado (parcial e final) como deste app, com a mesma assinatura.
        val doApp = PackageInfo().apply { packageName = app.packageName; signatures = arrayOf(assinatura) }
        pm.setPackageArchiveInfo(apk2.absolutePath + ".parcial", doApp)
        pm.setPackageArchiveInfo(apk2.absolutePath, doApp)
    }

    @After
    fun descer() = servidores.parar()

    private fun sessoes() = app.packageManager.packageInstaller.allSessions

    // A verificação do loop periódico (VoiceService), fora da thread principal, que roda as mensagens.
    private fun verificarNoLoop(podeInstalarAgora: (() -> Boolean)? = null, aoConcluir: (String) -> Unit = { mensagens += it }) {
        // verificarAutoAtualizacao runs on an IO coroutine and posts its messages to the main
        // looper. The looper is drained while the check runs, and once more after it ends, so that
        // the last message is delivered.
        val tarefa = CoroutineScope(Dispatchers.IO).launch { verificarAutoAtualizacao(app, podeInstalarAgora, aoConcluir) }
        while (tarefa.isActive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun semVersaoNovaFicaEmDia() {
        // Version 1 matches the installed app, so nothing is downloaded and no session opens.
        servidores.app.publicarVersao(1, "1.0", byteArrayOf(1, 2, 3))
        verificarNoLoop()
        assertEquals(listOf("App em dia (v1.0)"), mensagens)
        assertTrue(sessoes().isEmpty())
    }

    @Test
    fun versaoNovaBaixaConfereEInstalaAoAbrirOApp() {
        // 200,000 varied bytes let the byte-for-byte comparison catch a truncated or reordered
        // download.
        val arquivo = ByteArray(200_000) { it.toByte() }
        servidores.app.publicarVersao(2, "2.0", arquivo)
        // Como MainActivity.onCreate chama.
        AutoAtualizacao.verificar(app, null, endereco = { SecureConfigStore(app).acessoServidor }) { mensagens += it }
        // verificar returns at once; the test polls the verificando flag until the background
        // check ends, then drains the looper.
        while (AutoAtualizacao.verificando.get()) Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Procurando atualização...", "Baixando atualização 2.0..."), mensagens)
        assertTrue(apk2.readBytes().contentEquals(arquivo))
        assertEquals(app.packageName, sessoes().single().appPackageName)
    }

    @Test
    fun sha256QueNaoConfereRecusaODownload() {
        servidores.app.publicarVersao(2, "2.0", byteArrayOf(1, 2, 3))
        // Entre a consulta e o download, o servidor passa a servir outro arquivo.
        verificarNoLoop {
            mensagens += it
            if (it.startsWith("Baixando")) servidores.app.publicarVersao(2, "2.0", byteArrayOf(9, 9, 9))
        }
        assertEquals("Falha no download.", mensagens.last())
        assertTrue(apk2.parentFile!!.listFiles()!!.isEmpty())
        assertTrue(sessoes().isEmpty())
    }

    @Test
    fun emConversaGuardaEInstalaPelaNotificacao() {
        servidores.app.publicarVersao(2, "2.0", byteArrayOf(1, 2, 3))
        // With podeInstalarAgora answering false, the downloaded APK is kept in pendente instead
        // of being installed.
        verificarNoLoop(podeInstalarAgora = { false })
        assertEquals("Nova versão baixada! Instalará em standby.", mensagens.last())
        assertNotNull(AutoAtualizacao.pendente)
        assertTrue(sessoes().isEmpty())
        // O toque na notificação abre o app com "instalar_atualizacao", que instala o APK guardado.
        AutoAtualizacao.instalarPendente(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertEquals(1, sessoes().size)
    }

    @Test
    fun resultadoPendenteAbreAConfirmacaoDoAndroid() {
        val confirmar = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // STATUS_PENDING_USER_ACTION carries the system's confirm intent in EXTRA_INTENT. The
        // receiver must start that intent with FLAG_ACTIVITY_NEW_TASK, since it starts from an
        // application context and not from an Activity.
        AutoAtualizacao.Resultado().onReceive(app, Intent()
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirmar))
        val aberta = shadowOf(app as Application).nextStartedActivity
        assertEquals(confirmar.action, aberta.action)
        assertFalse(aberta.flags and Intent.FLAG_ACTIVITY_NEW_TASK == 0)
    }
}
