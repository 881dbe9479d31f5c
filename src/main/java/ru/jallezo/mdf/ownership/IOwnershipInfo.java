package ru.jallezo.mdf.ownership;

/**
 * Ownership information of one object, as the detailed ownership evaluator service gives it.
 */
public interface IOwnershipInfo {

	/**
	 * True if the object takes part in the synchronisation between the owning applications.
	 */
	boolean isSyncRelevant();
}
