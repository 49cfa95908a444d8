package com.welrevio.enfermeira.data

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Coleta do remoto: de 1 em 1 minuto pega os registros novos do CELESTE (via logcat),
 * e de 5 em 5 minutos envia o lote acumulado ao servidor, compactado (gzip).
 *
 * Se não houver internet, o lote fica guardado no aparelho e vai no próximo ciclo.
 *
 * Também captura falhas que levem o app a fechar e envia ao servidor na hora em que
 * o app é aberto de novo.
 *
 * A escrita e a coleta ficam num programador único de baixa prioridade.
 */
object ColetorLogs {

    private lateinit var appContext: Context
    private lateinit var pasta: File
    private var job: Job? = null
    private var marcaUltimaColeta: String? = null   // horário (log) da última coleta feita

    /** Teto da pasta de pendências, para um período longe da rede não encher o aparelho. */
    private const val MAXIMO_PENDENTE_BYTES = 8_000_000L   // ~8 MB

    /** Teto do lote que vai numa única conexão: quando passa, separa em mais de uma. */
    private const val MAXIMO_LOTE_BYTES = 512_000          // ~500 KB antes de compactar

    /** Coleta uma vez por minuto. */
    private const val INTERVALO_COLETA_MS = 60_000L
    /** Envia o lote a cada 5 minutos. */
    private const val INTERVALO_ENVIO_MS = 300_000L

    /** Enquanto o servidor nega o envio, não insiste: suspende até este instante. */
    @Volatile
    private var envioPausadoAte = 0L

    /** 30 min de pausa quando o servidor recusa o envio. */
    private const val PAUSA_SERVIDOR_RECUSOU_MS = 30 * 60 * 1000L

    /** 60 min de pausa quando o token é recusado ou há pedidos demais (401/403/429). */
    private const val PAUSA_TOKEN_RECUSADO_MS = 60 * 60 * 1000L

    // Um programador só, de baixa prioridade, compartilhado por todas as coletas.
    private val despachante = Executors.newSingleThreadExecutor { runnable ->
        Thread({
            // setThreadPriority applies to the calling thread, so it must run inside the new
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            runnable.run()
        }, "CelesteColetorLogs")
    }.asCoroutineDispatcher()
    private val escopo = CoroutineScope(SupervisorJob() + despachante)

    private val cliente = RedeHttp.base.newBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val TIPO_GZIP = "application/gzip".toMediaType()

    /** Chama uma vez ao abrir o app. Começa a coletar logs e ouvir falhas, em segundo plano. */
    @Synchronized
    fun iniciar(context: Context) {
        // A second call returns while the job runs. If the job has ended, everything is set up
        // again.
        if (::appContext.isInitialized && job?.isActive == true) return   // já iniciado
        appContext = context.applicationContext
        pasta = File(appContext.filesDir, "logs_pendentes").apply { mkdirs() }

        // Installed before the loop starts, so a crash during the first cycle is still saved.
        instalarCapturaDeTravamento()
        // Configuração remota que liga ou desliga o envio dos logs.
        FeatureFlags.inicializar(appContext)

        job = escopo.launch {
            // Starting at 0 makes the first iteration send, including any crash saved by the
            // previous run.
            var ultimoEnvio = 0L
            while (isActive) {
                // Com o envio desligado, nem coleta nem envia, e o logcat não gira à toa.
                if (FeatureFlags.ativo("envio_logs")) {
                    try {
                        coletar()
                        val agora = System.currentTimeMillis()
                        // Envia de 5 em 5 minutos, ou na hora se houver falha pendente.
                        if (agora - ultimoEnvio >= INTERVALO_ENVIO_MS || existeFalhaPendente()) {
                            // Set before sending, so a failed send waits the full 5 minutes unless
                            // a crash file is pending.
                            ultimoEnvio = agora
                            enviarPendentes()
                        }
                    } catch (e: Exception) {
                        // Catching here keeps one failed cycle from ending the loop.
                        Log.w("CELESTE", "ColetorLogs: ${e.message}")
                    }
                }
                // The delay also runs while the flag is off, so the flag is rechecked once a
                // minute.
                delay(INTERVALO_COLETA_MS)   // aguarda 1 minuto pela próxima coleta
            }
        }
    }

    /** Envia os logs acumulados agora, sem esperar o próximo ciclo */
    fun enviarAgora() {
        if (!::appContext.isInitialized || !FeatureFlags.ativo("envio_logs")) return
        // Runs on the same single thread as the loop, so it never overlaps a send from the loop.
        escopo.launch { try { coletar(); enviarPendentes() } catch (e: Exception) { Log.w("CELESTE", "ColetorLogs: ${e.message}") } }
    }

    // --- Coleta: registros novos do logcat ---

    @Synchronized
    internal fun coletar() {
        // threadtime traz a hora de cada registro; -T pede só os registros a partir da marca da última coleta.
        val agora = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        val args = mutableListOf("logcat", "-d", "-v", "threadtime", "--pid=${Process.myPid()}")
        // The first collection has no mark, so it takes this process's whole buffer.
        marcaUltimaColeta?.let { args += listOf("-T", it) }   // não repete registros já pegos
        val processo = ProcessBuilder(args).redirectErrorStream(true).start()
        val saida = processo.inputStream.bufferedReader().use { it.readText() }
        processo.waitFor(10, TimeUnit.SECONDS)
        // The timestamp is taken before logcat runs, so the next -T window starts no later than
        // this read ended. A few lines may repeat.
        marcaUltimaColeta = agora

        // Descarta linhas em branco e os avisos de começo de buffer do logcat, que não são registros.
        val linhas = saida.lineSequence()
            .filter { it.isNotBlank() && !it.startsWith("--------- beginning of") }
            .joinToString("\n")
        // Blank output writes no file, but the mark above has already advanced.
        if (linhas.isBlank()) return

        val arquivo = File(pasta, "log-${System.currentTimeMillis()}.txt")
        arquivo.writeText(linhas + "\n")
        limitarPendentes()
    }

    /** Apaga as pendências mais antigas quando a pasta passa do limite. */
    private fun limitarPendentes() {
        val arquivos = pasta.listFiles() ?: return
        var acumulado = 0L
        // Sorting is by the millis after the prefix, so log- and falha- files mix by age.
        for (a in arquivos.sortedByDescending { it.name.substringAfter('-') }) {   // mais novos primeiro
            acumulado += a.length()
            // Once the running total passes 8,000,000, every file after that point is deleted,
            // small ones included.
            if (acumulado > MAXIMO_PENDENTE_BYTES) a.delete()  // guarda os mais novos e apaga os mais velhos
        }
    }

    // --- Envio: lote compactado ao servidor ---

    internal fun enviarPendentes() {
        // Não envia durante uma sessão ativa nem enquanto o servidor pediu pausa
        if (EstadoConversa.estadoSessao.value == EstadoSessao.ATIVO) return
        if (System.currentTimeMillis() < envioPausadoAte) return

        // Sem acesso ao servidor, mantém os arquivos para enviar depois
        val servidor = SecureConfigStore(appContext).acessoServidor ?: return
        val arquivos = pasta.listFiles()?.sortedBy { it.name }?.takeIf { it.isNotEmpty() } ?: return

        // Falhas de travamento vão primeiro, sozinhas.
        val falhas = arquivos.filter { it.name.startsWith("falha-") }

        for (f in falhas) {
            // Stops at the first refused crash file, so ordinary logs are never sent ahead of a
            // pending crash.
            if (enviar(servidor, "falha", f.readBytes())) f.delete() else return
        }

        // Logs normais em lotes limitados ao teto; um arquivo sozinho maior que o teto
        // vai num lote próprio.
        val logs = arquivos.filter { it.name.startsWith("log-") }
        var inicio = 0
        // The session is rechecked before each batch, so a session starting mid-send stops further
        // batches. Unsent files stay.
        while (inicio < logs.size && EstadoConversa.estadoSessao.value != EstadoSessao.ATIVO) {
            val lote = mutableListOf<File>()
            var tamanho = 0L
            var i = inicio
            // lote.isEmpty() always admits the first file, so a file over 512,000 bytes goes in a
            // batch of its own instead of stalling the loop. Example: sizes 300,000, 250,000 and
            // 600,000 give three batches, because 300,000 + 250,000 already passes the cap.
            while (i < logs.size && (lote.isEmpty() || tamanho + logs[i].length() <= MAXIMO_LOTE_BYTES)) {
                tamanho += logs[i].length()
                lote.add(logs[i])
                i++
            }
            val juntos = ByteArrayOutputStream()
            for (f in lote) juntos.write(f.readBytes())
            if (!enviar(servidor, "log", juntos.toByteArray())) return
            // Files are deleted only after acceptance. A failure on one batch leaves it and every
            // later batch for the next cycle.
            for (f in lote) f.delete()
            inicio = i
        }
    }

    /** Compacta e envia um lote. Devolve true quando o servidor aceitou (ou já tem) os dados. */
    private fun enviar(servidor: AcessoServidor, tipo: String, texto: ByteArray): Boolean {
        val compactado = ByteArrayOutputStream()
        // use closes the gzip stream, which writes its trailer before toByteArray is read.
        GZIPOutputStream(compactado).use { it.write(texto) }

        val url = "${servidor.endereco}/api/logs.php?id=${idAparelho()}&tipo=$tipo&versao=${URLEncoder.encode("1.0.40", "UTF-8")}"
        val pedido = Request.Builder()
            .url(url)
            .header("X-Token", servidor.token)
            .post(compactado.toByteArray().toRequestBody(TIPO_GZIP))
            .build()
        return try {
            cliente.newCall(pedido).execute().use { resposta ->
                // 413 e 507 contam como sucesso: o lote é apagado e a fila segue, em vez de
                // o mesmo arquivo voltar a cada ciclo.
                if (!resposta.isSuccessful) {
                    // Não repetir o que o servidor recusou.
                    // 401/403/429: pausa mais longa. Demais: pausa menor.
                    val h = resposta.code
                    if (h != 413 && h != 507) {
                        val pausa = when (h) {
                            401, 403, 429 -> PAUSA_TOKEN_RECUSADO_MS
                            else -> PAUSA_SERVIDOR_RECUSOU_MS
                        }
                        // This pause is checked only at the top of enviarPendentes. Within the
                        // current pass, the false return ends the sending.
                        envioPausadoAte = System.currentTimeMillis() + pausa
                        Log.w("CELESTE", "ColetorLogs: servidor recusou o envio (HTTP $h); " +
                            "nova tentativa em ${pausa / 60_000} min")
                    }
                }
                // 413 and 507 return true, so the caller deletes the batch. Every other failure
                // returns false, and the files stay for a later cycle.
                resposta.isSuccessful || resposta.code == 413 || resposta.code == 507
            }
        } catch (e: Exception) {
            Log.d("CELESTE", "ColetorLogs: sem conexão, envio adiado (${e.message})")
            false                                        // sem internet: mantém e tenta de novo no próximo ciclo
        }
    }

    internal fun existeFalhaPendente(): Boolean =
        pasta.listFiles { f -> f.name.startsWith("falha-") }?.isNotEmpty() == true

    // --- Falhas que levem o app a fechar ---

    class CapturaTravamento(private val anterior: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, e: Throwable) {
            try {
                val registro = StringWriter().also { e.printStackTrace(PrintWriter(it)) }.toString()
                val quando = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
                File(pasta, "falha-${System.currentTimeMillis()}.txt").writeText(
                    "TRAVAMENTO $quando | thread=${thread.name} | versao=1.0.40 | " +
                    "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE}\n" + registro
                )
            } catch (ignorar: Exception) { }
            anterior?.uncaughtException(thread, e)
        }
    }

    private fun instalarCapturaDeTravamento() {
        val padrao = Thread.getDefaultUncaughtExceptionHandler()
        // Skips wrapping when already installed. Otherwise a repeat call would chain the handler
        // to itself and write each crash twice.
        if (padrao !is CapturaTravamento) {
            Thread.setDefaultUncaughtExceptionHandler(CapturaTravamento(padrao))
        }
    }

    // --- Identidade do aparelho (token fica no SecureConfigStore) ---

    @SuppressLint("HardwareIds")
    private fun idAparelho(): String {
        val andId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val modelo = Build.MODEL.lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9]+"), "-")
            .trim('-')
            .take(30)
            .ifBlank { "aparelho" }
        // A null ANDROID_ID gives an empty suffix, so the id ends in "-". Example: model "Galaxy
        // S21+" becomes "galaxy-s21".
        val sufixo = andId.takeLast(6).lowercase(Locale.ROOT)
        return "$modelo-$sufixo"
    }

}
