package ru.jallezo.mdf.ownership.impl;

import com.elredor.generalStore.model.MDFOwnershipEnum;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Ownership for a change of an attribute (or right of change) of one object; there is no other
 * side.
 */
public class AttributeOwnershipValidationInfo extends AbstractOwnershipValidationInfo {

	/**
	 * mdfFeature names the changed attribute of source. All three values go unchanged to the
	 * superclass.
	 */
	public AttributeOwnershipValidationInfo(MDFObject source, String mdfFeature, MDFOwnershipEnum ownership) {
		super(source, mdfFeature, ownership);
	}
}
