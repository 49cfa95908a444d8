package com.welrevio.enfermeira.data;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.welrevio.enfermeira.MainActivity;

import unnamed.CelesteLog;

/**
 * Acorda a tela e traz o aplicativo da Celeste para a frente. Cada passo é
 * isolado em try/catch; uma falha só é registrada no log.
 */
public final class DesbloqueioTela {

    private DesbloqueioTela() {}

    public static final DesbloqueioTela INSTANCE = new DesbloqueioTela();

    public static final int $stable = 0;
    private static final String TAG = "CELESTE_TELA";

    /** Acorda o aparelho e traz a tela do aplicativo da Celeste à frente. Isolado em try/catch. */
    public final void acordarTela(Context ctx) {
        final Context app = ctx.getApplicationContext();

        // WakeLock com ACQUIRE_CAUSES_WAKEUP acende a tela; é solto logo depois de adquirido.
        try {
            Object power = app.getSystemService(Context.POWER_SERVICE);
            // Throws when the service is null, so the wakelock step goes to the catch.
            power.getClass();
            PowerManager.WakeLock wl = ((PowerManager) power).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "celeste:acordar");
            // The 10 s timeout is a ceiling only, since the lock is released right away.
            // ON_AFTER_RELEASE keeps the screen on briefly afterwards.
            wl.acquire(10000L);
            wl.release();
        } catch (Throwable t) {
            CelesteLog.w("wakelock: ", t.getMessage(), TAG);
        }
        // Via shell (root): KEYCODE_WAKEUP (224) e depois KEYCODE_MENU (82).
        try {
            // Blocks the calling thread until the shell exits. Without su, exec throws and this
            // step is skipped.
            Runtime.getRuntime().exec(new String[]{"su", "-c", "input keyevent 224; input keyevent 82"}).waitFor();
        } catch (Throwable ignored) {
        }
        // Abre a MainActivity pedindo o desbloqueio.
        try {
            Intent i = new Intent(app, MainActivity.class);
            // NEW_TASK is required because the start comes from an application context, not an
            // activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("desbloquear", true);
            app.startActivity(i);
        } catch (Throwable t) {
            CelesteLog.w("abrir MainActivity: ", t.getMessage(), TAG);
        }
    }

}
