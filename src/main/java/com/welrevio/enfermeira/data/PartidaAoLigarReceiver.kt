package com.welrevio.enfermeira.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** O aparelho religou (BOOT_COMPLETED): a partida automática arma de novo os alarmes dos remédios e liga a escuta, ou abre a tela. */
class PartidaAoLigarReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        PartidaAutomatica.INSTANCE.partir(context, "boot")
    }
}
