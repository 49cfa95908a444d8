package com.welrevio.enfermeira

import kotlinx.coroutines.delay

/** Aguarda [espera] e reinicia a conversa, a menos que a parada tenha sido solicitada. */
internal suspend fun VoiceService.iniciarConversaAposEspera(espera: Long) {
    // Espera sem bloquear a thread; se cancelada, a conversa não é reiniciada.
    delay(espera)
    // The flag is read after the wait, so a stop requested meanwhile still prevents the restart.
    if (!paradaSolicitada.get()) iniciarConversa()
}
