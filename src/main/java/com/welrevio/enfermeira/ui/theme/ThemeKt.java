/*
 * Wraps content in MaterialTheme using one color scheme and one typography, both built once at
 * class load. CelesteTheme runs as a restartable composable group. It works out whether the
 * content lambda changed, then either emits MaterialTheme or skips. Before returning, it registers
 * a restart lambda that calls it again with the same content.
 */
package com.welrevio.enfermeira.ui.theme;

import androidx.compose.material3.ColorScheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import unnamed.ContentRestartLambda;
import unnamed.ThemeColorFactory;
import unnamed.ThemeComposables;

public final class ThemeKt {
    /**
     * The scheme is built once from the ColorKt getters and shared by every CelesteTheme call.
     * Some colors, such as CelesteBranco, fill more than one slot.
     */
    private static final ColorScheme CelesteColorScheme = ThemeColorFactory.lightColorScheme(
            ColorKt.getCelesteVermelho(),
            ColorKt.getCelesteBranco(),
            ColorKt.getCelestePapel2(),
            ColorKt.getCelesteVermelhoEscuro(),

            ColorKt.getCelesteVerde(),
            ColorKt.getCelesteBranco(),
            ColorKt.getCelesteVermelhoClaro(),
            ColorKt.getCelesteBranco(),

            ColorKt.getCelesteBranco(),
            ColorKt.getCelesteTinta(),
            ColorKt.getCelesteBranco(),
            ColorKt.getCelesteTinta(),

            ColorKt.getCelestePapel(),
            ColorKt.getCelesteTintaSuave(),
            ColorKt.getCelesteVermelhoEscuro(),
            ColorKt.getCelesteBranco(),

            ColorKt.getCelesteLinha(),
            ColorKt.getCelestePapel2(),
            -214427248
    );

    public static final void CelesteTheme(Function2 content, Composer $composer, int $changed) {
        $composer.startRestartGroup(-1884684303);
        int $dirty = $changed;
        // When bits 1 to 2 carry no stability information from the caller, the content lambda is
        // compared directly. A new instance sets 4, and the same one sets 2.
        if (($changed & 6) == 0) {
            $dirty |= $composer.changedInstance(content) ? 4 : 2;
        }
        // With $dirty = 2 the test sees 2 and may skip. With $dirty = 4 it sees 0 and recomposes
        // MaterialTheme.
        if ($composer.shouldExecute(($dirty & 3) != 2, $dirty & 1)) {
            // Shifting by 9 moves the content's change bits from mask 14 into mask 7168, the
            // position MaterialTheme reads for its fourth parameter.
            ThemeComposables.MaterialTheme(CelesteColorScheme, null, TypeKt.getTypography(), content, $composer,
                    $dirty << 9 & 7168 | 6);
        } else {
            $composer.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer.endRestartGroup();
        // A null scope means nothing read during this pass needs a restart, so no restart lambda
        // is registered.
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new ContentRestartLambda($changed, 2, content));
        }
    }

    private static final Unit CelesteTheme$lambda$0(Function2 $content, int $changed, Composer $composer, int it) {
        // ORing in 1 sets bit 0, which is the value shouldExecute receives as its second argument
        // on the rerun.
        CelesteTheme($content, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * This forwards to the private restart body and ignores the trailing int.
     */
    public static Unit celesteThemeRestart(Function2 content, int $changed, Composer composer, int it) {
        return CelesteTheme$lambda$0(content, $changed, composer, it);
    }
}
