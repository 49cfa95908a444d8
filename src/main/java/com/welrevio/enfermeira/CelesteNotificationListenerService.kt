package com.welrevio.enfermeira

import android.app.Notification
import android.content.Context
import android.service.notification.NotificationListenerService
import android.util.Log
import androidx.core.app.NotificationManagerCompat

/**
 * Acesso às notificações: dá as sessões de mídia ao MonitorMidia e ao MusicController e
 * toca os botões das notificações de navegação e de mídia.
 */
class CelesteNotificationListenerService : NotificationListenerService() {

    companion object {
        @Volatile
        var instancia: CelesteNotificationListenerService? = null
            private set

        /** A pessoa liberou o acesso às notificações para a Celeste? */
        fun temPermissao(context: Context): Boolean =
            NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

        private val APPS_NAVEGACAO = listOf("com.google.android.apps.maps", "com.waze")
        private val BOTOES_SAIR = listOf("sair", "encerrar", "parar", "cancelar", "exit", "stop", "close")
        private val BOTOES_PAUSAR = listOf("pausar", "pause")
    }

    override fun onListenerConnected() {
        instancia = this
        // Acesso liberado com a voz já ligada: o monitor passa a ver as sessões de mídia.
        VoiceService.instancia?.monitorMidia?.registrarSessoes()
    }

    override fun onListenerDisconnected() {
        if (instancia === this) instancia = null
    }

    override fun onDestroy() {
        if (instancia === this) instancia = null
        super.onDestroy()
    }

    /** Toca "sair" na notificação do Maps ou do Waze. */
    fun cancelarRotaViaNotificacao(): Boolean =
        tocarBotao(BOTOES_SAIR) { it.packageName in APPS_NAVEGACAO }

    /** Toca "pausar" na notificação de quem estiver tocando mídia. */
    fun pausarMidiaViaNotificacao(): Boolean =
        tocarBotao(BOTOES_PAUSAR) { it.notification.extras.containsKey(Notification.EXTRA_MEDIA_SESSION) }

    private fun tocarBotao(rotulos: List<String>, filtro: (android.service.notification.StatusBarNotification) -> Boolean): Boolean {
        val ativas = try { activeNotifications } catch (e: Exception) { null } ?: return false
        for (sbn in ativas.filter(filtro)) {
            val acao = sbn.notification.actions?.firstOrNull { a ->
                val titulo = a.title?.toString()?.lowercase().orEmpty()
                rotulos.any { titulo.contains(it) }
            } ?: continue
            try {
                acao.actionIntent.send()
                Log.d("CELESTE", "Botão '${acao.title}' tocado na notificação de ${sbn.packageName}")
                return true
            } catch (e: Exception) {
                Log.w("CELESTE", "Botão da notificação falhou: ${e.message}")
            }
        }
        return false
    }
}
