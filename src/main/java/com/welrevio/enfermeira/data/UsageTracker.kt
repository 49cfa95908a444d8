package com.welrevio.enfermeira.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Vigia o consumo do servico em tempo real, por turno.
 * Relogio GLOBAL: zera na virada do dia.
 * Registra turnos de voz, pesquisas na web e alertas proativos.
 */
class UsageTracker(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("celeste_usage", Context.MODE_PRIVATE)

    /** Fallback se ainda nao houve bloqueio real a aprender. */
    private val limiteDiarioPadrao = 200

    /** Bloqueio curto (por minuto): espera e tenta de novo sozinho. */
    private val BLOQUEIO_CURTO_MS = 2 * 60 * 1000L
    /** Bloqueio longo (limite diario): deixa tentando sozinho em periodos maiores. */
    private val BLOQUEIO_LONGO_MS = 6 * 60 * 60 * 1000L

    /**
     * Any stored day other than today's date, including the empty default on first use, resets
     * every counter and the old flag. The block deadline and the learned limit are kept, so both
     * survive midnight.
     */
    private fun garantirDiaAtual() {
        val hoje = hoje()
        if (prefs.getString("dia", "") != hoje) {
            prefs.edit()
                .putString("dia", hoje)
                .putInt("turnos_voz", 0)
                .putInt("pesquisas_web", 0)
                .putInt("alertas", 0)
                .putInt("requisicoes", 0)
                .putInt("tokens", 0)
                .putBoolean("cota_estourada", false)
                .apply()
            Log.d("CELESTE", "Contadores de consumo zerados (novo dia)")
        }
    }

    /**
     * Uses the device's default time zone, so the day turns over at local midnight.
     */
    private fun hoje(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    /** Quantos alertas o motor proativo disparou hoje. */
    fun alertasHoje(): Int { garantirDiaAtual(); return prefs.getInt("alertas", 0) }

    /** Aprende o limite real e a duracao do bloqueio a partir do erro 429. */
    fun aprenderComErro(mensagemErro: String) {
        // Only quota errors change state; any other message returns before the day check.
        if (!mensagemErro.contains("429") && !mensagemErro.contains("RESOURCE_EXHAUSTED", ignoreCase = true)) return
        garantirDiaAtual()

        // A case-insensitive "per day" or "daily" anywhere selects the 6 h block (21 600 000 ms);
        // anything else gets 2 min (120 000 ms).
        val limiteDiario = mensagemErro.contains("per day", true) ||
                           mensagemErro.contains("daily", true)
        val bloqueio = if (limiteDiario) BLOQUEIO_LONGO_MS else BLOQUEIO_CURTO_MS
        // Overwrites any earlier deadline, even a later one.
        prefs.edit().putLong("cota_bloqueada_ate", System.currentTimeMillis() + bloqueio).apply()
        Log.d("CELESTE", "Cota: bloqueio de ${bloqueio / 60_000} min (diário=$limiteDiario)")

        // Tenta extrair "limit: N" da mensagem de erro.
        val regex = Regex("limit:\\s*(\\d+)")
        val match = regex.find(mensagemErro)
        // The first "limit: N" wins, e.g. "limit: 250" stores 250. Digits too large for Int give
        // null, which keeps the previous limit.
        val limite = match?.groupValues?.getOrNull(1)?.toIntOrNull()
        // Zero is rejected, so a learned limit never zeroes the divisor in percentualUsado.
        if (limite != null && limite > 0) {
            prefs.edit().putInt("limite_real", limite).apply()
            Log.d("CELESTE", "Limite real aprendido com o erro: $limite req/dia")
        } else {
            Log.d("CELESTE", "Cota estourada, mas não consegui extrair o limite")
        }
    }

    /**
     * The old flag is consumed on its first read. That call returns true, and later calls go by
     * the 2 min deadline it leaves.
     */
    fun cotaEstourada(): Boolean {
        garantirDiaAtual()

        // mantém o atalho antigo (flag cota_estourada) para quem ja tinha estado
        if (prefs.getBoolean("cota_estourada", false)) {
            // Troca a flag antiga por um bloqueio curto de 2 min
            prefs.edit()
                .putBoolean("cota_estourada", false)
                .putLong("cota_bloqueada_ate", System.currentTimeMillis() + BLOQUEIO_CURTO_MS)
                .apply()
            return true
        }

        val agora = System.currentTimeMillis()
        // The default of 0 means no deadline was ever set, so the quota is not blocked.
        return prefs.getLong("cota_bloqueada_ate", 0L) > agora
    }

    /**
     * Does not check the day, so a learned limit holds across days until a new error overwrites
     * it.
     */
    fun limiteDiario(): Int = prefs.getInt("limite_real", limiteDiarioPadrao)

    /** Modo de consumo com base no percentual do limite já usado. */
    fun modoAtual(): ModoConsumo {
        if (cotaEstourada()) return ModoConsumo.MINIMO
        val pct = percentualUsado()
        return when {
            // With a limit of 200, 120 turns is 60% (ECONOMICO) and 170 is 85% (MINIMO).
            pct >= 85 -> ModoConsumo.MINIMO
            pct >= 60 -> ModoConsumo.ECONOMICO
            else -> ModoConsumo.NORMAL
        }
    }

    /** Quantos ms faltam até a cota ser liberada. */
    fun msAteLiberarCota(): Long {
        val ate = prefs.getLong("cota_bloqueada_ate", 0L)
        val diff = ate - System.currentTimeMillis()
        return if (diff < 0) 0 else diff
    }

    /** Percentual do limite diário já consumido. */
    fun percentualUsado(): Int {
        val limite = limiteDiario()
        if (limite <= 0) return 0
        // Truncates toward zero: 151 of 200 gives 75. The 999 cap bounds the value when usage far
        // exceeds a small limit.
        val pct = ((requisicoesHoje().toFloat() / limite.toFloat()) * 100).toInt()
        return pct.coerceIn(0, 999)
    }

    fun pesquisasWebHoje(): Int { garantirDiaAtual(); return prefs.getInt("pesquisas_web", 0) }

    /** Registra um alerta proativo disparado. */
    fun registrarAlerta() {
        garantirDiaAtual()
        val novoTotal = prefs.getInt("alertas", 0) + 1
        prefs.edit().putInt("alertas", novoTotal).apply()
        Log.d("CELESTE", "Alertas proativos hoje: $novoTotal")
    }

    /** Registra uma pesquisa na web disparada. */
    fun registrarPesquisaWeb() {
        garantirDiaAtual()
        val novo = prefs.getInt("pesquisas_web", 0) + 1
        prefs.edit().putInt("pesquisas_web", novo).apply()
        Log.d("CELESTE", "Pesquisas web hoje: $novo")
    }

    fun registrarRequisicao() = registrarTurnoVoz()

    /** Apaga o bloqueio aprendido (uma tentativa deu certo = limite resetou). */
    fun registrarSucesso() {
        // Does not check the day. It removes the deadline, so cotaEstourada returns false on its
        // next call.
        prefs.edit()
            .remove("cota_bloqueada_ate")
            .putBoolean("cota_estourada", false)
            .apply()
    }

    /** Soma os tokens consumidos pela última chamada. */
    fun registrarTokens(quantidade: Int) {
        if (quantidade <= 0) return
        garantirDiaAtual()
        val novoTotal = prefs.getInt("tokens", 0) + quantidade
        prefs.edit().putInt("tokens", novoTotal).apply()
    }

    /**
     * Anota um turno de fala, com o custo em tokens.
     * Eventos dentro de 3 segundos contam como parte da mesma interação.
     */
    private var ultimoTurnoTimestamp = 0L
    
    /**
     * The 3 s window lives only in this instance's memory. A new instance starts at 0, so its
     * first call always counts.
     */
    fun registrarTurnoVoz(tokens: Int = 0) {
        garantirDiaAtual()
        val agora = System.currentTimeMillis()
        val editor = prefs.edit()
        
        // Se passou 3 segundos do último registro, conta como um novo turno
        if (agora - ultimoTurnoTimestamp > 3000) {
            ultimoTurnoTimestamp = agora
            val novoTotal = prefs.getInt("turnos_voz", 0) + 1
            editor.putInt("turnos_voz", novoTotal)
            // Keeps the old key equal to turnos_voz.
            editor.putInt("requisicoes", novoTotal) // Atualiza a chave legada por segurança
            Log.d("CELESTE", "Turnos de voz hoje: $novoTotal / ${limiteDiario()}")
        }
        
        // Tokens are added even when the turn merges into the previous one.
        if (tokens > 0) {
            val novoTotalTokens = prefs.getInt("tokens", 0) + tokens
            editor.putInt("tokens", novoTotalTokens)
        }
        editor.apply()
    }

    fun requisicoesHoje(): Int = turnosVozHoje()

    fun tokensHoje(): Int { garantirDiaAtual(); return prefs.getInt("tokens", 0) }

    /**
     * Only voice turns feed percentualUsado. Searches and alerts are counted here but not against
     * the limit.
     */
    fun totalInteracoesHoje(): Int {
        garantirDiaAtual()
        return turnosVozHoje() + pesquisasWebHoje() + alertasHoje()
    }

    fun turnosVozHoje(): Int {
        garantirDiaAtual()
        // Fallback: se a chave nova nao tem valor, usa a legada
        return prefs.getInt("turnos_voz", prefs.getInt("requisicoes", 0))
    }

    /** Texto curto pro INFO: turnos de voz, pesquisas web e o modo em uso. */
    fun resumo(): String {
        if (cotaEstourada()) {
            val ms = msAteLiberarCota()
            // Rounds up to whole minutes with a minimum of 1: 61 000 ms shows 2 min, and 0 ms
            // shows 1.
            val min = ((ms + 59_999) / 60_000).toInt().coerceAtLeast(1)
            return "Limite do serviço · tento de novo em $min min"
        }
        val modo = when (modoAtual()) {
            ModoConsumo.NORMAL -> "Normal"
            ModoConsumo.ECONOMICO -> "Econômico"
            ModoConsumo.MINIMO -> "Mínimo"
        }
        val pesquisas = pesquisasWebHoje()
        val txtWeb = if (pesquisas > 0) " · $pesquisas web" else ""
        return "${turnosVozHoje()}/${limiteDiario()} voz$txtWeb · $modo"
    }
}
