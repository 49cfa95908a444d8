/*
 * Replays CelesteTheme when Compose invokes it: ThemeKt.celesteThemeRestart receives the captured
 * content cast to Function2, the changed bits saved at creation and the flags given now; classId
 * is stored and not passed on.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.welrevio.enfermeira.ui.theme.ThemeKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart of CelesteTheme (2): reruns it with the captured content and the original flags.
 */
public final class ContentRestartLambda implements Function2<Composer, Integer, Unit> {
  public final int changed;
  public final int classId;
  public final Object content;

  public ContentRestartLambda(int changed, int classId, Object content) {
    this.changed = changed;
    this.classId = classId;
    this.content = content;
  }

  @Override
  public final Unit invoke(Composer composer, Integer it) {
    return ThemeKt.celesteThemeRestart((Function2) this.content, this.changed, composer, it);
  }
}
