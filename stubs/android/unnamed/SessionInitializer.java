/*
 * Stand-in for the lazy initializer of Compose's text input request: makes the plain input
 * connection of the request's view.
 */
package unnamed;

import android.view.inputmethod.BaseInputConnection;

import kotlin.jvm.functions.Function0;

public final class SessionInitializer implements Function0<BaseInputConnection> {
    public final int kind;
    public final LegacyTextInputMethodRequest request;

    public SessionInitializer(int kind, LegacyTextInputMethodRequest request) {
        this.kind = kind;
        this.request = request;
    }

    @Override
    public BaseInputConnection invoke() {
        return new BaseInputConnection(request.view, false);
    }
}
