package ru.jallezo.mdf.ownership.impl;

/**
 * Base of the evaluators that decide from an ownership validation info whether a change is
 * allowed; each subclass applies its own rules in evaluate.
 */
public abstract class AbstractOwnershipEvaluator {

	/**
	 * Set once by the constructor and never reassigned; subclasses read it in evaluate.
	 */
	protected final IOwnershipValidationInfo _validateInfo;

	/**
	 * The info is stored as given, without a null check.
	 */
	public AbstractOwnershipEvaluator(IOwnershipValidationInfo info) {
		_validateInfo = info;
	}

	/**
	 * Returns true if the change described by the validation info is allowed.
	 */
	public abstract boolean evaluate();
}
