/*
 * Draws a full-screen overlay border that reflects the voice state. Callers on any thread set the
 * volatile state, and the change is posted to a main-thread handler. The handler lazily adds a
 * single VistaBorda overlay window, then shows or hides it. The view reads the same static state
 * in onDraw. Listening paints a thin, fixed gradient frame. Speaking paints a rotating, pulsing
 * three-layer frame sized by EcoAdaptativo's recent reference and redrawn about every 50 ms.
 * remover detaches the window and resets the state to hidden.
 */
package com.welrevio.enfermeira.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import kotlin.ranges.RangesKt;

/** Borda colorida na tela que mostra o estado da voz: fina quando ouvindo, animada quando falando. */
public final class BordaTela {

    private BordaTela() {}

    public static final BordaTela INSTANCE = new BordaTela();

    public enum Estado { ESCONDIDA, OUVINDO, FALANDO }

    private static final Handler principal = new Handler(Looper.getMainLooper());
    private static volatile Estado estado = Estado.ESCONDIDA;
    private static WindowManager gerenciador;
    private static View janela;
    private static final long INTERVALO_QUADRO_MS = 50; // ~20 fps

    /** Muda o estado da borda (seguro chamar de qualquer thread). */
    private final void mudar(Context ctx, Estado novo) {
        // An unchanged state returns early without posting. The state is written before the post,
        // so aplicar always reads the newest value.
        if (novo == estado) return;
        estado = novo;
        // The application context is captured so the window is not tied to the caller's context.
        final Context app = ctx.getApplicationContext();
        principal.post(() -> aplicar(app));
    }

    public final void ouvindo(Context ctx) {
        mudar(ctx, Estado.OUVINDO);
    }

    public final void falando(Context ctx) {
        mudar(ctx, Estado.FALANDO);
    }

    public final void esconder(Context ctx) {
        mudar(ctx, Estado.ESCONDIDA);
    }

    /** Remove a borda da tela. */
    public final void remover() {
        // Runs on the main thread. An exception from removeView is swallowed, and janela is
        // cleared either way so the next visible state adds a fresh window.
        principal.post(() -> {
            try {
                if (janela != null && gerenciador != null) gerenciador.removeView(janela);
            } catch (Exception e) {
            }
            janela = null;
            estado = Estado.ESCONDIDA;
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private final void aplicar(Context ctx) {
        if (estado == Estado.ESCONDIDA) {
            // A hidden border stays attached but set to GONE, so it can be reused without adding a
            // new window.
            if (janela != null) janela.setVisibility(View.GONE);
            return;
        }
        // Without overlay permission nothing is drawn, yet the state stays set. Repeating the same
        // state then returns early in mudar, so drawing is attempted again only after the state
        // changes.
        if (!Settings.canDrawOverlays(ctx)) return;
        if (janela == null) {
            try {
                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                // The window covers the whole screen and can neither take focus nor receive
                // touches, so input passes through to what lies beneath.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        PixelFormat.TRANSLUCENT);
                View v = new VistaBorda(ctx);
                wm.addView(v, lp);
                gerenciador = wm;
                janela = v;
            } catch (Exception e) {
                Log.w("CELESTE", "BordaTela: não consegui desenhar a borda (" + e.getMessage() + ")");
                return;
            }
        }
        janela.setVisibility(View.VISIBLE);
        // invalidate triggers onDraw, which starts the speaking animation loop when the state is
        // FALANDO.
        janela.invalidate();
    }

    /** Desenha a borda. Roda na thread principal. */
    public static final class VistaBorda extends View {

        private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix matriz = new Matrix();
        private final RectF retangulo = new RectF();
        private final float maximoPx;
        /**
         * The first and last of the seven stops are the same color, so the sweep has no visible
         * seam where it wraps.
         */
        private final int[] cores = {Color.rgb(0xFF, 0x5A, 0x63), Color.rgb(0xE1, 0x13, 0x24),
                Color.rgb(0xB0, 0x0C, 0x1A), Color.rgb(0xE1, 0x13, 0x24), Color.rgb(0xFF, 0x78, 0x80),
                Color.rgb(0xFF, 0xD0, 0xD4), Color.rgb(0xFF, 0x5A, 0x63)};
        /**
         * Smoothed level from 0 to 1 that persists across frames.
         */
        private float nivel        ;
        private SweepGradient gradiente;

        public VistaBorda(Context ctx) {
            super(ctx);

            pincel.setStyle(Paint.Style.STROKE);
            // 30 dp converted to pixels; at a density of 2 this is 60 px.
            this.maximoPx = 30f * getResources().getDisplayMetrics().density;
        }

        @Override public void onSizeChanged(int w, int h, int oldW, int oldH) {
            // The gradient is centred on the view. Until the first size change it is null, and
            // onDraw draws nothing.
            gradiente = new SweepGradient(w / 2f, h / 2f, cores, null);
        }

        @Override public void onDraw(Canvas canvas) {
            Shader g = gradiente;
            if (g == null) return;
            long agora = SystemClock.uptimeMillis();
            Estado atual = estado;

            // 1. OUVINDO (aguardando o usuário falar) - borda fina e fixa
            if (atual == Estado.OUVINDO) {
                pincel.setShader(g);
                pincel.setStrokeWidth(3f);
                pincel.setAlpha(255);
                // Inset by half the 3 px stroke, so the whole line stays inside the view.
                retangulo.set(1.5f, 1.5f, getWidth() - 1.5f, getHeight() - 1.5f);
                canvas.drawRect(retangulo, pincel);
                return;
            }

            // 2. FALANDO (Celeste respondendo) - borda animada pelo volume
            if (atual == Estado.FALANDO) {

                // Animação de volume da fala (expande/retrai sutilmente)
                final float alvo = Math.min(1f, (float) (EcoAdaptativo.INSTANCE.referenciaRecente() / 3500.0));
                // The level rises faster than it falls. With nivel 0 and alvo 0.5, nivel becomes
                // 0.4, and at a maximoPx of 60 the width is 60 × (0.35 + 0.65 × 0.4) = 36.6 px.
                float a         = (alvo > nivel) ? 0.8f : 0.4f;
                nivel += (alvo - nivel) * a;
                float esp = maximoPx * (0.35f + 0.65f * nivel);

                // Brilho orgânico "respirando" rápido
                float pulso = 0.75f + 0.25f * (float)Math.sin(agora / 180.0);

                // Gira o gradiente
                matriz.setRotate((float)((agora / 12) % 360), getWidth() / 2f, getHeight() / 2f);
                g.setLocalMatrix(matriz);
                pincel.setShader(g);

                // Desenha 3 camadas (núcleo fino → halo difuso)
                final int camadas = 3;
                // The widest layer is drawn first and the faintest. Its alpha before pulso is (1 −
                // 2/3) × 255 = 85 for i = 3, rising to 255 for i = 1, and the result is clamped to
                // between 30 and 255.
                for (int i = camadas; i > 0; i--) {
                    float passo = esp * i / camadas;
                    pincel.setStrokeWidth(passo);
                    pincel.setAlpha(RangesKt.coerceIn((int)(pulso * ((1 - (i - 1f) / camadas) * 255f)), 30, 255));
                    retangulo.set(passo / 2f, passo / 2f, getWidth() - passo / 2f, getHeight() - passo / 2f);
                    canvas.drawRect(retangulo, pincel);
                }

                // Aciona a próxima atualização da animação
                postInvalidateDelayed(INTERVALO_QUADRO_MS);
                return;
            }
        }
    }
}
