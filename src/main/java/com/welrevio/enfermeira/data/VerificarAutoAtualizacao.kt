/*
 * Checks the server for a newer build of the app, downloads it and then either installs it at once
 * or leaves it pending. Each outcome is reported by running one helper with aoConcluir on the main
 * dispatcher, and every path ends in the finally block clearing AutoAtualizacao.verificando. The
 * network and file steps stay on the caller's dispatcher.
 */
package com.welrevio.enfermeira.data

import android.app.Activity
import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Verifica, baixa e instala atualizações do APK do próprio app («auto-atualização»).
 * Não instala versões de código igual ou menor que a já instalada.
 */
suspend fun verificarAutoAtualizacao(
    app: Context,
    podeInstalarAgora: (() -> Boolean)? = null,
    aoConcluir: (String) -> Unit,
    activity: Activity? = null,
) {
    try {
        val acesso = SecureConfigStore(app).acessoServidor
        if (acesso == null) {
            withContext(Dispatchers.Main) { acessoNaoConfigurado(aoConcluir) }
            return
        }
        val instalada = AutoAtualizacao.versaoInstalada(app)
        // This runs before the server query, so it happens even when the server reports no
        // version.
        AutoAtualizacao.limparAntigos(app, instalada)
        val versao = AutoAtualizacao.consultar(acesso)
        if (versao == null) {
            withContext(Dispatchers.Main) { novaVersaoNaoEncontrada(aoConcluir) }
            return
        }
        // Only a strictly higher code continues: server 42 with 42 installed counts as up to date,
        // while 43 goes on to download.
        if (versao.codigo <= instalada) {
            if (podeInstalarAgora == null) {
                Log.i("CELESTE", "Atualização: versão ${versao.codigo} no servidor, instalada $instalada (em dia)")
            }
            withContext(Dispatchers.Main) { versaoEmDia(aoConcluir, app) }
            return
        }
        Log.i("CELESTE", "Atualização: nova versão ${versao.nome} (${versao.codigo}); instalada $instalada")
        withContext(Dispatchers.Main) { novaVersao(aoConcluir, versao) }
        val apk = AutoAtualizacao.baixar(app, acesso, versao)
        if (apk == null) {
            withContext(Dispatchers.Main) { apkNaoBaixado(aoConcluir) }
            return
        }
        // Guarda o APK baixado como pendente, para ser instalado mais tarde se não puder ser agora.
        AutoAtualizacao.pendente = AutoAtualizacao.Pendente(versao, apk, apk.length(), apk.lastModified())
        // With no callback the APK installs immediately. The callback is read on the main thread,
        // and a false answer leaves the pending record for later installation.
        if (podeInstalarAgora != null && !withContext(Dispatchers.Main) { podeInstalarAgora() }) {
            Log.i("CELESTE", "Atualização: ${versao.nome} baixada; instala quando a Celeste estiver em standby")
            withContext(Dispatchers.Main) { instalacaoEmStandby(aoConcluir) }
            return
        }
        withContext(Dispatchers.Main) { instalacaoVerificada(aoConcluir, versao, activity, apk, app) }
    } catch (e: Exception) {
        Log.w("CELESTE", "Atualização: falhou (${e.message})")
        withContext(Dispatchers.Main) { falhaVerificacao(aoConcluir, e) }
    } finally {
        AutoAtualizacao.verificando.set(false)
    }
}
