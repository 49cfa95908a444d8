/*
 * Passes the exception's message, prefixed with an error label, to the callback.
 */
package com.welrevio.enfermeira.data

suspend fun falhaVerificacao(aoConcluir: ((String) -> Unit)?, e: Exception) {
    aoConcluir?.invoke("Erro: " + e.message)
}
