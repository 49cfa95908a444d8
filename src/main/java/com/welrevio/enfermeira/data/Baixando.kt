/*
 * Sends the callback, if any, a download message naming the new version.
 */
package com.welrevio.enfermeira.data

suspend fun novaVersao(aoConcluir: ((String) -> Unit)?, nova: AutoAtualizacao.Versao) {
    aoConcluir?.invoke("Baixando v" + nova.nome + "...")
}
