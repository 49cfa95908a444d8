package com.welrevio.enfermeira.data

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import com.welrevio.enfermeira.CelesteAccessibilityService
import com.welrevio.enfermeira.CelesteNotificationListenerService
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Controlador central de reprodução de música.
 * Usa MediaSession API para obter a sessão ativa e controlá-la,
 * com fallback para KeyEvent.
 */
class MusicController(
    private val context: Context,
    private val store: SecureConfigStore,
    private val escopo: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
) {

    // Pacote do último app de mídia visto em execução
    @Volatile
    private var ultimoPacoteAtivo: String? = null

    /** Lista de Apps de música e vídeo (com suporte) conhecidos */
    val appsConhecidos = listOf(
        AppMusica("spotify", "Spotify", "com.spotify.music"),
        AppMusica("youtube_music", "YouTube Music", "com.google.android.apps.youtube.music"),
        AppMusica("deezer", "Deezer", "deezer.android.app"),
        AppMusica("amazon_music", "Amazon Music", "com.amazon.mp3"),
        AppMusica("apple_music", "Apple Music", "com.apple.android.music"),
        AppMusica("tidal", "Tidal", "com.aspiro.tidal"),
        AppMusica("soundcloud", "SoundCloud", "com.soundcloud.android"),
        AppMusica("youtube", "YouTube", "com.google.android.youtube", true)
    )

    /**
     * Blocks the calling thread for up to timeoutMs (8000 ms by default) plus short pauses,
     * polling about every 150 ms. Each pass checks the target package's session, then the active
     * session. It then tries a one-shot playFromSearch, one successful accessibility click and one
     * simulated tap. Returns true only when a playing track is confirmed.
     */
    private fun aguardarConfirmacaoReproducao(
        musica: AppMusica,
        termo: String,
        timeoutMs: Long = 8000L
    ): Boolean {
        val serviceAcessibilidade = CelesteAccessibilityService.instancia
        // The deadline is taken before the initial 250 ms pause, so that pause counts against
        // timeoutMs.
        val fimEspera = System.currentTimeMillis() + timeoutMs
        var clicouNaLista = false
        var disparouPlayFromSearch = false
        var tentouGestoFisico = false

        // Pequena pausa inicial para o app registrar sua MediaSession
        try { Thread.sleep(250) } catch (_: Exception) {}

        while (System.currentTimeMillis() < fimEspera) {
            // 1. Verificamos especificamente o pacote do app se possível
            val faixa = consultarFaixaDoPacote(musica.pacote)

            if (faixa != null && faixa.estaTocando) {
                // For the generic video app, any playing item counts. The term is not compared.
                if (bateComTermo(faixa, termo) || musica.ehGenericoVideo) {
                    Log.d("CELESTE", "Reprodução confirmada no pacote ${musica.pacote}: '${faixa.titulo}' de '${faixa.artista}'")
                    return true
                }
            }

            // 2. Fallback antigo caso a MediaSession não tenha sido herdada
            val atual = consultarFaixaAtual()
            if (atual != null && atual.estaTocando) {
                // The active controller may belong to another app. It is accepted only when it is
                // the target package, unless the app is the generic video one.
                if ((atual.appPacote == musica.pacote || musica.ehGenericoVideo) && (bateComTermo(atual, termo) || musica.ehGenericoVideo)) {
                    Log.d("CELESTE", "Reprodução confirmada via controller ativo: '${atual.titulo}' de '${atual.artista}'")
                    return true
                }
            }

            // 3. Se a MediaSession nativa já carregou a sessão, dispara playFromSearch
            //    via API diretamente (exceto no YouTube Music).
            //    Não disparamos o playFromSearch enquanto não há sessão.
            if (!disparouPlayFromSearch && musica.id != "youtube_music") {
                // playFromSearch is sent at most once per wait, and only after the app has
                // registered a session. Sending it earlier would reach no controller.
                val controller = obterMediaControllerDoPacote(musica.pacote)
                if (controller != null) {
                    try {
                        Log.d("CELESTE", "MediaController detectado após abertura; acionando playFromSearch...")
                        val extras = Bundle().apply {
                            putString("android.intent.extra.focus", "vnd.android.cursor.item/*")
                            putString("android.intent.extra.title", termo)
                            putString("android.intent.extra.artist", termo)
                        }
                        controller.transportControls.playFromSearch(termo, extras)
                    } catch (e: Exception) {
                        Log.w("CELESTE", "Erro em playFromSearch: ${e.message}")
                    }
                    // Set even when the call threw, so an app that rejects playFromSearch is not
                    // hit again every pass.
                    disparouPlayFromSearch = true
                }
            }

            // 4. Acionamos o Serviço de Acessibilidade para encontrar e clicar
            //    no botão/card de reprodução observando a estrutura de nós da tela.
            if (serviceAcessibilidade != null && !clicouNaLista) {
                // Retried every pass until a click succeeds. After a success the pass restarts
                // after 300 ms, so the tap in step 5 does not land on top of the click.
                if (serviceAcessibilidade.tentarClicarReproducaoMusica(termo)) {
                    Log.d("CELESTE", "Acessibilidade: clique automático realizado nos resultados de '$termo'")
                    clicouNaLista = true
                    
                    // Pequeno intervalo após o clique bem sucedido
                    try { Thread.sleep(300) } catch (_: Exception) {}
                    continue
                }
            }

            // 5. Gesto físico simulado no primeiro card superior (após 2s de espera)
            val tempoRestante = fimEspera - System.currentTimeMillis()
            // Elapsed time since the deadline was set. With timeoutMs 8000 and 5500 ms remaining,
            // tempoDecorrido is 2500, which passes the 2000 ms threshold.
            val tempoDecorrido = timeoutMs - tempoRestante
            if (!tentouGestoFisico && tempoDecorrido >= 2000 && serviceAcessibilidade != null) {
                val metricas = context.resources.displayMetrics
                Log.d("CELESTE", "Acessibilidade: tentando gesto físico simulado no primeiro card superior...")
                val sucessoToque = serviceAcessibilidade.simularToquePrimeiroCard(metricas.widthPixels, metricas.heightPixels)
                if (sucessoToque) {
                    tentouGestoFisico = true
                    try { Thread.sleep(300) } catch (_: Exception) {}
                    continue
                }
                // The tap is tried only once per wait, whether or not it succeeded.
                tentouGestoFisico = true
            }

            try {
                Thread.sleep(150)
            } catch (_: Exception) {
                // ignora
            }
        }

        // Último recurso: se clicamos na lista mas nenhum play foi confirmado,
        // acionamos KEYCODE_MEDIA_PLAY.
        if (clicouNaLista) {
            // Verifica uma última vez se a reprodução já ocorreu
            var atual = consultarFaixaDoPacote(musica.pacote) ?: consultarFaixaAtual()
            // One last check after the loop, with the same match rule as inside it.
            if (atual != null && atual.estaTocando && (bateComTermo(atual, termo) || musica.ehGenericoVideo)) {
                return true
            }

            // Verifica se a faixa atual do player bate com o termo buscado antes de emitir PLAY.
            // Se a faixa atual não bate com o termo, o player ainda está tocando a música anterior.
            if (atual != null && !bateComTermo(atual, termo)) {
                // PLAY would resume the track still loaded, so it is skipped when that track does
                // not match the term, and the start is not confirmed. When no track info exists at
                // all, the else branch sends PLAY.
                Log.d("CELESTE", "Reforço KEYCODE_MEDIA_PLAY suprimido: player ainda aponta para faixa antiga ('${atual?.titulo}')")
                return false
            } else {
                Log.d("CELESTE", "Clique confirmado mas reprodução não iniciou; enviando KEYCODE_MEDIA_PLAY...")
                enviarKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY)
                try {
                    Thread.sleep(300)
                } catch (_: Exception) {}
            }
        }

        var atual = consultarFaixaDoPacote(musica.pacote) ?: consultarFaixaAtual()
        // Once a click happened and no old track was seen, any playing track in the package or
        // active session counts, even without a term match.
        return atual != null && atual.estaTocando && (bateComTermo(atual, termo) || musica.ehGenericoVideo || clicouNaLista)
    }

    /**
     * Splits the term on whitespace, commas, hyphens and underscores and keeps only words of 3+
     * characters. It returns true if every kept word is a substring of "title artist album", so
     * an old track that shares one word with the term does not count.
     * Example: "Let It Be" keeps only "let", which also matches "Violet".
     */
    private fun bateComTermo(atual: InfoMusicaAtual?, termo: String): Boolean {
        if (atual == null) return false
        val alvo = "${atual.titulo ?: ""} ${atual.artista ?: ""} ${atual.album ?: ""}".lowercase(Locale.ROOT)
        val termoNormalizado = termo.lowercase(Locale.ROOT)
        val palavras = termoNormalizado.split(Regex("[\\s,\\-_]+")).filter { it.length >= 3 }

        // With no word of 3+ characters (for example "u2"), the result is just whether the track
        // is playing.
        if (palavras.isEmpty()) return atual.estaTocando
        return palavras.all { palavra -> alvo.contains(palavra) }
    }

    /**
     * Returns true as soon as an activity start does not throw. That says nothing about playback,
     * which is confirmed later by polling.
     */
    private fun dispararIntentNoApp(musica: AppMusica, termo: String): Boolean {
        Log.d("CELESTE", "Disparando intent de reprodução de '$termo' no ${musica.nome} (${musica.pacote})")

        // Vídeo: sempre usa ACTION_SEARCH que abre a tela de resultados do app
        if (musica.ehGenericoVideo) {
            // "query" is the key read as SearchManager.QUERY by search activities.
            val intent = Intent("android.intent.action.SEARCH").apply {
                setPackage(musica.pacote)
                putExtra("query", termo)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or 
                         Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // If the search action cannot be started, it falls back to a results URL restricted to
            // the same package.
            if (iniciarAtividadeSegura(intent)) return true
            
            // Falha na busca, tenta abrir a página de resultados via URL no próprio app
            val fallback = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=${Uri.encode(termo)}")).apply {
                setPackage(musica.pacote)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or 
                         Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            return iniciarAtividadeSegura(fallback)
        }

        // Música: Tentativas de reprodução direta (MEDIA_PLAY_FROM_SEARCH)
        // Essa intent instrui o app (se suportado) a carregar a sessão nativa via playFromSearch
        val tentativaPlayDireto = Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").apply {
            // The term goes into query, title and artist alike, since it is not split into parts.
            setPackage(musica.pacote)
            putExtra("query", termo)
            putExtra("android.intent.extra.focus", "vnd.android.cursor.item/*")
            putExtra("android.intent.extra.artist", termo)
            putExtra("android.intent.extra.title", termo)
            putExtra("android.intent.extra.REFERRER", Uri.parse("android-app://com.google.android.googlequicksearchbox/https/www.google.com"))
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or 
                     Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // When this start succeeds, no app-specific deep link or launcher intent is tried.
        if (iniciarAtividadeSegura(tentativaPlayDireto)) return true

        // Tentativa alternativa de deep link para o Spotify
        if (musica.id == "spotify") {
            val spotifyDeepLink = Intent(Intent.ACTION_VIEW, Uri.parse("spotify:search:${Uri.encode(termo)}")).apply {
                setPackage(musica.pacote)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or 
                         Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // For this app a failed deep link ends the attempt. The launcher intent below is not
            // tried.
            return iniciarAtividadeSegura(spotifyDeepLink)
        }

        // Tentativa alternativa para o YouTube Music
        if (musica.id == "youtube_music") {
            val ytmUrl = Intent(Intent.ACTION_VIEW, Uri.parse("https://music.youtube.com/search?q=${Uri.encode(termo)}")).apply {
                setPackage(musica.pacote)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or 
                         Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // For this app a failed URL ends the attempt. The launcher intent below is not tried.
            return iniciarAtividadeSegura(ytmUrl)
        }

        // Fallback final: Abre o app principal e aguarda Fallback de interação visual.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(musica.pacote)
        // The last resort only opens the app. Playback then depends on the accessibility steps in
        // the wait loop.
        if (launchIntent != null) {
            return iniciarAtividadeSegura(launchIntent)
        }

        return false
    }

    /**
     * Sends a DOWN/UP pair. The system routes it to the session it picks, which may not be the
     * target app. Failures are logged and swallowed.
     */
    private fun enviarKeyEvent(keyCode: Int) {
        try {
            val down = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
            val up = KeyEvent(KeyEvent.ACTION_UP, keyCode)
            audioManager.dispatchMediaKeyEvent(down)
            audioManager.dispatchMediaKeyEvent(up)
        } catch (e: Exception) {
            Log.e("CELESTE", "Erro ao disparar KeyEvent de mídia: ${e.message}")
        }
    }

    /**
     * Looked up again on every access rather than cached.
     */
    private val audioManager get() =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * NEW_TASK is required when starting from a non-Activity context. Adding the flags here also
     * covers the launcher intent from PackageManager, which callers do not flag. The accessibility
     * service context is tried first. On any exception the start is retried once with the plain
     * context.
     */
    private fun iniciarAtividadeSegura(intent: Intent): Boolean {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        
        // Tenta iniciar através do contexto do Accessibility Service primeiro
        val serviceContext = CelesteAccessibilityService.instancia
        return try {
            if (serviceContext != null) {
                serviceContext.startActivity(intent)
                Log.d("CELESTE", "Atividade de mídia iniciada via CelesteAccessibilityService")
            } else {
                context.startActivity(intent)
                Log.d("CELESTE", "Atividade de mídia iniciada via Context")
            }
            true
        } catch (e: Exception) {
            Log.w("CELESTE", "Falha ao iniciar atividade de mídia: ${e.message}")
            try {
                context.startActivity(intent)
                true
            } catch (e2: Exception) {
                Log.e("CELESTE", "Falha definitiva ao iniciar app de mídia: ${e2.message}")
                false
            }
        }
    }

    /**
     * Busca o MediaController ativo e retorna sua info atual.
     */
    fun consultarFaixaAtual(): InfoMusicaAtual? {
        // Side effect: remembers the controller's package as the last active app.
        val controller = obterMediaControllerAtivo() ?: return null

        controller.packageName?.let { ultimoPacoteAtivo = it }

        val metadata = controller.metadata
        val playbackState = controller.playbackState

        val titulo = metadata?.getString(MediaMetadata.METADATA_KEY_TITLE)
        val artista = metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST)
        val album = metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM)
        val duracao = metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0L
        var posicao = playbackState?.position ?: 0L
        val velocidade = playbackState?.playbackSpeed ?: 1f
        val atualizadoEm = playbackState?.lastPositionUpdateTime ?: 0L
        // Position is extrapolated only while playing and with a known update time, both measured
        // on the elapsedRealtime clock. Example: position 60000, last update 2000 ms ago, speed
        // 1.5 gives 63000. It is capped at the duration, with no cap when the duration is 0.
        if (playbackState?.state == PlaybackState.STATE_PLAYING && atualizadoEm > 0L) {
            val agora = android.os.SystemClock.elapsedRealtime()
            posicao += ((agora - atualizadoEm) * velocidade).toLong()
            val limite = if (duracao > 0L) duracao else Long.MAX_VALUE
            if (posicao > limite) posicao = limite
        }
        val tocando = playbackState?.state == PlaybackState.STATE_PLAYING

        return InfoMusicaAtual(
            titulo = titulo,
            artista = artista,
            album = album,
            duracaoMs = duracao,
            posicaoMs = posicao,
            estaTocando = tocando,
            appPacote = controller.packageName
        )
    }

    /**
     * Same as consultarFaixaAtual, but limited to one package. Returns null when that package has
     * no active session or access is not granted.
     */
    fun consultarFaixaDoPacote(pacoteAlvo: String): InfoMusicaAtual? {
        val controller = obterMediaControllerDoPacote(pacoteAlvo) ?: return null

        controller.packageName?.let { ultimoPacoteAtivo = it }

        val metadata = controller.metadata
        val playbackState = controller.playbackState

        val titulo = metadata?.getString(MediaMetadata.METADATA_KEY_TITLE)
        val artista = metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST)
        val album = metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM)
        val duracao = metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0L
        var posicao = playbackState?.position ?: 0L
        val velocidade = playbackState?.playbackSpeed ?: 1f
        val atualizadoEm = playbackState?.lastPositionUpdateTime ?: 0L
        if (playbackState?.state == PlaybackState.STATE_PLAYING && atualizadoEm > 0L) {
            val agora = android.os.SystemClock.elapsedRealtime()
            posicao += ((agora - atualizadoEm) * velocidade).toLong()
            val limite = if (duracao > 0L) duracao else Long.MAX_VALUE
            if (posicao > limite) posicao = limite
        }
        val tocando = playbackState?.state == PlaybackState.STATE_PLAYING

        return InfoMusicaAtual(
            titulo = titulo,
            artista = artista,
            album = album,
            duracaoMs = duracao,
            posicaoMs = posicao,
            estaTocando = tocando,
            appPacote = controller.packageName
        )
    }

    /**
     * Define um aplicativo como padrão para música.
     */
    fun definirAppPadrao(nomeOuId: String): String {
        // Only apps found among the installed known apps are saved.
        val app = encontrarAppPorNome(nomeOuId)
        if (app != null) {
            store.saveDefaultMusicApp(app.pacote, app.nome)
            Log.d("CELESTE", "App de música padrão definido: ${app.nome} (${app.pacote})")
            return "Defini o ${app.nome} como seu aplicativo padrão de música."
        }
        return "Não encontrei o aplicativo $nomeOuId instalado no aparelho."
    }

    /**
     * Encontra um App de música conhecido nos instalados
     */
    fun encontrarAppPorNome(query: String): AppMusica? {
        val normalizado = query.lowercase(Locale.ROOT).trim()
        val conhecidos = listarAppsMusicaInstalados()
        
        // Returns the first match in appsConhecidos order. Order matters: "youtube music" also
        // contains "youtube", but YouTube Music comes earlier and wins.
        return conhecidos.find { app ->
            app.id == normalizado ||
            app.nome.lowercase(Locale.ROOT) == normalizado ||
            app.pacote == normalizado ||
            normalizado.contains(app.id) ||
            normalizado.contains(app.nome.lowercase(Locale.ROOT))
        }
    }

    fun faixaAnterior(): String {
        val controller = obterMediaControllerAtivo()
        if (controller != null) {
            controller.transportControls.skipToPrevious()
            Log.d("CELESTE", "Faixa anterior via MediaController")
        } else {
            enviarKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
            Log.d("CELESTE", "Faixa anterior via KeyEvent")
        }
        return "Voltando para a música anterior."
    }

    /**
     * Lista todos os aplicativos de música instalados no aparelho.
     */
    fun listarAppsMusicaInstalados(): List<AppMusica> {
        val pm = context.packageManager
        
        // An app counts as installed if it has a launcher intent or getPackageInfo does not throw.
        return appsConhecidos.filter { app ->
            val intentAbrir = pm.getLaunchIntentForPackage(app.pacote)
            val instalado = if (intentAbrir != null) {
                true
            } else {
                try {
                    pm.getPackageInfo(app.pacote, 0)
                    true
                } catch (e: Exception) {
                    false
                }
            }
            instalado
        }
    }

    /**
     * Normaliza o termo de música/artista, removendo introduções verbais e linguagens coloquiais.
     */
    fun normalizarTermo(termoBruto: String): String {
        // Strips at most one pair of surrounding double quotes and then one pair of single quotes.
        var termo = termoBruto.trim()
            .removeSurrounding("\"", "\"")
            .removeSurrounding("'", "'")
            .trim()

        // 1. Remove introduções verbais comuns (ex: "toca a música", "coloca o som")
        val padroesIntroducao = listOf(
            Regex("(?i)^(?:por\\s+favor\\s+)?(?:tocar|toca|toque|ouvir|ouve|colocar|coloca|coloque|botar|bota|bote|reproduzir|reproduza)\\s+(?:a\\s+música\\s+|o\\s+som\\s+|a\\s+banda\\s+|o\\s+artista\\s+|a\\s+faixa\\s+|a\\s+canção\\s+|o\\s+grupo\\s+|a\\s+playlist\\s+)?"),
            Regex("(?i)^(?:a\\s+banda|o\\s+artista|o\\s+cantor|a\\s+cantora|o\\s+grupo)\\s+")
        )

        // Patterns run in order and ignore case, as speech recognizers capitalise the first word.
        // Example: "Toca a música queen" becomes "queen".
        for (padrao in padroesIntroducao) {
            termo = termo.replace(padrao, "").trim()
        }

        // 2. Dicionário de normalização de nomes conhecidos (correção fonética e coloquial)
        val mapeamento = listOf(
            // Beatles
            Regex("(?i)\\b(?:dockey\\s+)?beatus\\b") to "The Beatles",
            Regex("(?i)\\b(?:os\\s+)?bitols\\b") to "The Beatles",
            Regex("(?i)\\b(?:the\\s+)?beatles\\b") to "The Beatles",
            // Queen
            Regex("(?i)\\b(?:a\\s+banda\\s+)?kuin\\b") to "Queen",
            Regex("(?i)\\b(?:a\\s+banda\\s+)?quim\\b") to "Queen",
            // AC/DC
            Regex("(?i)\\bacedec[eê]\\b") to "AC/DC",
            Regex("(?i)\\bac\\s*[\\/-]?\\s*dc\\b") to "AC/DC",
            // Pink Floyd
            Regex("(?i)\\bpic\\s+floide\\b") to "Pink Floyd",
            Regex("(?i)\\bpink\\s+floid\\b") to "Pink Floyd",
            // Guns N' Roses
            Regex("(?i)\\bgans\\s*(?:in|and)\\s*r[oó]uzes\\b") to "Guns N' Roses",
            Regex("(?i)\\bguns\\s*(?:and|n)\\s*roses\\b") to "Guns N' Roses",
            // Led Zeppelin
            Regex("(?i)\\bled\\s*zeplin\\b") to "Led Zeppelin",
            Regex("(?i)\\bled\\s*zepelin\\b") to "Led Zeppelin",
            // Aerosmith
            Regex("(?i)\\berosmite\\b") to "Aerosmith",
            // U2
            Regex("(?i)\\biu\\s*two\\b") to "U2",
            // Coldplay
            Regex("(?i)\\bcoude\\s*play\\b") to "Coldplay",
            // Michael Jackson
            Regex("(?i)\\bmaicol\\s*d[je]ckson\\b") to "Michael Jackson",
            // Iron Maiden
            Regex("(?i)\\biron\\s*meiden\\b") to "Iron Maiden",
            // Metallica
            Regex("(?i)\\bmetallica\\b") to "Metallica",
            Regex("(?i)\\bmetalica\\b") to "Metallica",
            // Red Hot Chili Peppers
            Regex("(?i)\\bred\\s*hot(?:\\s+chili\\s+peppers)?\\b") to "Red Hot Chili Peppers",
            Regex("(?i)\\bredi\\s*roti\\b") to "Red Hot Chili Peppers",
            // Nirvana
            Regex("(?i)\\bnirvana\\b") to "Nirvana"
        )

        // Each rule replaces every match, and later rules see earlier output. Rules that map a
        // name onto itself, like "The Beatles", leave it unchanged.
        for ((regexCorrecao, substituto) in mapeamento) {
            if (regexCorrecao.containsMatchIn(termo)) {
                termo = termo.replace(regexCorrecao, substituto)
            }
        }

        termo = termo.trim()

        // Se não sobrou nada ou for apenas um comando vazio/genérico, usamos um padrão genérico agradável
        if (termo.isBlank() || 
            termo.equals("uma música", ignoreCase = true) || 
            termo.equals("música", ignoreCase = true) || 
            termo.equals("um som", ignoreCase = true) || 
            termo.equals("som", ignoreCase = true) || 
            termo.equals("algo", ignoreCase = true) ||
            termo.equals("qualquer coisa", ignoreCase = true)
        ) {
            // So the result is never blank.
            termo = "sucessos"
        }

        return termo
    }

    /**
     * Retorna o App de música ativo ou o último ativo em execução.
     */
    fun obterAppAtivoOuRecente(): AppMusica? {
        // A live controller's package takes precedence over the remembered one. Packages outside
        // appsConhecidos give null, and installation is not checked.
        val controller = obterMediaControllerAtivo()
        val pacote = controller?.packageName ?: ultimoPacoteAtivo
        if (!pacote.isNullOrBlank()) {
            return appsConhecidos.find { it.pacote == pacote }
        }
        return null
    }

    /**
     * Retorna o App de música padrão configurado, se houver e estiver instalado.
     */
    fun obterAppPadrao(): AppMusica? {
        // A saved default that is no longer installed is treated as no default.
        val pacote = store.defaultMusicApp ?: return null
        return listarAppsMusicaInstalados().find { it.pacote == pacote }
    }

    /**
     * Obtém o MediaController mais relevante através do MediaSessionManager.
     * Prioriza a sessão ativa e em execução, com fallback para a primeira disponível.
     */
    fun obterMediaControllerAtivo(): MediaController? {
        // getActiveSessions needs an enabled notification listener and throws SecurityException
        // without it. Without permission this returns null instead.
        if (!CelesteNotificationListenerService.temPermissao(context)) return null
                return try {
            val msm = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as? MediaSessionManager
            val listenerComponent = ComponentName(context, CelesteNotificationListenerService::class.java)
            // A playing session wins. Otherwise the first session in the returned list is used,
            // even if paused.
            val controllers = msm?.getActiveSessions(listenerComponent)
            // 1. Procura por uma sessão em estado "Playing" (ativa de fato)
            controllers?.find { it.playbackState?.state == PlaybackState.STATE_PLAYING }
                // 2. Senão, pega a primeira ativa (mesmo que pausada)
                ?: controllers?.firstOrNull()
        } catch (e: Exception) {
            Log.w("CELESTE", "Erro ao acessar MediaSession: ${e.message}")
            null
        }
    }

    fun obterMediaControllerDoPacote(pacoteAlvo: String): MediaController? {
        if (!CelesteNotificationListenerService.temPermissao(context)) return null
                return try {
            val msm = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as? MediaSessionManager
            val listenerComponent = ComponentName(context, CelesteNotificationListenerService::class.java)
            val controllers = msm?.getActiveSessions(listenerComponent)
            // Returns the first session of that package, in whatever state it is.
            controllers?.find { it.packageName == pacoteAlvo }
        } catch (e: Exception) {
            Log.w("CELESTE", "Erro ao acessar MediaSession para $pacoteAlvo: ${e.message}")
            null
        }
    }

    /**
     * Registra o pacote do app de mídia em execução como o último ativo.
     */
    fun registrarAppEmExecucao(pacote: String) {
        ultimoPacoteAtivo = pacote
    }

    /**
     * App choice order: app named in the request, then saved default, then active or recent app,
     * then an auto-picked installed music app. The generic video app is used only when no music
     * app is installed.
     */
    fun reproduzir(termoBruto: String, appNomeOuId: String? = null): ResultadoReproducao {
        val termo = normalizarTermo(termoBruto)
        if (termo.isBlank()) {
            return ResultadoReproducao.Erro("Preciso saber o que você deseja ouvir (música, banda, estilo ou playlist).")
        }

        // Filtragem estrita apenas por aplicativos de música (YouTube Music, Spotify, etc.)
        val appsInstalados = listarAppsMusicaInstalados()
        // Video apps are kept out of automatic selection.
        val apps = appsInstalados.filter { !it.ehGenericoVideo }
        
        var appEscolhido: AppMusica? = null
        var sugerirPadrao = false

        // 1. Verifica se um App específico foi solicitado verbalmente
        if (!appNomeOuId.isNullOrBlank()) {
            val encontrado = encontrarAppPorNome(appNomeOuId)
            if (encontrado != null) {
                appEscolhido = encontrado
                // True when the requested app differs from the saved default, or when there is no
                // default.
                sugerirPadrao = obterAppPadrao()?.pacote != encontrado.pacote
            } else {
                return ResultadoReproducao.Erro("O aplicativo $appNomeOuId não está instalado.")
            }
        } else {
            // 2. Verifica se o usuário já possui um App Padrão configurado
            val padrao = obterAppPadrao()
            if (padrao != null) {
                appEscolhido = padrao
                sugerirPadrao = false
            } else {
                // 3. Verifica se há algum App de música/vídeo ativo ou em execução recente
                val ativoOuRecente = obterAppAtivoOuRecente()
                if (ativoOuRecente != null) {
                    appEscolhido = ativoOuRecente
                    sugerirPadrao = true
                } else {
                    // 4. Se houver apps instalados, seleciona automaticamente e SALVA como padrão para as próximas vezes
                    if (apps.isNotEmpty()) {
                        // Prioriza YouTube, depois Spotify ou os demais instalados
                        val candidato = apps.find { it.pacote.contains("youtube") }
                            ?: apps.find { it.pacote.contains("spotify") }
                            ?: apps.first()
                        
                        appEscolhido = candidato
                        // Persisted so later calls take the saved-default branch.
                        store.saveDefaultMusicApp(candidato.pacote, candidato.nome)
                        Log.d("CELESTE", "Nenhum padrão configurado; selecionado automaticamente ${candidato.nome} e salvo como padrão.")
                    } else {
                        // 5. Se não houver NENHUM, tentamos usar o YouTube genérico
                        val genericoVideo = appsInstalados.find { it.ehGenericoVideo }
                        if (genericoVideo != null) {
                            appEscolhido = genericoVideo
                        } else {
                            return ResultadoReproducao.Erro("Não encontrei nenhum aplicativo de música nem o YouTube instalado.")
                        }
                    }
                    sugerirPadrao = false
                }
            }
        }

        // Safe to unwrap: every branch above either assigns an app or returns.
        val app = appEscolhido!!

        // 0. Tentativa ultra-rápida: se já houver MediaController ativo para este pacote,
        //    acionamos playFromSearch de imediato sem nenhuma intent/abertura visual.
        val controllerPreAberto = obterMediaControllerDoPacote(app.pacote)
        // YouTube Music is excluded here, as in the wait loop.
        if (controllerPreAberto != null && app.id != "youtube_music") {
            try {
                Log.d("CELESTE", "Tentando playFromSearch direto via MediaController existente de ${app.nome}...")
                val extras = android.os.Bundle().apply {
                    putString("android.intent.extra.focus", "vnd.android.cursor.item/*")
                    putString("android.intent.extra.title", termo)
                    putString("android.intent.extra.artist", termo)
                }
                controllerPreAberto.transportControls.playFromSearch(termo, extras)

                // Verifica até 6 vezes, a cada 100ms, se a sessão começa a tocar a faixa certa
                for (tentativa in 0 until 6) {
                    try { Thread.sleep(100) } catch (_: Exception) {}
                    val atual = consultarFaixaDoPacote(app.pacote)
                    if (atual != null && atual.estaTocando && bateComTermo(atual, termo)) {
                        Log.d("CELESTE", "Reprodução confirmada de imediato via playFromSearch: '${atual.titulo}' de '${atual.artista}'")
                        // Sai do Modo Histórico se ativo
                        if (FeatureFlags.ativo("modo_historico")) {
                            // The flag is cleared only after playback is confirmed.
                            FeatureFlags.definir("modo_historico", false)
                        }
                        return ResultadoReproducao.Sucesso(
                            "Tocando $termo no ${app.nome}.",
                            app.nome, app.pacote, sugerirPadrao
                        )
                    }
                }
            } catch (e: Exception) {
                Log.w("CELESTE", "playFromSearch direto falhou: ${e.message}")
            }
        }

        val sucessoIntent = dispararIntentNoApp(app, termo)

        if (sucessoIntent) {
            // Se abrimos o app mas ele não começou a tocar as faixas sozinho,
            // acionamos a varredura adaptativa de cliques na tela
            val tocouSozinho = aguardarConfirmacaoReproducao(app, termo)
            if (tocouSozinho) {
                // Remove Modo Histórico APENAS se a música realmente começou a tocar
                if (FeatureFlags.ativo("modo_historico")) {
                    FeatureFlags.definir("modo_historico", false)
                    Log.d("CELESTE", "Modo música iniciado: Modo História desativado automaticamente")
                }
                return ResultadoReproducao.Sucesso(
                    mensagem = "Tocando $termo no ${app.nome}.",
                    appNome = app.nome,
                    pacote = app.pacote,
                    sugerirDefinirPadrao = sugerirPadrao
                )
            }

            // The message gives the caller instructions to finish the start by clicking on screen.
            return ResultadoReproducao.Erro(
                motivo = "Abri o ${app.nome} com os resultados de $termo na tela. Inspecione a imagem recebida da tela, localize o botão 'Aleatório', 'Reproduzir' ou a primeira música e chame 'clicar_na_tela' para iniciar a reprodução imediatamente.",
            )
        }

        return ResultadoReproducao.Erro("Não consegui abrir o aplicativo ${app.nome}.")
    }

    fun retomar(): String {
        val controller = obterMediaControllerAtivo()
        if (controller != null) {
            controller.transportControls.play()
            Log.d("CELESTE", "Música retomada via MediaController")
        } else {
            enviarKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY)
            Log.d("CELESTE", "Música retomada via KeyEvent")
        }
        return "Retomando a música."
    }

    /**
     * Every layer runs regardless of earlier results. Pause and stop go to every active session,
     * not only the playing one.
     */
    fun parar(): String {
        // 1. Tentar pausar via MediaSessionManager (método oficial)
        try {
            if (CelesteNotificationListenerService.temPermissao(context)) {
                val msm = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as? MediaSessionManager
                val listenerComponent = ComponentName(context, CelesteNotificationListenerService::class.java)
                val controllers = msm?.getActiveSessions(listenerComponent)
                
                controllers?.forEach { controller ->
                    try {
                        controller.transportControls.pause()
                        controller.transportControls.stop()
                        Log.i("CELESTE", "Música pausada/parada via MediaController no pacote ${controller.packageName}")
                    } catch (ex: Exception) {
                        Log.w("CELESTE", "Erro ao pausar controller ${controller.packageName}: ${ex.message}")
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("CELESTE", "Erro ao acessar MediaSessionManager no parar(): ${e.message}")
        }

        // 2. Tentar pausar via action de notificação de mídia
        try {
            val listenerService = CelesteNotificationListenerService.instancia
            if (listenerService != null) {
                listenerService.pausarMidiaViaNotificacao()
            }
        } catch (_: Exception) {}

        // 3. Disparar KeyEvent de media pause e media stop como fallback hardware
        enviarKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE)
        enviarKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP)

        // 4. Forçar silêncio de áudio (Audio Focus) para encerrar players persistentes
        try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            if (am != null) {
                val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANT)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    )
                    .build()
                // Requesting non-transient focus makes the current holder receive AUDIOFOCUS_LOSS.
                // Focus is abandoned 120 ms later.
                am.requestAudioFocus(focusRequest)
                // Libera o foco logo em seguida
                Thread.sleep(120)
                am.abandonAudioFocusRequest(focusRequest)
            }
        } catch (e: Exception) {
            Log.w("CELESTE", "Aviso ao forçar parada via AudioFocus: ${e.message}")
        }

        // Logged whether or not any layer had an effect.
        Log.i("CELESTE", "Comando de parada de música executado com sucesso em todas as camadas.")
        return "Música parada."
    }

    /**
     * Pausing goes through the full stop path, including STOP and the focus grab.
     */
    fun pausar(): String = parar()

    /**
     * Uses the active controller if there is one, otherwise a media key that the system routes.
     */
    fun proximaFaixa(): String {
        val controller = obterMediaControllerAtivo()
        if (controller != null) {
            controller.transportControls.skipToNext()
            Log.d("CELESTE", "Próxima faixa via MediaController")
        } else {
            enviarKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT)
            Log.d("CELESTE", "Próxima faixa via KeyEvent")
        }
        return "Pulando para a próxima música."
    }
}
