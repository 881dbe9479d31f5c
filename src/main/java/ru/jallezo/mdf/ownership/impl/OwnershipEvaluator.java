/*
 * Allows a change outright for ARTIFACT_HAS_NO_OWNERSHIP or THIS_APPLICATION. NEUTRAL,
 * OTHER_APPLICATION and NEW_OWNERSHIP defer to the detailed check for the named feature.
 */
package ru.jallezo.mdf.ownership.impl;

public class OwnershipEvaluator extends AbstractOwnershipEvaluator{

	public OwnershipEvaluator(IOwnershipValidationInfo info) {
		super(info);
	}
	
	@Override
	public boolean evaluate() {
		switch (_validateInfo.getOwnership()) {
			case ARTIFACT_HAS_NO_OWNERSHIP:
				return true;			
			case THIS_APPLICATION:
				return true;
			case NEUTRAL:
			case OTHER_APPLICATION:
			case NEW_OWNERSHIP:
				// detailed
				if (_validateInfo.getMdfFeature() == null) {
					return false;
				}
				return new DetailedOwnershipEvaluator(_validateInfo.getSource(), _validateInfo.getMdfFeature()).isAttributeChangeable();
		}
		// Any ownership value without a case above yields false.
		return false;
	}
}
