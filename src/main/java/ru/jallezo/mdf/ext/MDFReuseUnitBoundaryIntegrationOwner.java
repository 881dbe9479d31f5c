package ru.jallezo.mdf.ext;

import java.util.Collection;

/**
 * The object that holds boundary integrations (classes tagged RU_BOUNDARY_INTEGRATION_OWNER).
 */
public interface MDFReuseUnitBoundaryIntegrationOwner extends MDFObject {

	/**
	 * Holds the boundary integrations added when a reuse unit is cloned with this owner.
	 */
	public Collection<MDFObject> mdfGetBoundaryIntegrations();
}
