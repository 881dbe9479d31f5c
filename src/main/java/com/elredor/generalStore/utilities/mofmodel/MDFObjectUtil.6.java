package com.elredor.generalStore.utilities.mofmodel;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.log.Log;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.concurrent.ICallable;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import com.elredor.generalStore.model.ICheckoutable;
import com.elredor.generalStore.model.IModelBridge;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Attribute;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.impl.MDFFeaturedImpl;
import ru.jallezo.mdf.impl.MDFInputOutputUtils;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFRichText;

public class MDFObjectUtil {
    @SuppressWarnings("unchecked")
    public static <T_Result extends MDFObject> Map<MContainer<?>, Set<T_Result>> getReusesOfObjectContextSensitive(T_Result ref) {
        HashMap<MContainer<?>, Set<T_Result>> result = new HashMap<MContainer<?>, Set<T_Result>>();
        // A non-reused object yields a map holding only its own parent container mapped to itself.
        if (isReUsed(ref)) {
            ComposedUUID cUUID = ComposedUUIDParser.parseComposedUUID(ref.getUUID());
            MContainer<?> refContainer = ref.mdfGetMDFContainer();
            for (Object o : refContainer.mdfGetContainerType().mdfGetInstances()) {
                // Skips the object's own container so the loop only collects reuses found
                // elsewhere.
                if (o instanceof MContainerInstance<?> && !refContainer.equals(o)) {
                    MContainerInstance<?> mci = (MContainerInstance<?>)o;
                    // Looks up the reuse by the object part of the composed UUID, which is shared
                    // by all reuses of the same element.
                    MDFObject reuse = mci.mdfGetElementByTypeUUID(cUUID.getObjectUUID());
                    if (reuse != null && isInSameContext(ref, reuse)) {
                        MContainer<?> reuseParentContainer = reuse.mdfGetMDFContainer().mdfGetParentContainer();
                        if (!result.containsKey(reuseParentContainer)) {
                            result.put(reuseParentContainer, new HashSet<T_Result>());
                        }
                        // Each reuse is cast to the runtime interface class of ref so the result
                        // set has the same element type as ref.
                        result.get(reuseParentContainer).add((T_Result) ref.mdfGetInterfaceClass().cast(reuse));
                    }
                }
            }
        }
        // Put last so ref's own parent maps to a singleton of ref, replacing any reuses collected
        // under that same parent; that set is immutable.
        result.put(ref.mdfGetMDFContainer().mdfGetParentContainer(), Collections.singleton(ref));
        return result;
    }

    /**
     * Collects the element with the same object UUID from every instance of the reusable container
     * whose UUID equals the version ID of artifactUUID; empty if no such container exists.
     */
    public static Collection<MDFObject> getReusesByUUID(String artifactUUID, final MDFOutermostPackage outp) {
        Collection<MDFObject> result = new HashSet<MDFObject>();
        ComposedUUID cUUID = ComposedUUIDParser.parseComposedUUID(artifactUUID);
        MContainerType<?> container = outp.getReusableContainerByUUID(cUUID.getVersionID());
        if (container != null) {
            for (MContainerInstance<?> mci : container.mdfGetInstances()) {
                final MDFObject reuse = mci.mdfGetElementByTypeUUID(cUUID.getObjectUUID());
                if (reuse != null) {
                    result.add(reuse);
                }
            }
        } else {
            return result;
        }
        return result;
    }

    /**
     * Returns every contained element of the container type named by featureUUID whose version ID
     * matches that of idUUID, excluding the element whose UUID equals idUUID itself.
     */
    public static Collection<MDFObject> getReUsesByUuid(String idUUID, String featureUUID, final MDFOutermostPackage mdfOutermostPackage) {
        Collection<MDFObject> result = new HashSet<MDFObject>();
        String idUuidVersionID = ComposedUUIDParser.extractVersionID(idUUID);
        MContainerType<?> ct = mdfOutermostPackage.getReusableContainerByUUID(featureUUID);
        if (ct == null) {
            return result;
        }
        for (Iterator<?> iterator = ct.mdfGetInstances().iterator(); iterator.hasNext();) {
            MContainerInstance<?> mci = (MContainerInstance<?>) iterator.next();
            for (Iterator<?> iterator1 = mci.mdfGetContained().iterator(); iterator1.hasNext();) {
                MDFObject object = (MDFObject) iterator1.next();
                String reuseUuidVersionID = ComposedUUIDParser.extractVersionID(object.getUUID());
                // Comparing full UUIDs excludes only the exact object passed in; other reuses
                // sharing the version ID are kept.
                if (idUuidVersionID.equals(reuseUuidVersionID) && !idUUID.equals(object.getUUID())) {
                    result.add(object);
                }
            }

        }
        return result;
    }

    /**
     * Re-propagates the object's current value to its reuses; changeOwn is false because the own
     * object already holds it.
     */
    public static void changeAttributeForAllReusesOfObjects(MDFObject ob,  String featureName ) {
        changeAttributeForAllReusesOfObjects( ob, featureName, ob.mdfGetValue(featureName), false);
    }

    /**
     * Sets the value on the object itself as well as all its reuses.
     */
    public static void changeAttributeForAllReusesOfObjects(MDFObject ob, String featureName, Object value) {
        changeAttributeForAllReusesOfObjects( ob, featureName, value, true );
    }

    public static void changeAttributeForAllReusesOfObjects(MDFObject ob, String featureName, Object value, boolean changeOwn) {
        // changeOwn decides whether ob itself is part of the returned collection and so also gets
        // written.
        Collection<MDFObject> reUsesOfObject = getReUsesOfObject(ob, changeOwn);
        for (Iterator<MDFObject> iterator1 = reUsesOfObject.iterator(); iterator1.hasNext();) {
            MDFObject mdfObject = iterator1.next();
            mdfObject.mdfSetValue(featureName, value);
        }
    }

    public static boolean isCheckedOut(ICheckoutable object) {
        return object.isCheckedout();
    }

    public static boolean isCheckedIn(ICheckoutable object) {
        return !isCheckedOut(object);
    }

    public static boolean isNewObject(RefObject refObject) {
        return isNewObject(refObject.getXMIID());
    }

    /**
     * Objects not yet stored have an XMI id starting with a letter; an empty id throws
     * StringIndexOutOfBoundsException.
     */
    public static boolean isNewObject(String xmiID) {
        char firstChar = xmiID.charAt(0);
        return Character.isLetter(firstChar);
    }

    /**
     * True only when some user holds a lock and it is not the current user; null counts as not
     * locked.
     */
    public static boolean isLockedByOtherUser(RefObject refObject) {
        // Checked Object locked by someone else ?
        if (null==refObject) {
            return false;
        }
        boolean isLocked = refObject.refIsLockedByAnyUser();
        if (isLocked) {
            isLocked = !refObject.refIsLockedByCurrentUser();
        }
        return isLocked;
    }

    /**
     * tests if the two given objects are in same reuse-context. This means, that both are reuses
     * of the MDFObjects from two sibling MContainerInstances objects
     */
    public static boolean isInSameContext(MDFObject e1, MDFObject e2) {
        // if neither is an MContainerRoot, it is a plain reuse check
        if (!e1.mdfIsMDFContainerRoot() && !e2.mdfIsMDFContainerRoot()) {
            return isReuse(e1, e2);
        }
        // if they both are in same reuse-context, the object e2 must be in an MDFContainerInstance
        // the container of nested objects has the same value as the parent container because
        // they have been not yet added
        MContainer<?> e1Container = e1.mdfGetMDFContainer();
        // Each null along the container chain means the objects cannot be in the same context, so
        // the method falls through to false.
        if (e1Container != null) {
            MContainer<?> e1Parent =  e1Container.mdfGetParentContainer();
            if (e1Parent != null) {
                MContainer<?> e2Container = e2.mdfGetMDFContainer();
                if (e2Container != null) {
                    // they have the same reuse sequence within their parent containers
                    if (e2Container.mdfGetLocalReuseSequence() == e1Container.mdfGetLocalReuseSequence()) {
                        MContainer<?> e2Parent =  e2Container.mdfGetParentContainer();
                        // now their parents must not be identical
                        if (!e1Parent.equals(e2Parent)) {
                            if (e2Parent != null) {
                                // the parents must be of the same type
                                MContainerType<?> e1ParentsType = e1Parent.mdfGetContainerType();
                                if (e1ParentsType != null) {
                                    if (e1ParentsType.equals(e2Parent.mdfGetContainerType())) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /** checks, if the given <tt>object</tt> is a Prototype, i.e. its MDF container is an
     * {@link MContainerType}.
     */
    public static boolean isPrototype(MDFObject object) {
        if (object.mdfGetMDFContainer() instanceof MContainerType) {
            return true;
        }
        return false;
    }

    /**
     * Parses the string value according to the attribute's declared type and writes it only where
     * it differs from the stored value for most types; IllegalStateException from setting is
     * logged with the element UUID instead of propagated.
     */
    public static void compareAndUpdateAttributeValue(final MDFObject object, final String attributeName, String value, IModelBridge bridge) {
        Class<?> attributeType = null;
        try {
            // The cast requires object to be an MDFFeaturedImpl; a ClassCastException is not
            // caught.
            attributeType = ((MDFFeaturedImpl) object).mdfGetFeatureType(attributeName);
        }catch (IllegalArgumentException e) {
            throw e;
        }
        boolean equal = false; // default to process value
        final MDFOutermostPackageImpl mdfOutermostPackage = (MDFOutermostPackageImpl) object.mdfGetOutermostPackage();
        // Reads the current value with authority management disabled, so the comparison sees the
        // value even when the caller has no read rights; the later write is not wrapped this way.
        Object currentValue = mdfOutermostPackage.runAuthorityManagementDisabled(new ICallable<Object, RuntimeException>() { @Override public Object call() { return object.refGetValue(attributeName); } });
        // With a current value present, only primitive-like and Date types can compare equal; rich
        // text, collections and enums always count as different and are rewritten.
        if (currentValue != null) {
            if (isPrimitive(attributeType)) {
                equal = ObjectUtils.equalsSafely(value, currentValue.toString());
            }else if (Date.class.isAssignableFrom(attributeType)) {
                equal = ObjectUtils.equalsSafely(convertToDate(value), currentValue);
            }else if (MDFRichText.class.isAssignableFrom(attributeType)) {
                equal = false;
            }else if (Collection.class.isAssignableFrom(attributeType)) {
                equal = false;
            }else if (RefEnum.class.isAssignableFrom(attributeType)) {
                equal = false;
            }else {
                // Unknown types are only logged and keep equal false, so they still reach the
                // write branches below.
                Log.errorMessage("unknown feature-type {0}", new Object[] {attributeType});
            }
        }
        else {
            // When there is no current value, a null incoming value counts as unchanged and
            // nothing is written for the equality-guarded types.
            equal = (value == null);
        }
        try {
            if (attributeType == String.class) {
                if (!equal) {
                    object.mdfSetValue(attributeName, value);
                }
            }else if (attributeType == Boolean.class) {
                if (!equal) {
                    // Boolean.valueOf yields true only for "true" ignoring case; any other text,
                    // including "1", stores false.
                    object.mdfSetValue(attributeName, value != null ? Boolean.valueOf(value).booleanValue() : false);
                }
            }else if (attributeType == Integer.class) {
                // The "*" case bypasses the equality check and parses "*" with new Integer, which
                // throws NumberFormatException rather than IllegalStateException, so it is not
                // caught by the handler below.
                if ("*".equals(value)) {
                    object.mdfSetValue(attributeName, new Integer(value));
                } else {
                    if (!equal) {
                        object.mdfSetValue(attributeName, value != null ? new Integer(value).intValue() : 0);
                    }
                }
            }else if (attributeType == Long.class) {
                if (!equal) {
                    object.mdfSetValue(attributeName, value != null ? new Long(value).longValue() : 0L);
                }
            }else if (attributeType == Float.class) {
                if (!equal) {
                    object.mdfSetValue(attributeName, value != null ? new Float(value).floatValue() : 0F);
                }
            }else if (attributeType == Double.class) {
                if (!equal) {
                    object.mdfSetValue(attributeName, value != null ? new Double(value).doubleValue() : 0D);
                }
            }else if (attributeType == Date.class) {
                if (!equal) {
                    object.mdfSetValue(attributeName, convertToDate(value));
                }
            }else if (attributeType == MDFRichText.class) {
                if (!equal) {
                    object.mdfSetValue(attributeName, value != null ? MDFInputOutputUtils.convertExpressionToRichText(value) : null);
                }
            }else if (attributeType == SimpleDate.class) {
                Date date = convertToDate(value);
                SimpleDate simpleDate = date != null ? new SimpleDate(date.getTime()) : null;
                object.mdfSetValue(attributeName, simpleDate);
            }else if (attributeType == BigInteger.class) {
                // A null value becomes zero, e.g. BigInteger 0 and BigDecimal 0, matching the 0,
                // 0L, 0F and 0D defaults of the boxed branches.
                object.mdfSetValue(attributeName, value != null ? new BigInteger(value) : new BigInteger("0"));
            }else if (attributeType == BigDecimal.class) {
                object.mdfSetValue(attributeName, value != null ? new BigDecimal(value) : new BigDecimal(0));
            }else if (attributeType == Collection.class || attributeType == List.class) {
                List<?> list = (List<?>) object.mdfGetValue(attributeName);
                if (list == null) {
                    // The list returned by copyCollectionAttributes is discarded here and below;
                    // the attribute is set from the raw string value at the end of this branch
                    // either way.
                    copyCollectionAttributes(value);
                } else if (list.size() != 0) {
                    // the next line is correctly warning, but newValue holds
                    // a comma-separated-list of some String - values. means newVal
                    // is not from same type ...
                    int i = 0;
                    // Walks the comma-separated tokens of value against the current list by
                    // position; i is never advanced, so every token is compared with list.get(0),
                    // and a null value makes the tokenizer throw NullPointerException.
                    for (StringTokenizer tokenizer = new StringTokenizer(value, ","); tokenizer.hasMoreTokens();) {
                        String token = tokenizer.nextToken();
                        // A single mismatching token sets equal to false and ends the loop;
                        // matching tokens leave equal true.
                        equal = token.equals(list.get(i).toString());
                        if (equal == false) {
                            break;
                        }
                    }
                    if (equal == false) {
                        copyCollectionAttributes(value);
                    }
                }
                // Runs unconditionally for collection-typed attributes, even when every token
                // matched, so the string value is always written.
                object.mdfSetValue(attributeName, value);
            }else {
                // Fallback for non-basic types: looks up the metamodel Attribute to learn its type
                // name so the bridge can build a typed value object from the string.
                Collection<Attribute> myAttributes = getMetaClassInformation(object, Attribute.class, attributeName); // to get type;
                if (myAttributes.size() > 0) {
                    if (!equal) {
                        // Only the first matching Attribute is used when several are found.
                        if (value != null)
                            object.mdfSetValue(attributeName, bridge.createKindMDFObject(((Attribute)myAttributes.iterator().next()).getType().getName(), value));
                        else
                            object.mdfSetValue(attributeName, null);
                    }
                }else {
                    Log.errorMessage("unhandled type {0}: ob {1} name{2} value {3}", new Object[] {attributeType, object, attributeName, value});
                }
            }
        }catch (IllegalStateException e) {
            Log.errorMessage(com.elredor.generalStore.model.transfer.Messages.getString("GDBCacheModelManager.the_element_with_uuid{0}_has_the_error_{1}.text"), new Object[] {object.mdfGetUUID(), e.getMessage()});
        }
    }
    /** check, if attributeType is primitive value type. <br>
     * primitive value types are the Java primitive types, {@link String} and the types
     * held in {@link MDFObjectUtil#BOXING_TYPES}
     * @return true if primitive
     */
    public static boolean isPrimitive(Class<?> attributeType) {
        // Wrapper types count as primitive through BOXING_TYPES, so values of those types compare
        // by their toString form.
        if (attributeType.isPrimitive() || String.class.isAssignableFrom(attributeType)
                || BOXING_TYPES.contains(attributeType))
            return true;
        return false;
    }

    private static final Set<Class<?>> BOXING_TYPES;

    /**
     * Splits on commas; empty tokens are dropped by StringTokenizer, so "a,,b" gives [a, b].
     */
    private static List<?> copyCollectionAttributes(String newVal) {
        List<String> result = new ArrayList<String>();
        for (StringTokenizer tokenizer = new StringTokenizer(newVal, ","); tokenizer.hasMoreTokens();) {
            String token = tokenizer.nextToken();
            result.add(token);
        }
        return result;
    }


    /**
     * extracts the versionlessUUID from the given uuid which is used for identifying objects across
     * various branch/revisions. That means the versionlessUUID contains neither a MContainerInstance nor
     * the revision- and branch-numbers.
     * @param uuid a valid ComposedUUID
     * @return versionlessUUID
     */
    public static String getVersionLessUUID(String uuid) {
        try {
            // Falls back to returning the input unchanged when parsing fails, so callers always
            // get a non-null string for non-null input.
            return ComposedUUIDParser.extractVersionLessUUIDWithoutLRS(uuid);
        }catch (Exception ex) {
            Log.logException("exception by parsing of uuid {1}: {0}", ex, new Object[] {uuid});
            return uuid;
        }
    }

    /** Gets the object identifiable by given <tt>uuid</tt> which is of this {@link MDFOutermostPackage}
     * or a reuse of this {@link MDFOutermostPackage}.
     * @param outermostPackage an {@link MDFOutermostPackage}
     * @param uuid a {@link String} which is a valid {@link ComposedUUID}
     * @return {@link MDFObject}
     */
    public static MDFObject getObjectByVersionLessUUID(MDFOutermostPackage outermostPackage, String uuid) {
        // Tries a direct lookup first; only on a miss does it search the reuse instance identified
        // by the context part of the UUID.
        MDFObject object = outermostPackage.getElementByUUID(uuid);
        if (object == null) {
            ComposedUUID cUUID = ComposedUUIDParser.parseComposedUUID(uuid);
            MContainerInstance<?> reuseInstance = outermostPackage.getReusedContainerByUUID(cUUID.getContextUUID());
            if (reuseInstance != null) {
                Iterator<?> iterator = reuseInstance.mdfGetContained().iterator();
                while (iterator.hasNext()) {
                    MDFObject nestedElement = (MDFObject) iterator.next();
                    ComposedUUID nestedUUID = ComposedUUIDParser.parseComposedUUID(nestedElement.getUUID());
                    // Matches on the object part alone, so the first contained element with that
                    // object UUID wins.
                    if (cUUID.getObjectUUID().equals(nestedUUID.getObjectUUID())) {
                        object = nestedElement;
                        break;
                    }
                }
            }
        }
        return object;
    }
    /** helper to reset reusage-uuid's to the type-uuid of their root artifacts
     * @param mdfOutermostPackage
     */
    public static void unifyReusageUUIDs(MDFOutermostPackage mdfOutermostPackage) {
        // now set unique UUID's for the ContainerInstances (Reuseges)
        Collection<?> containerInstances = mdfOutermostPackage.getReusedContainers();
        // Copied into an array because setUUIDForContainer removes and re-adds each instance in
        // the same collection being iterated.
        MContainerInstance<?>[] containers = containerInstances.toArray(new MContainerInstance<?>[containerInstances.size()]);
        for (MContainerInstance<?> instance : containers){
            // '--> they get the same version UUID like their "RootArtifacts"
            if (instance.mdfGetRoot() == null) {
                Log.warning("container-instance {0}:{1} has no root-artifact. Unable to harmonize.", new Object[] {instance.mdfGetName(), instance.getUUID()});
                continue;
            }
            // Each reuse takes the type UUID of its root artifact, so all reuses of one root end
            // up with the same UUID.
            String containerInstanceUUID = ((MDFObject)instance.mdfGetRoot()).mdfGetTypeUUID();
            setUUIDForContainer(mdfOutermostPackage, instance, containerInstanceUUID, false);
        }
    }

    public static void createNewReusageUUIDs(MDFOutermostPackage mdfOutermostPackage) {
        // now set unique UUID's for the ContainerInstances (Reuseges)
        Collection<?> containerInstances = mdfOutermostPackage.getReusedContainers();
        MContainerInstance<?>[] containers = containerInstances.toArray(new MContainerInstance<?>[containerInstances.size()]);
        for (MContainerInstance<?> instance : containers){
            // Each instance receives a fresh random UUID; contained elements are updated
            // non-recursively.
            setUUIDForContainer(mdfOutermostPackage, instance, UUIDFactory.createUUID(), false);
        }
    }

    /** creates new UUID's for every reusable container type and all of its container instances.
     * Branch and revision of the container types are reset.
     * @param mdfOutermostPackage
     */
    public static void createNewUUIDs(MDFOutermostPackage mdfOutermostPackage) {
        // Copied because the loop removes and re-adds each container in the package's reusable
        // collection.
        Collection<MContainerType<?>> containerTypes = new ArrayList<MContainerType<?>>(mdfOutermostPackage.getReusableContainer());
        // now we want handle the reusable_containers
        for (MContainerType<?> container : containerTypes) {
            // first we must take care of the contents of the containers
            // = all containerInstances and all reuse-usages in the containerInstances
            // so we first must remove the containers of the outermostPackage
            mdfOutermostPackage.removeReusableContainer(container);
            // it should have no branch
            container.mdfSetBranch(null);
            // it should have no revision
            container.mdfSetRevision(null);
            // the typeUUID of the features doesn't changes, but the typeUUID of the container needs also to
            // be changed.
            String container_uuid = UUIDFactory.createUUID();
            // The true flag is passed to the container type's own UUID update; the features keep
            // their type UUIDs.
            container.mdfUpdateUUIDForContainerType(container_uuid, true);
            // now we should add the container to the outermostPackage
            mdfOutermostPackage.addReusableContainer(container);
            // and now we should set new uuids for all reuses in this MContainer
            List<?> instances = new ArrayList<Object>(container.mdfGetInstances());
            for (Iterator<?> iterator = instances.iterator(); iterator.hasNext();) {
                MContainerInstance<?> or = (MContainerInstance<?>) iterator.next();
                setUUIDForContainer(mdfOutermostPackage, or, UUIDFactory.createUUID(), true);
            }
        }
    }

    /** removes the ContainerInstance from reuses of MDFOutermostPackage, changes the uuid, and re-adds it.
     * Furthermore the UUIDs of all contained elements are updated.
     */
    private static void setUUIDForContainer(MDFOutermostPackage mdfOutermostPackage,
            MContainerInstance<?> mci, String uuid, boolean recursive) {
        // re-register the instance under its new uuid
        mdfOutermostPackage.removeReusedContainer(mci);
        mci.setUUID(uuid);
        mdfOutermostPackage.addReusedContainer(mci);

        // and now recursively go through the Uuid-chain
        Iterator<?> iterator = mci.mdfGetContained().iterator();
        while (iterator.hasNext()) {
            MDFObject mdfObject = (MDFObject) iterator.next();
            ((MDFObjectImpl)mdfObject).mdfUpdateUUIDForContainer(recursive);
        }
    }
    /** gets all elements with same version-uuid (for simplicity we say "same exact type")
     * from reuse-containers.
     */
    public static Collection<MDFObject> getAllInstancesForUUID(MDFOutermostPackage wpaOutermostPackage, String typeUUID) {
        Collection<MDFObject> elements = new ArrayList<MDFObject>();
        // Only the version ID of typeUUID selects the container type; every element of every
        // instance is returned, without filtering by object UUID.
        String extractedVersionUUID = ComposedUUIDParser.extractVersionID(typeUUID);
        MContainerType<?> containerType = wpaOutermostPackage.getReusableContainerByUUID(extractedVersionUUID);
        if (containerType != null) {
            Iterator<?> iterator = containerType.mdfGetInstances().iterator();
            while (iterator.hasNext()) {
                Object containerInstance = iterator.next();
                if (containerInstance instanceof MContainerInstance) {
                    MContainerInstance<?> containerInstance2 = (MContainerInstance<?>) containerInstance;
                    Iterator<?> iterator2 = containerInstance2.mdfGetContained().iterator();
                    while (iterator2.hasNext()) {
                        MDFObject mdfObject = (MDFObject) iterator2.next();
                        elements.add(mdfObject);
                    }
                }
            }
        } else {
            return elements;
        }
        return elements;
    }

    /** all contained elements are checked recursively if their containers have a container type.
     * Elements whose container has no type are traced to the {@link Log} - System
     * @param object
     */
    public static void checkContainer(MDFObject object) {
        // Does nothing for packages without reusable container support; otherwise walks the whole
        // containment tree.
        if (!object.mdfGetOutermostPackage().hasReusableContainerSupport())
            return;
        for (MDFObject elementItem : object.mdfGetElementContents()) {
            if (elementItem.mdfGetMDFContainer().mdfGetContainerType() == null) {
                Log.trace("{0} has container without type, UUID {1}", new Object[] {elementItem, elementItem.getUUID()});
            }
            checkContainer(elementItem);
        }
    }

    public static void checkContainerHierarchy(MDFObject object, Set<RefObject> checkedClasses) {
        if (!object.mdfGetOutermostPackage().hasReusableContainerSupport())
            return;
        for (MDFObject elementItem : object.mdfGetElementContents()) {
            // only check if the class had not been checked before
            if (elementItem.mdfGetMDFContainer().mdfGetParentContainer() == null && !checkedClasses.contains(elementItem.refMetaObject())) {
                checkedClasses.add(elementItem.refMetaObject());
                if (elementItem.mdfIsPossibleMDFContainerRoot()) {
                    Log.trace("{0} has container without parent, UUID {1}, Type: {2}, Parent: {3}", new Object[] {elementItem,
                            elementItem.getUUID(), elementItem.refNLSName(),
                            elementItem.refImmediateComposite().refGetElementName()});
                }
            }
            checkContainerHierarchy(elementItem, checkedClasses);
        }
    }
    /** returns a Map from typeUUID to the set of artifacts having that typeUUID */
    public static Map<String, Set<MDFObject>> createTypeUUIDToArtifactsCache(MDFOutermostPackage mdfOutermostPackage){
        // Groups every registered object by its type UUID, so reuses of one artifact land in the
        // same set.
        Map<String, Set<MDFObject>> typeToArtifacts = new HashMap<String, Set<MDFObject>>();
        Map<String, MDFObject> uuid2MDFObject = mdfOutermostPackage.getUUID2MDFObject();
        for (MDFObject mdfObject : uuid2MDFObject.values()) {
            String typeUUID = mdfObject.mdfGetTypeUUID();
            if(typeToArtifacts.containsKey(typeUUID)){
                typeToArtifacts.get(typeUUID).add(mdfObject);
            }
            else{
                Set<MDFObject> artifactSet = new HashSet<MDFObject>();
                artifactSet.add(mdfObject);
                typeToArtifacts.put(typeUUID, artifactSet);
            }
        }
        return typeToArtifacts;
    }

    public static boolean isOppositeCompositeRelation( MDFObject object, String featureName ){
        // Reads the aggregation of the end this reference points to; getReferenceByName must find
        // the feature or this throws.
        return getReferenceByName(object, featureName).getReferencedEnd().getAggregation().equals(AggregationKindEnum.COMPOSITE);
    }
    public static boolean isReferenceOrdered( MDFObject refObj, String featureName )
    {
        Reference refObjRef = getReferenceByName(refObj, featureName);
        return refObjRef.getMultiplicity().isOrdered();
    }

    public static boolean isCompositeRelation(MDFObject object, String featureName){
        // Reads the aggregation of the opposite end, i.e. whether the referenced side owns the
        // object.
        return AggregationKindEnum.COMPOSITE.equals(getOppositeAssociationEnd(getReferenceByName(object, featureName).getReferencedEnd()).getAggregation());
    }
    public static String composeUUID(MContainer<?> containerMDFObjectImpl, boolean isCompsedUUID, String uuid){
        // Only a container instance supplies the context UUID; the local reuse sequence is used
        // only for composed UUIDs, otherwise 0.
        return ComposedUUIDParser.composeUUID(containerMDFObjectImpl instanceof MContainerInstance ? containerMDFObjectImpl.getUUID() : null, isCompsedUUID, uuid, (containerMDFObjectImpl.mdfGetContainerType() == null ? null : containerMDFObjectImpl.mdfGetContainerType().mdfGetRevision()), (containerMDFObjectImpl.mdfGetContainerType() == null ? null : containerMDFObjectImpl.mdfGetContainerType().mdfGetBranch()), (isCompsedUUID ? containerMDFObjectImpl.mdfGetLocalReuseSequence() : 0));
    }

    /**
     * Assumes 0 <= val <= 9999; a larger or negative value indexes outside NUMS and throws.
     */
    private static void appendToStringWithLeadingZero4(int val, StringBuilder buffer) {
        buffer.append(NUMS[val / 1000]); // 0-9
        buffer.append(NUMS[(val % 1000) / 100]); // 0-9
        buffer.append(NUMS[(val % 100) / 10]); // 0-9
        buffer.append(NUMS[val % 10]); // 0-9
    }

    private static void appendToStringWithLeadingZero3(int val, StringBuilder buffer) {
        buffer.append(NUMS[val / 100]); // 0-9
        buffer.append(NUMS[(val % 100) / 10]); // 0-9
        buffer.append(NUMS[val % 10]); // 0-9
    }

    private static void appendToStringWithLeadingZero2(int val, StringBuilder buffer) {
        buffer.append(NUMS[val / 10]); // 0-9
        buffer.append(NUMS[val % 10]); // 0-9
    }

    /**
     * Formats in UTC as yyyy/MM/dd HH:mm:ss,SSS +0000, e.g. epoch 0 becomes "1970/01/01
     * 00:00:00,000 +0000"; null in gives null out.
     */
    public static final synchronized String convertToString(Date date) {
        if (date == null) {
            return null;
        }
        final GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        gc.setTime(date);
        StringBuilder buffer = new StringBuilder();
        appendToStringWithLeadingZero4(gc.get(GregorianCalendar.YEAR), buffer);
        buffer.append("/");
        // Calendar months start at 0, so 1 is added to print January as 01.
        appendToStringWithLeadingZero2(gc.get(GregorianCalendar.MONTH) + 1, buffer);
        buffer.append("/");
        appendToStringWithLeadingZero2(gc.get(GregorianCalendar.DATE), buffer);
        buffer.append(" ");
        appendToStringWithLeadingZero2(gc.get(GregorianCalendar.HOUR_OF_DAY), buffer);
        buffer.append(":");
        appendToStringWithLeadingZero2(gc.get(GregorianCalendar.MINUTE), buffer);
        buffer.append(":");
        appendToStringWithLeadingZero2(gc.get(GregorianCalendar.SECOND), buffer);
        buffer.append(",");
        appendToStringWithLeadingZero3(gc.get(GregorianCalendar.MILLISECOND), buffer);
        buffer.append(" +0000");
        return buffer.toString();
    }
    private static final char[] NUMS;
}
