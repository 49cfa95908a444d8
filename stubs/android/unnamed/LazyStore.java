/*
 * Stand-in for the lazily made Firebase heartbeat storage of DefaultHeartBeatController: holds the
 * context and the storage key; it stores no heartbeats.
 */
package unnamed;

import android.content.Context;

public final class LazyStore {
    public final Context context;
    public final String key;

    public LazyStore(Context context, String key, int kind) {
        this.context = context;
        this.key = key;
    }
}
