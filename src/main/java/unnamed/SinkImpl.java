/*
 * Final Sink implementation whose body declares no members.
 */
package unnamed;

public final class SinkImpl implements Sink {

}
