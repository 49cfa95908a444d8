/*
 * Zero-argument callback that returns the Offset VidroLiquidoKt.lerPosicao gets from the held
 * MutableState; each invoke calls lerPosicao again and keeps no result of its own.
 */
package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.jvm.functions.Function0;

/**
 * Reads a capsule's stored offset (19) when its background is drawn.
 */
public final class ValueLambda implements Function0<Offset> {
  public final MutableState posicao;
  public final int classId;

  public ValueLambda(MutableState posicao, int classId) {
    this.posicao = posicao;
    this.classId = classId;
  }

  @Override
  public final Offset invoke() {
    return VidroLiquidoKt.lerPosicao(posicao);
  }
}
