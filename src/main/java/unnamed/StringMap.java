/*
 * Small map kept in parallel key and value arrays, filled up to size and searched linearly.
 */
package unnamed;

public final class StringMap {
	public String[] keys = new String[20];
	public String[] values = new String[20];
	private int size = 0;

	public String get(final String key) {
		String result = null;
		final int count = this.size;
		final String[] keys = this.keys;
		for (int i = 0; i < count; ++i) {
			// The first matching key wins and put never checks for duplicates, so an earlier entry
			// hides a later one with the same key; no match gives null.
			if (keys[i].equals(key)) {
				result = this.values[i];
				break;
			}
		}
		return result;
	}

	public void clear() {
		// Only size is reset; old references stay in the arrays until they are overwritten.
		this.size = 0;
	}

	void put(final String key, final String value) {
		this.keys[this.size] = key;
		this.values[this.size] = value;
		++this.size;
		// The arrays grow as soon as they fill, so the next put always has a slot: at size 20 both
		// become 40 long.
		if (this.size >= this.keys.length) {
			String[] newKeys = new String[this.size << 1];
			System.arraycopy(this.keys, 0, newKeys, 0, this.size);
			this.keys = newKeys;
			String[] newValues = new String[this.size << 1];
			System.arraycopy(this.values, 0, newValues, 0, this.size);
			this.values = newValues;
		}
	}
}
