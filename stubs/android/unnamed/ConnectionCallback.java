/*
 * Stand-in for the callback that Compose's text input request gives its input connection: it keeps
 * the session that the connection reports to.
 */
package unnamed;

public final class ConnectionCallback {
    public final TextInputSession session;

    public ConnectionCallback(TextInputSession session) {
        this.session = session;
    }
}
