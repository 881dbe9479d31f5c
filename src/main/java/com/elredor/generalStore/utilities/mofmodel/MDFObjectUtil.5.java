package com.elredor.generalStore.utilities.mofmodel;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.log.Log;
import vellavex.mdf.MDFActivator;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mmregistry.IMetamodelIdentifier;
import vellavex.modelbridge.BridgeFactoryHelper;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.Pair;
import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.status.ResultStatus;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Classifier;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefObject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

@SuppressWarnings("rawtypes")
public class MDFObjectUtil {

    /**
     * Die Methode veraendert modelObjectToKeep dahingehend, dass dessen Werte durch dieses Element mit
     * modelObjectToRemove ersetzt und anschliessend geloescht wird
     * 
     * @param modelObjectToKeep
     *           {@link MDFObject}
     * @param modelObjectToRemove
     *           {@link MDFObject}
     */
    public static MultiStatus mergeReusedObjects(MDFObject modelObjectToKeep, MDFObject modelObjectToRemove,
            MultiStatus multiStatus, boolean checkClassification) {
        // Only reuse pairs are merged in place; any other pair falls through to mergeObjects at
        // the end, which also receives the caller's possibly null multiStatus unchanged.
        if (isReuse(modelObjectToKeep, modelObjectToRemove)) {
            MultiStatus resultStatus = multiStatus;
            if (resultStatus == null) {
                resultStatus = new MultiStatus("vellavex.mdf", IStatus.OK,
                        com.elredor.generalStore.model.transfer.Messages.getString("MDFObjectUtil.merge.multiStatus.message"), null);
            }
            // Compares the metamodel classes of both objects; with checkClassification false this
            // result is discarded, so objects of different classes are merged as well.
            boolean differentClass = !getTypeClass(modelObjectToKeep).equals(getTypeClass(modelObjectToRemove));

            if (!checkClassification) {
                differentClass = false;
            }
            // Merging an object with itself would delete the object being kept, so equal objects
            // cancel the merge just like a class mismatch.
            if (differentClass || modelObjectToKeep.equals(modelObjectToRemove)) {
                String resultMessage =
                        com.elredor.generalStore.model.transfer.Messages.getString("MDFObjectUtil.mergeCancelled.message", modelObjectToKeep.getUUID(),
                                modelObjectToRemove.getUUID());
                // A cancel status is added to the result and returned rather than thrown, so a
                // recursive caller keeps collecting statuses for sibling children.
                resultStatus.add(new Status(Status.CANCEL, "vellavex.mdf", resultMessage));
                return resultStatus;
            }

            // Container synchronisation stays disabled for the whole merge, including every
            // recursive merge, and is restored when the try block closes, even on exceptions.
            try (MDFOutermostPackageImpl.MDFAutoCloseable wd =
                    ((MDFOutermostPackageImpl) modelObjectToKeep.mdfGetOutermostPackage())
                            .execWithDisabledSyncContainers()) {

                List<AssociationEnd> childrenAssociationEnds =
                        getAvailableChildrensAssociationEnd(MDFObjectUtil.getTypeClass(modelObjectToKeep));

                // Children are merged before attributes and relations are copied, so that the
                // children of the object to remove are already folded into the kept children when
                // its own relations move over.
                for (AssociationEnd assoc : childrenAssociationEnds) {
                    Object refValue1 = null;
                    Object refValue2 = null;
                    // An upper multiplicity other than 1 (for example -1 for unbounded) is treated
                    // as a collection-valued end; an upper of exactly 1 is handled as a single
                    // child in the else branch.
                    if (assoc.getMultiplicity().getUpper() != 1) {
                        refValue1 = modelObjectToKeep.mdfGetValue(assoc.getName());
                        if (refValue1 instanceof Collection) {
                            refValue2 = modelObjectToRemove.mdfGetValue(assoc.getName());
                            if (refValue2 instanceof Collection) {
                                // Both child lists are copied, because the merges inside the loop
                                // delete children and would otherwise change the live collections
                                // being iterated.
                                List<?> collection1 = new ArrayList<Object>((Collection) refValue1);
                                List<?> collection2 = new ArrayList<Object>((Collection) refValue2);
                                for (Object firstChild : collection1) {
                                    for (Object secondChild : collection2) {
                                        // Pairs are skipped unless both are MDFObjects that are
                                        // still present; a child removed by an earlier iteration
                                        // is never merged again, and identical children are
                                        // skipped.
                                        if (!((firstChild instanceof MDFObject) && (secondChild instanceof MDFObject) && !((MDFObject) firstChild)
                                                .refIsRemoved() && !((MDFObject) secondChild)
                                                    .refIsRemoved()) || firstChild.equals(secondChild)) {
                                            continue;
                                        }

                                        // Child container roots that are reuses of each other are
                                        // merged recursively as whole reuses. All other children
                                        // are matched by parsing their composed UUIDs.
                                        if (((MDFObject) firstChild).mdfIsMDFContainerRoot()
                                                && isReuse(((MDFObject) firstChild), ((MDFObject) secondChild))) {
                                            resultStatus = mergeReusedObjects(((MDFObject) firstChild),
                                                    ((MDFObject) secondChild), resultStatus, checkClassification);
                                        } else {
                                            ComposedUUID parsedUUID1 =
                                                    ComposedUUIDParser.parseComposedUUID(((MDFObject) firstChild)
                                                            .getUUID());
                                            ComposedUUID parsedUUID2 =
                                                    ComposedUUIDParser.parseComposedUUID(((MDFObject) secondChild)
                                                            .getUUID());
                                            // Non-root children are merged only when both the
                                            // version ID and the local reuse sequence match. For
                                            // example, two children whose composed UUIDs differ
                                            // only in their object part are merged, while children
                                            // with different local reuse sequences stay separate.
                                            if (ObjectUtils.equalsSafely(parsedUUID1.getVersionID(),
                                                    parsedUUID2.getVersionID())
                                                    && ObjectUtils.equalsSafely(parsedUUID1.getLocalReuseSequence(),
                                                            parsedUUID2.getLocalReuseSequence())) {
                                                resultStatus = mergeObjects(((MDFObject) firstChild),
                                                        ((MDFObject) secondChild), resultStatus, checkClassification);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // For single-valued ends, both sides must hold an MDFObject and the two
                        // must differ before the children are merged recursively.
                        Object refValue = modelObjectToKeep.mdfGetValue(assoc.getName());


                        if (refValue instanceof MDFObject) {
                            refValue1 = refValue;
                            refValue = modelObjectToRemove.mdfGetValue(assoc.getName());
                            if (refValue instanceof MDFObject) {
                                if (!refValue1.equals(refValue)) {
                                    resultStatus = mergeReusedObjects((MDFObject) refValue1, (MDFObject) refValue,
                                            resultStatus, checkClassification);
                                }
                            }
                        }
                    }

                }

                // Attributes are copied before relations, and both are copied before the delete,
                // so the object to remove still provides its values while they are being read.
                copyAllPossibleAttributes(modelObjectToKeep, modelObjectToRemove);
                copyAllPossibleRelations(modelObjectToKeep, modelObjectToRemove, true, false);

                // A recursive merge deeper in the tree may already have removed this object, so it
                // is deleted only if it is still present.
                if (!modelObjectToRemove.refIsRemoved()) {
                    try {
                        modelObjectToRemove.mdfDeleteInContext();
                    } catch (GIllegalModelAccessException exception) {
                        String message =
                                com.elredor.generalStore.model.transfer.Messages.getString("MDFObjectUtil.mergeAborted.notModifyable.message",
                                        exception.getProtectedObject().getUUID(),
                                        exception.getProtectedObject().refGetType());
                        Log.errorMessage(message, exception.getProtectedObject());

                        resultStatus.add(new ResultStatus(IStatus.WARNING, "vellavex.mdf", message,
                                exception, exception.getProtectedObject()));
                    }
                }
            }
            return resultStatus;
        }
        return mergeObjects(modelObjectToKeep, modelObjectToRemove, multiStatus, checkClassification);
    }

    /**
     * Follows refImmediateComposite until it returns null; an element without a composite is
     * returned as its own root.
     */
    public static MDFObject getRootOfModel(MDFObject modelElement) {
        MDFObject root = modelElement;
        MDFObject container = modelElement.refImmediateComposite();
        while (container != null) {
            root = container;
            container = root.refImmediateComposite();
        }
        return root;
    }

    /**
     * The bridge factory is released right after the bridge has been created; the returned package
     * belongs to the new temporary bridge, not to modelRoot.
     */
    public MDFOutermostPackage getTemporaryOutermostPackage(MDFOutermostPackage modelRoot) {
        IMetamodelIdentifier metamodelIdentifier = modelRoot.getModelBridge().getMetamodelIdentifier();
        BundleContext context = MDFActivator.getDefault().getBundle().getBundleContext();

        IMDFModelBridge tmpBridge =
                (IMDFModelBridge) BridgeFactoryHelper.createBridge(context, metamodelIdentifier);
        BridgeFactoryHelper.releaseBridgeFactory(context);
        return tmpBridge.getGenericExtend();
    }

    /**
     * Returns one NLS label per enum value, in the same order and with the same length as
     * getEnumValues.
     */
    public static String[] getNLSEnumValues(EnumerationType enumType) {
        String[] enumLabels = getEnumValues(enumType);
        String[] result = new String[enumLabels.length];
        for (int i = 0; i < enumLabels.length; i++) {
            result[i] = enumType.refNLSName(enumLabels[i]);
        }
        return result;
    }

    public static List<Classifier> getAllSuperClasses(RefObject refObject) {
        return getAllSuperClasses((Classifier) refObject.refMetaObject());
    }

    /**
     * Breadth-first walk over the supertypes. The result includes cls itself, and the order of the
     * returned list is not defined because it is built from a HashSet. The visited set is not
     * checked before enqueueing, so a shared supertype is queued once per path, but it appears
     * only once in the result.
     */
    public static List<Classifier> getAllSuperClasses(Classifier cls) {
        Set<Classifier> allTypes = new HashSet<Classifier>();
        Queue<Classifier> typesToProcess = new LinkedList<Classifier>();
        typesToProcess.add(cls);
        while (!typesToProcess.isEmpty()) {
            Classifier nextType = typesToProcess.poll();
            allTypes.add(nextType);
            typesToProcess.addAll(nextType.getSupertypes());
        }
        return new ArrayList<Classifier>(allTypes);
    }

    /**
     * Collect all open association ends of all children of root objects.
     */
    public static Map<MDFObject, Set<String>> findOpenAssociationEnds(
            MDFOutermostPackage volumeToReUse, List<MDFObject> modelRootsToReuse, MDFOutermostPackage destOp,
            IAssociationFilter assocFilterToUse) {
        // Returns only the first element of the pair, the open association ends.
        return findOpenAssociationEndsAndNoLockNeedingExternalRelations(volumeToReUse, modelRootsToReuse, destOp,
                assocFilterToUse).getValue1();
    }

    @SuppressWarnings("unchecked")
    public static Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>> findOpenAssociationEndsAndNoLockNeedingExternalRelations(
            MDFOutermostPackage sourcePackage, List<MDFObject> modelRootsToReuse, MDFOutermostPackage destPackage,
            IAssociationFilter assocFilterToUse) {
        // A null or empty root list yields two empty, immutable maps and never touches the
        // packages.
        if ((modelRootsToReuse == null) || (modelRootsToReuse.size() == 0)) {
            Map<MDFObject, Set<String>> map = Collections.emptyMap();
            return new Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>>(map, map);
        }

        Map<MDFObject, Set<String>> openAssociationsToChildren = null;
        Map<MDFObject, Set<String>> relationsSetByTargetNeedNoLock = null;
        Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>> result = null;

        // The event policy of the source package is restored in the outer finally, so events come
        // back on even when the trial clone fails.
        MDFOutermostPackage.EVENT_POLICY oldPolicy = sourcePackage.getEventPolicy();
        try {
            sourcePackage.setEventPolicy(MDFOutermostPackage.EVENT_POLICY.DISABLED);

            MDFObjectImpl.CloneEnvironment mdfCopyEnvironment = createDefaultCloneEnvironment(sourcePackage);
            mdfCopyEnvironment._withAttributes = false;
            mdfCopyEnvironment._copyExternalRelations = false;
            mdfCopyEnvironment._fillOpenAssociationsSet = true;
            // The clone is done only to fill the open-association set. Attributes and external
            // relations are not copied, and the clones are deleted again right after cloning.
            mdfCopyEnvironment._onlyFillOpenAssociationSet = true;
            mdfCopyEnvironment._destinationOutermostPackage = destPackage;
            // Only the first root decides whether the destination counts as foreign, so all roots
            // are expected to come from the same outermost package.
            mdfCopyEnvironment._foreignDestinationOutermostPackage = !destPackage
                    .equals(modelRootsToReuse.iterator().next().mdfGetOutermostPackage());
            try (MDFOutermostPackageImpl.MDFAutoCloseable openSyncCloser = ((MDFOutermostPackageImpl) destPackage)
                    .execWithDisabledStructuredSyncCheck()) {
                try (MDFOutermostPackageImpl.MDFAutoCloseable wd = ((MDFOutermostPackageImpl) destPackage)
                        .execWithChangeDocumentationDisabled()) {
                    ((MDFOutermostPackageImpl) destPackage).operationStarted();
                    boolean checkLockState =
                            ((MDFOutermostPackageImpl) sourcePackage).isCheckLockState();
                    try {
                        ((MDFOutermostPackageImpl) sourcePackage).setCheckLockState(false);
                        List clones = cloneForReusage(sourcePackage, modelRootsToReuse, mdfCopyEnvironment);
                        Iterator itSourceChildren = clones.iterator();
                        while (itSourceChildren.hasNext()) {
                            ((MDFObject) itSourceChildren.next()).mdfDeleteInContext();
                        }
                    } finally {
                        ((MDFOutermostPackageImpl) sourcePackage).setCheckLockState(checkLockState);
                        ((MDFOutermostPackageImpl) destPackage).operationFinished();
                    }
                    // Defaults to empty maps when the clone environment did not fill a map.
                    openAssociationsToChildren = Collections.emptyMap();
                    relationsSetByTargetNeedNoLock = Collections.emptyMap();
                    if (mdfCopyEnvironment._openAssociationMap != null) {
                        if (assocFilterToUse != null) {
                            // The filter works directly on the clone environment, so it must run
                            // before _openAssociationMap is read below.
                            assocFilterToUse.filterAssociationsEnd(sourcePackage, mdfCopyEnvironment);
                        }

                        openAssociationsToChildren = mdfCopyEnvironment._openAssociationMap;
                    }

                    if (mdfCopyEnvironment._relationsSetByTargetNeedNoLock != null) {
                        relationsSetByTargetNeedNoLock = mdfCopyEnvironment._relationsSetByTargetNeedNoLock;
                    }

                    result = new Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>>(
                            openAssociationsToChildren, relationsSetByTargetNeedNoLock);
                }
            }
        } catch (Exception e) {
            Log.logException("", e);
            Map<MDFObject, Set<String>> map = Collections.emptyMap();
            result = new Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>>(map, map);
        } finally {
            sourcePackage.setEventPolicy(oldPolicy);
        }
        return result;
    }

    /**
     * Entfernt das package aus den uebergebenen qualifizierten classen-namen
     * 
     * @param qualClassName
     *            qualifiziertr klassen-name
     * @param dropPrefix
     *            gibt an, ob der letzte Package-Name erhalten bleibt (<tt>true</tt>) oder das gesamte Package
     *            bis auf den abschliessenden Punkt entfernt wird (<tt>false</tt>)
     * @return
     *         klassen-name inkl. gekuerztem package-namen wenn ein package-name vorhanden war.<br>
     *         <tt>null</tt> wenn kein package-name vorhanden war, oder <i>qualClassName</i> <tt>null</tt> ist
     */
    public static String removePackagePrefix(String qualClassName, boolean dropPrefix) {
        // Examples: "a.b.C" with dropPrefix false gives ".C", which keeps the leading dot; with
        // dropPrefix true it gives "b.C". Returns null for "C" and for ".C". With dropPrefix true,
        // "b.C" also gives null, because no second dot is found.
        if (qualClassName != null) {
            int index = qualClassName.lastIndexOf(".");
            if (index > 0) {
                if (!dropPrefix) {
                    return qualClassName.substring(index);
                } else {
                    int prefIndex = qualClassName.substring(0, index).lastIndexOf(".");
                    if (prefIndex > 0) {
                        return qualClassName.substring(prefIndex + 1);
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T_Result extends MDFObject> T_Result cloneForReusage(MDFOutermostPackage sourcePackage,
            T_Result modelRoot) {
        // Returns null when no clone was produced, otherwise the clone cast to the model root's
        // interface class.
        List<MDFObject> clones = cloneForReusage(sourcePackage, Collections.singletonList(modelRoot));
        if (!clones.isEmpty()) {
            MDFObject clone = clones.get(0);
            return (T_Result) modelRoot.mdfGetInterfaceClass().cast(clone);
        }
        return null;
    }

    public static List<MDFObject> cloneForReusage(MDFOutermostPackage destMop, List<MDFObject> modelRootObjects) {
        return cloneForReusage(destMop, modelRootObjects, createDefaultCloneEnvironment(destMop));
    }

    public static List<MDFObject> cloneForReusage(MDFOutermostPackage destMop, List<MDFObject> modelRootObjects,
            boolean cloneExternal, boolean withContextAttributes) {
        MDFObjectImpl.CloneEnvironment mdfCopyEnvironment = createDefaultCloneEnvironment(destMop);
        mdfCopyEnvironment._copyExternalRelations = cloneExternal;
        mdfCopyEnvironment._copyContextAttributes = withContextAttributes;
        mdfCopyEnvironment._fillOpenAssociationsSet = true;
        return cloneForReusage(destMop, modelRootObjects, mdfCopyEnvironment);
    }

    private static List<MDFObject> cloneForReusage(MDFOutermostPackage destMop, final List<MDFObject> modelRootObjects,
            final MDFObjectImpl.CloneEnvironment environment) {
        final List<MDFObject> result = new ArrayList<MDFObject>(modelRootObjects.size());
        // Relation cloning is switched off during the per-object clone and done afterwards in a
        // single pass, once all roots exist, so that relations between the clones can be resolved.
        environment._cloneRelations = false;

        ((MDFOutermostPackageImpl) destMop).runWithDisabledReloadingOfRichTexts(new ICallable<Void, RuntimeException>() {
            @Override
            public Void call() throws RuntimeException {
                MDFObject clone = null;
                for (MDFObject modelObject : modelRootObjects) {
                    clone = ((MDFObjectImpl) modelObject).mdfClone(environment);
                    result.add(clone);
                }
                // cloneRelations is called only on the last clone, with the shared environment;
                // nothing happens when the root list is empty.
                if (clone != null) {
                    ((MDFObjectImpl) clone).cloneRelations(environment);
                }
                return null;
            }
        });
        return result;
    }

    private static MDFObjectImpl.CloneEnvironment createDefaultCloneEnvironment(MDFOutermostPackage destMop) {
        return MDFObjectImpl.generateDefaultReusageCloneEnvironment(destMop);
    }

    @SuppressWarnings("unchecked")
    public static <T_Result extends MDFObject> T_Result cloneForReusageWithExternalRelations(
            MDFOutermostPackage sourcePackage, T_Result modelRoot) {
        MDFObjectImpl.CloneEnvironment mdfCopyEnvironment = createDefaultCloneEnvironment(sourcePackage);
        // Same as the single-root cloneForReusage, except that external relations are copied too.
        mdfCopyEnvironment._copyExternalRelations = true;
        List<MDFObject> resultList =
                cloneForReusage(sourcePackage, Collections.singletonList(modelRoot), mdfCopyEnvironment);
        if (!resultList.isEmpty()) {
            MDFObject clone = (MDFObject) resultList.get(0);
            return (T_Result) modelRoot.mdfGetInterfaceClass().cast(clone);
        }
        return null;
    }

    public static Set<Reference> getPossibleCompositeReferences(MDFObject child, MDFObject parent) {
        // Uses the runtime implementation class of child, so the result depends on that class and
        // not on a metamodel type.
        return getPossibleCompositeReferences(child.getClass(), parent);
    }

    /**
     * Liefert alle Composition-Referenzen von target, deren Typ Kinder der Klasse childToStart aufnehmen kann
     * 
     * @param childToStart
     *            Startwert
     * @param target
     *            Parent-Objekt
     * 
     * @return Set der passenden Referenzen
     */
    public static Set<Reference> getPossibleCompositeReferences(Class<? extends MDFObject> childToStart,
            MDFObject target) {
        Set<Reference> resultReferences = new HashSet<Reference>();

        List<Reference> references = MDFObjectUtil.getAvailableChildrenReferences(target);

        Class<?> featureType;
        MDFObjectImpl targetAsMDF = (MDFObjectImpl) target;
        for (Reference currentReference : references) {
            featureType = targetAsMDF.mdfGetFeatureType(currentReference.getName());
            // For collection-valued references the element type is tested, so a reference matches
            // when it can hold instances of childToStart.
            if (Collection.class.isAssignableFrom(featureType)) {
                featureType = targetAsMDF.mdfGetFeatureElementType(currentReference.getName());
            }
            if (featureType.isAssignableFrom(childToStart)) {
                resultReferences.add(currentReference);
            }
        }
        return resultReferences;
    }

    /**
     * Liefert die Composition-Referenz vom Parent zum Kind
     * 
     * @param target
     *            Parent-Objekt
     * @param childToStart
     *            Startwert
     * @param featureName
     *            optionaler Parameter mit dem aktuellen FeatureName nach dem gesucht wird
     * 
     * @return passende Referenz oder <tt>null</tt>
     */
    public static Reference getCompositReferenceFromParentToChild(MDFObject target,
            Class<? extends MDFObject> childToStart, String featureName) {
        Set<Reference> possibleCompositeReferences = getPossibleCompositeReferences(childToStart, target);
        if ((possibleCompositeReferences == null) || possibleCompositeReferences.isEmpty()) {
            return null;
        } else {
            Reference returnReference = null;
            if (featureName != null) {
                for (Reference reference : possibleCompositeReferences) {
                    if (reference.getName().equals(featureName)) {
                        returnReference = reference;
                        break;
                    }
                }
                if (returnReference == null) {// featureName
                    // nicht in
                    // Liste
                    // enthalten
                    return null;
                }
            } else {
                // Without a featureName, an arbitrary match is returned, because the set is a
                // HashSet and has no order.
                returnReference = possibleCompositeReferences.iterator().next();
            }
            return returnReference;
        }
    }

    /**
     * An element counts as reused when its container type has more than one instance; an element
     * without a container or container type is never reused.
     */
    public static boolean isReUsed(MDFObject modelElement) {
        MContainer cont = modelElement.mdfGetMDFContainer();
        if (cont != null) {
            MContainerType type = cont.mdfGetContainerType();
            if (type != null) {
                if (type.mdfGetInstances().size() > 1) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public static boolean isParentReUsed(MDFObject modelElement) {
        MContainer cont = modelElement.mdfGetMDFContainer();
        if (cont != null) {
            MContainer parentCont = cont.mdfGetParentContainer();
            if (parentCont != null) {
                MContainerType type = parentCont.mdfGetContainerType();
                if (type != null) {
                    return type.mdfGetInstances().size() > 1;
                }
            }
        }
        return false;
    }

    public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result modelObjectToReUse) {
        return getReUsesOfObject(modelObjectToReUse, true);
    }

    public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result modelObjectToReUse,
            boolean withSelf) {
        return getReUsesOfObject(modelObjectToReUse, withSelf, false);
    }

    public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result modelObjectToReUse,
            boolean withSelf, boolean includeOnlyReusesInSameContext) {
        return getReUsesOfObject(modelObjectToReUse, withSelf, includeOnlyReusesInSameContext, false);
    }

    @SuppressWarnings("unchecked")
    public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result modelObjectToReUse,
            boolean withSelf, boolean includeOnlyReusesInSameContext,
            boolean reusedTitleLevelIsForRegardedToIncludedContext) {
        if (isReUsed(modelObjectToReUse)) {
            Set<T_Result> allReUses = new HashSet<T_Result>();
            ComposedUUID uuidElements = ComposedUUIDParser.parseComposedUUID(modelObjectToReUse.getUUID());
            MContainer rootReUseContainer = modelObjectToReUse.mdfGetMDFContainer();
            Iterator<?> it = rootReUseContainer.mdfGetContainerType().mdfGetInstances().iterator();
            while (it.hasNext()) {
                Object nextObject = it.next();
                if (nextObject instanceof MContainerInstance) {
                    // Skips this object's own container unless withSelf is set.
                    if (!(withSelf || !rootReUseContainer.equals(nextObject))) {
                        continue;
                    }
                    MContainerInstance nextRootContainerInstance = (MContainerInstance) nextObject;
                    MDFObject reUse = nextRootContainerInstance.mdfGetElementByTypeUUID(uuidElements.getObjectUUID());
                    if (reUse != null) {
                        if (includeOnlyReusesInSameContext) {
                            // nicht-Root-Objekte werden ohne Kontextpruefung uebernommen, sofern
                            // reusedTitleLevelIsForRegardedToIncludedContext nicht gesetzt ist
                            if ((reusedTitleLevelIsForRegardedToIncludedContext
                                    || modelObjectToReUse.mdfIsMDFContainerRoot())
                                    && !isInSameContext(modelObjectToReUse, reUse)) {
                                continue;
                            }
                        }
                        try {
                            // The cast uses the runtime class, so a reuse loaded by a different
                            // class loader fails here. It is logged and left out of the result
                            // rather than failing the whole lookup.
                            allReUses.add((T_Result) (modelObjectToReUse.getClass()).cast(reUse));
                        } catch (ClassCastException cce) {
                            // Fehler wird protokolliert, das Objekt wird nicht aufgenommen

                            try {
                                String sourceAsString = modelObjectToReUse.toString();
                                Class<? extends MDFObject> sourceClass = modelObjectToReUse.getClass();
                                ClassLoader sourceClassLoader = modelObjectToReUse.getClass().getClassLoader();
                                String sourceUUID = modelObjectToReUse.getUUID();
                                String targetAsString = reUse.toString();
                                Class<? extends MDFObject> targetClass = reUse.getClass();
                                ClassLoader targetClassLoader = reUse.getClass().getClassLoader();
                                String targetUUID = reUse.getUUID();

                                Log.errorMessage(MessageFormat
                                        .format("Unexpected ClassCastException when getting ReUses: \nSource: {0}:{1}, UUID: {2}, Classloader: {3}\nReuse: {4}:{5}, UUID: {6}, Classloader: {7}",
                                                sourceAsString, sourceClass, sourceUUID, sourceClassLoader,
                                                targetAsString, targetClass, targetUUID, targetClassLoader));
                            } catch (Exception e) {
                                Log.errorMessage("Could not create error log for Unexpected ClassCastException when getting ReUses");
                                e.printStackTrace();
                            }
                            
                            cce.printStackTrace();
                        }

                    }
                }
            }
            if (withSelf) {
                allReUses.add(modelObjectToReUse);
            }
            // The result is unmodifiable, unlike the set returned by getReusesOfObjectWithSameLRS.
            return Collections.unmodifiableSet(allReUses);
        } else {
            if (withSelf) {
                return Collections.singleton(modelObjectToReUse);
            } else {
                return Collections.<T_Result> emptySet();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T_Result extends MDFObject> Set<T_Result> getReusesOfObjectWithSameLRS(T_Result modelObjectToReUse,
            boolean withSelf) {
        // Unlike getReUsesOfObject, there is no isReUsed check here, so the element must have a
        // container with a container type.
        Set<T_Result> allReUses = new HashSet<T_Result>();
        ComposedUUID uuidElements = ComposedUUIDParser.parseComposedUUID(modelObjectToReUse.getUUID());
        MContainer rootReUseContainer = modelObjectToReUse.mdfGetMDFContainer();
        Iterator<?> it = rootReUseContainer.mdfGetContainerType().mdfGetInstances().iterator();
        while (it.hasNext()) {
            Object containerInstance = it.next();
            if (containerInstance instanceof MContainerInstance) {
                if (!(rootReUseContainer.equals(containerInstance))) {
                    MContainerInstance nextRootContainerInstance = (MContainerInstance) containerInstance;
                    MDFObject reUse = nextRootContainerInstance.mdfGetElementByTypeUUID(uuidElements.getObjectUUID());
                    if ((reUse != null) && isInSameContext(modelObjectToReUse, reUse)) {
                        // The local reuse sequences are compared with ==; for boxed values this
                        // compares references and not values.
                        if (uuidElements
                                .getLocalReuseSequence() == nextRootContainerInstance.mdfGetLocalReuseSequence()) {
                            allReUses.add((T_Result) modelObjectToReUse.mdfGetInterfaceClass().cast(reUse));
                        }
                    }
                }
            }
        }
        if (withSelf) {
            allReUses.add(modelObjectToReUse);
        }
        return allReUses;
    }

}
