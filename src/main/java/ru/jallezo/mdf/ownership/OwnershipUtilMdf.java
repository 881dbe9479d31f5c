/*
 * Static shortcuts that build a fresh OwnershipRangeCalculator for each call and ask it for the
 * ownership-defining artifact, the ownership info, or sync relevance.
 */
package ru.jallezo.mdf.ownership;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ownership.impl.OwnershipRangeCalculator;

public class OwnershipUtilMdf {
	public static MDFObject getOwnershipDefiningArtifact(MDFObject object){
		// Passing false means the object is not treated as a potential new artifact.
		return new OwnershipRangeCalculator(object).getOwnershipDefiningArtifact(new OwnershipDefiningInformation(false));
	}
	public static boolean isSyncRelevant(MDFObject object){
		IOwnershipInfo info = getOwnershipInfo(object);
		// No ownership info counts as not sync-relevant.
		if(info == null){
			return false;
		}
		return info.isSyncRelevant();
	}
	public static IOwnershipInfo getOwnershipInfo(MDFObject object) {
		return new OwnershipRangeCalculator(object).getOwnershipInfo();
	}
}
