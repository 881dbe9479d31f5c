/*
 * Asks an optionally registered OSGi service about one object's feature or a pair of connected
 * objects, and turns each answer into a boolean. Each call borrows the service in
 * try-with-resources so the use is closed afterwards. A missing service or any exception yields
 * false instead of propagating.
 */
package ru.jallezo.mdf.ownership.impl;

import vellavex.utilities.service.IShortTermedServiceUse;
import vellavex.utilities.service.OptionalOSGiServiceUse;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ownership.IDetailedOwnershipEvaluator;
import ru.jallezo.mdf.ownership.IOwnershipEvaluationResult;

public class DetailedOwnershipEvaluator {
	
	private MDFObject mdfObject;
	private String _attributeName;

	public DetailedOwnershipEvaluator(MDFObject mdfObject, String attributeName) {
		super();
		this.mdfObject = mdfObject;
		_attributeName = attributeName;
	}

	/**
	 * Gets the evaluation result inside the service use, then reads changeability from it after
	 * the use is closed.
	 */
	public boolean isAttributeChangeable() {
		IOwnershipEvaluationResult result = null;
		try (IShortTermedServiceUse use = new OptionalOSGiServiceUse(this.getClass(), IDetailedOwnershipEvaluator.class)) {
			IDetailedOwnershipEvaluator service = (IDetailedOwnershipEvaluator) use.getService();
			if (service == null) {
				return false;
			}
			// If closing the service use throws after this assignment, the catch swallows it and
			// the result already assigned is still read below.
			result = service.isAttributeChangeable(mdfObject, _attributeName);
		} catch(Exception e) {
			// service failures are ignored; the result evaluated so far is used
		}
		// Null here means the service threw before answering or returned no result.
		if (result == null) {
			return false;
		}
		return result.isAttributeChangeable();
	}
	
	public static boolean isBothEndsAreInSync(MDFObject connectedObject, MDFObject connectedToObject) {
		// Starting at false means an exception thrown before the service answers leaves the answer
		// false.
		boolean inSync = false;
		try (IShortTermedServiceUse use = new OptionalOSGiServiceUse(DetailedOwnershipEvaluator.class, IDetailedOwnershipEvaluator.class)) {
			IDetailedOwnershipEvaluator service = (IDetailedOwnershipEvaluator) use.getService();
			if (service == null) {
				return false;
			}
			inSync = service.isBothEndsAreInSync(connectedObject, connectedToObject);
		} catch (Exception e) {
			// service failures are ignored; the result evaluated so far is used
		}
		return inSync;
	}
	
	/**
	 * Uses the same borrowing pattern as isBothEndsAreInSync, but asks whether one end is in sync.
	 */
	public static boolean isOneEndIsInSync(MDFObject connectedObject, MDFObject connectedToObject) {
		boolean inSync = false;
		try (IShortTermedServiceUse use = new OptionalOSGiServiceUse(DetailedOwnershipEvaluator.class, IDetailedOwnershipEvaluator.class)) {
			IDetailedOwnershipEvaluator service = (IDetailedOwnershipEvaluator) use.getService();
			if (service == null) {
				return false;
			}
			inSync = service.isOneEndIsInSync(connectedObject, connectedToObject);
		} catch (Exception e) {
			// service failures are ignored; the result evaluated so far is used
		}
		return inSync;
	}
}
