package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * Snapshot state with the default (structural) equality policy.
 */
public final class StateFactory {
  private StateFactory() {
  }

  public static MutableState mutableStateOf(Object valor) {
    return SnapshotStateKt.mutableStateOf(valor, SnapshotStateKt.structuralEqualityPolicy());
  }
}
