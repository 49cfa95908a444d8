/*
 * Announces that the new version is ready, then chooses how to install the APK.
 */
package com.welrevio.enfermeira.data

import android.app.Activity
import android.content.Context
import java.io.File

suspend fun instalacaoVerificada(
    aoConcluir: ((String) -> Unit)?,
    nova: AutoAtualizacao.Versao,
    activity: Activity?,
    apk: File,
    app: Context
) {
    aoConcluir?.invoke("Nova versão v" + nova.nome + " pronta para instalar!")
    // An activity that is not finishing is tried first; a null or finishing one falls through.
    if (activity != null && !activity.isFinishing) {
        AutoAtualizacao.instalar(activity, apk, nova)
    } else if (app.packageManager.canRequestPackageInstalls()) {
        // Sem activity ativa: instala direto se houver permissão, senão avisa por notificação
        AutoAtualizacao.instalar(app, apk, nova)
    } else {
        // Without install permission, only a notification is sent.
        AutoAtualizacao.notificar(app, nova)
    }
}
