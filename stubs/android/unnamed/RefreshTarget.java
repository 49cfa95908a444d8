/*
 * Stand-in for Firebase's HeartBeatInfo interface that DefaultHeartBeatController implements (the
 * type only: nothing calls it through this type; the real one asks for getHeartBeatCode, which the
 * fragment has not).
 */
package unnamed;

public interface RefreshTarget {
}
