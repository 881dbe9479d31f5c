package ru.jallezo.mdf.ext;

import java.util.Collection;

/**
 * The object that holds core integrations (classes tagged RU_CORE_INTEGRATION_OWNER).
 */
public interface MDFReuseUnitCoreIntegrationOwner extends MDFObject {

	/**
	 * Holds the core integrations added when a reuse unit is cloned with this owner.
	 */
	public Collection<MDFObject> mdfGetCoreIntegrations();
}
