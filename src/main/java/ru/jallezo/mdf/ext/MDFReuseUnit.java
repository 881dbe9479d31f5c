package ru.jallezo.mdf.ext;

import java.util.Collection;

/**
 * An object that is a reuse unit (classes tagged RU_AGGREGATION_CONTAINER): it aggregates a core
 * and a boundary of artifacts and may contain further reuse units. Its clone is integrated into
 * another place through a core and a boundary integration object. The generator writes the
 * implementation (GenMDFReuseUnit).
 */
public interface MDFReuseUnit extends MDFObject {

	/**
	 * Core and boundary are separate collections, and mdfCloneReuseUnit clones both with the unit.
	 */
	public Collection<MDFObject> mdfGetReuseUnitCore();

	public Collection<MDFObject> mdfGetReuseUnitBoundary();

	/**
	 * Returns the core integration this unit is assigned to, or null.
	 */
	public MDFReuseUnitCoreIntegration mdfGetCoreIntegration();

	/**
	 * Returns the boundary integration this unit is assigned to, or null.
	 */
	public MDFReuseUnitBoundaryIntegration mdfGetBoundaryIntegration();

	/**
	 * Nested units that mdfCloneReuseUnit clones together with this one.
	 */
	public Collection<MDFReuseUnit> mdfGetContainedReuseUnits();

	/**
	 * Clones this unit (with its contained units, core and boundary) and adds new core and boundary
	 * integrations for the clone to the given owners. With checkCheckedOut, a checked-out unit is
	 * refused with an MDFReuseUnitConstraintViolationException.
	 */
	public MDFReuseUnit mdfCloneReuseUnit(MDFReuseUnitCoreIntegrationOwner reuseUnitCoreOwner,
			MDFReuseUnitBoundaryIntegrationOwner reuseUnitBoundaryOwner, boolean checkCheckedOut);

	/**
	 * Returns the unit this one was cloned from, or null.
	 */
	public MDFReuseUnit mdfGetOriginReuseUnit();

	/**
	 * Records the unit this one was cloned from; mdfGetOriginReuseUnit returns it, or null when
	 * none is set.
	 */
	public void mdfSetOriginReuseUnit(MDFReuseUnit originReuseUnit);

	public boolean mdfHasTraceAssignment();
}
