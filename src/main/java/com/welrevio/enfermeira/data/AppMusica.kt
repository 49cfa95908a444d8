package com.welrevio.enfermeira.data

/**
 * Um app que executa música.
 *
 * @param ehGenericoVideo se o app é um reprodutor genérico de vídeo.
 */
data class AppMusica(
    val id: String,
    val nome: String,
    val pacote: String,
    val ehGenericoVideo: Boolean = false,
)
