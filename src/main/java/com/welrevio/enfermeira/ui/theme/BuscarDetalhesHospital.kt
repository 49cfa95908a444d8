package com.welrevio.enfermeira.ui.theme

import android.content.Context
import com.welrevio.enfermeira.data.BuscaLugares
import unnamed.xf1

private suspend fun buscarDetalhesHospital(
  context: Context,
  sugestao: BuscaLugares.Sugestao,
  buscandoHospital: xf1,
  sessaoBusca: xf1,
  hospitalNome: xf1,
  hospitalEndereco: xf1,
  hospitalTelefone: xf1,
  hospitalLat: xf1,
  hospitalLng: xf1,
  hospitalPlaceId: xf1,
  digitandoHospital: xf1,
  sugestoesHospital: xf1,
  hospitaisPerto: xf1,
  avisoBuscaHospital: xf1,
) {
  setBuscandoHospital(buscandoHospital, true)
  // Uses the current search session. On failure only the notice changes, and the hospital fields
  // chosen earlier stay as they were.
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
  // Runs after either outcome, so the busy flag is always cleared.
  setBuscandoHospital(buscandoHospital, false)
}
