package com.welrevio.enfermeira.data

/**
 * Endereço detalhado de uma localização (rua, bairro, cidade, estado e número aproximado).
 */
data class EnderecoDetalhado(
    val rua: String?,
    val bairro: String?,
    val cidade: String?,
    val estado: String?,
    val numeroAprox: String? = null
) {
    /**
     * Identificador formado pela rua e pelo bairro disponíveis, separados por " | ".
     */
    fun identificadorLocal(): String {
        return listOfNotNull(rua, bairro).joinToString(" | ")
    }

    /**
     * Resumo legível com rua (e número aproximado), bairro e cidade.
     */
    fun resumoFormatado(): String {
        // The number appears only together with a street; a numeroAprox without rua is dropped.
        // For example, rua "A" and numeroAprox "120" give "A, ~120".
        val enderecoPrincipal = if (rua != null && numeroAprox != null) {
            "$rua, ~$numeroAprox"
        } else {
            rua
        }
        
        // Null parts are skipped, so no empty separators appear; when all three are null the
        // fallback text is returned.
        val partes = listOfNotNull(enderecoPrincipal, bairro, cidade)
        return if (partes.isNotEmpty()) {
            partes.joinToString(" - ")
        } else {
            "Localização desconhecida"
        }
    }
}
