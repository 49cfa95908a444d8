package com.welrevio.enfermeira

import android.util.Log

import com.welrevio.enfermeira.data.NewsRssClient

/**
 * Carrega as manchetes (do cache do [NewsRssClient] ou buscando de novo)
 * e guarda como briefing de notícias do serviço.
 */
internal fun carregarNoticiasIniciais(s: VoiceService) {
    try {
        // A cached value skips the fetch; a null or blank result keeps the previous briefing.
        val cache = NewsRssClient.obterCache() ?: NewsRssClient.buscarManchetes()
        if (!cache.isNullOrBlank()) s.cacheBriefingNoticias = cache
    } catch (e: Exception) {
        Log.w("CELESTE", "Aviso ao carregar notícias iniciais: ${e.message}")
    }
}
