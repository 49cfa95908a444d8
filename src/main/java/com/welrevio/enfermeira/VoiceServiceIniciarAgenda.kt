package com.welrevio.enfermeira

/**
 * Tarefa agendada que disparou: acorda a assistente e pede que ela a execute sem perguntar.
 */
internal fun VoiceService.anunciarTarefaAgendada(texto: String) {
    acordarAssistente("tarefa_agendada")
    // The bracketed prefix marks the text as a scheduled task to do without asking.
    geminiClient.enviarAvisoSistema(
        "[Tarefa que a pessoa agendou, faça agora sem perguntar] $texto"
    )
}
