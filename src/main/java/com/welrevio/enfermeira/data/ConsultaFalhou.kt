/*
 * Tells the callback, when present, that the server query failed.
 */
package com.welrevio.enfermeira.data

suspend fun novaVersaoNaoEncontrada(aoConcluir: ((String) -> Unit)?) {
    aoConcluir?.invoke("Não foi possível consultar o servidor.")
}
