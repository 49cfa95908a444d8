// Stand-in (testes e execuções): põe no ar os três servidores substitutos (do app, live e web de terceiros)
// e aponta o app para eles: o endereço e o token do servidor vão para a configuração guardada, e o
// cliente base (RedeHttp.base) passa a mandar a web de terceiros ao ServidorWeb, sem mudar URLs no código.
package com.welrevio.enfermeira.stubs

import android.content.Context
import com.welrevio.enfermeira.data.RedeHttp
import com.welrevio.enfermeira.data.SecureConfigStore
import okhttp3.Interceptor
import okhttp3.Response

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

    /** Aponta o app para os stand-ins: endereço e token do servidor na configuração guardada, web de terceiros no [web]. */
    fun apontar(context: Context): Servidores {
        SecureConfigStore(context).apply {
            saveEnderecoServidor(app.endereco)
            saveTokenServidor(app.token)
        }
        RedeDeTeste.apontar(web)
        return this
    }

    fun parar() {
        app.parar()
        live.parar()
        web.parar()
    }
}

/**
 * Desvio da web de terceiros: fica uma só vez em RedeHttp.base (e assim em todo cliente derivado dele, mesmo
 * os já criados depois disso) e manda cada pedido a um host de fora da máquina para o ServidorWeb atual,
 * guardando o host original num cabeçalho; os pedidos a loopback (servidor do app, live) seguem.
 */
object RedeDeTeste : Interceptor {
    /** Cabeçalho com o host que o app pediu, lido pelo ServidorWeb. */
    const val CABECALHO_HOST = "X-Host-Original"

    @Volatile private var web: ServidorWeb? = null

    fun apontar(web: ServidorWeb) {
        this.web = web
        if (this !in RedeHttp.base.interceptors) RedeHttp.base = RedeHttp.base.newBuilder().addInterceptor(this).build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val pedido = chain.request()
        val url = pedido.url
        val web = web
        if (web == null || url.host == "localhost" || url.host.startsWith("127.") || url.host == web.host) return chain.proceed(pedido)
        val destino = url.newBuilder().scheme("http").host(web.host).port(web.porta).build()
        return chain.proceed(pedido.newBuilder().url(destino).header(CABECALHO_HOST, url.host).build())
    }
}
