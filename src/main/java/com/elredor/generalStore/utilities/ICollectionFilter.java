package com.elredor.generalStore.utilities;

/**
 * Decides which elements a filtered collection, set, map or iterator shows.
 */
public interface ICollectionFilter {

	/**
	 * @return true if the element is shown.
	 */
	boolean passes(Object obj);

	/**
	 * Drops all references the filter holds to model elements.
	 */
	void detachModelReferences();
}
