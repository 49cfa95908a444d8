/*
 * Fetches full place details for a chosen hospital suggestion and writes them into the screen's
 * state holders. The busy flag is raised before the suspend call and lowered after it on either
 * outcome. Success hands the place to aplicarHospital, and failure stores the error message as the
 * search notice.
 */
package com.welrevio.enfermeira.ui.theme

import android.content.Context
import com.welrevio.enfermeira.data.BuscaLugares
import androidx.compose.runtime.MutableState

internal suspend fun buscarDetalhesHospital(
  context: Context,
  sugestao: BuscaLugares.Sugestao,
  buscandoHospital: MutableState<Boolean>,
  sessaoBusca: MutableState<String>,
  hospitalNome: MutableState<String>,
  hospitalEndereco: MutableState<String>,
  hospitalTelefone: MutableState<String>,
  hospitalLat: MutableState<Double?>,
  hospitalLng: MutableState<Double?>,
  hospitalPlaceId: MutableState<String>,
  digitandoHospital: MutableState<Boolean>,
  sugestoesHospital: MutableState<List<BuscaLugares.Sugestao>>,
  hospitaisPerto: MutableState<List<BuscaLugares.Lugar>>,
  avisoBuscaHospital: MutableState<String?>,
) {
  setBuscandoHospital(buscandoHospital, true)
  // The current search session is sent with the suggestion id, and aplicarHospital also receives
  // sessaoBusca on success.
  BuscaLugares.detalhes(context, sugestao.id, getSessaoBusca(sessaoBusca)).onSuccess { lugar ->
    aplicarHospital(
      hospitalNome,
      hospitalEndereco,
      hospitalTelefone,
      hospitalLat,
      hospitalLng,
      hospitalPlaceId,
      digitandoHospital,
      sugestoesHospital,
      hospitaisPerto,
      avisoBuscaHospital,
      sessaoBusca,
      lugar,
    )
  }.onFailure { erro ->
    setAvisoBuscaHospital(avisoBuscaHospital, erro.message)
  }
  setBuscandoHospital(buscandoHospital, false)
}
