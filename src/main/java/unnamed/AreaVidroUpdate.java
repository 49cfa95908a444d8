/*
 * Holds one run's AreaVidro arguments so that, when Compose invokes it with a Composer and new
 * flags, VidroLiquidoKt.reiniciarAreaVidro replays the call.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.welrevio.enfermeira.ui.vidro.FundoVidro;
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Restart of AreaVidro with the values of the run that registered it.
 */
public final class AreaVidroUpdate implements Function2<Composer, Integer, Unit> {
  public final FundoVidro fundo;
  public final Modifier modifier;
  public final Function3 conteudo;
  public final int changed;
  public final int defaults;

  public AreaVidroUpdate(FundoVidro fundo, Modifier modifier, Function3 conteudo, int changed, int defaults) {
    this.fundo = fundo;
    this.modifier = modifier;
    this.conteudo = conteudo;
    this.changed = changed;
    this.defaults = defaults;
  }

  @Override
  public final Unit invoke(Composer composer, Integer flags) {
    // The changed and defaults bits saved at creation travel together with the flags given now, so
    // the replayed call sees both.
    return VidroLiquidoKt.reiniciarAreaVidro(fundo, modifier, conteudo, changed, defaults, composer, flags);
  }
}
