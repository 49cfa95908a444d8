package com.welrevio.enfermeira

import android.util.Log
import kotlinx.coroutines.delay
import unnamed.CelesteLog

/** Aguarda o atraso, respeita o intervalo mínimo e só então captura/envia UM quadro da tela. */
internal suspend fun VoiceService.enviarFotoDaTelaAposAtraso(delayMs: Long, intervaloMinimoMs: Long) {
    try {
        // Espera sem bloquear a thread
        if (delayMs > 0) delay(delayMs)

        // Trava de tempo (debounce) contra disparos em excesso
        val agora = System.currentTimeMillis()
        // The check runs after the delay. For example, with a 3000 ms interval, a last send at
        // 10000 and now at 12000, the photo is skipped.
        if (agora - ultimaFotoEnviadaTimestamp < intervaloMinimoMs) {
            Log.d("CELESTE", "Gatilho de foto ignorado por debounce (< ${intervaloMinimoMs}ms)")
            return
        }
        // The timestamp is set before capturing, so a failed or unavailable capture still starts a
        // new debounce window.
        ultimaFotoEnviadaTimestamp = agora

        // Captura e envia o quadro de tela atual uma única vez
        val capture = ScreenCaptureService.Companion.getInstancia()
        val frame = capture?.capturarQuadroBase64()
        if (frame != null) {
            geminiClient.enviarQuadroVisual(frame)
            Log.i("CELESTE_VISAO", "📸 [VISÃO DE TELA] Foto da tela capturada e enviada com sucesso para a IA (${frame.length} chars Base64)")
        } else {
            Log.w("CELESTE_VISAO", "⚠️ Foto da tela não disponível (ScreenCapture inativo ou sem permissão de captura)")
        }
    } catch (e: Exception) {
        // Failures are only logged and never reach the caller.
        CelesteLog.w("Falha ao capturar/enviar foto pontual: ", e.message, "CELESTE_VISAO")
    }
}
