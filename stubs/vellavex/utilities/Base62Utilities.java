// Stand-in for the outside library vellavex.utilities (not served by any registry): Base62Utilities, written from its callers.
package vellavex.utilities;

/**
 * Numbers written with the 62 digits 0-9, A-Z, a-z (in this order of value).
 */
public final class Base62Utilities {

	private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private Base62Utilities() {
	}

	/**
	 * Writes a number that is not negative in base 62; zero is "0".
	 */
	public static String toBase62(long value) {
		if (value < 0) {
			throw new IllegalArgumentException("negative value " + value);
		}
		if (value == 0) {
			return "0";
		}
		StringBuilder text = new StringBuilder();
		long rest = value;
		while (rest > 0) {
			text.append(DIGITS.charAt((int) (rest % 62)));
			rest /= 62;
		}
		return text.reverse().toString();
	}

	/**
	 * Reads a number written by {@link #toBase62(long)}.
	 *
	 * @throws NumberFormatException when the text is empty, holds a character that is no base-62
	 *             digit, or the value exceeds a long
	 */
	public static long parseBase62(String text) {
		if (text == null || text.isEmpty()) {
			throw new NumberFormatException("empty base62 number");
		}
		long value = 0;
		for (int i = 0; i < text.length(); i++) {
			int digit = getBase62Digit(text.charAt(i));
			if (digit < 0) {
				throw new NumberFormatException("not a base62 number: " + text);
			}
			if (value > (Long.MAX_VALUE - digit) / 62) {
				throw new NumberFormatException("base62 number too large: " + text);
			}
			value = value * 62 + digit;
		}
		return value;
	}

	/**
	 * Returns the value of one base-62 digit, or -1 when the character is no such digit.
	 */
	public static int getBase62Digit(char digit) {
		return DIGITS.indexOf(digit);
	}
}
