package com.welrevio.enfermeira.data

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

// Verifica se tem versão nova no servidor, baixa e instala.
// A instalação roda em PackageInstaller e cai na tela de confirmação do
// Android.
object AutoAtualizacao {

    private const val CANAL = "celeste_atualizacao"
    private const val ACAO_RESULTADO = "com.welrevio.enfermeira.ATUALIZACAO_RESULTADO"

    internal const val INTERVALO_CONSULTA_MS = 6 * 60 * 60 * 1000L   // 6h
    internal const val PRIMEIRA_CONSULTA_MS  = 2 * 60 * 1000L        // 2 min
    internal const val JITTER_MS             = 30 * 60 * 1000L       // 30 min
    internal const val INTERVALO_PENDENTE_MS = 5 * 60 * 1000L

    internal val escopo = CoroutineScope(Job() + Dispatchers.IO)

    /**
     * readTimeout limits each socket read, not the whole download, so a large APK can take longer
     * than 120 s in total.
     */
    private val cliente = RedeHttp.base.newBuilder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    // A versão nova já baixada e conferida (SHA-256 e assinatura), esperando
    // a instalação.
    @Volatile
    internal var pendente: Pendente? = null

    internal val verificando = AtomicBoolean(false)
    private var jobPeriodico: Job? = null

    data class Versao(val codigo: Long, val nome: String, val sha256: String, val notas: String)

    data class Pendente(val versao: Versao, val apk: File, val tamanho: Long, val modificado: Long) {
        // Falso quando o arquivo sumiu ou mudou de tamanho/data de modificação.
        fun intacto() = apk.isFile && apk.length() == tamanho && apk.lastModified() == modificado
    }

    // ------------------------------------------------------------------ entrada

    fun verificarPeriodicamente(context: Context, endereco: () -> AcessoServidor?) {
        // Repeated calls while the loop is active are ignored.
        if (jobPeriodico?.isActive == true) return

        val appContext = context.applicationContext
        jobPeriodico = escopo.launch {
            // Limpa APKs baixados de versões que não são mais novas que a instalada.
            limparAntigos(appContext, versaoInstalada(appContext))

            // The first check comes 2 to 32 minutes after start, and later ones every 6h to 6h30.
            // nextLong(JITTER_MS) returns a value in [0, 30 min).
            delay(PRIMEIRA_CONSULTA_MS + Random.nextLong(JITTER_MS))
            while (true) {
                // runCatching keeps the loop alive if verificar throws. Without a server the round
                // is skipped and waits for the next interval.
                if (endereco() != null) runCatching { verificar(appContext, endereco = endereco) }
                delay(INTERVALO_CONSULTA_MS + Random.nextLong(JITTER_MS))
            }
        }
    }

    // Instala o pendente se ainda estiver intacto; senão consulta o servidor,
    // baixa, confere e instala. Roda fora da thread de tela; `reportar` recebe
    // as mensagens de andamento.
    fun verificar(
        context: Context,
        activity: Activity? = null,
        endereco: (() -> AcessoServidor?)? = null,
        reportar: ((String) -> Unit)? = null,
    ) {
        // Only one check runs at a time, and a second caller just gets the message. Every
        // return@launch below exits through the finally, so the flag is always cleared.
        if (!verificando.compareAndSet(false, true)) {
            reportar?.invoke("Verificação já em andamento...")
            return
        }
        val appContext = context.applicationContext
        escopo.launch {
            try {
                // reportar is always called on Main because escopo runs on IO. Without reportar,
                // nothing is posted.
                fun msg(texto: String) {
                    if (reportar == null) return
                    escopo.launch(Dispatchers.Main) { reportar(texto) }
                }

                // An Activity is preferred. Otherwise the application context is used, which is
                // why instalar adds FLAG_ACTIVITY_NEW_TASK.
                val destino: Context = activity ?: appContext
                val atual = versaoInstalada(appContext)
                if (pendente?.intacto() == true) {
                    val p = pendente!!
                    // Only a strictly newer code is installed. An equal code means the pending APK
                    // is already installed.
                    if (p.versao.codigo > atual) {
                        escopo.launch(Dispatchers.Main) {
                            instalar(destino, p.apk, p.versao)
                        }
                        return@launch
                    }
                    // a instalada já é a pendente ou mais nova: nada mais esperando
                    p.apk.delete()
                    pendente = null
                } else if (pendente != null) {
                    // um pendente adulterado (metadados não batem) é descartado
                    pendente!!.apk.delete()
                    pendente = null
                }

                msg("Procurando atualização...")
                val servidor = endereco?.invoke() ?: run { msg("Servidor não encontrado"); return@launch }
                val versao = try {
                    consultar(servidor)
                } catch (e: Exception) {
                    msg("Servidor não responde: ${e.message ?: e.javaClass.simpleName}")
                    return@launch
                } ?: run { msg("Servidor sem versão publicada"); return@launch } // servidor não publicou nada

                // An equal code is not an update.
                if (versao.codigo <= atual) {
                    msg("Você já está na versão mais recente (${nomeVersaoInstalada(appContext)})")
                    return@launch
                }

                msg("Baixando atualização ${versao.nome}...")
                val apk = baixar(appContext, servidor, versao)
                    ?: run { msg("Falha ao baixar a atualização"); return@launch } // falha; a próxima consulta tenta de novo
                // The size and mtime are captured right after the rename. intacto() compares
                // against this snapshot, so any later rewrite of the file drops the pending
                // update.
                pendente = Pendente(versao, apk, apk.length(), apk.lastModified())

                escopo.launch(Dispatchers.Main) {
                    instalar(destino, apk, versao)
                }
            } finally {
                verificando.set(false)
            }
        }
    }

    fun versaoInstaladaPublico(context: Context): Long = versaoInstalada(context)
    fun nomeVersaoInstalada(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0.0"

    // ---------------------------------------------------------------- passos

    internal fun versaoInstalada(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    /**
     * Returns null when "ok" or "disponivel" is false or missing. It throws JSONException on an
     * empty or non-JSON body, or when versao_code or sha256 is missing.
     */
    internal fun consultar(servidor: AcessoServidor): Versao? {
        val req = Request.Builder()
            .url("${servidor.endereco}/api/atualizacao.php?app=celeste")
            .header("X-Token", servidor.token)
            .get()
            .build()
        cliente.newCall(req).execute().use { resp ->
            val obj = JSONObject(resp.body?.string().orEmpty())
            if (!obj.optBoolean("ok") || !obj.optBoolean("disponivel")) return null
            return Versao(
                codigo = obj.getLong("versao_code"),
                nome = obj.optString("versao_nome"),
                sha256 = obj.getString("sha256").lowercase(),
                notas = obj.optString("notas"),
            )
        }
    }

    internal fun baixar(context: Context, servidor: AcessoServidor, versao: Versao): File? {
        // Esta mesma versão já está pendente e intacta: nada a baixar.
        val destino = apkBaixado(context, versao)
        // Reuse also requires the same file path, not just the same version and hash.
        pendente?.let { p ->
            if (p.versao.codigo == versao.codigo && p.versao.sha256 == versao.sha256
                && p.apk == destino && p.intacto()) return destino
        }
        // Arquivo desta versão já no cache, com SHA-256 e assinatura conferidos.
        if (destino.isFile && sha256(destino) == versao.sha256 && assinaturaConfere(context, destino)) {
            return destino
        }

        // The download goes to a ".parcial" file and is renamed only after the hash, package and
        // signature checks pass, so a bad download never takes the name that apkBaixado returns.
        val parcial = File(destino.path + ".parcial")
        val req = Request.Builder()
            .url("${servidor.endereco}/api/atualizacao.php?app=celeste&baixar=1")
            .header("X-Token", servidor.token)
            .get()
            .build()

        // A non-2xx response or a missing body returns null without checking anything.
        cliente.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                Log.w("CELESTE", "Atualização: download HTTP ${resp.code}")
                return null
            }
            resp.body?.byteStream()?.use { entrada ->
                parcial.outputStream().use { saida -> entrada.copyTo(saida) }
            } ?: return null
        }

        // Confere o SHA-256 do download.
        if (sha256(parcial) != versao.sha256) {
            Log.w("CELESTE", "Atualização: SHA-256 não confere; descartando o download")
            parcial.delete()
            return null
        }
        // Descarta o APK se ele for de outro pacote.
        val nome = pacoteDoApk(context, parcial)
        // An unparseable archive gives null, which never equals the package name, so it is
        // discarded.
        if (nome != context.packageName) {
            Log.e("CELESTE", "Atualização: APK baixado é de '$nome', não deste app (${context.packageName}); descartado")
            parcial.delete()
            return null
        }
        // Descarta o APK com assinatura diferente da do app instalado.
        if (!assinaturaConfere(context, parcial)) {
            Log.e("CELESTE", "Atualização: assinatura do APK não é a deste app; download descartado")
            parcial.delete()
            return null
        }
        parcial.renameTo(destino)
        // Integer division truncates: 23_500_000 bytes are logged as 23 MB.
        Log.i("CELESTE", "Atualização: ${versao.nome} baixada e conferida (${destino.length() / 1_000_000} MB)")
        return destino
    }

    // O nome do APK baixado desta versão.
    private fun apkBaixado(context: Context, versao: Versao): File =
        File(pasta(context), "celeste-${versao.codigo}.apk")
    // Limpeza da pasta de atualizações: apaga arquivos sem número de versão no
    // nome, APKs de versão não mais nova que a instalada e APKs de outro pacote.
    internal fun limparAntigos(context: Context, instalada: Long) {
        // listFiles returns null if the folder can't be read; then nothing is deleted.
        pasta(context).listFiles()?.forEach { apk ->
            val codigo = Regex("""(celeste|aive)-(\d+)\.apk""").find(apk.name)?.groupValues?.get(2)?.toLongOrNull()
            // The short-circuit means an archive is parsed only for numbered files newer than the
            // installed version.
            if (codigo == null || codigo <= instalada || pacoteDoApk(context, apk) != context.packageName) {
                // Um APK de outro app com versão alta passa no filtro do número,
                // mas não na conferência do pacote.
                if (codigo != null && codigo > instalada) Log.w("CELESTE", "Atualização: descartando ${apk.name} (APK de outro app)")
                apk.delete()
            }
        }
    }

    private fun notificarFalha(context: Context, versao: Versao, motivo: String) {
        // runCatching keeps a notification error from escaping instalar's catch block.
        runCatching {
            val nm = context.getSystemService(NotificationManager::class.java) ?: return@runCatching
            nm.createNotificationChannel(NotificationChannel(CANAL, "Atualizações da Celeste", NotificationManager.IMPORTANCE_DEFAULT))
            val abrir = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?.putExtra("instalar_atualizacao", true)
            // Request code and notification id 7002 differ from notificar's 7001, so a failure
            // notice doesn't replace the availability notice.
            val intent = abrir?.let { PendingIntent.getActivity(context, 7002, it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) }
            val n = NotificationCompat.Builder(context, CANAL)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Atualização da Celeste falhou")
                .setContentText("Versão ${versao.nome}: $motivo. Toque para tentar de novo.")
                .setContentIntent(intent)
                .setAutoCancel(true).build()
            nm.notify(7002, n)
        }
    }

    private fun pasta(context: Context) = File(context.cacheDir, "atualizacoes").apply { mkdirs() }

    private fun sha256(arquivo: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        arquivo.inputStream().use { entrada ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = entrada.read(buffer)
                if (n <= 0) break
                md.update(buffer, 0, n)
            }
        }
        // "%02x" gives two lowercase hex digits per byte, so a negative byte such as -1 becomes
        // "ff". The result is always 64 characters long.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    // Primeiro signatário do APK: de signingInfo quando houver, senão de
    // signatures.
    private fun assinaturaDe(info: PackageInfo?): ByteArray? {
        // Only the first signer is compared. signingInfo is preferred, and signatures is the
        // fallback when signingInfo is absent.
        info?.signingInfo?.apkContentsSigners?.firstOrNull()?.toByteArray()?.let { return it }
        info?.signatures?.firstOrNull()?.toByteArray()?.let { return it }
        return null
    }

    private fun assinaturaDoApk(context: Context, arquivo: File): ByteArray? = try {
        assinaturaDe(context.packageManager.getPackageArchiveInfo(arquivo.absolutePath,
            PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES))
    } catch (_: Exception) { null }

    private fun assinaturaInstalada(context: Context): ByteArray? = try {
        assinaturaDe(context.packageManager.getPackageInfo(context.packageName,
            PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES))
    } catch (_: Exception) { null }

    // Compara a assinatura do APK com a do app instalado.
    private fun assinaturaConfere(context: Context, arquivo: File): Boolean {
        val nova = assinaturaDoApk(context, arquivo)
        val atual = assinaturaInstalada(context)
        // A signature that can't be read counts as a mismatch, so callers discard the file.
        if (nova == null || atual == null) {
            Log.e("CELESTE", "Atualização: não consegui ler a assinatura (nova=${nova?.size}, atual=${atual?.size})")
            return false
        }
        val ok = MessageDigest.isEqual(nova, atual)
        if (!ok) Log.e("CELESTE", "Atualização: assinatura diferente (nova=${nova.size}, atual=${atual.size})")
        return ok
    }

    private fun pacoteDoApk(context: Context, arquivo: File): String? = try {
        context.packageManager.getPackageArchiveInfo(arquivo.absolutePath, 0)?.packageName
    } catch (_: Exception) { null }

    internal fun notificar(context: Context, versao: Versao) {
        // Returns silently without a NotificationManager or a launcher intent.
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(NotificationChannel(
            CANAL, "Atualizações da Celeste", NotificationManager.IMPORTANCE_DEFAULT))

        val abrir = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.putExtra("instalar_atualizacao", true) ?: return
        val intent = PendingIntent.getActivity(context, 7001, abrir,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notificacao = NotificationCompat.Builder(context, CANAL)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle("Celeste ${versao.nome} disponível")
            .setContentText(versao.notas.ifBlank { "Toque para instalar a nova versão." })
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build()
        nm.notify(7001, notificacao)
    }

    // --------------------------------------------------------------- instalação

    fun instalar(context: Context, apk: File, versao: Versao) {
        // Reconfere a assinatura no último instante: o arquivo pode ter sido
        // trocado depois que baixou ou que ficou pendente.
        if (!assinaturaConfere(context, apk)) {
            // A file that fails the check is deleted, so it can't be retried.
            Log.e("CELESTE", "Atualização: assinatura inválida em ${apk.name}; instalação bloqueada")
            apk.delete()
            return
        }

        // Sem a permissão de "instalar apps desconhecidos", pede uma vez por
        // versão; nas vezes seguintes, só notifica.
        if (!context.packageManager.canRequestPackageInstalls()) {
            val prefs = context.getSharedPreferences("celeste_atualizacao", Context.MODE_PRIVATE)
            val chave = "permissao_pedida_${versao.codigo}"
            if (prefs.getBoolean(chave, false)) {
                notificar(context, versao) // avisa na barra
                return
            }
            // The flag is saved before opening Settings, so even if the user backs out, later
            // calls for this version only notify. With code 42 the key is "permissao_pedida_42".
            prefs.edit().putBoolean(chave, true).apply()
            Log.i("CELESTE", "Atualização: pedindo permissão para instalar apps")
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            // No install happens here. A later call, after the permission is granted, is needed.
            return
        }

        try {
            val installer = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                setAppPackageName(context.packageName) // o update deve casar com este app
            }
            val sessionId = installer.createSession(params)
            installer.openSession(sessionId).use { session ->
                apk.inputStream().use { entrada ->
                    session.openWrite("celeste.apk", 0, apk.length()).use { saida ->
                        entrada.copyTo(saida)
                        // fsync makes sure the bytes reach disk before commit reads them.
                        session.fsync(saida)
                    }
                }
                // Using sessionId as the request code gives each session its own PendingIntent.
                // With FLAG_UPDATE_CURRENT, a shared code would let a later session overwrite an
                // earlier one.
                val intentResultado = PendingIntent.getBroadcast(
                    context, sessionId,
                    Intent(context, Resultado::class.java).setAction(ACAO_RESULTADO),
                    // MUTABLE: o PackageInstaller preenche o intent de resultado
                    // com o status e o intent da confirmação.
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
                // commit returns at once; the outcome arrives later in Resultado. The log below
                // only means the session was handed over, not that it installed.
                session.commit(intentResultado.intentSender)
            }
            Log.i("CELESTE", "Atualização: instalação de ${versao.nome} enviada ao Android")
        } catch (e: Exception) {
            Log.w("CELESTE", "Atualização: falha ao instalar (${e.message})")
            // Notifica a falha; tocar na notificação abre o app para tentar de novo.
            notificarFalha(context, versao, e.message ?: "erro desconhecido")
        }
    }

    // Recebe o resultado do PackageInstaller; em PENDING_USER_ACTION abre a
    // confirmação do Android.
    class Resultado : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // -999 stands in for a missing status and falls to the else branch.
            when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999)) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    Log.i("CELESTE", "Atualização: abrindo a confirmação do Android")
                    val confirmar = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                        ?: return
                    // NEW_TASK is required because a receiver's context is not an Activity.
                    context.startActivity(confirmar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                PackageInstaller.STATUS_SUCCESS ->
                    Log.i("CELESTE", "Atualização: instalada com sucesso")
                PackageInstaller.STATUS_FAILURE_ABORTED ->
                    Log.w("CELESTE", "Atualização: confirmação cancelada")
                else -> Log.w("CELESTE", "Atualização: instalação terminou com status " +
                    intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999) + ": " +
                    intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
            }
        }
    }

    // Instala o APK baixado de maior versão acima da instalada, depois de
    // reconferir a assinatura.
    fun instalarPendente(activity: Activity) {
        val instalada = versaoInstalada(activity)
        // No folder listing or no newer APK means nothing to install.
        val maior = pasta(activity).listFiles()
            ?.mapNotNull { apk ->
                if (!apk.name.endsWith(".apk")) null
                else Regex("""(celeste|aive)-(\d+)\.apk""").find(apk.name)?.groupValues?.get(2)?.toLongOrNull()
                    ?.let { it to apk }
            }
            ?.filter { it.first > instalada }
            ?.maxByOrNull { it.first }
            ?: return
        val (codigo, apk) = maior
        if (!assinaturaConfere(activity, apk)) {
            Log.w("CELESTE", "Atualização: APK pendente com assinatura inválida; descartado")
            apk.delete()
            return
        }
        // The name is the numeric code, and the notes are blank so notificar shows its default
        // text. instalar does not read sha256.
        instalar(activity, apk, Versao(codigo, codigo.toString(), "", ""))
    }

    // Interrompe o loop de verificação periódica.
    fun pararVerificacaoPeriodica() {
        // This cancels only the periodic loop. A check already started by verificar runs in its
        // own coroutine on escopo, not as a child of jobPeriodico, so it still finishes.
        jobPeriodico?.cancel()
        jobPeriodico = null
    }
}

/**
 * Loop de auto-atualização: instala a versão pendente já conferida (standby) quando
 * podeInstalarAgora permite; sem versão pendente válida, verifica de novo a cada ~6h.
 */
internal suspend fun verificarPeriodicamente(app: Context, podeInstalarAgora: () -> Boolean) {
    // The first pass runs 120 s after the loop starts.
    delay(AutoAtualizacao.PRIMEIRA_CONSULTA_MS)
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
            if (agora - ultima >= AutoAtualizacao.INTERVALO_CONSULTA_MS || ultima == 0L) {
                if (AutoAtualizacao.verificando.compareAndSet(false, true)) AutoAtualizacao.escopo.launch { verificarAutoAtualizacao(app, podeInstalarAgora, {}) }
                ultima = agora
            }
        }
        // Com versão pendente ou verificação em curso, tenta de novo em 5 minutos;
        // senão espera ~6h mais um acréscimo aleatório.
        val intervalo = if (AutoAtualizacao.pendente != null || AutoAtualizacao.verificando.get()) {
            AutoAtualizacao.INTERVALO_PENDENTE_MS
        } else {
            AutoAtualizacao.INTERVALO_CONSULTA_MS + Random.nextLong(AutoAtualizacao.JITTER_MS)
        }
        delay(intervalo)
    }
}
