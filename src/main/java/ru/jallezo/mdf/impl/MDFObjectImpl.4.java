package ru.jallezo.mdf.impl;
import vellavex.core.mm.container.MContainer;
import vellavex.log.Log;
import vellavex.mdf.IMDFModelAccess;
import vellavex.utilities.collections.HashSet;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.CompositionCycleException;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import almeRel.AdapterRegistry;

import org.eclipse.core.runtime.IAdaptable;
import ru.jallezo.mdf.ext.IMDFNameProvider;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.event.MDFFeatureEvent;
import ru.jallezo.mdf.ext.event.RefuseReason;

public abstract class MDFObjectImpl
    extends MDFFeaturedImpl
    implements MDFObject, IAdaptable
{
    private String _uuid = null;
    private String _xmiId;

    protected Object _mdfElementOwner = null;
    private MDFRelationInfo _mdfElementOwnerRelationInfo = null;
    
    protected MContainer<?> _mdfContainer;
    protected MDFClass _metaClass = null;
    
    
    
    @Override
    public boolean refIsNewObject() {
        /*
         * Soll das Objekt nicht in der Datenbank vorhanden sein, unabhaengig ob
         * es neu erzeugt oder nur entfernt wurde, so wird der Returncode
         * =true.
         */
        IMDFModelAccess db = repository.getDB();
        // NICHT in Datenbank, also vermutl. neues Objekt
        if (_xmiId == null) {
            return true;
        }
        // ohne Datenbank gilt das Objekt als neu
        if (db == null) {
            return true;
        }
        boolean b = db.isNewObject(getXMIID());
        return b;
    }

    @Override
    public boolean refIsLockedByAnyUser() {
        return isLocked();
    }

    @Override
    public boolean refIsCheckedoutLocally() {
        // Checked out in this session but not yet recorded as checked out in the database.
        if (isCheckedout() && !isCheckedoutInDatabase()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean refIsRemoved() {
        return mdfIsRemoved();
    }

    @Override
    public boolean refIsPossible2Lock() {
        if (refIsLockedByAnyUser()) {
            return false;
        }
        return isPossible2Lock();
    }

    /**
     * Locking is possible only if no contained element at any depth is locked; the recursion walks
     * the whole containment tree and stops at the first locked element.
     */
    private boolean isPossible2Lock() {
        Iterator iter = mdfGetElementContents().iterator();
        MDFObjectImpl currentMDFObject = null;

        while (iter.hasNext()) {
            currentMDFObject = (MDFObjectImpl) iter.next();
            if (currentMDFObject.refIsLockedByAnyUser()) {
                return false;
            }
            if (!currentMDFObject.isPossible2Lock()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes this instance from it's composite parent object.
     */
    public void cleanup() {
        // Only the composite parent is detached; other references to this object are left as they
        // are.
        MDFObjectImpl parent = (MDFObjectImpl) refImmediateComposite();
        if (parent != null) {
            String compRole = mdfGetImmediateCompositeAttribute();

            Class<?> fetureType = parent.mdfGetFeatureType(compRole);

            // A multi-valued composite role loses this element from its collection; a
            // single-valued one is set to null.
            if (Collection.class.isAssignableFrom(fetureType)) {
                ((Collection) parent.mdfGetValue(compRole)).remove(this);
            }
            else {
                parent.mdfSetValue(compRole, null);
            }
        }
    }

    public void mdfDetach() {
        cleanup();
    }

    public void detachModelReferences() {
        // Marks the object removed and drops the owner, container and meta class links, so later
        // lookups through them see null.
        this.setRemoved(true);
        _mdfElementOwner = null;
        _mdfElementOwnerRelationInfo = null;
        _mdfContainer = null;
        _metaClass = null;
    }

    /**
     * Walks from this object up through its composites and throws if the element is found, since
     * making it a part of this object would create a containment cycle; always returns true
     * otherwise.
     */
    public final boolean mdfCheckNotOwned(MDFObject element) {
        if (element != null) {
            MDFObject cur = this;
            while (cur != null) {
                if (cur == element) {
                    throw new ClosureViolationException(element, this);
                }

                cur = cur.refImmediateComposite();
            }
        }
        return true;
    }

    protected final boolean mdfCheckCorrectOwners(String roleName,
                                                  Collection<MDFObject> c) {
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            MDFObject obj = (MDFObject) iter.next();
            // An element already owned by this object under the same role is accepted unchanged.
            if (obj.refImmediateComposite() == this
                && obj.mdfGetImmediateCompositeAttribute().equals(roleName)) {
            }
            else if (obj.refImmediateComposite() == null) {
                mdfCheckNotOwned(obj); // throws if obj is this object or
                                        // one of its owners
            }
            else {
                // An element owned elsewhere, or here under another role, may not be added a
                // second time.
                throw new CompositionCycleException(obj, this);
            }
        }
        return true;
    }

    private void fireCreated() {
        if (repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED) {
            fireEvent(new MDFFeatureEvent(this,
                1));
        }
    }

    /** @deprecated use canBeElementAdded(MDFListImpl, int, Object, int, boolean) instead. */
    @Deprecated
    public void canBeElementAdded(MDFListImpl list,
                                  int propertyId,
                                  Object value) {
        // The three-argument form treats the value as equal to the existing one.
        canBeElementAdded(list, propertyId, value, true); // assume equal for old behaviour
    }

    /** @deprecated use canBeElementAdded(MDFListImpl, int, Object, int, boolean) instead. */
    @Deprecated
    public void canBeElementAdded(MDFListImpl list,
                                  int propertyId,
                                  Object value,
                                  boolean isEqual) {
    }

    /**
     * The index is not passed on; the hooks chain to the deprecated forms so overrides of either
     * form are called.
     */
    public void canBeElementAdded(MDFListImpl list,
                                  int propertyId,
                                  Object value,
                                  int index,
                                  boolean isEqual) {
        canBeElementAdded(list, propertyId, value, isEqual);
    }

    public void canBeElementRemoved(MDFListImpl list,
                                    int propertyId,
                                    Object value,
                                    int index) {
        canBeElementRemoved(list, propertyId, value);
    }

    /** @deprecated use canBeElementRemoved(MDFListImpl, int, Object, int) instead. */
    @Deprecated
    public void canBeElementRemoved(MDFListImpl list,
                                    int propertyId,
                                    Object value) {
    }

    public void elementAdded(MDFListImpl list,
                             int propertyId,
                             int index,
                             Object value) {
    }

    public void elementSetAt(MDFListImpl list,
                             int propertyId,
                             int idx,
                             Object oldValue,
                             Object newValue) {
    }

    public void elementRemoved(MDFListImpl list,
                               int propertyId,
                               int index,
                               Object value) {
    }

    private void fireRemoved() {
        if (repository._eventPolicy != MDFOutermostPackage.EVENT_POLICY.DISABLED) {
            fireEvent(

                new MDFFeatureEvent(this,
                    0,
                    _uuid, _xmiId));
        }
    }

    // implementation of RefObject

    @Override
    public boolean refIsInstanceOf(RefObject type, boolean considerSubtypes) {
        // With subtypes the meta class and, recursively, all its supertypes are compared by
        // identity; without them only the meta class itself matches.
        if (considerSubtypes) {
            final MofClass mmls = (MofClass) this.refMetaObject();
            if (mmls == type) { return true; }
            if (mmls != null) {
                Iterator iter = ((List)
                    ((MDFObjectImpl) mmls).mdfGetValue("supertypes"))
                    .iterator();
                while (iter.hasNext()) {
                    if (lookup((RefObject) iter.next(), type)) { return true; }
                }
            }
            return false;
        }
        else {
            if (this.refMetaObject() == type) { return true; }
        }
        return false;
    }

    /**
     * Depth-first search up the supertype graph; a type reachable along several paths is visited
     * once per path.
     */
    private boolean lookup(RefObject possibleSubType,
                           RefObject possibleSuperType) {
        if (possibleSubType == possibleSuperType) { return true; }
        Iterator iter = ((Collection)
            ((MDFObjectImpl) possibleSubType).mdfGetValue("supertypes"))
            .iterator();
        while (iter.hasNext()) {
            if (lookup((RefObject) iter.next(), possibleSuperType)) { return true; }
        }
        return false;
    }

    /**
     * Subclasses with list-valued features must override these handlers; the base versions always
     * throw.
     */
    public void internalElementAdded(MDFListImpl list,
                                     int propertyId,
                                     Object element) {
        throw new RuntimeException(
            "no handler for " + propertyId + " for object:" + element);
    }

    public void internalElementRemoved(MDFListImpl list,
                                       int propertyId,
                                       Object element) {
        throw new RuntimeException(
            "no handler for " + propertyId + " for object:" + element);
    }

    public List<?> internalGetOppositeCollection(int etypeId,
                                               Object theRemovedObject) {
        throw new RuntimeException(
            "no opposite in " + etypeId + " for object:" + theRemovedObject);
    }

    /**
     * Makes this object use the same working directories as the source.
     */
	public void mdfReplaceData(MDFObject source,
                               Class<?> interfaceClass) {

        if (MDFObject.class.isAssignableFrom(interfaceClass)) {
            MDFObject srcObj = (MDFObject) source;

            setGlobalWorkingDirectory(srcObj.getGlobalWorkingDirectory());
            setPersonalWorkingDirectory(srcObj.getPersonalWorkingDirectory());
        }
    }

    @Override
    public String getUUID() {
        return mdfGetUUID();
    }
    
    @Override
    public void setUUID(String uuid) {
        mdfSetUUID(uuid);
    }
    
    @Override
    public String getXMIID() {
        return mdfGenXmiId();
    }
    
    @Override
    public void setXMIID(String xmiid) {
        mdfSetXmiId(xmiid);
    }

    public void initInstance() {
    }

    public void init() {
    }

    // implementation of ReflectiveObject

    @Override
    public Set<MDFObject> refGetElementContents() {
        return mdfGetElementContents();
    }

    @Override
    public void refUnrefFromParent() {
        RefObject owner = refImmediateComposite();
        String roleName = refGetContainingRolenameFromParent();
        // A role with upper multiplicity 1 is cleared; any other role is treated as a collection
        // and this object removed from it. Calling this on an object with no parent throws a
        // NullPointerException.
        if (owner.refGetAssociationEnd(roleName).getMultiplicity().getUpper() == 1) {
            owner.refSetValue(roleName, null);
        }
        else {
            ((Collection<MDFObject>) owner
                .refGetValue(roleName)).remove(this);
        }
    }

    @Override
    public void refAddChild(String roleName, RefObject child) {
    	connectWithObject(roleName, child);
    }

	@Override
	public void refAddToReference(String roleName, RefObject obj) {
		connectWithObject(roleName, obj);
	}
	
	private void connectWithObject(String roleName, RefObject obj) {
		// A null object or role name is ignored.
		if (obj == null || roleName == null) {
			return;
		}
		
		Object value = mdfGetValue(roleName);
		// A collection-valued role receives the object as an extra element; any other role has its
		// value replaced.
		if (value instanceof Collection) {
			@SuppressWarnings("unchecked")
			Collection<RefObject> coll = (Collection<RefObject>) value;
			coll.add(obj);
		}
		else {
			mdfSetValue(roleName, obj);
		}
	}
    
    @Override
    public void refDereferenceRefObject(String roleName, RefObject obj) {
        AssociationEnd associationEnd = refGetAssociationEnd(roleName);
        if (associationEnd.getMultiplicity().getUpper() == 1) {
            mdfSetValue(roleName, null);
        }
        else {
            Object value = mdfGetValue(roleName);
            // A multi-valued role whose value is not a collection is left unchanged.
            if (!(value instanceof Collection)) {
                return;
            }
            @SuppressWarnings("unchecked")
            Collection<RefObject> coll = (Collection<RefObject>) value;
            coll.remove(obj);
        }
    }
    
    @Override
    public Object refGetAttributeValue(String attrName) {
        try {
            if (mdfIsRemoved()) { return null; }
            Object obj = mdfGetValue(attrName);
            // Enumeration values are returned as their literal string so callers can pass them
            // back to refSetAttributeValue.
            if (!(obj instanceof RefEnum)) { return obj; }
            return obj.toString();
        }
        catch (IllegalArgumentException e) {
            Log.printInfoText("The artifact {0} does not contain the attribute {1}.",
                new Object[] {this, attrName});
            return null;
        }
    }
    @Override
    public boolean refHasAttribute(String attributeName) {
        return MDFObjectUtil.isInMetaClass(this, Attribute.class, attributeName);
    }

    @Override
    public boolean refHasRole(String roleName) {
        return MDFObjectUtil.isInMetaClass(this, Reference.class, roleName);
    }    
    
    @Override
    public void refSetAttributeValue(String attrName, Object value) {
        Collection<?> attributeMetaObjects = MDFObjectUtil.getMetaClassInformation(this, Attribute.class, attrName);
        // Zero matches or an ambiguous name (more than one matching attribute) make the call a
        // silent no-op.
        if (attributeMetaObjects.size() != 1) {
            return;
        }
        Attribute attribute = (Attribute) attributeMetaObjects.iterator().next();
        // Null is not stored as is for plain attributes; the block below tries to turn it into a
        // zero of the attribute's java.lang wrapper type first.
        if (value == null) {
            try {
                String name = attribute.getType().getName();
                name = "java.lang." + name;
                Class<?> clazz = null;
                try {
                    clazz = Class.forName(name);
                }
                catch (Exception e) { /*nothing*/ }
                if (clazz != null) {
                    Constructor<?> c = clazz.getConstructor(new Class[] {java.lang.String.class});
                    value = c.newInstance("0");
                }
            }
            catch (Throwable ignored) {
                return;
            }
            // A null value is replaced by the wrapper type's zero: for an attribute typed
            // "Integer" this builds java.lang.Integer from "0"; a type with no java.lang class, or
            // any failure while building it, leaves the value unchanged and returns without
            // setting anything.
            mdfSetValue(attrName, value);
        }
        else {
            // Enumeration attributes are set from their literal name as a String; any other value
            // type is ignored.
            if (attribute.getType() instanceof EnumerationType) {
                if (!(value instanceof String)) {
                    return;
                }
                refSetEnumerationAttributeValue(attribute, (String) value);
            }
            else {
                // A value of the wrong type is dropped silently instead of being reported to the
                // caller.
                try {
                    mdfSetValue(attrName, value);
                }
                catch (ClassCastException cc) {
                    return;
                }
            }
        }
    }

    private void refSetEnumerationAttributeValue(Attribute attribute, String newValue) {
        // "undefined" is the extra literal offered by refGetPossibleEnumerationValues and means no
        // value, so it clears the attribute.
        if (newValue == null || newValue.equals("undefined")) {
            mdfSetValue(attribute.getName(), null);
            return;
        }
        List<?> possibleValues = refGetPossibleEnumerationValues(attribute.getName());
        // Literals outside the allowed list are ignored without a log entry.
        if (!possibleValues.contains(newValue)) { return; }
        Object enumValue = null;
        String attrName = attribute.getName();
        // The accessor names are built from the attribute name with its first letter upper-cased,
        // e.g. "kind" gives getKind and setKind; an empty attribute name would fail here and end
        // in the logged exception.
        String nameStr = attrName.substring(0, 1).toUpperCase() + attrName.substring(1);
        try {
            Method getMethod = mdfGetInterfaceClass().getMethod("get" + nameStr);
            Class<?> enumClass = getMethod.getReturnType();
            // The enum class is looked up as the getter's return type name with "Enum" appended,
            // loaded through this class's loader without initialising it.
            enumClass = Class.forName(enumClass.getName() + "Enum", false, getClass().getClassLoader());
            // A literal starting with a digit cannot be a Java field name, so it is prefixed with
            // "_": "2x" is looked up as field "_2X".
            if (newValue.length() > 0 && Character.isDigit(newValue.charAt(0))) {
                newValue = "_" + newValue;
            }
            enumValue = enumClass.getField(newValue.toUpperCase()).get(this);
            Method setMethod = mdfGetInterfaceClass().getMethod("set" + nameStr, new Class[] {getMethod.getReturnType()});
            setMethod.invoke(this, new Object[] {enumValue});
        }
        catch (Exception e2) {
            Log.logException("Couldn't set enumeration value " + attribute.getName(), e2);
        }
    }

    @Override
    @Deprecated
    public List<?> refGetPossibleEnumerationValues(String attributeName) {
        return MDFObjectUtil.getPossibleEnumerationValuesFromAttributeName(this, attributeName, "undefined");
    }

    @Override
    public boolean refIsEnumeratedAttribute(String attributeName) {
        return MDFObjectUtil.isEnumeratedAttribute(this, attributeName);
    }

    @Override
    public List<?> refGetAllAttributesNames() {
        Collection<?> allAttributes = refGetAllAttributeMetaObjects();
        // Collecting names in a set drops duplicates from redefined attributes in supertypes; the
        // result is sorted by name.
        HashSet<String> uniqueAttributes = new HashSet<String>();
        for (Iterator<?> iterator = allAttributes.iterator(); iterator.hasNext();) {
            Attribute attrib = (Attribute) iterator.next();
            uniqueAttributes.add(attrib.getName());
        }
        List<String> sortedAttributes = new ArrayList<String>(uniqueAttributes);
        Collections.sort(sortedAttributes);
        return sortedAttributes;
    }

    @Override
    public Collection<Attribute> refGetAllAttributeMetaObjects() {
        return MDFObjectUtil.getMetaClassInformation(this, Attribute.class, null);
    }

    @Override
    public Collection<RefObject> refGetChildren() {
        return refCreateCollectionOfRefObjects(mdfGetElementContents());
    }

    @Override
    @Deprecated
    public Collection<RefObject> refGetChildren(String roleName) {
        if (mdfIsRemoved()) { return Collections.emptyList(); }
        Object value = mdfGetValue(roleName);
        if (value == null) { return Collections.emptyList(); }
        return refCreateCollectionOfRefObjects(value);
    }

    // this is a helper method. It creates a collection of RefObjects out of either an MDFObject or a collection of MDFObjects.
    private Collection<RefObject> refCreateCollectionOfRefObjects(Object value) {
        Collection<RefObject> foundObjects = new ArrayList<RefObject>();
        // Each element of a collection must be an MDFObject, otherwise the cast throws
        // ClassCastException; values of any other kind yield an empty list.
        if (value instanceof Collection) {
            Collection<?> col = (Collection<?>) value;
            for (Iterator<?> iterator = col.iterator(); iterator.hasNext();) {
                MDFObject element = (MDFObject) iterator.next();
                foundObjects.add(element);
            }
        }
        if (value instanceof MDFObject) { foundObjects.add((RefObject) value); }
        return foundObjects;
    }

    @Override
    public RefObject refGetParent() {
        return refImmediateComposite();
    }

    @Override
    public String refGetContainingRolenameFromParent() {
        return mdfGetImmediateCompositeAttribute();
    }

    @Override
    public RefObject refGetReference(String roleName) {
        Object value = mdfGetValue(roleName);
        if (value instanceof MDFObject) { return (RefObject) value; }
        return null;
    }

    @Override
    public Collection<?> refGetReferences(String roleName) {
        Object value = mdfGetValue(roleName);
        // A null value yields an empty list, a single reference a one-element list.
        if (value == null) { return Collections.EMPTY_LIST; }
        return refCreateCollectionOfRefObjects(value);
    }

    @Override
    public Collection<RefObject> refGetReferencesOfType(String roleName, String desiredType) {
        Collection<RefObject> resultColl = new HashSet<RefObject>();
        Collection<RefObject> children = refGetChildren(roleName);
        for (Iterator<?> iterator = children.iterator(); iterator.hasNext();) {
            RefObject child = (RefObject) iterator.next();
            if (child.refGetType().equals(desiredType)) {
                resultColl.add(child);
            }
        }
        return resultColl;
    }

    @Override
    public String refGetType() {
        return refGetTypeClass().getName();
    }
    
    @Override
    public MofClass refGetTypeClass() {
        return (MofClass) refMetaObject();
    }

    @Override
    public String getObjectClass() {
        return refGetType();
    }
    
    @Override
    public String refGetFullType() {
        return mdfGetInterfaceClass().getCanonicalName();
    }

    /**
     * @return all role names of the associations which are marked as composites of the current object.
     */
    @Override
    public List<?> refGetAllChildrenRoleNames() {
        List<String> allChildRoleNames = new LinkedList<String>();
        Collection<?> allTypes = MDFObjectUtil.getAllTypes(this);
        for (Iterator<?> typeIterator = allTypes.iterator(); typeIterator.hasNext();) {
            MofClass complexType = (MofClass) typeIterator.next();
            for (Iterator<?> contentsIterator = complexType.getContents().iterator(); contentsIterator.hasNext();) {
                Object content = contentsIterator.next();
                if (content instanceof Reference) {
                    Reference reference = (Reference) content;
                    AssociationEnd referencedEnd = reference.getReferencedEnd();
                    AssociationEnd oppositeAssociationEnd = MDFObjectUtil.getOppositeAssociationEnd(referencedEnd);
                    // A role counts as a child role when the opposite end is composite, that is
                    // this object is the container of what the role refers to.
                    if (oppositeAssociationEnd.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
                        allChildRoleNames.add(referencedEnd.getName());
                    }
                }
            }
        }
        Collections.sort(allChildRoleNames);
        return allChildRoleNames;
    }

    @Override
    public AssociationEnd refGetAssociationEnd(String forRoleName) {
        Collection<?> references = MDFObjectUtil.getMetaClassInformation(this, Reference.class, forRoleName);
        // Roles that are ambiguous yield null; an empty result reaches next() and throws
        // NoSuchElementException.
        if (references == null) { return null; }
        if (references.size() > 1) { return null; }
        Reference reference = (Reference) references.iterator().next();
        return reference.getReferencedEnd();
    }

    /**
     * @param theType
     *            an instance of {@link MDFObject}, that is one that was created from a meta class
     * @return true, if this object is an instance of theType
     */
    @Override
    public boolean refIsSubtypeOf(MDFObject theType) {
        // The type test is done on the generated Java interfaces, so it follows their inheritance
        // rather than the meta model.
        return theType.mdfGetInterfaceClass().isAssignableFrom(this.mdfGetInterfaceClass());
    }
    
    @Override
    public boolean refIsSubtypeOf(RefObject theType) {
        return this.refIsSubtypeOf((MDFObject)theType);
    }

    @Override
    public boolean refIsSubtypeOf(String theTypeName) {
        Collection<?> superTypes = MDFObjectUtil.getAllTypes(this);
        for (Iterator<?> iterator = superTypes.iterator(); iterator.hasNext();) {
            MofClass type = (MofClass) iterator.next();
            if (type.getName().equals(theTypeName)) { return true; }
        }
        return false;
    }
    
    @Override
    public boolean refIsChildRole(String theRoleName) {
        return refGetAllChildrenRoleNames().contains(theRoleName);
    }

    /**
     * @return the modelpath: the element name, prefixed with the model path of
     * the composite parent and "/" if there is a parent, e.g. "Package/Type"
     *
     */
    @Override
    public String refGetModelPath() {
        // is topmost element, return the element name directly
        String path = refGetElementName();
        // Recursion ends at the topmost element, whose path is its own name.
        RefObject parent = refImmediateComposite();
        if (parent != null) {
            path = parent.refGetModelPath() + "/" + path;
        }
        return path;
    }

    @Override
    public String refGetElementName() {
        MDFOutermostPackage mdfop = mdfGetOutermostPackage();
        if (mdfop instanceof MDFOutermostPackageImpl) {
            // The first name provider that claims this object and gives a non-null name wins;
            // otherwise a fallback with the interface name, namespace, UUID and XMI id is built,
            // e.g. "Type (uri) [UUID: u XMIID: x]".
            for (IMDFNameProvider nameProvider : ((MDFOutermostPackageImpl) mdfop)
                    .getMDFNameProviders()) {
                if (nameProvider.canDetermineNameFor(this)) {
                    String name = nameProvider.getName(this);
                    if (name != null) {
                        return name;
                    }
                }
            }
        }

        String nsURI = MDFObjectUtil.getNsURI(this);
        String nssubinfo = nsURI == null ? "" : " (" + nsURI + ")";
        return mdfGetInterfaceClass().getSimpleName() + nssubinfo + " [UUID: " + _uuid + " XMIID: "
            + _xmiId + "]";
    }

    @Override
	public String toString() {
        return refGetElementName();
    }

    /**
     * Returns the name of the feature that can be used as a label for this object
     * this can be used for e.g. trees or other user information
     *
     */
    @Override
    public String mdfGetFeatureOfNameAttribute() {
        // implementation returns null by default
        return null;
    }

    public Object getAdapter(Class adapter) {
        return AdapterRegistry.getInstance().getAdapter(this, adapter);
    }

    // ------------------- Rechteverwaltung ------------------------------

    /**
     * Returns if the access rights are initialized.
     * 
     * @return initialized
     */
    public boolean isRightsManagementInitialized() {
        return repository.isRightsManagementInitialized(this);
    }

    /**
     * Set this object's right initialization state.
     * 
     * @param newValue
     *            initialized
     */
    protected void setRightsManagementInitialized(boolean newValue) {
        repository.setRightsManagementInitialized(this, newValue);
    }

    /**
     * Returns if the current user is allowed to read this object.
     * 
     * Initializes the rights cache if rights are not initialized. May fire events if access is denied and
     * MDF-Rights are activated.
     * 
     * @return has read access
     */

    @Override
    public boolean hasReadAccess() {
        // With rights management inactive every object is readable and no refuse events are fired.
        if (!repository.isRightsManagementActive()) {
            return true;
        }
        // A meta class without read access refuses every instance before the per-object cache is
        // touched.
        if (!refGetClass().hasReadAccess()) {
            ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage())
                .fireRefuseActionMetaClassAccess(this);
            return false;
        }
        // The rights cache is filled lazily on the first check of this object.
        if (!isRightsManagementInitialized()) {
            initCache();
        }
        boolean hasReadAccess = hasReadAccessCached();
        if (!hasReadAccess) {
            ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage()).fireRefuseActionObjectAccess(this);
        }
        return hasReadAccess;
    }
    
    /**
     * Returns if the current user is allowed to read the given attribute of this object.
     * @param attributeName 	the name of the attribute
     * @return true if the current user can read the given attribute
     */
    @Override
    public boolean hasReadAccess(String attributeName) {
        // With rights management inactive every attribute is readable.
        if (!repository.isRightsManagementActive()) {
            return true;
        }
        if (!refGetClass().hasReadAccess(attributeName)) {
            ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage()).
            	fireRefuseActionAttributeAccess(this, attributeName);
            return false;
        }
        if (!isRightsManagementInitialized()) {
            initCache();
        }
        // Attribute rights are checked before object rights, so a refused attribute fires only the
        // attribute event; the object-level check after it may fire its own event.
        if (!hasReadAccessCached(attributeName)) {
            ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage()).
            	fireRefuseActionAttributeAccess(this, attributeName);
            return false;
        }
        if (!hasReadAccess()) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns if the current user is allowed to write this attribute of this object.
     * 
     * @param attributeName 	attribute name
     * @return has write access
     */
    @Override
    public boolean hasWriteAccess(String attributeName) {
        // With rights management inactive every attribute is writable and no lock is asked for.
        if (!repository.isRightsManagementActive()) {
            return true;
        }
        
        boolean hasWriteWithLock = refGetClass().hasWriteAccess(attributeName);
        boolean hasWriteWithoutLock = refGetClass().hasWriteAccessIfNothingLocked(attributeName);
        // A lock is needed unless the attribute is both writable without a lock and readable.
        boolean needLock = !(hasWriteWithoutLock && refGetClass().hasReadAccess(attributeName));
        
        // Neither kind of write right means the attribute can never be written, so the refusal
        // reason is NOT_WRITABLE rather than the lock-related one below.
        if (!hasWriteWithLock && !hasWriteWithoutLock) {
                ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage())
                        .fireRefuseActionAttributeChange(this, attributeName, RefuseReason.NOT_WRITABLE);
                
            return false;
        }
        
        Set<?> typeOfRelations = mdfGetTypeOfRelationNames();
        Set<?> typeOfOppositeRelations = mdfGetUseRightOfOppositeRole();
        // check for relation attributes and opposite direction
        if (typeOfRelations.contains(attributeName) || typeOfOppositeRelations.contains(attributeName)) { return hasReadAccess(attributeName); }
        
        // The cache must be filled before any cached check below, otherwise those checks would
        // read an uninitialised state.
        if (!isRightsManagementInitialized()) {
            initCache();
        }
        if (!hasWriteAccessCached(attributeName)) {
                ((MDFOutermostPackageImpl) this.mdfGetOutermostPackage()).fireRefuseActionAttributeChange(
                        this, attributeName, RefuseReason.NOT_WRITABLE_WITHOUTLOCK);
            return false;
        }
        
        // An explicit write right in the cache grants the write without any lock check.
        if (hasExplicitWriteAccessCached(attributeName)) { return true; }
        
        // Only when a lock is needed does the object-level write check with true run; its result
        // decides the outcome.
        if (needLock && !hasWriteAccess(true)) {
            return false;
        }
        
        return true;
    }

    
}
