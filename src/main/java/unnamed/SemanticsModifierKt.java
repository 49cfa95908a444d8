package unnamed;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function1;

/**
 * Semantics that are not merged with the descendants'.
 */
public final class SemanticsModifierKt {
  private SemanticsModifierKt() {
  }

  public static Modifier semantics(Modifier modifier, Function1 propriedades) {
    return androidx.compose.ui.semantics.SemanticsModifierKt.semantics(modifier, false, propriedades);
  }
}
