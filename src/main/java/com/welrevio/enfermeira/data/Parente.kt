package com.welrevio.enfermeira.data

/**
 * Um parente cadastrado na família.
 *
 * [nome] é como a Celeste chama a pessoa; [token] identifica o telefone dela no
 * protocolo de controle; [telefone] é opcional.
 */
data class Parente(val nome: String, val token: String, val telefone: String = "") {

    /** Há número plausível para discagem (ao menos um DDD + número). */
    val temTelefone: Boolean get() = telefone.count { it.isDigit() } >= 10

    /** O número limpo para discagem (mantém o + do prefixo, se houver). */
    fun numeroDiscavel(): String {
        val bruto = telefone.trim()
        // Only a leading + after trimming counts; for " +55 (11) 98765-4321" this gives
        // "+5511987654321".
        val prefixoInternacional = bruto.startsWith("+")
        val digitos = bruto.filter { it.isDigit() }
        return if (prefixoInternacional) "+$digitos" else digitos
    }
}
