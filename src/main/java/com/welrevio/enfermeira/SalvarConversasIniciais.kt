package com.welrevio.enfermeira

import com.welrevio.enfermeira.data.Aprendizado

/**
 * Guarda no histórico a fala da pessoa e a resposta da aive.
 */
internal fun salvarConversasIniciais(s: VoiceService, usuario: String, aive: String) {
    // The person's line is saved first, then the reply.
    Aprendizado.INSTANCE.salvarConversa(s.applicationContext, "pessoa", usuario)
    Aprendizado.INSTANCE.salvarConversa(s.applicationContext, "aive", aive)
}
