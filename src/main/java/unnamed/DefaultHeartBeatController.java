/*
 * Schedules heartbeat work on the given executor as LoaderTask jobs over this controller, mode 0
 * for the header and mode 1 for registering. Both paths check UserManager.isUserUnlocked first and
 * schedule nothing while the user is locked.
 */
package unnamed;

import android.content.Context;
import android.os.UserManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.heartbeatinfo.HeartBeatController;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;

public final class DefaultHeartBeatController implements HeartBeatController, RefreshTarget {
  public final LazyStore storage;
  public final Set listeners;
  public final Executor executor;
  public final Provider userAgentProvider;
  public final Context context;

  public final Task getHeartBeatsHeader() {
    UserManager systemService = context.getSystemService(UserManager.class);
    // Before the user unlocks, the header is a finished task holding an empty string and the
    // executor is not used.
    if (!systemService.isUserUnlocked()) {
      return Tasks.forResult("");
    }
    LoaderTask callable = new LoaderTask(0, this);
    return Tasks.call(executor, callable);
  }

  public final void registerHeartBeat() {
    // With no listeners, or while locked, nothing is scheduled; the tasks made here are not
    // returned to the caller.
    if (listeners.size() <= 0) {
      Tasks.forResult(null);
    } else {
      UserManager systemService = context.getSystemService(UserManager.class);
      if (systemService.isUserUnlocked()) {
        LoaderTask callable = new LoaderTask(1, this);
        Tasks.call(executor, callable);
      } else {
        Tasks.forResult(null);
      }
    }
  }

  public DefaultHeartBeatController(Context context, String persistenceKey, Set listeners, Provider userAgentProvider, Executor executor) {
    this.storage = new LazyStore(context, persistenceKey, 1);
    this.listeners = listeners;
    this.executor = executor;
    this.userAgentProvider = userAgentProvider;
    this.context = context;
  }
}
