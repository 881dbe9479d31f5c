package vellavex.mdf.comparator;

/**
 * For the {@link MultiRefObjectAttribValueComparator}, these
 * are the set of properties of the comparator. 
 * Please see {@link RefObjectAttribValueComparator}.
 */
public class ComparatorSettings {

	/** The attribute name. */
	private String _attributeName;
	
	/** The ascending. */
	private boolean ascending;
	
	/** The numeric type. */
	private int numericType;
	
	/** The case sensitive. */
	private boolean caseSensitive;
	
	/**
	 * Gets the attribute name.
	 *
	 * @return the attribute name
	 */
	protected String getAttributeName() {
		// May be null. RefObjectAttribValueComparator then treats every value as null, so all
		// objects compare equal.
		return _attributeName;
	}

	/**
	 * Sets the attribute name.
	 *
	 * @param attributeName the new attribute name
	 */
	protected void setAttributeName(String attributeName) {
		this._attributeName = attributeName;
	}

	/**
	 * Checks if is ascending.
	 *
	 * @return true, if is ascending
	 */
	protected boolean isAscending() {
		return ascending;
	}

	/**
	 * Sets the ascending.
	 *
	 * @param ascending the new ascending
	 */
	protected void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	/**
	 * Gets the numeric type.
	 *
	 * @return the numeric type
	 */
	protected int getNumericType() {
		return numericType;
	}

	/**
	 * Sets the numeric type.
	 *
	 * @param numericType the new numeric type
	 */
	protected void setNumericType(int numericType) {
		// Expected to be RefObjectNameComparator.STRING_COMPARE or NATURAL_COMPARE. Any other
		// value falls back to plain string compare, because only 1 selects natural sorting.
		this.numericType = numericType;
	}

	/**
	 * Checks if is case sensitive.
	 *
	 * @return true, if is case sensitive
	 */
	protected boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * Sets the case sensitive.
	 *
	 * @param caseSensitive the new case sensitive
	 */
	protected void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Instantiates a new comparator settings.
	 *
	 * @param attributeName the attribute name
	 * @param ascending the ascending
	 * @param numericType the numeric type
	 * @param caseSensitive the case sensitive
	 */
	public ComparatorSettings(String attributeName, boolean ascending,
			int numericType, boolean caseSensitive) {
		// Settings are read once, when a comparator is built. Changing them afterwards does not
		// affect comparators that already exist.
		super();
		this._attributeName = attributeName;
		this.ascending = ascending;
		this.numericType = numericType;
		this.caseSensitive = caseSensitive;
	}
}
