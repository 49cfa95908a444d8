/*
 * Holds eleven shared composable lambdas for the settings screen, each built once at class load
 * and handed out by its getter. Ten of the bodies write fixed Portuguese text: field labels,
 * "Ex.:" sample values, and the "Cancelar" button text. The eleventh draws a search icon whose
 * vector is built on first use and then cached in a static field. Public static wrappers forward
 * to the private bodies. Every body uses the same test to decide whether to emit its content or
 * skip to the end of its group.
 */
package com.welrevio.enfermeira.ui.theme;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.graphics.SolidColor;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.graphics.vector.VectorKt;
import androidx.compose.ui.unit.TextUnitKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import unnamed.BrushFactory;
import unnamed.ColorConstants;
import unnamed.ContentLambda;
import unnamed.IconComposables;
import unnamed.ScopedContentLambda;
import unnamed.SearchIconCache;
import unnamed.TextComposables;
import unnamed.VectorImageBuilder;

public final class ComposableSingletons$SettingsScreenKt {
    public static final ComposableSingletons$SettingsScreenKt INSTANCE = new ComposableSingletons$SettingsScreenKt();
    /**
     * Each ComposableLambdaImpl key matches the number in its getter's name, for example -1189626086
     * and getLambda$_1189626086$app. Keep the pairs matched when adding or renaming one.
     */
    private static Function2 searchIconLambda = new ComposableLambdaImpl(-1189626086, false, new ContentLambda(7));

    /**
     * This is the only lambda in the file that takes a RowScope, so it is a Function3 and uses the
     * three-argument body.
     */
    private static Function3 cancelButtonLambda = new ComposableLambdaImpl(-1314527335, false, new ScopedContentLambda(1));

    private static Function2 hospitalAddressFieldLambda = new ComposableLambdaImpl(-1465975533, false, new ContentLambda(8));

    private static Function2 hospitalNameFieldLambda = new ComposableLambdaImpl(-2000145700, false, new ContentLambda(5));

    private static Function2 hospitalPhoneFieldLambda = new ComposableLambdaImpl(-422187564, false, new ContentLambda(10));

    private static Function2 addressExampleLambda = new ComposableLambdaImpl(-705841294, false, new ContentLambda(9));

    private static Function2 planExampleLambda = new ComposableLambdaImpl(1381734644, false, new ContentLambda(4));

    /**
     * The key 1949913253 must stay equal to the number in getLambda$1949913253$app and in the
     * private body's name. Otherwise callers and bodies no longer line up.
     */
    private static Function2 deviceTokenFieldLambda = new ComposableLambdaImpl(1949913253, false, new ContentLambda(3));

    private static Function2 phoneExampleLambda = new ComposableLambdaImpl(337946675, false, new ContentLambda(11));

    private static Function2 hospitalNameExampleLambda = new ComposableLambdaImpl(552597755, false, new ContentLambda(6));

    private static Function2 socorroInstructionsLambda = new ComposableLambdaImpl(621600405, false, new ContentLambda(12));

    /**
     * Each static wrapper forwards its arguments unchanged to the matching private body. Callers
     * outside this class reach the body through these wrappers.
     */
    public static Unit hospitalAddressLabel(Composer composer, int $changed) {
        return lambda__1465975533$lambda$4(composer, $changed);
    }

    public static Unit deviceTokenLabel(Composer composer, int $changed) {
        return lambda_1949913253$lambda$0(composer, $changed);
    }

    public static Unit hospitalPhoneLabel(Composer composer, int $changed) {
        return lambda__422187564$lambda$6(composer, $changed);
    }

    /**
     * The RowScope is passed through to the body, which does not read it.
     */
    public static Unit cancelButtonContent(RowScope scope, Composer composer, int $changed) {
        return lambda__1314527335$lambda$10(scope, composer, $changed);
    }

    public static Unit searchIcon(Composer composer, int $changed) {
        return lambda__1189626086$lambda$3(composer, $changed);
    }

    public static Unit hospitalNameLabel(Composer composer, int $changed) {
        return lambda__2000145700$lambda$1(composer, $changed);
    }

    public static Unit hospitalNameExample(Composer composer, int $changed) {
        return lambda_552597755$lambda$2(composer, $changed);
    }

    public static Unit socorroInstructionsLabel(Composer composer, int $changed) {
        return lambda_621600405$lambda$8(composer, $changed);
    }

    public static Unit phoneExample(Composer composer, int $changed) {
        return lambda_337946675$lambda$7(composer, $changed);
    }

    public static Unit addressExample(Composer composer, int $changed) {
        return lambda__705841294$lambda$5(composer, $changed);
    }

    public static Unit planExample(Composer composer, int $changed) {
        return lambda_1381734644$lambda$9(composer, $changed);
    }

    /**
     * The skip test here recurs in each no-argument body. When $changed & 3 equals 2, the caller
     * reports nothing changed, and the composer may skip to the group end. For example, $changed =
     * 2 skips, while 3 or 0 gives a value other than 2 and emits the text.
     */
    private static final Unit lambda_1381734644$lambda$9(Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            // Only the text and the composer are set. The zeros and nulls leave color, size and
            // the other styles at the Text defaults, so these labels inherit the theme's text
            // style.
            TextComposables.Text("Ex.: Plano Bradesco Sa\u00fade Quarto 12", null, 0L, 0L, null, 0L, null, 0L, 0, false,
                    0, 0, null, $composer, 6, 0, 262142);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This body writes the device token label.
     */
    private static final Unit lambda_1949913253$lambda$0(Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            TextComposables.Text("Token do aparelho", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                    $composer, 6, 0, 262142);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This body shows a sample phone number as an example of the expected format.
     */
    private static final Unit lambda_337946675$lambda$7(Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            TextComposables.Text("Ex.: (11) 3333-4444", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                    $composer, 6, 0, 262142);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This body shows a sample hospital name.
     */
    private static final Unit lambda_552597755$lambda$2(Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            TextComposables.Text("Ex.: Hospital S\u00e3o Lucas", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                    $composer, 6, 0, 262142);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This body writes the label for the help and insurance instructions field.
     */
    private static final Unit lambda_621600405$lambda$8(Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            TextComposables.Text("Orienta\u00e7\u00f5es de Socorro / Conv\u00eanio", null, 0L, 0L, null, 0L, null, 0L,
                    0, false, 0, 0, null, $composer, 6, 0, 262142);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1189626086$lambda$3(Composer $composer, int $changed) {
        // The icon and its cache are touched only when the body runs. A skipped pass leaves the
        // cache as it was.
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            // Build the search icon vector once and cache it for later compositions
            ImageVector icon = SearchIconCache.cachedIcon;
            // The check is for null only, so the first composition that gets here pays the cost of
            // building the path. Every later one reuses the ImageVector stored in
            // SearchIconCache.cachedIcon.
            if (icon == null) {
                // The builder is given 24 for each dimension, matching the 0 to 24 coordinate
                // range used by the path below.
                ImageVector.Builder builder = VectorImageBuilder.Builder("Filled.Search", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0,
                        false, 96);
                int fillType = VectorKt.getDefaultFillType();
                SolidColor brush = BrushFactory.SolidColor(ColorConstants.DEFAULT_FILL);
                // The first subpath traces the outer ring of the lens, a circle of radius 6.5
                // around (9.5, 9.5) since it spans 3 to 16 on both axes. It also traces the
                // handle, which runs out toward (20.49, 19).
                PathBuilder path = new PathBuilder();
                path.moveTo(15.5F, 14.0F);
                path.horizontalLineToRelative(-0.79F);
                path.lineToRelative(-0.28F, -0.27F);
                path.curveTo(15.41F, 12.59F, 16.0F, 11.11F, 16.0F, 9.5F);
                path.curveTo(16.0F, 5.91F, 13.09F, 3.0F, 9.5F, 3.0F);
                path.reflectiveCurveTo(3.0F, 5.91F, 3.0F, 9.5F);
                path.reflectiveCurveTo(5.91F, 16.0F, 9.5F, 16.0F);
                path.curveToRelative(1.61F, 0.0F, 3.09F, -0.59F, 4.23F, -1.57F);
                path.lineToRelative(0.27F, 0.28F);
                path.verticalLineToRelative(0.79F);
                path.lineToRelative(5.0F, 4.99F);
                path.lineTo(20.49F, 19.0F);
                path.lineToRelative(-4.99F, -5.0F);
                path.close();
                // The second subpath traces the inner circle of the lens, radius 4.5 around the
                // same center, spanning 5 to 14.
                path.moveTo(9.5F, 14.0F);
                path.curveTo(7.01F, 14.0F, 5.0F, 11.99F, 5.0F, 9.5F);
                path.reflectiveCurveTo(7.01F, 5.0F, 9.5F, 5.0F);
                path.reflectiveCurveTo(14.0F, 7.01F, 14.0F, 9.5F);
                path.reflectiveCurveTo(11.99F, 14.0F, 9.5F, 14.0F);
                path.close();
                VectorImageBuilder.addPath(builder, path.getNodes(), brush);
                icon = builder.build();
                // Storing the icon only after build() finishes means the cache never holds a
                // vector that is only partly built.
                SearchIconCache.cachedIcon = icon;
            }
            // The icon is tinted with the screen's soft ink color from SettingsScreenKt rather
            // than the brush color set on the path.
            IconComposables.Icon(icon, null, null, SettingsScreenKt.getTintaSuave(), $composer, 3120, 4);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit lambda__1314527335$lambda$10(RowScope scope, Composer $composer, int $changed) {
        // Same test as in the login button. Bits 0 and 4 are checked, and 16 allows a skip.
        if ($composer.shouldExecute(($changed & 0x11) != 16, $changed & 1)) {
            // Unlike the plain labels, this sets an explicit color from
            // SettingsScreenKt.getTinta() and a size of 17 sp.
            TextComposables.Text("Cancelar", null, SettingsScreenKt.getTinta(), TextUnitKt.getSp(17), null, 0L, null, 0L, 0,
                    false, 0, 0, null, $composer, 24966, 0, 262122);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This body writes the label for the full hospital address field.
     */
    private static final Unit lambda__1465975533$lambda$4(Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            TextComposables.Text("Endere\u00e7o Completo do Hospital", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    null, $composer, 6, 0, 262142);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This body writes the label for the hospital or unit name field.
     */
    private static final Unit lambda__2000145700$lambda$1(Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            TextComposables.Text("Nome do Hospital ou Unidade", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    null, $composer, 6, 0, 262142);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This body writes the label for the hospital phone or emergency number field.
     */
    private static final Unit lambda__422187564$lambda$6(Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            TextComposables.Text("Telefone / Emerg\u00eancia do Hospital", null, 0L, 0L, null, 0L, null, 0L, 0, false,
                    0, 0, null, $composer, 6, 0, 262142);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * This body shows a sample street address.
     */
    private static final Unit lambda__705841294$lambda$5(Composer $composer, int $changed) {
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            TextComposables.Text("Ex.: Av. Paulista, 1000 - Bela Vista, SP", null, 0L, 0L, null, 0L, null, 0L, 0,
                    false, 0, 0, null, $composer, 6, 0, 262142);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Each getter returns the same static instance on every call. Callers share one lambda per key
     * instead of building a new one.
     */
    public final Function2 getLambda$_1189626086$app() {
        return searchIconLambda;
    }

    /**
     * This is the only getter typed Function3, because its lambda takes a RowScope.
     */
    public final Function3 getLambda$_1314527335$app() {
        return cancelButtonLambda;
    }

    public final Function2 getLambda$_1465975533$app() {
        return hospitalAddressFieldLambda;
    }

    public final Function2 getLambda$_2000145700$app() {
        return hospitalNameFieldLambda;
    }

    public final Function2 getLambda$_422187564$app() {
        return hospitalPhoneFieldLambda;
    }

    public final Function2 getLambda$_705841294$app() {
        return addressExampleLambda;
    }

    public final Function2 getLambda$1381734644$app() {
        return planExampleLambda;
    }

    public final Function2 getLambda$1949913253$app() {
        return deviceTokenFieldLambda;
    }

    public final Function2 getLambda$337946675$app() {
        return phoneExampleLambda;
    }

    public final Function2 getLambda$552597755$app() {
        return hospitalNameExampleLambda;
    }

    public final Function2 getLambda$621600405$app() {
        return socorroInstructionsLambda;
    }
}
