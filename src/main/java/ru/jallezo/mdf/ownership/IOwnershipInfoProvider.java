package ru.jallezo.mdf.ownership;

import com.elredor.generalStore.model.MDFOwnershipEnum;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Gives the ownership of an ownership-defining artifact; validation infos reread their ownership
 * from it.
 */
public interface IOwnershipInfoProvider {

	/**
	 * The argument is the ownership-defining artifact, not the changed object itself.
	 */
	MDFOwnershipEnum getOwnershipForMdfObject(MDFObject ownershipDefiningArtifact);
}
