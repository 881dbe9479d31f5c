// Stand-in for the outside library vellavex.utilities.comparator (not served by any registry): NaturalStringComparator, written from its callers.
package vellavex.utilities.comparator;

import java.math.BigInteger;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Base of comparators that sort texts naturally: runs of digits compare by their numeric value
 * ("item2" before "item10"), the other parts with the collator.
 */
public abstract class NaturalStringComparator<T> implements Comparator<T> {

	/**
	 * Compares two texts naturally.
	 *
	 * @param collator compares the parts that are not digits; when null they compare by char value
	 * @param caseSensitive false to ignore the case of letters
	 */
	public int compareNatural(final Collator collator, final String val1, final String val2, final boolean caseSensitive) {
		String text1 = caseSensitive ? val1 : val1.toLowerCase(Locale.ROOT);
		String text2 = caseSensitive ? val2 : val2.toLowerCase(Locale.ROOT);
		int pos1 = 0;
		int pos2 = 0;
		while (pos1 < text1.length() && pos2 < text2.length()) {
			boolean digits1 = Character.isDigit(text1.charAt(pos1));
			boolean digits2 = Character.isDigit(text2.charAt(pos2));
			int end1 = chunkEnd(text1, pos1, digits1);
			int end2 = chunkEnd(text2, pos2, digits2);
			String chunk1 = text1.substring(pos1, end1);
			String chunk2 = text2.substring(pos2, end2);
			int result;
			if (digits1 && digits2) {
				result = new BigInteger(chunk1).compareTo(new BigInteger(chunk2));
				if (result == 0) {
					// equal values: fewer leading zeros first
					result = Integer.compare(chunk1.length(), chunk2.length());
				}
			} else if (collator != null) {
				result = collator.compare(chunk1, chunk2);
			} else {
				result = chunk1.compareTo(chunk2);
			}
			if (result != 0) {
				return result;
			}
			pos1 = end1;
			pos2 = end2;
		}
		return Integer.compare(text1.length() - pos1, text2.length() - pos2);
	}

	private static int chunkEnd(String text, int start, boolean digits) {
		int end = start;
		while (end < text.length() && Character.isDigit(text.charAt(end)) == digits) {
			end++;
		}
		return end;
	}
}
