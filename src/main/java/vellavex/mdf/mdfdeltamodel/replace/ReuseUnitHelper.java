package vellavex.mdf.mdfdeltamodel.replace;

import vellavex.core.mm.container.MContainer;
import vellavex.deltamodel.IDeltamodelTransformation;
import vellavex.deltamodel.ObjectData;
import vellavex.log.Log;
import vellavex.mdf.IMDFInfoService;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.mdfdeltamodel.MDFDeltamodel;
import vellavex.mdf.modification.ModifiableObjectWrapper;
import vellavex.mdf.modification.ModifiableState;
import vellavex.mdf.modification.ModifiableStateUtil;
import vellavex.mdf.reuseUnit.IReuseUnitService;
import vellavex.mdf.reuseUnit.MDFReuseUnitUtility;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.AbstractMultiValueMap;
import vellavex.utilities.collections.MultiValueSetMap;
import vellavex.utilities.collections.Triple;
import vellavex.utilities.concurrent.CallableAdapter;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import almeRel.ChangeTrackable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegration;
import ru.jallezo.mdf.impl.MDFObjectImpl;

/**
 * Applies reuseUnit reconciliation for MDFDeltaModelReplaceTransformation. It compares an origin
 * reuseUnit tree with a compare tree, then records creations, deletions, changes and conflicts in
 * the deltamodel.
 */
public class ReuseUnitHelper {

	private MDFDeltaModelReplaceTransformation transformation;

	public ReuseUnitHelper(MDFDeltaModelReplaceTransformation transformation) {
		this.transformation = transformation;
	}

	/**
	 * Compares the corresponding reuseUnit-subtrees of two markers of the deltamodel-tree and integrates the artifacts from
	 * the first marker to the second
	 * 
	 * @param reuseUnit
	 *            The reuseUnit of the first marker, the origin marker
	 * @param openAssoMap
	 *            A map of all associations to reuse-objects
	 * @param compareReuseUnit
	 *            The reuseUnit of the second marker.
	 * @param deltamodel
	 *            The deltamodel. Used to mark all relevant objects as modified.
	 * @param conflictInfos
	 *            A list for conflicts. Needed for context-conflicts.
	 * @param modifiableStates
	 *            The modifiableStates to remember, which objects need to be locked and which need to be checked out
	 * @param conflictsAllowedInCore
	 *            If true, conflicts are recorded in conflictInfos and the conflicting artifacts are removed from the
	 *            reuseUnit
	 */
	public void handleReuseUnitTree(
			MDFReuseUnit reuseUnit,
			AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> openAssoMap,
			MDFReuseUnit compareReuseUnit, MDFDeltamodel deltamodel,
			List<Triple<String, MDFObject, Set<MDFObject>>> conflictInfos,
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> modifiableStates, boolean conflictsAllowedInCore) {
		// check cores
		reconcileArtifacts(reuseUnit, compareReuseUnit, openAssoMap, deltamodel, true, conflictInfos, modifiableStates,
				conflictsAllowedInCore);
		// check boundaries
		reconcileArtifacts(reuseUnit, compareReuseUnit, openAssoMap, deltamodel, false, conflictInfos, modifiableStates,
				conflictsAllowedInCore);
		// integrate missing artifacts
		integrateMissingArtifacts(reuseUnit, compareReuseUnit, deltamodel, conflictsAllowedInCore);

		// check subReuseUnits
		AbstractMultiValueMap contained = new MultiValueSetMap();
		// The contained reuseUnits are grouped by type UUID. A type UUID that occurs more than
		// once is never recursed into below, because only size 1 is matched.
		Collection cReuseUnitsUuid = reuseUnit.mdfGetContainedReuseUnits();
		for (Iterator it = cReuseUnitsUuid.iterator(); it.hasNext();) {
			MDFReuseUnit next = (MDFReuseUnit) it.next();
			contained.put(next.mdfGetTypeUUID(), next);
		}

		Collection crCompareContained = compareReuseUnit.mdfGetContainedReuseUnits();
		AbstractMultiValueMap compareContained = new MultiValueSetMap();
		for (MDFReuseUnit next : (Collection<MDFReuseUnit>) crCompareContained) {
			compareContained.put(next.mdfGetTypeUUID(), next);
			String otherReuseId = next.mdfGetTypeUUID();
			// When several origin reuseUnits share this type UUID, nothing happens: there is no
			// recursion and no integration.
			if (contained.containsKey(otherReuseId)) {
				Collection erg = contained.get(otherReuseId);
				if (erg.size() == 1) {
					MDFReuseUnit ru = (MDFReuseUnit) erg.iterator().next();
					handleReuseUnitTree(ru, openAssoMap, next, deltamodel, conflictInfos, modifiableStates,
							conflictsAllowedInCore);
				}
			}
			else {
				// A compare-side reuseUnit with no origin counterpart gets its whole subtree's
				// artifacts integrated into this reuseUnit.
				integrateNewArtifacts(reuseUnit, compareReuseUnit, deltamodel, next);
			}
		}

		// Runs after the compare loop, because compareContained is complete only once that loop
		// has finished. Origin reuseUnits with no compare counterpart have their subtree artifacts
		// deleted.
		for (MDFReuseUnit next : (Collection<MDFReuseUnit>) cReuseUnitsUuid) {
			if (!compareContained.containsKey(next.mdfGetTypeUUID())) {
				integrateSubtreeArtifacts(deltamodel, next, conflictInfos, conflictsAllowedInCore);
			}
		}

	}

	/**
	 * Compares two corresponding reuseUnits while regarding the integration nodes
	 * 
	 * @param reuseUnit
	 *            The first reuseUnit, the origin marker
	 * @param compareReuseUnit
	 *            The second reuseUnit
	 * @param overwrittenAssociations
	 *            The open associations, passed on when matching the subtrees
	 * @param deltamodel
	 *            The deltamodel to possibly mark objects as modified
	 * @param isCore
	 *            If true, core is compared, else boundary
	 * @param conflictInfos
	 *            A list of conflicts, to be remembered. Needed for context-conflicts.
	 * @param modifiableStates
	 *            Needed to remember, which objects need the locked and checked-out states
	 * @param conflictsAllowedInCore
	 *            If true, conflicts are recorded and the conflicting artifacts are removed from the reuseUnit
	 */
	private void reconcileArtifacts(
			MDFReuseUnit reuseUnit,
			MDFReuseUnit compareReuseUnit,
			AbstractMultiValueMap<String, IDeltamodelTransformation.OpenAssociationInfo, ? extends Collection<IDeltamodelTransformation.OpenAssociationInfo>> overwrittenAssociations,
			MDFDeltamodel deltamodel, boolean isCore, List<Triple<String, MDFObject, Set<MDFObject>>> conflictInfos,
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> modifiableStates, boolean conflictsAllowedInCore) {

		AbstractMultiValueMap uuidArtifactMap = new MultiValueSetMap();

		Collection comparedArtifact = null;
		Collection reuseUnitArtifacts = null;

		if (isCore) {
			comparedArtifact = compareReuseUnit.mdfGetReuseUnitCore();
			reuseUnitArtifacts = reuseUnit.mdfGetReuseUnitCore();
		}
		else {
			comparedArtifact = compareReuseUnit.mdfGetReuseUnitBoundary();
			reuseUnitArtifacts = reuseUnit.mdfGetReuseUnitBoundary();
		}
		MDFOutermostPackage mop = reuseUnit.mdfGetOutermostPackage();
		for (Iterator it = comparedArtifact.iterator(); it.hasNext();) {
			MDFObject obj = (MDFObject) it.next();

			ComposedUUID composedUuid = ComposedUUIDParser.parseComposedUUID(obj.getUUID());
			// For a root artifact, every reuse of its root container in the outermost package must
			// be locked, whatever the outcome of the comparison.
			if (composedUuid.isRoot()) {
				Collection<MDFObject> allReusesOfRootContainer = mop.getReusesByUUID(composedUuid.getVersionID());
				for (MDFObject reuseOfRootContainer : allReusesOfRootContainer) {
					requireModifiableState(modifiableStates, reuseOfRootContainer, ModifiableState.LOCKED_ONLY);
				}
			}

			// Keys are type UUIDs, and one key may hold several compared artifacts. That is why
			// each lookup below checks the size.
			uuidArtifactMap.put(obj.mdfGetTypeUUID(), obj);
		}

		List artifactsToRemove = new ArrayList();

		for (Iterator it = reuseUnitArtifacts.iterator(); it.hasNext();) {
			MDFObject origin = (MDFObject) it.next();
			// first: check artifactsUUID
			Collection comparedEClass = uuidArtifactMap.remove(origin.mdfGetTypeUUID());
			// Zero or several compared artifacts share this type UUID, so no one-to-one match
			// exists and the origin artifact is handled as missing on the compare side. The remove
			// call also leaves uuidArtifactMap holding only compare-side artifacts that were never
			// matched.
			if (comparedEClass.size() == 0 || comparedEClass.size() > 1) {
				if (isCore) {
					// artifacts with unchecked foreign objects are removed from this side,
					// otherwise check whether the node is still an integration node of the same root reuseUnit
					Set foreignUncheckedObjectsOnCompareSide = null;

					foreignUncheckedObjectsOnCompareSide = findUncheckedForeignObjects(origin, reuseUnit);

					if (foreignUncheckedObjectsOnCompareSide.size() > 0) {
						artifactsToRemove.add(origin);
						if (conflictsAllowedInCore) {
							conflictInfos.add(new Triple<String, MDFObject, Set<MDFObject>>(
									Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), origin,
									foreignUncheckedObjectsOnCompareSide));
						}
					}
					else {
						MDFObject immediateComposite = origin.refImmediateComposite();
						if (immediateComposite instanceof MDFReuseUnitCoreIntegration) {
							MDFReuseUnitCoreIntegration mdfReuseUnitCoreIntegration = (MDFReuseUnitCoreIntegration) immediateComposite;
							MDFObject compareRootReuseUnit = mdfReuseUnitCoreIntegration.mdfGetAssignedReuseUnit();
							// Deletion is only considered when the integration node belongs to the
							// same root reuseUnit as this side. An artifact imported by a sibling
							// reuseUnit of that root is kept for the context check instead.
							if (compareRootReuseUnit.equals(MDFReuseUnitUtility.getRootReuseUnit(reuseUnit))) {
								MDFReuseUnitCoreIntegration coreIntegration = findCoreIntegration(reuseUnit);
								if (coreIntegration != null) {
									boolean isImported = isUsedByOtherReuseUnit(origin, reuseUnit);
									if (isImported) {
										// Context check this ru against the
										// other
										artifactsToRemove.add(origin);
									}
									else {
										// not imported, so integrate
										deleteArtifact(deltamodel, origin, coreIntegration.mdfGetCoreArtifactsToIntegrate(),
												conflictsAllowedInCore);
									}
								}
							}
							else {
								// not assigned to this ru, so context check
								// against this ru
								artifactsToRemove.add(origin);
							}
						}
						else {
							// mark for context conflict check
							artifactsToRemove.add(origin);
						}
					}

					// Every compare-side artifact of this type UUID is integrated, once for each
					// element. This loop does nothing when the collection is empty.
					for (Iterator iterator = comparedEClass.iterator(); iterator.hasNext();) {
						// integration of the reuseUnitartifact instead of the integration artifacts
						MDFObject comparedObj = (MDFObject) iterator.next();
						MDFReuseUnitCoreIntegration coreIntegration = findCoreIntegration(compareReuseUnit);
						if (coreIntegration != null) {
							integrateArtifact(reuseUnit, comparedObj, deltamodel,
									coreIntegration.mdfGetCoreArtifactsToIntegrate());
							deltamodel.addToChangedObjectsCollection(coreIntegration.getUUID());
						}
					}

				}
				else {
					// boundary case, same as with core
					Set foreignUncheckedObjectsOnCompareSide = null;

					foreignUncheckedObjectsOnCompareSide = findUncheckedForeignObjects(origin, reuseUnit);

					if (foreignUncheckedObjectsOnCompareSide.size() > 0) {
						artifactsToRemove.add(origin);
						if (conflictsAllowedInCore) {
							conflictInfos.add(new Triple<String, MDFObject, Set<MDFObject>>(
									Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), origin,
									foreignUncheckedObjectsOnCompareSide));
						}
					}
					else {
						MDFObject immediateComposite = origin.refImmediateComposite();
						if (immediateComposite instanceof MDFReuseUnitBoundaryIntegration) {
							MDFReuseUnitBoundaryIntegration mdfReuseUnitCoreIntegration = (MDFReuseUnitBoundaryIntegration) immediateComposite;
							MDFObject compareRootReuseUnit = mdfReuseUnitCoreIntegration.mdfGetAssignedReuseUnit();
							if (compareRootReuseUnit.equals(MDFReuseUnitUtility.getRootReuseUnit(reuseUnit))) {
								MDFReuseUnitBoundaryIntegration boundaryIntegration = findBoundaryIntegration(reuseUnit);
								if (boundaryIntegration != null) {
									boolean isImported = isUsedByOtherReuseUnit(origin, reuseUnit);
									if (isImported) {
										// Context check this ru against the
										// other
										artifactsToRemove.add(origin);
									}
									else {
										// not imported, so integrate
										deleteArtifact(deltamodel, origin,
												boundaryIntegration.mdfGetBoundaryArtifactsToIntegrate(), conflictsAllowedInCore);
									}
								}
							}
							else {
								// not assigned to this ru, so context check
								// against this ru
								artifactsToRemove.add(origin);
							}
						}
						else {
							// mark for context conflict check
							artifactsToRemove.add(origin);
						}
					}

					for (Iterator iterator = comparedEClass.iterator(); iterator.hasNext();) {
						// integration of the reuseUnitartifact instead of the integration artifacts
						MDFObject comparedObj = (MDFObject) iterator.next();
						MDFReuseUnitBoundaryIntegration coreIntegration = findBoundaryIntegration(compareReuseUnit);
						if (coreIntegration != null) {
							integrateArtifact(reuseUnit, comparedObj, deltamodel,
									coreIntegration.mdfGetBoundaryArtifactsToIntegrate());
							deltamodel.addToChangedObjectsCollection(coreIntegration.getUUID());
						}
					}

				}
				// Skip the one-to-one matching below, which assumes exactly one compared artifact.
				continue;
			}

			// else the UUIDs exist exactly once on each side
			MDFObject comparedObject = (MDFObject) comparedEClass.iterator().next();
			// only a compared object without composite is matched
			MDFObject root = comparedObject.refImmediateComposite();

			// Only a compared object with no immediate composite is matched. If it still has a
			// composite, the origin artifact is neither reconciled nor queued for removal.
			if (root == null) {
				Set foreignUncheckedObjectsOnOriginSide = null;
				// second: check whether one of the children of origin is a non-checked-out foreign object
				foreignUncheckedObjectsOnOriginSide = findUncheckedForeignObjects(origin, reuseUnit);

				if (foreignUncheckedObjectsOnOriginSide.size() > 0) {
					// Foreign unchecked objects are tolerated when one reuse shares the compared
					// object's revision. Otherwise the origin artifact is replaced by the compared
					// one and recorded as a conflict.
					if (!MDFReuseUnitUtility.hasOneReuseWithSameRevision(origin, reuseUnit, comparedObject, isCore)) {
						artifactsToRemove.add(origin);
						// integrate the compared artifact instead
						if (isCore) {
							MDFReuseUnitCoreIntegration coreIntegration = findCoreIntegration(compareReuseUnit);
							if (coreIntegration != null) {
								integrateArtifact(reuseUnit, comparedObject, deltamodel,
										coreIntegration.mdfGetCoreArtifactsToIntegrate());
								deltamodel.addToChangedObjectsCollection(coreIntegration.getUUID());
							}
						}
						else {
							MDFReuseUnitBoundaryIntegration boundaryIntegration = findBoundaryIntegration(compareReuseUnit);
							if (boundaryIntegration != null) {
								integrateArtifact(reuseUnit, comparedObject, deltamodel,
										boundaryIntegration.mdfGetBoundaryArtifactsToIntegrate());
								deltamodel.addToChangedObjectsCollection(boundaryIntegration.getUUID());
							}
						}
						if (conflictsAllowedInCore) {
							conflictInfos.add(new Triple<String, MDFObject, Set<MDFObject>>(
									Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), origin,
									foreignUncheckedObjectsOnOriginSide));
						}
						// The origin artifact was replaced, so the context and XMI-ID matching
						// below must not run on it.
						continue;
					}
				}

				// The container of the origin must allow content edits and the origin itself must
				// be locked before its subtree is rewritten.
				requireModifiableState(modifiableStates, origin.refImmediateComposite(), ModifiableState.EDITABLE_CONTENT);
				requireModifiableState(modifiableStates, origin, ModifiableState.LOCKED_ONLY);
				// third: set context and xml-ids
				ComposedUUID originUuid = ComposedUUIDParser.parseComposedUUID(origin.getUUID());
				ComposedUUID comparedUuid = ComposedUUIDParser.parseComposedUUID(comparedObject.getUUID());

				String originBranchUuid = originUuid.getBranchUUID();
				String comparedBranchUuid = comparedUuid.getBranchUUID();

				Pair<MDFObject, MDFObject> rootArtifactsPair = null;
				IReuseUnitService service = getReuseUnitService();
				if (service != null) {
					rootArtifactsPair = service.getPrototypeArtifacts(origin, comparedObject);
				}
				// A differing branch (only when both branch UUIDs are present) or a differing
				// revision selects the last argument true for
				// matchAndFixContextAndXMIIDsOfSubTree. Otherwise false is passed.
				if (((originBranchUuid != null && comparedBranchUuid != null && !originBranchUuid.equals(comparedBranchUuid)) || !originUuid
						.getRevision().equals(comparedUuid.getRevision()))) {
					transformation.matchAndFixContextAndXMIIDsOfSubTree(origin, comparedObject, overwrittenAssociations,
							deltamodel, modifiableStates, true);
					// The prototype artifacts are matched with the same flag as their artifacts.
					// This is skipped when the service is unavailable or returns no pair.
					if (rootArtifactsPair != null) {
						transformation.matchAndFixContextAndXMIIDsOfSubTree(rootArtifactsPair.getValue1(),
								rootArtifactsPair.getValue2(), overwrittenAssociations, deltamodel, modifiableStates, true);
					}
				}
				else {
					transformation.matchAndFixContextAndXMIIDsOfSubTree(origin, comparedObject, overwrittenAssociations,
							deltamodel, modifiableStates, false);
					if (rootArtifactsPair != null) {
						transformation.matchAndFixContextAndXMIIDsOfSubTree(rootArtifactsPair.getValue1(),
								rootArtifactsPair.getValue2(), overwrittenAssociations, deltamodel, modifiableStates, false);
					}
				}

			}

		}
		// Removal is deferred until after the iteration so the core or boundary collection is not
		// modified while it is being iterated. Artifacts are removed only when conflicts are
		// allowed; otherwise the list is discarded.
		if (conflictsAllowedInCore) {
			for (Iterator iterator = artifactsToRemove.iterator(); iterator.hasNext();) {
				MDFObject artifact = (MDFObject) iterator.next();
				if (isCore) {
					reuseUnit.mdfGetReuseUnitCore().remove(artifact);
				}
				else {
					reuseUnit.mdfGetReuseUnitBoundary().remove(artifact);
				}
			}
		}

	}

	private void requireModifiableState(
			Map<String, Map<ModifiableObjectWrapper, Set<ModifiableState>>> modifiableStates, MDFObject next,
			Set<ModifiableState> requiredStates) {
		ModifiableStateUtil.addRequiredModifiableState(modifiableStates, next, requiredStates);
	}

	/**
	 * Returns the core integration node of the reuseUnit or, if it has none, the one of the nearest enclosing reuseUnit.
	 */
	private MDFReuseUnitCoreIntegration findCoreIntegration(MDFReuseUnit reuseUnit) {
		// The search walks up enclosing reuseUnits until it finds an integration node. It returns
		// null when the outermost reuseUnit has none.
		MDFReuseUnitCoreIntegration integration = reuseUnit.mdfGetCoreIntegration();
		MDFObject composite = reuseUnit.refImmediateComposite();
		if (integration == null && composite instanceof MDFReuseUnit) {
			return findCoreIntegration((MDFReuseUnit) composite);
		}
		return integration;
	}

	/**
	 * Returns the boundary integration node of the reuseUnit or, if it has none, the one of the nearest enclosing
	 * reuseUnit.
	 */
	private MDFReuseUnitBoundaryIntegration findBoundaryIntegration(MDFReuseUnit reuseUnit) {
		MDFReuseUnitBoundaryIntegration integration = reuseUnit.mdfGetBoundaryIntegration();
		MDFObject composite = reuseUnit.refImmediateComposite();
		if (integration == null && composite instanceof MDFReuseUnit) {
			return findBoundaryIntegration((MDFReuseUnit) composite);
		}
		return integration;
	}

	/**
	 * Marks the integrated artifacts of compareRu and of its contained reuseUnits as deleted in the deltamodel
	 * 
	 * @param deltamodel
	 *            The deltamodel to mark the objects as deleted
	 * @param compareRu
	 *            The reuseUnit to delete its artifacts
	 * @param conflictInfos
	 *            Just the list of confilcts, to be filled if some reappeared artifact(s) is found
	 * @param isCore
	 *            If true, artifacts with unchecked foreign objects are recorded as conflicts instead of being deleted
	 */
	private void integrateSubtreeArtifacts(MDFDeltamodel deltamodel, MDFReuseUnit compareRu,
			List<Triple<String, MDFObject, Set<MDFObject>>> conflictInfos, boolean isCore) {
		Collection core = compareRu.mdfGetReuseUnitCore();
		MDFReuseUnitCoreIntegration coreIntegration = findCoreIntegration(compareRu);
		if (coreIntegration != null) {
			for (Iterator iterator = core.iterator(); iterator.hasNext();) {
				MDFObject next = (MDFObject) iterator.next();
				Set foreignUncheckedObjectsOnOriginSide = null;

				// check all reuse-children each level if there are foreign objects and integration-nodes
				foreignUncheckedObjectsOnOriginSide = findUncheckedForeignObjects(next, compareRu);
				// A conflict is recorded only in core mode. Otherwise the artifact is deleted even
				// if foreign unchecked objects exist.
				if (foreignUncheckedObjectsOnOriginSide.size() > 0 && isCore) {
					conflictInfos.add(new Triple<String, MDFObject, Set<MDFObject>>(
							Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), next,
							foreignUncheckedObjectsOnOriginSide));
				}
				else {
					deleteArtifact(deltamodel, next, coreIntegration.mdfGetCoreArtifactsToIntegrate(), isCore);
				}

			}
		}

		Collection bnd = compareRu.mdfGetReuseUnitBoundary();
		MDFReuseUnitBoundaryIntegration boundaryIntegration = findBoundaryIntegration(compareRu);
		if (boundaryIntegration != null) {
			for (Iterator iterator = bnd.iterator(); iterator.hasNext();) {
				MDFObject next = (MDFObject) iterator.next();
				Set foreignUncheckedObjectsOnOriginSide = null;
				// check all reuse-children each levelif there are foreign objects and integration-nodes
				foreignUncheckedObjectsOnOriginSide = findUncheckedForeignObjects(next, compareRu);
				if (foreignUncheckedObjectsOnOriginSide.size() > 0 && isCore) {
					conflictInfos.add(new Triple<String, MDFObject, Set<MDFObject>>(
							Messages.getString("MDFDeltaModelReplaceTransformation_deleteArtifact"), next,
							foreignUncheckedObjectsOnOriginSide));
				}
				else {
					deleteArtifact(deltamodel, next, boundaryIntegration.mdfGetBoundaryArtifactsToIntegrate(), isCore);
				}
			}
		}

		// Recurses into all nested reuseUnits with the same conflict mode.
		Collection<MDFReuseUnit> containedRus = compareRu.mdfGetContainedReuseUnits();
		for (MDFReuseUnit mdfReuseUnit : containedRus) {
			integrateSubtreeArtifacts(deltamodel, mdfReuseUnit, conflictInfos, isCore);
		}
	}

	/**
	 * Recursively integrates the Artifacts of compareReuseUnitsReuseUnit and its contained reuseUnits into reuseUnit and
	 * declares the modifications to the deltamodel.
	 * 
	 * @param reuseUnit
	 *            The origin reuseUnit
	 * @param compareReuseUnit
	 *            The reuseUnit whose integration nodes receive the artifacts
	 * @param deltamodel
	 *            The deltamodel to remember modifications
	 * @param compareReuseUnitsReuseUnit
	 *            The reuseUnit to search for artifacts to integrate
	 */
	private void integrateNewArtifacts(MDFReuseUnit reuseUnit, MDFReuseUnit compareReuseUnit, MDFDeltamodel deltamodel,
			MDFReuseUnit compareReuseUnitsReuseUnit) {
		Collection sCore = compareReuseUnitsReuseUnit.mdfGetReuseUnitCore();
		for (Iterator it1 = sCore.iterator(); it1.hasNext();) {
			MDFObject sObj = (MDFObject) it1.next();
			// The lookup stays inside the loop, so the integration node is searched once per
			// artifact. The result is the same on every pass.
			MDFReuseUnitCoreIntegration coreDelta = findCoreIntegration(compareReuseUnit);
			if (coreDelta != null) {
				// Artifacts that still have a composite are skipped. Only root artifacts are
				// integrated; their children follow through integrateArtifact.
				if (sObj.refImmediateComposite() == null) {
					// if the object sitll has a composite(e.g. is an artifact) the check would assume it is already a child of
					// compareRuRootArtifact
					integrateArtifact(reuseUnit, sObj, deltamodel, coreDelta.mdfGetCoreArtifactsToIntegrate());
					deltamodel.addToChangedObjectsCollection(coreDelta.getUUID());

				}
			}
		}

		Collection sBoundary = compareReuseUnitsReuseUnit.mdfGetReuseUnitBoundary();
		for (Iterator it1 = sBoundary.iterator(); it1.hasNext();) {
			MDFObject sObj = (MDFObject) it1.next();
			MDFReuseUnitBoundaryIntegration boundaryDelta = findBoundaryIntegration(compareReuseUnit);
			if (boundaryDelta != null) {
				if (sObj.refImmediateComposite() == null) {
					// if the object sitll has a composite(e.g. is an artifact) the check would assume it is already a child of
					// compareRuRootArtifact
					integrateArtifact(reuseUnit, sObj, deltamodel, boundaryDelta.mdfGetBoundaryArtifactsToIntegrate());
					deltamodel.addToChangedObjectsCollection(boundaryDelta.getUUID());
				}
			}
		}

		Collection<MDFReuseUnit> reusingReuseUnits = compareReuseUnitsReuseUnit.mdfGetContainedReuseUnits();

		for (Iterator it = reusingReuseUnits.iterator(); it.hasNext();) {

			MDFReuseUnit next = (MDFReuseUnit) it.next();
			// compareReuseUnitsReuseUnit becomes the receiving reuseUnit for the next level. The
			// origin reuseUnit stays the target for XMI-IDs.
			integrateNewArtifacts(reuseUnit, compareReuseUnitsReuseUnit, deltamodel, next);
		}
	}

	/**
	 * Identify artifacts which exist on compareReuseUnit side but not on reuseUnit side and integrate them.
	 * 
	 * @param reuseUnit
	 *            The origin reuseUnit, the one marker of the deltamodel
	 * @param compareReuseUnit
	 *            The reuseUnit to check integration artifacts for
	 * @param deltamodel
	 *            The deltamodel to mark modifications
	 * @param conflictsAllowedInCore
	 *            Passed on when deleting the reusing artifacts
	 */
	private void integrateMissingArtifacts(MDFReuseUnit reuseUnit, MDFReuseUnit compareReuseUnit, MDFDeltamodel deltamodel,
			boolean conflictsAllowedInCore) {
		// starting with the core, artifacts of the compare side without a counterpart in the origin reuseUnit are
		// integrated into the origin

		Set originCoreCopy = null;
		MDFReuseUnit originOuterReuse = null;
		// originOuterReuse is set to the root of the origin reuseUnit
		MDFReuseUnit mdfGetOriginReuseUnit = reuseUnit.mdfGetOriginReuseUnit();
		// Without an origin reuseUnit there is no complete core or boundary to search, so the
		// deletion of reusing artifacts is skipped.
		if (mdfGetOriginReuseUnit != null) {
			originOuterReuse = MDFReuseUnitUtility.getRootReuseUnit(mdfGetOriginReuseUnit);
			originCoreCopy = MDFReuseUnitUtility.fetchCompleteCore(originOuterReuse);
		}

		Collection artifactsUUID = reuseUnit.mdfGetReuseUnitCore();
		AbstractMultiValueMap uuidArtifactMap = new MultiValueSetMap();
		// store all Artifacts from the reuseUnit in a map, so they can be compared with the artifacts of the compRu

		for (Iterator it = artifactsUUID.iterator(); it.hasNext();) {
			MDFObject obj = (MDFObject) it.next();
			uuidArtifactMap.put(obj.mdfGetTypeUUID(), obj);
		}

		for (Iterator it = compareReuseUnit.mdfGetReuseUnitCore().iterator(); it.hasNext();) {
			MDFObject compareObj = (MDFObject) it.next();
			Collection collection = uuidArtifactMap.get(compareObj.mdfGetTypeUUID());
			// A null or empty result means the compare artifact has no origin counterpart with the
			// same type UUID.
			if (collection == null || collection.size() == 0) {
				// in this case the object are integrated/added from the compareRu to the origin
				MDFReuseUnitCoreIntegration coreDelta = findCoreIntegration(compareReuseUnit);
				if (coreDelta != null) {
					if (compareObj.refImmediateComposite() == null) {
						if (originCoreCopy != null) {
							// Stale integrated reuses of artifacts below compareObj are deleted
							// first, then compareObj is integrated in their place.
							deleteReusingArtifacts(deltamodel, reuseUnit, compareObj, originCoreCopy, conflictsAllowedInCore, true);
						}
						integrateArtifact(reuseUnit, compareObj, deltamodel, coreDelta.mdfGetCoreArtifactsToIntegrate());
						deltamodel.addToChangedObjectsCollection(coreDelta.getUUID());
					}
				}
			}
		}

		// boundary, mainly the same behavior as with core

		Set originBoundaryCopy = null;
		// The boundary is fetched only when the core path found an origin root reuseUnit.
		if (originOuterReuse != null) {
			originBoundaryCopy = MDFReuseUnitUtility.fetchCompleteBoundary(originOuterReuse);
		}

		Collection boundaryArtifactsUUID = reuseUnit.mdfGetReuseUnitBoundary();
		AbstractMultiValueMap boundaryMap = new MultiValueSetMap();
		// store all Artifacts from the reuseUnit in a map, so they can be compared with the artifacts of the compRu

		for (Iterator it = boundaryArtifactsUUID.iterator(); it.hasNext();) {
			MDFObject obj = (MDFObject) it.next();
			boundaryMap.put(obj.mdfGetTypeUUID(), obj);
		}

		for (Iterator it = compareReuseUnit.mdfGetReuseUnitBoundary().iterator(); it.hasNext();) {
			MDFObject compareObj = (MDFObject) it.next();
			Collection collection = boundaryMap.get(compareObj.mdfGetTypeUUID());
			if (collection == null || collection.size() == 0) {
				MDFReuseUnitBoundaryIntegration coreDelta = findBoundaryIntegration(compareReuseUnit);
				if (coreDelta != null) {
					if (compareObj.refImmediateComposite() == null) {
						if (originBoundaryCopy != null) {
							deleteReusingArtifacts(deltamodel, reuseUnit, compareObj, originBoundaryCopy, conflictsAllowedInCore,
									false);
						}
						integrateArtifact(reuseUnit, compareObj, deltamodel, coreDelta.mdfGetBoundaryArtifactsToIntegrate());
						deltamodel.addToChangedObjectsCollection(coreDelta.getUUID());
					}
				}
			}
		}

	}

	/**
	 * Marks as deleted in the deltamodel all objects that reuse an artifact below the passed compareObj and are in the
	 * integration list of originRu
	 * 
	 * @param deltamodel
	 *            The deltamodel to mark deletions
	 * @param originRu
	 *            The reuseUnit whose integration node holds the artifacts to delete
	 * @param compareObj
	 *            The object, whose reuses are searched in the core
	 * @param originCoreCopy
	 *            The core-artifacts to search for
	 * @param conflictsAllowedInCore
	 *            Passed on when deleting an artifact
	 * @param originCore
	 *            If true, the core integration is used, else the boundary integration
	 */
	private void deleteReusingArtifacts(MDFDeltamodel deltamodel, MDFReuseUnit originRu, MDFObject compareObj,
			Set<MDFObject> originCoreCopy, boolean conflictsAllowedInCore, boolean originCore) {
		MDFReuseUnitCoreIntegration coreDelta = null;
		MDFReuseUnitBoundaryIntegration boundaryDelta = null;

		if (originCore) {
			coreDelta = findCoreIntegration(originRu);
		}
		else {
			boundaryDelta = findBoundaryIntegration(originRu);
		}

		// The collection stays null when the requested integration node cannot be found. In that
		// case nothing is deleted.
		Collection delelementsCollection = null;
		if (originCore) {
			if (coreDelta != null) {
				delelementsCollection = coreDelta.mdfGetCoreArtifactsToIntegrate();
			}
		}
		else {
			if (boundaryDelta != null) {
				delelementsCollection = boundaryDelta.mdfGetBoundaryArtifactsToIntegrate();
			}
		}
		if (delelementsCollection != null) {
			Set correspondingObject = new HashSet();
			for (Iterator it = originCoreCopy.iterator(); it.hasNext();) {
				MDFObject coreArtifact = (MDFObject) it.next();
				// check whether compareObj is one of the composites of coreArtifact
				MDFObject compComposite = coreArtifact.refImmediateComposite();
				// Walks every ancestor of the core artifact. It matches on UUID rather than
				// identity, because compareObj comes from the other side.
				while (compComposite != null) {
					if (compareObj.getUUID().equals(compComposite.getUUID())) {
						correspondingObject.add(coreArtifact);
						break;
					}
					compComposite = compComposite.refImmediateComposite();
				}
			}

			for (Iterator it = correspondingObject.iterator(); it.hasNext();) {
				MDFObject compareObject = (MDFObject) it.next();
				Collection reuses = MDFObjectUtil.getReUsesOfObject(compareObject, false);
				for (Iterator itReuses = reuses.iterator(); itReuses.hasNext();) {
					MDFObject reuse = (MDFObject) itReuses.next();
					// Only reuses already listed for integration are deleted. deleteArtifact
					// checks this again.
					if (delelementsCollection.contains(reuse)) {
						deleteArtifact(deltamodel, reuse, delelementsCollection, conflictsAllowedInCore);
					}
				}

			}

		}
	}

	public void deleteArtefactsFromIntegrationPackages(MDFDeltamodel deltamodel,
			Map.Entry<Pair<String, Integer>, MDFObject> next) {
		// The entry value must be a reuseUnit, or this cast throws ClassCastException.
		MDFReuseUnit fromCoreReuseUnit = (MDFReuseUnit) next.getValue();
		MDFReuseUnitCoreIntegration fromCoreIntegration = findCoreIntegration(fromCoreReuseUnit);
		if (fromCoreIntegration != null) {
			Collection fromIntegration = fromCoreIntegration.mdfGetCoreArtifactsToIntegrate();
			Collection fromCoreImport = fromCoreReuseUnit.mdfGetReuseUnitCore();
			if (fromCoreImport != null) {
				for (Iterator onlyFromCoreartifactsIt = fromCoreImport.iterator(); onlyFromCoreartifactsIt.hasNext();) {
					MDFObject coreArtifact = (MDFObject) onlyFromCoreartifactsIt.next();
					// Only core artifacts that are also listed for integration are marked deleted.
					// Their children are not marked.
					if (fromIntegration.contains(coreArtifact)) {
						deltamodel.addToDeletedObjects(new ObjectData(coreArtifact.getUUID(), coreArtifact.getXMIID()));
					}
				}
			}
		}

		MDFReuseUnitBoundaryIntegration fromBoundaryIntegration = findBoundaryIntegration(fromCoreReuseUnit);
		if (fromBoundaryIntegration != null) {
			Collection fromIntegration = fromBoundaryIntegration.mdfGetBoundaryArtifactsToIntegrate();
			Collection fromBoundaryImport = fromCoreReuseUnit.mdfGetReuseUnitBoundary();
			if (fromBoundaryImport != null) {
				for (Iterator onlyFromBoundartifactsIt = fromBoundaryImport.iterator(); onlyFromBoundartifactsIt.hasNext();) {
					MDFObject coreArtifact = (MDFObject) onlyFromBoundartifactsIt.next();
					if (fromIntegration.contains(coreArtifact)) {
						deltamodel.addToDeletedObjects(new ObjectData(coreArtifact.getUUID(), coreArtifact.getXMIID()));
					}

				}
			}
		}
	}

	/**
	 * Determine, if the passed artifact is in the core or boundary of a reuseUnit other than compareRu within the reuseUnit
	 * tree of the root of compareRu
	 * 
	 * @param artifact
	 *            The artifact to check against other reuseUnits
	 * @param compareRu
	 *            The passed reuseUnit, to check which other reuseUnit might have this artifact in its core or boundary
	 * @return True, if the artifact is in the core or boundary of such another reuseUnit
	 */
	private boolean isUsedByOtherReuseUnit(MDFObject artifact, MDFReuseUnit compareRu) {
		Collection coreOfReuseUnits = artifact.mdfGetCoreOfReuseUnits();
		MDFReuseUnit compareRoot = MDFReuseUnitUtility.getRootReuseUnit(compareRu);
		Set reachableReuseUnits = new HashSet();
		MDFReuseUnitUtility.getAllReuseUnitsRecursive(compareRoot, reachableReuseUnits);
		for (Iterator competingReuseUnitsIt = coreOfReuseUnits.iterator(); competingReuseUnitsIt.hasNext();) {
			MDFReuseUnit competingReuseUnit = (MDFReuseUnit) competingReuseUnitsIt.next();
			// An artifact used only by compareRu itself, or by reuseUnits outside this root's
			// tree, does not count as imported.
			if (!competingReuseUnit.equals(compareRu) && reachableReuseUnits.contains(competingReuseUnit)) {
				return true;
			}
		}
		Collection boundaryOfReuseUnits = artifact.mdfGetBoundaryOfReuseUnits();
		for (Iterator competingReuseUnitsIt = boundaryOfReuseUnits.iterator(); competingReuseUnitsIt.hasNext();) {
			MDFReuseUnit competingReuseUnit = (MDFReuseUnit) competingReuseUnitsIt.next();
			if (!competingReuseUnit.equals(compareRu) && reachableReuseUnits.contains(competingReuseUnit)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If the artifact is in the passed collection, marks it and all its children as deleted in the deltamodel. If
	 * conflictsAllowedInCore, the deletion is also posted to the info view.
	 * 
	 * @param deltamodel
	 *            The deltamodel to remember the deletions
	 * @param art
	 *            The artifact to delete
	 * @param cores
	 *            The integrated artifacts the artifact has to be contained in
	 * @param conflictsAllowedInCore
	 *            If true, the deletion is posted to the info view
	 */
	private void deleteArtifact(MDFDeltamodel deltamodel, MDFObject art, Collection<MDFObject> cores, boolean conflictsAllowedInCore) {
		// An artifact absent from the integration collection is silently ignored, together with
		// its children.
		if (cores.contains(art)) {
			deltamodel.addToDeletedObjects(new ObjectData(art.getUUID(), art.getXMIID()));
			if (conflictsAllowedInCore) {
				IMDFInfoService mdfInfoViewService = MDFDeltaModelReplaceTransformation.getMdfInfoViewService();
				if (mdfInfoViewService != null) {
					mdfInfoViewService.postDeleteToInfoView(
							Messages.getString("MDFDeltaModelReplaceTransformation_cannotDeleteArtifacts"), Messages
									.getString("MDFDeltaModelReplaceTransformation_cannotDeleteTheseArtifact"), art);
				}
			}
			// Children are marked deleted as well, so the deltamodel covers the whole subtree.
			MDFObjectUtil.executeForEachChild(art, new CallableAdapter<Void, MDFObject, RuntimeException>() {
				@Override
				public Void call() {
					deltamodel.addToDeletedObjects(new ObjectData(_input.getUUID(), _input.getXMIID()));
					return null;
				}
			});
		}
	}

	/**
	 * Marks the object as created for the deltamodel and changes contextUUID, xmiId, local reuse sequence and lockState.
	 * 
	 * @param reuseUnit
	 *            The reuseUnit, in which the object is integrated
	 * @param mdfObj
	 *            The object to integrate
	 * @param deltamodel
	 *            The deltamodel to mark the modifications
	 * @param integrationArtifacts
	 *            The integrated artifacts the object is added to, may be null
	 */
	private void integrateArtifact(MDFReuseUnit reuseUnit, MDFObject mdfObj, MDFDeltamodel deltamodel,
			Collection<MDFObject> integrationArtifacts) {
		((MDFObjectImpl) mdfObj).mdfChangeContextUUID(UUIDFactory.createUUID());
		((ChangeTrackable) mdfObj).setLockStatus(false);
		((MDFObjectImpl) mdfObj).mdfChangeLocalReuseSequence(-1);
		// XMI-IDs are generated relative to the outermost packages of the receiving reuseUnit and
		// of the object. The ID is set after the context UUID has changed.
		String id = createXmiId(reuseUnit, mdfObj);
		((MDFObjectImpl) mdfObj).mdfInternalSetXmiId(id);
		// The contains check prevents duplicates when the same artifact is integrated again.
		// Recursive calls pass null, so only the root is listed.
		if (integrationArtifacts != null && !integrationArtifacts.contains(mdfObj)) {
			integrationArtifacts.add(mdfObj);
		}
		deltamodel.addToCreatedObjectsCollection(mdfObj.getUUID());

		for (Iterator it2 = mdfObj.mdfGetMDFContainer().mdfGetContained().iterator(); it2.hasNext();) {
			MDFObject next = (MDFObject) it2.next();
			// The container also holds mdfObj itself, which was already handled above.
			if (!next.equals(mdfObj)) {
				// the contained objects get new xmiIds and are marked as created
				String newXmi = createXmiId(reuseUnit, next);
				((MDFObjectImpl) next).mdfInternalSetXmiId(newXmi);
				deltamodel.addToCreatedObjectsCollection(next.getUUID());
			}
		}
		Collection<MContainer<?>> childContainer = mdfObj.mdfGetMDFContainer().mdfGetChildContainer();
		for (Iterator<MContainer<?>> iterator = childContainer.iterator(); iterator.hasNext();) {
			MContainer next = iterator.next();
			// Nested containers are integrated recursively, so their roots also get new context
			// UUIDs, unlocked state and reset reuse sequences.
			integrateArtifact(reuseUnit, next.mdfGetRoot(), deltamodel, null);
		}
	}

	/**
	 * Find all objects of root requiring a checkin, which have not been checked out and are neither in the complete core
	 * and boundary nor among the reuseUnits of the root reuseUnit of compareRu
	 * 
	 * @param root
	 *            The artifact whose objects are checked
	 * @param compareRu
	 *            The reuseUnit whose root reuseUnit defines the scope
	 * @return A set of all such objects, which have not been checked out
	 */
	private Set<MDFObject> findUncheckedForeignObjects(MDFObject root, MDFReuseUnit compareRu) {
		Set result = new HashSet();
		Set objectsToCheckForCommit = MDFObjectUtil.getInstancesOfRequiresCheckinAndTypeObjects(root);
		Set relativeCoreBoundary = MDFReuseUnitUtility.fetchCompleteCoreAndBoundary(MDFReuseUnitUtility.getRootReuseUnit(compareRu));
		Set rootSubReuseUnits = new HashSet();
		MDFReuseUnitUtility.getAllReuseUnitsRecursive(MDFReuseUnitUtility.getRootReuseUnit(compareRu), rootSubReuseUnits);
		for (Iterator checkForChangesObjectsIt = objectsToCheckForCommit.iterator(); checkForChangesObjectsIt.hasNext();) {
			MDFObject checkForChangesObject = (MDFObject) checkForChangesObjectsIt.next();
			// Checked-out objects are never foreign conflicts. The same holds for objects in the
			// root's complete core or boundary, or that are reuseUnits of that root tree.
			if (!((ChangeTrackable) checkForChangesObject).isCheckedout()) {
				if (relativeCoreBoundary.contains(checkForChangesObject)) {
					continue;
				}
				if (rootSubReuseUnits.contains(checkForChangesObject)) {
					continue;
				}
				result.add(checkForChangesObject);
			}
		}
		return result;
	}

	private static String createXmiId(MDFReuseUnit rootReuseUnit, MDFObject mdfObj) {
		return MDFDeltaModelReplaceTransformation.generateXmiId(((MDFObject) rootReuseUnit).mdfGetOutermostPackage(),
				mdfObj.mdfGetOutermostPackage());
	}

	private IReuseUnitService getReuseUnitService() {
		BundleContext context = MDFActivator.getDefault().getBundle().getBundleContext();
		ServiceReference[] references = null;
		try {
			references = context.getServiceReferences(IReuseUnitService.class.getName(), null);

			// Exactly one registered implementation is required. Zero or several registrations are
			// logged and yield null.
			if (references == null || references.length > 1) {
				Log.errorMessage("Wrong implementation number of service " + IReuseUnitService.class.getName());
				return null;
			}

			return (IReuseUnitService) context.getService(references[0]);

		} catch (InvalidSyntaxException e) {
			Log.logException("Unable to get service-reference of {0}", e, IReuseUnitService.class.getName());
		}

		return null;
	}
}
