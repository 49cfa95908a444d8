package unnamed;

import android.content.Context;
import android.os.UserManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;

public final class UnlockAwareLoader implements ResultLoader, RefreshTarget {
  public final LazyStore storage;
  public final Set listeners;
  public final Executor executor;
  public final Provider settings;
  public final Context context;

  public final Task loadIfUnlocked() {
    UserManager systemService = (UserManager) context.getSystemService(UserManager.class);
    if (!systemService.isUserUnlocked()) {
      return Tasks.forResult("");
    }
    LoaderTask callable = new LoaderTask(0, this);
    return Tasks.call(executor, callable);
  }

  public final void refreshIfUnlocked() {
    if (listeners.size() <= 0) {
      Tasks.forResult(null);
    } else {
      UserManager systemService = (UserManager) context.getSystemService(UserManager.class);
      if (systemService.isUserUnlocked()) {
        LoaderTask callable = new LoaderTask(1, this);
        Tasks.call(executor, callable);
      } else {
        Tasks.forResult(null);
      }
    }
  }

  public UnlockAwareLoader(Context context, String firebaseApp, Set listeners, Provider settings, Executor executor) {
    this.storage = new LazyStore(context, firebaseApp, 1);
    this.listeners = listeners;
    this.executor = executor;
    this.settings = settings;
    this.context = context;
  }
}
