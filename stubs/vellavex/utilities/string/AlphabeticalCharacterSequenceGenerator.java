// Stand-in for the outside library vellavex.utilities.string (not served by any registry): AlphabeticalCharacterSequenceGenerator, written from its callers.
package vellavex.utilities.string;

/**
 * Generates the letter sequences a, b, ..., z, aa, ab, ..., az, ba, ..., zz, aaa, ... one after
 * the other.
 */
public class AlphabeticalCharacterSequenceGenerator {

	private long count;

	/**
	 * Returns the next sequence; the first call returns "a".
	 */
	public String getNextSequence() {
		long rest = count++;
		StringBuilder sequence = new StringBuilder();
		do {
			sequence.append((char) ('a' + (rest % 26)));
			rest = rest / 26 - 1;
		} while (rest >= 0);
		return sequence.reverse().toString();
	}
}
