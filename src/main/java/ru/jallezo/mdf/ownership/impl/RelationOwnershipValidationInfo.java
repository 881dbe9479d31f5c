/*
 * Extends the validation info to a relation from the source to a target object, and keeps a second
 * ownership value for the target side. Rereading refreshes both sides from the same provider, each
 * through its own ownership-defining artifact.
 */
package ru.jallezo.mdf.ownership.impl;

import com.elredor.generalStore.model.MDFOwnershipEnum;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ownership.IOwnershipInfoProvider;

public class RelationOwnershipValidationInfo extends AbstractOwnershipValidationInfo {

	protected MDFOwnershipEnum _ownershipOtherSide;
	protected MDFObject _targetObject;

	public RelationOwnershipValidationInfo(MDFObject source, String mdfFeature, MDFOwnershipEnum ownershipOneSide,
			MDFObject targetObject, MDFOwnershipEnum ownershipOtherSide) {
		super(source, mdfFeature, ownershipOneSide);
		_targetObject = targetObject;
		_ownershipOtherSide = ownershipOtherSide;
	}

	@Override
	public MDFOwnershipEnum getOwnershipOtherSide() {
		return _ownershipOtherSide;
	}
	
	@Override
	public void rereadOwnership(IOwnershipInfoProvider provider) {
		super.rereadOwnership(provider);
		// A target without an ownership-defining artifact gets ARTIFACT_HAS_NO_OWNERSHIP.
		_ownershipOtherSide = readOwnershipFromProvider(provider, _targetObject);
	}
}
