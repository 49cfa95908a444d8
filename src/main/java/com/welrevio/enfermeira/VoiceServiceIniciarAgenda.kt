package com.welrevio.enfermeira

/**
 * Tarefa agendada que disparou: acorda a assistente e pede que ela a execute sem perguntar,
 * na hora ou assim que a sessão ficar pronta.
 */
internal fun VoiceService.anunciarTarefaAgendada(texto: String) {
    acordarAssistente("tarefa_agendada")
    // The bracketed prefix marks the text as a scheduled task to do without asking.
    enviarAvisoSistema(
        "[Tarefa que a pessoa agendou, faça agora sem perguntar] $texto"
    )
}
