package unnamed;

public final class HexUtils {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Two lower-case hex digits a byte: a 16-byte id gives 32 characters.
	 */
	public static String toHex(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
			hex[2 * i + 1] = DIGITS[bytes[i] & 0xF];
		}
		return new String(hex);
	}
}
