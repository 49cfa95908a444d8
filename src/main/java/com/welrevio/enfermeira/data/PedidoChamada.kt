package com.welrevio.enfermeira.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Pedido de abrir a conversa de alguém. Usa um contador sequencial para que
 * pedidos iguais feitos em seguida sejam distintos.
 */
object PedidoChamada {
    data class Pedido(val seq: Int, val nomes: List<String>)

    private val _pedido = MutableStateFlow(Pedido(0, emptyList()))
    val pedido: StateFlow<Pedido> = _pedido

    /**
     * Pede a conversa dos [nomes]. A UI assina [pedido] para atender.
     */
    fun pedir(nomes: List<String> = emptyList()) {
        // StateFlow drops a value equal to the current one, so bumping seq makes a repeated
        // request still emit.
        _pedido.value = Pedido(_pedido.value.seq + 1, nomes)
    }
}
