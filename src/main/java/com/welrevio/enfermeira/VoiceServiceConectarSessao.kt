package com.welrevio.enfermeira

import com.welrevio.enfermeira.data.AcessoServidor
import com.welrevio.enfermeira.data.Aprendizado
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CelesteLog

/**
 * Corotina de `conectarSessao`: abre a sessão no servidor, monta a instrução e só então a passa
 * para o [com.welrevio.enfermeira.data.GeminiLiveClient].
 */
internal suspend fun VoiceService.conectarSessaoCorotina(acesso: AcessoServidor) {
    // The async weather job is a child of this scope, so the block does not finish until that job
    // completes or is cancelled. The news preload uses escopo and keeps running after the return.
    coroutineScope {
        // Pré-carrega notícias e clima enquanto a sessão conecta.
        if (cacheBriefingNoticias == null) escopo.launch(Dispatchers.IO) { carregarBriefingNoticias() }
        // Timeouts, missing coordinates and errors all resolve to null, so await below never fails
        // and the cache is left unchanged.
        val climaJob = if (cacheClimaAtual == null) async {
            try {
                // Última localização conhecida; sem ela, as últimas coordenadas salvas.
                val coords = locationProvider.ultimaLocalizacao
                    ?.let { it.latitude to it.longitude }
                    ?: store.ultimasCoordenadasGps
                if (coords != null) {
                    // Teto de 2s: se o clima não vier a tempo, a sessão segue sem ele.
                    kotlinx.coroutines.withTimeoutOrNull(2_000) {
                        consultarClima(coords.first, coords.second)
                    }
                } else null
            } catch (e: Exception) {
                CelesteLog.w("Aviso ao carregar clima inicial: ", e.message, "CELESTE")
                null
            }
        } else null
        // The session opens while the weather lookup runs in parallel.
        val sessao = try {
            acesso.abrirSessao("celeste")
        } catch (e: Exception) {
            // Sem sessão, o clima pré-carregado não serve mais.
            CelesteLog.w("Falha ao abrir sessão no servidor do cérebro: ", e.message, "CELESTE")
            // Cancelling lets the early return finish at once instead of waiting up to 2 seconds
            // for the weather.
            climaJob?.cancel()
            // A desconexão é tratada na thread principal.
            withContext(Dispatchers.Main) {
                // The second argument is true only if the message contains "HTTP 401". A null
                // message gives false.
                tratarDesconexao("Servidor: ${e.message}", e.message?.contains("HTTP 401") == true, true)
            }
            return@coroutineScope
        }
        // Se o clima pré-carregado chegou, guarda-o no cache.
        climaJob?.let { job -> job.await()?.let { cacheClimaAtual = it } }
        promptBaseServidor = sessao.promptBase
        val instrucao = montarSystemInstruction() + Aprendizado.INSTANCE.habilidadesParaPrompt(applicationContext)
        // Declarações das habilidades aprendidas, lidas a cada montagem da sessão.
        geminiClient.declaracoesExtras = { Aprendizado.INSTANCE.declaracoes(applicationContext) }
        // Transcrições vindas da sessão ao vivo.
        geminiClient.aoTranscrever = { texto, saida -> escopo.launch(Dispatchers.IO) { processarTranscricaoAoVivo(texto, saida) } }
        // A sessão do cliente é iniciada na thread principal.
        withContext(Dispatchers.Main) { ConectarSessaoAcoes.conectar(this@conectarSessaoCorotina, sessao, instrucao) }
    }
}
