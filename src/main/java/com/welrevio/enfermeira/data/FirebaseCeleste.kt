package com.welrevio.enfermeira.data

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Firebase do app: inicia com a configuração que o app traz nos recursos e entrega o
 * token FCM, pelo qual o servidor acorda a Celeste.
 */
object FirebaseCeleste {
    private const val TAG = "CELESTE_FCM"

    @Volatile private var ativo = false

    fun inicializar(context: Context) {
        ativo = try {
            FirebaseApp.getApps(context).isNotEmpty() || FirebaseApp.initializeApp(context) != null
        } catch (e: Exception) {
            Log.w(TAG, "Firebase não iniciou: ${e.message}")
            false
        }
        if (!ativo) Log.w(TAG, "Firebase sem configuração no app: sem push")
    }

    /** Entrega o token FCM; sem Firebase ou se a consulta falhar, entrega null. */
    fun obterToken(aoReceber: (String?) -> Unit) {
        if (!ativo) return aoReceber(null)
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { tarefa ->
                if (!tarefa.isSuccessful) Log.w(TAG, "Token FCM indisponível: ${tarefa.exception?.message}")
                aoReceber(if (tarefa.isSuccessful) tarefa.result else null)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Token FCM indisponível: ${e.message}")
            aoReceber(null)
        }
    }
}
