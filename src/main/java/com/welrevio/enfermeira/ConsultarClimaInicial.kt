package com.welrevio.enfermeira

import com.welrevio.enfermeira.data.WeatherClient

/** Consulta o clima para o cache inicial. */
internal fun consultarClimaInicial(coords: Pair<Double, Double>) =
    WeatherClient.INSTANCE.consultar(coords.first, coords.second)
