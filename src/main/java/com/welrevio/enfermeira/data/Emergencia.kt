package com.welrevio.enfermeira.data

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.CallLog
import android.telephony.SmsManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.welrevio.enfermeira.VoiceService
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Motor do botão de emergência.
 *
 * O usuário aperta UMA vez e, depois da contagem, o socorro dispara sozinho:
 *   1) sirene no volume máximo do canal de alarme
 *   2) alerta ao servidor e SMS para todos os parentes com telefone
 *   3) vídeo com a família
 *   4) se o vídeo não abrir em alguns segundos, ligação em escada,
 *      um parente por vez, na ordem em que estão na lista.
 *
 * A sirene toca na hora; os passos seguintes correm em segundo plano.
 */
object Emergencia {

    private const val TAG = "CELESTE_EMERGENCIA"

    /** Contagem antes de acionar de verdade — evita disparo por engano. */
    private const val SEGUNDOS_CONTAGEM = 5

    /** Quanto tempo esperamos a videochamada abrir antes de partir para a ligação em escada. */
    private const val ESPERA_VIDEO_MS = 20_000L

    /** Tempo máximo acompanhando uma ligação em curso. */
    private const val LIMITE_LIGACAO_MS = 30L * 60L * 1000L // 30 min

    /**
     * Duração mínima para contar uma chamada como "atendida" quando o
     * registro de chamadas não diz nada.
     */
    private const val LIGACAO_CURTA_MS = 50_000L

    /**
     * Quanto tempo damos para a ligação APARECER como em curso depois do
     * disparo. Se não aparecer, a escada para.
     */
    private const val ESPERA_INICIO_LIGACAO_MS = 15_000L

    /** A sirene para sozinha depois disso. */
    private const val LIMITE_SIRENE_MS = 5L * 60L * 1000L // 5 min

    /** Estado que o painel de emergência observa. */
    data class Estado(
        val fase: Fase = Fase.PARADO,
        val segundos: Int = SEGUNDOS_CONTAGEM,
        val titulo: String = "",
        val detalhe: String = "",
        val passos: List<Passo> = emptyList(),
        val emVideo: Boolean = false,
    )

    /**
     * PARADO is the only idle phase. ativa is true in every other one.
     */
    enum class Fase { PARADO, CONTANDO, ACIONANDO, EM_VIDEO }

    data class Passo(val texto: String, val situacao: Situacao)
    enum class Situacao { FEITO, FALHOU, TENTANDO }

    private val _estado = MutableStateFlow(Estado())
    val estado: StateFlow<Estado> = _estado

    /**
     * Main dispatcher: state writes and the job fields are touched from the main thread only.
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var jobContagem: Job? = null
    private var jobAcionamento: Job? = null
    private var jobMonitor: Job? = null

    private var contextoApp: Context? = null
    private var sirene: Ringtone? = null
    private var volumeAlarmeAnterior: Int? = null

    val ativa: Boolean
        get() = _estado.value.fase != Fase.PARADO

    /**
     * Inicia a contagem. Se o usuário não cancelar em 5 s, aciona de verdade.
     * Retorna false se nem dá para começar (ninguém cadastrado).
     */
    fun iniciar(context: Context, parentes: List<Parente>): Boolean {
        // Checked before the active test, so an empty list always replaces the state with this
        // PARADO message and returns false, even while an emergency is running.
        if (parentes.isEmpty()) {
            _estado.value = Estado(
                fase = Fase.PARADO,
                titulo = "Ninguém cadastrado",
                detalhe = "Cadastre um parente com telefone em \"Minha família\" para a emergência funcionar.",
            )
            return false
        }
        // A second press while counting or running changes nothing. The parentes from the first
        // call stay in use.
        if (ativa) return true

        contextoApp = context.applicationContext
        _estado.value = Estado(
            fase = Fase.CONTANDO,
            segundos = SEGUNDOS_CONTAGEM,
            titulo = "Chamando ajuda",
            detalhe = "Toque em CANCELAR se foi sem querer.",
        )

        jobContagem?.cancel()
        jobContagem = escopo.launch {
            // Shows 5, 4, 3, 2, 1 for one second each, so acionar runs about 5 s after the press.
            for (i in SEGUNDOS_CONTAGEM downTo 1) {
                if (!isActive) return@launch
                _estado.value = _estado.value.copy(segundos = i)
                delay(1000)
            }
            if (!isActive) return@launch
            // Only the application context is captured, so a cancelled countdown holds no
            // activity.
            acionar(context.applicationContext, parentes)
        }
        return true
    }

    /** Aborta a contagem ou para o que já foi acionado. */
    fun cancelar(context: Context) {
        Log.i(TAG, "Emergência cancelada pelo usuário")
        jobContagem?.cancel()
        jobContagem = null
        jobAcionamento?.cancel()
        jobAcionamento = null
        jobMonitor?.cancel()
        jobMonitor = null
        pararSirene()

        // Se a conferência já estava no ar (ou começando), derruba junto.
        if (ConferenciaFamilia.ativa) ConferenciaFamilia.desligar(context)

        // Back to PARADO. ligarEmEscada checks this between parentes and stops.
        _estado.value = Estado()
    }

    /** Encerra tudo (mesmo efeito de cancelar). */
    fun encerrar(context: Context) = cancelar(context)

    // ----- acionamento de verdade -----

    private fun acionar(context: Context, parentes: List<Parente>) {
        _estado.value = Estado(
            fase = Fase.ACIONANDO,
            titulo = "Chamando ajuda",
            detalhe = "Já estou avisando quem cuida de você.",
            passos = listOf(Passo("Sirene tocando", Situacao.TENTANDO)),
        )

        // 1) SIRENE — a primeira coisa, e a primeira a aparecer na tela.
        val sireneTocou = tocarSirene(context)
        marcarPasso("Sirene tocando",
            if (sireneTocou) Situacao.FEITO else Situacao.FALHOU,
            if (sireneTocou) "Sirene tocando" else "Sirene não tocou")

        // 2+) o resto segue em segundo plano
        jobAcionamento = escopo.launch {
            try {

                // ALERTA DE EMERGÊNCIA AO SERVIDOR — complementa o SMS.
                val msgEmergencia = withContext(Dispatchers.IO) {
                    // Location lookup and reverse geocoding block, so they run off the main
                    // thread.
                    montarMensagemDeSocorro(context)
                }
                // Não continua se a corrotina foi cancelada enquanto montava
                // a mensagem.
                if (!isActive) return@launch

                // Added as TENTANDO first, so the later marcarPasso finds it by this exact text.
                adicionarPasso(Passo("Avisando o app da família", Situacao.TENTANDO))
                val avisouApp = withContext(Dispatchers.IO) {
                    avisarServidor(context, msgEmergencia)
                }
                marcarPasso("Avisando o app da família",
                    if (avisouApp) Situacao.FEITO else Situacao.FALHOU,
                    if (avisouApp) "App da família avisado (push + WhatsApp)"
                    else "Servidor não respondeu (seguindo por SMS)")

                // SMS DE UM TOQUE — para todos os parentes com telefone.
                val comTelefone = parentes.filter { it.temTelefone }
                if (comTelefone.isEmpty()) {
                    adicionarPasso(Passo("Nenhum telefone cadastrado (só vídeo)", Situacao.FALHOU))
                } else {
                    val enviados = withContext(Dispatchers.IO) {
                        enviarSms(context, comTelefone, msgEmergencia)
                    }
                    // Empty when SEND_SMS is denied, no SmsManager exists, every number is blank,
                    // or every send threw.
                    if (enviados.isEmpty()) {
                        adicionarPasso(Passo("SMS não enviado (permissão negada?)", Situacao.FALHOU))
                    } else {
                        adicionarPasso(Passo("SMS enviado para ${enviados.joinToString(", ")}", Situacao.FEITO))
                    }
                }

                // 3) VÍDEO — monta a conferência e manda chamar; a voz da
                // assistente pausa durante a chamada e volta depois.
                adicionarPasso(Passo("Abrindo vídeo com a família", Situacao.TENTANDO))
                // Any exception from ConferenciaFamilia.iniciar becomes null. The step is marked
                // failed and the monitor still starts.
                val sala = withContext(Dispatchers.Main) {
                    runCatching {
                        ConferenciaFamilia.iniciar(
                            context, parentes, true,
                            {
                                // Pauses the assistant's voice for the call. With no VoiceService
                                // instance this does nothing.
                                VoiceService.instancia
                                    ?.pausarParaChamadaFamilia(true)
                            },
                            {
                                VoiceService.instancia
                                    ?.pausarParaChamadaFamilia(false)
                            },
                        )
                    }.getOrNull()
                }
                if (sala == null) {
                    // O monitor (abaixo) corrige para FEITO se a conferência
                    // entrar no ar mesmo assim.
                    marcarPasso("Abrindo vídeo com a família", Situacao.FALHOU, "Vídeo indisponível")
                }

                // MONITOR — olha ConferenciaFamilia.estado e decide a hora
                // certa de ligar em escada.
                observarVideoEFallback(context, parentes)
            } catch (e: Exception) {
                // Cancelada pelo usuário: não é falha.
                if (e is CancellationException) throw e
                Log.e(TAG, "Falha na emergência: ${e.message}", e)
                adicionarPasso(Passo("Falha ao avisar: ${e.message}", Situacao.FALHOU))
            }
        }

        // Sirene desliga sozinha depois de alguns minutos.
        val acionamentoDeste = jobAcionamento
        escopo.launch {
            // This timer is not kept in any job field, so cancelar leaves it running. The check on
            // jobAcionamento makes it do nothing once this emergency was cancelled or replaced.
            delay(LIMITE_SIRENE_MS)
            if (ativa && jobAcionamento === acionamentoDeste) pararSirene()
        }
    }

    private fun adicionarPasso(passo: Passo) {
        _estado.value = _estado.value.copy(passos = _estado.value.passos + passo)
    }

    private fun marcarPasso(titulo: String, situacao: Situacao, novoTexto: String) {
        val lista = _estado.value.passos.map {
            // Steps are found by their current text, and that text is replaced by novoTexto. A
            // later call has to pass the replacement text to reach the same step. Every entry with
            // matching text is rewritten.
            if (it.texto == titulo) Passo(novoTexto, situacao) else it
        }
        _estado.value = _estado.value.copy(passos = lista)
    }

    // ----- monta a mensagem do SMS: tipo + hora + local -----

    /**
     * Texto do SMS: "EMERGENCIA: Socorro acionado as HH:MM." + link do Google
     * Maps com a posição + endereço "Local: <geocoded>." + (se o usuário
     * cadastrou um hospital de referência em Configurações) "Hosp Ref: <nome>
     * (<end>) Tel: <fone>.".
     *
     * O "Local: ..." usa geocodificação reversa para transformar as
     * coordenadas em rua+bairro+cidade — assim o parente vê um endereço
     * humano além do link do mapa.
     *
     * O texto é cortado em 460 caracteres.
     */
    private fun montarMensagemDeSocorro(context: Context): String {
        // 24-hour clock in the device's default time zone.
        val hora = SimpleDateFormat("HH:mm", Locale.forLanguageTag("pt-BR")).format(Date())
        val (enderecoOuAproximacao, linkMaps) = localParaMensagem(context)
        val h = SecureConfigStore(context).hospitalReferencia
        val hospitalTexto = if (h.nome.isNullOrBlank()) "" else {
            buildString {
                append(" Hosp Ref: ").append(h.nome)
                if (!h.endereco.isNullOrBlank()) append(" (${h.endereco})")
                if (!h.telefone.isNullOrBlank()) append(" Tel: ${h.telefone}")
                append('.')
            }
        }
        // Sem acentos/emoji para manter o SMS em ASCII.
        val mapaCoords = "Mapa: $linkMaps"
        val local = "Local: $enderecoOuAproximacao."
        val msg = "EMERGENCIA: Socorro acionado as $hora. $mapaCoords $local$hospitalTexto"
        // The hospital text comes last, so it is the first thing lost when the message is cut.
        return msg.take(460) // ~3 segmentos
    }

    /**
     * Retorna (descricao-humana, link-ou-coordenadas). A descrição é o que
     * vai para o campo "Local:" do SMS. Se houver coordenadas, faz
     * geocodificação reversa para virar rua/bairro/cidade; se não houver GPS
     * nem cache, cai para "localizacao desconhecida".
     */
    private fun localParaMensagem(context: Context): Pair<String, String> {
        val coord = localAtual(context)
        val link = if (coord != null)
            "https://maps.google.com/?q=${String.format(Locale.US, "%.5f", coord.first)},${String.format(Locale.US, "%.5f", coord.second)}"
        else "localizacao desconhecida"
        // Without a position the description and the link are both "localizacao desconhecida".
        // With one, the fallback is coordinates at 4 decimals.
        val descricao = if (coord == null) "localizacao desconhecida" else try {
            val geocoder = android.location.Geocoder(context, Locale.forLanguageTag("pt-BR"))
            // Blocking call. Throwable is caught so a missing geocoder backend or an I/O error
            // still yields the coordinate text.
            val enderecos = geocoder.getFromLocation(coord.first, coord.second, 1)
            if (!enderecos.isNullOrEmpty()) {
                // Tenta montar "rua, bairro, cidade" pegando as partes úteis.
                val partes = listOf(
                    enderecos[0].thoroughfare,     // rua
                    enderecos[0].subLocality,      // bairro
                    enderecos[0].locality,         // cidade
                ).filterNotNull().joinToString(", ").ifBlank { null }
                // ifBlank gives null when street, district and city are all null, and the
                // coordinate text is used instead.
                partes ?: "perto de (%.4f, %.4f)".format(coord.first, coord.second)
            } else "perto de (%.4f, %.4f)".format(coord.first, coord.second)
        } catch (_: Throwable) {
            "perto de (%.4f, %.4f)".format(coord.first, coord.second)
        }
        return descricao to link
    }

    // ----- SMS de um toque, um por parente -----

    /** Envia o SMS de socorro para cada parente. Devolve os nomes que receberam. */
    private fun enviarSms(
        context: Context,
        parentes: List<Parente>,
        mensagem: String,
    ): List<String> {
        val temPermissao = ContextCompat.checkSelfPermission(
            context, Manifest.permission.SEND_SMS
        ) == PackageManager.PERMISSION_GRANTED
        if (!temPermissao) {
            Log.w(TAG, "SMS não enviado: permissão SEND_SMS não concedida")
            return emptyList()
        }

        // On API 31 and later SmsManager comes from getSystemService. Earlier versions use the
        // deprecated getDefault.
        val gerente = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getDefault()
        } ?: return emptyList()

        val enviados = mutableListOf<String>()
        for (parente in parentes) {
            val numero = parente.numeroDiscavel()
            // Blank numbers are skipped and not counted as sent.
            if (numero.isBlank()) continue
            try {
                // Mensagem longa vai em várias partes.
                val partes = gerente.divideMessage(mensagem)
                if (partes.size > 1) {
                    gerente.sendMultipartTextMessage(numero, null, partes, null, null)
                } else {
                    gerente.sendTextMessage(numero, null, mensagem, null, null)
                }
                // A name counts as sent once the call returns without throwing. No sent or
                // delivery intents are passed, so actual delivery is not checked.
                enviados.add(parente.nome)
                Log.i(TAG, "SMS de emergência enviado para ${parente.nome}")
            } catch (e: Exception) {
                Log.w(TAG, "Falha ao enviar SMS para ${parente.nome}: ${e.message}")
            }
        }
        return enviados
    }

    /**
     * Avisa o servidor da emergência (POST em /api/alerta.php) com a
     * mensagem, a posição e o hospital de referência. Devolve true se o
     * servidor respondeu com sucesso.
     */
    private fun avisarServidor(context: Context, mensagem: String): Boolean {
        // Without a stored server account nothing is sent and the step fails.
        val conta = SecureConfigStore(context).acessoServidor ?: return false
        val hospital = SecureConfigStore(context).hospitalReferencia
        return try {
            val loc = localAtual(context)
            val corpo = org.json.JSONObject().apply {
                put("tipo", "emergencia")
                put("quando", ZonedDateTime.now(ZoneId.of("America/Sao_Paulo"))
                    .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
                put("mensagem", mensagem)
                put("emergencia", true)
                if (loc != null) {
                    put("latitude", loc.first)
                    put("longitude", loc.second)
                }
                // Hospital de referência cadastrado em Configurações.
                if (!hospital.nome.isNullOrBlank() || !hospital.endereco.isNullOrBlank()) {
                    put("hospital", hospital.nome)
                    put("hospital_endereco", hospital.endereco)
                    put("hospital_telefone", hospital.telefone)
                }
            }.toString()
            val requisicao = Request.Builder()
                .url(conta.endereco + "/api/alerta.php")
                .header("X-Token", conta.token)
                .header("X-Agente", "celeste")
                .post(corpo.toRequestBody("application/json".toMediaTypeOrNull()))
                .build()
            // Cliente com tempo curto: o alerta não pode segurar o resto.
            val cliente = RedeHttp.base.newBuilder()
                .callTimeout(6L, TimeUnit.SECONDS)
                .build()
            // use closes the response body on every path.
            cliente.newCall(requisicao).execute().use {
                if (!it.isSuccessful) {
                    Log.w(TAG, "alerta.php respondeu HTTP ${it.code}")
                }
                it.isSuccessful
            }
        } catch (e: Exception) {
            Log.w(TAG, "alerta.php indisponível: ${e.message}")
            false
        }
    }

    /**
     * Última localização conhecida do celular, sem disparar leitura nova:
     * GPS, depois rede, depois passiva. Se nada vier, usa a última posição
     * salva pelo app (pode ser null).
     */
    @android.annotation.SuppressLint("MissingPermission")
    private fun localAtual(context: Context): Pair<Double, Double>? {
        // (1) Fonte preferida: cache do LocationManager.
        try {
            // Either fine or coarse location is enough. The lint suppression relies on this check.
            val temGps =
                androidx.core.content.ContextCompat.checkSelfPermission(
                    context, android.Manifest.permission.ACCESS_FINE_LOCATION
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(
                    context, android.Manifest.permission.ACCESS_COARSE_LOCATION
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            if (temGps) {
                val lm = context.getSystemService(android.location.LocationManager::class.java)
                // Cached fixes only, which may be old. The order is GPS, network, then passive.
                val loc = lm?.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER)
                    ?: lm?.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER)
                    ?: lm?.getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER)
                if (loc != null) return loc.latitude to loc.longitude
            }
        } catch (e: Exception) {
            Log.w(TAG, "Sem leitura de GPS agora: ${e.message}")
        }
        // (2) Fallback: última posição conhecida já persistida pelo app.
        return SecureConfigStore(context).ultimasCoordenadasGps
    }

    // ----- detecção de resposta -----

    /**
     * Acompanha ConferenciaFamilia.estado depois que o sinal de emergência sai:
     *
     *   - Conferência chegou a AO_VIVO → tela em EM_VIDEO e sirene desligada.
     *   - Estava em vídeo e a conferência voltou a LIVRE → chamada encerrada.
     *   - Esgotou `ESPERA_VIDEO_MS` sem vídeo → ligação em escada (uma vez).
     */
    private fun observarVideoEFallback(context: Context, parentes: List<Parente>) {
        // Cancelling the previous monitor keeps only one loop writing the state.
        jobMonitor?.cancel()
        jobMonitor = escopo.launch {
            val inicio = System.currentTimeMillis()
            var escadaJaRodou = false
            // Polls every 500 ms until cancelled. It keeps running after the ladder starts or
            // finishes.
            while (isActive) {
                val conf = ConferenciaFamilia.estado.value.fase
                // Conferência entrou no ar → marcar EM_VIDEO na tela.
                if (conf == ConferenciaFamilia.Fase.AO_VIVO && !_estado.value.emVideo) {
                    _estado.value = _estado.value.copy(
                        fase = Fase.EM_VIDEO,
                        titulo = "Falando com a sua família",
                        detalhe = "Alguém atendeu. Pode falar.",
                        emVideo = true,
                    )
                    // O passo pode já ter sido renomeado para indisponível ou não abriu.
                    listOf("Abrindo vídeo com a família", "Vídeo indisponível", "Vídeo não abriu")
                        .forEach { marcarPasso(it, Situacao.FEITO, "Vídeo aberto") }
                    // A família já foi alcançada: a escada não roda mais, nem depois do fim do vídeo.
                    escadaJaRodou = true
                    pararSirene()
                }
                // A videochamada terminou.
                if (_estado.value.emVideo && conf == ConferenciaFamilia.Fase.LIVRE) {
                    _estado.value = _estado.value.copy(
                        fase = Fase.ACIONANDO,
                        titulo = "Chamada encerrada",
                        detalhe = "A videochamada terminou. Toque em PARAR e, se ainda precisar, chame de novo. Emergência médica: 192.",
                        emVideo = false,
                    )
                }
                // Sem vídeo depois de ESPERA_VIDEO_MS: liga em escada para
                // quem tem telefone cadastrado.
                val decorrido = System.currentTimeMillis() - inicio
                // Time is counted from the monitor's start, after the server alert and the SMS.
                // The ladder therefore starts at least 20 s after those.
                if (!_estado.value.emVideo && decorrido >= ESPERA_VIDEO_MS && !escadaJaRodou) {
                    escadaJaRodou = true
                    val comTelefone = parentes.filter { it.temTelefone }
                    marcarPasso("Abrindo vídeo com a família", Situacao.FALHOU, "Vídeo não abriu")
                    if (comTelefone.isEmpty()) {
                        _estado.value = _estado.value.copy(
                            detalhe = "O vídeo não abriu e não há telefone cadastrado. Ligue para o 192.",
                        )
                    } else {
                        // A child of the monitor, so cancelling jobMonitor also stops the ladder.
                        launch { ligarEmEscada(context, comTelefone) }
                    }
                }
                delay(500)
            }
        }
    }

    // ----- ligação em escada, um parente por vez -----

    /**
     * Liga para cada parente na ordem, esperando cada ligação terminar
     * (ou estourar o limite) antes de passar para o próximo.
     */
    private suspend fun ligarEmEscada(context: Context, parentes: List<Parente>) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        for (parente in parentes) {
            // Checked before each parente: stops once video opened or the emergency was cancelled.
            if (_estado.value.emVideo || _estado.value.fase == Fase.PARADO) return

            val nome = "Ligando para ${parente.nome}"
            adicionarPasso(Passo(nome, Situacao.TENTANDO))

            when (ligar(context, parente)) {
                ResultadoLigacao.SEM_PERMISSAO -> {
                    marcarPasso(nome, Situacao.FALHOU, "Sem permissão para ligar (abri o discador)")
                    // Without CALL_PHONE only the dialer opened and the user must press call, so
                    // the ladder stops here.
                    return // sem como ligar de verdade, avisa e para
                }
                ResultadoLigacao.SEM_NUMERO -> {
                    marcarPasso(nome, Situacao.FALHOU, "Telefone de ${parente.nome} inválido")
                    continue
                }
                ResultadoLigacao.CHAMANDO -> Unit
            }

            // Espera a chamada aparecer como "em curso" (MODE_IN_CALL). Se não
            // começar dentro de ESPERA_INICIO_LIGACAO_MS, a escada para.
            val inicioEspera = System.currentTimeMillis()
            var emCurso = false
            // Polls every 500 ms for up to 15 s, waiting for MODE_IN_CALL.
            while (System.currentTimeMillis() - inicioEspera < ESPERA_INICIO_LIGACAO_MS) {
                if (audio.mode == AudioManager.MODE_IN_CALL) { emCurso = true; break }
                delay(500)
            }
            if (!emCurso) {
                Log.w(TAG, "Ligação para ${parente.nome} não apareceu como em curso; escada interrompida")
                // marca o passo como "tentado" (não FALHOU).
                marcarPasso(nome, Situacao.FEITO, nome)
                return
            }

            // A ligação abriu: a sirene atrapalharia a conversa.
            pararSirene()

            // Conta o tempo que esta chamada está em curso
            val inicioChamada = System.currentTimeMillis()
            // Checked once a second until the call mode ends or 30 minutes pass.
            while (audio.mode == AudioManager.MODE_IN_CALL &&
                System.currentTimeMillis() - inicioChamada < LIMITE_LIGACAO_MS) {
                delay(1000)
            }
            val duracao = System.currentTimeMillis() - inicioChamada

            // Conta o atendimento pelo REGISTRO de chamadas; sem ele, pela
            // duração medida aqui.
            delay(1500) // o log leva um instante para gravar
            val duracaoLog = withContext(Dispatchers.IO) {
                duracaoUltimaLigacao(context, parente)
            }
            // A logged duration above zero means answered. Without the log, the measured time must
            // reach 50 s: a 40 s call that only rang counts as unanswered, a 55 s one as answered.
            val atendeu = if (duracaoLog != null) duracaoLog > 0 else duracao >= LIGACAO_CURTA_MS
            Log.i(TAG, "Ligação para ${parente.nome}: ${duracao / 1000} s, atendeu=$atendeu")

            if (atendeu) {
                marcarPasso(nome, Situacao.FEITO, "Falou com ${parente.nome}")
                _estado.value = _estado.value.copy(
                    detalhe = "${parente.nome} atendeu a ligação.",
                )
                return
            }

            marcarPasso(nome, Situacao.FALHOU, "${parente.nome} não atendeu")

            // Cancelling during the call wait ends the ladder before the siren restarts.
            if (_estado.value.fase == Fase.PARADO) return

            // Volta a sirene antes de tentar o próximo.
            tocarSirene(context)
        }

        // Reached when every parente was skipped, failed or did not answer.
        _estado.value = _estado.value.copy(
            detalhe = "Ninguém da família atendeu. Ligue para o 192 (SAMU) ou peça ajuda a quem estiver perto.",
        )
    }

    /** Resultado de uma tentativa de ligação da escada. */
    enum class ResultadoLigacao { CHAMANDO, SEM_PERMISSAO, SEM_NUMERO }

    /**
     * Dispara a ligação. Com permissão CALL_PHONE chama direto; sem ela abre
     * o discador com o número preenchido (o usuário aperta uma vez).
     */
    private fun ligar(context: Context, parente: Parente): ResultadoLigacao {
        val numero = parente.numeroDiscavel()
        if (numero.isBlank()) return ResultadoLigacao.SEM_NUMERO

        val uri = Uri.parse("tel:$numero")
        return try {
            val podeDiscar = ContextCompat.checkSelfPermission(
                context, Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED

            val intencao = if (podeDiscar) Intent(Intent.ACTION_CALL, uri)
            else Intent(Intent.ACTION_DIAL, uri)
            // NEW_TASK is required because the context here is not an activity.
            intencao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intencao)

            // Opening the dialer and any exception both report SEM_PERMISSAO, which ends the
            // ladder.
            if (podeDiscar) ResultadoLigacao.CHAMANDO else ResultadoLigacao.SEM_PERMISSAO
        } catch (e: Exception) {
            Log.w(TAG, "Não consegui ligar para ${parente.nome}: ${e.message}")
            ResultadoLigacao.SEM_PERMISSAO
        }
    }

    /**
     * Duração (s) da chamada feita MAIS RECENTE, se foi para este número,
     * lida do registro de chamadas do celular. Devolve null se não houver
     * registro (ou a leitura for negada). Usa só os últimos 8 dígitos para
     * casar os formatos diferentes que o log pode guardar.
     */
    private fun duracaoUltimaLigacao(context: Context, parente: Parente): Long? {
        // Precisa do registro de chamadas; sem ele vale a detecção pela
        // duração medida.
        val pode = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED
        if (!pode) return null

        return try {
            // Digits only. The last 8 are kept, so a 13-digit number is matched by its final 8
            // digits. A number with fewer than 8 digits is kept whole.
            val numero = parente.numeroDiscavel().filter { it.isDigit() }
            val sufixo = numero.takeLast(8)
            context.contentResolver.query(
                CallLog.Calls.CONTENT_URI,
                arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DURATION),
                "${CallLog.Calls.TYPE} = ?",
                arrayOf(CallLog.Calls.OUTGOING_TYPE.toString()),
                "${CallLog.Calls.DATE} DESC",
            )?.use { c ->
                if (c.moveToFirst()) {
                    val logado = (c.getString(0) ?: "").filter { it.isDigit() }
                    // Only the most recent outgoing call is read. If it went to another number the
                    // result is null. An empty suffix accepts any number.
                    if (sufixo.isEmpty() || logado.endsWith(sufixo)) c.getLong(1) else null
                } else null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Registro de chamadas indisponível: ${e.message}")
            null
        }
    }

    // ----- sirene -----

    /** Liga a sirene no volume mais alto do canal de alarme, em repetição. */
    private fun tocarSirene(context: Context): Boolean {
        return try {
            val audio = context.getSystemService(AudioManager::class.java)!!
            // Guarda o volume anterior para restaurar ao desligar; força o
            // máximo para romper o volume baixo do usuário.
            volumeAlarmeAnterior = audio.getStreamVolume(AudioManager.STREAM_ALARM)
            audio.setStreamVolume(
                AudioManager.STREAM_ALARM,
                audio.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                0
            )

            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            val tom = RingtoneManager.getRingtone(context, uri)
            if (tom != null) {
                tom.audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                tom.isLooping = true
                tom.play()
            }
            sirene = tom
            Log.i(TAG, "Sirene ligada")
            true
        } catch (e: Exception) {
            Log.w(TAG, "Não consegui tocar a sirene: ${e.message}")
            false
        }
    }

    private fun pararSirene() {
        try { sirene?.stop() } catch (_: Exception) {}
        sirene = null
        val ctx = contextoApp
        // Restores the volume only when iniciar set contextoApp and a volume was saved. Clearing
        // it makes a second stop a no-op.
        if (ctx != null)
        volumeAlarmeAnterior?.let { vol ->
            try {
                val audio = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audio.setStreamVolume(AudioManager.STREAM_ALARM, vol, 0)
            } catch (_: Exception) {}
            volumeAlarmeAnterior = null
        }
    }

    /** Quais permissões a emergência precisa e ainda lhe faltam. */
    fun permissoesFaltando(context: Context): Array<String> {
        // Empty array when all three permissions are granted. Order: SMS, call, call log.
        val faltam = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
            != PackageManager.PERMISSION_GRANTED) faltam.add(Manifest.permission.SEND_SMS)
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
            != PackageManager.PERMISSION_GRANTED) faltam.add(Manifest.permission.CALL_PHONE)
        // Sem READ_CALL_LOG o atendimento só é estimado pela duração da chamada.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
            != PackageManager.PERMISSION_GRANTED) faltam.add(Manifest.permission.READ_CALL_LOG)
        return faltam.toTypedArray()
    }
}
