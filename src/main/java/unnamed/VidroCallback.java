/*
 * One Function1 class serves two callbacks on the same FundoVidro, and classId picks which one.
 * With 0, the argument goes to guardarCoords as LayoutCoordinates; with any other value it goes to
 * desenharArea as a DrawScope.
 */
package unnamed;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.layout.LayoutCoordinates;

import com.welrevio.enfermeira.ui.vidro.FundoVidro;
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * AreaVidro's callbacks on its fundo: store the area's coordinates (0) and draw the background (1).
 */
public final class VidroCallback implements Function1<Object, Unit> {
  public final FundoVidro fundo;
  public final int classId;

  public VidroCallback(FundoVidro fundo, int classId) {
    this.fundo = fundo;
    this.classId = classId;
  }

  @Override
  public final Unit invoke(Object argumento) {
    switch (this.classId) {
      case 0:
        return VidroLiquidoKt.guardarCoords(fundo, (LayoutCoordinates) argumento);
      // Every classId except 0 lands here, so its argument must be a DrawScope or the cast throws
      // ClassCastException.
      default:
        return VidroLiquidoKt.desenharArea(fundo, (DrawScope) argumento);
    }
  }
}
