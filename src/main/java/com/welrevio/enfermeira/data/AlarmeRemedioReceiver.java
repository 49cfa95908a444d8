/*
 * Receives medication-alarm broadcasts, reads the medicine fields from the intent extras and hands
 * each action to the shared AgendaCuidados instance. For firing, taking and postponing, it then
 * sends a text prompt to the running VoiceService, if there is one. Missing string extras become
 * empty strings before any call. The escalation action first looks up the stored medicine and
 * returns early when its last-taken value contains today's date.
 */
package com.welrevio.enfermeira.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrevio.enfermeira.VoiceService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Dispara o lembrete do remédio e trata os botões da notificação:
 *  - DISPARAR_ALARME: mostra a notificação (e reagenda para o dia seguinte, se não foi adiado).
 *  - TOMEI: marca a dose como tomada hoje.
 *  - ADIAR: adia o aviso pelos minutos pedidos.
 *  - ESCALAR: avisa o cuidador se a dose não foi tomada hoje.
 *
 * Também avisa o VoiceService para a Celeste falar o lembrete.
 */
public final class AlarmeRemedioReceiver extends BroadcastReceiver {

    public static final String TAG = "CELESTE_ALARME_RECV";

    public static final String ACTION_DISPARAR_ALARME = "com.welrevio.enfermeira.action.DISPARAR_ALARME";
    public static final String ACTION_TOMEI           = "com.welrevio.enfermeira.action.REMEDIO_TOMEI";
    public static final String ACTION_ADIAR           = "com.welrevio.enfermeira.action.REMEDIO_ADIAR";
    public static final String ACTION_ESCALAR         = "com.welrevio.enfermeira.action.REMEDIO_ESCALAR";

    public static final String EXTRA_ID      = "extra_remedio_id";
    public static final String EXTRA_NOME    = "extra_remedio_nome";
    public static final String EXTRA_DOSE    = "extra_remedio_dose";
    public static final String EXTRA_HORARIO = "extra_remedio_horario";
    public static final String EXTRA_MINUTOS = "extra_adiar_minutos";
    public static final String EXTRA_ADIADO  = "extra_remedio_adiado";

    @Override public void onReceive(Context ctx, Intent intent) {
        String acao = intent.getAction();
        // A broadcast with no action is dropped before anything is read or logged.
        if (acao == null) return;
        // Each extra is read twice: once for the null test and once for the value, with "" as the
        // fallback.
        String id = intent.getStringExtra(EXTRA_ID) != null ? intent.getStringExtra(EXTRA_ID) : "";
        String nome = intent.getStringExtra(EXTRA_NOME) != null ? intent.getStringExtra(EXTRA_NOME) : "";
        String dose = intent.getStringExtra(EXTRA_DOSE) != null ? intent.getStringExtra(EXTRA_DOSE) : "";
        String horario = intent.getStringExtra(EXTRA_HORARIO) != null ? intent.getStringExtra(EXTRA_HORARIO) : "";
        Log.i(TAG, "AlarmeRemedioReceiver acionado: acao=" + acao + ", id=" + id + ", nome=" + nome);
        // There is no default branch, so an unknown action is only logged and then ignored.
        switch (acao) {
            case ACTION_DISPARAR_ALARME: {
                AgendaCuidados ag = AgendaCuidados.INSTANCE;
                ag.exibirNotificacaoRemedio(ctx, id, nome, dose, horario);
                // Reagenda para o mesmo horário amanhã, se foi um alarme regular (não um adiado)
                boolean foiAdiado = intent.getBooleanExtra(EXTRA_ADIADO, false);
                // EXTRA_ADIADO defaults to false, so an intent without that extra counts as a
                // regular alarm and is rescheduled for the next day.
                if (!foiAdiado) ag.reagendarProximoDia(ctx, id);

                // Avisa o VoiceService para a Celeste FALAR o lembrete.
                VoiceService svc = VoiceService.Companion.getInstancia();
                // When no VoiceService instance exists, only the notification is shown and nothing
                // is spoken.
                if (svc != null) {
                    StringBuilder s = new StringBuilder(
                        "[LEMBRETE MÉDICO]: Está na hora do remédio ");
                    s.append(nome);
                    // The dose goes in parentheses only when it is not blank. For example, nome
                    // "X" with dose "500 mg" gives "remédio X (500 mg).", and a blank dose gives
                    // "remédio X.".
                    if (!StringsKt.isBlank(dose))
                        s.append(" (" + dose + ")");
                    s.append(". Alerte o paciente com tom acolhedor e atencioso e pergunte "
                        )
                     .append("se ele já tomou um copo de água com a medicação.");
                    svc.enviarAvisoSistema(s.toString());
                }
                break;
            }
            case ACTION_TOMEI: {
                AgendaCuidados.INSTANCE.marcarTomado(ctx, id);
                // Avisa a Celeste para parabenizar e registrar
                VoiceService svc = VoiceService.Companion.getInstancia();
                if (svc != null) {
                    StringBuilder s = new StringBuilder(
                        "[CONFIRMAÇÃO MÉDICA]: O paciente confirmou que tomou o remédio ");
                    s.append(nome)
                     .append(". Parabenize e registre que a medicação foi cumprida.");
                    svc.enviarAvisoSistema(s.toString());
                }
                break;
            }
            case ACTION_ADIAR: {
                // A missing minutes extra means 10 minutes, and the same value is quoted in the
                // spoken message.
                int min = intent.getIntExtra(EXTRA_MINUTOS, 10);
                AgendaCuidados.INSTANCE.adiar(ctx, id, min);
                VoiceService svc = VoiceService.Companion.getInstancia();
                if (svc != null) {
                    StringBuilder s = new StringBuilder(
                        "[LEMBRETE MÉDICO]: O remédio ");
                    s.append(nome)
                     .append(" foi adiado por ")
                     .append(min)
                     .append(" minutos. Avisarei novamente quando o tempo passar.");
                    svc.enviarAvisoSistema(s.toString());
                }
                break;
            }
            case ACTION_ESCALAR: {
                    // Se o paciente já tomou o remédio hoje, não escala
                    AgendaCuidados ag = AgendaCuidados.INSTANCE;
                    java.util.List<AgendaCuidados.Remedio> rems = ag.listar(ctx);
                    AgendaCuidados.Remedio r = null;
                    // This is a linear search by id. If nothing matches, r stays null and the code
                    // falls through to escalation.
                    for (AgendaCuidados.Remedio x : rems) if (Intrinsics.areEqual(x.getId(), id)) { r = x; break; }
                    String hojeISO = new java.text.SimpleDateFormat("yyyy-MM-dd",
                        java.util.Locale.getDefault()).format(new java.util.Date());
                    // The check is a substring test, so a stored value that holds today's
                    // yyyy-MM-dd text anywhere, such as with a time appended, counts as taken.
                    if (r != null && r.getUltimoTomado() != null
                            && StringsKt.contains(r.getUltimoTomado(), hojeISO, false)) {
                        Log.i(TAG, "Remédio " + nome + " já havia sido tomado hoje; escalada dispensada.");
                        // Returning here leaves onReceive entirely, so no escalation happens.
                        return;
                    }
                    // Sem confirmação = paciente não tomou — escala
                    Log.w(TAG, "Remédio " + nome + " não foi confirmado em 30 min. Escalando para o cuidador.");
                    // Reached when the medicine is not in the list, has no last-taken value, or
                    // was last taken on another day.
                    ag.escalarParaCuidador(ctx, nome, dose, horario);
                }
                break;
        }
    }
}
