package com.welrevio.enfermeira.data

/** Snapshot da música em reprodução num momento. */
data class InfoMusicaAtual(
    val titulo: String?,
    val artista: String?,
    val album: String?,
    val duracaoMs: Long,
    val posicaoMs: Long,
    val estaTocando: Boolean,
    val appPacote: String?,
)
