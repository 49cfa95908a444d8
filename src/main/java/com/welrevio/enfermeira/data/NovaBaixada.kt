/*
 * Tells the callback the new version is downloaded and awaits standby.
 */
package com.welrevio.enfermeira.data

suspend fun instalacaoEmStandby(aoConcluir: ((String) -> Unit)?) {
    aoConcluir?.invoke("Nova versão baixada! Instalará em standby.")
}
