package com.welrevio.enfermeira.data

/** Cancelamento de eco pelo canal de chamada do sistema: segue o recurso "eco_chamada". */
object EcoChamada {
    val ativo: Boolean get() = FeatureFlags.ativo("eco_chamada")
}
