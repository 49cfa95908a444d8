package com.welrevio.enfermeira.data

import android.content.Context
import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Plantão do lado CUIDADO: a Celeste espera eventos da família.
 *
 * Mantém chamadas longas a `idoso_esperar` e entrega cada evento recebido
 * ao callback de [iniciar]. As respostas do CUIDADO voltam por
 * `idoso_responder` — ver [responder].
 */
object PlantaoFamilia {

    private const val TAG = "CELESTE_PLANTAO"
    private const val TIMEOUT_LEITURA_S = 35L
    /**
     * The call timeout is kept above the read timeout, so it covers the whole call including
     * connecting.
     */
    private const val TIMEOUT_CHAMADA_S = 40L

    /** Evento entregue à Activity. */
    data class Evento(
        val tipo: String,
        val sala: String,
        val de: String,
        val url: String?,
        val token: String?,
        val limiteSegundos: Long,
        val destino: String? = null,
        val etaMinutos: Int? = null,
    )

    /**
     * SupervisorJob keeps a failed responder() or encerrar() from cancelling the wait loop.
     */
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Cliente dedicado à espera longa, com timeouts de leitura e de chamada maiores.
    private val cliente = RedeHttp.base.newBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_LEITURA_S, TimeUnit.SECONDS)
        .callTimeout(TIMEOUT_CHAMADA_S, TimeUnit.SECONDS)
        .build()

    private val TIPO_JSON = "application/json".toMediaType()

    private var job: Job? = null
    @Volatile
    private var ativo = false

    /** Inicia o plantão (idempotente). Cada evento é entregue em [aoEvento]. */
    fun iniciar(context: Context, aoEvento: (Evento) -> Unit) {
        if (ativo) return
        ativo = true
        // Only the application context is kept, because the loop outlives any Activity.
        val appCtx = context.applicationContext

        job = escopo.launch {
            Log.i(TAG, "Plantão iniciado (espera longa em idoso_esperar)")
            var backoffMs = 2_000L
            while (isActive && ativo) {
                // The credential is read again on every round, so access saved after iniciar() is
                // used without restarting.
                val acesso = SecureConfigStore(appCtx).acessoServidor
                if (acesso == null) {
                    delay(30_000L) // sem credencial: tenta de novo mais tarde
                    continue
                }
                try {
                    val resp = chamar(acesso, "idoso_esperar")
                    backoffMs = 2_000L
                    val eventos = resp.optJSONArray("eventos") ?: JSONArray()
                    for (i in 0 until eventos.length()) {
                        val e = eventos.optJSONObject(i) ?: continue
                        val evento = Evento(
                            tipo = e.optString("tipo"),
                            sala = e.optString("sala"),
                            de = e.optString("de").ifBlank { "Seu parente" },
                            url = e.optString("url").ifBlank { null },
                            token = e.optString("token").ifBlank { null },
                            limiteSegundos = e.optLong("limite_s", 600L),
                            destino = e.optString("destino").ifBlank { null },
                            etaMinutos = if (e.has("eta_minutos")) e.optInt("eta_minutos") else null,
                        )
                        Log.i(TAG, "Evento da família: ${evento.tipo} (sala=${evento.sala}, de=${evento.de})")
                        // Each event is handled on the main thread, one at a time and in order.
                        // The next wait only starts after the whole batch is delivered.
                        withContext(Dispatchers.Main) {
                            // A callback that throws is only logged and does not stop the plantão.
                            runCatching { aoEvento(evento) }.onFailure {
                                Log.w(TAG, "Falha ao tratar ${evento.tipo}: ${it.message}")
                            }
                        }
                    }
                    // resposta sem eventos → reabre a espera de imediato
                } catch (e: Exception) {
                    // After parar(), the cancelled call ends here as an exception. Leave the loop
                    // without logging it or waiting out a backoff.
                    if (!ativo) break
                    Log.w(TAG, "Plantão: ${e.message}")
                    delay(backoffMs) // falha → espera com backoff exponencial (até 60 s)
                    // The backoff runs 2, 4, 8, 16, 32, then 60 s and stays there. Any successful
                    // response resets it to 2 s.
                    backoffMs = (backoffMs * 2).coerceAtMost(60_000L)
                }
            }
            Log.i(TAG, "Plantão encerrado")
        }
    }

    fun parar() {
        ativo = false
        job?.cancel()
        // Clearing job together with ativo lets iniciar() start a new loop.
        job = null
    }

    val emEspera: Boolean
        get() = ativo

    /**
     * Decisão do CUIDADO de volta à família via `idoso_responder`.
     * Não bloqueia a Activity: roda em background e só avisa em log se falhar.
     */
    fun responder(context: Context, sala: String, aceitar: Boolean) {
        // Without a credential the decision is dropped and nothing is logged.
        val acesso = SecureConfigStore(context).acessoServidor ?: return
        escopo.launch {
            runCatching {
                val body = JSONObject().put("sala", sala).put("aceitar", aceitar)
                chamar(acesso, "idoso_responder", body)
                Log.i(TAG, "Resposta enviada (sala=$sala, aceitar=$aceitar)")
            }.onFailure { Log.w(TAG, "Não consegui responder: ${it.message}") }
        }
    }

    /** Família do idoso pareado (ação `idoso_familia`); null sem credencial ou em falha. */
    fun familia(context: Context): JSONObject? {
        val acesso = SecureConfigStore(context).acessoServidor ?: return null
        return runCatching { chamar(acesso, "idoso_familia") }
            .onFailure { Log.w(TAG, "idoso_familia falhou: ${it.message}") }
            .getOrNull()
    }

    /** Encerra a sala no servidor (ação `encerrar`), em background; só avisa em log se falhar. */
    fun encerrar(context: Context, sala: String) {
        val acesso = SecureConfigStore(context).acessoServidor ?: return
        escopo.launch {
            runCatching {
                chamar(acesso, "encerrar", JSONObject().put("sala", sala))
            }.onFailure { Log.w(TAG, "Não consegui encerrar a sala $sala: ${it.message}") }
        }
    }

    /** Chamada POST a /api/cuidador.php. Devolve o JSON da resposta ou lança se falhar. */
    internal fun chamar(acesso: AcessoServidor, acao: String, extra: JSONObject = JSONObject()): JSONObject {
        // A copy of extra is made through its text, so the caller's object is never changed.
        // "acao" overwrites any key of the same name in extra.
        val body = JSONObject(extra.toString()).put("acao", acao).toString()
        val req = Request.Builder()
            .url(acesso.endereco + "/api/cuidador.php")
            .header("X-Token", acesso.token)
            .header("X-Agente", "celeste")
            .method("POST", body.toRequestBody(TIPO_JSON))
            .build()
        cliente.newCall(req).execute().use { resp ->
            val texto = resp.body?.string() ?: ""
            // A body that is not JSON becomes an empty object. "ok" is then false, and even an
            // HTTP 200 throws "HTTP 200".
            val json = runCatching { JSONObject(texto) }.getOrElse { JSONObject() }
            // Success needs both a 2xx status and "ok": true in the body.
            if (!resp.isSuccessful || !json.optBoolean("ok")) {
                throw IllegalStateException(json.optString("erro").ifBlank { "HTTP ${resp.code}" })
            }
            return json
        }
    }
}
