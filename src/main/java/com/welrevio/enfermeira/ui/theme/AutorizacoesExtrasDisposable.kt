/*
 * Serves as a DisposableEffect result that, when the effect leaves composition or restarts,
 * removes the given observer from the owner's lifecycle.
 */
package com.welrevio.enfermeira.ui.theme

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class AutorizacoesExtrasDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleObserver,
) : DisposableEffectResult {
  override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
