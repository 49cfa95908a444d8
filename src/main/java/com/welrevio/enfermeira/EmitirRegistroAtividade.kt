/*
 * Builds the opening call to geminiClient from the greeting, headlines and stored user data,
 * sending a blank stored name as null.
 */
package com.welrevio.enfermeira

internal fun emitirRegistroAtividade(service: VoiceService, saudacao: String, noticias: String, hoje: String) {
    service.geminiClient.emitirAberturaCeleste(
        saudacao = saudacao,
        nome = service.store.userName?.takeIf { it.isNotBlank() },
        manchetes = noticias,
        horaAtiva = service.store.acordouHoje(hoje),
        horaAcordar = service.store.mediaAcordar()
    )
}
