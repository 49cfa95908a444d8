package unnamed;

import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

/**
 * Sets the test tag inside a semantics block.
 */
public final class TestTagKt {
  private TestTagKt() {
  }

  public static void setTestTag(String tag, SemanticsPropertyReceiver receptor) {
    SemanticsPropertiesKt.setTestTag(receptor, tag);
  }
}
