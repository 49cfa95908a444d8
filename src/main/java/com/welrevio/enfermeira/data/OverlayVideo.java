package com.welrevio.enfermeira.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevio.enfermeira.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A janela do vídeo: mostra a foto de capa e o título do vídeo da vez, com as
 * escolhas Assistir (tecla de play), Próximo (abre o seguinte da lista no
 * YouTube) ou Fechar (pausa e volta para a Celeste).
 */
public final class OverlayVideo {
  private static final String TAG = "CELESTE_VIDEO";

  public static final OverlayVideo INSTANCE = new OverlayVideo();

  private static final int COR_TEXTO = 0xFFFFFFFF;
  private static final int COR_DESTAQUE = 0xFFB00C1A;
  private static final int COR_SUAVE = 0xFFBDBDBD;
  private static final int COR_SECUNDARIO = 0xFF2B2326;

  /**
   * Views and the window manager are touched only on the main thread. Background downloads post
   * their results here.
   */
  private static final Handler principal = new Handler(Looper.getMainLooper());
  /**
   * Titles by id, shared by all calls and kept for the life of the process. Entries are only
   * added, never removed. Fetch threads write and the main thread reads, so it is synchronized.
   */
  private static final Map<String, String> titulos = Collections.synchronizedMap(new LinkedHashMap<>());

  private Context contextoApp = null;
  private WindowManager gerenciador = null;
  private View janela = null;
  private TextView textoTitulo = null;
  private TextView textoContador = null;
  private ImageView imagem = null;
  private List<String> videos = Collections.emptyList();
  private int indice = 0;

  private OverlayVideo() {}

  /** Abre a janela do vídeo, sem tocar. Devolve se a JANELA vai abrir. */
  public boolean mostrar(Context contexto, List<String> ids, String descricao) {
    if (ids.isEmpty()) return false;
    Context app = contexto.getApplicationContext();
    // Without this permission a TYPE_APPLICATION_OVERLAY window cannot be added, so the call stops
    // before changing any state.
    if (!Settings.canDrawOverlays(app)) {
      Log.w(TAG, "sem permissão de sobreposição (SYSTEM_ALERT_WINDOW)");
      return false;
    }
    // Lista sem repetidos, na ordem em que chegou.
    this.videos = new ArrayList<>(new LinkedHashSet<>(ids));
    this.indice = 0;
    this.contextoApp = app;
    // Building the window is posted to the main thread, so true only means the attempt was queued.
    // A failure inside montar is logged and leaves getAberto false.
    principal.post(() -> montar(app, descricao));
    return true;
  }

  public boolean getAberto() {
    return janela != null;
  }

  /** Abre o primeiro vídeo direto no YouTube, já tocando, sem a janela de escolha. */
  public boolean abrirTocando(Context contexto, List<String> ids, String descricao) {
    if (ids.isEmpty()) return false;
    Context app = contexto.getApplicationContext();
    this.videos = new ArrayList<>(new LinkedHashSet<>(ids));
    this.indice = 0;
    this.contextoApp = app;
    // The set keeps a null entry, so a null first id can still occur, and then nothing opens.
    String id = videos.isEmpty() ? null : videos.get(0);
    if (id == null) return false;
    // Any open window is removed before leaving to YouTube, so it does not stay over the player.
    fecharInterno();
    Log.i(TAG, "Vídeo \"" + descricao + "\" aberto tocando (" + videos.size() + " resultados)");
    return abrirNoYouTube(app, id);
  }

  /** Fecha a janela, manda a tecla de PAUSA e volta para a Celeste. Devolve se havia janela aberta ou vídeos na lista. */
  public boolean fechar() {
    // Closing never clears the list, so once any list was loaded this stays true on later calls
    // too.
    boolean estavaAberta = (janela != null) || !videos.isEmpty();
    fecharInterno();
    if (contextoApp != null) {
      teclaDeMidia(KeyEvent.KEYCODE_MEDIA_PAUSE);
      try {
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
        // NEW_TASK is required when starting from the application context.
        contextoApp.startActivity(
            new Intent(contextoApp, MainActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
      } catch (Exception e) {
        Log.w(TAG, "Não consegui voltar para a Celeste: " + e.getMessage());
      }
    }
    return estavaAberta;
  }

  /** Tecla de pausa do sistema. */
  public boolean pausar() {
    return teclaDeMidia(KeyEvent.KEYCODE_MEDIA_PAUSE);
  }

  /** Tecla de play do sistema. */
  public boolean tocar() {
    return teclaDeMidia(KeyEvent.KEYCODE_MEDIA_PLAY);
  }

  /** Passa para o próximo da lista e abre no YouTube. */
  public boolean proximo() {
    Context app = contextoApp;
    if (app == null) return false;
    // With a single video there is nothing to advance to, so nothing opens.
    if (videos.size() <= 1) return false;
    // Wraps around: with 3 videos, index 2 goes back to 0.
    indice = (indice + 1) % videos.size();
    String id = videos.get(indice);
    if (id == null) return false;
    // The view update is posted because this can run off the main thread. The window itself is not
    // closed here.
    if (janela != null) principal.post(this::atualizarVideo);
    return abrirNoYouTube(app, id);
  }

  /** Monta a janela: a foto da capa em tela cheia, o título em cima e os botões embaixo. */
  private void montar(Context contexto, String descricao) {
    // Removes an earlier window first, so calling mostrar again replaces it instead of stacking a
    // second one.
    fecharInterno();
    try {
      WindowManager wm = (WindowManager) contexto.getSystemService(Context.WINDOW_SERVICE);
      FrameLayout raiz = new FrameLayout(contexto);
      raiz.setBackgroundColor(0xFF000000);

      ImageView capa = new ImageView(contexto);
      capa.setScaleType(ImageView.ScaleType.FIT_CENTER);
      capa.setBackgroundColor(0xFF000000);
      this.imagem = capa;

      raiz.addView(capa, new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      raiz.addView(camadaTitulo(contexto), new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
          Gravity.TOP));
      raiz.addView(camadaBotoes(contexto), new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
          Gravity.BOTTOM));

      WindowManager.LayoutParams params = new WindowManager.LayoutParams(
          WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
          // Acende a tela, mantém acesa e aparece por cima do bloqueio.
          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
              | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
          PixelFormat.OPAQUE);
      // These fields are set only after addView succeeds. A failed add leaves janela null, and the
      // catch below clears the views already assigned.
      wm.addView(raiz, params);
      this.gerenciador = wm;
      this.janela = raiz;

      atualizarVideo();

      Log.i(TAG, "Janela de vídeo aberta (sem tocar) — " + videos.size()
          + " resultado(s) para \"" + descricao + "\"");
    } catch (Exception e) {
      Log.e(TAG, "Falha ao abrir a janela de vídeo: " + e.getMessage(), e);
      fecharInterno();
    }
  }

  /** Aviso de cima: título e contador do vídeo da vez. */
  private View camadaTitulo(Context c) {
    LinearLayout camada = new LinearLayout(c);
    camada.setOrientation(LinearLayout.VERTICAL);
    camada.setBackgroundColor(0xCC000000);
    // Padding and margins here are raw pixels, while setTextSize takes sp.
    int margem = 28;
    camada.setPadding(margem, margem, margem, 18);

    TextView titulo = new TextView(c);
    titulo.setTextColor(COR_TEXTO);
    titulo.setTextSize(19);
    titulo.setText("Carregando vídeo…");
    titulo.setSingleLine(true);
    titulo.setEllipsize(TextUtils.TruncateAt.END);
    this.textoTitulo = titulo;

    TextView contador = new TextView(c);
    contador.setTextColor(COR_SUAVE);
    contador.setTextSize(14);
    this.textoContador = contador;

    camada.addView(titulo);
    camada.addView(contador);
    return camada;
  }

  /** Botões de baixo: Assistir (play), Próximo (lista), Fechar (volta para a Celeste). */
  private View camadaBotoes(Context c) {
    LinearLayout camada = new LinearLayout(c);
    camada.setOrientation(LinearLayout.HORIZONTAL);
    camada.setGravity(Gravity.CENTER);
    camada.setBackgroundColor(0xCC000000);
    camada.setPadding(16, 16, 16, 24);

    TextView assistir = botao(c, "▶  Assistir", COR_DESTAQUE, this::tocar);
    TextView proximo = botao(c, "⏭  Próximo", COR_SECUNDARIO, this::proximo);
    TextView fechar = botao(c, "✕  Fechar", COR_SECUNDARIO, this::fechar);

    for (TextView b : Arrays.asList(assistir, proximo, fechar)) {
      // Width 0 with weight 1 gives the three buttons equal width.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
      lp.setMarginStart(8);
      lp.setMarginEnd(8);
      camada.addView(b, lp);
    }
    return camada;
  }

  private TextView botao(Context c, String rotulo, int cor, Runnable acao) {
    TextView b = new TextView(c);
    b.setText(rotulo);
    b.setTextColor(COR_TEXTO);
    b.setTextSize(18);
    b.setGravity(Gravity.CENTER);
    b.setPadding(24, 30, 24, 30);
    GradientDrawable fundo = new GradientDrawable();
    fundo.setCornerRadius(28);
    fundo.setColor(cor);
    b.setBackground(fundo);
    b.setOnClickListener(v -> acao.run());
    return b;
  }

  private void atualizarVideo() {
    String id = indice >= 0 && indice < videos.size() ? videos.get(indice) : null;
    if (id == null) return;
    TextView contador = textoContador;
    if (contador != null) {
      // The counter is 1-based: index 0 of 3 shows "1 de 3".
      contador.setText((indice + 1) + " de " + videos.size());
    }
    TextView titulo = textoTitulo;
    if (titulo != null) {
      String t = titulos.get(id);
      titulo.setText(t != null ? t : "Carregando vídeo…");
    }
    carregarCapa(id);
    // A title is fetched only while it is missing from the cache. If a fetch yields nothing, the
    // next display tries again.
    if (!titulos.containsKey(id)) buscarTitulo(id);
  }

  /** Baixa a capa do próprio YouTube em segundo plano e põe na janela. */
  private void carregarCapa(String id) {
    // Network access must stay off the main thread. A daemon thread does not keep the process
    // alive on exit.
    Thread thread = new Thread(() -> {
      Bitmap capa = null;
      try {
        HttpURLConnection conexao = (HttpURLConnection) new URL(
            "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg").openConnection();
        conexao.setConnectTimeout(8000);
        conexao.setReadTimeout(8000);
        try (InputStream in = conexao.getInputStream()) {
          capa = BitmapFactory.decodeStream(in);
        }
      } catch (Throwable e) {
        // Sem capa a janela segue com o fundo preto.
        capa = null;
      }
      Bitmap baixada = capa;
      if (baixada != null) principal.post(() -> applyCover(id, baixada));
    });
    thread.setDaemon(true);
    thread.start();
  }

  private void applyCover(String id, Bitmap capa) {
    // Drops a cover that arrives after the user has moved on. If the list advanced during the
    // download, the id no longer matches and the current cover stays. A closed window has no image
    // view, so the bitmap is ignored.
    String atual = indice >= 0 && indice < videos.size() ? videos.get(indice) : null;
    if (Objects.equals(atual, id)) {
      ImageView img = imagem;
      if (img != null) {
        img.setImageBitmap(capa);
      }
    }
  }

  /** Busca o título em segundo plano; sem ele fica o "Carregando vídeo…". */
  private void buscarTitulo(String id) {
    Thread thread = new Thread(() -> {
      String nome = YoutubeBusca.INSTANCE.titulo(id);
      if (nome != null) {
        titulos.put(id, nome);
        principal.post(() -> applyTitle(id, nome));
      }
    });
    thread.setDaemon(true);
    thread.start();
  }

  private void applyTitle(String id, String nome) {
    // Same guard as for covers. A late title for an earlier video only fills the cache, not the
    // screen.
    String atual = indice >= 0 && indice < videos.size() ? videos.get(indice) : null;
    if (Objects.equals(atual, id)) {
      TextView titulo = textoTitulo;
      if (titulo != null) {
        titulo.setText(nome);
      }
    }
  }

  /** Abre o vídeo no app do YouTube ou, sem ele, no navegador. */
  private boolean abrirNoYouTube(Context contexto, String id) {
    // The vnd.youtube scheme reaches the YouTube app. When nothing resolves it, the https watch
    // page opens in a browser. NEW_TASK is needed because the context is the application one.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      if (intent.resolveActivity(contexto.getPackageManager()) != null) {
        contexto.startActivity(intent);
      } else {
        contexto.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://www.youtube.com/watch?v=" + id))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      }
      Log.i(TAG, "Vídeo " + id + " aberto no YouTube (ação do usuário)");
      return true;
    } catch (Exception e) {
      Log.w(TAG, "Não consegui abrir o vídeo " + id + ": " + e.getMessage());
      return false;
    }
  }

  /** Manda a tecla de mídia (aperta e solta) para quem estiver tocando. */
  private boolean teclaDeMidia(int codigo) {
    Context app = contextoApp;
    if (app == null) return false;
    try {
      AudioManager audio = app.getSystemService(AudioManager.class);
      if (audio == null) return false;
      // Down followed by up forms one full key press.
      audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
      audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codigo));
      return true;
    } catch (Exception e) {
      Log.w(TAG, "Tecla de mídia falhou: " + e.getMessage());
      return false;
    }
  }

  /** Tira a janela da tela (sem religar nada). */
  private void fecharInterno() {
    try {
      // removeView throws if the view is already detached. That is ignored so the fields below are
      // always cleared.
      if (janela != null && gerenciador != null) gerenciador.removeView(janela);
    } catch (Exception ignorada) {
    }
    janela = null;
    gerenciador = null;
    textoTitulo = null;
    textoContador = null;
    imagem = null;
  }
}
