package com.welrevio.enfermeira.data

/** Quanto do serviço a Celeste pode gastar agora, conforme o uso do dia. */
enum class ModoConsumo { NORMAL, ECONOMICO, MINIMO }
