package unnamed;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * A tracked composable lambda remembered at the caller's position.
 */
public final class ComposableLambdaKt {
  private ComposableLambdaKt() {
  }

  public static Function2 rememberComposableLambda(int key, Object block, Composer composer) {
    return androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(key, true, block, composer,
        54);
  }
}
