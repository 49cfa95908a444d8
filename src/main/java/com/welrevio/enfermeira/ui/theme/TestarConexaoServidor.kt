/*
 * Tests the server connection by sending a short greeting prompt with the stored access, writes
 * the reply or error as display text, then clears the testing flag.
 */
package com.welrevio.enfermeira.ui.theme

import com.welrevio.enfermeira.GeminiTextClient
import com.welrevio.enfermeira.data.SecureConfigStore
import androidx.compose.runtime.MutableState

internal suspend fun testarConexaoServidor(
  store: SecureConfigStore,
  resultadoTeste: MutableState<String?>,
  testando: MutableState<Boolean>,
) {
  val acesso = store.acessoServidor
  // A missing access becomes a failed Result so both cases share the reporting below.
  val r = if (acesso == null) {
    Result.failure(IllegalStateException("token do servidor não configurado"))
  } else {
    GeminiTextClient.enviarMensagem(
      acesso,
      "Diga um oi curto e amigável em português, em uma frase.",
    )
  }
  r.exceptionOrNull().let { erro ->
    if (erro == null) {
      setResultadoTeste(resultadoTeste, "Sucesso: ${r.getOrNull()}")
    } else {
      setResultadoTeste(resultadoTeste, "Erro: ${erro.message}")
    }
  }
  setTestando(testando, false)
}
