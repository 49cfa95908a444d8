/*
 * Stand-in for the Firebase heartbeat tasks of DefaultHeartBeatController (kind 0 builds the
 * header, kind 1 records a heartbeat). LazyStore keeps no heartbeats, so the header is empty and
 * nothing is recorded.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class LoaderTask implements Callable<Object> {
    public final int kind;
    public final DefaultHeartBeatController controller;

    public LoaderTask(int kind, DefaultHeartBeatController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public Object call() {
        return kind == 0 ? "" : null;
    }
}
