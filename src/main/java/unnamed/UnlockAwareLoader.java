package unnamed;

import android.content.Context;
import android.os.UserManager;

import java.util.Set;
import java.util.concurrent.Executor;

public final class UnlockAwareLoader implements ResultLoader, RefreshTarget {
  public final LazyStore storage;
  public final Set listeners;
  public final Executor executor;
  public final SettingsProvider settings;
  public final Context context;

  public final PendingResult loadIfUnlocked() {
    UserManager systemService = (UserManager) context.getSystemService(UserManager.class);
    if (!systemService.isUserUnlocked()) {
      return TaskUtils.completed("");
    }
    LoaderTask callable = new LoaderTask(0, this);
    return TaskUtils.submit(executor, callable);
  }

  public final void refreshIfUnlocked() {
    if (listeners.size() <= 0) {
      TaskUtils.completed(null);
    } else {
      UserManager systemService = (UserManager) context.getSystemService(UserManager.class);
      if (systemService.isUserUnlocked()) {
        LoaderTask callable = new LoaderTask(1, this);
        TaskUtils.submit(executor, callable);
      } else {
        TaskUtils.completed(null);
      }
    }
  }

  public UnlockAwareLoader(Context context, String firebaseApp, Set listeners, SettingsProvider settings, Executor executor) {
    this.storage = new LazyStore(context, firebaseApp, 1);
    this.listeners = listeners;
    this.executor = executor;
    this.settings = settings;
    this.context = context;
  }
}
