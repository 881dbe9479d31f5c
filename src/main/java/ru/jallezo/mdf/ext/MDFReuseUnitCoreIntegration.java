package ru.jallezo.mdf.ext;

import java.util.Collection;

/**
 * The object that integrates the core artifacts of a cloned reuse unit (classes tagged
 * RU_CORE_INTEGRATION).
 */
public interface MDFReuseUnitCoreIntegration extends MDFObject {

	public Collection<MDFObject> mdfGetCoreArtifactsToIntegrate();

	/**
	 * The reuse unit whose clone this core integration integrates.
	 */
	public MDFReuseUnit mdfGetAssignedReuseUnit();
}
