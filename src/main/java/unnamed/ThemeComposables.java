/*
 * Calls material3's MaterialTheme with the given color scheme, typography and content, and passes
 * the caller's changed mask on unchanged.
 */
package unnamed;

import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.material3.Shapes;
import androidx.compose.material3.Typography;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * MaterialTheme with the default shapes (default mask 2).
 */
public final class ThemeComposables {
  private ThemeComposables() {
  }

  public static void MaterialTheme(ColorScheme cores, Shapes formas, Typography tipografia, Function2 content,
      Composer composer, int changed) {
    // The final 2 sets the bit of the second parameter in the default mask, which per the class
    // comment keeps the default shapes in place of formas.
    MaterialThemeKt.MaterialTheme(cores, formas, tipografia, content, composer, changed, 2);
  }
}
