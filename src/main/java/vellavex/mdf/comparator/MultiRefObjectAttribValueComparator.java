package vellavex.mdf.comparator;

import vellavex.utilities.comparator.NaturalStringComparator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A Compound Comparator for {@link RefObjectAttribValueComparator} for
 * multiple attributes.
 *
 * @param <T>
 *            the RefObject or class
 */
public class MultiRefObjectAttribValueComparator<T> extends NaturalStringComparator<T>
		implements Comparator<T> {

	/** The comparators from which we are composed. */
	private List<RefObjectAttribValueComparator<T>> comparators;

	/**
	 * Instantiates a new multi ref object attrib value comparator.
	 *
	 * @param comparatorSettings
	 *            list of comparator settings, where the different attributes are
	 *            given
	 */
	public MultiRefObjectAttribValueComparator(List<ComparatorSettings> comparatorSettings) {
		// With null settings the comparator list stays null, and compare or compareNatural will
		// then throw a NullPointerException. An empty list makes every pair compare as equal.
		if (comparatorSettings == null) {
			return;
		}
		this.comparators = new ArrayList<>();
		// List order is sort priority: the first settings entry is the primary key, and later
		// entries only break ties.
		for (ComparatorSettings settings : comparatorSettings) {
			comparators.add(new RefObjectAttribValueComparator<>(settings));
		}
	}

	/**
	 * See {@link Comparator#compare(Object, Object)}.
	 *
	 * @param o1
	 *            the first object to compare
	 * @param o2
	 *            the second object to compare
	 * @return the result of the first comparator that does not consider both equal
	 */
	@Override
	public int compare(T o1, T o2) {
		// Stays 0 when there are no comparators or all of them report equal.
		int result = 0;
		// On first non matching comparator finished (empty objects are also compared
		// if there are no values!)
		for (RefObjectAttribValueComparator<T> refObjectNameComparator : comparators) {
			result = refObjectNameComparator.compare(o1, o2);
			if (result != 0) {
				return result;
			}
		}
		return result;
	}

	/**
	 * Compares two strings naturally with each contained comparator in turn.
	 *
	 * @param collator
	 *            The collator used for comparing
	 * @param val1
	 *            first value
	 * @param val2
	 *            second value
	 * @param locale
	 *            true if comparing case sensitively
	 * @return the result of the first comparator that does not consider both equal
	 */
	@Override
	public int compareNatural(final Collator collator, final String val1,
			final String val2, final boolean locale) {

		// Each inner comparator compares the same raw strings. Inner settings such as ascending
		// are not applied here, since compareNatural does not invert.
		int result = 0;
		// On first non matching comparator finished (empty objects are also compared
		// if there are no values!)
		for (RefObjectAttribValueComparator<T> refObjectNameComparator : comparators) {
			result = refObjectNameComparator.compareNatural(collator, val1, val2, locale);
			if (result != 0) {
				return result;
			}
		}
		return result;
	}

}
