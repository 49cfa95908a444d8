package unnamed;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Effect helpers.
 */
public final class EffectsKt {
  private EffectsKt() {
  }

  /**
   * Runs block in the composition's coroutine scope, restarting it when key changes.
   */
  public static void LaunchedEffect(Composer composer, Function2 block, Object key) {
    androidx.compose.runtime.EffectsKt.LaunchedEffect(key, block, composer, 0);
  }
}
