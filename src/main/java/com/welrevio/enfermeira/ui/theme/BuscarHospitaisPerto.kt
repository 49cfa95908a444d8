/*
 * Searches for nearby hospitals, after leaving typing mode and clearing suggestions, and stores
 * the list found. On failure the list is emptied and the error message is shown, and the busy flag
 * is lowered afterwards either way.
 */
package com.welrevio.enfermeira.ui.theme

import android.content.Context
import com.welrevio.enfermeira.data.BuscaLugares
import androidx.compose.runtime.MutableState

internal suspend fun buscarHospitaisPerto(
  context: Context,
  buscandoHospital: MutableState<Boolean>,
  digitandoHospital: MutableState<Boolean>,
  sugestoesHospital: MutableState<List<BuscaLugares.Sugestao>>,
  hospitaisPerto: MutableState<List<BuscaLugares.Lugar>>,
  avisoBuscaHospital: MutableState<String?>,
) {
  setBuscandoHospital(buscandoHospital, true)
  setDigitandoHospital(digitandoHospital, false)
  setSugestoesHospital(sugestoesHospital, emptyList())
  BuscaLugares.perto(context).onSuccess { hospitais ->
    setHospitaisPerto(hospitaisPerto, hospitais)
    // An empty success shows a no-results notice, and a non-empty one clears any earlier notice by
    // setting null.
    setAvisoBuscaHospital(
      avisoBuscaHospital,
      if (hospitais.isEmpty()) "Nenhum hospital encontrado num raio de 15 km." else null,
    )
  }.onFailure { erro ->
    setHospitaisPerto(hospitaisPerto, emptyList())
    setAvisoBuscaHospital(avisoBuscaHospital, erro.message)
  }
  setBuscandoHospital(buscandoHospital, false)
}
