package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;

import kotlin.jvm.functions.Function2;

/**
 * List and effect helpers.
 */
public final class ListFactory {
  private ListFactory() {
  }

  /**
   * Runs block in the composition's coroutine scope, restarting it when key changes.
   */
  public static void LaunchedEffect(Composer composer, Function2 block, Object key) {
    EffectsKt.LaunchedEffect(key, block, composer, 0);
  }
}
