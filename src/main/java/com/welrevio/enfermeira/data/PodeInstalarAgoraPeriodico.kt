package com.welrevio.enfermeira.data

/** Consulta se a atualização pendente pode ser instalada agora. */
suspend fun podeInstalarAgoraPeriodico(podeInstalarAgora: () -> Boolean): Boolean =
    podeInstalarAgora()
