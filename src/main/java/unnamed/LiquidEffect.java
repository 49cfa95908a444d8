/*
 * Size-to-effect callback for a capsule's liquid-glass background. Each invoke passes the stored
 * RuntimeShader, ParametrosVidro and platform blur, with the layer size, to
 * VidroLiquidoKt.aplicarEfeitoLiquido and returns the resulting Compose RenderEffect.
 */
package unnamed;

import android.graphics.RuntimeShader;

import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.RenderEffect;

import com.welrevio.enfermeira.ui.vidro.ParametrosVidro;
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.jvm.functions.Function1;

/**
 * Liquid effect of a capsule's background (12): the shader, sized to the layer, over the blur.
 */
public final class LiquidEffect implements Function1<Size, RenderEffect> {
  public final RuntimeShader shader;
  public final ParametrosVidro parametros;
  /**
   * A platform android.graphics effect, distinct from the Compose RenderEffect that invoke
   * returns.
   */
  public final android.graphics.RenderEffect desfoque;
  public final int classId;

  public LiquidEffect(RuntimeShader shader, ParametrosVidro parametros, android.graphics.RenderEffect desfoque,
      int classId) {
    this.shader = shader;
    this.parametros = parametros;
    this.desfoque = desfoque;
    this.classId = classId;
  }

  @Override
  public final RenderEffect invoke(Size tamanho) {
    return VidroLiquidoKt.aplicarEfeitoLiquido(shader, parametros, desfoque, tamanho);
  }
}
