package unnamed;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * Stores a layout node's composite key hash and applies it to the node.
 */
public final class CompositeKeyUtils {
  private CompositeKeyUtils() {
  }

  public static void setCompositeKeyHash(int lembrado, Composer composer, int hash, Function2 definir) {
    composer.updateRememberedValue(lembrado);
    composer.apply(hash, definir);
  }
}
