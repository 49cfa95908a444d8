/*
 * Keeps a medication schedule as a JSON array in app-private storage and drives Android alarms and
 * notifications from it. Every change reads with listar, edits the copy and writes it back with
 * salvar, then sets or cancels the matching alarm. All alarm and action intents target
 * AlarmeRemedioReceiver. A shown notification offers "took it" and "snooze" actions and also arms
 * a 30-minute escalation alarm, which marcarTomado cancels. escalarParaCuidador posts the alert to
 * a server on a background coroutine. Alarms are identified by request codes hashed from the id
 * plus a suffix, so scheduling and cancelling must use the same suffixes and actions.
 */
package com.welrevio.enfermeira.data

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.welrevio.enfermeira.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds no schedule in memory: every operation reparses the file, so the file is the single source
 * of state.
 */
object AgendaCuidados {

    const val TAG = "CELESTE_AGENDA"
    const val CANAL_ID = "celeste_remedios"
    private const val ARQUIVO_REMEDIOS = "agenda_remedios.json"

    /**
     * diasSemana uses Calendar.DAY_OF_WEEK numbering (1 is Sunday, 7 is Saturday), which
     * calcularProximoDisparo compares directly. ultimoTomado is null until marcarTomado records a
     * time.
     */
    data class Remedio(
        val id: String,
        val nome: String,
        val dose: String = "",
        val horario: String,      // "HH:mm"
        val diasSemana: List<Int> = (1..7).toList(), // 1=Dom, 7=Sáb
        val ativo: Boolean = true,
        val ultimoTomado: String? = null   // "yyyy-MM-dd HH:mm"
    )

    private fun arquivo(context: Context) = File(context.filesDir, ARQUIVO_REMEDIOS)

    @Synchronized
    fun listar(context: Context): List<Remedio> {
        val f = arquivo(context)
        if (!f.exists()) return emptyList()
        return try {
            val arr = JSONArray(f.readText())
            (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                val diasSemanaList = mutableListOf<Int>()
                // An entry without the diasSemana key falls back to every day, the same as the
                // Remedio default, so such entries still fire daily.
                val diasArr = obj.optJSONArray("diasSemana")
                if (diasArr != null) {
                    for (j in 0 until diasArr.length()) {
                        diasSemanaList.add(diasArr.getInt(j))
                    }
                } else {
                    diasSemanaList.addAll(listOf(1, 2, 3, 4, 5, 6, 7))
                }
                Remedio(
                    id = obj.optString("id", "r$i"),
                    nome = obj.optString("nome"),
                    dose = obj.optString("dose"),
                    horario = obj.optString("horario"),
                    diasSemana = diasSemanaList,
                    ativo = obj.optBoolean("ativo", true),
                    ultimoTomado = obj.optString("ultimoTomado").takeIf { it.isNotBlank() }
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao ler lista de remédios: ${e.message}")
            // Guarda uma cópia do arquivo ilegível: o próximo salvar o sobrescreve.
            runCatching { f.copyTo(File(f.path + ".erro"), overwrite = true) }
            emptyList()
        }
    }

    @Synchronized
    fun salvar(context: Context, lista: List<Remedio>) {
        try {
            val arr = JSONArray()
            for (r in lista) {
                val obj = JSONObject().apply {
                    put("id", r.id)
                    put("nome", r.nome)
                    put("dose", r.dose)
                    put("horario", r.horario)
                    put("diasSemana", JSONArray(r.diasSemana))
                    put("ativo", r.ativo)
                    // The key is left out when ultimoTomado is null, which listar reads back as
                    // null.
                    if (r.ultimoTomado != null) put("ultimoTomado", r.ultimoTomado)
                }
                arr.put(obj)
            }
            arquivo(context).writeText(arr.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Erro ao salvar remédios: ${e.message}")
        }
    }

    /**
     * The id is built from the last five digits of the millisecond clock, so it ranges from rem_0
     * to rem_99999. For example, a clock ending in 1234567 gives "rem_34567". The alarm is
     * scheduled only after the list is saved.
     */
    fun adicionar(context: Context, nome: String, dose: String, horario: String): Remedio {
        val lista = listar(context).toMutableList()
        val novo = Remedio(
            id = "rem_${System.currentTimeMillis() % 100000}",
            nome = nome.trim(),
            dose = dose.trim(),
            horario = normalizarHorario(horario)
        )
        lista.add(novo)
        salvar(context, lista)
        agendarAlarme(context, novo)
        Log.i(TAG, "Remédio adicionado: ${novo.nome} (${novo.dose}) às ${novo.horario}")
        return novo
    }

    /**
     * Removes only the first entry with that id. It then cancels all three alarm slots (regular,
     * snooze and escalation) for it.
     */
    fun remover(context: Context, id: String): Boolean {
        val lista = listar(context).toMutableList()
        val idx = lista.indexOfFirst { it.id == id }
        if (idx != -1) {
            val removido = lista.removeAt(idx)
            salvar(context, lista)
            cancelarAlarme(context, removido.id)
            Log.i(TAG, "Remédio removido: ${removido.nome}")
            return true
        }
        return false
    }

    /**
     * Stamps the current time in the "yyyy-MM-dd HH:mm" form that listar reads back. It then
     * clears the ongoing notification and the pending snooze and escalation. Finally it sets the
     * regular alarm again.
     */
    fun marcarTomado(context: Context, id: String): Boolean {
        val lista = listar(context).toMutableList()
        val idx = lista.indexOfFirst { it.id == id }
        if (idx != -1) {
            val r = lista[idx]
            val agora = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
            val atualizado = r.copy(ultimoTomado = agora)
            lista[idx] = atualizado
            salvar(context, lista)
            cancelarNotificacao(context, r.id.hashCode())
            cancelarAlarme(context, r.id)
            agendarAlarme(context, atualizado) // reagenda para o próximo disparo
            Log.i(TAG, "Remédio marcado como tomado: ${r.nome} às $agora")
            return true
        }
        return false
    }

    fun marcarTomadoPorNome(context: Context, nome: String): Remedio? {
        // Matches names case-insensitively and takes the first hit. The returned entry is the one
        // read before marking, so its ultimoTomado still holds the previous value.
        val r = listar(context).firstOrNull { it.nome.equals(nome, ignoreCase = true) }
        if (r != null) {
            marcarTomado(context, r.id)
            return r
        }
        return null
    }

    fun adiar(context: Context, id: String, minutos: Int = 10): Boolean {
        // The snooze uses the "_adiar" request code, so the regular daily alarm stays in place
        // alongside it. agendarAlarme does nothing for an inactive entry, yet this still returns
        // true.
        val remedio = listar(context).firstOrNull { it.id == id } ?: return false
        cancelarNotificacao(context, id.hashCode())
        agendarAlarme(context, remedio, minutos)
        Log.i(TAG, "Remédio ${remedio.nome} adiado por $minutos min")
        return true
    }

    fun proximoRemedio(context: Context): Remedio? {
        val lista = listar(context).filter { it.ativo }
        if (lista.isEmpty()) return null
        val agora = java.util.Calendar.getInstance()
        // Current time as minutes since midnight, from 0 to 1439.
        val minutosAgora = agora.get(java.util.Calendar.HOUR_OF_DAY) * 60 + agora.get(java.util.Calendar.MINUTE)

        // Sorts by minutes until each time of day, wrapping past midnight, and ignores diasSemana.
        // Example: at 22:00 (1320), "07:30" (450) scores 450 - 1320 + 1440 = 570, while "22:00"
        // scores 0, so a dose due this very minute counts as next.
        return lista.sortedBy { r ->
            val partes = r.horario.split(":")
            // Unparseable parts count as 0 here, so a bad time sorts as midnight;
            // calcularProximoDisparo instead defaults the hour to 8.
            val hora = partes.getOrNull(0)?.toIntOrNull() ?: 0
            val min = partes.getOrNull(1)?.toIntOrNull() ?: 0
            val minutosRemedio = hora * 60 + min
            if (minutosRemedio >= minutosAgora) minutosRemedio - minutosAgora
            else minutosRemedio - minutosAgora + 1440
        }.firstOrNull()
    }

    fun agendarAlarme(context: Context, remedio: Remedio, minutosAdiar: Int = 0) {
        if (!remedio.ativo) return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val isAdiado = minutosAdiar > 0
        // A snooze is measured from now. For example, 10 minutes adds 600000 ms. Otherwise the
        // next matching weekday and time is used.
        val triggerAt = if (isAdiado) {
            System.currentTimeMillis() + minutosAdiar * 60_000L
        } else {
            calcularProximoDisparo(remedio)
        }

        val intent = Intent(context, AlarmeRemedioReceiver::class.java).apply {
            action = "com.welrevio.enfermeira.action.DISPARAR_ALARME"
            putExtra("extra_remedio_id", remedio.id)
            putExtra("extra_remedio_nome", remedio.nome)
            putExtra("extra_remedio_dose", remedio.dose)
            putExtra("extra_remedio_horario", remedio.horario)
            putExtra("extra_remedio_adiado", isAdiado)
        }

        // The regular alarm and the snooze alarm get different request codes, so the two can be
        // pending at once without replacing each other.
        val requestCode = codigoPedido(remedio.id, if (isAdiado) "_adiar" else "")
        // Setting an alarm with an equal PendingIntent (same code, action and component) replaces
        // the earlier alarm. FLAG_UPDATE_CURRENT refreshes the extras, so rescheduling never
        // stacks duplicates.
        val pending = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        try {
            // On Android 12 and later, without permission to schedule exact alarms, this falls
            // back to an inexact alarm. The version check guards canScheduleExactAlarms, which
            // does not exist below that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pending)
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pending)
            }
            val fmt = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
            Log.i(TAG, "Alarme ${if (isAdiado) "adiado" else "exato"} de ${remedio.nome}: ${fmt.format(Date(triggerAt))}")
        } catch (e: Exception) {
            // A scheduling failure is only logged; nothing retries it.
            Log.e(TAG, "Falha ao agendar alarme de ${remedio.nome}: ${e.message}")
        }
    }

    fun cancelarAlarme(context: Context, id: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // These suffix and action pairs must match the ones agendarAlarme and agendarEscalada use.
        // Extras take no part in PendingIntent matching, so they are not copied here.
        listOf(
            Pair("", "com.welrevio.enfermeira.action.DISPARAR_ALARME"),
            Pair("_adiar", "com.welrevio.enfermeira.action.DISPARAR_ALARME"),
            Pair("_escalar", "com.welrevio.enfermeira.action.REMEDIO_ESCALAR")
        ).forEach { (suffix, action) ->
            val intent = Intent(context, AlarmeRemedioReceiver::class.java).apply {
                this.action = action
            }
            // FLAG_NO_CREATE returns null when no such PendingIntent exists, so cancelling never
            // creates one as a side effect.
            val pending = PendingIntent.getBroadcast(
                context,
                codigoPedido(id, suffix),
                intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            if (pending != null) {
                alarmManager.cancel(pending)
                pending.cancel()
            }
        }
    }

    fun reagendarProximoDia(context: Context, id: String) {
        // Rereads the stored entry, so any edits since the alarm was set are used.
        // calcularProximoDisparo always returns a time after now.
        val remedio = listar(context).firstOrNull { it.id == id } ?: return
        if (!remedio.ativo) return
        agendarAlarme(context, remedio, minutosAdiar = 0)
    }

    fun reagendarTodos(context: Context) {
        // Alarms set through AlarmManager are cleared on reboot, so every active entry has to be
        // scheduled again here.
        val lista = listar(context)
        Log.i(TAG, "Reagendando ${lista.size} remédios após boot/partida")
        for (r in lista) {
            if (r.ativo) {
                agendarAlarme(context, r, minutosAdiar = 0)
            }
        }
    }

    fun exibirNotificacaoRemedio(
        context: Context,
        id: String,
        nome: String,
        dose: String,
        horario: String
    ) {
        // On Android 8 and later, a notification posted to a channel that does not exist is not
        // shown, so the channel is ensured first.
        criarCanalSeNecessario(context)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        val intentTomei = Intent(context, AlarmeRemedioReceiver::class.java).apply {
            action = "com.welrevio.enfermeira.action.REMEDIO_TOMEI"
            putExtra("extra_remedio_id", id)
            putExtra("extra_remedio_nome", nome)
        }
        // "_adiar" here hashes to the same code as the snooze alarm in agendarAlarme. The
        // PendingIntents still stay distinct because the action differs, and the action is part of
        // Intent matching.
        val pendingTomei = PendingIntent.getBroadcast(
            context,
            "${id}_tomei".hashCode(),
            intentTomei,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val intentAdiar = Intent(context, AlarmeRemedioReceiver::class.java).apply {
            action = "com.welrevio.enfermeira.action.REMEDIO_ADIAR"
            putExtra("extra_remedio_id", id)
            putExtra("extra_remedio_nome", nome)
            putExtra("extra_adiar_minutos", 10)
        }
        val pendingAdiar = PendingIntent.getBroadcast(
            context,
            "${id}_adiar".hashCode(),
            intentAdiar,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val intentAbrir = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // This is an activity PendingIntent, so reusing id.hashCode() does not collide with the
        // broadcast ones.
        val pendingAbrir = PendingIntent.getActivity(
            context,
            id.hashCode(),
            intentAbrir,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The time is shown only when there is no dose text.
        val doseTexto = if (dose.isNotBlank()) "Dose: $dose" else "Horário: $horario"

        // Ongoing and not auto-cancelled: the notification stays until cancelarNotificacao removes
        // it, as marcarTomado and adiar do.
        val builder = NotificationCompat.Builder(context, CANAL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("💊 Hora do Remédio: $nome")
            .setContentText(doseTexto)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(false)
            .setOngoing(true)
            .setContentIntent(pendingAbrir)
            .addAction(
                NotificationCompat.Action(
                    0, "✅ TOMEI", pendingTomei
                )
            )
            .addAction(
                NotificationCompat.Action(
                    0, "⏱️ ADIAR 10 MIN", pendingAdiar
                )
            )

        // The notification id is id.hashCode(); marcarTomado and adiar cancel it with the same
        // value.
        notificationManager.notify(id.hashCode(), builder.build())

        // Segurança secundária: agendar escalada ao cuidador após 30 min
        agendarEscalada(context, id, nome, dose, horario)
    }

    fun cancelarNotificacao(context: Context, notificationId: Int) {
        // Callers must pass the same hash that notify used, that is, the remedy id's hashCode().
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        notificationManager.cancel(notificationId)
    }

    fun criarCanalSeNecessario(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // Android ignores later changes to an existing channel's sound, vibration or importance.
        // Edits to these settings only take effect where the channel has not been created yet.
        if (manager.getNotificationChannel(CANAL_ID) == null) {
            val canal = NotificationChannel(
                CANAL_ID,
                "Lembretes de Remédios",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Alarmes de medicação e cuidados de saúde do idoso"
                enableVibration(true)
                vibrationPattern = longArrayOf(0, 500, 200, 500)
                // Falls back to the default alarm sound when there is no default notification
                // sound.
                val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                setSound(
                    uri,
                    android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            manager.createNotificationChannel(canal)
        }
    }

    /**
     * Example: on Wednesday at 09:00, with horario "08:00" and diasSemana [1], today's 08:00 has
     * passed, so the date moves to Thursday. The loop then steps through Friday and Saturday and
     * stops on Sunday 08:00. An unparseable hour defaults to 8.
     */
    private fun calcularProximoDisparo(remedio: Remedio): Long {
        val partes = remedio.horario.split(":")
        val hora = partes.getOrNull(0)?.toIntOrNull() ?: 8
        val min = partes.getOrNull(1)?.toIntOrNull() ?: 0
        val cal = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, hora)
            set(java.util.Calendar.MINUTE, min)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        val agora = java.util.Calendar.getInstance()
        // A time equal to now also moves to the next day, so rescheduling at the very moment an
        // alarm fires never aims it at the same instant.
        if (cal.timeInMillis <= agora.timeInMillis) {
            cal.add(java.util.Calendar.DAY_OF_YEAR, 1)
        }
        // Avançar até um dia em que diasSemana contenha o dia da semana
        var tentativas = 0
        // At most seven steps. If diasSemana holds no value from 1 to 7, the result lands seven
        // days after the first candidate.
        while (tentativas < 7) {
            val diaSemana = cal.get(java.util.Calendar.DAY_OF_WEEK)
            if (diaSemana in remedio.diasSemana) break
            cal.add(java.util.Calendar.DAY_OF_YEAR, 1)
            tentativas++
        }
        return cal.timeInMillis
    }

    /**
     * String.hashCode of id plus suffix, so the same pair always gives the same request code.
     */
    private fun codigoPedido(id: String, suffix: String): Int = (id + suffix).hashCode()

    private fun normalizarHorario(raw: String): String {
        // Examples: "7h30" becomes "7:30" and then "07:30"; "25:70" is clamped to "23:59"; "abc"
        // and "8h" both give "08:00", because the missing or blank minute part defaults to 0.
        val limpo = raw.trim().replace("h", ":").replace("H", ":")
        val partes = limpo.split(":")
        val h = partes.getOrNull(0)?.toIntOrNull() ?: 8
        val m = partes.getOrNull(1)?.toIntOrNull() ?: 0
        return "%02d:%02d".format(h.coerceIn(0, 23), m.coerceIn(0, 59))
    }

    private fun agendarEscalada(context: Context, id: String, nome: String, dose: String, horario: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // Counted from the moment the notification is shown, not from the scheduled time.
        val escalada30min = System.currentTimeMillis() + 30 * 60 * 1000L   // 30 minutos
        val intent = Intent(context, AlarmeRemedioReceiver::class.java).apply {
            action = "com.welrevio.enfermeira.action.REMEDIO_ESCALAR"
            putExtra("extra_remedio_id", id)
            putExtra("extra_remedio_nome", nome)
            putExtra("extra_remedio_dose", dose)
            putExtra("extra_remedio_horario", horario)
        }
        // FLAG_UPDATE_CURRENT with a fixed code means showing the notification again replaces any
        // earlier escalation instead of adding a second one.
        val pi = PendingIntent.getBroadcast(
            context,
            (id + "_escalar").hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, escalada30min, pi)
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, escalada30min, pi)
            }
        } catch (_: Exception) {}
    }

    /** Cancela o alarme de escalada. */
    fun cancelarEscalada(context: Context, id: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val intent = Intent(context, AlarmeRemedioReceiver::class.java).apply {
            action = "com.welrevio.enfermeira.action.REMEDIO_ESCALAR"
        }
        // The action and request code must equal those in agendarEscalada, or this PendingIntent
        // would not match and the escalation would stay set.
        val pi = PendingIntent.getBroadcast(
            context,
            (id + "_escalar").hashCode(),
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (pi != null) {
            alarmManager.cancel(pi)
            pi.cancel()
        }
    }

    /** Envia alerta de não-adesão ao cuidador via servidor. */
    fun escalarParaCuidador(context: Context, nome: String, dose: String, horario: String) {
        // Fire-and-forget: the coroutine scope is not tied to any lifecycle, and the caller gets
        // no result.
        CoroutineScope(Dispatchers.IO).launch {
            val acesso = SecureConfigStore(context).acessoServidor
            // When no server access is configured, nothing is sent and nothing is logged.
            if (acesso != null) {
                try {
                    val body = JSONObject()
                        .put("tipo", "alerta_medicamento")
                        .put("mensagem", "ALERTA MÉDICO: O paciente não confirmou o remédio '$nome' ($dose) programado para $horario há mais de 30 minutos.")
                        .put("horario", horario)
                        .put("remedio", nome)
                        .toString()

                    val mediaType = "application/json".toMediaTypeOrNull()
                    val request = Request.Builder()
                        .url("${acesso.endereco}/api/alerta.php")
                        .header("X-Token", acesso.token)
                        .header("X-Agente", "celeste")
                        .post(body.toRequestBody(mediaType))
                        .build()
                    // newBuilder shares the base client's connection pool and dispatcher.
                    // callTimeout bounds the whole call, from connect through reading the body, at
                    // 10 seconds.
                    val shortClient = RedeHttp.base.newBuilder()
                        .callTimeout(10, TimeUnit.SECONDS).build()
                    // use closes the response. Any HTTP status, including errors, is only logged
                    // and never retried.
                    shortClient.newCall(request).execute().use { resp ->
                        Log.i(TAG, "Escalada médica enviada ao cuidador: HTTP ${resp.code}")
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Falha ao enviar escalada médica ao cuidador: ${e.message}")
                }
            }
        }
    }
}
