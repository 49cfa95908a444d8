package com.welrevio.enfermeira.data

import android.content.Context

/** Instala o APK da atualização pendente. */
suspend fun instalarEmStandby(app: Context, pendente: AutoAtualizacao.Pendente) {
    // Installs the APK file recorded in the pending entry, for its recorded version.
    AutoAtualizacao.instalar(app, pendente.apk, pendente.versao)
}
