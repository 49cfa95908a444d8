package com.welrevio.enfermeira.data

import okhttp3.OkHttpClient

/**
 * O cliente HTTP de que todos os outros derivam (newBuilder), dividindo conexões e threads.
 * Trocá-lo antes do primeiro uso de um cliente muda a rede de todos.
 */
object RedeHttp {
    @Volatile
    var base: OkHttpClient = OkHttpClient()
}
