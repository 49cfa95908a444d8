package com.welrevio.enfermeira.data

/**
 * Only reports status with the new version name; nothing is downloaded here.
 */
suspend fun baixando(nova: AutoAtualizacao.Versao, aoConcluir: ((String) -> Unit)?) {
    aoConcluir?.invoke("Baixando v" + nova.nome + "...")
}
