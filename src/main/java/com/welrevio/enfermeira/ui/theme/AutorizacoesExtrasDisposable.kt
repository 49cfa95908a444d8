package com.welrevio.enfermeira.ui.theme

import unnamed.n80
import unnamed.v51
import unnamed.y51

/**
 * Keeps the owner and observer together so dispose can act on that same pair.
 */
private class AutorizacoesExtrasDisposable(
  private val lifecycleOwner: y51,
  private val observer: v51,
) : n80 {
  override fun dispose() {
    lifecycleOwner.getLifecycle().b(observer)
  }
}
