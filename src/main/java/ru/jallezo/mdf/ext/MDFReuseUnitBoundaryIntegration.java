package ru.jallezo.mdf.ext;

import java.util.Collection;

/**
 * The object that connects the boundary artifacts of a cloned reuse unit (classes tagged
 * RU_BOUNDARY_INTEGRATION).
 */
public interface MDFReuseUnitBoundaryIntegration extends MDFObject {

	public Collection<MDFObject> mdfGetBoundaryArtifactsToIntegrate();

	/**
	 * The reuse unit whose clone this boundary integration connects.
	 */
	public MDFReuseUnit mdfGetAssignedReuseUnit();
}
