package com.welrevio.enfermeira.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import com.welrevio.enfermeira.CelesteAccessibilityService
import com.welrevio.enfermeira.CelesteNotificationListenerService
import java.util.concurrent.TimeUnit

/**
 * Num aparelho com root, a família não precisa passar tela por tela: a Celeste se concede
 * as permissões, a sobreposição, os ajustes do sistema, as notificações e a acessibilidade.
 */
object PermissoesAutomaticas {

    private const val TAG = "CELESTE_PERMISSOES"

    /** As permissões de execução que o app pede. */
    private val PERMISSOES = listOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.SEND_SMS,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.POST_NOTIFICATIONS,
    )

    /** Concede tudo pelo su. Sem root (ou se o su recusar) devolve false e nada muda. */
    fun liberarComRoot(context: Context): Boolean {
        val pacote = context.packageName
        val acessibilidade = "$pacote/${CelesteAccessibilityService::class.java.name}"
        // Mantém os serviços de acessibilidade que já estavam ligados.
        val ligados = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            .orEmpty().split(':').filter { it.isNotBlank() && it != acessibilidade }
        val comandos = PERMISSOES.map { "pm grant $pacote $it" } + listOf(
            "appops set $pacote SYSTEM_ALERT_WINDOW allow",
            "appops set $pacote WRITE_SETTINGS allow",
            "cmd notification allow_listener $pacote/${CelesteNotificationListenerService::class.java.name}",
            "settings put secure enabled_accessibility_services ${(ligados + acessibilidade).joinToString(":")}",
            "settings put secure accessibility_enabled 1",
            "exit",
        )
        return try {
            val su = ProcessBuilder("su").redirectErrorStream(true).start()
            su.outputStream.bufferedWriter().use { it.write(comandos.joinToString("\n", postfix = "\n")) }
            val ok = su.waitFor(15, TimeUnit.SECONDS) && su.exitValue() == 0
            Log.i(TAG, if (ok) "Permissões liberadas pelo root" else "O su não liberou as permissões")
            ok
        } catch (e: Exception) {
            Log.i(TAG, "Sem root: ${e.message}")
            false
        }
    }

    /** Registra no log quais permissões e acessos a Celeste tem agora. */
    fun registrarEstado(context: Context) {
        val estado = PERMISSOES.joinToString(", ") { p ->
            "${p.substringAfterLast('.')}=${context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED}"
        } +
            ", SOBREPOSICAO=${Settings.canDrawOverlays(context)}" +
            ", AJUSTES=${Settings.System.canWrite(context)}" +
            ", NOTIFICACOES=${CelesteNotificationListenerService.temPermissao(context)}" +
            ", ACESSIBILIDADE=${CelesteAccessibilityService.instancia != null}"
        Log.i(TAG, "Estado das permissões: $estado")
    }
}
