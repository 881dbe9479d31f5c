/*
 * Allows a change outright for OTHER_APPLICATION or NEW_OWNERSHIP, or for THIS_APPLICATION with a
 * NEW_OWNERSHIP other side. ARTIFACT_HAS_NO_OWNERSHIP, NEUTRAL and the remaining THIS_APPLICATION
 * cases go to the detailed feature check.
 */
package ru.jallezo.mdf.ownership.impl;

import com.elredor.generalStore.model.MDFOwnershipEnum;

public class ReversedOwnershipEvaluator extends AbstractOwnershipEvaluator {

	public ReversedOwnershipEvaluator(IOwnershipValidationInfo info) {
		super(info);
	}

	@Override
	public boolean evaluate() {
		switch(_validateInfo.getOwnership()) {
			case ARTIFACT_HAS_NO_OWNERSHIP:
			case NEUTRAL:
				break;
			case THIS_APPLICATION:
				// With an info that keeps the base getOwnershipOtherSide, which returns null, this
				// never matches, and the detailed check decides.
				if (_validateInfo.getOwnershipOtherSide() == MDFOwnershipEnum.NEW_OWNERSHIP) {
					return true;
				}
				break;
			case OTHER_APPLICATION:
			case NEW_OWNERSHIP:
				return true;
			default:
				return false;
		}
		
		// ARTIFACT_HAS_NO_OWNERSHIP, NEUTRAL, or THIS_APPLICATION with the other side not NEW_OWNERSHIP
		if (_validateInfo.getMdfFeature() == null) {
			return false;
		}
		return new DetailedOwnershipEvaluator(_validateInfo.getSource(), _validateInfo.getMdfFeature()).isAttributeChangeable();
	}
}
