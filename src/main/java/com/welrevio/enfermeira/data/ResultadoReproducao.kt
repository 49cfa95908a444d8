/*
 * Outcome of a playback attempt: success with message, app name, package and a suggest-default
 * flag, or an error reason.
 */
package com.welrevio.enfermeira.data

/** Resultado da tentativa de reprodução. */
sealed class ResultadoReproducao {
    data class Sucesso(
        val mensagem: String,
        val appNome: String,
        val pacote: String,
        val sugerirDefinirPadrao: Boolean
    ) : ResultadoReproducao()
    data class Erro(val motivo: String) : ResultadoReproducao()
}
