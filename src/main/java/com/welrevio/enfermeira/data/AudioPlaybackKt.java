/*
 * Decides whether the app is running on a car head unit, and holds the output audio constants.
 */
package com.welrevio.enfermeira.data;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;

import kotlin.text.StringsKt;

// === Detecção de Android Auto ===
public final class AudioPlaybackKt {
    private static final int CANAL_SAIDA = 4;
    private static final int FORMATO_SAIDA = 2;
    static final int TAXA_AMOSTRAGEM_SAIDA = 24000;

    public static final boolean isDispositivoAutomotivo(Context context) {
        // A null context is treated as not automotive.
        if (context == null) return false;
        try {
            boolean temTelefonia = context.getPackageManager().hasSystemFeature("android.hardware.telephony");
            IntentFilter filtro = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without registering anything. A null result or a missing "present"
            // extra counts as having a battery.
            Intent bateria = context.registerReceiver(null, filtro);
            boolean temBateria = bateria != null ? bateria.getBooleanExtra("present", true) : true;
            Object servico = context.getSystemService("uimode");
            UiModeManager uiMode = servico instanceof UiModeManager ? (UiModeManager) servico : null;
            // Modo de interface 3 = carro
            boolean modoCarro = uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
            String hardware = Build.HARDWARE;
            // "car" is matched without regard to case in the fingerprint, model and device. The
            // hardware names are matched with case.
            boolean aparelhoCarro = StringsKt.contains(Build.FINGERPRINT, "car", true)
                    || StringsKt.contains(Build.MODEL, "car", true)
                    || StringsKt.contains(Build.DEVICE, "car", true)
                    || StringsKt.contains(hardware, "sun8i", false)
                    || StringsKt.contains(hardware, "ac8227l", false)
                    || StringsKt.contains(hardware, "ac8257", false);
            // Sem telefonia e sem bateria também conta como aparelho automotivo
            if (modoCarro || aparelhoCarro || !temTelefonia && !temBateria) {
                return true;
            }
        } catch (Exception e) {
        }
        // Reached when no test matched or any step threw, since the exception is swallowed.
        return false;
    }
}
