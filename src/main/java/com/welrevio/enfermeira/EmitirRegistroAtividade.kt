package com.welrevio.enfermeira

private fun emitirRegistroAtividade(service: VoiceService, saudacao: String, noticias: String, hoje: String) {
    service.geminiClient.emitirAberturaCeleste(
        saudacao = saudacao,
        nome = service.store.userName?.takeIf { it.isNotBlank() },
        noticias = noticias,
        acordouHoje = service.store.acordouHoje(hoje),
        mediaAcordar = service.store.mediaAcordar()
    )
}
