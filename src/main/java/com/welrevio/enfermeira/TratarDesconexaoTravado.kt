package com.welrevio.enfermeira

import android.util.Log

import kotlinx.coroutines.delay

internal suspend fun tratarDesconexaoTravado(atrasoMs: Long, service: VoiceService) {
    val inicio = System.currentTimeMillis()
    // Enquanto houver tempo de espera, avalia a cada 250ms se a internet voltou prematuramente
    while (System.currentTimeMillis() - inicio < atrasoMs) {
        if (service.redeVoltou) {
            // Clearing the flag here makes one network return trigger only one early reconnect.
            service.redeVoltou = false
            Log.i("CELESTE", "Internet voltou: reconectando agora")
            break
        }
        delay(250)
    }

    // A stop requested during the wait cancels the reconnect; the wait can overrun atrasoMs by up
    // to 250 ms.
    if (!service.paradaSolicitada.get()) {
        Log.d("CELESTE", "Executando tentativa de reconexão #${service.tentativasReconexao}")
        service.conectarSessao()
    }
}
