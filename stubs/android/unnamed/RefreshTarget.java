/*
 * Stand-in for Firebase's heartbeat info interface that UnlockAwareLoader implements (the type only:
 * nothing calls it through this type).
 */
package unnamed;

public interface RefreshTarget {
}
