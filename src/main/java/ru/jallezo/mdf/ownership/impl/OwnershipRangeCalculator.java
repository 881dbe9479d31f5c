/*
 * Looks up, through an optionally registered OSGi service, the artifact that defines one model
 * object's ownership, and that object's ownership info. Each call borrows the service for that
 * call alone. It returns null when the service is absent, returns null or throws.
 */
package ru.jallezo.mdf.ownership.impl;

import vellavex.utilities.service.IShortTermedServiceUse;
import vellavex.utilities.service.OptionalOSGiServiceUse;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ownership.IDetailedOwnershipEvaluator;
import ru.jallezo.mdf.ownership.IOwnershipDefiningInformation;
import ru.jallezo.mdf.ownership.IOwnershipInfo;

public class OwnershipRangeCalculator {

	private MDFObject mdfObject;

	public OwnershipRangeCalculator(MDFObject mdfObject) {
		super();
		this.mdfObject = mdfObject;
	}

	/**
	 * Delegates with no ownership-defining information, passing null on to the service.
	 */
	public MDFObject getOwnershipDefiningArtifact() {
		return getOwnershipDefiningArtifact(null);
	}
	
	
	public MDFObject getOwnershipDefiningArtifact(IOwnershipDefiningInformation ownershipDefiningInformation) {
		try (IShortTermedServiceUse use = new OptionalOSGiServiceUse(this.getClass(), IDetailedOwnershipEvaluator.class)) {
			IDetailedOwnershipEvaluator service = (IDetailedOwnershipEvaluator) use.getService();
			if (service == null) {
				return null;
			}
			return service.getOwnershipDefiningArtifact(mdfObject, ownershipDefiningInformation);
		} catch (Exception e) {
			// service failures are ignored
		}
		// Also reached when closing the service use throws after a value was computed: the pending
		// return is dropped, the catch runs, and null comes back.
		return null;
	}
	
	public IOwnershipInfo getOwnershipInfo() {
		try (IShortTermedServiceUse use = new OptionalOSGiServiceUse(this.getClass(), IDetailedOwnershipEvaluator.class)) {
			IDetailedOwnershipEvaluator service = (IDetailedOwnershipEvaluator) use.getService();
			if (service == null) {
				return null;
			}
			return service.getOwnershipInfo(mdfObject);
		} catch (Exception e) {
			// service failures are ignored
		}
		return null;
	}
}
