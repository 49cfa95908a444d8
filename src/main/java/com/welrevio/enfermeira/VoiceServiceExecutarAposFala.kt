package com.welrevio.enfermeira

/**
 * Corotina de `executarAposFala`: espera até [limiteMs] e, se a ação ainda for a pendente,
 * a limpa e a executa.
 */
internal suspend fun VoiceService.executarAposFalaAtrasada(limiteMs: Long, acao: () -> Unit) {
    kotlinx.coroutines.delay(limiteMs)
    // If another action replaced this one during the wait, the identity check drops it. Clearing
    // first keeps it from running twice.
    if (acaoAposFala === acao) {
        acaoAposFala = null
        acao()
    }
}
