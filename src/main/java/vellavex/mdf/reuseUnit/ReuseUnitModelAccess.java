/*
 * Loads referenced objects from a source package into a target package on demand and then links
 * them there. loadMDFObjectProxies collects each target object found in the source, together with
 * its contents and the objects it refers to, into a delta model. It converts that model to binary
 * form against the source package and reverts it into the target package with lazy loading
 * enabled. It then looks up each proxy's UUID in the target and adds or sets the named feature on
 * the source object's copy there. The collect methods share one delta model whose created-UUID
 * list both records what to transfer and stops repeat visits.
 */
package vellavex.mdf.reuseUnit;

import vellavex.deltamodel.data.BinaryModelWrapper;
import vellavex.mdf.MDFObjectProxy;
import vellavex.mdf.mdfdeltamodel.MDFDeltaModelBinaryTransformation;
import vellavex.mdf.mdfdeltamodel.MDFDeltamodel;

import java.util.Collection;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.impl.DefaultMDFModelAccess;
import ru.jallezo.mdf.impl.MDFRestrictedFeatureListWrapper;

public class ReuseUnitModelAccess extends DefaultMDFModelAccess<MDFObject, MDFObject>
{

    private MDFOutermostPackage sourcePackage;
    private MDFOutermostPackage targetPackage;

    // ============================================= constructors

    public ReuseUnitModelAccess (MDFOutermostPackage sourcePackage, MDFOutermostPackage targetPackage)
    {
        super();
        this.sourcePackage = sourcePackage;
        this.targetPackage = targetPackage;
    }

    // ============================================= instance methods

    @Override
    public MDFObject[] loadMDFObjectProxies (MDFObjectProxy source, String featureName, String oppositeFeatureName,
            MDFObjectProxy[] target)
    {
        MDFDeltamodel dm = new MDFDeltamodel();

        // Proxies whose UUID is not in the source package are not collected, but they still get a
        // slot in results from the target-package lookup further down, which may give null.
        for (MDFObjectProxy proxy : target)
        {
            MDFObject srcObject = sourcePackage.getElementByUUID(proxy.getUuid());
            if (srcObject != null)
            {
                collectObject(dm, srcObject);
            }
        }

        MDFDeltaModelBinaryTransformation transformation = new MDFDeltaModelBinaryTransformation();

        BinaryModelWrapper binaryModelWrapper = new BinaryModelWrapper();

        transformation.convert(dm, sourcePackage, binaryModelWrapper);

        // propagating changes to the target package

        MDFDeltaModelBinaryTransformation.RevertEnvironment env = MDFDeltaModelBinaryTransformation.RevertEnvironment
                .createDefaultRevertEnvironment();

        env.setEnabledLazyLoading(true);
        env.setOnlyPreserveTypeOfEnds(true);
        env.setSyncContainerDisabled(true);

        transformation.revert(binaryModelWrapper, targetPackage, env);

        // results holds one slot per proxy, in the same order as target.
        MDFObject[] results = new MDFObject[target.length];

        int index = 0;
        for (MDFObjectProxy proxy : target)
        {
            MDFObject imprint = targetPackage.getElementByUUID(proxy.getUuid());
            results[index++] = imprint;
        }

        // The source object must already exist in the target package; mdfGetValue is called on
        // this lookup without a null check.
        MDFObject sourceInTargetPackage = targetPackage.getElementByUUID(source.getUuid());

        // The value is read once, so whether it is a collection decides, for all proxies alike,
        // between adding to a many-valued reference and overwriting a single value.
        Object value = sourceInTargetPackage.mdfGetValue(featureName);

        // finally create the reference from the converted object to its ends
        for (MDFObjectProxy proxy : target)
        {
            MDFObject destinationInTargetPackage = targetPackage.getElementByUUID(proxy.getUuid());

            if (value instanceof Collection)
            {
                Collection<?> collection = (Collection<?>) value;

                boolean contains = collection.contains(destinationInTargetPackage);

                // Ends that are already referenced are left as they are, so a repeated call adds
                // no duplicates.
                if (!contains)
                {
                    // For a reuse unit source, the destination is first removed from the core and
                    // boundary lists when they are MDFRestrictedFeatureListWrapper instances, so
                    // it is in neither of them when refAddToReference links it under featureName.
                    if (sourceInTargetPackage instanceof MDFReuseUnit)
                    {
                        Collection<MDFObject> reuseUnitCore = ((MDFReuseUnit) sourceInTargetPackage)
                                .mdfGetReuseUnitCore();
                        if (reuseUnitCore instanceof MDFRestrictedFeatureListWrapper)
                        {
                            if (((MDFRestrictedFeatureListWrapper) reuseUnitCore).contains(destinationInTargetPackage))
                            {
                                ((MDFRestrictedFeatureListWrapper) reuseUnitCore).remove(destinationInTargetPackage);
                            }
                        }

                        Collection<MDFObject> reuseUnitBoundary = ((MDFReuseUnit) sourceInTargetPackage)
                                .mdfGetReuseUnitBoundary();
                        if (reuseUnitBoundary instanceof MDFRestrictedFeatureListWrapper)
                        {
                            if (((MDFRestrictedFeatureListWrapper) reuseUnitBoundary).contains(destinationInTargetPackage))
                            {
                                ((MDFRestrictedFeatureListWrapper) reuseUnitBoundary).remove(destinationInTargetPackage);
                            }
                        }
                    }
                    sourceInTargetPackage.refAddToReference(featureName, destinationInTargetPackage);
                }
            }
            else
            {
                // A single-valued feature is overwritten on each pass, so with several proxies
                // only the last one stays set.
                sourceInTargetPackage.mdfSetValue(featureName, destinationInTargetPackage);
            }
        }

        return results;
    }

    private void collectObject (MDFDeltamodel dm, MDFObject object)
    {

        // The created-UUID list also serves as a visited set, so shared children and reference
        // cycles are collected once and the recursion ends.
        if (dm.getUUIDsOfCreatedObjects().contains(object.getUUID()))
        {
            return;
        }

        dm.addToCreatedObjectsCollection(object.getUUID());

        // collect atts and refs
        collectRelatedObjects(dm, object, object.mdfGetTypeOfRelationNames());

        // containment relationships
        for (MDFObject child : object.mdfGetElementContents())
        {
            collectObject(dm, child);
        }

    }

    private void collectRelatedObjects (MDFDeltamodel dm, MDFObject object, Set<String> refs)
    {

        for (String featureName : refs)
        {
            Object value = object.mdfGetValue(featureName);
            if (value instanceof MDFObject)
            {
                collectWithContainer(dm, (MDFObject) value);
            }
            else if (value instanceof Collection)
            {
                for (MDFObject element : (Collection<MDFObject>) value)
                {

                    collectWithContainer(dm, (MDFObject) element);
                }
            }
        }
    }

    private void collectWithContainer (MDFDeltamodel dm, MDFObject object)
    {
        // With reusable container support, a referenced object that has a container brings in the
        // root of that container and all its contents; otherwise only the object and its own
        // contents are collected.
        if (object.mdfGetOutermostPackage().hasReusableContainerSupport())
        {
            if (object.mdfGetMDFContainer() != null)
            {
                // take complete container
                collectObject(dm, object.mdfGetMDFContainer().mdfGetRoot());
                return;
            }
        }

        // collect only object
        collectObject(dm, object);
    }
}
