package com.welrevio.enfermeira.data

/**
 * Configuração do agente: o nome e os dados do carro ('marca', 'modelo', 'ano' e 'placa').
 */
data class AgentConfig(
    val nomeAgente: String,
    val marca: String,
    val modelo: String,
    val ano: String,
    val placa: String,
)
