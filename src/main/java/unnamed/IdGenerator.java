/*
 * Hands out increasing int ids from 0; synchronization keeps concurrent calls distinct.
 */
package unnamed;

public class IdGenerator {
	private static int counter = 0;
	
	public static synchronized int nextId() {
		return counter++;
	}
}
