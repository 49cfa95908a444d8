/*
 * Dispatches a RowScope content lambda, chosen by classId, to the login or settings screen's
 * ComposableSingletons function, passing scope, Composer and change flags through unchanged.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import com.welrevio.enfermeira.ui.theme.ComposableSingletons$LoginScreenKt;
import com.welrevio.enfermeira.ui.theme.ComposableSingletons$SettingsScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Button content in a RowScope: the login button (0) and the settings screen's cancel button (1).
 */
public final class ScopedContentLambda implements Function3<RowScope, Composer, Integer, Unit> {
  public final int classId;

  public ScopedContentLambda(int classId) {
    this.classId = classId;
  }

  @Override
  public final Unit invoke(RowScope scope, Composer composer, Integer changed) {
    switch (this.classId) {
      case 0:
        return ComposableSingletons$LoginScreenKt.loginButtonContent(scope, composer, changed);
      // Id 1 lands here, as does every id other than 0, rendering the settings cancel button's
      // content.
      default:
        return ComposableSingletons$SettingsScreenKt.cancelButtonContent(scope, composer, changed);
    }
  }
}
