/*
 * Reacts to Firebase pushes: a data field "tipo" of "acordar" wakes the running VoiceService, or
 * starts one when none exists, and other types are only logged. Each new token goes to Pareamento.
 */
package com.welrevio.enfermeira

import android.util.Log
import com.welrevio.enfermeira.data.Pareamento
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class CelesteMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(mensagem: RemoteMessage) {
        // A missing "tipo" becomes empty, so such pushes are only logged.
        val tipo = mensagem.data["tipo"].orEmpty()
        Log.i("CELESTE_FCM", "Push recebido: $tipo")
        if (tipo == "acordar") {
            val instancia = VoiceService.instancia
            if (instancia != null) {
                instancia.acordarAssistente("fcm")
                return
            }
            VoiceService.iniciar(applicationContext)
        }
    }

    override fun onNewToken(token: String) {
        Log.i("CELESTE_FCM", "Novo token FCM")
        Pareamento.registrarToken(applicationContext, token)
    }
}
