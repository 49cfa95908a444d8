package com.welrevio.enfermeira.data

/** Estado da sessão de voz: conversando ou dormindo à espera da palavra de ativação. */
enum class EstadoSessao { ATIVO, DORMINDO }
