/*
 * Wraps a size-to-effect callback for a glass capsule's background: each invoke passes the stored
 * ParametrosVidro and the layer size it receives to VidroLiquidoKt.efeitoDesfoque and returns that
 * RenderEffect.
 */
package unnamed;

import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.RenderEffect;

import com.welrevio.enfermeira.ui.vidro.ParametrosVidro;
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.jvm.functions.Function1;

/**
 * Blur-only effect of a capsule's background (3), for any layer size.
 */
public final class DesfoqueLambda implements Function1<Size, RenderEffect> {
  public final int classId;
  public final ParametrosVidro parametros;

  public DesfoqueLambda(int classId, ParametrosVidro parametros) {
    this.classId = classId;
    this.parametros = parametros;
  }

  @Override
  public final RenderEffect invoke(Size tamanho) {
    return VidroLiquidoKt.efeitoDesfoque(parametros, tamanho);
  }
}
