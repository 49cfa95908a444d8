/*
 * Compose semantics callback: invoke hands the stored tag and the receiver to
 * VidroLiquidoKt.definirTag and returns its Unit result, so a new instance is needed for each
 * different tag.
 */
package unnamed;

import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Semantics block that sets a capsule's test tag (3).
 */
public final class TagLambda implements Function1<SemanticsPropertyReceiver, Unit> {
  public final String tag;
  public final int classId;

  public TagLambda(String tag, int classId) {
    this.tag = tag;
    this.classId = classId;
  }

  @Override
  public final Unit invoke(SemanticsPropertyReceiver receptor) {
    return VidroLiquidoKt.definirTag(tag, receptor);
  }
}
