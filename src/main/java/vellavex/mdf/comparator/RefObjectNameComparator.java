package vellavex.mdf.comparator;

import vellavex.utilities.comparator.NaturalStringComparator;

import java.text.Collator;
import java.util.Comparator;

import javax.jmi.reflect.RefObject;

/**
 * A RefObject comparator which uses the element name for comparing. If any
 * other value should be compared, use RefObjectAttribValueComparator.
 *
 * @param <T>
 *            the RefObject or the class
 */
public class RefObjectNameComparator<T> extends NaturalStringComparator<T>
		implements Comparator<T> {

	/** The Constant collator that is used for String comparing. */
	private static final Collator collator = Collator.getInstance();

	/** The Constant STRING_COMPARE specifies a normal alphanumerical sorting. */
	public static final int STRING_COMPARE = 0;

	/** The Constant NATURAL_COMPARE specifies a natural sorting. */
	public static final int NATURAL_COMPARE = 1;

	/** Only string or natural. */
	private int _type;

	/** If the sorting should be case sensitive. */
	private boolean caseSensitive = true;

	/**
	 * Instantiates a new ref object name comparator with NATURAL_COMPARE and
	 * case sensitive.
	 */
	public RefObjectNameComparator() {
		// Defaults to natural sorting and case-sensitive comparison.
		this(NATURAL_COMPARE);
	}

	/**
	 * Instantiates a new ref object name comparator with param type and case
	 * sensitive.
	 *
	 * @param pType
	 *            the p type
	 */
	public RefObjectNameComparator(final int pType) {
		super();
		this._type = pType;
	}

	/**
	 * Instantiates a new ref object name comparator with type and case sensitive
	 * boolean (ignore or not).
	 *
	 * @param pType
	 *            defines Natural or String compare
	 * @param argCaseSensitive
	 *            true if case sensitive
	 */
	public RefObjectNameComparator(final int pType, final boolean argCaseSensitive) {
		super();
		this._type = pType;
		this.caseSensitive = argCaseSensitive;
	}

	/**
	 * See {@link Comparator#compare(Object, Object)}.
	 *
	 * @param o1
	 *            the first object to compare
	 * @param o2
	 *            the second object to compare
	 * @return the result of the compare
	 */
	@Override
	public int compare(T o1, T o2) {
		String val1 = null;
		String val2 = null;
		// Both arguments must be RefObjects to be compared by value. A mixed pair falls to the
		// last branch and compares as equal.
		if (o1 instanceof RefObject && o2 instanceof RefObject) {
			final RefObject rO1 = (RefObject) o1;
			final RefObject rO2 = (RefObject) o2;
			val1 = getValueToCompare(rO1);
			val2 = getValueToCompare(rO2);
			if (val1 == null && val2 == null) {
				return 0;
			}
			// A null value always sorts before a non-null one, and two nulls are equal.
			if (val1 == null) {
				return -1;
			}
			if (val2 == null) {
				return 1;
			}
		} else if (o1 instanceof String && o2 instanceof String) {
			val1 = (String) o1;
			val2 = (String) o2;
		} else {
			// Two empty strings compare as 0, so pairs of unsupported types, or null arguments,
			// are treated as equal.
			val1 = "";
			val2 = "";
		}
		// Only _type == 1 (NATURAL_COMPARE) selects natural sorting. Every other value uses
		// String.compareTo, or compareToIgnoreCase when not case sensitive.
		return (_type == 1) ? compareNatural(collator, val1, val2, caseSensitive) : caseSensitive ? val1
				.compareTo(val2) : val1.compareToIgnoreCase(val2);
	}

	/**
	 * Gets the value for the name.
	 *
	 * @param object
	 *            the object
	 * @return the value to compare
	 */
	protected String getValueToCompare(RefObject object) {
		if (object == null) {
			return null;
		}
		// The JMI element name is the default sort key. Subclasses override this method to sort by
		// another value.
		return object.refGetElementName();
	}
}
