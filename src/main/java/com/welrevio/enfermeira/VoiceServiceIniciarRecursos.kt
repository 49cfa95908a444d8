/*
 * Turns the service's ducking start and end events into calls that switch music ducking on and
 * off.
 */
package com.welrevio.enfermeira

internal fun VoiceService.aoIniciarDucking() = ativarDuckingDeMusica()

internal fun VoiceService.aoFinalizarDucking() = desativarDuckingDeMusica()
