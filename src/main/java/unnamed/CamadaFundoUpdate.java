/*
 * Holds the arguments of one run of a capsule's background layer, including its BoxScope, so that
 * invoking it with a Composer and new flags replays the layer through
 * VidroLiquidoKt.reiniciarCamadaFundo.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;

import com.welrevio.enfermeira.ui.vidro.FundoVidro;
import com.welrevio.enfermeira.ui.vidro.ParametrosVidro;
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Restart of a capsule's background layer with the values of the run that registered it.
 */
public final class CamadaFundoUpdate implements Function2<Composer, Integer, Unit> {
  public final BoxScope caixa;
  public final FundoVidro fundo;
  /**
   * Kept as a Function0 and passed on uncalled.
   */
  public final Function0 posicao;
  public final ParametrosVidro parametros;
  public final int changed;

  public CamadaFundoUpdate(BoxScope caixa, FundoVidro fundo, Function0 posicao, ParametrosVidro parametros,
      int changed) {
    this.caixa = caixa;
    this.fundo = fundo;
    this.posicao = posicao;
    this.parametros = parametros;
    this.changed = changed;
  }

  @Override
  public final Unit invoke(Composer composer, Integer flags) {
    // The changed bits saved at creation go along with the flags given now.
    return VidroLiquidoKt.reiniciarCamadaFundo(caixa, fundo, posicao, parametros, changed, composer, flags);
  }
}
