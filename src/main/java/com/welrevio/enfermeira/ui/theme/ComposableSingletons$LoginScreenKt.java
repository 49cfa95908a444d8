package com.welrevio.enfermeira.ui.theme;

import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.ContentScope;
import unnamed.FontWeights;
import unnamed.RestartableLambda;
import unnamed.ScopedContentLambda;
import unnamed.TernaryFunction;
import unnamed.TextComposables;
import unnamed.TextUnits;
import unnamed.UnitResult;

public final class ComposableSingletons$LoginScreenKt {
    public static final ComposableSingletons$LoginScreenKt INSTANCE = new ComposableSingletons$LoginScreenKt();
    /**
     * Created once and held in a static field, so every composition reuses the same lambda
     * instance.
     */
    private static TernaryFunction loginButtonContentLambda = new RestartableLambda(-360479266, new ScopedContentLambda(0), false);

    public static UnitResult loginButtonContent(ContentScope scope, Composer composer, int $changed) {
        return lambda__360479266$lambda$0(scope, composer, $changed);
    }

    private static final UnitResult lambda__360479266$lambda$0(ContentScope scope, Composer composer, int $changed) {
        ComposerImpl $composer = (ComposerImpl) composer;
        // This lambda takes a ContentScope, so it tests mask 0x11 against 16 instead of 3 against
        // 2. The text is emitted unless the flags report no change and the composer allows
        // skipping.
        if ($composer.shouldExecute($changed & 1, ($changed & 0x11) != 16)) {
            TextComposables.text("Entrar com Google", null, 0L, TextUnits.sp(16), FontWeights.BUTTON, 0L, null, 0L, 0,
                    false, 0, 0, null, $composer, 1597446, 0, 262062);
        } else {
            $composer.skipToGroupEnd();
        }
        return UnitResult.INSTANCE;
    }

    public final TernaryFunction getLambda$_360479266$app() {
        return loginButtonContentLambda;
    }
}
