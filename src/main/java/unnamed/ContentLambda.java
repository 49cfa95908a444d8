/*
 * One class for several composable bodies, chosen by classId when Compose invokes it: ids 3 to 12
 * call the matching settings-screen label, example or icon in
 * ComposableSingletons$SettingsScreenKt, and any other id renders conteudo through
 * VidroLiquidoKt.conteudoArea. The changed flags pass through unchanged.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.welrevio.enfermeira.ui.theme.ComposableSingletons$SettingsScreenKt;
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Composable body without a receiver: the settings screen's labels, examples and icon (3 to 12)
 * and the content that AreaVidro hands to its CompositionLocalProvider (15, with conteudo).
 */
public final class ContentLambda implements Function2<Composer, Integer, Unit> {
  public final int classId;
  public final Object conteudo;

  /**
   * Leaves conteudo null, which suits ids 3 to 12, whose branches do not read it.
   */
  public ContentLambda(int classId) {
    this(classId, null);
  }

  public ContentLambda(int classId, Object conteudo) {
    this.classId = classId;
    this.conteudo = conteudo;
  }

  @Override
  public final Unit invoke(Composer composer, Integer changed) {
    int flags = changed;
    switch (this.classId) {
      case 3:
        return ComposableSingletons$SettingsScreenKt.deviceTokenLabel(composer, flags);
      case 4:
        return ComposableSingletons$SettingsScreenKt.planExample(composer, flags);
      case 5:
        return ComposableSingletons$SettingsScreenKt.hospitalNameLabel(composer, flags);
      case 6:
        return ComposableSingletons$SettingsScreenKt.hospitalNameExample(composer, flags);
      case 7:
        return ComposableSingletons$SettingsScreenKt.searchIcon(composer, flags);
      case 8:
        return ComposableSingletons$SettingsScreenKt.hospitalAddressLabel(composer, flags);
      case 9:
        return ComposableSingletons$SettingsScreenKt.addressExample(composer, flags);
      case 10:
        return ComposableSingletons$SettingsScreenKt.hospitalPhoneLabel(composer, flags);
      case 11:
        return ComposableSingletons$SettingsScreenKt.phoneExample(composer, flags);
      case 12:
        return ComposableSingletons$SettingsScreenKt.socorroInstructionsLabel(composer, flags);
      // Any id outside 3 to 12 lands here, with conteudo cast to Function3 for conteudoArea; the
      // id 15 named in the class comment is one such case.
      default:
        return VidroLiquidoKt.conteudoArea((Function3) this.conteudo, composer, flags);
    }
  }
}
