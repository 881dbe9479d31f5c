package com.elredor.generalStore.utilities.mofmodel;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerType;
import vellavex.log.Log;
import vellavex.mdf.bridge.IMDFMetaModelInfo;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.Generifier;
import com.elredor.generalStore.model.MDFRuntimeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Import;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Namespace;
import javax.jmi.model.Reference;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefObject;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

public class MDFObjectUtil {

    private static final boolean DISABLE_REQUIRES_SHARED_LOCK_TAG = Boolean.getBoolean("disableRequiresSharedLockTag");

    private static boolean isOppositeTypeOfRole(final MDFObject current, final String roleName) {
        return current.mdfGetOppositeTypeOfRelationNames().contains(roleName);
    }

    private static boolean isCompositeRole(final MDFObject inst, final String roleName) {
        IMDFModelBridge<?, ?, ?> bridge = inst.mdfGetOutermostPackage().getBridge();
        IMDFMetaModelInfo metamodelStorage;
        // The assignment runs only when the bridge is non-null. A relation counts here only if it
        // is both composite and multiple.
        if (bridge != null && (metamodelStorage = bridge.getMetamodelDependantStorage()).isRelationComposite((MofClass)inst.refMetaObject(), roleName)) {
            return metamodelStorage.isRelationMultiple((MofClass)inst.refMetaObject(), roleName);
        }
        return false;
    }

    public static boolean isTypeOfRole(final MDFObject current, final String roleName) {
        return current.mdfGetTypeOfRelationNames().contains(roleName);
    }

	/**
	 * The type is checked for the complex-type tag only when the association end carries the
	 * typeOf tag; otherwise the result is false.
	 */
	public static boolean isComplexType(AssociationEnd roleAE, MofClass type) {
		return (hasTag(roleAE.getTag(), MDFTag.TYPE_OF) ? hasTag(type.getTag(), MDFTag.COMPLEX_TYPE) : false);
    }

    public static boolean isComplexType(MofClass roleAE) {
        return (hasTag(roleAE.getTag(), MDFTag.COMPLEX_TYPE));
    }
    
    /**
     * True when at least one element would be attached to current through a single-valued
     * composite reference. The loop does not stop early, so every element is still looked up.
     */
    public static boolean isExclusiveLockForParentNeeded(final MDFObject current, final Collection<? extends RefObject> rseElements) {
		boolean result = false;
		for (RefObject localInstance : rseElements) {
			Reference ref = MDFObjectUtil.getCompositReferenceFromParentToChild(current, ((MDFObject)localInstance).getClass(), null);
			if (ref != null && ref.getMultiplicity().getUpper() == 1) {
				result = true;
			}
		}
		return result;
    }

    /**
     * Keeps the child's local reuse sequence unless a sibling container of the same type already
     * uses it. In that case the result is one more than the highest sequence among those siblings.
     * For example, siblings with 0 and 2 give 3; with no matching sibling the value stays -1 and
     * the result is 0.
     */
    public static int calculateLocalReuseSequenceNumber(MDFObject newParent, MDFObject newReVersion) {
        if (MDFObjectUtil.hasLrsConflict(newParent.mdfGetMDFContainer(), newReVersion.mdfGetMDFContainer())) {
            MContainer<?> container = newParent.mdfGetMDFContainer();
            int lrs = -1;

            for (MContainer<?> cont : container.mdfGetChildContainer()) {
                MContainerType containerType = cont.mdfGetContainerType();

                // The reversion's own container is excluded so its current value does not count as
                // a conflict with itself.
                if (newReVersion.mdfGetMDFContainer().mdfGetContainerType() == containerType && !(cont == newReVersion.mdfGetMDFContainer())) {

                    lrs = Math.max(cont.mdfGetLocalReuseSequence(), lrs);
                }
            } // for

            lrs++;

            return lrs;
        } else {
            return newReVersion.mdfGetMDFContainer().mdfGetLocalReuseSequence();
        }
    }

    /**
     * A conflict exists only when a different child container of the same type has the same local
     * reuse sequence.
     */
    private static boolean hasLrsConflict(MContainer<?> parentContainer, MContainer<?> childContainer) {

        int lrs = childContainer.mdfGetLocalReuseSequence();

        for (MContainer<?> cont : parentContainer.mdfGetChildContainer()) {
            MContainerType containerType = cont.mdfGetContainerType();

            if (childContainer.mdfGetContainerType() == containerType && !(cont == childContainer) && cont.mdfGetLocalReuseSequence() == lrs) {

                return true;
            }
        } // for

        return false;

    }

    public static boolean containsMDFObjectProxies(MDFObject newParentVersion) {
        IDynamicLoadService load = newParentVersion.mdfGetOutermostPackage().getDB().getDynamicLoadService();
        if (load != null) {
            // Integer.MAX_VALUE is passed as the depth limit, so the proxy check effectively
            // covers the whole subtree.
            return load.checkIfProxiesExistent(newParentVersion, Integer.MAX_VALUE);
        } else {
            return false;
        }
    }
    
    /**
     * Method checks if the newObject can be added as a child to the newParent
     * regarding all possible composite references
     * 
     * @param newParent
     * @param newObject
     * @return true if a usable composite reference exists to add newObject as
     *         child to newParent
     */
    public static boolean canBeAddedAsCompositeChild(final MDFObject newParent, final MDFObject newObject) {
        Set<Reference> res = getPossibleCompositeReferences(newParent, newObject);
        boolean canBeUsed = !res.isEmpty();

        // The result of this loop is never used; the returned value comes only from
        // getParentChildReference, which runs the same selection again.
        if (canBeUsed) {
            for (Reference ref : res) {
                if (ref.getMultiplicity().getUpper() == 1 && newObject.mdfHasChildren(ref.getName())) {
                    continue;
                }
                break;
            }
        }

        return (MDFObjectUtil.getParentChildReference(newParent, newObject) != null);
    }

    /**
     * Returns the first composite reference from newParent that can hold newObject. A
     * single-valued reference is skipped when newObject already has children under that
     * reference's name. Returns null when no reference qualifies. Which reference comes first
     * depends on the set's iteration order.
     */
    public static Reference getParentChildReference(MDFObject newParent, MDFObject newObject) {
        Set<Reference> res = getPossibleCompositeReferences(newParent, newObject);
        Reference useableRef = null;
        boolean canBeUsed = !res.isEmpty();

        if (canBeUsed) {
            Iterator<Reference> iter = res.iterator();
            while (iter.hasNext()) {
                Reference ref = iter.next();
                if (ref.getMultiplicity().getUpper() == 1 && newObject.mdfHasChildren(ref.getName())) {
                    continue;
                }
                useableRef = ref;
                break;
            }
        }

        return useableRef;
    }

    /**
     * @return true unless the disableRequiresSharedLockTag system property is set
     */
    public static boolean isRequiresSharedLockTagEnabled() {
        return !DISABLE_REQUIRES_SHARED_LOCK_TAG;
    }

    public static String getCurrentUserLogin() {
        return System.getProperty("user.name");
    }

    /**
     * Picks the typeOf role whose declared feature type accepts the meta type's class. If several
     * roles match, an error is logged and the last match in iteration order wins. Returns null
     * when none match.
     */
    public static String getTypeOfRoleName(MDFObject instance, MDFObject retrievedMetaType) {

        Collection<String> typeOfRoles = instance.mdfGetTypeOfRelationNames();

        String roleName = null;

        for (String role : typeOfRoles) {
            Class modelTemplateIfc = instance.mdfGetFeatureType(role);

            if (modelTemplateIfc.isAssignableFrom(retrievedMetaType.getClass())) {
                if (roleName != null) {
                    Log.errorMessage("Multiple typeOfRelation for the same classifier! Instance: {0} Type: {1}", instance.getUUID(), retrievedMetaType.getUUID());
                }
                roleName = role;
            }
        } // for
        return roleName;
    }

    public static void assignTypeToInstance(MDFObject instance, MDFObject retrievedMetaType) {

        String roleName = getTypeOfRoleName(instance, retrievedMetaType);

        if (roleName != null) {
            instance.mdfSetValue(roleName, retrievedMetaType);
        } else {
            Log.errorMessage("Cannot identify typeOf role name! Instance: {0} Type: {1}", instance.getUUID(), retrievedMetaType.getUUID());
        }
    }

    public static <T_RefObject extends RefObject> List<T_RefObject> filterCollectionOnType(final Collection<? extends RefObject> collection, final Class<? extends RefObject> type) {
        return filterCollectionOnType(collection, new Class[] { type });
    }

    public static <T_RefObject extends RefObject> List<T_RefObject> filterCollectionOnType(final Collection<? extends RefObject> collection, final Class<?>[] types) {
        List<T_RefObject> result = new ArrayList<T_RefObject>();
        addContentsOfType(collection, types, result);
        return result;
    }

    public static MDFClass getMDFClass(MDFOutermostPackage mdfop, Class<? extends MDFObject> clazz) {
        ClassLoader loader = clazz.getClassLoader();
        try {
            // The meta class is loaded by naming convention, the interface name plus "Class",
            // using the interface's own class loader. If no such class exists, the proxy from the
            // interface is used instead.
            return (MDFClass)mdfop.getMetaObject_2(loader.loadClass(clazz.getName() + "Class"));
        } catch (ClassNotFoundException e1) {
            return mdfop.getMetaObjectProxyFromInterface(clazz);
        }
    }

    public static MDFOutermostPackage getRepository(RefObject rf) {
        return ((MDFObject)rf).mdfGetOutermostPackage();
    }

    /**
     * Depth-first search: the container's own elements are checked first, then each child
     * container in order. The first element with the same type UUID as newParent is returned, or
     * null.
     */
    public static MDFObject findReuseInContainer(MContainer<?> container, MDFObject newParent) {
        MDFObject result = container.mdfGetElementByTypeUUID(newParent.mdfGetTypeUUID());

        if (result != null) {
            return result;
        }

        for (MContainer<?> child : container.mdfGetChildContainer()) {
            result = findReuseInContainer(child, newParent);

            if (result != null) {
                return result;
            }
        }

        return result;
    }

    public static String getFullyQualifiedRolenameForMDFFeatured(MDFFeatured featured, String rolename) {

        String name = ((MofClass)featured.refMetaObject()).getName();
        String packageName;

        // The text after the last '.' is used, so a qualified name keeps only its final segment.
        int i = name.lastIndexOf('.');

        if (i > -1) {
            packageName = name.substring(i + 1);
        } else {
            packageName = name;
        }

        return packageName + "." + shortenName(rolename);
    }

    public static Set<Attribute> getAllRichTextAttribtues(String objectName, IMDFModelBridge<?, ?, ?> mdfModelBridge) {
        MofClass metaClass = null;
        try {
            metaClass = getMetaObject(objectName, mdfModelBridge);
        } catch (Exception e) {
            Log.logExceptionSilent("Couldn't find MofClass for object class name: " + objectName, e);
        }
        return metaClass != null ? getAllRichTextAttribtues(metaClass) : Collections.<Attribute> emptySet();
    }

    public static Set<Attribute> getAllRichTextAttribtues(MofClass mofObject) {
    	Set<Attribute> returnSet = new HashSet<Attribute>();
    	if (mofObject != null) {
			for (Attribute mofAttr : getAllAttributes(mofObject)) {
				if ("RichText".equals(mofAttr.getType().getName())) {
					returnSet.add(mofAttr);
				}
			}
    	}
    	return returnSet;
    }
    
    public static Set<String> getAllRichTextAttribtuesNames(MofClass mofObject) {
    	Set<String> returnSet = new HashSet<String>();
    	if (mofObject != null) {
			for (Attribute mofAttr : getAllAttributes(mofObject)) {
				if ("RichText".equals(mofAttr.getType().getName())) {
					returnSet.add(mofAttr.getName());
				}
			}
    	}
    	return returnSet;
    }

    public static void addChild(MDFObject parent, MDFObject child, String childRole) {
        // A collection-valued role is appended to in place; any other role is overwritten with the
        // child.
        final Object value = parent.refGetValue(childRole);

        if (value instanceof Collection<?>) {
            ((Collection<RefObject>)value).add(child);
        } else {
            parent.refSetValue(childRole, child);
        }
    }

    public static void createBranchName(MDFObject newVersion, String newVersionUuid) {
        // a new version inherits the branch name of its parent, "-" if there is none
        String branchName = "-";

        MDFObject parent = newVersion.refImmediateComposite();
        // Only a new object with a composite parent inherits that parent's branch name. Otherwise,
        // or when the parent's branch is unknown, "-" is recorded.
        if (parent != null && newVersion.refIsNewObject()) {

            String versionBranchUUID = parent.mdfGetBranch();

            if (versionBranchUUID != null) {
                branchName = newVersion.mdfGetOutermostPackage().getBranchesUuid2NameMap().get(versionBranchUUID);
                if (branchName == null || "-".equals(branchName)) {
                    branchName = "-";
                }

            }
        }

        newVersion.mdfGetOutermostPackage().addBranchUuid2Name(newVersionUuid, branchName);
    }

    public static void collectInstanceOfOrRequiredCheckout(MDFObject current, Set<MDFObject> set) {

        final Collection<Pair<javax.jmi.model.AssociationEnd, javax.jmi.model.AssociationEnd>> pairs = MDFObjectUtil.getAssociationEnds(current);
        final Set<MDFObject> temp = new HashSet<MDFObject>();

        for (Pair<javax.jmi.model.AssociationEnd, javax.jmi.model.AssociationEnd> associationEndPair : pairs) {
            AssociationEnd rolesAssociationEnd = associationEndPair.getValue2();

            // The tags come from the first end of each pair, while the value is read through the
            // role of the second end. The break stops after the first matching tag, so each pair
            // is read at most once.
            for (Tag tag : Generifier.cast(associationEndPair.getValue1().getTag())) {

                String tagName = tag.getTagId();

                if (MDFTag.TYPE_OF.getTagName().equals(tagName) || MDFTag.REQUIRES_CHECKIN.getTagName().equals(tagName)) {

                    Object colOrObj = current.mdfGetValue(rolesAssociationEnd.getName());

                    if (colOrObj instanceof MDFObject && !isCheckedOut((MDFObject)colOrObj)) {

                        temp.add((MDFObject)colOrObj);
                        break;
                    } else if (colOrObj instanceof Collection<?>) {
                        Collection<?> colOrObjCollection = (Collection<?>)colOrObj;

                        Iterator<?> it = colOrObjCollection.iterator();
                        while (it.hasNext()) {
                            Object colItem = it.next();
                            if (colItem instanceof MDFObject && !isCheckedOut((MDFObject)colItem)) {
                                temp.add((MDFObject)colItem);
                            }
                        }
                        break;

                    }

                }

            }
        }

        // Matches are gathered in a separate set and added to the caller's set only at the end.
        set.addAll(temp);

    }

    /**
     * The context check first asks whether the immediate composite has an invisible reuse, then
     * checks only the object's own context reuses.
     */
    public static boolean hasInvisibleContextReuse(final MDFObject mdfobject) {
        if (!mdfobject.mdfGetOutermostPackage().isRightsManagementActive()) {
            return false;
        }

        if (hasInvisibleReuse(mdfobject.refImmediateComposite())) {
            return true;
        }

        return hasInvisibleReuseInternal(mdfobject, true);
    }

    public static boolean hasInvisibleReuse(final MDFObject mdfobject) {
        if (!mdfobject.mdfGetOutermostPackage().isRightsManagementActive()) {
            return false;
        }

        // An object without a UUID has never been stored, so it cannot have reuses yet.
        if (mdfobject.getUUID() == null) { // must be a new unsaved object
            return false;
        }

        if (((MDFObjectImpl)mdfobject).hasInvisibleReuse()) {
            return true;
        }

        return hasInvisibleReuseInternal(mdfobject, false);
    }

    private static boolean hasInvisibleReuseInternal(final MDFObject mdfobject, final boolean checkContextOnly) {
        MDFOutermostPackage container = mdfobject.mdfGetOutermostPackage();
        Set<MDFObject> reuses;

        // collect all reuses without rights checks, then test read access on each
        try (MDFOutermostPackageImpl.MDFAutoCloseable autoAccess = ((MDFOutermostPackageImpl)container).execWithAuthorityManagementDisabled()) {
            reuses = getReUsesOfObject(mdfobject, false, checkContextOnly);
        }

        for (MDFObject reuse : reuses) {
            if (!reuse.hasReadAccess()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The target must be a different outermost package; otherwise a runtime exception is thrown.
     * XMI IDs, context UUIDs and auto values are kept in the clone, and open associations are
     * recorded for the second pass.
     */
    public static MDFObject cloneSubtreeWithNeighborsToTemporaryOutermost(MDFObject clonableSubtree, final MDFOutermostPackage targetOutermostPak) {

        if (clonableSubtree.mdfGetOutermostPackage().equals(targetOutermostPak)) {
            throw new MDFRuntimeException("target outermost is the same as the source objects outermost");
        }

        MDFObjectImpl.CloneEnvironment env = MDFObjectImpl.generateDefaultReusageCloneEnvironment(targetOutermostPak);
        env._copyExternalRelationsIfTargetNeedsNoLock = false;
        env._preserveXMIIDs = true;
        env._preserveContextUUID = true;
        env._fillOpenAssociationsSet = true;
        env._foreignDestinationOutermostPackage = true;
        env._preserveAutoValues = true;

        clonableSubtree = ((MDFObjectImpl)clonableSubtree).mdfClone(env);

        if (env._openAssociationMap != null) {

            // Second pass: each object linked through an open association that has not been cloned
            // yet is cloned without its children. Because the open-association set is no longer
            // filled, these clones do not add more entries.
            env._withChildren = false;
            env._fillOpenAssociationsSet = false;

            for (Map.Entry<MDFObject, Set<String>> entry : env._openAssociationMap.entrySet()) {
                MDFObject refMdfObject = entry.getKey();
                for (String associationRole : entry.getValue()) {
                    Object value = refMdfObject.mdfGetValue(associationRole);
                    if (value instanceof MDFObject) {
                        MDFObject linkedObject = (MDFObject)value;
                        MDFObject cloneObject = env._originalToClone.get(linkedObject);
                        if (cloneObject == null) {
                            ((MDFObjectImpl)linkedObject).mdfClone(env);
                        }
                    } else if (value instanceof Collection) {

                        Collection<?> valueCollection = (Collection<?>)value;

                        for (Object o : valueCollection) {
                            // Every element of a collection-valued association is cast to
                            // MDFObject; any other element type throws ClassCastException.
                            MDFObject linkedObject = (MDFObject)o;
                            MDFObject cloneObject = env._originalToClone.get(linkedObject);
                            if (cloneObject == null) {
                                ((MDFObjectImpl)linkedObject).mdfClone(env);
                            }
                        }
                    }
                }

            }
        }
        return clonableSubtree;

    }

    public static byte[] getByteFromDate(Date d) {
        if (d == null) {
            // A null date is encoded as five zero bytes; getDateFromByte maps all zeros back to
            // null, so a date of exactly the epoch cannot be told apart from null.
            return new byte[5];
        }
        long da = d.getTime();
        da = da / 1000;
        // Seconds since the epoch must fit in 40 bits, five bytes, so anything from 0x10000000000
        // up is rejected with an unchecked exception; a negative time (before 1970) also fails
        // here because the signed comparison is not made.
        if (da > 0xFFFFFFFFFFl) {
            throw new RuntimeException();
        }
        // The five bytes are big-endian: bytes[0] holds bits 32..39 and bytes[4] the lowest byte.
        // For example, 1000 seconds (0x3E8) gives {0,0,0,3,0xE8}.
        byte[] bytes = new byte[5];
        for (int i = 0; i < 5; i++) {
            bytes[4 - i] = (byte)(da >>> (i * 8));
        }
        return bytes;
    }

    /**
     * Reverses getByteFromDate: the five bytes are read most significant first, and each byte is
     * masked with 0xFF so sign extension does not set the upper bits.
     */
    public static Date getDateFromByte(byte ba, byte bb, byte bc, byte bd, byte be) {
        long l = 0;
        l <<= 8;
        l ^= ba & 0xFF;
        l <<= 8;
        l ^= bb & 0xFF;
        l <<= 8;
        l ^= bc & 0xFF;
        l <<= 8;
        l ^= bd & 0xFF;
        l <<= 8;
        l ^= be & 0xFF;

        // Millisecond precision is lost in the round trip, because only whole seconds are stored.
        return (l == 0) ? null : new Date(l * 1000l);
    }

    public static String getNsURI(final MDFObject obj) {
        MDFOutermostPackage opak = obj.mdfGetOutermostPackage();
        return getNsURI(obj.mdfGetInterfaceClass(), opak);
    }

    public static String getNsURI(final Class<? extends MDFObject> clazz, final MDFOutermostPackage opak) {
        if (opak.hasNamespaceSupport()) {
            MDFClass mdfClass = opak.getMetaObjectProxyFromInterface(clazz);

            String nsURI = mdfClass.refImmediatePackage().getNsURI();

            if (nsURI == null) {
                nsURI = getMofPackagePath(mdfClass.refMetaObject().refImmediateComposite());
            }
            return nsURI;
        } else {
            return null;
        }
    }

    /**
     * Builds a dotted path from the outermost namespace down, leaving out the top-level root. For
     * example, a class C in package P under the root gives "P.C". Non-namespaces and parentless
     * namespaces give null.
     */
    public static String getMofPackagePath(final RefObject moClass) {

        final String name = moClass.refGetElementName();

        if ((moClass instanceof Namespace)) {
            String result;

            javax.jmi.model.Namespace parent = getNamespaceParent((Namespace)moClass);

            if (parent == null) {
                return null;
            }

            result = getMofPackagePath(parent);

            if (result == null) {
                return name;
            } else {
                return result + "." + name;
            }
        }
        return null;
    }

    /**
     * When there is no container, the parent comes from the importer only if there is exactly one;
     * zero or several importers give null.
     */
    public static Namespace getNamespaceParent(final javax.jmi.model.Namespace moClass) {
        Namespace result = moClass.getContainer();
        if (result == null) {
            final java.util.Collection<Import> importers = moClass.getImporter();
            if (importers.size() == 1) {
                result = importers.iterator().next().getContainer();
            } else {
                result = null;
            }
        }
        return result;
    }

    public static String getNsURI(final MofClass moClass) {
        String nsURI;
        final Namespace container = moClass.getContainer();
        if ((container instanceof MofPackage)) {
            final MofPackage pkg = (MofPackage)container;
            nsURI = pkg.getNsURI();
            if (nsURI == null) {
                nsURI = getMofPackagePath(container);
            }
        } else {
            nsURI = null;
        }
        return nsURI;
    }

    public static String getCorrectClassTypeName(MDFObject obj) {
        return getCorrectClassTypeName(obj.mdfGetOutermostPackage(), getTypeClass(obj).getName(), getNsURI(obj));
    }

    /**
     * Get the correct class-type-name for the given class name and namespace URI.
     * 
     * @param opak
     * @param cn
     * @param nsURI
     * @return the corrent classtypename
     */
    public static String getCorrectClassTypeName(MDFOutermostPackage opak, String cn, String nsURI) {
        if (opak.hasNamespaceSupport()) {
            // Without namespace support, or when the namespace is not a UML 1.4 one, the result is
            // the simple class name after the last '.'.
            if (nsURI == null || "omg.org/UML/1.4".equals(nsURI)) {
                if (cn.contains(".")) {
                    String outputString = cn;
                    if (Character.isUpperCase(cn.charAt(0))) { 
                        // if first char of classname is uppercase, we have a
                        // component ==> switch the package part to lower-case
                        String clzzName = cn.substring(cn.lastIndexOf('.') + 1);
                        String packageName = cn.substring(0, cn.lastIndexOf('.') + 1).toLowerCase();
                        outputString = packageName + clzzName;
                    }

                    if (outputString.startsWith(opak.mdfGetMetaModelJavaPkgPrefix())) {
                        // strip the metamodel java package prefix and the first
                        // character after the last package separator
                        outputString = outputString.replaceFirst(opak.mdfGetMetaModelJavaPkgPrefix() + ".", "");
                        int firstPoint = outputString.lastIndexOf('.');
                        // Removes the character right after the last '.'. For example, "a.b.XFoo"
                        // becomes "a.b.Foo" once the prefix is stripped. Because replaceFirst
                        // takes a regex, the '.' after the prefix matches any one character.
                        outputString = outputString.substring(0, (firstPoint + 1)) + outputString.substring(firstPoint + 2);
                    }
                    return outputString;
                }
            } else {
                XMI11ReaderSAX2 xmireader;
                IMDFModelBridge<?, ?, ?> bridge = opak.getBridge();
                if (bridge != null) {
                    // Without a bridge the package's own XMI reader is used. In either case a
                    // reader that is not XMI11ReaderSAX2 throws ClassCastException.
                    xmireader = (XMI11ReaderSAX2)bridge.getXMIReader();
                } else {
                    xmireader = (XMI11ReaderSAX2)opak.getXMIReader("");
                }
                return xmireader.getQualifiedName(nsURI, cn.substring(cn.lastIndexOf('.') + 1));
            }
        }

        return cn.substring(cn.lastIndexOf('.') + 1);
    }
}
