package com.welrevio.enfermeira.data

/** Última tela lida pelo serviço de acessibilidade: o app em primeiro plano e o seu texto. */
object ScreenContext {
    @Volatile var ultimoPacote: String = ""
        private set
    @Volatile var ultimoTexto: String = ""
        private set

    fun atualizar(pacote: String, texto: String) {
        ultimoPacote = pacote
        ultimoTexto = texto
    }
}
