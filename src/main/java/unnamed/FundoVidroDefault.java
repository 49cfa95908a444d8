package unnamed;

import com.welrevio.enfermeira.ui.vidro.FundoVidro;
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.jvm.functions.Function0;

/**
 * Default of LocalFundoVidro (14): outside an AreaVidro there is no fundo.
 */
public final class FundoVidroDefault implements Function0<FundoVidro> {
  public final int classId;

  public FundoVidroDefault(int classId) {
    this.classId = classId;
  }

  @Override
  public final FundoVidro invoke() {
    return VidroLiquidoKt.fundoVidroPadrao();
  }
}
