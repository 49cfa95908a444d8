package com.welrevio.enfermeira.data

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.zv1

/**
 * Loop de auto-atualização: instala a versão pendente já conferida (standby) quando
 * podeInstalarAgora permite; sem versão pendente válida, verifica de novo a cada ~6h.
 */
internal suspend fun verificarPeriodicamente(app: Context, podeInstalarAgora: () -> Boolean) {
    // The first pass runs 120 s after the loop starts.
    delay(120_000)
    var ultima = 0L
    while (true) {
        val pend = AutoAtualizacao.pendente
        val agora = System.currentTimeMillis()
        // A pending version that fails intacto() or is not newer than the installed one falls
        // through to the else branch and is discarded there.
        if (pend != null && pend.intacto() && pend.versao.codigo > AutoAtualizacao.versaoInstalada(app)) {
            val pode = withContext(Dispatchers.Main) {
                podeInstalarAgora()
            }
            // If installing is refused, the pending version is kept, so the loop retries every 5
            // minutes.
            if (pode && app.packageManager.canRequestPackageInstalls()) {
                Log.i("CELESTE", "Atualização: instalando ${pend.versao.nome} já conferida (standby)")
                withContext(Dispatchers.Main) { instalarEmStandby(app, pend) }
            }
        } else {
            if (pend != null) AutoAtualizacao.pendente = null
            // Verifica periodicamente enquanto o app está aberto (~a cada 6h).
            if (agora - ultima >= 6 * 3_600_000L || ultima == 0L) {
                AutoAtualizacao.verificar(app, null, podeInstalarAgora)
                ultima = agora
            }
        }
        // Com versão pendente ou verificação em curso, tenta de novo em 5 minutos;
        // senão espera ~6h mais um acréscimo aleatório.
        val intervalo = if (AutoAtualizacao.pendente != null || AutoAtualizacao.verificando.get()) {
            300_000L
        } else {
            (6 * 3_600_000L) + zv1.e.b()
        }
        delay(intervalo)
    }
}
