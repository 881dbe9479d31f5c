package ru.jallezo.mdf.ownership;

/**
 * Outcome of a detailed ownership evaluation of an attribute change.
 */
public interface IOwnershipEvaluationResult {

	/**
	 * True if the evaluated attribute change may be made.
	 */
	boolean isAttributeChangeable();
}
