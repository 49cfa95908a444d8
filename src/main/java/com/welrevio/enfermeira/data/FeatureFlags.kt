package com.welrevio.enfermeira.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Recursos do app que podem ser ligados e desligados. Ficam guardados no aparelho;
 * antes de [inicializar] valem os padrões.
 */
object FeatureFlags {

    /** Cada recurso, com o valor de quando nunca foi mudado. */
    private val PADROES = linkedMapOf(
        "modo_historico" to false,
        "visao_tela" to false,
        "pesquisa_web" to true,
        "eco_chamada" to false,
        "envio_logs" to true
    )

    /** Os que a pessoa pode mudar por voz (ferramenta configurar_recurso). */
    val PERMITIDOS_POR_VOZ = setOf("modo_historico", "visao_tela", "pesquisa_web", "eco_chamada")

    private val DESCRICOES = mapOf(
        "modo_historico" to "Modo História",
        "visao_tela" to "Visão da Tela",
        "pesquisa_web" to "Pesquisa na Internet",
        "eco_chamada" to "Cancelamento de Eco",
        "envio_logs" to "Envio de Registros"
    )

    private val valores = HashMap(PADROES)
    private var prefs: SharedPreferences? = null

    @Synchronized
    fun inicializar(context: Context) {
        if (prefs != null) return
        val p = context.applicationContext.getSharedPreferences("celeste_recursos", Context.MODE_PRIVATE)
        for (nome in PADROES.keys) valores[nome] = p.getBoolean(nome, PADROES.getValue(nome))
        prefs = p
    }

    @Synchronized
    fun ativo(nome: String): Boolean = valores[nome] == true

    /** Liga ou desliga [nome]; devolve false se o recurso não existe. */
    @Synchronized
    fun definir(nome: String, ligado: Boolean): Boolean {
        if (nome !in PADROES) return false
        valores[nome] = ligado
        prefs?.edit()?.putBoolean(nome, ligado)?.apply()
        return true
    }

    fun descricaoAmigavel(nome: String): String = DESCRICOES[nome] ?: nome

    /** Um recurso por linha: "nome (descrição): ligado|desligado". */
    @Synchronized
    fun resumoParaAgente(): String = PADROES.keys.joinToString("\n") { nome ->
        "$nome (${descricaoAmigavel(nome)}): ${if (valores[nome] == true) "ligado" else "desligado"}"
    }
}
