package com.welrevio.enfermeira.ui.theme;

import unnamed.BinaryFunction;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.ContentRestartLambda;
import unnamed.ListFactory;
import unnamed.RestartScope;
import unnamed.ThemeColorFactory;
import unnamed.ThemeColors;
import unnamed.ThemeComposables;
import unnamed.UnitResult;

public final class ThemeKt {
    /**
     * The colors are matched to roles by position only. Since every argument is a long, swapping
     * two rows still compiles but silently gives those roles each other's colors.
     */
    private static final ThemeColors CelesteColorScheme = ThemeColorFactory.createScheme(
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

    public static final void CelesteTheme(BinaryFunction content, Composer composer, int $changed) {
        ComposerImpl $composer = (ComposerImpl) composer;
        $composer.startRestartGroup(-1884684303);
        int $dirty = $changed;
        // The instance comparison runs only when the caller has not already supplied content's
        // bits (mask 6). A result of 4 marks content as changed and 2 as unchanged.
        if (($changed & 6) == 0) {
            $dirty |= $composer.changedInstance(content) ? 4 : 2;
        }
        if ($composer.shouldExecute($dirty & 1, ($dirty & 3) != 2)) {
            ThemeComposables.MaterialTheme(CelesteColorScheme, null, TypeKt.getTypography(), content, $composer,
                    $dirty << 9 & 7168 | 6);
        } else {
            $composer.skipToGroupEnd();
        }
        // When the returned scope is null, no restart is registered. Otherwise the restart reruns
        // CelesteTheme with the original $changed and content.
        RestartScope endRestartGroup = $composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.block = new ContentRestartLambda($changed, 2, content);
        }
    }

    private static final UnitResult CelesteTheme$lambda$0(BinaryFunction $content, int $changed, Composer $composer, int it) {
        // ORing in 1 sets bit 0, which is the value shouldExecute receives as its first argument
        // on the rerun.
        CelesteTheme($content, $composer, ListFactory.updateChangedFlags($changed | 1));
        return UnitResult.INSTANCE;
    }

    public static UnitResult celesteThemeRestart(BinaryFunction content, int $changed, Composer composer, int it) {
        return CelesteTheme$lambda$0(content, $changed, composer, it);
    }
}
