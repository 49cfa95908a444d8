package unnamed;

import android.graphics.RenderEffect;
import android.graphics.Shader;

/**
 * Blur of the glass background, clamped at the edges (API 31).
 */
public final class RenderEffectFactory {
  private RenderEffectFactory() {
  }

  public static RenderEffect criarDesfoque(float raioX, float raioY) {
    return RenderEffect.createBlurEffect(raioX, raioY, Shader.TileMode.CLAMP);
  }
}
