package vellavex.mdf.comparator;

import javax.jmi.reflect.RefObject;

/**
 * A RefObject comparator which uses an attribute value for comparing.
 *
 * @param <T>
 *            RefObject or class
 */
public class RefObjectAttribValueComparator<T> extends RefObjectNameComparator<T> {

	/** Name of the attribute to check the value for. */
	private String _attributeName;

	/** True if it is ascending (not if not). */
	private boolean ascending;

	/**
	 * Instantiates a new ref object attribute value comparator from the given
	 * settings.
	 *
	 * @param settings
	 *            the comparator settings
	 */
	public RefObjectAttribValueComparator(ComparatorSettings settings) {
		// Only numeric type and case sensitivity go to the name comparator. The ascending flag is
		// applied here, in compare, by inverting the result.
		super(settings.getNumericType(), settings.isCaseSensitive());
		this._attributeName = settings.getAttributeName();
		this.ascending = settings.isAscending();
	}

	/**
	 * Instantiates a new ref object attribute value comparator.
	 *
	 * @param pAttributeName
	 *            the attribute name to use
	 * @param pAscending
	 *            true if ascending - false if not
	 * @param argNumericType
	 *            the numeric type to compare if they are alphanumerical
	 * @param argCaseSensitive
	 *            is it case-sensitive?
	 */
	public RefObjectAttribValueComparator(final String pAttributeName, final boolean pAscending,
			final int argNumericType, final boolean argCaseSensitive) {
		super(argNumericType, argCaseSensitive);
		this._attributeName = pAttributeName;
		this.ascending = pAscending;
	}

	/**
	 * See {@link java.util.Comparator#compare(Object, Object)}.
	 *
	 * @param o1
	 *            the first object to compare
	 * @param o2
	 *            the second object to compare
	 * @return the result of the compare (inverted if descending)
	 */
	@Override
	public int compare(T o1, T o2) {
		int compare = super.compare(o1, o2);
		if (!ascending) {
			// Negating reverses the order. Null ordering is reversed as well, so in descending
			// order objects without a value sort last instead of first.
			compare = compare * (-1);
		}
		return compare;
	}

	/**
	 * Gets the value to compare.
	 *
	 * @param object
	 *            the object
	 * @return the value to compare
	 */
	@Override
	protected String getValueToCompare(RefObject object) {
		if (object == null || _attributeName == null) {
			return null;
		}
		Object attributeValue = null;
		try {
			// refGetValue throws IllegalArgumentException for an attribute the object's class does
			// not have. That case is treated the same as a missing value.
			attributeValue = object.refGetValue(_attributeName);
		} catch (IllegalArgumentException e) {
			// Could be in case if not existent
		}
		if (attributeValue != null) {
			// Non-string attribute values are compared through their toString form. For example,
			// the numbers 10 and 9 compare as "10" and "9".
			return attributeValue.toString();
		}
		return null;
	}

}
