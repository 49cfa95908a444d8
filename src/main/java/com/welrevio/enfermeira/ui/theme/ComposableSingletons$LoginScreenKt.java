/*
 * Supplies the login button's content as one shared composable lambda. A static
 * ComposableLambdaImpl wraps the body, and the getter returns that same instance to every caller.
 * The body writes "Entrar com Google" at 16 sp in semibold weight.
 */
package com.welrevio.enfermeira.ui.theme;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import unnamed.ScopedContentLambda;
import unnamed.TextComposables;

public final class ComposableSingletons$LoginScreenKt {
    public static final ComposableSingletons$LoginScreenKt INSTANCE = new ComposableSingletons$LoginScreenKt();
    /**
     * The lambda is built once when the class loads and is not tracked, so it records no recompose
     * scopes of its own.
     */
    private static Function3 loginButtonContentLambda = new ComposableLambdaImpl(-360479266, false, new ScopedContentLambda(0));

    public static Unit loginButtonContent(RowScope scope, Composer composer, int $changed) {
        return lambda__360479266$lambda$0(scope, composer, $changed);
    }

    private static final Unit lambda__360479266$lambda$0(RowScope scope, Composer $composer, int $changed) {
        // The mask keeps bits 0 and 4. A result of 16 means the caller reports the row scope
        // unchanged and sets no force bit, so the text may be skipped. For example, $changed = 17
        // gives 17 and forces the text to be emitted.
        if ($composer.shouldExecute(($changed & 0x11) != 16, $changed & 1)) {
            TextComposables.Text("Entrar com Google", null, 0L, TextUnitKt.getSp(16), FontWeight.Companion.getSemiBold(), 0L, null, 0L, 0,
                    false, 0, 0, null, $composer, 1597446, 0, 262062);
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public final Function3 getLambda$_360479266$app() {
        return loginButtonContentLambda;
    }
}
