package com.welrevio.enfermeira.data

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Estado da conversa visto pelo app inteiro: o VoiceService escreve, o coletor de logs,
 * a partida automática e a tela leem.
 */
object EstadoConversa {
    /** Acompanha o estadoSessao do VoiceService. */
    val estadoSessao = MutableStateFlow(EstadoSessao.DORMINDO)

    /** A pessoa parou a Celeste pela tela: ela não volta a escutar sozinha. */
    val paradaManual = MutableStateFlow(false)

    /** Resumo do consumo de hoje (UsageTracker.resumo), para a tela. */
    val resumo = MutableStateFlow("")

    fun atualizarResumo(texto: String) {
        resumo.value = texto
    }
}
