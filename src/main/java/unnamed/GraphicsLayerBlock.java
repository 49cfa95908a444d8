package unnamed;

import androidx.compose.ui.graphics.GraphicsLayerScope;

import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Layer block of a capsule's background (3): clips it and applies the remembered effect.
 */
public final class GraphicsLayerBlock implements Function1<GraphicsLayerScope, Unit> {
  public final Function1 efeito;
  public final int classId;

  public GraphicsLayerBlock(Function1 efeito, int classId) {
    this.efeito = efeito;
    this.classId = classId;
  }

  @Override
  public final Unit invoke(GraphicsLayerScope camada) {
    return VidroLiquidoKt.aplicarEfeitoFundo(efeito, camada);
  }
}
