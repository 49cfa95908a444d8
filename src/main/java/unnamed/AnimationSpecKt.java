package unnamed;

import androidx.compose.animation.core.SpringSpec;

/**
 * Spring spec; bit 2 of defaults leaves the visibility threshold at its default (null).
 */
public final class AnimationSpecKt {
  private AnimationSpecKt() {
  }

  public static SpringSpec spring(float amortecimento, float rigidez, Object limite, int defaults) {
    return androidx.compose.animation.core.AnimationSpecKt.spring(amortecimento, rigidez,
        (defaults & 4) != 0 ? null : limite);
  }
}
