/*
 * Keeps the app's settings and small persisted state (user session, vehicle data, music app,
 * reference hospital, relatives JSON, last GPS fix, wake-up history, briefing day and server
 * access) in one SharedPreferences object that the companion's obterPrefs builds once per process
 * and every instance shares. Each getter reads the preferences again on every access, so writes
 * made through one instance are seen by the others. Doubles are stored as raw long bits and
 * checked for presence before decoding. The wake-up history is a JSON object keyed by ISO day.
 * Some keys feed more than one member: token_servidor is read by acessoServidor and, through it,
 * by isLoggedIn.
 */
package com.welrevio.enfermeira.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.time.LocalDate
import org.json.JSONObject
import unnamed.EncryptedPrefs
import unnamed.MasterKeyBuilder

class SecureConfigStore(context: Context) {

    /**
     * Resolved in the constructor, so the first store created pays for key setup and migration and
     * later stores reuse the cached object.
     */
    private val prefs = obterPrefs(context)

    data class HospitalInfo(
        val nome: String = "",
        val endereco: String = "",
        val telefone: String = "",
        val observacoes: String = "",
        val atualizadoEm: Long = 0L,
        val lat: Double? = null,
        val lng: Double? = null,
        val placeId: String = ""
    ) {
        // Both coordinates must be present; saveHospitalReferencia relies on this to decide
        // whether to write or remove the stored bits.
        val temCoordenadas: Boolean get() = lat != null && lng != null
    }

    val userEmail: String?
        get() = prefs.getString("user_email", null)

    val userName: String?
        get() = prefs.getString("user_name", null)

    /**
     * The agent name is fixed here, so the nome_agente key written by saveAgentConfig is never
     * read back; missing vehicle fields come back as empty strings.
     */
    val agentConfig: AgentConfig
        get() = AgentConfig(
            nomeAgente = "Celeste",
            marca = prefs.getString("veiculo_marca", "") ?: "",
            modelo = prefs.getString("veiculo_modelo", "") ?: "",
            ano = prefs.getString("veiculo_ano", "") ?: "",
            placa = prefs.getString("veiculo_placa", "") ?: ""
        )

    val defaultMusicApp: String?
        get() = prefs.getString("default_music_package", null)

    val defaultMusicAppName: String?
        get() = prefs.getString("default_music_name", null)

    /**
     * Each of lat and lng is null unless its bits key exists, because decoding the 0L default
     * would give 0.0, which is a real coordinate.
     */
    val hospitalReferencia: HospitalInfo
        get() = HospitalInfo(
            nome = prefs.getString("hospital_nome", "") ?: "",
            endereco = prefs.getString("hospital_endereco", "") ?: "",
            telefone = prefs.getString("hospital_telefone", "") ?: "",
            observacoes = prefs.getString("hospital_obs", "") ?: "",
            atualizadoEm = prefs.getLong("hospital_atualizado_em", 0L),
            lat = if (prefs.contains("hospital_lat_bits"))
                java.lang.Double.longBitsToDouble(prefs.getLong("hospital_lat_bits", 0L)) else null,
            lng = if (prefs.contains("hospital_lng_bits"))
                java.lang.Double.longBitsToDouble(prefs.getLong("hospital_lng_bits", 0L)) else null,
            placeId = prefs.getString("hospital_place_id", "") ?: ""
        )

    /** Parentes cadastrados em JSON, ou null se ainda não configurado. */
    val parentesJson: String?
        get() = prefs.getString("parentes_json", null)

    /** Última posição GPS salva. null se nunca capturada. */
    val ultimasCoordenadasGps: Pair<Double, Double>?
        get() {
            // Both keys are required; a position with only one coordinate stored is treated as
            // never captured.
            if (!prefs.contains("gps_lat_bits") || !prefs.contains("gps_lng_bits")) return null
            // The bits are decoded exactly as saveUltimasCoordenadasGps wrote them with
            // doubleToRawLongBits, so no precision is lost as it would be with a float preference.
            val lat = java.lang.Double.longBitsToDouble(prefs.getLong("gps_lat_bits", 0L))
            val lng = java.lang.Double.longBitsToDouble(prefs.getLong("gps_lng_bits", 0L))
            return Pair(lat, lng)
        }

    /**
     * 0 means no position was ever saved; it is written in the same edit as the coordinates.
     */
    val ultimoTimestampGps: Long
        get() = prefs.getLong("gps_salvo_em", 0L)

    fun saveTokenServidor(token: String) {
        // A whitespace-only token is stored as blank after trimming, and acessoServidor then falls
        // back to the built-in token.
        prefs.edit().putString("token_servidor", token.trim()).apply()
    }

    /** Endereço do servidor; vazio volta ao endereço embutido. */
    fun saveEnderecoServidor(endereco: String) {
        // A blank value is stored as is; acessoServidor treats it as unset.
        prefs.edit().putString("endereco_servidor", endereco.trim()).apply()
    }

    /**
     * Preferências cifradas com a AndroidKeyStore. Se o Keystore falhar, cai para
     * SharedPreferences comuns, sobe `cofreIndisponivel` e loga o erro sob a tag CELESTE.
     */
    companion object {
        private const val TAG = "CELESTE"

        /**
         * A process-wide cache, so every SecureConfigStore shares one preferences object and the
         * Keystore setup runs once.
         */
        @Volatile
        private var prefsCompartilhado: SharedPreferences? = null

        /**
         * Set only when the encrypted store could not be created, and never reset afterwards
         * within the process.
         */
        @Volatile
        var cofreIndisponivel: Boolean = false
            private set

        /**
         * Synchronized on the companion so concurrent first calls cannot build two stores or run
         * the cleanup twice. The application context is used so the cached object does not hold an
         * Activity.
         */
        private fun obterPrefs(context: Context): SharedPreferences = synchronized(this) {
            prefsCompartilhado ?: run {
                val appContext = context.applicationContext
                val criadas = try {
                    val chaveMestra = MasterKeyBuilder(appContext)
                    chaveMestra.applyDefaults()
                    EncryptedPrefs.create(appContext, chaveMestra.build())
                } catch (e: Exception) {
                    cofreIndisponivel = true
                    Log.e(TAG, "Keystore/EncryptedSharedPreferences indisponível (${e.message}): usando SharedPreferences SEM criptografia", e)
                    appContext.getSharedPreferences("secure_config_plain", Context.MODE_PRIVATE)
                }
                // apaga a chave do Gemini guardada no cofre
                criadas.edit().remove("gemini_api_key").apply()
                // troca um token legado salvo no aparelho pelo token oficial
                migrarTokenLegado(criadas)
                // Cached only after cleanup and migration, so no caller sees the preferences
                // before both have run.
                prefsCompartilhado = criadas
                criadas
            }
        }

        /**
         * Se o token salvo no cofre for o token legado, sobrescreve pelo token oficial.
         * Nada acontece se o token legado ou o oficial estiverem vazios.
         */
        private fun migrarTokenLegado(prefs: SharedPreferences) {
            val legado = "".trim()
            val oficial = "SERVER_TOKEN_PLACEHOLDER".trim()
            if (legado.isEmpty()) return
            if (oficial.isEmpty()) return
            if (legado != oficial) {
                // Compared after trimming, so a stored value with surrounding spaces still
                // matches.
                val atual = prefs.getString("token_servidor", null)?.trim()
                if (atual == legado) {
                    prefs.edit().putString("token_servidor", oficial).apply()
                    Log.i(TAG, "Token do servidor migrado do valor antigo (Aive) para o token_celeste desta versão")
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // Histórico de acordar
    // ---------------------------------------------------------------------

    private fun historicoAcordar(): Map<String, String> {
        // A missing key gives an empty history. Malformed JSON also gives an empty map instead of
        // throwing, and the next registrarAcordou then rewrites the key starting from that empty
        // map.
        val raw = prefs.getString("acordar_hist", null) ?: return emptyMap()
        return runCatching {
            val o = JSONObject(raw)
            o.keys().asSequence().associateWith { o.optString(it) }
        }.getOrDefault(emptyMap())
    }

    /** Acordar de hoje ("HH:mm") ou null se ainda não ocorreu. */
    fun acordouHoje(hoje: String): String? = historicoAcordar()[hoje]?.takeIf { it.isNotBlank() }

    /** Registra o acordar do [dia] (uma vez por dia) e mantém só os últimos 30 dias. */
    fun registrarAcordou(dia: String, hhmm: String) {
        val hist = historicoAcordar().toMutableMap()
        // The first registration of a day wins; later calls for the same day leave its time
        // unchanged.
        if (hist.containsKey(dia)) return
        hist[dia] = hhmm
        // dia must be ISO yyyy-MM-dd or LocalDate.parse throws. Keys are compared as strings,
        // which matches date order for ISO dates. The cutoff day itself is kept, so up to 31 days
        // remain.
        val corte = LocalDate.parse(dia).minusDays(30).toString()
        val podado = hist.filterKeys { it >= corte }
        prefs.edit().putString("acordar_hist", JSONObject(podado).toString()).apply()
    }

    /** Média dos horários dos até 14 dias mais recentes do histórico como "HH:mm", ou null se sem registro. */
    fun mediaAcordar(): String? {
        // toSortedMap puts the ISO day keys in chronological order. Entries not in H:m form are
        // dropped before takeLast, so the 14 kept are the latest parseable ones; for example,
        // "07:10" becomes 430 minutes.
        val minutos = historicoAcordar().toSortedMap().values.mapNotNull { hhmm ->
            val p = hhmm.split(":")
            val h = p.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
            val m = p.getOrNull(1)?.toIntOrNull() ?: return@mapNotNull null
            h * 60 + m
        }
        // os dias (chaves ISO) vão em ordem: fica com os 14 mais recentes
        val recentes = minutos.takeLast(14)
        if (recentes.isEmpty()) return null
        // The fraction is truncated: 430 and 431 average 430.5, which gives 430 and "07:10", while
        // 430 and 470 give 450 and "07:30".
        val media = recentes.average()
        val minuto = media.toInt()
        return "%02d:%02d".format(minuto / 60, minuto % 60)
    }

    /** Indica se o briefing já foi marcado para o dia [hoje]. */
    fun briefingFeitoHoje(hoje: String): Boolean = prefs.getString("briefing_dia", "") == hoje

    /**
     * Stores the day string as given; briefingFeitoHoje compares it exactly, so callers must pass
     * the same day format to both.
     */
    fun marcarBriefingHoje(hoje: String) {
        prefs.edit().putString("briefing_dia", hoje).apply()
    }

    /**
     * Servidor + token. Usa o token salvo no cofre; se não houver, cai para o token embutido.
     * null se nenhum dos dois estiver disponível.
     */
    val acessoServidor: AcessoServidor?
        get() {
            // A saved non-blank token wins; otherwise the built-in token is used, and the property
            // returns null only if both are blank.
            val token = prefs.getString("token_servidor", null)?.takeIf { it.isNotBlank() }
                ?: "SERVER_TOKEN_PLACEHOLDER".takeIf { it.isNotBlank() }
                ?: return null
            // A blank saved address falls back to the built-in one. Trailing slashes are stripped,
            // so joining a path that starts with / does not double the slash.
            return AcessoServidor(
                endereco = (prefs.getString("endereco_servidor", null)?.takeIf { it.isNotBlank() } ?: "https://servidor.example").trimEnd('/'),
                token = token
            )
        }

    /**
     * The plate is upper-cased on save; the other fields are stored untrimmed.
     */
    fun saveAgentConfig(marca: String, modelo: String, ano: String, placa: String) {
        prefs.edit()
            .putString("nome_agente", "Celeste")
            .putString("veiculo_marca", marca)
            .putString("veiculo_modelo", modelo)
            .putString("veiculo_ano", ano)
            .putString("veiculo_placa", placa.uppercase())
            .apply()
    }

    /**
     * A null package clears both keys; a null display name falls back to the package name.
     */
    fun saveDefaultMusicApp(packageName: String?, appName: String?) {
        prefs.edit().apply {
            if (packageName == null) {
                remove("default_music_package")
                remove("default_music_name")
            } else {
                putString("default_music_package", packageName)
                putString("default_music_name", appName ?: packageName)
            }
        }.apply()
    }

    /**
     * Sets logged_in even when email or name is null; in SharedPreferences.Editor, putting a null
     * string acts like removing that key.
     */
    fun saveUserSession(email: String?, name: String?) {
        prefs.edit()
            .putBoolean("logged_in", true)
            .putString("user_email", email)
            .putString("user_name", name)
            .apply()
    }

    /**
     * isLoggedIn can stay true after this, because it also returns true whenever acessoServidor is
     * non-null.
     */
    fun clearUserSession() {
        prefs.edit()
            .putBoolean("logged_in", false)
            .remove("user_email")
            .remove("user_name")
            .apply()
    }

    fun saveHospitalReferencia(
        nome: String,
        endereco: String,
        telefone: String = "",
        observacoes: String = "",
        lat: Double? = null,
        lng: Double? = null,
        placeId: String = ""
    ): HospitalInfo {
        // All text is trimmed and atualizadoEm is set to now, so the returned info matches what
        // gets written.
        val info = HospitalInfo(
            nome = nome.trim(),
            endereco = endereco.trim(),
            telefone = telefone.trim(),
            observacoes = observacoes.trim(),
            atualizadoEm = System.currentTimeMillis(),
            lat = lat,
            lng = lng,
            placeId = placeId.trim()
        )
        prefs.edit().apply {
            putString("hospital_nome", info.nome)
            putString("hospital_endereco", info.endereco)
            putString("hospital_telefone", info.telefone)
            putString("hospital_obs", info.observacoes)
            putLong("hospital_atualizado_em", info.atualizadoEm)
            putString("hospital_place_id", info.placeId)
            // Coordinates are written only as a pair. Otherwise both are removed, so coordinates
            // from an earlier hospital do not survive.
            if (info.temCoordenadas) {
                putLong("hospital_lat_bits", java.lang.Double.doubleToRawLongBits(info.lat!!))
                putLong("hospital_lng_bits", java.lang.Double.doubleToRawLongBits(info.lng!!))
            } else {
                remove("hospital_lat_bits")
                remove("hospital_lng_bits")
            }
        }.apply()
        return info
    }

    /**
     * Updates only the coordinates; atualizadoEm and the other hospital fields keep their values.
     */
    fun saveHospitalCoordenadas(lat: Double, lng: Double) {
        prefs.edit()
            .putLong("hospital_lat_bits", java.lang.Double.doubleToRawLongBits(lat))
            .putLong("hospital_lng_bits", java.lang.Double.doubleToRawLongBits(lng))
            .apply()
    }

    /**
     * Stored without validation; parentesJson returns it unchanged.
     */
    fun saveParentesJson(json: String) {
        prefs.edit().putString("parentes_json", json).apply()
    }

    /** Salva a última posição GPS capturada, com o instante em que foi salva. */
    fun saveUltimasCoordenadasGps(lat: Double, lng: Double) {
        // All three keys go in one edit, so the timestamp belongs to these coordinates.
        prefs.edit()
            .putLong("gps_lat_bits", java.lang.Double.doubleToRawLongBits(lat))
            .putLong("gps_lng_bits", java.lang.Double.doubleToRawLongBits(lng))
            .putLong("gps_salvo_em", System.currentTimeMillis())
            .apply()
    }

    /**
     * True from the session flag alone, or from having any server access.
     */
    val isLoggedIn: Boolean
        get() = prefs.getBoolean("logged_in", false) || acessoServidor != null

}
