package com.welrevio.enfermeira

import android.accessibilityservice.AccessibilityService
import android.os.Bundle
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.welrevio.enfermeira.data.ScreenContext
import java.util.LinkedHashSet
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class CelesteAccessibilityService : AccessibilityService() {
    
    companion object {
        @Volatile var instancia: CelesteAccessibilityService? = null
            private set

        // Pacote do app em primeiro plano
        @Volatile var pacotePrimeiroPlano: String = ""
            private set

        // Pacote do app cuja tela está sendo monitorada
        @Volatile var pacoteMonitorado: String? = null
            private set

        // Callback disparado quando a tela monitorada muda (texto atualizado)
        @Volatile var onTelaMonitoradaMudou: ((pacote: String, texto: String) -> Unit)? = null

        // Callback disparado quando o monitoramento termina (usuário saiu do app)
        @Volatile var onMonitoramentoEncerrado: ((pacote: String) -> Unit)? = null
        
        // Callback disparado quando o usuário toca na tela
        @Volatile var onToqueDetectado: (() -> Unit)? = null
    }

    // Executor para toda leitura de tela
    private val executorLeitura: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    @Volatile private var leituraAgendada: ScheduledFuture<*>? = null
    @Volatile private var ultimaCaptura: Long = 0L        // timestamp da última leitura real
    @Volatile private var ultimoTextoCapturado: String = ""
    @Volatile private var ultimoPacote: String = ""

    private val intervaloMinimoMs = 1200L  // intervalo mínimo entre leituras (debounce)
    private val maxNos = 150               // máximo de nós na leitura simples
    private val maxNosEstruturada = 300    // nós para a leitura densa e completa
    private val maxProfundidade = 15       // profundidade máxima da varredura

    // Agenda uma leitura respeitando o intervalo mínimo, descartando disparos redundantes
    private fun agendarLeitura() {
        // A read that is still pending or running absorbs new events, so a burst of events
        // triggers one read. A null future or a finished one lets a new read be scheduled.
        if (leituraAgendada?.isDone == false) return
        val decorrido = System.currentTimeMillis() - ultimaCaptura
        // The interval is measured from the start of the previous read. For example, if the last
        // read started 400 ms ago, the next one waits 800 ms. If it started 1500 ms ago, the next
        // one runs at once.
        val espera = if (decorrido < intervaloMinimoMs) intervaloMinimoMs - decorrido else 0L
        leituraAgendada = executorLeitura.schedule({ lerTelaEmSegundoPlano() }, espera, TimeUnit.MILLISECONDS)
    }

    private fun lerTelaEmSegundoPlano() {
        // The timestamp is set before reading, so a slow or failing read still counts toward the
        // minimum interval.
        ultimaCaptura = System.currentTimeMillis()
        try {
            // Tenta a leitura estruturada (com posições na tela) primeiro
            val estruturada = lerTelaEstruturada()
            // Once a root window exists, the structured output always contains at least the header
            // line. The simple reading therefore only runs when no root was obtained here.
            val resultado = if (estruturada != null) {
                estruturada
            } else {
                lerTelaAgora() ?: return
            }

            val (pacote, texto) = resultado
            // An unchanged package and text pair neither updates ScreenContext nor notifies the
            // monitored-screen callback.
            if (texto == ultimoTextoCapturado && pacote == ultimoPacote) return // sem mudança real

            ultimoTextoCapturado = texto
            ultimoPacote = pacote
            
            Log.d("CELESTE", "Tela lida de $pacote (${texto.length} caracteres)")
            ScreenContext.atualizar(pacote, texto)
            
            // Notifica o callback se for o app monitorado
            if (pacote == pacoteMonitorado) {
                onTelaMonitoradaMudou?.invoke(pacote, texto)
            }
        } catch (e: Exception) {
            Log.w("CELESTE", "Falha na leitura da tela em segundo plano: ${e.message}")
        }
    }

    // Eventos que indicam que algo mudou na tela
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null) return

        val pacote = event.packageName?.toString() ?: ""

        when (event.eventType) {
            // Clicks only notify the touch callback. They never update the foreground package or
            // schedule a read.
            AccessibilityEvent.TYPE_VIEW_CLICKED -> {
                onToqueDetectado?.invoke()
            }
            else -> {
                // Atualiza o pacote em primeiro plano
                if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && !ehPacoteTransitorio(pacote)) {
                    // Only window-state changes from non-transitory packages move the foreground
                    // package.
                    pacotePrimeiroPlano = pacote
                }

                val monitorado = pacoteMonitorado
                if (monitorado != null && event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && pacote != monitorado && !ehPacoteTransitorio(pacote)) {
                    // The check runs on the reading executor, so it is serialized with screen
                    // reads instead of running inside the event callback.
                    executorLeitura.execute { conferirSaidaDoMonitorado(monitorado) }
                    // A switch to another app schedules no read, so the departing app's screen is
                    // not captured as monitored content.
                    return
                }

                // Apps de navegação ou o app monitorado: agenda uma leitura da tela
                if (ehPacoteNavegacao(pacote) || pacote == monitorado) {
                    // Reads are scheduled only for navigation apps and the monitored app, never
                    // for other foreground apps.
                    agendarLeitura()
                }
            }
        }
    }

    /**
     * Blank packages, this app, system UI and keyboards count as overlays. Switching to them
     * neither changes the foreground package nor ends monitoring.
     */
    private fun ehPacoteTransitorio(pacote: String): Boolean {
        return pacote.isBlank() ||
            pacote == packageName ||
            pacote == "com.android.systemui" ||
            pacote.contains("inputmethod", ignoreCase = true) ||
            pacote.contains("keyboard", ignoreCase = true)
    }

    private fun conferirSaidaDoMonitorado(monitorado: String) {
        // Encerra o monitoramento se outro app (não transitório) estiver em primeiro plano
        val atual = try {
            rootInActiveWindow?.packageName?.toString()
        } catch (_: Exception) {
            null
        }

        // The monitored package is compared again because it may have changed between the event
        // and this task. The active window must also confirm that another non-transitory app is in
        // front, so a single event alone never ends monitoring.
        if (pacoteMonitorado == monitorado && atual != null && atual != monitorado && !ehPacoteTransitorio(atual)) {
            encerrarMonitoramento()
        }
    }

    /**
     * The match is by substring, case-insensitive, so any package containing these words counts as
     * navigation.
     */
    private fun ehPacoteNavegacao(pacote: String): Boolean {
        return pacote.contains("waze", ignoreCase = true) ||
               pacote.contains("maps", ignoreCase = true) ||
               pacote.contains("navigation", ignoreCase = true)
    }
    
    override fun onInterrupt() {
        Log.d("CELESTE", "Serviço de acessibilidade interrompido")
    }
    
    override fun onServiceConnected() {
        super.onServiceConnected()
        instancia = this
        Log.d("CELESTE", "Serviço de acessibilidade conectado")
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Interrupts a pending or running read. Later schedule calls on this executor are
        // rejected.
        executorLeitura.shutdownNow()
        onToqueDetectado = null
        pacoteMonitorado = null
        // This is cleared only if it still points here, so a newer connected instance is not
        // unregistered.
        if (instancia === this) {
            instancia = null
        }
    }
    
    fun lerTelaAgora(): Pair<String, String>? {
        val rootNode = try {
            rootInActiveWindow
        } catch (e: Exception) {
            Log.w("CELESTE", "Falha ao acessar janela: ${e.message}")
            null
        } ?: return null

        val pacote = rootNode.packageName?.toString() ?: "desconhecido"
        val textos = mutableListOf<String>()
        
        try {
            coletar(rootNode, textos, 0)
        } catch (e: Exception) {
            Log.w("CELESTE", "Falha ao varrer tela: ${e.message}")
        }

        // Duplicates are dropped in first-seen order. For example, "A", "B", "A" becomes "A | B".
        val textoFinal = textos.toSet().joinToString(" | ")
        // A screen with no readable text yields null rather than an empty result.
        return if (textoFinal.isNotBlank()) Pair(pacote, textoFinal) else null
    }

    // Coleta textos, descrições e alertas derivados do id do recurso, respeitando os limites de nós e profundidade
    private fun coletar(node: AccessibilityNodeInfo?, textos: MutableList<String>, profundidade: Int) {
        // The limit counts collected strings, not visited nodes. Nodes deeper than 15 levels below
        // the start node are ignored.
        if (node == null || textos.size >= maxNos || profundidade > maxProfundidade) return

        val texto = node.text?.toString()?.trim()
        if (!texto.isNullOrBlank()) {
            textos.add(texto)
        }

        val desc = node.contentDescription?.toString()?.trim()
        if (!desc.isNullOrBlank() && desc != texto) {
            textos.add("[$desc]")
        }

        val resId = node.viewIdResourceName?.lowercase() ?: ""
        // A label is derived from the resource id only when the node has neither text nor a
        // description. The first matching branch wins, so branch order decides between overlapping
        // keys.
        if (texto.isNullOrBlank() && desc.isNullOrBlank() && resId.isNotBlank()) {
            val alerta = when {
                "speedcam" in resId || "radar" in resId -> "Alerta: Radar de velocidade"
                "police" in resId || "cop" in resId || "policia" in resId -> "Alerta: Presença policial"
                "hazard" in resId || "danger" in resId || "perigo" in resId -> "Alerta: Perigo na via"
                "accident" in resId || "crash" in resId || "acidente" in resId -> "Alerta: Acidente na via"
                "traffic" in resId || "jam" in resId || "transito" in resId -> "Alerta: Congestionamento"
                "construction" in resId || "work" in resId || "obras" in resId -> "Alerta: Obras na via"
                "closure" in resId || "bloqueio" in resId || "interditada" in resId -> "Alerta: Via interditada"
                "flood" in resId || "alagamento" in resId -> "Alerta: Alagamento"
                "pothole" in resId || "buraco" in resId -> "Alerta: Buraco na pista"
                "eta" in resId || "delay" in resId || "atraso" in resId -> "Informação de trânsito: Atraso"
                else -> null
            }
            if (alerta != null) {
                textos.add("[$alerta]")
            }
        }

        // The loop stops between siblings as soon as 150 strings have been collected.
        for (i in 0 until node.childCount) {
            if (textos.size >= maxNos) break
            coletar(node.getChild(i), textos, profundidade + 1)
        }
    }

    fun lerTelaEstruturada(): Pair<String, String>? {
        val rootNode = try {
            rootInActiveWindow
        } catch (e: Exception) {
            Log.w("CELESTE", "Falha ao acessar janela: ${e.message}")
            null
        } ?: return null

        val pacote = rootNode.packageName?.toString() ?: "desconhecido"
        val displayMetrics = this.resources.displayMetrics
        val altura = displayMetrics.heightPixels
        val largura = displayMetrics.widthPixels

        val superior = LinkedHashSet<String>()
        val centro = LinkedHashSet<String>()
        val inferior = LinkedHashSet<String>()

        val bounds = android.graphics.Rect()
        // Counts every visited node, including ones without text, so at most 300 nodes are
        // examined.
        var contadorNos = 0

        val ehNavegacaoExata = ehPacoteNavegacao(pacote)

        // Descreve cada nó e o classifica pela posição na tela (superior, centro ou inferior)
        fun classificarEColetar(node: AccessibilityNodeInfo?, profundidade: Int) {
            // The counter is incremented before the check, so node 301 and everything after it are
            // skipped.
            if (node == null || profundidade > maxProfundidade || ++contadorNos > maxNosEstruturada) return

            val textoNode = node.text?.toString()?.trim() ?: ""
            val descNode = node.contentDescription?.toString()?.trim() ?: ""
            val resIdLower = node.viewIdResourceName?.lowercase() ?: ""
            val nomeClasseNode = node.className?.toString() ?: ""

            // A class name containing EditText is treated as editable even when the node does not
            // report isEditable.
            val isEditable = node.isEditable || nomeClasseNode.contains("EditText", ignoreCase = true)
            val isClickable = node.isClickable

            var rotulo = ""
            // Resource-id labels are derived only for clickable nodes, or for any node when the
            // foreground package is a navigation app.
            if (textoNode.isNotBlank() || descNode.isNotBlank()) {
                // Tem texto real ou descrição real acessível ao usuário
            } else if (resIdLower.isNotBlank() && (isClickable || ehNavegacaoExata)) {
                // Sem texto: deriva um rótulo do id do recurso (alertas de navegação, calculadora, mídia e ações gerais)
                rotulo = when {
                    "speedcam" in resIdLower || "radar" in resIdLower || "camera" in resIdLower -> "Alerta: Radar de velocidade"
                    "police" in resIdLower || "cop" in resIdLower || "policia" in resIdLower -> "Alerta: Presença policial"
                    "hazard" in resIdLower || "danger" in resIdLower || "perigo" in resIdLower -> "Alerta: Perigo na via"
                    "accident" in resIdLower || "crash" in resIdLower || "acidente" in resIdLower -> "Alerta: Acidente na via"
                    "traffic" in resIdLower || "jam" in resIdLower || "engarrafamento" in resIdLower || "transito" in resIdLower -> "Alerta: Congestionamento"
                    "construction" in resIdLower || "work" in resIdLower || "obras" in resIdLower -> "Alerta: Obras na via"
                    "closure" in resIdLower || "bloqueio" in resIdLower || "interditada" in resIdLower -> "Alerta: Via interditada"
                    "flood" in resIdLower || "alagamento" in resIdLower -> "Alerta: Alagamento"
                    "pothole" in resIdLower || "buraco" in resIdLower -> "Alerta: Buraco na pista"
                    "eta" in resIdLower || "delay" in resIdLower || "atraso" in resIdLower -> "Informação de trânsito: Atraso"
                    "speedometer" in resIdLower || "velocimetro" in resIdLower -> "Velocímetro"
                    "instruction" in resIdLower || "maneuver" in resIdLower || "manobra" in resIdLower -> "Próxima manobra"

                    // Calculadora
                    "plus" in resIdLower || "add" in resIdLower || "soma" in resIdLower -> "+"
                    "minus" in resIdLower || "sub" in resIdLower || "menos" in resIdLower -> "−"
                    "mul" in resIdLower || "times" in resIdLower || "vezes" in resIdLower -> "×"
                    "div" in resIdLower || "divide" in resIdLower -> "÷"
                    "equal" in resIdLower || "calc" in resIdLower || "result" in resIdLower || "igual" in resIdLower -> "="
                    "clear" in resIdLower || "clr" in resIdLower || "del" in resIdLower || "delete" in resIdLower || "limpar" in resIdLower -> "C (Limpar)"
                    "percent" in resIdLower || "pct" in resIdLower -> "%"
                    "dot" in resIdLower || "point" in resIdLower || "ponto" in resIdLower || "decimal" in resIdLower -> ","

                    // Controles de mídia
                    "play" in resIdLower || "reproduzir" in resIdLower -> "Reproduzir"
                    "pause" in resIdLower || "pausar" in resIdLower -> "Pausar"
                    "next" in resIdLower || "proxima" in resIdLower -> "Próxima faixa"
                    "prev" in resIdLower || "anterior" in resIdLower -> "Faixa anterior"
                    "search" in resIdLower || "busca" in resIdLower -> "Pesquisar"

                    // Ações gerais de navegação na tela
                    "back" in resIdLower || "voltar" in resIdLower -> "Voltar"
                    "close" in resIdLower || "fechar" in resIdLower -> "Fechar"
                    "menu" in resIdLower || "more" in resIdLower || "opcoes" in resIdLower -> "Mais opções"

                    else -> {
                        // Nome do id sem o prefixo do pacote
                        val semPrefixo = resIdLower.substringAfterLast("/")
                        // When no keyword matches, the bare id name is used. For example,
                        // "com.app:id/btn_ok" becomes "btn_ok".
                        semPrefixo.substringAfterLast(":id/")
                    }
                }
            }

            // Editable fields are listed even when they are empty.
            if (textoNode.isNotBlank() || descNode.isNotBlank() || rotulo.isNotBlank() || isEditable) {
                node.getBoundsInScreen(bounds)
                // The position uses the top-left corner of the bounds. For example, top 1800 on a
                // 2400 px tall screen gives y = 75%.
                val yTopo = bounds.top.toFloat()
                val xEsquerda = bounds.left.toFloat()

                // A zero screen size falls back to the middle (50%) instead of dividing by zero.
                val pctY = if (altura > 0) yTopo / altura else 0.5f
                val pctX = if (largura > 0) xEsquerda / largura else 0.5f

                val pctXInt = (pctX * 100).toInt()
                val pctYInt = (pctY * 100).toInt()

                // The first matching branch sets the line format. Editable fields are checked
                // before clickable ones, so a clickable field is still reported as a field and
                // without coordinates.
                val valorPrincipal = when {
                    isEditable -> {
                        val labelCampo = if (textoNode.isNotBlank()) textoNode else descNode.ifBlank { rotulo }
                        "Campo de texto: '$labelCampo' [Editável]"
                    }
                    isClickable && textoNode.isNotBlank() -> "Botão: '$textoNode' (x: $pctXInt%, y: $pctYInt%)"
                    isClickable && descNode.isNotBlank() -> "Botão: '[$descNode]' (x: $pctXInt%, y: $pctYInt%)"
                    isClickable && rotulo.isNotBlank() -> "Botão: '$rotulo' (x: $pctXInt%, y: $pctYInt%)"
                    ehNavegacaoExata && rotulo.isNotBlank() -> "$rotulo (x: $pctXInt%, y: $pctYInt%)"
                    textoNode.isNotBlank() && descNode.isNotBlank() && textoNode != descNode -> "'$textoNode' [$descNode]"
                    textoNode.isNotBlank() -> "'$textoNode'"
                    descNode.isNotBlank() -> "[$descNode]"
                    else -> "[$rotulo]"
                }

                // The bottom area takes precedence over the top area. For example, a search bar
                // whose top is at 79% of the height is listed at the bottom. A node that counts as
                // mini-player or bottom control also goes to the bottom area, whatever its
                // position.
                val isInferior = pctY > 0.76f || ehMiniPlayerOuControleInferior(node, altura)
                val isSuperior = pctY < 0.20f || "search" in resIdLower || "toolbar" in resIdLower || "query" in resIdLower

                if (isInferior) {
                    // Each area is a LinkedHashSet, so identical lines in one area appear once, in
                    // first-seen order.
                    inferior.add(valorPrincipal)
                } else if (isSuperior) {
                    superior.add(valorPrincipal)
                } else {
                    centro.add(valorPrincipal)
                }
            }

            for (i in 0 until node.childCount) {
                if (contadorNos > maxNosEstruturada) break
                classificarEColetar(node.getChild(i), profundidade + 1)
            }
        }

        try {
            classificarEColetar(rootNode, 0)
        } catch (e: Exception) {
            Log.w("CELESTE", "Falha ao estruturar tela: ${e.message}")
        }

        val sb = StringBuilder()
        sb.append("APLICATIVO EM PRIMEIRO PLANO: $pacote\n")

        if (superior.isNotEmpty()) {
            sb.append("\n--- ÁREA SUPERIOR (BARRA DE BUSCA / FILTROS / CABEÇALHO) ---\n")
            superior.forEach { linha -> sb.append("• ").append(linha).append("\n") }
        }

        if (centro.isNotEmpty()) {
            sb.append("\n--- CENTRO DA TELA (CONTEÚDO PRINCIPAL / RESULTADOS) ---\n")
            centro.forEach { linha -> sb.append("• ").append(linha).append("\n") }
        }

        if (inferior.isNotEmpty()) {
            sb.append("\n--- ÁREA INFERIOR (RODAPÉ / MINI-PLAYER / NAVEGAÇÃO) ---\n")
            inferior.forEach { linha -> sb.append("• ").append(linha).append("\n") }
        }

        val textoFinal = sb.toString().trim()
        return if (textoFinal.isNotBlank()) Pair(pacote, textoFinal) else null
    }
    
    fun rolarTela(direcao: String): Boolean {
        val metrics = resources.displayMetrics
        val w = metrics.widthPixels.toFloat()
        val h = metrics.heightPixels.toFloat()

        // "cima" drags the finger from 30% down to 80% of the height. Any unknown direction,
        // including empty text, drags from 75% up to 25%.
        val (x1, y1, x2, y2) = when (direcao.lowercase().trim()) {
            "cima", "up", "anterior" -> listOf(w * 0.5f, h * 0.30f, w * 0.5f, h * 0.80f)
            "direita", "right" -> listOf(w * 0.8f, h * 0.5f,  w * 0.25f, h * 0.5f)
            "esquerda", "left" -> listOf(w * 0.25f, h * 0.5f, w * 0.8f, h * 0.5f)
            else               -> listOf(w * 0.5f, h * 0.75f, w * 0.5f, h * 0.25f)
        }

        return try {
            val caminho = android.graphics.Path().apply {
                moveTo(x1, y1)
                lineTo(x2, y2)
            }
            // A single 350 ms stroke from the start point to the end point. The result only says
            // whether the gesture was dispatched, not whether anything scrolled.
            val gesto = android.accessibilityservice.GestureDescription.Builder()
                .addStroke(android.accessibilityservice.GestureDescription.StrokeDescription(caminho, 0, 350L))
                .build()
            val despachado = dispatchGesture(gesto, null, null)
            Log.d("CELESTE", "rolarTela($direcao): $despachado")
            despachado
        } catch (e: Exception) {
            Log.e("CELESTE", "Erro ao rolar tela: ${e.message}")
            false
        }
    }

    fun clicarPorTexto(textos: List<String>): Boolean {
        val rootNode = try {
            rootInActiveWindow
        } catch (e: Exception) {
            null
        } ?: return false

        // The targets are lowercased so they match the lowercased node text, description and id.
        val textosMinuscula = textos.map { t -> t.lowercase() }
        val node = buscarNoClicavel(rootNode, textosMinuscula, 0)

        if (node == null) {
            Log.d("CELESTE", "Botão não encontrado: $textos")
            return false
        }

        return try {
            val ok = node.performAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK)
            Log.d("CELESTE", "Clique executado em '$textos': $ok")
            ok
        } catch (e: Exception) {
            Log.e("CELESTE", "Erro ao clicar: ${e.message}")
            false
        }
    }

    fun tentarClicarReproducaoMusica(textoFalado: String): Boolean {
        val rootNode = try {
            rootInActiveWindow
        } catch (e: Exception) {
            null
        } ?: return false

        val displayMetrics = this.resources.displayMetrics
        val altura = displayMetrics.heightPixels

        // 1. Botões de ação fora do mini-player, como Aleatório ou Reproduzir
        val candidatosSuperior = listOf(
            "aleatório", "aleatorio", "reproduzir", "play", "mix", "criar mix", "ouvir",
            "tocar tudo", "tocar", "ordem aleatória", "ordem aleatoria", "shuffle", "iniciar rádio"
        )
        // Strategies run in order, and the first successful click ends the search: action buttons
        // first, then the result card matching the spoken text, then the first list item.
        val elementoTopo = buscarBotaoAcaoForaDoMiniPlayer(rootNode, candidatosSuperior, altura, 0)
        if (elementoTopo != null) {
            if (clicarNoNoComGesto(elementoTopo)) {
                Log.d("CELESTE", "Clique físico automático de reprodução executado via botão de ação")
                return true
            }
        }

        // 2. Card do resultado que contém o texto falado, preferindo o botão de play dentro dele
        val cardMusica = buscarPrimeiroCardDeMusica(rootNode, textoFalado, 0, altura)
        if (cardMusica != null) {
            // A play button inside the card is preferred. Otherwise the card itself is tapped.
            val botaoPlay = buscarBotaoPlayDentroDoNo(cardMusica)
            if (clicarNoNoComGesto(botaoPlay ?: cardMusica)) {
                Log.d("CELESTE", "Clique físico automático de reprodução executado no card do resultado ('$textoFalado')")
                return true
            }
        }

        // 3. Primeiro item da lista de resultados
        val primeiroItem = buscarPrimeiroItemDaListaResultados(rootNode, altura, 0)
        if (primeiroItem != null) {
            if (clicarNoNoComGesto(primeiroItem)) {
                Log.d("CELESTE", "Clique físico automático de reprodução executado no primeiro item da results_list")
                return true
            }
        }

        return false
    }

    
    // --- Funções auxiliares de música ---

    private fun buscarPrimeiroCardDeMusica(node: android.view.accessibility.AccessibilityNodeInfo?, textoFalado: String, profundidade: Int, altura: Int): android.view.accessibility.AccessibilityNodeInfo? {
        if (node == null || profundidade > maxProfundidade) return null
        // Mini-player or bottom-area nodes end the search for their whole subtree.
        if (ehMiniPlayerOuControleInferior(node, altura)) return null

        val className = node.className?.toString() ?: ""
        val resId = node.viewIdResourceName?.lowercase() ?: ""

        // Search, query, toolbar and action-bar nodes are never returned as cards, but their
        // children are still searched.
        if (node.isEditable || className.contains("EditText", ignoreCase = true) || "search" in resId || "query" in resId || "toolbar" in resId || "action_bar" in resId) {
            for (i in 0 until node.childCount) {
                val encontrado = buscarPrimeiroCardDeMusica(node.getChild(i), textoFalado, profundidade + 1, altura)
                if (encontrado != null) return encontrado
            }
            return null
        }

        // Any class name containing "View" passes, so nearly every widget counts here.
        val isLista = className.contains("ViewGroup") || className.contains("FrameLayout") || className.contains("RelativeLayout") || className.contains("CardView") || className.contains("View")

        val textos = mutableListOf<String>()
        // Uses a fresh list, so the 150-string and depth limits apply to each candidate subtree
        // separately.
        coletar(node, textos, 0)
        val textoConcatenado = textos.joinToString(" ").lowercase()
        val temTextoNaoGenerico = textoConcatenado.isNotBlank() && "pesquisar no" !in textoConcatenado && "pesquisa por voz" !in textoConcatenado && "navegar para cima" !in textoConcatenado && "filtros" !in textoConcatenado && "limpar consulta" !in textoConcatenado
        // Words shorter than three characters are ignored. For example, "toca o rock" gives
        // ["toca", "rock"]. If no such word exists, no card ever matches.
        val palavrasBusca = textoFalado.lowercase().split("[\\s,\\-_]+".toRegex()).filter { it.length >= 3 }
        val temPalavraNoTexto = palavrasBusca.any { t -> textoConcatenado.contains(t) }

        if (temTextoNaoGenerico && temPalavraNoTexto && isLista && node.childCount > 0) {
            // Sobe até 6 níveis procurando um ancestral clicável fora de busca e do mini-player
            var curr: android.view.accessibility.AccessibilityNodeInfo? = node
            var passos = 0
            // Checks the node itself and up to five ancestors, skipping editable, search, toolbar
            // and bottom-area ones.
            while (curr != null && passos < 6) {
                val rId = curr.viewIdResourceName?.lowercase() ?: ""
                val cName = curr.className?.toString() ?: ""
                if (!curr.isEditable && !cName.contains("EditText", ignoreCase = true) && "search" !in rId && "toolbar" !in rId && !ehMiniPlayerOuControleInferior(curr, altura) && curr.isClickable) return curr
                curr = curr.parent
                passos++
            }
            if (node.isClickable) return node
        }

        for (i in 0 until node.childCount) {
            val encontrado = buscarPrimeiroCardDeMusica(node.getChild(i), textoFalado, profundidade + 1, altura)
            if (encontrado != null) return encontrado
        }
        return null
    }

    private fun buscarPrimeiroItemDaListaResultados(node: android.view.accessibility.AccessibilityNodeInfo?, altura: Int, profundidade: Int): android.view.accessibility.AccessibilityNodeInfo? {
        if (node == null || profundidade > maxProfundidade) return null
        if (ehMiniPlayerOuControleInferior(node, altura)) return null

        val resId = node.viewIdResourceName?.lowercase() ?: ""
        val className = node.className?.toString() ?: ""
        // A result list is an id containing "results_list" or any RecyclerView whose id lacks
        // "chip".
        if ("results_list" in resId || (className.contains("RecyclerView") && "chip" !in resId)) {
            if (node.childCount > 0) {
                for (i in 0 until node.childCount) {
                    val item = node.getChild(i)
                    if (item == null || ehMiniPlayerOuControleInferior(item, altura)) continue
                    val descItem = item.contentDescription?.toString()?.lowercase() ?: ""
                    val rIdItem = item.viewIdResourceName?.lowercase() ?: ""
                    if ("filtro" in descItem || "chip" in rIdItem || "voltar" in descItem) continue
                    // Per item, the order of preference is: a play button inside it, the item
                    // itself if clickable, then its first clickable direct child. Filter chips and
                    // back items are skipped.
                    val botaoPlay = buscarBotaoPlayDentroDoNo(item)
                    if (botaoPlay != null) return botaoPlay
                    if (item.isClickable) return item
                    for (j in 0 until item.childCount) {
                        val sub = item.getChild(j)
                        if (sub != null && sub.isClickable && !ehMiniPlayerOuControleInferior(sub, altura)) return sub
                    }
                }
            }
        }

        for (i in 0 until node.childCount) {
            val encontrado = buscarPrimeiroItemDaListaResultados(node.getChild(i), altura, profundidade + 1)
            if (encontrado != null) return encontrado
        }
        return null
    }

    private fun buscarBotaoPlayDentroDoNo(node: android.view.accessibility.AccessibilityNodeInfo?, profundidade: Int = 0): android.view.accessibility.AccessibilityNodeInfo? {
        // The depth limit is counted from the node passed in, not from the window root.
        if (node == null || profundidade > 6) return null
        val t = node.text?.toString()?.lowercase() ?: ""
        val d = node.contentDescription?.toString()?.lowercase() ?: ""
        // Save, share, download and add nodes prune their whole subtree. This check comes before
        // the play terms, so "adicionar e reproduzir" is rejected.
        if ("salvar" in t || "salvar" in d || "compartilhar" in t || "compartilhar" in d || "download" in t || "download" in d || "adicionar" in t || "adicionar" in d) return null
        val termosPlay = listOf("reproduzir", "play", "ouvir", "tocar", "ordem aleatória", "aleatório", "shuffle", "iniciar rádio")
        if (termosPlay.any { t.contains(it) || d.contains(it) }) return node
        for (i in 0 until node.childCount) {
            val encontrado = buscarBotaoPlayDentroDoNo(node.getChild(i), profundidade + 1)
            if (encontrado != null) return encontrado
        }
        return null
    }

    private fun buscarBotaoAcaoForaDoMiniPlayer(node: android.view.accessibility.AccessibilityNodeInfo?, candidatos: List<String>, altura: Int, profundidade: Int): android.view.accessibility.AccessibilityNodeInfo? {
        if (node == null || profundidade > maxProfundidade) return null
        if (ehMiniPlayerOuControleInferior(node, altura)) return null
        val className = node.className?.toString() ?: ""
        val resId = node.viewIdResourceName?.lowercase() ?: ""
        if (node.isEditable || className.contains("EditText", ignoreCase = true) || "search" in resId || "query" in resId || "toolbar" in resId) {
            for (i in 0 until node.childCount) {
                val encontrado = buscarBotaoAcaoForaDoMiniPlayer(node.getChild(i), candidatos, altura, profundidade + 1)
                if (encontrado != null) return encontrado
            }
            return null
        }
        val t = node.text?.toString()?.lowercase() ?: ""
        val d = node.contentDescription?.toString()?.lowercase() ?: ""
        if ("salvar" in t || "salvar" in d || "compartilhar" in t || "compartilhar" in d || "download" in t || "download" in d || "adicionar" in t || "adicionar" in d) return null
        // Only the first matching candidate is tried. It climbs through the node itself and up to
        // seven ancestors to find a clickable one outside the bottom area.
        for (alvo in candidatos) {
            if (t.contains(alvo) || d.contains(alvo)) {
                // Sobe até 8 níveis procurando um ancestral clicável fora do mini-player
                var curr: android.view.accessibility.AccessibilityNodeInfo? = node
                var passos = 0
                while (curr != null && passos < 8) {
                    if (!ehMiniPlayerOuControleInferior(curr, altura) && curr.isClickable) return curr
                    curr = curr.parent
                    passos++
                }
                // When no clickable ancestor is found, the search continues into the children.
                break
            }
        }
        for (i in 0 until node.childCount) {
            val encontrado = buscarBotaoAcaoForaDoMiniPlayer(node.getChild(i), candidatos, altura, profundidade + 1)
            if (encontrado != null) return encontrado
        }
        return null
    }

    private fun ehMiniPlayerOuControleInferior(node: android.view.accessibility.AccessibilityNodeInfo?, altura: Int): Boolean {
        if (node == null) return false
        val resId = node.viewIdResourceName?.lowercase() ?: ""
        val desc = node.contentDescription?.toString()?.lowercase() ?: ""
        val text = node.text?.toString()?.lowercase() ?: ""
        val idsInferior = listOf("miniplayer", "player_fragment", "bottom_sheet", "now_playing", "player_control", "playback_control", "player_layout", "bottom_nav", "mini_player")
        if (idsInferior.any { resId.contains(it) }) return true
        val descritoresInferior = listOf("reproduzir vídeo", "pausar vídeo", "faixa anterior", "próxima faixa", "player de vídeo", "arraste para mover", "repetir desativado", "repetir ativado", "modo aleatório ativado", "modo aleatório desativado", "tocando neste dispositivo")
        if (descritoresInferior.any { desc.contains(it) || text.contains(it) }) return true
        // Uses the same 76% threshold as the bottom area of the structured reading. For example,
        // top 1850 on a 2400 px screen is above 1824, so the node counts as bottom.
        if (altura > 0) { val bounds = android.graphics.Rect(); node.getBoundsInScreen(bounds); if (bounds.top > altura * 0.76f) return true }
        return false
    }

    /**
     * Maps spoken operator words to id fragments. For example, "×" matches "btn_mul". Any other
     * label must appear in the id, as a whole word when it has up to two characters. The package
     * before ":id/" is left out, so a calculator's "calc" does not match every button.
     */
    private fun idRecursoEquivalente(resIdLower: String, labelLower: String): Boolean {
        val alvo = labelLower.lowercase().trim()
        val id = resIdLower.lowercase().substringAfter(":id/")
        when (alvo) {
            "-", "sub", "menos", "minus", "−", "subtrair" -> return "minus" in id || "sub" in id || "menos" in id
            "+", "add", "mais", "plus", "soma", "somar" -> return "plus" in id || "add" in id || "soma" in id
            "*", "×", "x", "mul", "vezes", "times", "multiplicar", "multiplica" -> return "mul" in id || "times" in id || "vezes" in id
            "/", "÷", "div", "dividir", "divisao", "divisão" -> return "div" in id
            "=", "igual", "resultado", "calcular", "calc", "result", "equal" -> return "equal" in id || "calc" in id || "result" in id || "igual" in id
            "%", "porcento", "porcentagem", "pct" -> return "percent" in id || "pct" in id
            "c", "limpar", "apagar", "clear", "clr", "del" -> return "clear" in id || "clr" in id || "del" in id || "limpar" in id
            "vírgula", "virgula", ",", ".", "ponto", "decimal" -> return "dot" in id || "point" in id || "ponto" in id || "decimal" in id
        }
        return contemAlvo(id, alvo)
    }

    /** A target of up to two characters ("ir", "ok") counts only as a whole word: "ir" is not in "sair". */
    private fun contemAlvo(texto: String, alvo: String): Boolean =
        if (alvo.length > 2) alvo in texto else Regex("(?<![\\p{L}\\p{N}])${Regex.escape(alvo)}(?![\\p{L}\\p{N}])").containsMatchIn(texto)

    fun cancelarNavegacao(): Boolean {
        Log.d("CELESTE", "Iniciando cancelamento de rota...")
        // Strategies run in order until one succeeds: notification action, Waze deep link,
        // on-screen cancel button, exit text, the options menu followed by exit text, and finally
        // the back action.
        try { val listener = com.welrevio.enfermeira.CelesteNotificationListenerService.instancia; if (listener != null && listener.cancelarRotaViaNotificacao()) { Log.d("CELESTE", "Rota cancelada com sucesso via CelesteNotificationListenerService"); return true } } catch (e: Exception) { Log.w("CELESTE", "Aviso ao cancelar rota via notificação: ${e.message}") }
        // The deep link is tried only when the last screen read came from a package containing
        // "waze".
        try { val pacote = ultimoPacote.lowercase(); if (pacote.contains("waze")) { val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("waze://?navigate=no")); intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK; startActivity(intent); Log.d("CELESTE", "Comando waze://?navigate=no disparado via Intent"); return true } } catch (e: Exception) { Log.w("CELESTE", "Aviso ao disparar deep link do Waze: ${e.message}") }
        val rootNode = try { rootInActiveWindow } catch (e: Exception) { null }
        if (rootNode != null) { val targetNode = buscarBotaoCancelamentoNavegacao(rootNode, 0); if (targetNode != null) { val ok = try { targetNode.performAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) } catch (e: Exception) { false }; if (ok) { Log.d("CELESTE", "Botão de cancelamento de navegação clicado na tela com sucesso!"); return true } } }
        // Blocks the calling thread for 600 ms so the menu can open before the exit text is
        // searched again.
        val iconesXOuSair = listOf("sair da navegação", "sair da navegacao", "sair", "parar", "encerrar", "cancelar rota", "stop", "encerrar rota", "cancelar"); val menuOpcoes = listOf("mais opções", "mais opcoes", "menu", "opções", "opcoes"); val clicouSair = clicarPorTexto(iconesXOuSair); if (!clicouSair) { if (clicarPorTexto(menuOpcoes)) { Thread.sleep(600); if (clicarPorTexto(iconesXOuSair)) return true }; return performGlobalAction(GLOBAL_ACTION_BACK) }; return true
    }

    private fun buscarBotaoCancelamentoNavegacao(node: android.view.accessibility.AccessibilityNodeInfo?, profundidade: Int): android.view.accessibility.AccessibilityNodeInfo? {
        // Matches by text, description, known id fragments, or an exact "x". Checks the matching
        // node itself and up to five ancestors for a clickable one.
        if (node == null || profundidade > maxProfundidade) return null; val desc = node.contentDescription?.toString()?.lowercase() ?: ""; val text = node.text?.toString()?.lowercase() ?: ""; val resId = node.viewIdResourceName?.lowercase() ?: ""; val termosCancelamento = listOf("sair da navegação", "sair da navegacao", "sair", "fechar", "parar", "encerrar", "cancelar rota", "close navigation", "exit navigation"); val idsCancelamento = listOf("navigation_exit", "exit_button", "close_button", "btn_close", "btn_cancel", "stop_navigation", "cancel_route", "action_close"); val matchDesc = termosCancelamento.any { t -> desc.contains(t) || text.contains(t) }; val matchId = idsCancelamento.any { id -> resId.contains(id) }; val matchX = desc == "x" || text == "x"; if (matchDesc || matchId || matchX) { var curr: android.view.accessibility.AccessibilityNodeInfo? = node; var passos = 0; while (curr != null && passos < 6) { if (curr.isClickable) return curr; curr = curr.parent; passos++ }; if (node.isClickable) return node }; for (i in 0 until node.childCount) { val encontrado = buscarBotaoCancelamentoNavegacao(node.getChild(i), profundidade + 1); if (encontrado != null) return encontrado }; return null
    }

    fun simularToquePrimeiroCard(largura: Int, altura: Int): Boolean {
        // Taps at 28% of the width and 32% of the height. For example, 1080x2400 gives (302.4,
        // 768.0). The stroke lasts 100 ms.
        val x = largura * 0.28f; val y = altura * 0.32f; return try { val caminho = android.graphics.Path().apply { moveTo(x, y) }; val gesto = android.accessibilityservice.GestureDescription.Builder().addStroke(android.accessibilityservice.GestureDescription.StrokeDescription(caminho, 0, 100L)).build(); val despachado = dispatchGesture(gesto, null, null); Log.d("CELESTE", "Toque físico simulado no primeiro card em ($x, $y): $despachado"); despachado } catch (e: Exception) { Log.w("CELESTE", "Falha ao disparar gesto de toque simulado: ${e.message}"); false }
    }

    fun clicarNoNoComGesto(node: android.view.accessibility.AccessibilityNodeInfo): Boolean {
        // The accessibility click is attempted first. Only when it fails does a 50 ms tap at the
        // center of the bounds follow, so the node is not activated twice.
        if (try { node.performAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) } catch (e: Exception) { false }) return true
        // Returns whether the gesture was dispatched, or false when the bounds are empty.
        val bounds = android.graphics.Rect(); node.getBoundsInScreen(bounds); if (bounds.width() > 0 && bounds.height() > 0) { val x = bounds.centerX().toFloat(); val y = bounds.centerY().toFloat(); val caminho = android.graphics.Path().apply { moveTo(x, y) }; val gesto = android.accessibilityservice.GestureDescription.Builder().addStroke(android.accessibilityservice.GestureDescription.StrokeDescription(caminho, 0, 50L)).build(); val despachado = dispatchGesture(gesto, null, null); Log.d("CELESTE", "clicarNoNoComGesto executado em ($x, $y) bounds=$bounds: $despachado"); return despachado }; return false
    }

    fun clicarPorTextoOuDescricao(texto: String): Boolean {
        // The target is trimmed and lowercased, and is then matched as a substring (a whole word
        // up to two characters) of the node text or description, or through the resource id.
        val rootNode = try { rootInActiveWindow } catch (e: Exception) { null } ?: return false; val alvoLimpo = texto.lowercase().trim(); val node = buscarNoClicavel(rootNode, listOf(alvoLimpo), 0); if (node != null) { val ok = try { node.performAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK) } catch (e: Exception) { false }; if (ok) { Log.d("CELESTE", "clicarPorTextoOuDescricao executado com sucesso em '$texto'"); return true } }; return false
    }

    fun irParaInicio(): Boolean { return try { val ok = performGlobalAction(GLOBAL_ACTION_HOME); Log.d("CELESTE", "Ação: ir para início ($ok)"); ok } catch (e: Exception) { Log.e("CELESTE", "Erro ao ir para início: ${e.message}"); false } }

    fun voltar(): Boolean { return try { performGlobalAction(GLOBAL_ACTION_BACK) } catch (e: Exception) { Log.e("CELESTE", "Erro ao voltar: ${e.message}"); false } }

    fun digitarTexto(texto: String, campo: String? = null, pressionarEnter: Boolean = true): Boolean {
        // Focuses the field, then replaces its whole content. The Enter press waits 300 ms and
        // then taps a search-like button. The result of that tap does not affect the return value.
        val rootNode = try { rootInActiveWindow } catch (e: Exception) { null } ?: return false; val alvoCampo = campo?.lowercase(); val node = buscarNoEditavel(rootNode, alvoCampo, 0); if (node == null) { Log.d("CELESTE", "Nenhum campo editável encontrado para digitar (campo: '$campo')"); return false }; return try { node.performAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_FOCUS); val bundle = Bundle(); bundle.putCharSequence(android.view.accessibility.AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, texto); val ok = node.performAction(android.view.accessibility.AccessibilityNodeInfo.ACTION_SET_TEXT, bundle); Log.d("CELESTE", "Texto '$texto' digitado no campo: $ok"); if (pressionarEnter) { Thread.sleep(300); clicarPorTexto(listOf("pesquisar", "buscar", "ir", "enter", "enviar", "search", "ok")) }; ok } catch (e: Exception) { Log.e("CELESTE", "Erro ao digitar texto: ${e.message}"); false }
    }

    private fun buscarNoEditavel(node: android.view.accessibility.AccessibilityNodeInfo?, alvo: String?, profundidade: Int): android.view.accessibility.AccessibilityNodeInfo? {
        // With no target, the first editable field in depth-first order is returned. With a
        // target, a matching field deeper in the tree is preferred, and otherwise the enclosing
        // editable field is returned.
        if (node == null || profundidade > maxProfundidade) return null; val isEditable = node.isEditable || (node.className?.contains("EditText", ignoreCase = true) ?: false); if (isEditable) { if (alvo.isNullOrBlank()) return node; val text = node.text?.toString()?.lowercase() ?: ""; val desc = node.contentDescription?.toString()?.lowercase() ?: ""; val resId = node.viewIdResourceName?.lowercase() ?: ""; val hint = (node.hintText?.toString())?.lowercase() ?: ""; if (text.contains(alvo) || desc.contains(alvo) || resId.contains(alvo) || hint.contains(alvo)) return node }; for (i in 0 until node.childCount) { val encontrado = buscarNoEditavel(node.getChild(i), alvo, profundidade + 1); if (encontrado != null) return encontrado }; if (isEditable && alvo != null) return node; return null
    }

    fun clicarCoordenadasPercentuais(percentualX: Float, percentualY: Float): Boolean {
        // Percentages run from 0 to 100 and are clamped to the screen. For example, (50, 90) on
        // 1080x2400 taps (540, 2160).
        val metrics = resources.displayMetrics; val larguraPx = metrics.widthPixels; val alturaPx = metrics.heightPixels; val xPx = ((percentualX / 100f) * larguraPx).coerceIn(0f, larguraPx.toFloat()); val yPx = ((percentualY / 100f) * alturaPx).coerceIn(0f, alturaPx.toFloat()); return try { val caminho = android.graphics.Path().apply { moveTo(xPx, yPx) }; val gesto = android.accessibilityservice.GestureDescription.Builder().addStroke(android.accessibilityservice.GestureDescription.StrokeDescription(caminho, 0, 100L)).build(); val despachado = dispatchGesture(gesto, null, null); Log.d("CELESTE", "clicarCoordenadasPercentuais em ($percentualX%, $percentualY% -> px: $xPx, $yPx): $despachado"); despachado } catch (e: Exception) { Log.e("CELESTE", "Erro ao executar gesto de toque percentual: ${e.message}"); false }
    }

    /**
     * Presses back, pauses 150 ms, then goes home. The function always returns true.
     */
    fun fecharApp(package_name: String): Boolean { performGlobalAction(GLOBAL_ACTION_BACK); Thread.sleep(150); performGlobalAction(GLOBAL_ACTION_HOME); return true }

    private fun buscarNoClicavel(node: android.view.accessibility.AccessibilityNodeInfo?, textos: List<String>, profundidade: Int): android.view.accessibility.AccessibilityNodeInfo? {
        // Editable, search-box, query and toolbar nodes are never returned, but their children are
        // still searched.
        if (node == null || profundidade > maxProfundidade) return null; val className = node.className?.toString() ?: ""; val resId = node.viewIdResourceName?.lowercase() ?: ""; if (node.isEditable || className.contains("EditText", ignoreCase = true) || "search_edit_text" in resId || "query" in resId || "search_box" in resId || "toolbar" in resId) { for (i in 0 until node.childCount) { val encontrado = buscarNoClicavel(node.getChild(i), textos, profundidade + 1); if (encontrado != null) return encontrado }; return null }
        // Only the first matching target is tried. It climbs through the node itself and up to
        // seven ancestors to find a clickable one that is not a field or a toolbar.
        val nodeText = node.text?.toString()?.lowercase() ?: ""; val contentDesc = node.contentDescription?.toString()?.lowercase() ?: ""; for (alvo in textos) { val alvoTrimmed = alvo.lowercase().trim(); if (contemAlvo(nodeText, alvoTrimmed) || contemAlvo(contentDesc, alvoTrimmed) || (resId.isNotBlank() && idRecursoEquivalente(resId, alvoTrimmed))) { var curr: android.view.accessibility.AccessibilityNodeInfo? = node; repeat(8) { if (curr == null) return@repeat; val currClass = curr?.className?.toString() ?: ""; val currResId = curr?.viewIdResourceName?.lowercase() ?: ""; if (!curr!!.isEditable && !currClass.contains("EditText", ignoreCase = true) && "search_edit_text" !in currResId && "toolbar" !in currResId) { if (curr!!.isClickable) return curr }; curr = curr?.parent }; break } }; for (i in 0 until node.childCount) { val encontrado = buscarNoClicavel(node.getChild(i), textos, profundidade + 1); if (encontrado != null) return encontrado }; return null
    }

    fun encerrarMonitoramento() {
        val pacote = pacoteMonitorado ?: return
        // The field is cleared before the callback, so the callback sees monitoring already ended
        // and a repeated call does nothing.
        pacoteMonitorado = null
        Log.i("CELESTE", "Monitoramento de tela encerrado: $pacote")
        onMonitoramentoEncerrado?.invoke(pacote)
    }

    fun iniciarMonitoramentoDoAppAtual(): String? {
        val pacote = try {
            rootInActiveWindow?.packageName?.toString()
        } catch (e: Exception) {
            null
        }

        // Transitory packages such as keyboards or this app can never be monitored.
        if (pacote.isNullOrBlank() || ehPacoteTransitorio(pacote)) return null

        // Calling again while the same app is monitored still returns its package, without logging
        // again.
        if (pacoteMonitorado != pacote) {
            pacoteMonitorado = pacote
            Log.i("CELESTE", "Monitorando o app em primeiro plano: $pacote")
        }

        return pacote
    }
}
