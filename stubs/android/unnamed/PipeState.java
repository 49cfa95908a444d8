/*
 * Stand-in for the state of an okio pipe that DeflaterSink's pipe branch (kind 1) writes to: the
 * sink its writes are handed on to, and the state (3 once the sink side is closed).
 */
package unnamed;

public final class PipeState {
    public Object target;
    public int state;
}
