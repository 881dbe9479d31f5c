package com.elredor.generalStore.utilities;

/**
 * Why an object is morphed to another revision or branch; a new check-out or check-in revision
 * requires every contained object of the reused container to be locked or new.
 */
public enum MDFMorphPurposeEnum {
	/** No particular purpose is known. */
	UNKNOW,
	/** The object gets a new revision because it is checked out. */
	NEW_CHECKOUT_REVISION,
	/** The object gets a new revision because it is checked in. */
	NEW_CHECKIN_REVISION;
}
