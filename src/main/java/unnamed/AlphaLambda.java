/*
 * Graphics-layer block for a capsule: invoke hands the captured aperto state and the layer to
 * VidroLiquidoKt.aplicarAperto; classId is stored and not read by invoke.
 */
package unnamed;

import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Layer block that scales a capsule by its animated press value (1).
 */
public final class AlphaLambda implements Function1<GraphicsLayerScope, Unit> {
  public final State aperto;
  public final int classId;

  public AlphaLambda(State aperto, int classId) {
    this.aperto = aperto;
    this.classId = classId;
  }

  @Override
  public final Unit invoke(GraphicsLayerScope camada) {
    return VidroLiquidoKt.aplicarAperto(aperto, camada);
  }
}
