/*
 * Stand-in for the lazy initializer of Compose's text input request: makes the plain input
 * connection of the session's view.
 */
package unnamed;

import android.view.inputmethod.BaseInputConnection;

import kotlin.jvm.functions.Function0;

public final class SessionInitializer implements Function0<BaseInputConnection> {
    public final int kind;
    public final TextInputSession session;

    public SessionInitializer(int kind, TextInputSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public BaseInputConnection invoke() {
        return new BaseInputConnection(session.view, false);
    }
}
