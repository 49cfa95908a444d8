package com.welrevio.enfermeira.data;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welrevio.enfermeira.CelesteNotificationListenerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CelesteLog;

/**
 * Monitor de duas fontes de audio:
 *
 *  - Sessoes de midia: {@link MediaController#getPlaybackState} em estado PLAYING.
 *  - Playbacks: algum AudioPlaybackConfiguration com usage desconhecido, de midia ou de jogo.
 *
 * O som so conta como ativo com qualquer uma das fontes acima mais volume da
 * musica acima de zero. Callbacks e controllers ficam no Handler principal;
 * somAtivo le os campos volatile e o cache de volume.
 * Se as sessoes de midia ficam indisponiveis, a fonte dos playbacks continua valida.
 */
public final class MonitorMidia {
    private final Context context;
    private final AudioManager audioManager;
    private final Handler handler;

    private volatile boolean playerExternoAtivo;
    private volatile boolean sessaoTocando;
    /**
     * Starts true, so sound counts as audible until the first volume read.
     */
    private volatile boolean volumeMaiorQueZero = true;
    /**
     * Time of the last volume read, in elapsedRealtime milliseconds. Zero forces a read on the
     * first check.
     */
    private volatile long ultimaConsultaVolumeMs;

    // controllers MediaSession ativos, tocados so no thread dono (main) via handler.
    private final List<MediaController> controllers = new ArrayList<>();
    private MediaSessionManager sessionManager;
    private boolean iniciado;

    /** Atualiza playerExternoAtivo quando as configuracoes de playback mudam. */
    private final AudioManager.AudioPlaybackCallback callbackPlayback =
            new AudioManager.AudioPlaybackCallback() {
                @Override
                public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                    // Runs on the handler given at registration, which is the main thread.
                    playerExternoAtivo = temPlayerExterno(configs);
                }
            };

    private final MediaController.Callback callbackSessao = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) { recalcularSessoes(); }

        @Override
        public void onSessionDestroyed() { recalcularSessoes(); }
    };

    private final MediaSessionManager.OnActiveSessionsChangedListener ouvinteSessoes =
            controllers -> trocarControllers(controllers != null ? controllers : Collections.emptyList());

    public MonitorMidia(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /** Liga as fontes. Registra callback de playbacks sempre, idempotente. */
    public final boolean iniciar() {
        // The return value only says the task was queued. All state is touched on the main thread,
        // so no lock is needed.
        return handler.post(() -> iniciarInterno());
    }

    /** Libera callback e controllers. Idempotente. */
    public final boolean parar() {
        return handler.post(() -> pararInterno());
    }

    /**
     * Listener de sessoes precisa da permissao de notification listener.
     * Idempotente, seguro chamar depois de iniciar.
     */
    public final boolean registrarSessoes() {
        return handler.post(() -> registrarSessoesInterno(this));
    }

    private static void registrarSessoesInterno(MonitorMidia monitor) {
        // Does nothing before iniciar or once registered, so repeated calls are no-ops. Calling
        // again after the permission is granted registers then.
        if (!monitor.iniciado || monitor.sessionManager != null) return;
        if (!CelesteNotificationListenerService.Companion.temPermissao(monitor.context)) return;
        try {
            MediaSessionManager manager = (MediaSessionManager)
                    monitor.context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            ComponentName service = new ComponentName(monitor.context, CelesteNotificationListenerService.class);
            manager.addOnActiveSessionsChangedListener(monitor.ouvinteSessoes, service, monitor.handler);
            // Set only after the listener is added, so a failure leaves it null and a later call
            // retries.
            monitor.sessionManager = manager;
            monitor.trocarControllers(manager.getActiveSessions(service));
        } catch (Exception e) {
            CelesteLog.aviso("MonitorMidia: sessões de mídia indisponíveis: ", e.getMessage(), "CELESTE");
        }
    }

    /**
     * Alguma fonte esta tocando e o volume da musica esta acima de zero?
     * O volume e cacheado por 250ms.
     */
    public final boolean somAtivo() {
        // Skips the volume read when no source is playing. Any thread may call this, since it
        // reads only volatile fields.
        if (!sessaoTocando && !playerExternoAtivo) return false;
        long agora = SystemClock.elapsedRealtime();
        // With a read at 1000 ms, calls at 1100 and 1249 reuse the cached value and a call at 1250
        // reads again.
        if (agora - ultimaConsultaVolumeMs >= 250L) {
            ultimaConsultaVolumeMs = agora;
            boolean vol;
            try {
                vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
            } catch (Exception e) {
                // A failed read counts as audible, so an error never hides active sound.
                vol = true;
            }
            volumeMaiorQueZero = vol;
        }
        return volumeMaiorQueZero;
    }

    private void iniciarInterno() {
        if (iniciado) return;
        iniciado = true;
        // The callback reports only changes, so the current state is read first.
        playerExternoAtivo = temPlayerExterno(audioManager.getActivePlaybackConfigurations());
        audioManager.registerAudioPlaybackCallback(callbackPlayback, handler);
        // This queues a new task, which runs after this one with iniciado already true.
        registrarSessoes();
    }

    private void pararInterno() {
        if (!iniciado) return;
        // Cleared first, so a registrarSessoes still queued after parar returns early.
        iniciado = false;
        try {
            audioManager.unregisterAudioPlaybackCallback(callbackPlayback);
        } catch (Exception ignored) { }
        try {
            if (sessionManager != null) {
                sessionManager.removeOnActiveSessionsChangedListener(ouvinteSessoes);
            }
        } catch (Exception ignored) { }
        sessionManager = null;
        // Releases every controller callback and sets sessaoTocando to false.
        trocarControllers(Collections.emptyList());
    }

    // Usos desconhecido, de midia e de jogo contam como player externo.
    private boolean temPlayerExterno(List<AudioPlaybackConfiguration> configs) {
        if (configs == null || configs.isEmpty()) return false;
        for (AudioPlaybackConfiguration cfg : configs) {
            // One matching playback is enough.
            switch (cfg.getAudioAttributes().getUsage()) {
                case AudioAttributes.USAGE_UNKNOWN:
                case AudioAttributes.USAGE_MEDIA:
                case AudioAttributes.USAGE_GAME:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    // Recalcula sessaoTocando a partir dos controllers atuais. Thread dono.
    private void recalcularSessoes() {
        boolean tocando = false;
        if (controllers != null && !controllers.isEmpty()) {
            for (MediaController ctrl : controllers) {
                try {
                    PlaybackState st = ctrl.getPlaybackState();
                    // Only STATE_PLAYING counts. Paused and buffering do not.
                    if (st != null && st.getState() == PlaybackState.STATE_PLAYING) {
                        tocando = true;
                        break;
                    }
                } catch (Exception ignored) { }
            }
        }
        sessaoTocando = tocando;
    }

    // Troca a lista de controllers no thread dono, mantendo filiacao de callback.
    private void trocarControllers(List<MediaController> novos) {
        // Callbacks are removed before the list is cleared, so none stays on a dropped controller.
        for (MediaController ctrl : controllers) {
            try { ctrl.unregisterCallback(callbackSessao); } catch (Exception ignored) { }
        }
        controllers.clear();
        for (MediaController ctrl : novos) {
            try {
                ctrl.registerCallback(callbackSessao, handler);
                // Added only after the callback registers, so the list holds only controllers that
                // report changes.
                controllers.add(ctrl);
            } catch (Exception ignored) { }
        }
        recalcularSessoes();
    }

}
