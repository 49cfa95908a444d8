/*
 * Tells the callback, when present, that no server is configured.
 */
package com.welrevio.enfermeira.data

suspend fun acessoNaoConfigurado(aoConcluir: ((String) -> Unit)?) {
    aoConcluir?.invoke("Servidor não configurado.")
}
