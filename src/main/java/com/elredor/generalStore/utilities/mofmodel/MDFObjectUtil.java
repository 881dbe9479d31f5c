package com.elredor.generalStore.utilities.mofmodel;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mm.impl.m2m.rm3.core.IM2MModelElement;
import vellavex.utilities.Pair;
import com.elredor.generalStore.model.GModelBridgeException;
import com.elredor.generalStore.model.IModelBridge;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.Feature;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.model.Tag;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.reflect.RefObject;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.event.IMDFRefusedActionListener;
import ru.jallezo.mdf.impl.MDFReference;
import ru.jallezo.mdf.impl.MDFReferenceIterator;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

public class MDFObjectUtil
{
    /**
     * Read once at class load from the JVM system property "disableRequiresSharedLockTag"; it is
     * false unless that property is set to "true" (case-insensitive).
     */
    private static final boolean DISABLE_REQUIRES_SHARED_LOCK_TAG = Boolean.getBoolean("disableRequiresSharedLockTag");

    public static final String DEFAULT_BRANCH_NAME = "-";
    private static final String VALID_REVISION_FOR_BRANCH_RENAMING = "0";
    /**
     * Every use shares one SimpleDateFormat instance, and SimpleDateFormat keeps mutable state
     * between calls.
     */
    private static DateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss,S Z");

    /**
     * The wrapper classes of the primitive types, with Void included, kept in a set for quick
     * membership checks.
     */
    private static final Set<Class<?>> BOXING_TYPES = new HashSet<Class<?>>(
            Arrays.<Class<?>> asList(Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Boolean.class, Character.class, Void.class));

    public static final IMDFObjectCreator<Class<? extends MDFObject>> INTERFACE_CLASS_MDF_OBJECT_CREATOR = new ClassObjectCreator();

    public static final IMDFObjectCreator<String> CLASSIFIER_STRING_MDF_OBJECT_CREATOR = new ClassifierNameObjectCreator();

    /**
     * This is a small ring cache of supertype closures, holding at most LOCALCACHESIZE pairs of
     * (class, all its types). findSuperTypes reads it and updateSuperTypeCache writes it. The
     * array length 4 must match LOCALCACHESIZE. The fields are static and have no synchronization.
     */
    private static Pair<MofClass, Set<MofClass>> superTypeCollectionCache[] = new Pair[4];
    /**
     * This is the slot that the next cache write will overwrite. It is always kept within
     * 0..LOCALCACHESIZE-1.
     */
    private static int cacheCounter = 0;
    private static final int LOCALCACHESIZE = 4;

    private static final char[] NUMS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    private static final DateFormat DATE_TIME_FORMATTER_OLD_DATE = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private static final DateFormat DATE_TIME_FORMATTER_OLD_DATE2 = new SimpleDateFormat("dd.MM.yyyy");

    // every new branch starts again at revision "0"
    private static final MDFObject.IRevisionIncrementor NEW_BRANCH_REVISION_INCREMENTOR = new MDFObject.IRevisionIncrementor()
    {
        @Override
        public String incrementRevision(String revision)
        {
            return "0";
        }
    };

    static
    {
        // Runs once at class load, so DATE_TIME_FORMATTER formats and parses in UTC no matter what
        // the JVM default zone is. The two *_OLD_DATE formatters are not changed and use the
        // default zone.
        DATE_TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String getClassifiersName(IM2MModelElement element)
    {
        // Returns null for any element that is not a RefObject.
        if (element instanceof RefObject)
        {
            return ((RefObject) element).refGetType();
        }
        return null;
    }

    /**
     * Collects the attributes declared in the object's metaclass and in all of its supertypes. The
     * result is a set, so an attribute reached through several inheritance paths appears only
     * once.
     */
    public static Set<Attribute> getAllAttributes(MDFObject object)
    {
        Collection<MofClass> allTypes = getAllTypes(object);
        Set<Attribute> resultSet = new HashSet<Attribute>();
        for (MofClass cls : allTypes)
        {
            for (Object element : cls.getContents())
            {
                if (element instanceof Attribute)
                {
                    resultSet.add((Attribute) element);
                }
            }
        }
        return resultSet;
    }

    public static List<Attribute> getAttributesOfThisClass(MofClass mofClass)
    {
        List<Attribute> resultSet = new ArrayList<Attribute>();
        // A null class gives an empty list, not an exception.
        if (mofClass == null)
        {
            return resultSet;
        }
        for (Object element : mofClass.getContents())
        {
            if (element instanceof Attribute)
            {
                resultSet.add((Attribute) element);
            }
        }
        return resultSet;
    }

    /**
     * Walks the class and its supertypes breadth-first. The processed set stops diamond
     * inheritance or cycles from visiting a class twice. For each association this class takes
     * part in, the type of the opposite end is collected when that end carries an "isTypeOf" tag.
     */
    public static final Set<MofClass> getTypeOfClasses(MofClass mdfClass)
    {
        Set<MofClass> result = new HashSet<MofClass>();
        Set<MofClass> processed = new HashSet<MofClass>();
        LinkedList<MofClass> classes2Process = new LinkedList<MofClass>();
        classes2Process.add(mdfClass);
        while (classes2Process.size() > 0)
        {
            MofClass mofClass = classes2Process.removeFirst();
            if (!processed.add(mofClass))
            {
                continue;
            }
            for (Object element : mofClass.getTypedElements())
            {
                if (element instanceof AssociationEnd)
                {
                    AssociationEnd ae = (AssociationEnd) element;
                    // An association is expected to have two ends, so the first end that is not ae
                    // is treated as the opposite end.
                    for (Object element1 : ((Association) ae.getContainer()).getContents())
                    {
                        if (element1 instanceof AssociationEnd && element1 != ae)
                        {
                            AssociationEnd oae = (AssociationEnd) element1;
                            for (Tag tag : (List<Tag>) oae.getTag())
                            {
                                if ("isTypeOf".equals(tag.getTagId()))
                                {
                                    Classifier classifier = oae.getType();
                                    if (classifier instanceof MofClass)
                                    {
                                        result.add((MofClass) classifier);
                                    }
                                }
                            }

                            // Only the first opposite end is examined. The loop stops after it
                            // whether or not a tag matched.
                            break;
                        }
                    }
                }
            }
            classes2Process.addAll(mofClass.getSupertypes());
        }
        return result;
    }

    /**  get all TypeObjects of this MDF Object
     * 
     * @param mdfObject
     */
    public static final Set<MDFObject> getTypeObjects(MDFObject mdfObject)
    {
        Set<MDFObject> result = new HashSet<MDFObject>();
        List<String> roleNames = mdfObject.mdfGetTypeOfRelationNames();
        for (String role : roleNames)
        {
            Object obj2 = mdfObject.mdfGetValue(role);
            if (obj2 instanceof MDFObject)
            {
                result.add((MDFObject) obj2);
            }
            else if (obj2 instanceof Collection)
            {
                // Multivalued roles come back as a Collection. Only the MDFObject members are
                // kept.
                for (Object obj : (Collection) obj2)
                {
                    if (obj instanceof MDFObject)
                    {
                        result.add((MDFObject) obj);
                    }
                }
            }
        }
        return result;
    }

    /**  get all not removed objects referenced by the given role names of this MDF Object
     * 
     * @param mdfObject
     */
    public static Set<MDFObject> getInstancesOfRelationNames(MDFObject mdfObject, List<String> roleNames)
    {
        // Objects that belong to the MOF metamodel package itself never have instances, so the
        // result is empty.
        if (mdfObject.mdfGetOutermostPackage() instanceof MOFModelPackageImpl)
        {
            return Collections.emptySet();
        }
        Set<MDFObject> result = new HashSet<MDFObject>();
        if (roleNames != null)
        {
            for (String role : roleNames)
            {
                Object obj2 = mdfObject.mdfGetValue(role);
                if (obj2 instanceof MDFObject)
                {
                    result.add((MDFObject) obj2);
                }
                else if (obj2 instanceof Collection)
                {
                    // Collection values are added without type checks. The removal loop below then
                    // calls mdfIsRemoved on each element, so every element has to be an MDFObject.
                    result.addAll((Collection) obj2);
                }
            }
        }

        // Removed objects are filtered out only after collecting, through the iterator, so the set
        // is never changed while a for-each loop is running over it.
        Iterator<MDFObject> resIter = result.iterator();
        while(resIter.hasNext())
        {
            if(resIter.next().mdfIsRemoved())
            {
                resIter.remove();
           }
        }
        return result;
    }

    /**  get all instances of this MDF Object as a type object
     * 
     * @param mdfObject
     */
    public static final Set<MDFObject> getInstancesOfTypeObjects(MDFObject mdfObject)
    {
        if (mdfObject.mdfGetOutermostPackage() instanceof MOFModelPackageImpl)
        {
            return Collections.emptySet();
        }
        // The role names come from the metamodel-dependent storage and are keyed by this object's
        // metaclass. A null list gives an empty result.
        List<String> roleNames = mdfObject.mdfGetOutermostPackage().getBridge().getMetamodelDependantStorage().getInstancesTypeOfRelationNames((MofClass) mdfObject.refMetaObject());
        return getInstancesOfRelationNames(mdfObject, roleNames);
    }

    /**  get all instances of this MDF Object over the requires-checkin and type-of relations
     * 
     * @param mdfObject
     */
    public static final Set<MDFObject> getInstancesOfRequiresCheckinAndTypeObjects(MDFObject mdfObject)
    {
        if (mdfObject.mdfGetOutermostPackage() instanceof MOFModelPackageImpl)
        {
            return Collections.emptySet();
        }
        List<String> rrroleNames = mdfObject.mdfGetOutermostPackage().getBridge().getMetamodelDependantStorage().getInstancesRequiresCheckinRelationNames((MofClass) mdfObject
                .refMetaObject());
        List<String> roleNames = mdfObject.mdfGetOutermostPackage().getBridge().getMetamodelDependantStorage().getInstancesTypeOfRelationNames((MofClass) mdfObject.refMetaObject());

        // When there are no requires-checkin roles, the type-of roles are used alone. When both
        // exist, the type-of names are appended to the requires-checkin list that the storage
        // returned.
        if (rrroleNames == null)
        {
            rrroleNames = roleNames;
        }
        else if (roleNames != null)
        {
            rrroleNames.addAll(roleNames);
        }

        return getInstancesOfRelationNames(mdfObject, rrroleNames);
    }

    /**  get the instances of this MDF Object per role name, that are neither in the
     *   container type nor in the context of the revision object
     * 
     * @param mdfObject
     */
    public static final Map<String, Set<MDFObject>> getRoleNamesWithInstancesOfTypeObjects(MDFObject mdfObject, MDFObject revisionObject)
    {
        if (mdfObject.mdfGetOutermostPackage() instanceof MOFModelPackageImpl)
        {
            return Collections.emptyMap();
        }
        Map<String, Set<MDFObject>> result = new HashMap<String, Set<MDFObject>>();
        // Only INSTANCE_OF references are visited.
        Iterator<MDFReference> it = mdfObject.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIterator.MDFReferenceIteratorKind.INSTANCE_OF));
        while (it.hasNext())
        {
            MDFReference reference = it.next();
            Set<MDFObject> currentResultSet = new HashSet<MDFObject>();
            // A role is entered in the map only when at least one of its objects passes the
            // filter, so roles with no matches never appear, not even with empty sets.
            boolean firstAdd = false;
            for (MDFObject o : reference)
            {
                // An object is kept only if its container type differs from the revision object's
                // container type and it is not in the same context as the revision object.
                if ((o.mdfGetMDFContainer().mdfGetContainerType() != revisionObject.mdfGetMDFContainer().mdfGetContainerType()) && !isInSameContext(o, revisionObject))
                {
                    if (!firstAdd)
                    {
                        result.put(reference.getRoleName(), currentResultSet);
                        firstAdd = true;
                    }
                    currentResultSet.add(o);
                }
                
            }
        }
        return result;
    }

    public static final Collection<Pair<AssociationEnd, AssociationEnd>> getAssociationEnds(MDFObject mdfObject)
    {
        // If there is no bridge, or the storage has no precomputed ends for the metaclass, the
        // ends are worked out by walking the metamodel directly.
        IMDFModelBridge bridge;
        bridge = mdfObject.mdfGetOutermostPackage().getBridge();
        if (bridge == null)
        {
            return getAssociationEnds((MofClass) mdfObject.refMetaObject());
        }
        List<Pair<AssociationEnd, AssociationEnd>> associationEnds = bridge.getMetamodelDependantStorage().getAssociationEnds((MofClass) mdfObject.refMetaObject());
        if (associationEnds != null)
        {
            return associationEnds;
        }
        return getAssociationEnds((MofClass) mdfObject.refMetaObject());
    }

    /**
     * Returns (own end, opposite end) pairs for the class and all of its supertypes. It uses
     * breadth-first order, and LinkedHashSet keeps pairs in discovery order without duplicates.
     */
    public static Collection<Pair<AssociationEnd, AssociationEnd>> getAssociationEnds(MofClass mdfClass)
    {
        Collection<Pair<AssociationEnd, AssociationEnd>> result = new LinkedHashSet<Pair<AssociationEnd, AssociationEnd>>();
        Set<MofClass> processed = new HashSet<MofClass>();
        LinkedList<MofClass> classes2Process = new LinkedList<MofClass>();
        classes2Process.add(mdfClass);
        while (classes2Process.size() > 0)
        {
            MofClass mofClass = classes2Process.removeFirst();
            if (!processed.add(mofClass))
            {
                continue;
            }
            for (Object element : mofClass.getTypedElements())
            {
                if (element instanceof AssociationEnd)
                {
                    AssociationEnd ae = (AssociationEnd) element;
                    for (Object element1 : ((Association) ae.getContainer()).getContents())
                    {
                        if (element1 instanceof AssociationEnd && element1 != ae)
                        {
                            AssociationEnd oae = (AssociationEnd) element1;
                            result.add(new Pair<AssociationEnd, AssociationEnd>(ae, oae));
                            break;
                        }
                    }
                }
            }
            classes2Process.addAll(mofClass.getSupertypes());
        }
        return result;
    }

    public static Set<Attribute> getAllAttributes(MofClass cls)
    {
        return getAllAttributes(cls, false);
    }

    /**
     * The element type depends on namesOnly. It is attribute names (String) when true and
     * Attribute objects when false, so callers must cast to match. The set is declared Set<String>
     * but holds Attributes in the second case.
     */
    public static Set getAllAttributes(MofClass cls, boolean namesOnly)
    {
        Collection<MofClass> allTypes = getAllTypes(cls);
        Set<String> resultSet = new HashSet<String>();
        for (MofClass curCls : allTypes)
        {
            for (Object element : curCls.getContents())
            {
                if (element instanceof Attribute)
                {
                    addFeature((Attribute) element, resultSet, namesOnly);
                }
            }
        }
        return resultSet;
    }

    public static List<Attribute> getProtectedAttributesOfThisClass(MofClass clazz)
    {
        List<Attribute> resultSet = new ArrayList<Attribute>();
        for (Object element : clazz.getContents())
        {
            if (element instanceof Attribute)
            {
                Attribute currentAttribute = (Attribute) element;
                // Only attributes with protected visibility are kept. Public and private ones are
                // skipped.
                if (currentAttribute.getVisibility().equals(VisibilityKindEnum.PROTECTED_VIS))
                {
                    resultSet.add(currentAttribute);
                }
            }
        }
        return resultSet;
    }

    public static List<Attribute> getProtectedAttributes(MofClass cls, boolean inParents)
    {
        List<Attribute> resultSet = new ArrayList<Attribute>();
        // When inParents is true, protected attributes of every supertype are included, and the
        // class itself is among them. Duplicates are possible because the result is a list.
        if (inParents)
        {
            Collection<MofClass> allTypes = getAllTypes(cls);
            for (MofClass curCls : allTypes)
            {
                resultSet.addAll(getProtectedAttributesOfThisClass(curCls));
            }
        }
        else
        {
            resultSet = getProtectedAttributesOfThisClass(cls);
        }
        return resultSet;
    }

    public static Set<Reference> getAllReferences(MofClass cls)
    {
        return getAllReferences(cls, false);
    }

    /**
     * As with getAllAttributes, namesOnly picks between Reference names and Reference objects.
     */
    public static Set getAllReferences(MofClass cls, boolean namesOnly)
    {
        Set<Object> resultSet = new HashSet<Object>();
        Collection<?> allSuperTypes = getAllTypes(cls);
        for (Object currentClass : allSuperTypes)
        {
            for (Object element : ((MofClass) currentClass).getContents())
            {
                if (element instanceof Reference)
                {
                    addFeature((Reference) element, resultSet, namesOnly);
                }
            }
        }
        return resultSet;
    }

    /**
     * Adds either the feature's name or the feature itself, chosen by namesOnly. The caller's set
     * must accept that element type.
     */
    public static void addFeature(Feature ref, Set set, boolean namesOnly)
    {
        if (namesOnly)
        {
            set.add(ref.getName());
        }
        else
        {
            set.add(ref);
        }
    }

    public static <T_Result extends ModelElement> Collection<T_Result> getMetaClassInformation(MDFObject mdfObject, Class<T_Result> mdfClass, String name)
    {
        return getMetaClassInformation((MofClass) mdfObject.refMetaObject(), mdfClass, name);
    }

    /**
     * Keeps only the features whose current value on mdfObject equals value. A null value matches
     * unset features. Any exception while reading a value makes the whole call return null instead
     * of a partial set.
     */
    public static <T_Result extends ModelElement> Collection<T_Result> getMetaClassInformation(MDFObject mdfObject, Class<T_Result> mdfClass, String name, Object value)
    {
        Collection<T_Result> collectionResult = getMetaClassInformation(mdfObject, mdfClass, name);
        Object returnValue = null;
        Collection<T_Result> result = new HashSet<T_Result>();
        for (T_Result res : collectionResult)
        {
            try
            {
                returnValue = mdfObject.mdfGetValue(res.getName());
                if (returnValue == null && value == null)
                {
                    result.add(res);
                }
                if (returnValue != null && returnValue.equals(value))
                {
                    result.add(res);
                }
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return result;
    }

    public static <T_Result extends ModelElement> Collection<T_Result> getMetaClassInformation(MofClass mdfClass, Class<T_Result> resultClass, String name)
    {
        Set<MofClass> sTypes = new HashSet<MofClass>();
        // The result of findSuperTypes is used as the set, since on a cache hit it is filled from
        // the cached entry. It is then written back as the newest cache entry.
        sTypes = (Set<MofClass>) findSuperTypes(mdfClass, sTypes, new HashSet<MofClass>());
        updateSuperTypeCache(mdfClass, sTypes);

        // Returns an empty result when the class has no types, or when neither a name nor a result
        // class is given.
        if ((sTypes.isEmpty()) || (name == null && resultClass == null))
        {
            return new HashSet<T_Result>();
        }
        Collection<T_Result> result = new HashSet<T_Result>();
        for (MofClass sType : sTypes)
        {
            for (Object element : sType.getContents())
            {
                if (element instanceof ModelElement)
                {
                    ModelElement me = (ModelElement) element;
                    // With no resultClass, every model element whose name matches is returned,
                    // unchecked, as T_Result.
                    if (resultClass == null)
                    {
                        if (me.getName().equals(name))
                        {
                            result.add((T_Result) me);
                        }
                    }
                    else if (resultClass.isInstance(element) && (name == null || me.getName().equals(name)))
                    {
                        result.add(resultClass.cast(me));
                    }
                }
            }
        }
        return result;
    }

    private static void updateSuperTypeCache(MofClass mdfClass, Set<MofClass> sTypes)
    {

        Pair<MofClass, Set<MofClass>> newEntry = new Pair<MofClass, Set<MofClass>>(mdfClass, sTypes);
        newEntry.setValue1(mdfClass);
        newEntry.setValue2(sTypes);
        // Overwrites the oldest slot in round-robin order. For example, after four writes
        // cacheCounter is back at 0 and the fifth write replaces slot 0. The modulo on the index
        // and on the counter keeps both inside the array.
        superTypeCollectionCache[cacheCounter % LOCALCACHESIZE] = newEntry;
        cacheCounter = (cacheCounter + 1) % LOCALCACHESIZE;
    }

    public static <T_Result extends ModelElement> boolean isInMetaClass(MDFObject mdfObject, Class<T_Result> resultClass, String name)
    {
        Collection<T_Result> metaClassInformation = getMetaClassInformation(mdfObject, resultClass, name);
        // True when at least one feature of the given kind and name exists on the metaclass or its
        // supertypes.
        if (metaClassInformation.size() == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static Collection<MofClass> getAllTypes(MDFObject obj)
    {
        // A null object gives an empty, immutable list.
        if (obj != null)
        {
            return getAllTypes((MofClass) obj.refMetaObject());
        }
        return Collections.emptyList();
    }

    public static Collection<MofClass> getAllTypes(MofClass cls)
    {
        return getAllTypes(cls, false);
    }

    /**
     * The result holds String names when namesOnly is true and MofClass objects otherwise. Only
     * the MofClass variant reads and refreshes the supertype cache.
     */
    public static Collection getAllTypes(MofClass cls, boolean namesOnly)
    {

        if (cls == null)
        {
            return new HashSet();
        }
        Collection resultSet;
        if (namesOnly)
        {
            resultSet = new HashSet<String>();
            findSuperTypesOnlyName(cls, resultSet, new HashSet<MofClass>());
        }
        else
        {

            resultSet = new HashSet<MofClass>();
            resultSet = findSuperTypes(cls, (Collection<MofClass>) resultSet, new HashSet<MofClass>());
            updateSuperTypeCache(cls, (Set<MofClass>) resultSet);
        }
        return resultSet;
    }

    private static Collection<MofClass> findSuperTypes(MofClass cls, Collection<MofClass> resultSet, Set<MofClass> processedClasses)
    {
        if (cls == null)
        {
            return resultSet;
        }

        // check if in cache
        for (int i = 0; i < LOCALCACHESIZE; i++)
        {
            Pair<MofClass, Set<MofClass>> currentCacheElement = superTypeCollectionCache[i];
            if ((currentCacheElement != null) && (cls.equals(currentCacheElement.getValue1())))
            {
                resultSet.addAll(currentCacheElement.getValue2());
                return resultSet;
            }
        }
        // A class already in the result has had its supertypes added, so it is not expanded again.
        if (resultSet.contains(cls))
        {
            return resultSet;
        }

        resultSet.add(cls);
        Collection<MofClass> superTypes = cls.getSupertypes();
        for (MofClass currentClass : superTypes)
        {
            // processedClasses guards against revisiting shared ancestors in diamond or cyclic
            // hierarchies.
            if (processedClasses.add(currentClass))
            {
                findSuperTypes(currentClass, resultSet, processedClasses);
            }
        }
        return resultSet;
    }

    private static Collection findSuperTypesOnlyName(MofClass cls, Collection resultSet, Set<MofClass> processedClasses)
    {
        if (cls == null)
        {
            return resultSet;
        }
        // Dedupes by name, so two distinct classes that share a name count as one, and the second
        // one's supertypes are not walked from here.
        if (resultSet.contains(cls.getName()))
        {
            return resultSet;
        }

        resultSet.add(cls.getName());
        Collection<MofClass> superTypes = cls.getSupertypes();
        for (MofClass currentClass : superTypes)
        {
            if (processedClasses.add(currentClass))
            {
                findSuperTypesOnlyName(currentClass, resultSet, processedClasses);
            }
        }
        return resultSet;
    }

    public static Collection<String> getAllAttributesNames(MDFObject obj)
    {
        Collection<Attribute> allAttributeMetaObjects = getAllAttributeMetaObjects(obj);
        Collection<String> attributeNames = new HashSet<String>();
        for (Attribute a : allAttributeMetaObjects)
        {
            attributeNames.add(a.getName());
        }
        return attributeNames;
    }

    public static final class ClassifierNameObjectCreator implements IMDFObjectCreator<String>
    {
        /**
         * Creation by classifier name is handed to the bridge of the target package.
         */
        public MDFObject createObjectByName(MDFOutermostPackage targetOp, String classifierName) throws GModelBridgeException
        {
            return targetOp.getBridge().createMDFObjectByName(classifierName);
        }

        @Override
        public MDFObject create(MDFOutermostPackage targetRoot, String obj) throws GModelBridgeException
        {
            return createObjectByName(targetRoot, (String) obj);
        }

    }

    public static final class ClassObjectCreator implements IMDFObjectCreator<Class<? extends MDFObject>>
    {
        public MDFObject createObjectByClass(MDFOutermostPackage targetOp, Class<? extends MDFObject> classifierClass) throws GModelBridgeException
        {
            // Every failure from the package's reflective create is wrapped in a
            // GModelBridgeException that names the classifier class.
            try
            {
                return targetOp.create(classifierClass);
            }
            catch (Exception e)
            {
                throw new GModelBridgeException("error while creating object to classifier " + classifierClass, e);
            }
        }

        @Override
        public MDFObject create(MDFOutermostPackage targetRoot, Class<? extends MDFObject> obj) throws GModelBridgeException
        {
            return createObjectByClass(targetRoot, (Class<? extends MDFObject>) obj);
        }

    }

    /**
     * Strategy for creating an MDFObject in a target package from some classifier key. Two are
     * provided here, one for interface classes and one for classifier names.
     */
    public interface IMDFObjectCreator<T_Classification>
    {
        public MDFObject create(MDFOutermostPackage targetRoot, T_Classification obj) throws GModelBridgeException;
    }

    public static AssociationEnd getOppositeAssociationEnd(AssociationEnd ae)
    {
        try
        {
            if (ae == null)
            {
                return null;
            }
            // Assumes the association contains exactly two ends, in order. It returns the end that
            // is not ae, returns null if ae is neither of the first two elements, and returns null
            // after printing the trace on any exception, such as a missing element or a failed
            // cast.
            Iterator it = ((Association) ae.getContainer()).getContents().iterator();
            AssociationEnd associationEnd1 = (AssociationEnd) it.next();
            if (associationEnd1.equals(ae))
            {
                return (AssociationEnd) it.next();
            }
            AssociationEnd associationEnd2 = (AssociationEnd) it.next();
            if (!associationEnd2.equals(ae))
            {
                return null;
            }

            return associationEnd1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static void addToReference(MDFObject from, String roleName, MDFObject to)
    {
        connectWithObject(from, roleName, to);

    }

    private static void connectWithObject(MDFObject from, String roleName, MDFObject to)
    {
        // retrieve the context to get an old value, if it already exists
        Object obj = from.mdfGetValue(roleName);
        // for multivalent references the old value is returned as a Collection
        if (obj instanceof Collection)
        {
            ((Collection) obj).add(to);
        }
        else
        // set the value otherwise
        {
            from.mdfSetValue(roleName, to);
        }
    }

    public static List<?> getPossibleEnumerationValues(MDFObject input, String enumerationTypeName)
    {
        return getPossibleEnumerationValues(input, enumerationTypeName, null);
    }

    public static List<?> getPossibleEnumerationValuesFromAttributeName(MDFObject input, String attributeName, String nullValueName)
    {
        // Throws NoSuchElementException when no attribute has that name.
        Collection<Attribute> attributes = getMetaClassInformation(input, Attribute.class, attributeName);
        // there must be only one attribute with the given name
        return getPossibleEnumerationValues(input, attributes.iterator().next().getType().getName(), nullValueName);
    }

    public static List<?> getPossibleEnumerationValues(MDFObject input, String enumerationTypeName, String nullValueName)
    {
        IModelBridge bridge = input.mdfGetOutermostPackage().getBridge();
        List<Object> result = null;
        for (EnumerationType enumeration : (List<EnumerationType>) (List) bridge.getAllEnumerations())
        {
            if (enumeration.getName().equals(enumerationTypeName))
            {
                result = new ArrayList<Object>();
                // When nullValueName is given, it is placed first, ahead of the enumeration
                // labels.
                if (nullValueName != null)
                {
                    result.add(nullValueName);
                }
                result.addAll(enumeration.getLabels());
                break;
            }
        }
        // Null when no enumeration with that name is found. A list, possibly empty, when one is
        // found.
        return result;
    }

    public static boolean isEnumeratedAttribute(MDFObject input, String attributeName)
    {
        Collection<Attribute> attributes = getMetaClassInformation(input, Attribute.class, attributeName);
        // Throws NoSuchElementException when the attribute does not exist.
        return attributes.iterator().next().getType() instanceof EnumerationType;
    }

    public static interface IRelationConflictHandler
    {
        public IStatus handleConflictAtTo1Relation(MDFObject srcObject, String srcRelationName, MDFObject targetObject, MDFObject tragetOldValue, MDFObject srcOldValue);

    }

    public static interface IRefuseCopyActionListener extends IMDFRefusedActionListener
    {
        public MultiStatus getStatus();
    }

}
