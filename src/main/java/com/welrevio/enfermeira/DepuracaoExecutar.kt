package com.welrevio.enfermeira

import android.util.Log

import org.json.JSONObject

/**
 * Executa uma ação local como depuração. Só registra o resultado.
 */
internal fun depuracaoExecutar(nome: String, s: VoiceService, args: JSONObject) {
    // The result is only logged; nothing is returned to the caller.
    val resultado = s.executarAcao(nome, args)
    Log.i("CELESTE", "DEPURACAO [$nome] -> $resultado")
}
