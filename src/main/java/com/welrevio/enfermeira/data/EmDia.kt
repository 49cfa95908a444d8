/*
 * Reports the installed version name, read through the context, as current.
 */
package com.welrevio.enfermeira.data

import android.content.Context

suspend fun versaoEmDia(aoConcluir: ((String) -> Unit)?, app: Context) {
    aoConcluir?.invoke("App em dia (v" + AutoAtualizacao.nomeVersaoInstalada(app) + ")")
}
