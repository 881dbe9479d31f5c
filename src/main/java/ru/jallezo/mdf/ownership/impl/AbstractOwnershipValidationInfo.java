/*
 * Holds the ownership facts checked for one model object: the object, an optional feature name and
 * an ownership value that evaluators read through the interface. rereadOwnership refreshes that
 * value from a provider, going through the object's ownership-defining artifact.
 */
package ru.jallezo.mdf.ownership.impl;

import com.elredor.generalStore.model.MDFOwnershipEnum;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ownership.IOwnershipInfoProvider;

public abstract class AbstractOwnershipValidationInfo implements IOwnershipValidationInfo {

	protected MDFObject _source;
	protected String _mdfFeature;
	protected MDFOwnershipEnum _ownership;
	
	public AbstractOwnershipValidationInfo(MDFObject source, String mdfFeature, MDFOwnershipEnum ownership) {
		_source = source;
		_mdfFeature = mdfFeature;
		_ownership = ownership;
	}

	/**
	 * Leaves _mdfFeature null, and the evaluators here then answer false wherever they would need
	 * the detailed feature check.
	 */
	public AbstractOwnershipValidationInfo(MDFObject source, MDFOwnershipEnum ownership) {
		_source = source;
		_ownership = ownership;
	}

	@Override
	public MDFObject getSource() {
		return _source;
	}

	@Override
	public String getMdfFeature() {
		return _mdfFeature;
	}

	@Override
	public MDFOwnershipEnum getOwnership() {
		return _ownership;
	}
	
	/**
	 * An object without an ownership-defining artifact yields ARTIFACT_HAS_NO_OWNERSHIP and the
	 * provider is not asked; otherwise the artifact's ownership is returned, not the object's own.
	 */
	public static MDFOwnershipEnum readOwnershipFromProvider(IOwnershipInfoProvider provider, MDFObject object) {
		MDFObject ownershipDefiningArtifact = object.getOwnershipDefiningArtifact();
		MDFOwnershipEnum ownership = MDFOwnershipEnum.ARTIFACT_HAS_NO_OWNERSHIP;
		if (ownershipDefiningArtifact != null) {
			ownership = provider.getOwnershipForMdfObject(ownershipDefiningArtifact);
		}
		return ownership;
	}
	
	@Override
	public void rereadOwnership(IOwnershipInfoProvider provider) {
		_ownership = readOwnershipFromProvider(provider, getSource());
	}

	/**
	 * A single-object info has no other side, so this is null; RelationOwnershipValidationInfo
	 * overrides it.
	 */
	@Override
	public MDFOwnershipEnum getOwnershipOtherSide() {
		return null;
	}
}
