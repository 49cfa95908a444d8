// Stand-in (testes e execuções): põe no ar os três servidores substitutos (do app, live e web de terceiros)
// e aponta o app para eles: o endereço e o token do servidor vão para a configuração guardada, e o
// cliente base (RedeHttp.base) passa a mandar a web de terceiros ao ServidorWeb, sem mudar URLs no código.
package com.welrevio.enfermeira.stubs

import okhttp3.Interceptor

class Servidores(token: String = "token-dos-testes") {
    val live = ServidorLive()
    val app = ServidorApp(token, live)
    val web = ServidorWeb()

    fun iniciar(): Servidores {
        live.iniciar()
        app.iniciar()
        web.iniciar()
        return this
    }

    fun parar() {
        app.parar()
        live.parar()
        web.parar()
    }
}

object RedeDeTeste {
    /** Cabeçalho com o host que o app pediu, lido pelo ServidorWeb. */
    const val CABECALHO_HOST = "X-Host-Original"

    /** Manda cada pedido a um host de fora da máquina para o [web], guardando o host original; os de loopback seguem. */
    fun desvio(web: ServidorWeb) = Interceptor { chain ->
        val pedido = chain.request()
        val url = pedido.url
        if (url.host == "localhost" || url.host.startsWith("127.") || url.host == web.host) {
            chain.proceed(pedido)
        } else {
            val destino = url.newBuilder().scheme("http").host(web.host).port(web.porta).build()
            chain.proceed(pedido.newBuilder().url(destino).header(CABECALHO_HOST, url.host).build())
        }
    }
}
