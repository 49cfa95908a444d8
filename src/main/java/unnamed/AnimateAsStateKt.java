/*
 * Forwards to Compose's animateFloatAsState with a visibility threshold of 0 and no finished
 * listener, passing target, spec, label, composer and both flag words unchanged.
 */
package unnamed;

import androidx.compose.animation.core.AnimationSpec;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

/**
 * animateFloatAsState with the default visibility threshold and no finished listener.
 */
public final class AnimateAsStateKt {
  private AnimateAsStateKt() {
  }

  public static State animateFloatAsState(float alvo, AnimationSpec spec, String rotulo, Composer composer,
      int changed, int defaults) {
    return androidx.compose.animation.core.AnimateAsStateKt.animateFloatAsState(alvo, spec, 0.0F, rotulo, null,
        composer, changed, defaults);
  }
}
