package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.layout.LayoutCoordinates;

import com.welrevio.enfermeira.ui.vidro.FundoVidro;
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A capsule's two-value callbacks: track its offset in the area (21, fundo and posicao) and draw
 * the background slice under it (22, posicao reader and fundo).
 */
public final class IndexedLambda implements Function1<Object, Unit> {
  public final Object primeiro;
  public final Object segundo;
  public final int classId;

  public IndexedLambda(Object primeiro, Object segundo, int classId) {
    this.primeiro = primeiro;
    this.segundo = segundo;
    this.classId = classId;
  }

  @Override
  public final Unit invoke(Object argumento) {
    switch (this.classId) {
      case 21:
        return VidroLiquidoKt.atualizarPosicao((FundoVidro) primeiro, (MutableState) segundo,
            (LayoutCoordinates) argumento);
      default:
        return VidroLiquidoKt.desenharFundo((Function0) primeiro, (FundoVidro) segundo, (DrawScope) argumento);
    }
  }
}
