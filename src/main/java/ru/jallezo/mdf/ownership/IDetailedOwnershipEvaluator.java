/*
 * Declares the ownership checks an evaluator offers: sync state between two objects, whether an
 * attribute may change, the ownership-defining object, and ownership info.
 */
package ru.jallezo.mdf.ownership;

import ru.jallezo.mdf.ext.MDFObject;

public interface IDetailedOwnershipEvaluator{
	boolean isBothEndsAreInSync(MDFObject one, MDFObject another);
	IOwnershipEvaluationResult isAttributeChangeable(final MDFObject mdfObject, final String attributeName);
	MDFObject getOwnershipDefiningArtifact(final MDFObject mdfObject, IOwnershipDefiningInformation ownershipDefiningInformation);
	boolean isOneEndIsInSync(MDFObject one, MDFObject another);
	IOwnershipInfo getOwnershipInfo(MDFObject mdfObject);
}
