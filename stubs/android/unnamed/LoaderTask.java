/*
 * Stand-in for the Firebase heartbeat tasks of UnlockAwareLoader (kind 0 builds the header, kind 1
 * records a heartbeat). LazyStore keeps no heartbeats, so the header is empty and nothing is recorded.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class LoaderTask implements Callable<Object> {
    public final int kind;
    public final UnlockAwareLoader loader;

    public LoaderTask(int kind, UnlockAwareLoader loader) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public Object call() {
        return kind == 0 ? "" : null;
    }
}
