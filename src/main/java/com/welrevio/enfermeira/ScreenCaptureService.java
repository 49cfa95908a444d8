package com.welrevio.enfermeira;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.internal.Ref;

/**
 * Foreground service that holds one MediaProjection and mirrors the screen into a downscaled
 * VirtualDisplay. Frames are only produced while capturarQuadroBase64 has the ImageReader surface
 * attached.
 */
public final class ScreenCaptureService extends Service {
    public static final String ACAO_PARAR = "com.welrevio.enfermeira.PARAR_CAPTURA";

    // Instância ativa, usada pra pedir quadros sob demanda
    private static volatile ScreenCaptureService instancia;

    /**
     * Callers reach the running service through Companion.getInstancia(). It is null before
     * iniciarCaptura succeeds and again after onStop or onDestroy.
     */
    public static final Companion Companion = new Companion();

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private MediaProjection.Callback callbackProjecao;
    private HandlerThread handlerThread;
    private Handler backgroundHandler;
    private int larguraTela;
    private int alturaTela;
    private int densidade;

    // Trava pra garantir 1 surface no virtualDisplay de cada vez
    private final ReentrantLock travaCaptura = new ReentrantLock();

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service, so binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Se for o pedido de parada, desliga tudo
        if (ACAO_PARAR.equals(intent != null ? intent.getAction() : null)) {
            Log.d("CELESTE", "Captura de tela: pedido de parada recebido");
            // The stop action skips criarNotificacao, so no projection is started. onDestroy then
            // releases whatever is held.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // startForeground with the media projection type runs before getMediaProjection. It runs
        // on every non-stop start, even when the extras are missing.
        criarNotificacao();

        // A missing intent or missing extras give 0 or null, and capture is not started. The
        // service then stays in the foreground with nothing attached.
        int resultCode = intent != null ? intent.getIntExtra("codigo", 0) : 0;
        Intent resultData = null;
        if (intent != null) {
            resultData = intent.getParcelableExtra("dados");
        }

        if (resultCode != 0 && resultData != null) {
            iniciarCaptura(resultCode, resultData);
        }

        // The system does not recreate the service after a kill, so a new start with a fresh
        // consent result is needed.
        return START_NOT_STICKY;
    }

    private void criarNotificacao() {
        NotificationChannel canal = new NotificationChannel(
                "celeste_captura",
                "Captura de tela da Celeste",
                NotificationManager.IMPORTANCE_LOW
        );
        NotificationManager gerenciador = getSystemService(NotificationManager.class);
        gerenciador.createNotificationChannel(canal);

        Notification notificacao = new Notification.Builder(this, "celeste_captura")
                .setContentTitle("Celeste ativa")
                .setContentText("A Celeste pode ver a tela do celular para ajudar")
                .setSmallIcon(android.R.drawable.ic_menu_view)
                // O botão "Parar" manda a ação de parada a este serviço.
                .addAction(new Notification.Action.Builder(null, "Parar", PendingIntent.getService(this, 0,
                        new Intent(this, ScreenCaptureService.class).setAction(ACAO_PARAR), PendingIntent.FLAG_IMMUTABLE)).build())
                .build();

        // Id 1 is reused, so a repeated start updates the same notification.
        startForeground(1, notificacao, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    private void iniciarCaptura(int resultCode, Intent resultData) {
        // Zera tudo antes de tentar começar de novo
        liberarRecursos();

        MediaProjectionManager gerenciador =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        MediaProjection novaProjecao = gerenciador.getMediaProjection(resultCode, resultData);
        // Without a projection the service stops itself rather than stay in the foreground.
        if (novaProjecao == null) {
            Log.w("CELESTE", "O Android não liberou a projeção de tela; captura desligada");
            stopSelf();
            return;
        }
        mediaProjection = novaProjecao;

        // Thread separada pro callback do ImageReader, pra não travar a UI
        handlerThread = new HandlerThread("AiveCaptureThread");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());

        callbackProjecao = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // Outro app/sistema derrubou a projeção: zera tudo.
                Log.i("CELESTE", "Compartilhamento de tela encerrado pelo sistema/usuário");
                // Only clear the static reference if it still points at this service, so a newer
                // instance is not unpublished.
                if (instancia == ScreenCaptureService.this) {
                    instancia = null;
                }
                // stopForeground failures are ignored so that stopSelf still runs.
                try {
                    stopForeground(true);
                } catch (Exception ignored) {
                }
                stopSelf();
            }
        };
        // The stop callback runs on the capture thread, not the main thread.
        mediaProjection.registerCallback(callbackProjecao, backgroundHandler);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metricas = new DisplayMetrics();
        // Real metrics include the system bars, so the mirror covers the full physical screen.
        wm.getDefaultDisplay().getRealMetrics(metricas);

        // Reduz no mínimo pela metade e limita a dimensão maior a 768px
        int maxDimensao = 768;
        int dimensaoOriginal = Math.max(metricas.widthPixels, metricas.heightPixels);
        // Example: a 720x1280 screen gives 768/1280 = 0.6, capped at 0.5, so the result is
        // 360x640. A 1440x3072 screen gives 0.25, so the result is 360x768.
        float fatorEscala = Math.min(0.5f, (float) maxDimensao / dimensaoOriginal);

        larguraTela = (int) (metricas.widthPixels * fatorEscala);
        alturaTela = (int) (metricas.heightPixels * fatorEscala);
        densidade = (int) (metricas.densityDpi * fatorEscala);

        // Truncation could give 0, and a virtual display needs a positive dpi.
        if (densidade < 1) densidade = 1;

        // Two buffers are enough: the listener keeps only one frame and closes any extras.
        imageReader = ImageReader.newInstance(larguraTela, alturaTela, PixelFormat.RGBA_8888, 2);

        // VirtualDisplay começa SEM surface (null); é anexada sob demanda em capturarQuadroBase64()
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "CelesteCapture",
                larguraTela, alturaTela, densidade,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                null, null, null
        );

        // This is published only after the reader and display exist.
        instancia = this;
        Log.d("CELESTE", "Captura de tela iniciada sob demanda (" + larguraTela + "x" + alturaTela + ")");
    }

    /**
     * The surface is detached and the display released before the projection is stopped. Each step
     * has its own try, so one failure does not skip the rest. Nulling the fields lets this run
     * again.
     */
    private void liberarRecursos() {
        try {
            if (virtualDisplay != null) {
                virtualDisplay.setSurface(null);
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
        } catch (Exception e) {
            Log.w("CELESTE", "Erro ao liberar display: " + e.getMessage());
        }

        try {
            if (imageReader != null) {
                imageReader.close();
            }
        } catch (Exception e) {
            Log.w("CELESTE", "Erro ao fechar reader: " + e.getMessage());
        }

        try {
            // The callback is unregistered before stop() so this service's onStop does not fire
            // and call stopSelf while iniciarCaptura is restarting.
            if (callbackProjecao != null && mediaProjection != null) {
                mediaProjection.unregisterCallback(callbackProjecao);
            }
        } catch (Exception ignored) {
        }

        try {
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
        } catch (Exception e) {
            Log.w("CELESTE", "Erro ao parar projeção: " + e.getMessage());
        }

        try {
            if (handlerThread != null) {
                // quitSafely lets already-queued callbacks finish first.
                handlerThread.quitSafely();
            }
        } catch (Exception e) {
            Log.w("CELESTE", "Erro ao encerrar thread de captura: " + e.getMessage());
        }

        callbackProjecao = null;
        virtualDisplay = null;
        imageReader = null;
        mediaProjection = null;
        handlerThread = null;
        backgroundHandler = null;
    }

    /**
     * Pede um quadro novo da tela e devolve em base64 (JPEG), ou null se não
     * houver quadro.
     *
     * Anexa a surface do ImageReader ao VirtualDisplay só pelo tempo da captura
     * (setSurface) e desanexa logo depois.
     */
    public final String capturarQuadroBase64() {
        // Locals keep a concurrent liberarRecursos from nulling the fields mid-capture. If the
        // objects get closed underneath, the catch turns that into a null result.
        ImageReader imageReader = this.imageReader;
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (imageReader == null || virtualDisplay == null) return null;

        // The lock serializes callers, since only one surface may be attached at a time and the
        // listener is replaced on each call.
        travaCaptura.lock();
        Image imagem = null;
        try {
            // Descarta quadros antigos pendentes, pra não pegar imagens velhas do cache
            try {
                Image antigo;
                while ((antigo = imageReader.acquireLatestImage()) != null) {
                    antigo.close();
                }
            } catch (Exception ignored) {
            }

            try {
                CountDownLatch latch = new CountDownLatch(1);
                Ref.ObjectRef<Image> holder = new Ref.ObjectRef<>();
                imageReader.setOnImageAvailableListener(reader -> {
                    try {
                        Image img = reader.acquireLatestImage();
                        if (img != null) {
                            // Only the first frame is kept. Later ones, and one that comes after the
                            // holder was read, are closed so the two-image limit is not exhausted.
                            synchronized (holder) {
                                if (holder.element == null && latch.getCount() > 0) {
                                    holder.element = img;
                                    latch.countDown();
                                } else {
                                    img.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w("CELESTE", "Erro ao adquirir imagem do ImageReader: " + e.getMessage());
                    }
                }, backgroundHandler);

                virtualDisplay.setSurface(imageReader.getSurface());

                // Waits at most 250 ms for the first rendered frame.
                boolean renderizou = latch.await(250, TimeUnit.MILLISECONDS);

                try {
                    // The surface is detached before pixels are read, so no new frames render
                    // during conversion.
                    virtualDisplay.setSurface(null);
                } catch (Exception e) {
                    Log.w("CELESTE", "Erro ao desacoplar surface: " + e.getMessage());
                }
                imageReader.setOnImageAvailableListener(null, null);

                synchronized (holder) {
                    latch.countDown();
                    imagem = holder.element;
                }
                // When the wait timed out, a frame may still have arrived after the listener was
                // removed.
                if (imagem == null && !renderizou) {
                    // Fallback: pega o quadro que chegou após o disparo
                    imagem = imageReader.acquireLatestImage();
                }

                if (imagem == null) {
                    Log.w("CELESTE", "Nenhum quadro disponível após setSurface");
                    return null;
                }

                // Converte o quadro em bitmap; o padding de cada linha vira colunas extras,
                // que são cortadas em seguida
                Image.Plane plane0 = imagem.getPlanes()[0];
                ByteBuffer buffer = plane0.getBuffer();
                int pixelStride = plane0.getPixelStride();
                int rowStride = plane0.getRowStride();
                // Example: width 360, pixelStride 4 and rowStride 1472 give 1472 - 1440 = 32
                // padding bytes, so the raw bitmap is 368 wide before cropping to 360.
                int rowPadding = rowStride - pixelStride * larguraTela;

                Bitmap bitmapBruto = Bitmap.createBitmap(
                        larguraTela + rowPadding / pixelStride,
                        alturaTela,
                        Bitmap.Config.ARGB_8888
                );
                bitmapBruto.copyPixelsFromBuffer(buffer);

                Bitmap bitmapFinal = (rowPadding == 0)
                        ? bitmapBruto
                        : Bitmap.createBitmap(bitmapBruto, 0, 0, larguraTela, alturaTela);

                ByteArrayOutputStream saidaJpeg = new ByteArrayOutputStream();
                // Qualidade 45 pra manter o quadro pequeno
                bitmapFinal.compress(Bitmap.CompressFormat.JPEG, 45, saidaJpeg);

                // Both bitmaps can be freed here because the JPEG bytes are already in saidaJpeg.
                bitmapBruto.recycle();
                if (bitmapFinal != bitmapBruto) bitmapFinal.recycle();

                Log.i("CELESTE_VISAO", "📸 [CAPTURA] Quadro de tela capturado com sucesso (" + saidaJpeg.size() + " bytes JPEG)");
                // NO_WRAP yields a single line with no line breaks.
                return Base64.encodeToString(saidaJpeg.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e("CELESTE_VISAO", "Erro ao capturar quadro sob demanda: " + e.getMessage());
                return null;
            }
        } finally {
            // Runs on every path, including the early return and exceptions, so the image is
            // closed and the queue is empty for the next call.
            if (imagem != null) {
                imagem.close();
            }
            // Descarta quadros que ainda estejam na fila
            try {
                Image drain;
                while ((drain = imageReader.acquireLatestImage()) != null) {
                    drain.close();
                }
            } catch (Exception ignored) {
            }
            // Unlocking comes last so the draining also happens under the lock.
            travaCaptura.unlock();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here covers both the stopSelf paths and an external stopService.
        liberarRecursos();
        if (instancia == this) {
            instancia = null;
        }
        Log.d("CELESTE", "Captura de tela encerrada");
    }

    public static final class Companion {
        private Companion() {
        }

        public static ScreenCaptureService getInstancia() {
            return instancia;
        }

        public static void parar(Context context) {
            try {
                // This triggers onDestroy, which releases the projection.
                context.stopService(new Intent(context, ScreenCaptureService.class));
            } catch (Exception e) {
                Log.w("CELESTE", "Erro ao parar captura: " + e.getMessage());
            }
        }
    }
}
