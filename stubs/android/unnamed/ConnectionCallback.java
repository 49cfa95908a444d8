/*
 * Stand-in for the callback that Compose's text input request gives its input connection: it keeps
 * the request that the connection reports to.
 */
package unnamed;

public final class ConnectionCallback {
    public final LegacyTextInputMethodRequest request;

    public ConnectionCallback(LegacyTextInputMethodRequest request) {
        this.request = request;
    }
}
