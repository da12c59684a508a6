/*
 * Abstract callbacks for element ends, attribute sets given as a StringMap, and character runs
 * with their length.
 */
package unnamed;

public abstract class ResponseHandler {
	public abstract void onElementEnd(final String name);

	public abstract void onAttributes(final String name, final StringMap attributes);

	public abstract void onCharacters(final char[] chars, final int length);
}
