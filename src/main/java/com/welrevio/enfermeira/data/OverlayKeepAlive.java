/*
 * Keeps at most one invisible 1x1 overlay window attached to the system window manager. The public
 * methods iniciar and parar only post work to a main-thread Handler, so the window is added or
 * removed later on that thread, in call order. The static view and windowManager fields are the
 * only shared state: a non-null view means the overlay is active. Adding the window needs the
 * "draw over other apps" permission, checked first; pedirPermissao opens the system screen where
 * the user grants it.
 */
package com.welrevio.enfermeira.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import unnamed.CelesteLog;

public final class OverlayKeepAlive {
    public static final OverlayKeepAlive INSTANCE = new OverlayKeepAlive();

    // view unica e window manager, postos so no thread principal.
    private static View view;
    private static WindowManager windowManager;

    private static final Handler handlerPrincipal = new Handler(Looper.getMainLooper());

    private OverlayKeepAlive() { }

    /** Cria a janela invisivel. No-op sem permissao ou se ja estiver ativa. */
    public final void iniciar(Context context) {
        // Returns before the window exists; the context is held by the posted task until it runs.
        handlerPrincipal.post(() -> iniciarOverlayInterno(context));
    }

    /** Remove a janela. Idempotente. */
    public final void parar() {
        handlerPrincipal.post(() -> pararOverlayInterno());
    }

    /**
     * Abre a tela do sistema para conceder "aparecer por cima". Sem essa
     * permissao, iniciar() e no-op.
     */
    public final void pedirPermissao(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // Needed because the given context may not be an Activity, and starting an activity
            // from such a context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            CelesteLog.erro("Erro ao abrir permissão de sobreposição: ", e.getMessage(), "CELESTE");
        }
    }

    public final boolean temPermissao(Context context) {
        return Settings.canDrawOverlays(context);
    }

    private static final void iniciarOverlayInterno(Context context) {
        INSTANCE.iniciarNaThreadPrincipal(context);
    }

    private synchronized void iniciarNaThreadPrincipal(Context context) {
        // Repeated iniciar calls stop here, so a second view is never added while one is active.
        if (view != null) {
            Log.d("CELESTE", "Overlay já estava ativo");
            return;
        }
        if (!temPermissao(context)) {
            Log.w("CELESTE", "Sem permissão de sobreposição, keep-alive não iniciado");
            return;
        }
        try {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Flags: nao roubar foco, nao receber toque. O tipo
            // TYPE_APPLICATION_OVERLAY exige permissao, verificada acima.
            // A view de 1x1 translucida fica invisivel.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    1,
                    1,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT
            );
            View novaView = new View(context);
            manager.addView(novaView, params);
            // Assigned only after addView succeeds, so a failed add leaves the state inactive and
            // a later iniciar can retry.
            windowManager = manager;
            view = novaView;
            Log.d("CELESTE", "Overlay keep-alive ATIVO (janela invisível criada)");
        } catch (Exception e) {
            Log.e("CELESTE", "Erro ao iniciar overlay: " + e.getMessage());
        }
    }

    private static final void pararOverlayInterno() {
        INSTANCE.pararNaThreadPrincipal();
    }

    private synchronized void pararNaThreadPrincipal() {
        try {
            View v = view;
            // Without a prior successful start there is nothing to remove, but the log below still
            // reports it as stopped.
            if (v != null && windowManager != null) {
                windowManager.removeView(v);
            }
            Log.d("CELESTE", "Overlay keep-alive encerrado");
        } catch (Exception e) {
            Log.w("CELESTE", "Erro ao remover overlay: " + e.getMessage());
        }
        // Cleared even when removeView throws, so the next iniciar adds a fresh view.
        view = null;
        windowManager = null;
    }
}
