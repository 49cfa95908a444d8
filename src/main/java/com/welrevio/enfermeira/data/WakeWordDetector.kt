package com.welrevio.enfermeira.data

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject
import org.vosk.LibVosk
import org.vosk.Model
import org.vosk.Recognizer

/**
 * Detector offline da palavra-chave, usando o reconhecedor do Vosk filtrado
 * para reconhecer APENAS o nome da Celeste. Roda no proprio celular,
 * sem internet.
 *
 * Uso:
 *   1) Chamar configurar(context, nome) (define o nome e carrega o modelo de voz).
 *   2) Chamar processarBytes(bytes, offset, length) a cada leitura do microfone (PCM16 16kHz mono).
 *   3) Quando processarBytes() devolver true, a Celeste foi ouvida.
 */
class WakeWordDetector {
    /** Milissegundos desde o INICIO do nome na fala-gatilho atual. */
    @Volatile
    var msDesdeInicioDoNome: Long = 0L
        private set
    private var amostrasDesdeReset: Long = 0L

    /**
     * The model, name and version are shared by all instances. Each instance keeps its own
     * recognizer and sample count.
     */
    companion object {
        private const val TAG = "CELESTE_WAKE"
        private const val VERSAO_MODELO = "vosk-model-small-pt-0.3"

        @Volatile private var modelo: Model? = null
        @Volatile private var nome: String = ""
        // Aumenta sempre que o nome muda, para o reconhecedor recriar com a palavra certa.
        @Volatile private var versaoNome: Int = 0

        private val carregando = AtomicBoolean(false)

        /** Define o nome a ouvir e, se preciso, carrega o modelo de voz em segundo plano (so uma vez). */
        fun configurar(context: Context, novoNome: String = "Celeste") {
            // Both the grammar and the word match in processarBytes use this normalized form, so
            // they always agree.
            val limpo = novoNome.trim().lowercase(Locale.forLanguageTag("pt-BR"))
            if (limpo != nome) {
                nome = limpo
                // Instances compare this with their versaoReconhecedor and rebuild the recognizer
                // when it differs.
                versaoNome++
                Log.i(TAG, "Nome para ouvir: \"$limpo\"")
            }
            // compareAndSet allows only one load thread at a time. After a failed load, the
            // finally block clears the flag, so a later call retries while modelo stays null.
            if (modelo == null && carregando.compareAndSet(false, true)) {
                // The application context keeps the loader thread from holding a shorter-lived
                // context.
                val appContext = context.applicationContext
                // Roda em thread propria: copiarAssets + Model() sao operacoes pesadas.
                Thread({
                    try {
                        LibVosk.vosk_set_log_level(-1) // silencia o log nativo do Vosk
                        val dir = prepararModelo(appContext)
                        modelo = Model(dir.absolutePath)
                        Log.i(TAG, "Modelo de voz pronto: ouvindo o nome")
                    } catch (e: Exception) {
                        Log.w(TAG, "Falha ao carregar o modelo de voz: ${e.message}")
                    } finally {
                        carregando.set(false)
                    }
                }, "celeste-modelo-nome").start()
            }
        }

        // ---- preparo do modelo ----

        private fun prepararModelo(context: Context): File {
            val destino = File(context.filesDir, VERSAO_MODELO)
            val marcador = File(destino, ".pronto")
            // The marker is written only after a full copy. Without it, a partial copy is wiped
            // and copied again.
            if (marcador.exists()) return destino

            Log.i(TAG, "Preparando o modelo de voz (primeira vez)...")
            // Limpa o que restou de uma copia incompleta antes de copiar de novo.
            destino.deleteRecursively()
            copiarAssets(context, "model-pt", destino)
            marcador.createNewFile()
            return destino
        }

        private fun copiarAssets(context: Context, origem: String, destino: File) {
            // A path with no children is copied as a single file.
            val filhos = context.assets.list(origem) ?: emptyArray()
            if (filhos.isEmpty()) {
                destino.parentFile?.mkdirs()
                context.assets.open(origem).use { entrada ->
                    FileOutputStream(destino).use { saida -> entrada.copyTo(saida) }
                }
            } else {
                destino.mkdirs()
                for (filho in filhos) copiarAssets(context, "$origem/$filho", File(destino, filho))
            }
        }

        // Confiança mínima (0–1) para aceitar um reconhecimento do nome. Mais alto =
        // mais exigente.
        private const val CONFIANCA_NOME = 0.85

        private const val TAXA = 16000
    }

    /** Reconhecedor dedicado ao nome; recriado quando o nome muda. */
    private var reconhecedor: Recognizer? = null
    /**
     * Starts at -1, which never equals versaoNome (0 or higher), so the first call always builds a
     * recognizer.
     */
    private var versaoReconhecedor = -1
    /** Buffer reutilizado pra evitar allocations no caminho quente. */
    private var bufferBytes = ByteArray(0)

    /**
     * Processa um trecho de áudio (PCM 16-bit, 16 kHz, mono).
     * Devolve true quando o nome é reconhecido com confiança suficiente.
     *
     * Aceita (buffer compartilhado, offset, length) pra evitar copia intermediaria
     * no caminho quente. vozAtiva e nivel nao influenciam a deteccao.
     */
    fun processarBytes(
        buffer: ByteArray,
        offset: Int = 0,
        length: Int = buffer.size,
        vozAtiva: Boolean = false,
        nivel: Double = 0.0
    ): Boolean {
        val m = modelo ?: return false
        val palavra = nome
        if (palavra.isBlank() || length <= 0) return false

        // (Re)cria o reconhecedor restrito quando ha modelo novo ou nome novo.
        if (reconhecedor == null || versaoReconhecedor != versaoNome) {
            reconhecedor?.close()
            // The grammar holds only the name plus "[unk]", so other speech falls to unknown.
            // setWords(true) adds the per-word "result" entries with "conf" and "start" read
            // below.
            reconhecedor = Recognizer(m, TAXA.toFloat(), JSONArray().put(palavra).put("[unk]").toString())
                .apply { setWords(true) }
            versaoReconhecedor = versaoNome
            // The sample count restarts with the recognizer so that word start times and elapsed
            // time share one origin.
            amostrasDesdeReset = 0L
        }
        val r = reconhecedor ?: return false

        // Vosk Recognizer aceita ByteArray inteiro, nao aceita offset/len diretamente.
        // Reutilizamos um buffer dedicado pra evitar alocacao no caminho quente.
        val dados = if (offset != 0) {
            // The buffer only grows. A copy is made only when offset is nonzero; otherwise the
            // caller's array is passed with length.
            if (bufferBytes.size < length) bufferBytes = ByteArray(length)
            System.arraycopy(buffer, offset, bufferBytes, 0, length)
            bufferBytes
        } else buffer

        val resultadoFinal = try {
            r.acceptWaveForm(dados, length)
        } catch (e: Exception) {
            Log.w(TAG, "Erro no reconhecimento do nome: ${e.message}")
            return false
        }
        // 16-bit samples, so 3200 bytes is 1600 samples, or 100 ms at 16 kHz.
        amostrasDesdeReset += length / 2

        // Only final results are examined, so detection waits for the utterance containing the
        // name to end.
        if (!resultadoFinal) return false

        val result = JSONObject(r.result)
        val palavras = result.optJSONArray("result") ?: return false
        for (i in 0 until palavras.length()) {
            val item = palavras.getJSONObject(i)
            if (item.optString("word") == palavra && item.optDouble("conf") >= CONFIANCA_NOME) {
                // Tempo decorrido desde o inicio do nome, a partir das amostras ja lidas.
                val inicioMs = (item.optDouble("start") * 1000.0).toLong()
                // 48 000 samples read is 3000 ms; with the name starting at 1.2 s this gives 1800
                // ms. A negative result becomes 0.
                val decorrido = amostrasDesdeReset * 1000L / TAXA - inicioMs
                msDesdeInicioDoNome = if (decorrido >= 0L) decorrido else 0L
                Log.i(TAG, ">>> Ouvi \"$palavra\" (confiança ${"%.2f".format(item.optDouble("conf"))}) <<<")
                // Zera pra nao detectar a mesma fala duas vezes.
                reiniciar()
                return true
            }
        }
        return false
    }

    /** Zera o estado de reconhecimento (usar depois de uma deteccao ou ao pausar). */
    fun reiniciar() {
        // A failing reset is ignored, but the sample count is still cleared.
        try { reconhecedor?.reset() } catch (_: Exception) {}
        amostrasDesdeReset = 0L
    }
}
