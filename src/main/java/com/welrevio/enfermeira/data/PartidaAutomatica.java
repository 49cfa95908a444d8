package com.welrevio.enfermeira.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrevio.enfermeira.MainActivity;
import com.welrevio.enfermeira.VoiceService;

/** Liga a Celeste sozinha, escutando em segundo plano, quando tudo já está configurado; senão abre a tela. */
public final class PartidaAutomatica {

  public static final PartidaAutomatica INSTANCE = new PartidaAutomatica();

  private PartidaAutomatica() {}

  private static final String TAG = "CELESTE";

  /** Pronta para escutar em segundo plano? Logada, microfone liberado, com acesso ao servidor e sem parada manual. */
  public boolean podePartirSozinha(Context app) {
    SecureConfigStore config = new SecureConfigStore(app);
    return config.isLoggedIn()
        && app.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED
        && config.getAcessoServidor() != null
        && !EstadoConversa.INSTANCE.getParadaManual().getValue();
  }

  /** Liga a escuta em segundo plano; se faltar configuração ou o Android não deixar, abre a tela. */
  public void partir(Context app, String origem) {
    // O Android apaga os alarmes dos remédios ao religar: a partida os arma de novo.
    AgendaCuidados.INSTANCE.reagendarTodos(app);
    if (!podePartirSozinha(app)) {
      Log.i(TAG, "Partida automática (" + origem + "): falta configurar algo; abrindo a tela");
      abrirTela(app);
      return;
    }
    // If starting throws, for instance when Android refuses a start from the background, the
    // screen opens instead.
    try {
      OverlayKeepAlive keepAlive = OverlayKeepAlive.INSTANCE;
      // A tarja só sobe com a permissão de sobreposição.
      if (keepAlive.temPermissao(app)) {
        keepAlive.iniciar(app);
      }
      VoiceService.Companion.iniciar(app);
      Log.i(TAG, "Partida automática (" + origem + "): escutando em segundo plano");
    } catch (Exception e) {
      Log.w(TAG, "Partida automática (" + origem + "): o Android não deixou ligar fora da tela ("
          + e.getMessage() + "); abrindo a tela");
      abrirTela(app);
    }
  }

  /** Traz a Celeste para a frente. */
  private void abrirTela(Context app) {
    try {
      // NEW_TASK is required because the given context may not be an Activity.
      app.startActivity(new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    } catch (Exception e) {
      Log.w(TAG, "Não consegui abrir a Celeste: " + e.getMessage());
    }
  }
}
