/*
 * Tells the callback, when present, that the download failed.
 */
package com.welrevio.enfermeira.data

suspend fun apkNaoBaixado(aoConcluir: ((String) -> Unit)?) {
    aoConcluir?.invoke("Falha no download.")
}
