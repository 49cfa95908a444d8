package unnamed;

import androidx.compose.foundation.text.TextAutoSize;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextAlign;
import androidx.compose.ui.text.style.TextDecoration;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import kotlin.jvm.functions.Function1;

/**
 * material3 Text. Its JVM name carries a hyphen, so it is reached through a method handle. The
 * callers pass the real function's $changed and $default masks; the parameters they leave out
 * (autoSize, fontStyle, fontFamily, textAlign, onTextLayout) are defaulted in every mask and go
 * on as null.
 */
public final class TextComposables {
  private static final MethodHandle TEXT;

  static {
    try {
      TEXT = MethodHandles.publicLookup().findStatic(TextKt.class, "Text-Nvy7gAk",
          MethodType.methodType(void.class, new Class<?>[] {String.class, Modifier.class, long.class,
              TextAutoSize.class, long.class, FontStyle.class, FontWeight.class, FontFamily.class, long.class,
              TextDecoration.class, TextAlign.class, long.class, int.class, boolean.class, int.class, int.class,
              Function1.class, TextStyle.class, Composer.class, int.class, int.class, int.class}));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private TextComposables() {
  }

  public static void Text(String texto, Modifier modifier, long cor, long tamanhoFonte, FontWeight peso,
      long espacamento, TextDecoration decoracao, long alturaLinha, int excesso, boolean quebra, int maxLinhas,
      int minLinhas, TextStyle estilo, Composer composer, int changed, int changed1, int defaults) {
    try {
      TEXT.invokeExact(texto, modifier, cor, (TextAutoSize) null, tamanhoFonte, (FontStyle) null, peso,
          (FontFamily) null, espacamento, decoracao, (TextAlign) null, alturaLinha, excesso, quebra, maxLinhas,
          minLinhas, (Function1) null, estilo, composer, changed, changed1, defaults);
    } catch (RuntimeException | Error e) {
      throw e;
    } catch (Throwable e) {
      throw new IllegalStateException(e);
    }
  }
}
