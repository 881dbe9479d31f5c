/*
 * Gathers sets of model objects that belong to reuse units, namely core, boundary and integration
 * artifacts, either for one unit or across its nested units, and optionally with every descendant
 * of those artifacts. It also climbs the containment chain to find a root reuse unit or the
 * nearest integration owner, finds an object by the ID that ComposedUUIDParser.extractVersionID
 * yields, and checks revision equality within a unit. Every collecting method returns a new
 * HashSet, so objects reached through several units or paths appear once.
 */
package vellavex.mdf.reuseUnit;

import vellavex.utilities.ObjectUtils;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegrationOwner;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegrationOwner;

public class MDFReuseUnitUtility
{
    /**
     * Return a Complete Reuse Unit Core and Boundary
     */
    public static final Set<MDFObject> fetchCompleteCoreAndBoundary (MDFReuseUnit ru)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        // fetchCoreAndBoundary covers only this unit; the loop adds each contained unit's complete
        // set through recursion, so nesting of any depth is flattened into one set.
        result.addAll(fetchCoreAndBoundary(ru));

        // Proceed Recursive for new Objects
        for (MDFReuseUnit item : ru.mdfGetContainedReuseUnits())
        {
            result.addAll(fetchCompleteCoreAndBoundary(item));
        }

        return result;
    }

    /**
     * Return a Complete Reuse Unit Core and Boundary Including Subtrees
     */
    public static final Set<MDFObject> fetchCompleteCoreAndBoundaryIncludingSubtrees (MDFReuseUnit ru)
    {
        // Collect all artifacts
        Set<MDFObject> nextArtifacts = new HashSet<MDFObject>();
        Set<MDFObject> elements = new HashSet<MDFObject>();

        // The artifacts are kept in a set apart from elements because getAllChildrenRecursive adds
        // to elements while the loop runs; iterating elements itself would throw
        // ConcurrentModificationException.
        nextArtifacts.addAll(MDFReuseUnitUtility.fetchCompleteCoreAndBoundary(ru));

        for (MDFObject firstLevelChild : nextArtifacts)
        {
            // Add the artifact itself
            elements.add(firstLevelChild);
            // Add all children from artifact
            MDFObjectUtil.getAllChildrenRecursive(firstLevelChild, elements);
        }

        return elements;
    }

    /**
     * Return a Reuse Unit Core and Boundary
     */
    public static final Set<MDFObject> fetchCoreAndBoundary (MDFReuseUnit ru)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        // An object in both the core and the boundary is kept once, because result is a set.
        result.addAll(ru.mdfGetReuseUnitCore());
        result.addAll(ru.mdfGetReuseUnitBoundary());

        return result;
    }

    /**
     * Return a Complete Reuse Unit Core
     */
    public static final Set<MDFObject> fetchCompleteCore (MDFReuseUnit ru)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        result.addAll(ru.mdfGetReuseUnitCore());

        // Proceed Recursive for new Objects
        for (MDFReuseUnit item : ru.mdfGetContainedReuseUnits())
        {
            result.addAll(fetchCompleteCore(item));
        }

        return result;
    }

    /**
     * Return a Complete Reuse Unit Boundary
     */
    public static final Set<MDFObject> fetchCompleteBoundary (MDFReuseUnit ru)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        result.addAll(ru.mdfGetReuseUnitBoundary());

        // Proceed Recursive for new Objects
        for (MDFReuseUnit item : ru.mdfGetContainedReuseUnits())
        {
            result.addAll(fetchCompleteBoundary(item));
        }

        return result;
    }

    /**
     * Return a Complete Reuse Unit Core Including Subtrees
     */
    public static final Set<MDFObject> fetchCompleteCoreIncludingSubtrees (MDFReuseUnit ru)
    {
        // Collect all artifacts
        Set<MDFObject> nextArtifacts = new HashSet<MDFObject>();
        Set<MDFObject> elements = new HashSet<MDFObject>();

        nextArtifacts.addAll(MDFReuseUnitUtility.fetchCompleteCore(ru));

        for (MDFObject firstLevelChild : nextArtifacts)
        {
            // Add the artifact itself
            elements.add(firstLevelChild);
            // Add all children from artifact
            MDFObjectUtil.getAllChildrenRecursive(firstLevelChild, elements);
        }

        return elements;
    }

    /**
     * Return a Reuse Unit Core and Boundary Integration
     */
    public static final Set<MDFObject> fetchCoreAndBoundaryIntegration (MDFReuseUnit ru)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();

        // Either integration may be absent, and an absent one adds nothing instead of failing.
        MDFReuseUnitCoreIntegration coreIntegration = ru.mdfGetCoreIntegration();
        if (coreIntegration != null)
        {
            result.addAll(coreIntegration.mdfGetCoreArtifactsToIntegrate());
        }

        MDFReuseUnitBoundaryIntegration boundaryIntegration = ru.mdfGetBoundaryIntegration();
        if (boundaryIntegration != null)
        {
            result.addAll(boundaryIntegration.mdfGetBoundaryArtifactsToIntegrate());
        }

        return result;
    }

    /**
     * Return a Reuse Unit Core and Boundary Integration Including Subtrees
     */
    public static final Set<MDFObject> fetchCoreAndBoundaryIntegrationIncludingSubtrees (MDFReuseUnit ru)
    {
        // Collect all artifacts
        Set<MDFObject> nextArtifacts = new HashSet<MDFObject>();
        Set<MDFObject> elements = new HashSet<MDFObject>();

        nextArtifacts.addAll(MDFReuseUnitUtility.fetchCoreAndBoundaryIntegration(ru));

        for (MDFObject firstLevelChild : nextArtifacts)
        {
            // Add the artifact itself
            elements.add(firstLevelChild);
            // Add all children from artifact
            MDFObjectUtil.getAllChildrenRecursive(firstLevelChild, elements);
        }

        return elements;
    }

    public static final MDFObject findReuse (MDFObject srcObject, Set<MDFObject> reitemList)
    {
        MDFObject foundObject = null;
        // Identifier without Objectversion
        String objectid = ComposedUUIDParser.extractVersionID(srcObject.getUUID());

        for (MDFObject item : reitemList)
        {
            if (objectid.equals(ComposedUUIDParser.extractVersionID(item.getUUID())))
            {
                foundObject = item;
                break;
            }
        }

        return foundObject;
    }

    /**
     * Gets the root reuse unit.
     * 
     * @param mdfReuseUnit the mdf reuse unit
     * 
     * @return the root reuse unit
     */
    public static final MDFReuseUnit getRootReuseUnit (final MDFReuseUnit mdfReuseUnit)
    {
        MDFReuseUnit result = mdfReuseUnit;

        // Climbs while the immediate composite is a reuse unit and stops at the first one that is
        // not, so the result is the topmost unit of an unbroken chain of nested units, or the
        // argument itself.
        MDFObject containing = ((MDFObject) mdfReuseUnit).refImmediateComposite();

        if (containing instanceof MDFReuseUnit)
        {
            result = getRootReuseUnit((MDFReuseUnit) containing);
        }

        return result;
    }

    /**
     * Gets all Reuse Unit recursive.
     * 
     * @param mdfReuseUnit the mdf reuse unit
     * @param ruList make use of in recursive calls
     * 
     */
    public static final void getAllReuseUnitsRecursive (final MDFReuseUnit mdfReuseUnit, final Set<MDFReuseUnit> ruList)
    {
        // The unit is added before its children are visited, so ruList ends up holding this unit
        // and all nested units; the caller creates and owns the set, and a unit that is already
        // present is simply not added twice.
        ruList.add(mdfReuseUnit);

        for (MDFReuseUnit item : mdfReuseUnit.mdfGetContainedReuseUnits())
        {
            getAllReuseUnitsRecursive(item, ruList);
        }
    }

    public static MDFReuseUnitCoreIntegrationOwner getReuseUnitCoreIntegrationOwner (MDFObject object)
    {
        // The assertion runs on every step of the climb, so a null composite ends in an assertion
        // failure rather than a null result.
        Assert.isNotNull(object);

        if (object instanceof MDFReuseUnitCoreIntegrationOwner)
        {
            return (MDFReuseUnitCoreIntegrationOwner) object;
        }

        return getReuseUnitCoreIntegrationOwner(object.refImmediateComposite());
    }

    public static MDFReuseUnitBoundaryIntegrationOwner getReuseUnitBoundaryIntegrationOwner (MDFObject object)
    {
        // Same climb as for the core owner, but it stops at a boundary integration owner.
        Assert.isNotNull(object);

        if (object instanceof MDFReuseUnitBoundaryIntegrationOwner)
        {
            return (MDFReuseUnitBoundaryIntegrationOwner) object;
        }

        return getReuseUnitBoundaryIntegrationOwner(object.refImmediateComposite());
    }

    public static Set<MDFReuseUnit> getAllReuseUnitsWhichContainArtifact (MDFObject object)
    {
        Set<MDFReuseUnit> mdfReuseUnits = new HashSet<MDFReuseUnit>();
        // A unit that lists the object in both its core and its boundary is counted once.
        mdfReuseUnits.addAll(object.mdfGetCoreOfReuseUnits());
        mdfReuseUnits.addAll(object.mdfGetBoundaryOfReuseUnits());
        return mdfReuseUnits;
    }

    public static final boolean hasOneReuseWithSameRevision (MDFObject srcObject, MDFReuseUnit srcReuseUnit,
            MDFObject comparedObject, boolean isSrcCore)
    {

        // True only when the revisions are equal, with nulls compared safely, and none of
        // srcObject's reuses lies in the unit's core when isSrcCore is set, or in its boundary
        // otherwise; for example, equal revisions with one reuse found in the chosen part give
        // false.
        boolean hasSameRevision = true;

        if (!ObjectUtils.equalsSafely(srcObject.mdfGetRevision(), comparedObject.mdfGetRevision()))
        {
            hasSameRevision = false;
        }
        else
        {
            Collection<MDFObject> containerElements;
            if (isSrcCore)
            {
                containerElements = srcReuseUnit.mdfGetReuseUnitCore();
            }
            else
            {
                containerElements = srcReuseUnit.mdfGetReuseUnitBoundary();
            }
            for (MDFObject reuseElement : MDFObjectUtil.getReUsesOfObject(srcObject, false))
            {
                if (containerElements.contains(reuseElement))
                {
                    hasSameRevision = false;
                    break;
                }
            }
        }
        return hasSameRevision;

    }
}
