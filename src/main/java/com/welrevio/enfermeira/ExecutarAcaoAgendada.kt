/*
 * Runs the given action immediately and synchronously on the calling thread.
 */
package com.welrevio.enfermeira

internal fun executarAcaoAgendada(acao: () -> Unit) {
    acao()
}
