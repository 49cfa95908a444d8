/*
 * Holds what a capsule's draw-with-content callback needs. On each draw pass it hands these
 * values, with the ContentDrawScope, to VidroLiquidoKt.desenharCapsula. Only brilho is a Compose
 * State, so its value is whatever it holds when desenharCapsula runs.
 */
package unnamed;

import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

import com.welrevio.enfermeira.ui.vidro.ParametrosVidro;
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Draws a capsule's veil, glow and border around its content.
 */
public final class GlassDrawBlock implements Function1<ContentDrawScope, Unit> {
  public final Shape forma;
  /**
   * The color as a packed long.
   */
  public final long cor;
  public final ParametrosVidro parametros;
  public final State brilho;

  public GlassDrawBlock(Shape forma, long cor, ParametrosVidro parametros, State brilho) {
    this.forma = forma;
    this.cor = cor;
    this.parametros = parametros;
    this.brilho = brilho;
  }

  @Override
  public final Unit invoke(ContentDrawScope escopo) {
    return VidroLiquidoKt.desenharCapsula(forma, cor, parametros, brilho, escopo);
  }
}
