/*
 * Static helpers over MOF/JMI metadata and MDF model objects. They walk a metaclass and its
 * supertypes to collect attributes, references, association ends and composite child roles. They
 * also copy and merge attribute and relation values between objects, replace an object's
 * classifier, clone subtrees for reuse, and resolve reuses through container types, container
 * instances and parsed composed UUIDs. Most metaclass queries go through getAllTypes and
 * findSuperTypes, which share a four-slot static cache of recently computed supertype sets keyed
 * by metaclass. Date helpers write and read a fixed UTC text layout and a five-byte seconds
 * encoding; the two text converters are static synchronized because they share static formatter
 * state.
 */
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
import vellavex.log.Log;
import vellavex.utilities.concurrent.CallableAdapter;
import com.elredor.generalStore.model.ICheckoutable;
import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.MofFile;
import javax.jmi.model.MultiplicityType;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefPackage;
import almeRel.NameProviderLookup;
import ru.jallezo.mdf.ext.IMDFNameProvider;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.collections.Generifier;
import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.status.ResultStatus;
import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.tools.m2m.utility.GMetaModelUtilities;
import almeRel.ElementCollector;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerInstanceImpl;
import vellavex.core.mm.container.MContainerType;
import vellavex.mdf.deletion.DeletePropagationHelper;
import vellavex.mdf.util.UUIDFactory;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;
import com.elredor.generalStore.model.transfer.Messages;
import java.text.MessageFormat;
import java.util.concurrent.Callable;
import almeRel.ChangeTrackable;
import ru.jallezo.mdf.ext.MDFFeatured;
import vellavex.core.mm.container.MContainer;
import vellavex.mdf.MDFActivator;
import vellavex.mmregistry.IMetamodelIdentifier;
import vellavex.modelbridge.BridgeFactoryHelper;
import java.util.Queue;
import org.osgi.framework.BundleContext;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import javax.jmi.reflect.RefEnum;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.impl.MDFFeaturedImpl;
import ru.jallezo.mdf.impl.MDFInputOutputUtils;
import ru.jallezo.mdf.impl.MDFRichText;
import vellavex.commonresources.utils.ElementCounter;
import vellavex.core.mm.container.MContainerTypeImpl;
import java.text.ParseException;
import java.util.Calendar;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFRelationInfo;
import vellavex.mdf.bridge.IMDFMetaModelInfo;
import com.elredor.generalStore.model.MDFRuntimeException;
import javax.jmi.model.Import;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Namespace;
import ru.jallezo.mdf.impl.XMI11ReaderSAX2;

/**
 * Stellt hilfsmethoden zur verfuegung
 */
public class MDFObjectUtil
{
    /**
     * Read once when the class loads, from the system property disableRequiresSharedLockTag.
     * Boolean.getBoolean is true only when that property equals "true", ignoring case, so changing
     * the property later has no effect. isRequiresSharedLockTagEnabled returns the negation of
     * this flag.
     */
    private static final boolean DISABLE_REQUIRES_SHARED_LOCK_TAG = Boolean.getBoolean("disableRequiresSharedLockTag");

    /**
     * Branch name that means "no own branch". createInitialRevisionAndVariant and createBranchName
     * write and compare the same value "-" as a literal, so their behaviour follows the literal
     * rather than this constant.
     */
    public static final String DEFAULT_BRANCH_NAME = "-";
    private static final String VALID_REVISION_FOR_BRANCH_RENAMING = "0";
    /**
     * Layout year/month/day hour:minute:second,millis followed by the zone; the static block sets
     * this formatter to UTC. SimpleDateFormat keeps mutable state, and its only reader here is
     * convertToDate, which is static synchronized, so parses through it are serialized on the
     * class.
     */
    private static DateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss,S Z");

    /**
     * Wrapper classes that isPrimitive treats as simple values, next to the Java primitive types
     * and String. Void is also in the set, so a Void feature type counts as primitive as well.
     */
    private static final Set<Class<?>> BOXING_TYPES = new HashSet<Class<?>>(
            Arrays.<Class<?>> asList(Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Boolean.class, Character.class, Void.class));

	/**
	 * MDFObject creator for interface classes extending {@link MDFObject} using the
	 * interface classes {@link Class} instance as classification method.
	 */
	public static final IMDFObjectCreator<Class<? extends MDFObject>> INTERFACE_CLASS_MDF_OBJECT_CREATOR = new ClassObjectCreator();

	/**
	 * {@link IMDFObjectCreator} implementation which uses instances of
	 * {@link String} as classification method
	 */
	public static final IMDFObjectCreator<String> CLASSIFIER_STRING_MDF_OBJECT_CREATOR = new ClassifierNameObjectCreator();

    /**
     * Round-robin cache of four (metaclass, supertype set) pairs. findSuperTypes checks it before
     * walking the hierarchy, and updateSuperTypeCache overwrites the slot at cacheCounter. The
     * stored set is the same object that getAllTypes returns, so callers must not modify a set
     * they receive from it, or later cache hits for that metaclass will see the change.
     */
    private static Pair<MofClass, Set<MofClass>> superTypeCollectionCache[] = new Pair[4];
    /**
     * Index of the next slot to overwrite, kept in 0..3 by updateSuperTypeCache. Example: after
     * entries for A, B, C, D and E, the slot that held A holds E.
     */
    private static int cacheCounter = 0;
    /**
     * Must equal the length of superTypeCollectionCache, because both the lookup loop in
     * findSuperTypes and the modulo slot choice use it as the array bound.
     */
    private static final int LOCALCACHESIZE = 4;

    /**
     * Digit characters indexed by value 0 to 9. The appendToStringWithLeadingZero helpers index it
     * with each decimal digit, so their value must fit the printed width; a larger value indexes
     * past the end and throws ArrayIndexOutOfBoundsException.
     */
    private static final char[] NUMS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    /**
     * Fallback layouts that convertToDate tries after the UTC layout fails: first day.month.year
     * with hours and minutes, then day.month.year alone. Neither has a zone set, so both parse in
     * the JVM default time zone.
     */
    private static final DateFormat DATE_TIME_FORMATTER_OLD_DATE = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private static final DateFormat DATE_TIME_FORMATTER_OLD_DATE2 = new SimpleDateFormat("dd.MM.yyyy");

    // every new branch starts again at revision "0"
    private static final MDFObject.IRevisionIncrementor NEW_BRANCH_REVISION_INCREMENTOR = new MDFObject.IRevisionIncrementor()
    {
        @Override
        public String incrementRevision(String revision)
        {
            // Ignores the revision it receives, so createInitialRevision and
            // setInitialRevisionAndVariant always morph the object to revision "0", whatever it
            // held before.
            return "0";
        }
    };

    /**
     * Runs once when the class loads, before any method can use the formatter, so convertToDate
     * reads the slash layout as UTC. The two older-layout formatters are left in the default zone.
     */
    static
    {
        DATE_TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns the JMI type name through refGetType for RefObject elements and null for anything
     * else. The copy and clear helpers pass this value to the metamodel utilities as the
     * classifier name.
     */
    public static String getClassifiersName(IM2MModelElement element)
    {
        if (element instanceof RefObject)
        {
            return ((RefObject) element).refGetType();
        }
        return null;
    }

    /**
     * Collects the attributes declared directly on the object's metaclass and on every supertype
     * returned by getAllTypes. A HashSet merges an attribute reached through two inheritance
     * paths, and the order is unspecified. A null object gives an empty set, because getAllTypes
     * then returns an empty list.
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

    /**
     * Scans only this metaclass's own contents, not its supertypes, and keeps declaration order
     * because the result is a list. A null metaclass gives an empty list.
     */
    public static List<Attribute> getAttributesOfThisClass(MofClass mofClass)
    {
        List<Attribute> resultSet = new ArrayList<Attribute>();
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
     * Breadth-first walk over the class and all its supertypes. For every association end typed by
     * a visited class, the code finds the other end of that association; if the other end carries
     * an isTypeOf tag and is typed by a MofClass, that class is a result. Example: Item is typed
     * by one end of an association whose other end is tagged isTypeOf and typed by ItemType, so
     * ItemType is returned.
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
            // The processed set makes sure a supertype reachable through several inheritance paths
            // (a diamond) is examined only once and keeps a cyclic graph from looping.
            if (!processed.add(mofClass))
            {
                continue;
            }
            for (Object element : mofClass.getTypedElements())
            {
                if (element instanceof AssociationEnd)
                {
                    AssociationEnd ae = (AssociationEnd) element;
                    // Takes the first content of the association that is an end other than ae; the
                    // break below then stops the scan, so only one opposite end is checked per
                    // association.
                    for (Object element1 : ((Association) ae.getContainer()).getContents())
                    {
                        if (element1 instanceof AssociationEnd && element1 != ae)
                        {
                            AssociationEnd oae = (AssociationEnd) element1;
                            // Every tag of the opposite end is inspected; several matching tags
                            // add the same classifier again, and the set absorbs the repeats.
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

                            break;
                        }
                    }
                }
            }
            // Supertypes are queued after the class itself is handled, which extends the walk over
            // the whole inheritance graph.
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
        // Reads every relation that mdfGetTypeOfRelationNames lists and keeps the MDFObject
        // values. A single-valued role yields one MDFObject and a multi-valued role yields a
        // Collection whose MDFObject members are kept; null values and other members are skipped.
        Set<MDFObject> result = new HashSet<MDFObject>();
        Set<String> roleNames = mdfObject.mdfGetTypeOfRelationNames();
        for (String role : roleNames)
        {
            Object obj2 = mdfObject.mdfGetValue(role);
            if (obj2 instanceof MDFObject)
            {
                result.add((MDFObject) obj2);
            }
            else if (obj2 instanceof Collection)
            {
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
        // Objects of the MOF model package have no instances to collect, so an immutable empty set
        // comes back; callers must not add to it.
        if (mdfObject.mdfGetOutermostPackage() instanceof MOFModelPackageImpl)
        {
            return Collections.emptySet();
        }
        // A single-valued role contributes one object. A multi-valued role adds its whole
        // collection without a type check, so each element must be an MDFObject, or the removal
        // loop below fails with ClassCastException.
        Set<MDFObject> result = new HashSet<MDFObject>();
        // A null roleNames list is accepted and leads to an empty result.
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
                    result.addAll((Collection) obj2);
                }
            }
        }

        // Removed objects are dropped after collection through the iterator's own remove, which
        // avoids a ConcurrentModificationException while filtering.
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
        // The role names come from the bridge's metamodel-dependant storage, keyed by the object's
        // metaclass, so refMetaObject must return a MofClass. If the storage returns null,
        // getInstancesOfRelationNames returns an empty set.
        if (mdfObject.mdfGetOutermostPackage() instanceof MOFModelPackageImpl)
        {
            return Collections.emptySet();
        }
        List<String> roleNames = mdfObject.mdfGetOutermostPackage().getBridge().getMetamodelDependantStorage().getInstancesTypeOfRelationNames((MofClass) mdfObject.refMetaObject());
        return getInstancesOfRelationNames(mdfObject, roleNames);
    }

    /**  get all instances of this MDF Object over the requires-checkin and type-of relations
     * 
     * @param mdfObject
     */
    public static final Set<MDFObject> getInstancesOfRequiresCheckinAndTypeObjects(MDFObject mdfObject)
    {
        // Collects instances reached over both the requires-checkin roles and the type-of roles
        // that the storage lists for the metaclass.
        if (mdfObject.mdfGetOutermostPackage() instanceof MOFModelPackageImpl)
        {
            return Collections.emptySet();
        }
        List<String> rrroleNames = mdfObject.mdfGetOutermostPackage().getBridge().getMetamodelDependantStorage().getInstancesRequiresCheckinRelationNames((MofClass) mdfObject
                .refMetaObject());
        List<String> roleNames = mdfObject.mdfGetOutermostPackage().getBridge().getMetamodelDependantStorage().getInstancesTypeOfRelationNames((MofClass) mdfObject.refMetaObject());

        // Combines the two name lists: a null requires-checkin list is replaced by the type-of
        // list, and otherwise the type-of names are appended to it. If both lists are null, the
        // result is an empty set.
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
        // Walks the INSTANCE_OF references of the object. For each role it keeps the instances
        // whose container type differs from the revision object's container type and that are not
        // in the same reuse context as the revision object according to isInSameContext. A role
        // enters the map only once it has a kept instance, so a role whose instances are all
        // filtered out is absent instead of mapping to an empty set.
        if (mdfObject.mdfGetOutermostPackage() instanceof MOFModelPackageImpl)
        {
            return Collections.emptyMap();
        }
        Map<String, Set<MDFObject>> result = new HashMap<String, Set<MDFObject>>();
        Iterator<MDFReference> it = mdfObject.mdfCreateReferenceIterator(EnumSet.of(MDFReferenceIterator.MDFReferenceIteratorKind.INSTANCE_OF));
        while (it.hasNext())
        {
            MDFReference reference = it.next();
            Set<MDFObject> currentResultSet = new HashSet<MDFObject>();
            // firstAdd defers putting the role's set into the map until its first kept element,
            // which keeps empty roles out of the result.
            boolean firstAdd = false;
            for (MDFObject o : reference)
            {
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

    /**
     * Prefers the association end pairs that the bridge has precomputed for the metaclass. Without
     * a bridge, or when the storage has no entry (null), the pairs are computed by walking the
     * metaclass hierarchy in the MofClass overload.
     */
    public static final Collection<Pair<AssociationEnd, AssociationEnd>> getAssociationEnds(MDFObject mdfObject)
    {
        IMDFModelBridge bridge;
        bridge = mdfObject.mdfGetOutermostPackage().getBridge();
        if (bridge == null)
        {
            return getAssociationEnds((MofClass) mdfObject.refMetaObject());
        }
        Collection<Pair<AssociationEnd, AssociationEnd>> associationEnds = bridge.getMetamodelDependantStorage().getAssociationEnds((MofClass) mdfObject.refMetaObject());
        if (associationEnds != null)
        {
            return associationEnds;
        }
        return getAssociationEnds((MofClass) mdfObject.refMetaObject());
    }

    /**
     * Pairs each association end typed by the class or one of its supertypes with the other end of
     * its association, as (own end, opposite end). The LinkedHashSet keeps the breadth-first order
     * of discovery, with the class's own ends before its supertypes' ends.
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
                    // An association holds two ends, so the first content that is not ae is taken
                    // as the opposite end, and the break stops after one pair per association end.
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

    /**
     * Delegates with namesOnly false, so the returned set holds Attribute objects.
     */
    public static Set<Attribute> getAllAttributes(MofClass cls)
    {
        return getAllAttributes(cls, false);
    }

    /**
     * Returns a raw Set that holds attribute names (String) when namesOnly is true and Attribute
     * objects otherwise; addFeature decides which. The local is declared Set<String> but can hold
     * Attributes because generics are erased, so callers must cast according to namesOnly.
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

    /**
     * Scans only the class's own contents and keeps the attributes whose visibility equals
     * PROTECTED_VIS. Unlike getAttributesOfThisClass, a null class is not handled and throws
     * NullPointerException.
     */
    public static List<Attribute> getProtectedAttributesOfThisClass(MofClass clazz)
    {
        List<Attribute> resultSet = new ArrayList<Attribute>();
        for (Object element : clazz.getContents())
        {
            if (element instanceof Attribute)
            {
                Attribute currentAttribute = (Attribute) element;
                if (currentAttribute.getVisibility().equals(VisibilityKindEnum.PROTECTED_VIS))
                {
                    resultSet.add(currentAttribute);
                }
            }
        }
        return resultSet;
    }

    /**
     * With inParents true, the class and every supertype each contribute their own protected
     * attributes, in the unspecified order of the set from getAllTypes. Otherwise only the class's
     * own protected attributes are returned.
     */
    public static List<Attribute> getProtectedAttributes(MofClass cls, boolean inParents)
    {
        List<Attribute> resultSet = new ArrayList<Attribute>();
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

    /**
     * Delegates with namesOnly false, so the set holds Reference objects.
     */
    public static Set<Reference> getAllReferences(MofClass cls)
    {
        return getAllReferences(cls, false);
    }

    /**
     * Same walk as getAllAttributes, but keeps Reference contents; namesOnly chooses between
     * reference names and Reference objects.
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
     * Adds either the feature's name or the feature itself, which lets one hierarchy walk fill
     * both kinds of result; the raw Set accepts either type.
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

    /**
     * Runs the lookup on the object's metaclass; refMetaObject must return a MofClass.
     */
    public static <T_Result extends ModelElement> Collection<T_Result> getMetaClassInformation(MDFObject mdfObject, Class<T_Result> mdfClass, String name)
    {
        return getMetaClassInformation((MofClass) mdfObject.refMetaObject(), mdfClass, name);
    }

    /**
     * Narrows the metaclass members that match the type and name to those whose value on this
     * object equals the given value. A null value matches only a null current value, otherwise
     * equals on the current value decides. Example: an attribute status holding "open" is kept for
     * value "open" and dropped for null. Any exception while reading a value makes the whole call
     * return null instead of a partial set.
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

    /**
     * Collects the class and all its supertypes, refreshes the supertype cache, and then scans
     * each class's contents. With resultClass null, members match by name only; otherwise they
     * match by type and, when name is non-null, also by name. An empty type set (null class), or
     * both filters null, gives an empty set.
     */
    public static <T_Result extends ModelElement> Collection<T_Result> getMetaClassInformation(MofClass mdfClass, Class<T_Result> resultClass, String name)
    {
        Set<MofClass> sTypes = new HashSet<MofClass>();
        // findSuperTypes adds either a cached closure or a fresh walk into this new set and
        // returns it, so sTypes is always a new set per call.
        sTypes = (Set<MofClass>) findSuperTypes(mdfClass, sTypes, new HashSet<MofClass>());
        updateSuperTypeCache(mdfClass, sTypes);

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
                    if (resultClass == null)
                    {
                        // This branch runs only with a non-null name, because the case with both
                        // filters null returned early.
                        if (me.getName().equals(name))
                        {
                            result.add((T_Result) me);
                        }
                    }
                    else if (resultClass.isInstance(element) && (name == null || me.getName().equals(name)))
                    {
                        // Class.cast checks at run time that the member fits the requested result
                        // type.
                        result.add(resultClass.cast(me));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stores the pair in the slot at cacheCounter and advances the counter, which evicts the
     * oldest of the four entries. No check is made for an existing entry of the same class, so one
     * class can occupy two slots, and lookups return the first match by index.
     */
    private static void updateSuperTypeCache(MofClass mdfClass, Set<MofClass> sTypes)
    {

        Pair<MofClass, Set<MofClass>> newEntry = new Pair<MofClass, Set<MofClass>>(mdfClass, sTypes);
        newEntry.setValue1(mdfClass);
        newEntry.setValue2(sTypes);
        // Example: with cacheCounter 3 the pair goes to slot 3 and the counter wraps to 0.
        superTypeCollectionCache[cacheCounter % LOCALCACHESIZE] = newEntry;
        cacheCounter = (cacheCounter + 1) % LOCALCACHESIZE;
    }

    /**
     * True when at least one member in the metaclass hierarchy matches the type and name;
     * exceptions from the lookup propagate.
     */
    public static <T_Result extends ModelElement> boolean isInMetaClass(MDFObject mdfObject, Class<T_Result> resultClass, String name)
    {
        Collection<T_Result> metaClassInformation = getMetaClassInformation(mdfObject, resultClass, name);
        if (metaClassInformation.size() == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * A null object yields an immutable empty list rather than a set, so callers must not add to
     * the result.
     */
    public static Collection<MofClass> getAllTypes(MDFObject obj)
    {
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
     * A null class yields an empty mutable HashSet. With namesOnly, the names of the class and its
     * supertypes are collected without touching the cache; otherwise the MofClass set is built by
     * findSuperTypes and recorded in the supertype cache.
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
            // findSuperTypes returns the collection it was given, so the reassignment keeps the
            // same new set.
            resultSet = findSuperTypes(cls, (Collection<MofClass>) resultSet, new HashSet<MofClass>());
            updateSuperTypeCache(cls, (Set<MofClass>) resultSet);
        }
        return resultSet;
    }

    /**
     * Depth-first collection of cls and its supertypes into resultSet. A cache hit for cls adds
     * its cached closure and stops, which also applies to supertypes reached during recursion.
     * resultSet.contains ends cycles, and processedClasses prevents entering a supertype twice.
     * Example: D extends B and C, both extend A; the walk adds D, B, A, then C, and skips A the
     * second time.
     */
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
        // A class already in the result means its ancestors were already handled on an earlier
        // path.
        if (resultSet.contains(cls))
        {
            return resultSet;
        }

        resultSet.add(cls);
        Collection<MofClass> superTypes = cls.getSupertypes();
        for (MofClass currentClass : superTypes)
        {
            if (processedClasses.add(currentClass))
            {
                findSuperTypes(currentClass, resultSet, processedClasses);
            }
        }
        return resultSet;
    }

    /**
     * Same walk as findSuperTypes, but by simple name and without the cache. Membership is tested
     * by name, so two distinct classes with equal names collapse into one entry, and the walk does
     * not continue from the second one.
     */
    private static Collection findSuperTypesOnlyName(MofClass cls, Collection resultSet, Set<MofClass> processedClasses)
    {
        if (cls == null)
        {
            return resultSet;
        }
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

    /**
     * Attribute names from getAllAttributeMetaObjects, which goes through getMetaClassInformation
     * and therefore through the supertype cache; a set merges duplicate names.
     */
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

    /**
     * Creates objects by metaclass name through the bridge of the target model; the String
     * overloads of replaceClassifier use it through CLASSIFIER_STRING_MDF_OBJECT_CREATOR.
     */
    public static final class ClassifierNameObjectCreator implements IMDFObjectCreator<String>
    {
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

    /**
     * Creates objects from their interface class through the outermost package. Any exception
     * during creation is wrapped in GModelBridgeException with the class named in the message, so
     * callers handle a single checked exception type.
     */
    public static final class ClassObjectCreator implements IMDFObjectCreator<Class<? extends MDFObject>>
    {
        public MDFObject createObjectByClass(MDFOutermostPackage targetOp, Class<? extends MDFObject> classifierClass) throws GModelBridgeException
        {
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
	 * Interface to decouple the MDF object creation for the interface class method
	 * and the metamodel metaclass string method.
	 * 
	 * @param <T_Classification>
	 *            the classifier descriptor type.
	 */
	public interface IMDFObjectCreator<T_Classification> {

		/**
		 * Creates a MDFObject of the given classifier class for the given MDF Model.
		 * 
		 * @param mdfModel
		 *            the model in which the object should be created
		 * @param classification
		 *            the classifier of the object to create
		 */
		MDFObject create(MDFOutermostPackage mdfModel, T_Classification classification) throws GModelBridgeException;

	}

    /**
     * Expects the association's contents to start with its two ends. If the first content equals
     * ae, the second is returned; if the second equals ae, the first is returned; if neither of
     * the first two does, the result is null. Any exception on the way (a container that is not an
     * Association, fewer than two contents, a content that is not an end) is printed, and null is
     * returned.
     */
    public static AssociationEnd getOppositeAssociationEnd(AssociationEnd ae)
    {
        try
        {
            if (ae == null)
            {
                return null;
            }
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

    /**
     * Adds `to` to a multi-valued role or sets a single-valued role, as connectWithObject does.
     */
    public static void addToReference(MDFObject from, String roleName, MDFObject to)
    {
        connectWithObject(from, roleName, to);

    }

    /**
     * Adding to the collection returned for a multi-valued role is what changes the relation, so
     * this relies on mdfGetValue returning the model's own collection. For a single-valued role, a
     * current value, null or not, is replaced.
     */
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

    /**
     * Same as the three-argument form, but without a placeholder entry.
     */
    public static List<?> getPossibleEnumerationValues(MDFObject input, String enumerationTypeName)
    {
        return getPossibleEnumerationValues(input, enumerationTypeName, null);
    }

    /**
     * Finds the attribute by name in the hierarchy and uses the name of its type as the
     * enumeration name. An unknown attribute makes iterator().next() throw NoSuchElementException.
     */
    public static List<?> getPossibleEnumerationValuesFromAttributeName(MDFObject input, String attributeName, String nullValueName)
    {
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
                if (nullValueName != null)
                {
                    result.add(nullValueName);
                }
                result.addAll(enumeration.getLabels());
                break;
            }
        }
        return result;
    }

    /**
     * Checks the type of the first attribute found for the name; as above, a missing attribute
     * throws NoSuchElementException.
     */
    public static boolean isEnumeratedAttribute(MDFObject input, String attributeName)
    {
        Collection<Attribute> attributes = getMetaClassInformation(input, Attribute.class, attributeName);
        return attributes.iterator().next().getType() instanceof EnumerationType;
    }

    /**
     * Callback that copyExternalRelations calls when a single-valued relation already holds a
     * different value on the target and copyIfNotNull is false. A non-OK status from it stops the
     * copy, and that status is returned as it is.
     */
    public static interface IRelationConflictHandler
    {
        public IStatus handleConflictAtTo1Relation(MDFObject srcObject, String srcRelationName, MDFObject targetObject, MDFObject tragetOldValue, MDFObject srcOldValue);

    }

    /**
     * Refused-action listener that also gives access to a MultiStatus.
     */
    public static interface IRefuseCopyActionListener extends IMDFRefusedActionListener
    {
        public MultiStatus getStatus();
    }
	
	/**
	 * Union of all attribute names and the names of plain reference roles. A reference counts when
	 * its referenced end is not composite (the role does not lead to a container) and the object's
	 * own end has aggregation NONE (the role does not lead to children). The opposite end is
	 * dereferenced without a null check.
	 */
	public static Collection<String> getAvailableReferenceRoleNamesAndAllAttributesName(MDFObject object) {
		Collection<String> ref = new HashSet<String>();
		for (MofClass mc : getAllTypes(object)) {
			for (Object obj : mc.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					AssociationEnd inverse = getOppositeAssociationEnd(ae);

					if (!ae.getAggregation().equals(AggregationKindEnum.COMPOSITE)
							&& inverse.getAggregation().equals(AggregationKindEnum.NONE)) {
						ref.add(ae.getName());
					}
				}else if (obj instanceof Attribute) {
					ref.add(((Attribute)obj).getName());
				}
			}
		}
		return ref;
	}
	
	/**
	 * Returns all Attribute meta objects of an MDFModelElement.
	 *
	 * @param object
	 *            The MDFModelElement
	 * @return A collection of the Attribute meta objects
	 */
	public static Collection<Attribute> getAllAttributeMetaObjects(MDFObject object) {
		// Passing a null name makes getMetaClassInformation match by type only, so every Attribute
		// in the hierarchy is returned.
		return getMetaClassInformation(object, Attribute.class, null);
	}
	
	public static MofClass getTypeClass(MDFObject context) {
		// The cast expects the object's meta object to be a MofClass.
		return (MofClass) context.refMetaObject();
	}
	
	public static String getFullType(MDFObject mobject) {
		// Class.toString gives "interface a.b.C" for an interface, so stripping that prefix leaves
		// the qualified name. For a concrete class the "class " prefix stays.
		String type = mobject.mdfGetInterfaceClass().toString();
		if (type.startsWith("interface ")) {
			type = type.substring("interface ".length(), type.length());
		}
		return type;
	}

	/**
	 * Getting Rolenames of Children
	 *
	 * @param object
	 *            the element whose child roles are collected
	 * @return the role names of all composite child references
	 */
	public static List<String> getAvailableChildrenRoleNames(MDFObject object) {
		// A role leads to children when the opposite end, which is this object's own side of the
		// association, is composite. Names come in the unspecified order of the set from
		// getAllTypes.
		List<String> ret = new LinkedList<String>();
		for (MofClass mc : getAllTypes(object)) {
			for (Object obj : mc.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					AssociationEnd inverse = getOppositeAssociationEnd(ae);

					if (inverse.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						ret.add(ae.getName());
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * For each child role, takes the feature type, or the element type when the feature is a
	 * collection, and keeps it when it is a RefObject subtype. Roles the object does not know
	 * (IllegalArgumentException) are skipped. The returned list is read-only.
	 */
	public static List<Class<? extends RefObject>> getAllChildrenInterfaces(MDFObject object) {
		List<Class<? extends RefObject>> ret = new ArrayList<Class<? extends RefObject>>();
		for(String roleName : MDFObjectUtil.getAvailableChildrenRoleNames(object)){
			try {
				Class<?> type = object.mdfGetFeatureType(roleName);
				if(Collection.class.isAssignableFrom(type)){
					type = object.mdfGetFeatureElementType(roleName);	
				}
				if(RefObject.class.isAssignableFrom(type)){
					ret.add(type.asSubclass(RefObject.class));	
				}
			} catch (IllegalArgumentException e) {
				//ignore
			}
		}
		return Collections.unmodifiableList(ret);
	}

	/**
	 * Each pair is (end typed by the object's class, opposite end); a composite opposite end means
	 * the association leads from the object to a container. True when the Java type of such a role
	 * accepts parent.
	 */
	public static boolean canBeParent(MDFObject object, MDFObject parent) {
		for (Pair<AssociationEnd, AssociationEnd> pair : getAssociationEnds(object)) {
			if (AggregationKindEnum.COMPOSITE.equals(pair.getValue2().getAggregation())) {
				if (object.mdfGetFeatureType(pair.getValue2().getName()).isInstance(parent)) {
					return true;
				}				
			}
		}
		return false;
	}

	/**
	 * Lists roles from the object to a container: the referenced end is composite and parent's
	 * type closure has a class with the simple name of that end's type. Matching by simple name
	 * lets classes with equal names in other packages match too.
	 */
	public static List<String> getAvailableParentRoleNames(MDFObject object, MDFObject parent) {
		List<String> ret = new LinkedList<String>();
		for (MofClass mc : getAllTypes(object)) {
			for (Object obj : mc.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();

					if (ae.getAggregation().equals(AggregationKindEnum.COMPOSITE) && isSubtypeOf(parent, ae.getType().getName())) {
						ret.add(ae.getName());
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same test as the MDFObject version, applied to a metaclass and its supertypes; a null
	 * opposite end throws NullPointerException here.
	 */
	public static List<String> getAvailableChildrenRoleNames(MofClass mc) {
		List<String> ret = new LinkedList<String>();
		for (MofClass mcs : getAllTypes(mc)) {
			for (Object obj : mcs.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					if (getOppositeAssociationEnd(ae).getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						ret.add(ae.getName());
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Uses the object's metaclass; refMetaObject must be a MofClass.
	 */
	public static List<Reference> getAvailableChildrenReferences(MDFObject mobject) {
		return getAvailableChildrenReferences((MofClass) mobject.refMetaObject());
	}
	
	/**
	 * Same selection as getAvailableChildrenRoleNames, but returns the Reference features instead
	 * of role names.
	 */
	public static List<Reference> getAvailableChildrenReferences(MofClass mc) {
		List<Reference> ret = new LinkedList<Reference>();
		for (MofClass mcs : getAllTypes(mc)) {
			for (Object obj : mcs.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					if (getOppositeAssociationEnd(ae).getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						ret.add(((Reference) obj));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Collects the declared type of each child role; a type reachable through several roles
	 * appears once per role.
	 */
	public static List<Classifier> getAvailableChildrens(MofClass mc) {
		List<Classifier> ret = new ArrayList<Classifier>();

		for (MofClass mcs : getAllTypes(mc)) {
			for (Object obj : mcs.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					if (getOppositeAssociationEnd(ae).getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						ret.add(ae.getType());
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * An upper bound of -1 is MOF's unbounded marker, so both 0..* and 0..5 count as multiple,
	 * while 0..1 and 1..1 do not.
	 */
	public static boolean isMultiple(MultiplicityType m) {
		if (m.getUpper() > 1 || m.getUpper() == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Maps each child reference name to the child's interface class and the attributes of the
	 * child type. whithMultiple true selects multi-valued roles and false selects single-valued
	 * ones; roles of the other kind leave mof null and are skipped. interfaceClazz, if given,
	 * keeps only children whose interface class is assignable to it. The outermost package must be
	 * an MDFOutermostPackageImpl.
	 */
	public static Map<String, Pair<Class<?>, Set<Attribute>>> getAvailableChildrensAttribute(MDFOutermostPackage opkg, MofClass mc, boolean whithMultiple, Class<? extends RefObject> interfaceClazz) {
		Collection<MofClass> mcList = getAllTypes(mc);
		Map<String, Pair<Class<?>, Set<Attribute>>> ret = new HashMap<String, Pair<Class<?>, Set<Attribute>>>();
		for (MofClass mcs : mcList) {
			for (Object obj : mcs.getContents()) {
				if (obj instanceof Reference) {
					String name = ((Reference) obj).getName();
					Set<Attribute> attributeMetaObjects = new HashSet<Attribute>();
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					if (getOppositeAssociationEnd(ae).getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						Classifier mof = null;
						if ((whithMultiple && isMultiple(ae.getMultiplicity())) || (!whithMultiple && !isMultiple(ae.getMultiplicity()))) {
							mof = (Classifier) ae.getType();

						}
						if (mof instanceof MofClass) {
							RefClass refClass = (RefClass) ((MDFOutermostPackageImpl) opkg).getMetaObject(mof);
							if (refClass instanceof MDFClass) {
								Class<?> iclass = ((MDFClass) refClass).mdfGetInstanceInterfaceClass();
								// continue moves on to the next content of the same metaclass.
								if ((interfaceClazz != null) && !interfaceClazz.isAssignableFrom(iclass)) {
									continue;
								}
								attributeMetaObjects.addAll(getAllAttributes((MofClass) mof));
								ret.put(name, new Pair<Class<?>, Set<Attribute>>(iclass, attributeMetaObjects));
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the association ends that lead to children; mergeObjects and mergeReusedObjects use
	 * them to descend into the children before merging the parent.
	 */
	public static List<AssociationEnd> getAvailableChildrensAssociationEnd(MofClass mc) {
		List<AssociationEnd> ret = new LinkedList<AssociationEnd>();
		for (MofClass mcs : getAllTypes(mc)) {
			for (Object obj : mcs.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					if (getOppositeAssociationEnd(ae).getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						ret.add(ae);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null both when the feature is undefined (IllegalArgumentException) and when its
	 * value is null, so callers cannot tell the two apart.
	 */
	public static Object getAttributeValueFromMDFObject(MDFObject mobject, String itemName) {
		Object ret = null;
		try {
			ret = mobject.mdfGetValue(itemName);
		} catch (IllegalArgumentException e) {
			// means that this feature is not defined
		}
		return ret;

	}

	/**
	 * Names of all attributes in the hierarchy, in the unspecified order of the attribute set.
	 */
	public static List<String> getAvailableAttributeNames(MDFObject mobject) {
		Collection<Attribute> ret = getAllAttributes(mobject);
		List<String> list = new LinkedList<String>();
		for (Attribute a : ret) {
			list.add(a.getName());
		}
		return list;
	}

	/**
	 * Same as the MDFObject version, but for a metaclass.
	 */
	public static List<String> getAvailableAttributeNames(MofClass mofClass) {
		Collection<Attribute> ret = getAllAttributes(mofClass);
		List<String> list = new LinkedList<String>();
		for (Attribute a : ret) {
			list.add(a.getName());
		}
		return list;
	}
	
	
	//--- Handling Attributes

	/**
	 * Returns the Attribute types of an MDFModelElement, keyed by attribute name.
	 *
	 * @param mobject The element.
	 * @return HashMap
	 */
	public static HashMap<String, String> getAvailableAttributeTypes(MDFObject mobject) {
		// Keyed by attribute name and valued by the type's simple name; if two attributes share a
		// name, the one iterated later replaces the first entry.
		Collection<Attribute> ret = getAllAttributes(mobject);
		HashMap<String, String> list = new HashMap<String, String>();
		for (Attribute a : ret) {
			String type = a.getType().getName();

			list.put(a.getName(), type);

		}
		return list;
	}
	
	/**
	 * obj must be an Attribute, otherwise the cast throws ClassCastException.
	 */
	public static String getAttributeType(Object obj) {
		String type = ((Attribute) obj).getType().getName();
		return type;
	}
	/**
	 * Lists the referenced end name of every Reference in the hierarchy without any aggregation
	 * filter, so parent and child roles are included as well.
	 */
	public static List<String> getAllReferenceRoleNames(MDFObject context) {
		List<String> ret = new LinkedList<String>();
		for (MofClass cls : getAllTypes(context)) {
			for (Object obj : cls.getContents()) {
				if (obj instanceof Reference) {
					ret.add(((Reference) obj).getReferencedEnd().getName());
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same plain-reference filter as getAvailableReferenceRoleNamesAndAllAttributesName, without
	 * the attribute names.
	 */
	public static List<String> getAvailableReferenceRoleNames(MDFObject context) {
		List<String> ret = new LinkedList<String>();
		for (MofClass cls : getAllTypes(context)) {
			for (Object obj : cls.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					AssociationEnd inverse = getOppositeAssociationEnd(ae);

					if (!ae.getAggregation().equals(AggregationKindEnum.COMPOSITE) && inverse.getAggregation().equals(AggregationKindEnum.NONE)) {
						ret.add(ae.getName());
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same filter, returning the association ends instead of their names.
	 */
	public static List<AssociationEnd> getAvailableReferenceRoles(MofClass mc) {
		List<AssociationEnd> ret = new LinkedList<AssociationEnd>();
		for (MofClass cls : getAllTypes(mc)) {
			for (Object obj : cls.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					AssociationEnd inverse = getOppositeAssociationEnd(ae);
					if (!ae.getAggregation().equals(AggregationKindEnum.COMPOSITE) && inverse.getAggregation().equals(AggregationKindEnum.NONE)) {
						ret.add(ae);
					}
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Raw-typed delegate that leaves out abstract metaclasses.
	 */
	public static List getAllPossibleTypesInModel(MDFObject mobject) {
		return getAllPossibleTypesInModel(mobject, false);
	}
	

	/**
	 * Walks every package of the outermost package and every class proxy in it; a metaclass
	 * reached from more than one package is listed once per package.
	 */
	public static List<MofClass> getAllPossibleTypesInModel(MDFObject mobject, boolean includeAbstractTypes) {
		List<MofClass> models = new LinkedList<MofClass>();
		for (Object pkg : mobject.mdfGetOutermostPackage().refGetAllPackages()) {
			for (Object obj : ((RefPackage) pkg).refGetAllClasses()) {
				MofClass mclass = (MofClass) ((RefClass) obj).refMetaObject();
				if (!mclass.isAbstract() || includeAbstractTypes) {
					models.add(mclass);
				}
			}
		}
		return models;
	}
	
	/**
	 * Looks up references named roleName in the hierarchy: more than one match throws
	 * IllegalStateException, and no match gives null.
	 */
	public static AssociationEnd getAssociationEnd(MDFObject object, String roleName) {
		Collection<Reference> result = getMetaClassInformation(object, Reference.class, roleName);
		if (result == null) {
			return null;
		} else if (result.size() > 1) {
			throw new IllegalStateException("Multiple associationends found for rolename ('" + roleName + "') at getAssociationEnd(...) in ModelElement.java.");
		} else if (result.iterator().hasNext()) {
			return result.iterator().next().getReferencedEnd();
		} else {
			return null;
		}
	}
	
	/**
	 * Compares two MDF objects for equality.
	 *
	 * @param mobject
	 * @param other
	 * @return true, if the objects are equal. Otherwise false.
	 */
	public static boolean equals(MDFObject mobject, MDFObject other) {
		// Plain equals on the first object; a null first argument throws NullPointerException.
		return mobject.equals(other);
	}

	/**
	 * True when other's metaclass is in the type closure of mobject, which includes mobject's own
	 * class, so two objects of the same class count as subtypes of each other.
	 */
	public static boolean isSubtypeOf(MDFObject mobject, MDFObject other) {
		if (getAllTypes(mobject).contains((MofClass) other.refMetaObject())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same closure test on metaclasses; a class counts as a subtype of itself.
	 */
	public static boolean isSubtypeOf(MofClass mc, MofClass mofClass) {
		return getAllTypes(mc).contains(mofClass);
	}
	/**
	 * Starts the walk with an empty work set.
	 */
	public static boolean isFile(MofClass type) {
		return isFile(type, new vellavex.utilities.collections.HashSet());
	}

	/**
	 * True when the class or any supertype is a MofFile. workSet.add records each visited
	 * supertype and refuses one already seen, so shared supertypes are checked once.
	 */
	private static boolean isFile(MofClass mofClass, Set<MofClass> workSet) {
		if (mofClass instanceof MofFile) {
			return true;
		}
		for (Object type : mofClass.getSupertypes()) {
			MofClass superType = (MofClass) type;
			if (workSet.add(superType) && isFile(superType, workSet)) {
				return true;
			}
		}
		return false;
	}
	
	/* Returns the short type name of the element joined with the shortened rolename.
	 *
	 */

	public static String getFullyQualifiedRolename(ICheckoutable mobject, String rolename) {
		// Joins the simple name of the object's class with the simple role name. Example: class
		// a.b.Order and role x.y.items give Order.items. Both branches append the same suffix;
		// only the first also strips the package.
		String modelElementType = mobject.getObjectClass();
		String shortenedName = modelElementType;
		int lastIndex = shortenedName.lastIndexOf('.');
		if (lastIndex > -1) {
			shortenedName = shortenedName.substring(lastIndex + 1);
			shortenedName += "." + shortenName(rolename);
		} else {
			shortenedName += "." + shortenName(rolename);
		}
		return shortenedName;
	}
	
	/**
	 * Compares simple names, so a supertype with the same name from another package also matches.
	 */
	public static boolean isSubtypeOf(MDFObject mobject, String type) {
		for (MofClass mclass : getAllTypes(mobject)) {
			if (mclass.getName().equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same simple-name test, starting from a metaclass.
	 */
	public static boolean isSubtypeOf(MofClass mc, String type) {
		for (MofClass mclass : getAllTypes(mc)) {
			if (mclass.getName().equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A role is a child role when it is among getAvailableChildrenRoleNames, i.e. the object's own
	 * end is composite.
	 */
	public static boolean isChildRole(MDFObject mobject, String roleName) {
		return MDFObjectUtil.getAvailableChildrenRoleNames(mobject).contains(roleName);
	}
	
	/**
	 * A role is a reference role when it passes the plain-reference filter of
	 * getAvailableReferenceRoleNames.
	 */
	public static boolean isReferenceRole(MDFObject mobject, String roleName) {
		return MDFObjectUtil.getAvailableReferenceRoleNames(mobject).contains(roleName);
	}
	
	/**
	 * A registered name provider is used first. Failing that, the bridge of an MDFObject's
	 * outermost package supplies the name, and any other element gets the fixed text eObject.
	 */
	public static String getElementName(IM2MModelElement elem) {

		IMDFNameProvider result = NameProviderLookup.findNameProvider(elem);
		if (result != null) {
			return result.getName(elem);
		}

		// at least, the elem can automatically provide itself its name
		if (elem instanceof MDFObject) {
			IModelBridge bridge = (IModelBridge) ((MDFObject) elem).mdfGetOutermostPackage().getBridge();
			return bridge.getNameOfElement(elem);
		}
		return "eObject";
	}
	
	/**
	 * A provider that returns null from setName counts as not handling the element, and the bridge
	 * sets the name instead.
	 */
	public static void setElementName(MDFObject e, String name) {

		IMDFNameProvider result = NameProviderLookup.findNameProvider(e);
		if (result != null) {
			if (result.setName(e, name) != null) {
				return;
			}
		}
		IModelBridge bridge = (IModelBridge) e.mdfGetOutermostPackage().getBridge();
		bridge.setNameOfElement(e, name);
	}
	
	/**
	 * Keeps the text after the last dot; a name without dots is returned unchanged. Example: a.b.C
	 * gives C.
	 */
	public static final String shortenName(String name) {
		String result = name;
		int lastIndex = result.lastIndexOf('.');
		if (lastIndex > -1) {
			result = result.substring(lastIndex + 1);
		}
		return result;
	}
	
	/**
	 * Resolves a possibly qualified class name to its metaclass: the simple name gives the
	 * interface, the bridge gives its class proxy class, and the meta object of that proxy is the
	 * MofClass. A ClassNotFoundException is logged, and null is returned.
	 */
	public static MofClass getMetaObject(String clkclname, IMDFModelBridge<?, ?, ?> bridge) {
		String localClassName = shortenName(clkclname);
		Class<?> clkcl = bridge.getClassFromLocalName(localClassName);
		try {
			Class<?> clkclclient = bridge.getClassClassFromInterface(clkcl);
			MofClass client = (MofClass) bridge.getGenericExtend().getMetaObject_2(clkclclient).refMetaObject();
			return client;
		} catch (ClassNotFoundException e) {
			Log.logException("", e);
		}
		return null;
	}
	
	/**
	 * Finds the nearest parent of <code>child1</code> and <code>child2</code>.
	 *
	 * @param child1
	 *            first child
	 * @param child2
	 *            second child
	 * @return the nearest parent of both children
	 */
	public static final MDFObject findNearestCommonParent(final MDFObject child1, final MDFObject child2) {
		// Records child1 and all its composites, then walks up from child2 and returns the first
		// object already recorded. Each child counts as its own ancestor, so if child2 lies above
		// child1, child2 itself is returned; null means the two share no ancestor.
		MDFObject result = null;
		Set<MDFObject> ancestors = new HashSet<MDFObject>();

		MDFObject object = child1;
		while (object != null) {
			ancestors.add(object);
			object = (MDFObject) object.refImmediateComposite();
		}

		object = child2;
		while (object != null) {
			if (ancestors.contains(object)) {
				result = object;
				break;
			}
			object = (MDFObject) object.refImmediateComposite();
		}

		return result;
	}
	
	/**
	 * Tells if a {@linkplain MDFModelElement} has a specific tag with specific value.
	 * Only the first tag with a matching name is examined.
	 *
	 * @param tags
	 * @param tag
	 *            {@link MDFTag}
	 * @param specialValues
	 *            Optional values the tag has to carry, in this order
	 * @return true, if the tag is present and its values match
	 */
	public static boolean hasTag(final List<?> tags, final MDFTag tag, final Object... specialValues) {
		// Only the first tag whose id equals the tag name is examined, then the loop ends. Without
		// specialValues, that tag alone gives true. With specialValues, the tag's values must
		// match them in count and in order; a tag without values gives false. Example: values [a,
		// b] with specialValues a, b give true; with a alone they give false.
		boolean result = false;
		for (Object aTag : tags) {
			if (tag.getTagName().equals(((Tag) aTag).getTagId())) {
				if (specialValues.length > 0) {

					List<?> values = ((Tag) aTag).getValues();
					if (!values.isEmpty()) {
						if (values.size() != specialValues.length)
							result = false;
						else {
							int valuesIndex = 0;
							boolean found = true;
							for (Object value : values) {

								// Compares each tag value with the String form of the expected
								// value, so the tag values must be strings to match.
								if (!value.equals(specialValues[valuesIndex++].toString())) {
									found = false;
									break;
								}
							}

							result = found;
						}
					}
					break;
				} else {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * @param modelElem
	 *            {@link ModelElement}
	 * @return known mdftags
	 */
	@SuppressWarnings("unchecked")
	public static Set<MDFTag> getMDFTags(final ModelElement modelElem) {
		// Maps each tag id to every MDFTag whose tag name equals it; tag ids without a matching
		// MDFTag are ignored.
		Set<MDFTag> result = new HashSet<MDFTag>();
		for (Tag tag : (List<Tag>) modelElem.getTag()) {
			String tagID = tag.getTagId();

			for (MDFTag mdfTag : MDFTag.values()) {
				if (mdfTag.getTagName().equals(tagID)) {
					result.add(mdfTag);
				}
			}
		}
		return result;
	}
	
	/**
	 * A null target collection does nothing. For MDFObjects the database is told a subtree
	 * traversal is coming before the walk; other RefObjects are walked directly.
	 */
	public static <T_ElementType extends RefObject> void getAllChildrenRecursive(RefObject elem, Collection<T_ElementType> children) {
		if (children == null)
			return;
		else if (elem instanceof MDFObject)
			((MDFObject) elem).mdfGetOutermostPackage().getDB().hintSubtreeTraverse((MDFObject) elem);
		internalGetAllChildrenRecursive(elem, children);
	}
	
	@SuppressWarnings("unchecked")
	private static <T_ElementType extends RefObject> void internalGetAllChildrenRecursive(RefObject elem, Collection<T_ElementType> children) {
		// Adds all direct contents first and then recurses into each, so every level of children
		// precedes its descendants. An element without contents ends that branch.
		Set<? extends RefObject> contents = elem.refGetElementContents();

		if (contents.size() > 0) {
			children.addAll((Collection<? extends T_ElementType>) contents);
		} else {
			return;
		}
		for (RefObject nElem : contents) {
			internalGetAllChildrenRecursive(nElem, children);
		}
	}
	
	/**
	 * Calls the adapter once for each descendant, not for the object itself. The recursion goes
	 * back through this public method, so the traversal hint is sent again for each child.
	 */
	public static <T_CallException extends Exception> void executeForEachChild(MDFObject object, CallableAdapter<Void, MDFObject, T_CallException> adapter) throws T_CallException {
		((MDFObject) object).mdfGetOutermostPackage().getDB().hintSubtreeTraverse(object);
		internalExecuteForEachChild(object, adapter);
	}

	/**
	 * Calls the adapter for every direct child and descends into each of them.
	 *
	 * @param object
	 * @param adapter
	 */
	private static <T_CallException extends Exception> void internalExecuteForEachChild(MDFObject object, CallableAdapter<Void, MDFObject, T_CallException> adapter) throws T_CallException {
		// The single adapter instance gets each element through setInput right before call, so
		// adapters must not keep input from earlier calls.
		for (Object nElem : object.mdfGetElementContents()) {
			adapter.setInput((MDFObject) nElem);
			adapter.call();
			executeForEachChild((MDFObject) nElem, adapter);
		}
	}
	
	/**
	 * The adapter's Boolean result decides whether the child's subtree is visited.
	 */
	public static <T_CallException extends Exception> void executeForChild(MDFObject object, CallableAdapter<Boolean, MDFObject, T_CallException> adapter) throws T_CallException {
		((MDFObject) object).mdfGetOutermostPackage().getDB().hintSubtreeTraverse(object);
		internalExecuteForChild(object, adapter);
	}

	/**
	 * Calls the adapter for every direct child and descends only into children
	 * for which the adapter returned true.
	 *
	 * @param object
	 * @param adapter
	 */
	private static <T_CallException extends Exception> void internalExecuteForChild(MDFObject object, CallableAdapter<Boolean, MDFObject, T_CallException> adapter) throws T_CallException {
		// A false result skips that child's whole subtree, while its siblings are still visited.
		for (Object nElem : object.mdfGetElementContents()) {
			adapter.setInput((MDFObject) nElem);
			if (adapter.call().booleanValue()) {
				executeForChild((MDFObject) nElem, adapter);
			}
		}
	}

	/**
	 * Get the Class RS for a meta object
	 */
	public static Class<? extends RefClass> getClassClass(MDFObject anObject, MofClass aModelClass) {
		// Requires an MDFOutermostPackageImpl; asSubclass throws ClassCastException if the class
		// proxy class is not a RefClass.
		MDFOutermostPackageImpl mop = (MDFOutermostPackageImpl)anObject.mdfGetOutermostPackage();
		return mop.getClassClass(aModelClass).asSubclass(RefClass.class);
	}

	/**
	 * Uses the object's own metaclass.
	 */
	public static Class<? extends RefClass> getClassClass(MDFObject anObject) {
		return getClassClass(anObject, (MofClass)anObject.refMetaObject());
	}

	/**
	 * orders the given list in descent order according to the composite
	 * hierarchy. Elements higher up in the composite hierarchy will come first
	 * @param elements a list of MDFObjects
	 * @return new list in descent order (parents come before their children)
	 */
	public static List<MDFObject> putListAccordingDescentOrder(List<MDFObject> elements) {
		// Each round starts at the first remaining element and climbs to the highest remaining
		// element above it in the composite tree; that element moves to the result. Example:
		// [leaf, root, mid] gives root, then mid, then leaf. Unrelated elements keep their
		// relative order. Every round scans the whole remaining list, so the cost grows
		// quadratically with the list size.
		List<MDFObject> workingList = new ArrayList<MDFObject>(elements);
		List<MDFObject> descentList = new ArrayList<MDFObject>();
		while (!workingList.isEmpty()) {
			MDFObject first = workingList.get(0);
			for (int i = 0; i < workingList.size(); i++) {
				MDFObject descentConcurrent = workingList.get(i);
				if (isDescendant(first, descentConcurrent))
					first = descentConcurrent;
			}
			workingList.remove(first);
			descentList.add(first);
		}
		return descentList;
	}

	/**
	 * Returns a collection which contains exactly the roots of the disjunct subtrees of the
	 * given collection
	 * @param complete input collection
	 * @return a subset of all root elements (maybe the given collection itself)
	 */
	public static <T_Result extends RefObject> Collection<T_Result> getRootsOfDisjunctSubtreesAndDeleteChilds(Collection<T_Result> complete) {
		// fill a map with all elements of those subtrees
		Map<String, RefObject> elementsOfSubtreesMap = new HashMap<String, RefObject>();
		// Indexes the elements that are not removed by XMI id, so ancestors can be looked up by
		// id.
		for (RefObject currentElement : complete) {
			// skip removed elements
			if (currentElement.refIsRemoved())
				continue;
			elementsOfSubtreesMap.put(currentElement.getXMIID(), currentElement);
		}
		// collect the elements which have an ancestor within the collection => these are no roots of a disjunct sub-tree
		Set<RefObject> result = new HashSet<RefObject>();
		// An element with any indexed ancestor is nested below another element of the collection.
		// Removed elements are also checked here and stay in the output when none of their
		// ancestors is indexed.
		for (RefObject currentElement : complete) {
			RefObject parent = currentElement.refImmediateComposite();
			while(parent != null) {
				if (elementsOfSubtreesMap.get(parent.getXMIID()) != null) {
					result.add(currentElement);
					break;
				}
				parent = parent.refImmediateComposite();
			}
		}
		// When nothing is nested, the input collection itself is returned; otherwise a new list
		// keeps the roots in input order. Nested elements are only left out of the result, not
		// deleted.
		if (result.size() > 0) {
			Collection<T_Result> result2 = new ArrayList<T_Result>();
			for (T_Result currentElement : complete)
				if (! result.contains(currentElement))
					result2.add(currentElement);
			return result2;
		}
		return complete;
	}

	/**
	 * Removes from a copy every element that has an ancestor in the set. The test uses the
	 * shrinking set, which still works: if an ancestor was removed, a higher element of the same
	 * chain is still in the set, and the climb continues up to the root.
	 */
	public static <T_Result extends RefObject> Set<T_Result> extractRoots(Collection<T_Result> elements) {
		Set<T_Result> roots = new HashSet<T_Result>(elements);
		Iterator<T_Result> itRoots = roots.iterator();
		while(itRoots.hasNext()) {
			RefObject element = itRoots.next();
			RefObject parent = element.refImmediateComposite();
			while(parent != null) {
				if (roots.contains(parent)) {
					itRoots.remove();
					break;
				}
				parent = parent.refImmediateComposite();
			}
		}
		return roots;
	}

	/**
	 * True when second is a strict ancestor of first, i.e. first lies below second; the same
	 * object gives false, and so does reaching the root without meeting second.
	 */
	public static boolean isDescendant(MDFObject first, MDFObject second) {
		MDFObject parent = first;
		if (first == second)
			return false;
		do {
			if (parent.refImmediateComposite() == null)
				return false;
			parent = (MDFObject)parent.refImmediateComposite();
		} while (parent != second);
		return true;
	}

	/**
	 * Returns refAllOfType of the class proxy for the given class proxy class.
	 */
	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllOfType(MDFOutermostPackage outermostPackage,	Class<? extends RefClass> aClass) {
		RefClass classProxy = (RefClass)outermostPackage.getMetaObject_2(aClass);
		return classProxy.refAllOfType();
	}

	/**
	 * Lets the dynamic load service, when there is one, load all instances of the given classes
	 * first, then merges the refAllOfType results of each class proxy into one set.
	 */
	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllOfTypes(MDFOutermostPackage outermostPackage,
		Collection<Class<?>> aClasses) {
		loadAllOfTypes(outermostPackage, aClasses);
		Collection<T_RefObject> results = new HashSet<T_RefObject>();
		for (Class<?> aClass : aClasses) {
			RefClass classProxy = (RefClass)outermostPackage.getMetaObject_2(aClass);
			results.addAll(classProxy.refAllOfType());
		}
		return results;
	}

	/**
	 * A database without a dynamic load service skips loading.
	 */
	private static void loadAllOfTypes(MDFOutermostPackage outermostPackage, Collection<Class<?>> aClasses) {
		IDynamicLoadService loader = outermostPackage.getDB().getDynamicLoadService();
		if (loader != null)
			loader.loadAllOfType(null, aClasses, new NullProgressMonitor());
	}

	/**
	 * Returns only the instances already loaded; nothing is loaded here.
	 */
	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllLoadedOfType(MDFOutermostPackage outermostPackage, Class<? extends RefClass> aClass) {
		RefClass classProxy = (RefClass)outermostPackage.getMetaObject_2(aClass);
		return classProxy.refAllLoadedOfType();
	}

	/**
	 * Keeps the instances that lie strictly below aCompositeRoot, excluding the root itself; the
	 * result is read-only.
	 */
	public static <T_RefObject extends RefObject> Collection<T_RefObject>getAllOfType(MDFOutermostPackage outermostPackage, Class<? extends RefClass> aClass, RefObject aCompositeRoot) {
		Collection<T_RefObject> allElements = Generifier.cast(((RefClass)outermostPackage.getMetaObject_2(aClass)).refAllOfType());
		Collection<T_RefObject> matchingObjects = new ArrayList<T_RefObject>();
		for (T_RefObject element : allElements) {
			if (isDeepComposite(aCompositeRoot, element))
				matchingObjects.add(element);
		}
		return Collections.unmodifiableCollection(matchingObjects);
	}

	/**
	 * Checks if the second given Object is either an immediate or a nested Composite
	 * of the root composite
	 * @param root RefObject
	 * @param child RefObject
	 * @return true, if child is either nested or directly within root
	 */
	private static <T_RefObject extends RefObject> boolean isDeepComposite(RefObject root, RefObject child) {
		// Climbs recursively from child's container; child equal to root does not count, only
		// nesting below root.
		RefObject currentParent = child.refImmediateComposite();
		if (currentParent == null)
			return false;
		if (currentParent.equals(root))
			return true;
		return isDeepComposite(root, currentParent);
	}

	/**
	 * Includes ignored elements.
	 */
	public static List<MDFObject> getAllInstancesOfType(String mcName, MDFObject aRoot, boolean includeSubtypes) {
		return getAllInstancesOfType(mcName, aRoot, includeSubtypes, true);
	}

	public static List<MDFObject> getAllInstancesOfType(String mcName, MDFObject aRoot, boolean includeSubtypes, boolean includeIgnored) {
		return new ElementCollector(mcName, includeSubtypes, includeIgnored).findAll(aRoot);
	}

	/**
	 * Linear search by name over all references in the hierarchy, or null if none matches. If two
	 * references share a name, the set's iteration order decides which is returned.
	 */
	public static Reference getReferenceByName(MofClass mc,	String referenceName) {
		for (Iterator iterator = getAllReferences(mc).iterator(); iterator.hasNext();) {
			Reference ref = (Reference) iterator.next();
			if (ref.getName().equals(referenceName))
				return ref;
		}
		return null;
	}

	/**
	 * A null object gives null.
	 */
	public static Reference getReferenceByName(MDFObject mdfObject, String referenceName) {
		if (mdfObject != null)
			return getReferenceByName((MofClass)mdfObject.refMetaObject(), referenceName);
		return null;
	}

	/**
	 * Uses the object's metaclass.
	 */
	public static String getAttributeNLS(MDFObject mdfObject, String attributeName) {
		return getAttributeNLS((MofClass)mdfObject.refMetaObject(), attributeName);
	}

	/**
	 * Returns the localized name of the first attribute with that name, or null.
	 */
	public static String getAttributeNLS(MofClass mofClass,	String attrName) {
		for (Iterator iterator = getAllAttributes(mofClass).iterator(); iterator.hasNext();) {
			Attribute attribute = (Attribute) iterator.next();
			if (attribute.getName().equals(attrName))
				return attribute.refNLSName();
		}
		return null;
	}

	/**
	 * First attribute with that name in the hierarchy, or null.
	 */
	public static Attribute getAttributeByName(MofClass mofClass,	String attrName) {
		for (Iterator iterator = getAllAttributes(mofClass).iterator(); iterator.hasNext();) {
			Attribute attribute = (Attribute) iterator.next();
			if (attribute.getName().equals(attrName))
				return attribute;
		}
		return null;
	}

	/**
	 * A null object gives null.
	 */
	public static Attribute getAttributeByName(MDFObject mdfObject, String attributeName) {
		if (mdfObject != null)
			return getAttributeByName((MofClass)mdfObject.refMetaObject(), attributeName);
		return null;
	}

	/**
	 * return all concrete sub-types (including the types themselves) of a collection of interfaces
	 * @param themIfaces the interfaces
	 * @param instance an object of the model whose outermost package is used
	 * @return the concrete sub-types
	 */
	public static Collection<Class<? extends RefObject>>getConcreteSubTypes(Collection<Class<? extends RefObject>> themIfaces, MDFObject instance) {
		// For each interface, resolves its class proxy class and metaclass, then collects every
		// non-abstract metaclass in its subtype closure, including itself, and maps it back to a
		// Java class by simple name and namespace URI. An interface whose class proxy cannot be
		// found is logged and skipped, and classes that are not found or not RefObject subtypes
		// are dropped.
		Collection<Class<? extends RefObject>> childTypes = new HashSet<Class<? extends RefObject>>();
		// For each interface ...
		MDFOutermostPackage rootPackage = instance.mdfGetOutermostPackage();
		for (Class<?> currentType: themIfaces) {
			// find the corresponding MetaObject ...
			Class<?> clazzClass;
			try {
				clazzClass = ( (IMDFModelBridge) rootPackage.getModelBridge()).getClassClassFromInterface(currentType);
			} catch (ClassNotFoundException e) {
				Log.logException("", e);
				continue;
			}
			MofClass clazz = (MofClass)rootPackage.getMetaObject_2(clazzClass).refMetaObject();
		    // For each subtype ...
			for (Object currentChildClass: new ArrayList<Object>(getAllSubTypes(clazz, false))) {
				if (currentChildClass instanceof MofClass) {
					if (! ((MofClass)currentChildClass).isAbstract()) {
						// concrete types => put into list
						Class<?> foundClazz = rootPackage.getBridge().getClassFromLocalName(((MofClass)currentChildClass).getName(), getNsURI((MofClass)currentChildClass));
						// Check the validity of the Class
						if (foundClazz != null && RefObject.class.isAssignableFrom(foundClazz)) {
							childTypes.add(foundClazz.asSubclass(RefObject.class));
						}
					}
				}
			}
		}
		return childTypes;
	}

	/**
	 * returns all sub types of the given meta class
	 *
	 * @param clazz the MetaClass
	 * @param namesOnly if true only the names will be put into the collection, otherwise also the MetaClass itself
	 * @return Collection of either the names of the sub types or the sub types themself
	 */
	public static Collection getAllSubTypes(MofClass clazz, boolean namesOnly) {
		// A null class gives an immutable empty set; otherwise a mutable set holds the class and
		// all transitive subtypes, as names or as metaclasses.
		if (clazz == null)
			return Collections.emptySet();
		HashSet<Object> result = new HashSet<Object>();
		findAllSubTypes(clazz, result, namesOnly);
		return result;
	}

	/**
	 * There is no visited check: a class reachable through several subtype paths is walked again
	 * each time but added only once, and the subtype graph must have no cycle.
	 */
	private static void findAllSubTypes(MofClass clazz, Set<?> collectedItems, boolean namesOnly) {
		addWithoutDuplicate(collectedItems, namesOnly, clazz);
		for (MofClass subClazz : (Collection<MofClass>)clazz.getSubtypes())
			findAllSubTypes(subClazz, collectedItems, namesOnly);
	}

	/**
	 * Adds the name or the metaclass only if it is absent, so the helper also works for
	 * collections that allow duplicates.
	 */
	private static void addWithoutDuplicate(Collection collectedItems,
			boolean namesOnly, MofClass clazz) {
		if (namesOnly) {
			// check whether the name is already in the collection (only if names are used)
			if (! collectedItems.contains(clazz.getName()))
				collectedItems.add(clazz.getName());
		} else {
			if (! collectedItems.contains(clazz))
				collectedItems.add(clazz);
		}
	}

	/**
	 * Returns all composite Associations the given MetaClass is the container of.
	 *
	 * @param mc the MofClass
	 * @return Collection of References
	 */
	public static Collection getOwnComposites(MofClass mc) {
		// Returns Reference objects, not names.
		return getOwnComposites(mc, false);
	}

	/**
	 * Returns all composite Associations the given MetaClass is the container of.
	 *
	 * @param mc the MofClass
	 * @param propertyNameString if true insert the names of the Associations, otherwise insert the MOF-Obect
	 * @return Collection of either the names of the References or the References themself
	 */
	public static Collection getOwnComposites(MofClass mc, boolean propertyNameString) {
		// A reference counts when the opposite end of its referenced end, which is mc's own side,
		// is composite, i.e. mc is the container in that association.
		Set<Object> result = new HashSet<Object>();
		for (Reference currentRef: getAllReferences(mc)) {
			AssociationEnd assoc = getOppositeAssociationEnd(currentRef.getReferencedEnd());
			if (AggregationKindEnum.COMPOSITE.equals(assoc.getAggregation())) {
	   			if (propertyNameString)
	   				result.add(currentRef.getName());
	   			else
	   				result.add(currentRef);
			}
		}
		return result;
	}

	/**
	 * Returns all composite Associations the given Object is the container of.
	 *
	 * @param mdfObject MDFObject
	 * @return Collection of References
	 */
	public static Collection getOwnComposites(MDFObject mdfObject) {
		// Returns Reference objects, not names.
		return getOwnComposites(mdfObject, false);
	}

	/**
	 * Returns all composite Associations the given Object is the container of.
	 *
	 * @param mdfObject MDFObject
	 * @param propertyName if true insert the names of the Associations, otherwise insert the MOF-Obect
	 * @return Collection of either the names of the References or the References themself
	 */
	public static Collection getOwnComposites(MDFObject mdfObject, boolean propertyName) {
		// A null object gives the immutable empty list rather than a set.
		if (mdfObject == null)
			return Collections.EMPTY_LIST;
		return getOwnComposites((MofClass)mdfObject.refMetaObject(), propertyName);
	}

	/**
	 * Iterate over all attributes of tgt and copy the src value to tgt where the tgt value
	 * is missing, the default value, an empty string or 0
	 * for volatile attributes, XMIID and UUID we do nothing
	 * @param tgt MDFObject maybe has no or only default values
	 * @param src MDFObject has attribute values to be copied into tgt
	 */
	public static void copyAllPossibleAttributes(MDFObject tgt,	MDFObject src) {
		getClassifiersName(tgt);
		// Every attribute in tgt's hierarchy is considered. Volatile attributes (as the bridge
		// reports them), UUID and XMIID are skipped, and a null source value never overwrites
		// anything.
		IModelBridge bridge = tgt.mdfGetOutermostPackage().getBridge();
		for (Iterator itAttr = getAllAttributes(tgt).iterator(); itAttr.hasNext();) {
			Attribute attr = (Attribute) itAttr.next();
			String attributeName = attr.getName();
			// We don't copy anything here which is volatile
			if (bridge.isVolatileAttribute(attributeName))
				continue;
			// Do not copy id's ...
			if (attributeName.equals("UUID") || attributeName.equals("XMIID"))
				continue;
			Object srcValue = getAttributeValueFromMDFObject(src, attributeName);
			if (srcValue == null)
				continue;
			// src is read by attribute name only; if it has no such attribute, the value is null,
			// and the attribute was already skipped above.
			Object tgtValue = getAttributeValueFromMDFObject(tgt, attributeName);
			// Just copy the value, if there is none set in tgt yet
			if (tgtValue == null) {
				tgt.mdfSetValue(attributeName, srcValue);
				continue;
			}
			// If the value is equal to the default value and the src values is not equal
			// to the default value, then we can copy the value ...
			String defaultValue = attr.getInitialValue();
			// Compares string forms: a target still at its declared initial value takes the source
			// value unless the source also holds the initial value. Example: initial value "0",
			// target 0, source 5, so 5 is copied.
			if (defaultValue != null && defaultValue.equals(tgtValue.toString()) && ! defaultValue.equals(srcValue.toString())) {
				tgt.mdfSetValue(attributeName, srcValue);
				continue;
			}
			// Copy a non-empty string over an empty string
			if (tgtValue instanceof String && tgtValue.equals("") && ! srcValue.equals("")) //$NON-NLS-1$ //$NON-NLS-2$
				tgt.mdfSetValue(attributeName, srcValue);
			// So, finally we have a number field where the value is default 0.0 and this is different from sourcevalue
			else if (tgtValue instanceof Number && ((Number)tgtValue).doubleValue() == 0d && ((Number)srcValue).doubleValue() != 0d) {
				// Reached when the target is a number equal to zero: any non-zero source number
				// replaces it. srcValue is cast to Number here, so the source must be numeric as
				// well.
				tgt.mdfSetValue(attributeName, srcValue);
			}
		}
	}

	/**
	 * finds the opposite association end of the reference with the given role name
	 * of the given meta class
	 */
	private static AssociationEnd getOppositeAssocioationEnd(GMetaModelUtilities mmUtil, MofClass tag, String role, IModelBridge<?, ?, ?, ?> aModelBridge) {
		// Finds the reference with that role name on the metaclass, by namespace URI and class
		// name, through the metamodel utilities, and returns the other end of its referenced end;
		// an unknown role gives null.
		Reference refRef = mmUtil.getReferenceForRoleNameAndClassifier(getNsURI(tag), tag.getName(), role, aModelBridge);
		if (refRef != null)
			return getOppositeAssociationEnd(refRef.getReferencedEnd());
		return null;
	}

	/**
	 * Iterate over all relations of src and tgt and copy any relation value to tgt
	 * unless tgt value != null
	 * @param tgt MDFObject may have no relation entries
	 * @param src MDFObject has relation entries to be copied into tgt
	 */
	public static IStatus copyAllPossibleRelations(MDFObject tgt,	MDFObject src, boolean alsoSingleTypeRelations, boolean copyIfNotNull) {
		// Copies every relation of tgt's classifier from src, except the role leading back to
		// src's container. Multi-valued values are merged into tgt's collection without
		// duplicates; single-valued values follow copyIfNotNull. Each role that refuses access
		// adds a warning, the loop continues, and a WARNING MultiStatus replaces OK if any
		// warnings were collected.
		Collection<IStatus> stats = new ArrayList<IStatus>();
		String tgtType = getClassifiersName(tgt);
		String nsURI = getNsURI(tgt);
		GMetaModelUtilities mmUtil = GMetaModelUtilities.getGM2MMetaModelUtilities();
		IMDFModelBridge aModelBridge = tgt.mdfGetOutermostPackage().getBridge();
		Set tgtRoles = mmUtil.getRoleNamesForClassifierName(nsURI, tgtType, aModelBridge);
		MofClass srcClass = getTypeClass(src);
		String compositeRole = src.mdfGetImmediateCompositeAttribute();
		// The role from src to its container is the opposite end of the container's composite
		// role. Skipping it keeps tgt from being attached to src's container through relation
		// copying.
		String parentRole = ""; //$NON-NLS-1$
		MDFObject parent = src.refImmediateComposite();
		if (parent != null)
			parentRole = getOppositeAssocioationEnd(mmUtil, getTypeClass(parent), compositeRole, aModelBridge).getName();
		for (Iterator itRoles = tgtRoles.iterator(); itRoles.hasNext();) {
			String roleStr = (String) itRoles.next();
			if (parentRole.equals(roleStr))
				continue;
			// The opposite end is looked up on src's class, so roles that src's class lacks give
			// null and are skipped. With alsoSingleTypeRelations false, roles whose opposite end
			// has upper bound 1 are skipped as well.
			AssociationEnd roleEnd = getOppositeAssocioationEnd(mmUtil, srcClass, roleStr, aModelBridge);
			if (roleEnd == null || (! alsoSingleTypeRelations && roleEnd.getMultiplicity().getUpper() == 1))
				continue;
			Object readValue = getAttributeValueFromMDFObject(src, roleStr);
			try {
				// Iterates a snapshot of the source collection while adding to tgt. For single
				// values, && binds tighter than ||, so copyIfNotNull true overwrites tgt even with
				// a null source value, and otherwise only a null target takes a non-null source
				// value.
				if (readValue instanceof Collection) {
					Collection writeCollection = (Collection)getAttributeValueFromMDFObject(tgt, roleStr);
					for (MDFObject relPartner : new ArrayList<MDFObject>((Collection<MDFObject>)readValue)) {
						if (! writeCollection.contains(relPartner))
							writeCollection.add(relPartner);
					}
				} else {
					// existing values are only overwritten if copyIfNotNull is set
					if (copyIfNotNull || getAttributeValueFromMDFObject(tgt, roleStr) == null && readValue != null)
						tgt.mdfSetValue(roleStr, readValue);
				}
			} catch (GIllegalModelAccessException e) {
				// getProtectedObject is the element that refused the change; one warning per
				// refused role is collected.
				stats.add(new ResultStatus(IStatus.WARNING, "vellavex.mdf", e.getProtectedObject()));
			}
		}
		if (! stats.isEmpty())
			return new MultiStatus("vellavex.mdf", IStatus.WARNING, stats.toArray(new IStatus[0]),
				com.elredor.generalStore.model.transfer.Messages.getString("MDFObjectUtil.mergeRelations.lockedAndIgnoredElements.message"), //$NON-NLS-1$
				null);
		return Status.OK_STATUS;
	}

	/**
	 * Iterate over all external relations of src and tgt and copy any relation value to tgt
	 * unless tgt value != null
	 * @param tgt MDFObject may have no relation entries
	 * @param src MDFObject has relation entries to be copied into tgt
	 * @param alsoSingleTypeRelations if true also single type relations are replaced/or added to the tgt object
	 * @param copyIfNotNull if true and the tgt object already has a relation for a 1:1 relation, this relation is replaced by the new relation too.
	 */
	public static IStatus copyAllExternalRelations(MDFObject tgt, MDFObject src, boolean alsoSingleTypeRelations, boolean copyIfNotNull) {
		// src also serves as the tree root, so links to src or its subtree are not copied; there
		// is no target filter and no conflict handler.
		return copyExternalRelations(tgt, src, src, null, alsoSingleTypeRelations, copyIfNotNull, null);
	}

	/**
	 * Iterate over all external relations of src and tgt and copy any relation value to tgt
	 * unless tgt value != null
	 * @param tgt MDFObject may have no relation entries
	 * @param src MDFObject has relation entries to be copied into tgt
	 * @param alsoSingleTypeRelations if true also single type relations are replaced/or added to the tgt object
	 * @param copyIfNotNull if true and the tgt object already has a relation for a 1:1 relation, this relation is replaced by the new relation too.
	 */
	public static IStatus copyAllExternalRelations(MDFObject tgt, MDFObject src, MDFObject treeRoot, boolean alsoSingleTypeRelations, boolean copyIfNotNull) {
		// Like the previous overload, but with a separate tree root whose subtree is excluded as a
		// target.
		return copyExternalRelations(tgt, src, treeRoot, null, alsoSingleTypeRelations, copyIfNotNull, null);
	}

	/**
	 * Iterate over all external relations of src and tgt and copy any relation value to tgt
	 * unless tgt value != null
	 * @param tgt MDFObject may have no relation entries
	 * @param src MDFObject has relation entries to be copied into tgt
	 * @param alsoSingleTypeRelations if true also single type relations are replaced/or added to the tgt object
	 * @param copyIfNotNull if true and the tgt object already has a relation for a 1:1 relation, this relation is replaced by the new relation too.
	 */
	public static IStatus copyExternalRelations(final MDFObject tgt, final MDFObject src, final MDFObject treeRoot, final Set<MDFObject> allowedTargets, final boolean alsoSingleTypeRelations, final boolean copyIfNotNull, final IRelationConflictHandler conflictHandler) {
		// Runs with container synchronization disabled and returns the callable's status. Compared
		// with copyAllPossibleRelations it also skips composite roles, never links to treeRoot or
		// anything below it, limits targets to allowedTargets when given, and hands single-valued
		// conflicts to conflictHandler.
		return ((MDFOutermostPackageImpl)tgt.mdfGetOutermostPackage()).runDisabledSyncContainers(new ICallable<IStatus, RuntimeException>() {
			@Override
			public IStatus call() {
				Collection<IStatus> stats = new ArrayList<IStatus>();
				String tgtType = getClassifiersName(tgt);
				String nsURI = getNsURI(tgt);
				GMetaModelUtilities mmUtil = GMetaModelUtilities.getGM2MMetaModelUtilities();
				IMDFModelBridge aModelBridge = tgt.mdfGetOutermostPackage().getBridge();
				// Here we copy only the external relations
				Set tgtRoles = mmUtil.getRoleNamesForClassifierName(nsURI, tgtType, aModelBridge);
				MofClass srcClass = getTypeClass(src);
				String compositeRole = src.mdfGetImmediateCompositeAttribute();
				String parentRole = ""; //$NON-NLS-1$
				MDFObject parent = src.refImmediateComposite();
				if (parent != null)
					parentRole = getOppositeAssocioationEnd(mmUtil, getTypeClass(parent), compositeRole, aModelBridge).getName();
				for (Iterator itRoles = tgtRoles.iterator(); itRoles.hasNext();) {
					String roleStr = (String) itRoles.next();
					if (parentRole.equals(roleStr))
						continue; // we test for composition after we got the association end
					AssociationEnd roleEnd = getOppositeAssocioationEnd(mmUtil, srcClass, roleStr, aModelBridge);
					// Composite roles lead to tgt's children, which belong inside the tree, so
					// only roles to outside objects are copied.
					if (roleEnd == null || isCompositeRelation(tgt, roleStr) || (! alsoSingleTypeRelations && roleEnd.getMultiplicity().getUpper() == 1))
						continue;
					Object readValue = getAttributeValueFromMDFObject(src, roleStr);
					try {
						if (readValue instanceof Collection) {
							Collection writeCollection = (Collection)getAttributeValueFromMDFObject(tgt, roleStr);
							// toArray takes a snapshot of the source values; each value must be an
							// MDFObject for the composite chain check below.
							for (Object object : ((Collection)readValue).toArray()) {
								if ((allowedTargets == null || allowedTargets.contains(object)) && !writeCollection.contains(object))
									if (! isObjectInCompositeChain((MDFObject)object, treeRoot) )
										writeCollection.add(object);
							}
						} else {
							Object curTgtValue = getAttributeValueFromMDFObject(tgt, roleStr);
							// Same precedence as in copyAllPossibleRelations: copyIfNotNull alone
							// enters this branch, and with no allowedTargets a null source value
							// then clears tgt's role.
							if (copyIfNotNull || curTgtValue == null && readValue != null) {
								// only set the read value, if it is allowed to do so
								if (allowedTargets == null || allowedTargets.contains(readValue)) {
									// and if the Object is not the tree root or below it
									if (readValue == null || !isObjectInCompositeChain((MDFObject)readValue, treeRoot)) {
										tgt.mdfSetValue(roleStr, readValue);
									}
								}
							} else if (conflictHandler != null && ! ObjectUtils.equalsSafely(readValue, curTgtValue)) {
								// Reached only when tgt already has a value, copyIfNotNull is
								// false and the values differ; readValue may be null here. A
								// non-OK status ends the whole copy and is returned instead of any
								// collected warnings.
								IStatus result = conflictHandler.handleConflictAtTo1Relation(src, roleStr, (MDFObject)readValue, tgt, (MDFObject)curTgtValue);
								if (!  result.isOK())
									return result;
							}
						}
					} catch (GIllegalModelAccessException e) {
						stats.add(new ResultStatus(IStatus.WARNING, "vellavex.mdf", e.getProtectedObject()));
					}
				}
				if (! stats.isEmpty())
					return new MultiStatus("vellavex.mdf", IStatus.WARNING, stats.toArray(new IStatus[0]),
						com.elredor.generalStore.model.transfer.Messages.getString("MDFObjectUtil.mergeRelations.lockedAndIgnoredElements.message"), //$NON-NLS-1$
						null);
				return Status.OK_STATUS;
			}});
	}

	/**
	 * Check if <code>toBeChecked</code> is <code>anObject</code> or lies in the composite tree below <code>anObject</code>
	 * @param toBeChecked MDFObject
	 * @param anObject MDFObject
	 * @return boolean
	 */
	private static boolean isObjectInCompositeChain(MDFObject toBeChecked, MDFObject anObject) {
		// Climbs from toBeChecked through its composites until it meets anObject (true) or a model
		// root (false). Each element on the way must have a container, because the parent is
		// dereferenced without a null check.
		if (anObject.equals(toBeChecked)) {
			return true;
		} else {
			MDFObjectImpl parent = (MDFObjectImpl)toBeChecked.refImmediateComposite();
			if (parent.mdfIsModelRoot())
				return false;
			return isObjectInCompositeChain(parent, anObject);
		}
	}

	/**
	 * copyIfNotNull is true, so existing single-valued relations of tgt are overwritten.
	 */
	public static IStatus copyAllPossibleRelations(MDFObject tgt, MDFObject src, boolean alsoSingleTypeRelations) {
		return copyAllPossibleRelations(tgt, src, alsoSingleTypeRelations, true);
	}

	/**
	 * Clears all relations of the given element whose opposite association end
	 * is multivalued.
	 * 
	 * @param element
	 *            the element whose relations are cleared
	 */
	public static void clearAllRelations(MDFObject element) {
		// For each role of the element's classifier whose opposite end is multi-valued (upper
		// bound not 1, including -1 for unbounded), clears the collection or sets the single value
		// to null. Roles whose opposite end has upper bound 1 keep their values.
		String classifiersName = getClassifiersName(element);
		String nsURI = getNsURI(element);
		GMetaModelUtilities metaModelUtilities = GMetaModelUtilities.getGM2MMetaModelUtilities();
		IMDFModelBridge bridge = element.mdfGetOutermostPackage().getBridge();
		Set<String> roleNames = metaModelUtilities.getRoleNamesForClassifierName(nsURI, classifiersName, bridge);
		MofClass typeClass = getTypeClass(element);
		for (String roleName : roleNames) {
			AssociationEnd oppositeEnd = getOppositeAssocioationEnd(metaModelUtilities, typeClass, roleName, bridge);
			if (oppositeEnd != null && oppositeEnd.getMultiplicity().getUpper() != 1) {
				Object value = getAttributeValueFromMDFObject(element, roleName);
				if (value != null) {
					if (value instanceof Collection) {
						((Collection<?>) getAttributeValueFromMDFObject(element, roleName)).clear();
					} else {
						element.mdfSetValue(roleName, null);
					}
				}
			}
		}
	}

	/**
	 * Both objects must be ChangeTrackable, otherwise nothing is copied. The six status flags are
	 * copied as they are, without any check.
	 */
	public static void copyAllPossibleMetainfos(MDFObject to, MDFObject from) {
		if (!(to instanceof ChangeTrackable) || !(from instanceof ChangeTrackable)) {
			return;
		}

		ChangeTrackable from2 = (ChangeTrackable) from;
		ChangeTrackable to2 = (ChangeTrackable) to;

		to2.setLockStatus(from2.isLocked());
		to2.setSharedLockStatus(from2.isSharedLocked());
		to2.setCheckoutStatus(from2.isCheckedout());
		to2.setDBCheckoutStatus(from2.isCheckedoutInDatabase());
		to2.setNewestRevisionStatus(from2.isNewestRevision());
		to2.setRecreatedLocallyStatus(from2.isRecreatedLocally());
	}

	/**
	 * Delegates with replaceExisting true.
	 */
	public static void setSameParentOfElement(MDFObject element, MDFObject neu) {
		setSameParentOfElement(element, neu, true);
	}

	/**
	 * Tries to set the new object on the same position (parent+attributeName) as
	 * the old element.
	 * 
	 * @param element
	 *            the old element
	 * @param neu
	 *            the new object
	 * @param replaceExisting
	 *            if this is true and the new object is allowed as value at this
	 *            position, the old element is removed
	 */
	public static void setSameParentOfElement(MDFObject element, MDFObject neu, boolean replaceExisting) {
		// Puts neu where element sits in its container: at the same index in a list, appended in
		// other collections, or as the single value. Nothing happens if neu's class does not fit
		// the role's element type, or if element has no container.
		MDFObjectImpl refImmediateComposite = (MDFObjectImpl) element.refImmediateComposite();
		String mdfGetImmediateCompositeAttribute;
		if (refImmediateComposite != null) {
			mdfGetImmediateCompositeAttribute = element.mdfGetImmediateCompositeAttribute();
			Class<?> type = refImmediateComposite.mdfGetFeatureType(mdfGetImmediateCompositeAttribute);
			if (Collection.class.isAssignableFrom(type)) {
				if (List.class.isAssignableFrom(type)) {
					Class<?> elementType = refImmediateComposite
							.mdfGetFeatureElementType(mdfGetImmediateCompositeAttribute);
					List<Object> list = (List<Object>) refImmediateComposite.mdfGetValue(mdfGetImmediateCompositeAttribute);
					// element must be in the list. With replaceExisting it is removed first, so
					// neu takes its index; otherwise neu is inserted before it, and element moves
					// down one position.
					int index = list.indexOf(element);
					if (elementType.isAssignableFrom(neu.getClass())) {
						if (replaceExisting)
							list.remove(index);
						list.add(index, neu);
					}
				} else {
					// Other collections keep no position, so neu is appended after element is
					// removed by value.
					Class<?> elementType = refImmediateComposite
							.mdfGetFeatureElementType(mdfGetImmediateCompositeAttribute);
					if (elementType.isAssignableFrom(neu.getClass())) {
						List<Object> list = (List<Object>) refImmediateComposite.mdfGetValue(mdfGetImmediateCompositeAttribute);
						if (replaceExisting)
							list.remove(element);
						list.add(neu);
					}
				}
			} else if (type.isAssignableFrom(neu.getClass())) {
				// Single-valued role: setting neu replaces element whatever replaceExisting says.
				refImmediateComposite.mdfSetValue(mdfGetImmediateCompositeAttribute, neu);
			}
		}

	}

	/**
	 * Appends to the attribute's list for multi-valued features and sets the value otherwise; no
	 * type check is made.
	 */
	public static void addToParent(MDFFeatured object, MDFFeatured parent, String attributeName) {
		Class<?> type = parent.mdfGetFeatureType(attributeName);
		if (Collection.class.isAssignableFrom(type)) {
			List<Object> list = (List<Object>) parent.mdfGetValue(attributeName);
			list.add(object);
		} else {
			parent.mdfSetValue(attributeName, object);
		}
	}

	/**
	 * Detaches element from its container role; a single-valued role is set to null. Without a
	 * container nothing happens.
	 */
	public static void removeFromParent(MDFObject element) {
		MDFObjectImpl refImmediateComposite = (MDFObjectImpl) element.refImmediateComposite();
		String mdfGetImmediateCompositeAttribute;
		if (refImmediateComposite != null) {
			mdfGetImmediateCompositeAttribute = element.mdfGetImmediateCompositeAttribute();
			Class<?> type = refImmediateComposite.mdfGetFeatureType(mdfGetImmediateCompositeAttribute);
			if (Collection.class.isAssignableFrom(type)) {
				List<Object> list = (List<Object>) refImmediateComposite.mdfGetValue(mdfGetImmediateCompositeAttribute);
				list.remove(element);
			} else {
				refImmediateComposite.mdfSetValue(mdfGetImmediateCompositeAttribute, null);
			}
		}
	}

	/**
	 * Captures the identity of an object before it is deleted: XMI id, parsed composed UUID, and
	 * whether it sits in a container instance as its root, so that a replacement can take this
	 * identity over.
	 */
	static class ElementSnapshot {

		public ElementSnapshot(MDFObject element) {
			super();
			xmiId = element.mdfGenXmiId();
			// The UUID is parsed here, so later changes to the element's UUID do not alter the
			// snapshot.
			composedUUID = ComposedUUIDParser.parseComposedUUID(element.getUUID());
			containedInInstance = element.mdfGetMDFContainer() instanceof MContainerInstance;
			containerRoot = element.mdfIsMDFContainerRoot();
		}

		private ComposedUUID composedUUID;
		private String xmiId;
		private boolean containedInInstance;
		private boolean containerRoot;
	}

	/**
	 * Gives element the identity recorded in the snapshot: XMI id and object UUID first, then
	 * revision and branch for versionable roots, then the local reuse sequence. For container
	 * instance roots it also sets the context UUID of all contained objects and of the container
	 * instance.
	 */
	private static void replaceElement(ElementSnapshot elementSnapshot, MDFObject element, boolean isVersionable) {
		String objectUUID = elementSnapshot.composedUUID.getObjectUUID();
		String xmiId = elementSnapshot.xmiId;
		ComposedUUID composedUUID = elementSnapshot.composedUUID;
		boolean containedInInstance = elementSnapshot.containedInInstance;
		boolean containerRoot = elementSnapshot.containerRoot;

		((MDFObjectImpl) element).mdfInternalSetXmiId(xmiId);
		((MDFObjectImpl) element).mdfInternalSetUUID(objectUUID);
		// isRoot is read from the element's current UUID after the set above, not from the
		// snapshot.
		ComposedUUID composedUUID2 = ComposedUUIDParser.parseComposedUUID(element.getUUID());
		if (isVersionable && composedUUID2.isRoot()) {
			element.mdfGetMDFContainer().mdfGetContainerType().mdfMorphToRevisionBranch(
					composedUUID.getRevision(), composedUUID.getBranchUUID(), true);
		}
		// A positive local reuse sequence from the snapshot is written into the current composed
		// UUID.
		if (composedUUID.getLocalReuseSequence() > 0) {
			composedUUID2 = ComposedUUIDParser.parseComposedUUID(element.getUUID());
			composedUUID2.setLocalReuseSequence(composedUUID.getLocalReuseSequence());
			((MDFObjectImpl) element).mdfInternalSetUUID(composedUUID2.toString());
		}
		if (containedInInstance && containerRoot && element.mdfIsMDFContainerRoot()
				&& element.mdfGetMDFContainer() instanceof MContainerInstance) {
			MContainerInstance mContainerInstance = (MContainerInstance) element.mdfGetMDFContainer();
			for (MDFObject containedObject : (Collection<MDFObject>) mContainerInstance.mdfGetContained()) {
				ComposedUUID composedUUID3 = ComposedUUIDParser.parseComposedUUID(containedObject.getUUID());
				composedUUID3.setContextUUID(composedUUID.getContextUUID());
				((MDFObjectImpl) containedObject).mdfInternalSetUUID(composedUUID3.toString());
			}

			// The container instance leaves the package registry before its UUID and reuse
			// sequence change and is added back afterwards, so the registry holds it under its new
			// UUID.
			mContainerInstance.mdfGetOutermostPackage().removeReusedContainer(mContainerInstance);
			((MContainerInstanceImpl) mContainerInstance).setUUID(composedUUID.getContextUUID());
			((MContainerInstanceImpl) mContainerInstance).mdfSetLocalReuseSequence(composedUUID.getLocalReuseSequence());
			mContainerInstance.mdfGetOutermostPackage().addReusedContainer(mContainerInstance);

			((MDFObjectImpl) element).mdfUpdateUUIDForContainer(true);

			// A branch alone also triggers the morph, versionable or not. The incrementor ignores
			// the current revision and returns the snapshot's revision, so the element ends up
			// exactly at that revision.
			if ((isVersionable && composedUUID.getRevision() != null) || composedUUID.getBranchUUID() != null) {
				element.mdfMorphToRevisionBranch(new MDFObject.IRevisionIncrementor() {
					@Override
					public String incrementRevision(String rev) {
						return composedUUID.getRevision();
					}
				}, composedUUID.getBranchUUID(), false, false);
			}
		}
	}

	/**
	 * Deletes the given element together with all objects gathered for deletion
	 * by the {@link DeletePropagationHelper}.
	 * 
	 * @param element
	 *            the element to delete
	 * @return The collection of all deleted objects.
	 */
	public static Collection<RefObject> deleteElement(MDFObject element) {
		// Gathers the element and its dependants through DeletePropagationHelper and deletes those
		// that are not already removed. Objects whose deletion is refused are logged and left out
		// of the returned collection, while already removed objects stay in it.
		Collection<RefObject> deleted = DeletePropagationHelper.gatherObjectsToDelete(element);

		for (Iterator<RefObject> it = deleted.iterator(); it.hasNext();) {
			RefObject del = it.next();
			try {
				if (!del.refIsRemoved())
					del.refDelete();
			} catch (GIllegalModelAccessException e) {
				// A failed deletion is logged, and the object is left out of the returned collection.
				Log.logException("An error occured during deletion.", e);
				it.remove();
			}
		}

		return deleted;
	}

	/**
	 * Replaces the classifier of the given element by creating a new element of
	 * the given classification for it (and for all its reuses if requested),
	 * copying attributes, meta infos and relations, and deleting the old elements.
	 * The new elements take over the UUID and XMI id of the elements they replace.
	 * 
	 * @param <T_Classification>
	 *            the classifier type
	 * @param element
	 *            the element to replace
	 * @param classification
	 *            the classifier of the new element
	 * @param classCreator
	 *            creator for the new MDF Objects
	 * @param replace
	 *            if true, the new element is put at the position of the old
	 *            element in its parent
	 * @param parentByElement
	 *            if not null, maps an old element to the attribute name and the
	 *            parent the new element is added to
	 * @param includeAllReuses
	 *            if true, all reuses of the element are replaced
	 * @return the element replacing the given one, or <code>null</code>
	 */
	public static <T_Classification> MDFObject replaceClassifier(final MDFObject element,
			final T_Classification classification, final IMDFObjectCreator<T_Classification> classCreator,
			final boolean replace, final Map<MDFObject, Pair<String, MDFObject>> parentByElement,
			final boolean includeAllReuses, final boolean isVersionable) throws GModelBridgeException {
		// With access checks on, the element and its container, if any, must both be checked out,
		// otherwise GIllegalModelAccessException is thrown before anything changes.
		final MDFObject oldElement = element;
		if (element != null) {
			if (element.mdfGetOutermostPackage().isCheckAccess() && (!element.mdfIsCheckedOut()
					|| (element.refImmediateComposite() != null && !element.refImmediateComposite().mdfIsCheckedOut())))
				throw new GIllegalModelAccessException("Element is not allowed to change, because it is checked in.",
						element);

			// With includeAllReuses every reuse of the element is replaced. More than one reuse
			// requires replace, so that each new element goes to the position of the one it
			// replaces.
			final Set<? extends MDFObject> reuses = includeAllReuses ? getReUsesOfObject(element)
					: Collections.singleton(element);
			// Example: an element reused in three places with replace false fails here with
			// IllegalArgumentException.
			if (reuses.size() > 1 && !replace) {
				throw new IllegalArgumentException(MessageFormat.format(
						"Object {0}:{1}/{2} has more than one reuse. In order to replace it with the classifier {3} reattach-to-parent has to be true.",
						element.mdfGetInterfaceClass(), element.getUUID(), element.getXMIID(), classification));
			}

			try {
				// The whole replacement runs with container synchronization disabled. Checked
				// exceptions are logged and give null; runtime exceptions are logged and rethrown.
				return ((MDFOutermostPackageImpl) element.mdfGetOutermostPackage()).runDisabledSyncContainers(
						new Callable<MDFObject>() {

							private MDFObject replacement = null;

							@Override
							public MDFObject call() throws Exception {
								Map<MDFObject, ElementSnapshot> snapshots = new HashMap<MDFObject, ElementSnapshot>();
								// uuidScope is the template for the new elements' UUIDs: the old
								// element's revision and root flag, a fresh object UUID, and the
								// old branch when the database supports branches.
								final ComposedUUID uuidScope = new ComposedUUID();
								uuidScope.setRevision(oldElement.mdfGetRevision());
								uuidScope.setRoot(oldElement.mdfIsMDFContainerRoot());
								uuidScope.setObjectUUID(UUIDFactory.createUUID());

								if (oldElement.mdfGetOutermostPackage().getDB().getDatabaseSupportKnowledge()
										.hasBranchSupport())
									uuidScope.setBranchUUID(oldElement.mdfGetBranch());

								for (MDFObject reuse : reuses) {
									// Computed from the same scope for every reuse, so all new
									// elements start with the same scoped UUID unless the creator
									// has already assigned one.
									String scopedUUID = uuidScope.toString();
									MDFObject neu = classCreator.create(reuse.mdfGetOutermostPackage(), classification);
									neu.getXMIID(); // force xmi id generation

									if (neu.getUUID() == null)
										neu.mdfSetUUID(scopedUUID);

									// A removed reuse still gets a new element, but nothing is
									// copied to it and no snapshot is taken, so it keeps the
									// scoped identity.
									if (!reuse.refIsRemoved()) {
										MDFObjectUtil.copyAllPossibleAttributes(neu, reuse);
										MDFObjectUtil.copyAllPossibleMetainfos(neu, reuse);
										MDFObjectUtil.copyAllPossibleRelations(neu, reuse, true);
										if (parentByElement != null) {
											Pair<String, MDFObject> pair = parentByElement.get(reuse);
											if (pair != null)
												MDFObjectUtil.addToParent(neu, pair.getValue2(), pair.getValue1());
										} else if (replace) {
											// setSameParentOfElement runs with replaceExisting
											// true, so the old element leaves its container role
											// now. A new element that ends up without a container,
											// sits in a container type and can be a container root
											// gets morphToInstance.
											MDFObjectUtil.setSameParentOfElement(reuse, neu);
											if (neu.refImmediateComposite() == null
													&& neu.mdfGetMDFContainer() instanceof MContainerType
													&& neu.mdfIsPossibleMDFContainerRoot()) {
												((MDFObjectImpl) neu).morphToInstance(null);
											}
										} else {
											// A replacement that is neither re-parented nor placed
											// by parentByElement gets a clone of the scope with a
											// fresh context UUID.
											ComposedUUID newComposedUUID = uuidScope.clone();
											newComposedUUID.setContextUUID(UUIDFactory.createUUID());
											((MDFObjectImpl) neu).mdfInternalSetUUID(newComposedUUID.toString());
										}

										// The snapshot is taken now, while the old element still
										// exists, and applied after all old elements are deleted.
										snapshots.put(neu, new ElementSnapshot(reuse));
									}
									if (reuse == oldElement) {
										replacement = neu;
									}

								}

								// All old elements are deleted in their context before identities
								// move, so no new element shares a UUID or XMI id with a live old
								// element.
								for (MDFObject reuse : reuses) {
									reuse.mdfDeleteInContext();
								}

								// Each new element takes over the full composed UUID and XMI id of
								// the element it replaced.
								for (Map.Entry<MDFObject, ElementSnapshot> snapshot : snapshots.entrySet()) {
									ElementSnapshot elementSnapshot = snapshot.getValue();
									ComposedUUID composedUUID = elementSnapshot.composedUUID;
									String xmiId = elementSnapshot.xmiId;
									MDFObjectImpl element = (MDFObjectImpl) snapshot.getKey();
									element.mdfInternalSetUUID(composedUUID.toString());
									element.mdfInternalSetXmiId(xmiId);
								}
								return replacement;
							}

						});
			} catch (Exception e) {
				Log.logException("error while replacing classifier", e);
				if (e instanceof RuntimeException)
					throw (RuntimeException) e;
				return null;
			}
		}
		return null;
	}

	public static MDFObject replaceClassifier(final MDFObject element, final String classType, final boolean replace,
			final Map<MDFObject, Pair<String, MDFObject>> parentByElement) throws GModelBridgeException {
		// String classifier, all reuses included, not versionable.
		return replaceClassifier(element, classType, replace, parentByElement, true, false);
	}

	public static MDFObject replaceClassifier(final MDFObject element, final String classType, final boolean replace,
			final Map<MDFObject, Pair<String, MDFObject>> parentByElement, final boolean includeAllReuses,
			final boolean isVersionable) throws GModelBridgeException {
		// Creates the new elements by classifier name.
		return replaceClassifier(element, classType, CLASSIFIER_STRING_MDF_OBJECT_CREATOR, replace, parentByElement,
				includeAllReuses, isVersionable);
	}

	public static MDFObject replaceClassifier(final MDFObject element, final Class<? extends MDFObject> classType,
			final boolean replace, final Map<MDFObject, Pair<String, MDFObject>> parentByElement)
			throws GModelBridgeException {
		// Creates the new elements from the interface class, with all reuses included, not
		// versionable.
		return replaceClassifier(element, classType, INTERFACE_CLASS_MDF_OBJECT_CREATOR, replace, parentByElement,
				true, false);
	}

	/**
	 * Creates a copy of the given element with its attributes and relations and a
	 * new UUID and XMI id.
	 * 
	 * @param element
	 *            the element to be copied
	 * @return the new element, or <code>null</code> if it could not be created
	 */
	public static MDFObject copyElement(MDFObject element) {
		// Creates an empty object of the same type through the bridge, copies the attributes and
		// the relations whose opposite end is multi-valued (alsoSingleTypeRelations false), then
		// gives it a fresh UUID and XMI id. If creation fails, the failure is logged and null is
		// returned.
		MDFObject copy = null;

		if (element != null) {
			String classname = element.refGetType();
			IModelBridge bridge = element.mdfGetOutermostPackage().getBridge();

			try {
				copy = (MDFObject) bridge.createMDFObjectByName(classname);
			} catch (GModelBridgeException e) {
				Log.errorMessage("Could not create element of type {0}", classname);
			}
			if (copy != null) {
				copyAllPossibleAttributes(copy, element);
				copyAllPossibleRelations(copy, element, false);

				copy.mdfSetUUID(UUIDFactory.createUUID());
				copy.mdfGenXmiId();
			}
		}
		return copy;
	}

	public static IStatus mergeObjects(MDFObject keep, MDFObject deprecated) {
		// Starts a new MultiStatus.
		return mergeObjects(keep, deprecated, null);
	}

	public static MultiStatus mergeObjects(MDFObject keep, MDFObject deprecated, MultiStatus multiStatus) {
		// Type check enabled.
		return mergeObjects(keep, deprecated, multiStatus, true);
	}

	public static MultiStatus mergeObjects(MDFObject keep, MDFObject deprecated, MultiStatus multiStatus,
			boolean checkTypes) {
		// Merges deprecated into keep. With checkTypes both must have the same metaclass, and
		// merging an object into itself is always cancelled. Single-valued children are merged
		// first, recursively, then attributes and relations are copied without overwriting set
		// single values, and finally deprecated is deleted in its context.
		MultiStatus result = multiStatus;
		if (result == null)
			result = new MultiStatus("vellavex.mdf", 0,
					Messages.getString("MDFObjectUtil.merge.multiStatus.message"), null);

		// checkTypes false only disables the metaclass comparison; equal objects are still refused
		// below.
		boolean abort = !MDFObjectUtil.getTypeClass(keep).equals(MDFObjectUtil.getTypeClass(deprecated));
		if (!checkTypes)
			abort = false;
		if (!abort && !keep.equals(deprecated)) {
			MofClass commonClass = MDFObjectUtil.getTypeClass(keep);
			List<AssociationEnd> supportedRelations = MDFObjectUtil.getAvailableChildrensAssociationEnd(commonClass);
			for (AssociationEnd end : supportedRelations) {
				// Only single-valued child roles are merged; children in multi-valued roles are
				// not paired up here.
				if (end.getMultiplicity().getUpper() == 1) {
					MDFObject neu = (MDFObject) keep.mdfGetValue(end.getName());
					if (neu != null) {
						MDFObject old = (MDFObject) deprecated.mdfGetValue(end.getName());
						if (old != null) {
							if (!neu.equals(old)) {
								// The recursive call uses the three-argument form, so the type
								// check is back on for children.
								result = mergeObjects(neu, old, result);
							}
						}
					}
				}
			}
			MDFObjectUtil.copyAllPossibleAttributes(keep, deprecated);
			// copyIfNotNull false keeps the single-valued relations that keep already has.
			MDFObjectUtil.copyAllPossibleRelations(keep, deprecated, true, false);

			if (!deprecated.refIsRemoved()) {
				try {
					// A refused delete is logged and added as a warning; the merge itself still
					// counts as done.
					deprecated.mdfDeleteInContext();
				} catch (GIllegalModelAccessException e) {
					String message = Messages.getString("MDFObjectUtil.mergeAborted.notModifyable.message", //$NON-NLS-1$
							e.getProtectedObject().getUUID(), e.getProtectedObject().refGetType());
					Log.errorMessage(message, e.getProtectedObject());
					result.add(new ResultStatus(IStatus.WARNING, "vellavex.mdf", message, e,
							e.getProtectedObject()));
				}
			}
		} else {
			// A CANCEL status names both UUIDs, and neither object is changed.
			result.add(new Status(IStatus.CANCEL, "vellavex.mdf",
					Messages.getString("MDFObjectUtil.mergeCancelled.message", keep.getUUID(), deprecated.getUUID()))); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Merges the deprecated element and its reuses into the kept element.
	 * 
	 * @param keep
	 *            the element to keep
	 * @param deprecated
	 *            the element to merge into the kept element
	 * @return the status of the merge
	 */
	public static IStatus mergeReusedObjects(MDFObject keep, MDFObject deprecated) {
		// Starts a new MultiStatus with the classification check enabled.
		return mergeReusedObjects(keep, deprecated, null, true);
	}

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
        // Objects that are reuses of each other (same container type) are merged role by role,
        // including multi-valued child roles; any other pair falls back to mergeObjects.
        if (isReuse(modelObjectToKeep, modelObjectToRemove)) {
            MultiStatus resultStatus = multiStatus;
            if (resultStatus == null) {
                resultStatus = new MultiStatus("vellavex.mdf", IStatus.OK,
                        com.elredor.generalStore.model.transfer.Messages.getString("MDFObjectUtil.merge.multiStatus.message"), null);
            }
            boolean differentClass = !getTypeClass(modelObjectToKeep).equals(getTypeClass(modelObjectToRemove));

            // checkClassification false ignores differing metaclasses; merging an object into
            // itself is still cancelled.
            if (!checkClassification) {
                differentClass = false;
            }
            if (differentClass || modelObjectToKeep.equals(modelObjectToRemove)) {
                String resultMessage =
                        com.elredor.generalStore.model.transfer.Messages.getString("MDFObjectUtil.mergeCancelled.message", modelObjectToKeep.getUUID(),
                                modelObjectToRemove.getUUID());
                resultStatus.add(new Status(Status.CANCEL, "vellavex.mdf", resultMessage));
                return resultStatus;
            }

            // Container synchronization stays disabled until the try block closes, including
            // during the recursive merges.
            try (MDFOutermostPackageImpl.MDFAutoCloseable wd =
                    ((MDFOutermostPackageImpl) modelObjectToKeep.mdfGetOutermostPackage())
                            .execWithDisabledSyncContainers()) {

                List<AssociationEnd> childrenAssociationEnds =
                        getAvailableChildrensAssociationEnd(MDFObjectUtil.getTypeClass(modelObjectToKeep));

                for (AssociationEnd assoc : childrenAssociationEnds) {
                    Object refValue1 = null;
                    Object refValue2 = null;
                    // Multi-valued child roles: every pair of children from the two lists is
                    // considered.
                    if (assoc.getMultiplicity().getUpper() != 1) {
                        refValue1 = modelObjectToKeep.mdfGetValue(assoc.getName());
                        if (refValue1 instanceof Collection) {
                            refValue2 = modelObjectToRemove.mdfGetValue(assoc.getName());
                            if (refValue2 instanceof Collection) {
                                List<?> collection1 = new ArrayList<Object>((Collection) refValue1);
                                List<?> collection2 = new ArrayList<Object>((Collection) refValue2);
                                for (Object firstChild : collection1) {
                                    for (Object secondChild : collection2) {
                                        // Skips the pair unless both are MDFObjects that are not
                                        // removed and the two differ.
                                        if (!((firstChild instanceof MDFObject) && (secondChild instanceof MDFObject) && !((MDFObject) firstChild)
                                                .refIsRemoved() && !((MDFObject) secondChild)
                                                    .refIsRemoved()) || firstChild.equals(secondChild)) {
                                            continue;
                                        }

                                        // Children that are container roots and reuses of each
                                        // other merge recursively as reuses. Other children merge
                                        // only when their composed UUIDs agree on version id and
                                        // local reuse sequence. Example: equal version ids with
                                        // reuse sequences 0 and 1 stay separate.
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
                        // Single-valued child roles: when both children are set and differ, they
                        // are merged through this method, which falls back to mergeObjects when
                        // they are not reuses.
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

                // Attributes and relations are copied after the children, as in mergeObjects, and
                // set single-valued relations are kept.
                copyAllPossibleAttributes(modelObjectToKeep, modelObjectToRemove);
                copyAllPossibleRelations(modelObjectToKeep, modelObjectToRemove, true, false);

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
     * Climbs composites until one has no container; an object without a container is its own root.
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
     * Creates a separate bridge for the same metamodel through the OSGi bundle context and returns
     * its generic outermost package; the bridge factory is released right after creation.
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
     * Localized name for each enumeration label, in label order.
     */
    public static String[] getNLSEnumValues(EnumerationType enumType) {
        String[] enumLabels = getEnumValues(enumType);
        String[] result = new String[enumLabels.length];
        for (int i = 0; i < enumLabels.length; i++) {
            result[i] = enumType.refNLSName(enumLabels[i]);
        }
        return result;
    }

    /**
     * The object's meta object must be a Classifier.
     */
    public static List<Classifier> getAllSuperClasses(RefObject refObject) {
        return getAllSuperClasses((Classifier) refObject.refMetaObject());
    }

    /**
     * Breadth-first without a visited check: a supertype reachable through several paths is queued
     * and expanded again each time, though the set keeps it once; the list order is unspecified.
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
            MDFOutermostPackage sourcePackage, List<MDFObject> modelRootsToReuse, MDFOutermostPackage destOp,
            IAssociationFilter assocFilterToUse) {
        // Returns only the open-association map, the first element of the pair.
        return findOpenAssociationEndsAndNoLockNeedingExternalRelations(sourcePackage, modelRootsToReuse, destOp,
                assocFilterToUse).getValue1();
    }

    @SuppressWarnings("unchecked")
    public static Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>> findOpenAssociationEndsAndNoLockNeedingExternalRelations(
            MDFOutermostPackage sourcePackage, List<MDFObject> modelRootsToReuse, MDFOutermostPackage destPackage,
            IAssociationFilter assocFilterToUse) {
        // No roots gives a pair of immutable empty maps.
        if ((modelRootsToReuse == null) || (modelRootsToReuse.size() == 0)) {
            Map<MDFObject, Set<String>> map = Collections.emptyMap();
            return new Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>>(map, map);
        }

        Map<MDFObject, Set<String>> openAssociationsToChildren = null;
        Map<MDFObject, Set<String>> relationsSetByTargetNeedNoLock = null;
        Pair<Map<MDFObject, Set<String>>, Map<MDFObject, Set<String>>> result = null;

        // Events of the source package are off during the trial clone and restored in finally,
        // also on failure.
        MDFOutermostPackage.EVENT_POLICY oldPolicy = sourcePackage.getEventPolicy();
        try {
            sourcePackage.setEventPolicy(MDFOutermostPackage.EVENT_POLICY.DISABLED);

            // The environment clones without attributes or external relations and only records
            // open associations; the clones exist only to compute the two maps.
            MDFObjectImpl.CloneEnvironment mdfCopyEnvironment = createDefaultCloneEnvironment(sourcePackage);
            mdfCopyEnvironment._withAttributes = false;
            mdfCopyEnvironment._copyExternalRelations = false;
            mdfCopyEnvironment._fillOpenAssociationsSet = true;
            mdfCopyEnvironment._onlyFillOpenAssociationSet = true;
            mdfCopyEnvironment._destinationOutermostPackage = destPackage;
            // The destination counts as foreign when it differs from the first root's package, so
            // all roots are expected to share that package.
            mdfCopyEnvironment._foreignDestinationOutermostPackage = !destPackage
                    .equals(modelRootsToReuse.iterator().next().mdfGetOutermostPackage());
            try (MDFOutermostPackageImpl.MDFAutoCloseable openSyncCloser = ((MDFOutermostPackageImpl) destPackage)
                    .execWithDisabledStructuredSyncCheck()) {
                try (MDFOutermostPackageImpl.MDFAutoCloseable wd = ((MDFOutermostPackageImpl) destPackage)
                        .execWithChangeDocumentationDisabled()) {
                    ((MDFOutermostPackageImpl) destPackage).operationStarted();
                    // Lock-state checking on the source is switched off for the clone and restored
                    // in finally, where the destination's operation bracket is also closed.
                    boolean checkLockState =
                            ((MDFOutermostPackageImpl) sourcePackage).isCheckLockState();
                    try {
                        ((MDFOutermostPackageImpl) sourcePackage).setCheckLockState(false);
                        List clones = cloneForReusage(sourcePackage, modelRootsToReuse, mdfCopyEnvironment);
                        Iterator itSourceChildren = clones.iterator();
                        // The trial clones are deleted right away; only the maps gathered in the
                        // environment are kept.
                        while (itSourceChildren.hasNext()) {
                            ((MDFObject) itSourceChildren.next()).mdfDeleteInContext();
                        }
                    } finally {
                        ((MDFOutermostPackageImpl) sourcePackage).setCheckLockState(checkLockState);
                        ((MDFOutermostPackageImpl) destPackage).operationFinished();
                    }
                    openAssociationsToChildren = Collections.emptyMap();
                    relationsSetByTargetNeedNoLock = Collections.emptyMap();
                    // A filter, when given, may prune the open-association map inside the
                    // environment before the map is taken.
                    if (mdfCopyEnvironment._openAssociationMap != null) {
                        if (assocFilterToUse != null) {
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
            // Any failure is logged and gives two empty maps instead of a partial result.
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
        // With dropPrefix false the result starts at the last dot: a.b.C gives ".C". With
        // dropPrefix true the last package segment is kept: a.b.C gives "b.C". Null comes back for
        // null input, for names without a dot or with the dot at index 0, and, with dropPrefix
        // true, for a single package segment such as b.C.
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
        // Clones one root and casts the clone to the root's interface class; null when nothing was
        // cloned.
        List<MDFObject> clones = cloneForReusage(sourcePackage, Collections.singletonList(modelRoot));
        if (!clones.isEmpty()) {
            MDFObject clone = clones.get(0);
            return (T_Result) modelRoot.mdfGetInterfaceClass().cast(clone);
        }
        return null;
    }

    public static List<MDFObject> cloneForReusage(MDFOutermostPackage destMop, List<MDFObject> modelRootObjects) {
        // Uses the default reuse clone environment of the destination package.
        return cloneForReusage(destMop, modelRootObjects, createDefaultCloneEnvironment(destMop));
    }

    public static List<MDFObject> cloneForReusage(MDFOutermostPackage destMop, List<MDFObject> modelRootObjects,
            boolean cloneExternal, boolean withContextAttributes) {
        // Adds the requested external-relation and context-attribute settings to the default
        // environment and records open associations.
        MDFObjectImpl.CloneEnvironment mdfCopyEnvironment = createDefaultCloneEnvironment(destMop);
        mdfCopyEnvironment._copyExternalRelations = cloneExternal;
        mdfCopyEnvironment._copyContextAttributes = withContextAttributes;
        mdfCopyEnvironment._fillOpenAssociationsSet = true;
        return cloneForReusage(destMop, modelRootObjects, mdfCopyEnvironment);
    }

    private static List<MDFObject> cloneForReusage(MDFOutermostPackage destMop, final List<MDFObject> modelRootObjects,
            final MDFObjectImpl.CloneEnvironment environment) {
        // Relations are not cloned root by root (_cloneRelations false); cloneRelations runs once
        // after all roots are cloned, on the last clone, with the shared environment. Rich text
        // reloading is disabled meanwhile.
        final List<MDFObject> result = new ArrayList<MDFObject>(modelRootObjects.size());
        environment._cloneRelations = false;

        ((MDFOutermostPackageImpl) destMop).runWithDisabledReloadingOfRichTexts(new ICallable<Void, RuntimeException>() {
            @Override
            public Void call() throws RuntimeException {
                MDFObject clone = null;
                for (MDFObject modelObject : modelRootObjects) {
                    clone = ((MDFObjectImpl) modelObject).mdfClone(environment);
                    result.add(clone);
                }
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
        // Default environment with external relations also copied.
        MDFObjectImpl.CloneEnvironment mdfCopyEnvironment = createDefaultCloneEnvironment(sourcePackage);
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
        // Uses the child's runtime class, not its interface class.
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
        // Keeps the child references of target whose feature type, or element type for
        // collections, is assignable from childToStart. Example: a role typed as a List of Part
        // accepts a child class that implements Part.
        Set<Reference> resultReferences = new HashSet<Reference>();

        List<Reference> references = MDFObjectUtil.getAvailableChildrenReferences(target);

        Class<?> featureType;
        MDFObjectImpl targetAsMDF = (MDFObjectImpl) target;
        for (Reference currentReference : references) {
            featureType = targetAsMDF.mdfGetFeatureType(currentReference.getName());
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
        // Null when no composite reference fits. With featureName, the fitting reference of that
        // name, or null; without one, whichever fitting reference the set yields first.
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
                returnReference = possibleCompositeReferences.iterator().next();
            }
            return returnReference;
        }
    }

    /**
     * An object is reused when its container's type has more than one instance; no container or no
     * type means not reused.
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

    /**
     * Same test as isReUsed, applied to the parent container.
     */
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
        // Includes the object itself.
        return getReUsesOfObject(modelObjectToReUse, true);
    }

    public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result modelObjectToReUse,
            boolean withSelf) {
        // All contexts are included.
        return getReUsesOfObject(modelObjectToReUse, withSelf, false);
    }

    public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result modelObjectToReUse,
            boolean withSelf, boolean includeOnlyReusesInSameContext) {
        // Context filtering, when requested, applies to container roots only.
        return getReUsesOfObject(modelObjectToReUse, withSelf, includeOnlyReusesInSameContext, false);
    }

    @SuppressWarnings("unchecked")
    public static <T_Result extends MDFObject> Set<T_Result> getReUsesOfObject(T_Result modelObjectToReUse,
            boolean withSelf, boolean includeOnlyReusesInSameContext,
            boolean reusedTitleLevelIsForRegardedToIncludedContext) {
        // For a reused object, looks in every instance of its container type for the element with
        // the same object UUID. withSelf false skips the object's own container instance.
        // includeOnlyReusesInSameContext drops reuses outside the same context, but for non-root
        // objects only when reusedTitleLevelIsForRegardedToIncludedContext is set. A reuse of a
        // different class is logged and left out. The result is read-only.
        if (isReUsed(modelObjectToReUse)) {
            Set<T_Result> allReUses = new HashSet<T_Result>();
            ComposedUUID uuidElements = ComposedUUIDParser.parseComposedUUID(modelObjectToReUse.getUUID());
            MContainer rootReUseContainer = modelObjectToReUse.mdfGetMDFContainer();
            Iterator<?> it = rootReUseContainer.mdfGetContainerType().mdfGetInstances().iterator();
            while (it.hasNext()) {
                Object nextObject = it.next();
                if (nextObject instanceof MContainerInstance) {
                    // Skip this instance when withSelf is false and it is the object's own
                    // container.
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
            // The object itself is added at the end, so it is included even if the lookup in its
            // own container found nothing.
            if (withSelf) {
                allReUses.add(modelObjectToReUse);
            }
            return Collections.unmodifiableSet(allReUses);
        } else {
            // Not reused: the object alone, or nothing.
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
        // Keeps the reuses in other instances of the container type that are in the same context
        // and whose instance's local reuse sequence equals the one in the object's UUID. There is
        // no isReUsed check first, so the object needs a container with a type.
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
    @SuppressWarnings("unchecked")
    public static <T_Result extends MDFObject> Map<MContainer<?>, Set<T_Result>> getReusesOfObjectContextSensitive(T_Result ref) {
        // Groups the same-context reuses by the parent container of their container. The object
        // itself is then put under its own parent container as a singleton, which replaces any
        // reuses grouped under that key.
        HashMap<MContainer<?>, Set<T_Result>> result = new HashMap<MContainer<?>, Set<T_Result>>();
        if (isReUsed(ref)) {
            ComposedUUID cUUID = ComposedUUIDParser.parseComposedUUID(ref.getUUID());
            MContainer<?> refContainer = ref.mdfGetMDFContainer();
            for (Object o : refContainer.mdfGetContainerType().mdfGetInstances()) {
                if (o instanceof MContainerInstance<?> && !refContainer.equals(o)) {
                    MContainerInstance<?> mci = (MContainerInstance<?>)o;
                    MDFObject reuse = mci.mdfGetElementByTypeUUID(cUUID.getObjectUUID());
                    if (reuse != null && isInSameContext(ref, reuse)) {
                        MContainer<?> reuseParentContainer = reuse.mdfGetMDFContainer().mdfGetParentContainer();
                        if (!result.containsKey(reuseParentContainer)) {
                            result.put(reuseParentContainer, new HashSet<T_Result>());
                        }
                        result.get(reuseParentContainer).add((T_Result) ref.mdfGetInterfaceClass().cast(reuse));
                    }
                }
            }
        }
        result.put(ref.mdfGetMDFContainer().mdfGetParentContainer(), Collections.singleton(ref));
        return result;
    }

    /**
     * The version id of the composed UUID selects the reusable container type; from each of its
     * instances the element with the same object UUID is taken. An unknown type gives an empty
     * set.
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
     * featureUUID selects the container type. Every contained object whose UUID has the same
     * version id as idUUID is collected, except the object whose UUID is exactly idUUID.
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
                if (idUuidVersionID.equals(reuseUuidVersionID) && !idUUID.equals(object.getUUID())) {
                    result.add(object);
                }
            }

        }
        return result;
    }

    public static void changeAttributeForAllReusesOfObjects(MDFObject ob,  String featureName ) {
        // Writes the object's current value to its other reuses only.
        changeAttributeForAllReusesOfObjects( ob, featureName, ob.mdfGetValue(featureName), false);
    }

    public static void changeAttributeForAllReusesOfObjects(MDFObject ob, String featureName, Object value) {
        // Also writes the object itself.
        changeAttributeForAllReusesOfObjects( ob, featureName, value, true );
    }

    public static void changeAttributeForAllReusesOfObjects(MDFObject ob, String featureName, Object value, boolean changeOwn) {
        // withSelf equals changeOwn, so ob is written only when changeOwn is true.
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

    /**
     * Decided by the first character of the XMI id.
     */
    public static boolean isNewObject(RefObject refObject) {
        return isNewObject(refObject.getXMIID());
    }

    /**
     * An XMI id that starts with a letter marks a new object; one starting with a digit or other
     * character does not. An empty id throws StringIndexOutOfBoundsException.
     */
    public static boolean isNewObject(String xmiID) {
        char firstChar = xmiID.charAt(0);
        return Character.isLetter(firstChar);
    }

    /**
     * True when some user holds a lock and it is not the current user; null counts as not locked.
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
        // For container roots, the objects count as same-context when their containers have the
        // same local reuse sequence and their parent containers differ but are of the same
        // container type. Example: two instances of one reused block, each with sequence 0, placed
        // under two reuses of the same parent block.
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
     * Writes a textual value into an attribute after converting it to the attribute's Java type,
     * and skips the write when the current value already matches. The current value is read with
     * authority management disabled. IllegalArgumentException for unknown attributes propagates,
     * while IllegalStateException from the write is logged and swallowed.
     */
    public static void compareAndUpdateAttributeValue(final MDFObject object, final String attributeName, String value, IModelBridge bridge) {
        Class<?> attributeType = null;
        try {
            attributeType = ((MDFFeaturedImpl) object).mdfGetFeatureType(attributeName);
        }catch (IllegalArgumentException e) {
            throw e;
        }
        boolean equal = false; // default to process value
        final MDFOutermostPackageImpl mdfOutermostPackage = (MDFOutermostPackageImpl) object.mdfGetOutermostPackage();
        Object currentValue = mdfOutermostPackage.runAuthorityManagementDisabled(new ICallable<Object, RuntimeException>() { @Override public Object call() { return object.refGetValue(attributeName); } });
        if (currentValue != null) {
            // Simple types compare by string form and dates after parsing; rich text, collections
            // and enumerations always count as changed.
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
                Log.errorMessage("unknown feature-type {0}", new Object[] {attributeType});
            }
        }
        else {
            // Without a current value, only a null new value counts as equal.
            equal = (value == null);
        }
        try {
            if (attributeType == String.class) {
                if (!equal) {
                    object.mdfSetValue(attributeName, value);
                }
            }else if (attributeType == Boolean.class) {
                if (!equal) {
                    // Null text writes false for Boolean and 0 for the number types below;
                    // malformed numbers throw NumberFormatException, which is not caught here.
                    object.mdfSetValue(attributeName, value != null ? Boolean.valueOf(value).booleanValue() : false);
                }
            }else if (attributeType == Integer.class) {
                // The "*" case (unbounded) bypasses the equality check and stores -1.
                if ("*".equals(value)) {
                    object.mdfSetValue(attributeName, new Integer(-1));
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
                // SimpleDate, BigInteger and BigDecimal are written without the equality check;
                // null writes null for SimpleDate and zero for the big number types.
                Date date = convertToDate(value);
                SimpleDate simpleDate = date != null ? new SimpleDate(date.getTime()) : null;
                object.mdfSetValue(attributeName, simpleDate);
            }else if (attributeType == BigInteger.class) {
                object.mdfSetValue(attributeName, value != null ? new BigInteger(value) : new BigInteger("0"));
            }else if (attributeType == BigDecimal.class) {
                object.mdfSetValue(attributeName, value != null ? new BigDecimal(value) : new BigDecimal(0));
            }else if (attributeType == Collection.class || attributeType == List.class) {
                List<?> list = (List<?>) object.mdfGetValue(attributeName);
                if (list == null) {
                    copyCollectionAttributes(value);
                } else if (list.size() != 0) {
                    // the next line is correctly warning, but newValue holds
                    // a comma-separated-list of some String - values. means newVal
                    // is not from same type ...
                    int i = 0;
                    for (StringTokenizer tokenizer = new StringTokenizer(value, ","); tokenizer.hasMoreTokens();) {
                        String token = tokenizer.nextToken();
                        equal = token.equals(list.get(i).toString());
                        if (equal == false) {
                            break;
                        }
                    }
                    if (equal == false) {
                        copyCollectionAttributes(value);
                    }
                }
                object.mdfSetValue(attributeName, value);
            }else {
                // Any other type is treated as a metamodel kind: the attribute's type name and the
                // text go to the bridge, which creates the value; null clears it.
                Collection<Attribute> myAttributes = getMetaClassInformation(object, Attribute.class, attributeName); // to get type;
                if (myAttributes.size() > 0) {
                    if (!equal) {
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
        // Java primitive classes, String and its subtypes, and the wrapper classes in BOXING_TYPES
        // count; BigDecimal, Date and enumeration types do not.
        if (attributeType.isPrimitive() || String.class.isAssignableFrom(attributeType)
                || BOXING_TYPES.contains(attributeType))
            return true;
        return false;
    }

    /**
     * Splits on commas; StringTokenizer drops empty tokens, so "a,,b" gives [a, b].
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
        // A UUID that cannot be parsed is logged and returned unchanged.
        try {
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
        // Looks the UUID up directly first. If that fails, its context UUID selects a reused
        // container instance, and the contained element with the same object UUID is returned, or
        // null.
        MDFObject object = outermostPackage.getElementByUUID(uuid);
        if (object == null) {
            ComposedUUID cUUID = ComposedUUIDParser.parseComposedUUID(uuid);
            MContainerInstance<?> reuseInstance = outermostPackage.getReusedContainerByUUID(cUUID.getContextUUID());
            if (reuseInstance != null) {
                Iterator<?> iterator = reuseInstance.mdfGetContained().iterator();
                while (iterator.hasNext()) {
                    MDFObject nestedElement = (MDFObject) iterator.next();
                    ComposedUUID nestedUUID = ComposedUUIDParser.parseComposedUUID(nestedElement.getUUID());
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
        // An array copy is iterated because setUUIDForContainer removes and re-adds instances in
        // the package's registry during the loop.
        MContainerInstance<?>[] containers = containerInstances.toArray(new MContainerInstance<?>[containerInstances.size()]);
        for (MContainerInstance<?> instance : containers){
            // '--> they get the same version UUID like their "RootArtifacts"
            if (instance.mdfGetRoot() == null) {
                Log.warning("container-instance {0}:{1} has no root-artifact. Unable to harmonize.", new Object[] {instance.mdfGetName(), instance.getUUID()});
                continue;
            }
            // Each instance takes its root's type UUID; the contained objects are updated without
            // recursion.
            String containerInstanceUUID = ((MDFObject)instance.mdfGetRoot()).mdfGetTypeUUID();
            setUUIDForContainer(mdfOutermostPackage, instance, containerInstanceUUID, false);
        }
    }

    public static void createNewReusageUUIDs(MDFOutermostPackage mdfOutermostPackage) {
        // now set unique UUID's for the ContainerInstances (Reuseges)
        Collection<?> containerInstances = mdfOutermostPackage.getReusedContainers();
        // Array copy for the same reason as in unifyReusageUUIDs; each instance gets a fresh
        // random UUID.
        MContainerInstance<?>[] containers = containerInstances.toArray(new MContainerInstance<?>[containerInstances.size()]);
        for (MContainerInstance<?> instance : containers){
            setUUIDForContainer(mdfOutermostPackage, instance, UUIDFactory.createUUID(), false);
        }
    }

    /** creates new UUID's for every reusable container type and all of its container instances.
     * Branch and revision of the container types are reset.
     * @param mdfOutermostPackage
     */
    public static void createNewUUIDs(MDFOutermostPackage mdfOutermostPackage) {
        // The list is copied because each type is removed and re-added. Each container type loses
        // branch and revision, gets a new UUID and is registered again; then each of its instances
        // gets a new UUID with recursive updates of the contained objects.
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
        // The instance must be out of the registry while its UUID changes, so it is added back
        // under the new key.
        mci.setUUID(uuid);
        mdfOutermostPackage.addReusedContainer(mci);

        // and now recursively go through the Uuid-chain
        Iterator<?> iterator = mci.mdfGetContained().iterator();
        // recursive is passed on to the UUID update of each contained object.
        while (iterator.hasNext()) {
            MDFObject mdfObject = (MDFObject) iterator.next();
            ((MDFObjectImpl)mdfObject).mdfUpdateUUIDForContainer(recursive);
        }
    }
    /** gets all elements with same version-uuid (for simplicity we say "same exact type")
     * from reuse-containers.
     */
    public static Collection<MDFObject> getAllInstancesForUUID(MDFOutermostPackage wpaOutermostPackage, String typeUUID) {
        // The version id of typeUUID selects the reusable container type; every object of every
        // instance is added, so all reuses and their contents are included. An unknown type gives
        // an empty list.
        Collection<MDFObject> elements = new ArrayList<MDFObject>();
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
        // Only for packages with reusable container support. Walks all descendants, traces those
        // whose container has no type, and continues below them.
        if (!object.mdfGetOutermostPackage().hasReusableContainerSupport())
            return;
        for (MDFObject elementItem : object.mdfGetElementContents()) {
            if (elementItem.mdfGetMDFContainer().mdfGetContainerType() == null) {
                Log.trace("{0} has container without type, UUID {1}", new Object[] {elementItem, elementItem.getUUID()});
            }
            checkContainer(elementItem);
        }
    }

    /**
     * Traces possible container roots whose container has no parent container, once per metaclass;
     * checkedClasses remembers the metaclasses already checked, across calls if the caller passes
     * the same set.
     */
    public static void checkContainerHierarchy(MDFObject object, Set<RefObject> checkedClasses) {
        if (!object.mdfGetOutermostPackage().hasReusableContainerSupport())
            return;
        for (MDFObject elementItem : object.mdfGetElementContents()) {
            // only check if the class had not been checked before
            if (elementItem.mdfGetMDFContainer().mdfGetParentContainer() == null && !checkedClasses.contains(elementItem.refMetaObject())) {
                checkedClasses.add(elementItem.refMetaObject());
                if (elementItem.mdfIsPossibleMDFContainerRoot()) {
                    // The message reads the element's container, so such an element must have one.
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
        // Groups every object in the package's UUID map by its type UUID.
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

    /**
     * True when the referenced end, the far side of featureName, is composite, i.e. the feature
     * leads to the container. An unknown feature gives a null reference and a
     * NullPointerException.
     */
    public static boolean isOppositeCompositeRelation( MDFObject object, String featureName ){
        return getReferenceByName(object, featureName).getReferencedEnd().getAggregation().equals(AggregationKindEnum.COMPOSITE);
    }
    /**
     * Order flag of the reference's multiplicity; an unknown feature throws NullPointerException.
     */
    public static boolean isReferenceOrdered( MDFObject refObj, String featureName )
    {
        Reference refObjRef = getReferenceByName(refObj, featureName);
        return refObjRef.getMultiplicity().isOrdered();
    }

    /**
     * True when the object's own end of the association is composite, i.e. featureName leads to
     * children.
     */
    public static boolean isCompositeRelation(MDFObject object, String featureName){
        return AggregationKindEnum.COMPOSITE.equals(getOppositeAssociationEnd(getReferenceByName(object, featureName).getReferencedEnd()).getAggregation());
    }
    /**
     * The container's UUID is passed as context only for container instances. Revision and branch
     * come from the container type when there is one, and the local reuse sequence is passed only
     * for composed UUIDs, 0 otherwise.
     */
    public static String composeUUID(MContainer<?> containerMDFObjectImpl, boolean isCompsedUUID, String uuid){
        return ComposedUUIDParser.composeUUID(containerMDFObjectImpl instanceof MContainerInstance ? containerMDFObjectImpl.getUUID() : null, isCompsedUUID, uuid, (containerMDFObjectImpl.mdfGetContainerType() == null ? null : containerMDFObjectImpl.mdfGetContainerType().mdfGetRevision()), (containerMDFObjectImpl.mdfGetContainerType() == null ? null : containerMDFObjectImpl.mdfGetContainerType().mdfGetBranch()), (isCompsedUUID ? containerMDFObjectImpl.mdfGetLocalReuseSequence() : 0));
    }

    /**
     * Writes val as four digits with leading zeros, so 7 gives 0007; val must be between 0 and
     * 9999.
     */
    private static void appendToStringWithLeadingZero4(int val, StringBuilder buffer) {
        buffer.append(NUMS[val / 1000]); // 0-9
        buffer.append(NUMS[(val % 1000) / 100]); // 0-9
        buffer.append(NUMS[(val % 100) / 10]); // 0-9
        buffer.append(NUMS[val % 10]); // 0-9
    }

    /**
     * Three digits with leading zeros, so 45 gives 045; val must be between 0 and 999.
     */
    private static void appendToStringWithLeadingZero3(int val, StringBuilder buffer) {
        buffer.append(NUMS[val / 100]); // 0-9
        buffer.append(NUMS[(val % 100) / 10]); // 0-9
        buffer.append(NUMS[val % 10]); // 0-9
    }

    /**
     * Two digits with leading zeros, so 5 gives 05; val must be between 0 and 99.
     */
    private static void appendToStringWithLeadingZero2(int val, StringBuilder buffer) {
        buffer.append(NUMS[val / 10]); // 0-9
        buffer.append(NUMS[val % 10]); // 0-9
    }

    /**
     * Builds the layout yyyy/MM/dd HH:mm:ss,SSS +0000 field by field in UTC, the same layout that
     * parseDate and DATE_TIME_FORMATTER read. A null date gives null.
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
        // Calendar months start at 0, hence the +1.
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
        // The calendar is always UTC, so the zone text is fixed.
        buffer.append(" +0000");
        return buffer.toString();
    }

	
	public static final synchronized Date convertToDate(String dateString) {
		// Null or empty text gives null. Otherwise it tries, in order, parseDate's fixed layout,
		// the UTC formatter with the same layout, day.month.year hour:minute, and day.month.year.
		// Text that none of them accepts gives new Date(0), the epoch, not null.
		if (dateString == null || dateString.isEmpty()) {
			return null;
		}
		try{
			// parseDate also throws runtime exceptions for short or non-numeric text, so catching
			// Exception lets all such cases fall through to the formatters.
			return parseDate(dateString);
		}catch(Exception e){
			try {
				return DATE_TIME_FORMATTER.parse(dateString);
			} catch (java.text.ParseException e1) {
				try {
					return DATE_TIME_FORMATTER_OLD_DATE.parse(dateString);
				} catch (java.text.ParseException e2) {
					//check for "old" date 
					try {
						return DATE_TIME_FORMATTER_OLD_DATE2.parse(dateString);
					} catch (java.text.ParseException e3) {
						return new Date(0);
					}
				}
			}
		}
	}
	// Parses fixed-position timestamps with milliseconds and the time zone "+0000"
	public static Date parseDate(String dateString) throws ParseException {
		// Reads fixed positions: year 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15, second
		// 17-18, then milliseconds from position 20 up to the next space, then the zone. The
		// separator characters are not checked. Text shorter than 19 characters throws
		// StringIndexOutOfBoundsException.
		int yearVal = Integer.valueOf(dateString.substring(0, 4));
		int monthVal = Integer.valueOf(dateString.substring(5, 7)) - 1; // zero-based month
		int dayVal = Integer.valueOf(dateString.substring(8, 10));
		int hourVal = Integer.valueOf(dateString.substring(11, 13));
		int minuteVal = Integer.valueOf(dateString.substring(14, 16));
		int secondVal = Integer.valueOf(dateString.substring(17, 19));
		// indexOf gives -1 when no space follows position 20, which fails the check.
		int secondEnd = dateString.indexOf(" ", 20);
		if(secondEnd < 20) {
			throw new ParseException(dateString, 20);
		}
		// The milliseconds are read as an integer, so ",42" means 42 ms, not 420; convertToString
		// always writes three digits.
		int millisVal = Integer.valueOf(dateString.substring(20, secondEnd));
		if("+0000".equals(dateString.substring(secondEnd + 1)) == false) { // the only time zone we can parse
			throw new ParseException(dateString, secondEnd);
		}
		GregorianCalendar calendar = new GregorianCalendar();
		// clear() zeroes every field, milliseconds included, before the values are set.
		calendar.clear();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.set(yearVal, monthVal, dayVal, hourVal, minuteVal, secondVal);
		// Zero milliseconds are already cleared, so only positive values need setting.
		if(millisVal > 0) {
			calendar.set(Calendar.MILLISECOND, millisVal);
		}
		return calendar.getTime();
	}

	/**
	 * Sucht den index an welchem das uebergebene Element in der liste seines Vaters ist, (Liste die ueber die composite relation darauf zeigt)
	 * 
	 * @param object
	 *            das Element welches sich die position im parent merken moechte
	 * @return die position in der liste und -1 wenn das objekt kein parent
	 *         hat oder sich im parent nicht in einer composite liste befindet.
	 */
	public static int getIndexOfChildInParentCompositeRelation(MDFObject object) {
		// -1 when there is no container, when the composite role is single-valued, or when the
		// object is not in the list.
		MDFObject parent = (MDFObject) object.refImmediateComposite();
		if (parent != null) {
			Object value = parent.mdfGetValue(object.mdfGetImmediateCompositeAttribute());
			if (value instanceof List) {
				List parentCompositeList = ((List) value);
				return parentCompositeList.indexOf(object);
			}
		}
		return -1;
	}

	/**
	 * erstellt rekursiv einen elementCounter ueber das interface klassennamen
	 * @param elementCounter
	 * @param containerRoot
	 * @param container 
	 */
	private static void recursivlyBuildElementCounter(final ElementCounter<Class<? extends MDFObject>> elementCounter, final MDFObject containerRoot, final MContainerInstance<?> container){
		// Counts the root and each descendant by interface class while they belong to the given
		// container instance and are synced; the first element outside stops the descent below it.
		if (container.mdfGetContained().contains(containerRoot) 
				&& ((MDFObjectImpl)containerRoot).mdfIsSyncedArtefact()) {
			elementCounter.add(containerRoot.mdfGetInterfaceClass().asSubclass(MDFObject.class));
		}else{
			return;
		}
		for (MDFObject childObject : containerRoot.mdfGetElementContents()){
			recursivlyBuildElementCounter(elementCounter, childObject, container);
			
		}
	}
	
	/**
	 * Es wird zu jedem gefundenen Containertyp nur eine Instanz der übergebenen Collection in deren
	 * Eintrag uebernommen.
	 * 
	 * @param <T>			der Typ der Objekte
	 * @param objectList
	 * @return			gibt eine Liste zurueck fuer welche gilt: Es ist von jedem Containertyp maximal eine Instanz vorhanden.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends MDFObject> Set<T> filterMultipleReusesFromCollection(Collection<T> objectList) {
		// Keeps the first object per container type in iteration order. Objects whose container
		// has no type share the null key, so only one of them is kept.
		Set<T> filteredObjectList = new HashSet<T>();
		Set<MContainerType> containers = new HashSet<MContainerType>();
		for (T object : objectList) {
			MContainerType objectContainerType = ((MContainer)object.mdfGetMDFContainer()).mdfGetContainerType();
			if (containers.add(objectContainerType)) {
				filteredObjectList.add(object);
			}
		}
		return filteredObjectList;
	}
	

	/**
	 * Method to map a UUID or ContTypeUUID or ObjectUUID to its real MDFObject
	 * @param uuid to fetch the MDFObject from this container or container type
	 * @param mdfop 
	 * @return The corresponding MDFObject to this UUID or containerUUID or objectUUID
	 */
	public static MDFObject getMDFObjectByContainerAndTypeUUID(String uuid, MDFOutermostPackage mdfop){
		// Direct lookup first; otherwise the context UUID selects a reused container instance and
		// the contained element with the same object UUID is returned. A composed UUID without an
		// object UUID yields null.
		MDFObject object = mdfop.getElementByUUID(uuid);
		if (object == null) {
			ComposedUUID composedUUID= ComposedUUIDParser.parseComposedUUID(uuid);
			MContainerInstance<?> containerInstance = mdfop.getReusedContainerByUUID(composedUUID.getContextUUID());
			if (containerInstance != null) {
				Collection<?> containerInstanceContained = containerInstance.mdfGetContained();
				if (composedUUID.getObjectUUID() != null) {
					for (Iterator<?> containedIterator = containerInstanceContained.iterator(); containedIterator.hasNext();) {
						MDFObject containedObject = (MDFObject) containedIterator.next();
						ComposedUUID composedUUIDContained= ComposedUUIDParser.parseComposedUUID(containedObject.getUUID());
						if (composedUUID.getObjectUUID().equals(composedUUIDContained.getObjectUUID())) {
							return containedObject;
						}
					}
				}
			}
		}
		return object;
	}

	/**
	 * Verwendet den standard branch name
	 * @param p_Object
	 */
	public static final IStatus createInitialRevisionAndVariant(MDFObject p_Object){
		// Uses "-" as the initial branch name.
		return createInitialRevisionAndVariant(p_Object, "-");
	}
	
	/**
	 * Weist dem in Arbeitversion befindlichen Artifact eine inizielle Version und einen inizielle Branch zu.
	 * @param p_Object
	 * @param p_initialBranch
	 */
	public static final IStatus createInitialRevisionAndVariant(MDFObject p_Object, String p_initialBranch){
		//check if the necessairy information can be set to the artifact
		IStatus checkStatus = checkArtifactForInitialRevisionAndVariant(p_Object);
		// A WARNING from the check means revision and branch already exist: only the UUIDs of the
		// container's contents are refreshed, and the warning is returned. A CANCEL is returned at
		// once.
		if (!checkStatus.isOK()) {
			if (checkStatus.getSeverity() == IStatus.WARNING) {
				//we need to change the UUID's so the object is reconnected with the project again
				for (MDFObject containedElement : p_Object.mdfGetMDFContainer().mdfGetContained()) {
					((MDFObjectImpl)containedElement).mdfUpdateUUIDForContainer();
				}
			}
			return checkStatus;
		}

		// evaluate the branch used if inherited from parent
		MDFObject parentObject = p_Object.refImmediateComposite();
		String initialBranchName = p_initialBranch;
		// With the default branch, a new object under a parent that has a branch takes the name
		// mapped to the parent's branch UUID, unless that name is missing or "-".
		if (parentObject != null &&		
				"-".equals(p_initialBranch)) {
			if(p_Object.refIsNewObject()){
				String parentBranch = parentObject.mdfGetBranch();	
				if (parentBranch != null) {
					String parentRootUUID = p_Object.mdfGetOutermostPackage().getBranchesUuid2NameMap().get(parentBranch);
					if (parentRootUUID != null && !p_initialBranch.equals(parentRootUUID)) {
						if(!"-".equals(parentRootUUID)){
							initialBranchName = parentRootUUID;
						}
					}
				}					
			}
		}
		
		// The object UUID of the root becomes its branch UUID, registered under the chosen name
		// before the morph.
		final String rootObjectUUID = ComposedUUIDParser.extractObjectUUID(p_Object.getUUID());
		p_Object.mdfGetOutermostPackage().addBranchUuid2Name(rootObjectUUID, initialBranchName);
		
        p_Object.mdfMorphToRevisionBranch(new MDFObject.IRevisionIncrementor() {
                @Override
                public String incrementRevision(String p_oldRevision) {
                    // Keeps an existing revision and starts a missing or empty one at "0".
                    if (p_oldRevision == null || p_oldRevision.equals("")) {
                        return "0";
                    } else {
                        return p_oldRevision;
                    }
                }       
        }, rootObjectUUID, true, false);

        return Status.OK_STATUS;
	}
	
    /**
     * Set an initial revision to this object
     */
    public static final IStatus createInitialRevision(MDFObject p_Object) {
        // Only for container roots in packages with reusable container support, and only when no
        // revision is set yet; the branch passed is null.
        if (p_Object.mdfGetOutermostPackage().hasReusableContainerSupport() && p_Object.mdfIsMDFContainerRoot()) {
            ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(p_Object.getUUID());
            if(uuid.getRevision() == null) {
                p_Object.mdfMorphToRevisionBranch(NEW_BRANCH_REVISION_INCREMENTOR, null, true, false);
            }
        }
        return Status.OK_STATUS;
    }
	
    /**
     * Weist dem in Arbeitversion befindlichen Artifact eine inizielle Version zu
     * @param p_Object
     * @param p_initialBranch
     */
    public static final IStatus setInitialRevisionAndVariant(MDFObject p_Object, String p_initialBranch){
        //check if the necessairy information can be set to the artifact
        IStatus checkStatus = checkArtifactForInitialRevisionAndVariant(p_Object);
        // Same checks as createInitialRevisionAndVariant, but any non-OK status is returned
        // without refreshing UUIDs; then revision "0" and the given branch are set.
        if (!checkStatus.isOK()) {
            return checkStatus;
        }
        p_Object.mdfMorphToRevisionBranch(NEW_BRANCH_REVISION_INCREMENTOR, p_initialBranch, true, false);
        return Status.OK_STATUS;
    }
	
	/**
	 * checks if the current artifact in work can be set to revision and variant
	 * @param p_Object
	 */
	private static IStatus checkArtifactForInitialRevisionAndVariant(MDFObject p_Object){
		// CANCEL for null objects, objects without a UUID and non-roots; WARNING when the UUID
		// already holds a non-empty revision and a branch; OK otherwise, including a revision
		// without a branch.
		if (p_Object == null || p_Object.getUUID() == null) {
			return Status.CANCEL_STATUS;
		}
		if (!p_Object.mdfIsMDFContainerRoot()) {
			return Status.CANCEL_STATUS;
		}
		
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(p_Object.getUUID());
		
		if (uuid.getRevision() != null && !uuid.getRevision().isEmpty() && uuid.getBranchUUID() != null) {
			return new Status(IStatus.WARNING, "unknown", "initial branch and revision existing");
		}
		
		return Status.OK_STATUS;
	}

	/**
	 * finds Objects which are ContextFreezingPoints and are
	 * located in the subtree of the changedObject
	 * @param changedObject This is the potential ancestor of the searched Objects
	 * @return a collection of MDFObjects which refer to all MDFObjects in the
	 * subtree of changedObject which are ContextFreezingPoints
	 */
	public static List<MDFObject> getCheckedOutContextFreezingPointChildren(MDFObject changedObject) {
		// Collects every descendant that is a context freezing point; checkout state is not tested
		// here, setChildrenContextFreezingPoint tests it per child.
		List<MDFObject> children = new ArrayList<MDFObject>();
		getAllChildrenRecursive(changedObject, children);
		List<MDFObject> contextFreezingPointChildren = new ArrayList<MDFObject>();
		for (MDFObject child : children) {
			if (child.mdfIsContextFreezingPoint()) {
				contextFreezingPointChildren.add(child);
			}
		}
		return contextFreezingPointChildren;
	}
	
	/**
	 * Searches all parents until it finds a Object which is a ContextFreezingPoint
	 * @param changedObject This is the child object
	 * @return the first parent-object which is a ContextFreezingPoint or null if none is found
	 */
	public static MDFObject getContextFreezingPointParent(MDFObject changedObject) {
		// Strict ancestors only; the object itself is not considered.
		MDFObject parent = changedObject.refImmediateComposite();
		while (parent != null) {
			if (parent.mdfIsContextFreezingPoint()) {
				return parent;
			}
			parent = parent.refImmediateComposite();
		}
		return null;
	}
	
	/**
	 * Set all ContextFreezingPoint - children of the changedObject to isContextFreezingPoint
	 * @param changedObject the Object, which's children should be changed
	 * @param isContextFreezingPoint the new value
	 */
	public static void setChildrenContextFreezingPoint(MDFObject changedObject, boolean isContextFreezingPoint) {
		List<MDFObject> children = getCheckedOutContextFreezingPointChildren(changedObject);
		for (MDFObject child : children) {
			// Only checked-out children change; the others keep their flag.
			if (child.mdfIsCheckedOut()){
				child.mdfSetContextFreezingPoint(isContextFreezingPoint);
			}
		}
	}
	
	/**
	 * Check if the object is allowed to be changed. If the object is not a ContextFreezingPoint, check only
	 * if the ContextFreezingPoint - parent is CheckedIn. If it is a ContextFreezingPoint, check first
	 * if the Object is CheckedIn. If it is, do as above, if not, check, if the ContextFreezingPoint given
	 * to is a parentObject is CheckedIn - if it is, changes ARE allowed. The given Object should be the object,
	 * which is to be changed
	 * @param changedObject The Object, which is to be changed
	 * @return <code>true</code> if the changedObject may be changed, false otherwise
	 */
	public static boolean areContextAttributeChangeable(MDFObject changedObject, String attrName) {
		// A freezing-point attribute on an object that is not checked out is never changeable.
		// Otherwise the nearest freezing-point ancestor decides through its checkout state, and
		// without one the object's own checkout state decides.
		if (changedObject.mdfIsContextFreezingPointAttribute(attrName) && !changedObject.mdfIsCheckedOut()) {
			//change is not allowed for potentialContextFreezingPoint which is not checkedOut
			return false;
		}
		
		MDFObject parent = getContextFreezingPointParent(changedObject);
		if (parent != null) {
			return parent.mdfIsCheckedOut();
		}else {
			return changedObject.mdfIsCheckedOut();
		}
	}
	
	/**
	 * Removes the object from any reuse, resulting in a renaming of every container including this root object
	 * @param p_object
	 */
	public static void releaseObjectFromReuses(MDFObject p_object) {
	    // Null and non-reused objects are left alone. Child containers are released first, depth
	    // first, so nested reuses get their own types before the parent's.
	    if (p_object == null) {
	        return;
	    }
	    if (isReUsed(p_object) == false) {
	        return;
	    }
	    
	    // release all reused child containers as well
	    for (MContainer child : p_object.mdfGetMDFContainer().mdfGetChildContainer()) {
	        releaseObjectFromReuses(child.mdfGetRoot());
	    }
	    
        MDFOutermostPackage mdfOutermostPackage = p_object.mdfGetOutermostPackage();
	    MContainerType oldType = p_object.mdfGetMDFContainer().mdfGetContainerType();
	    // We need all reuses including p_object to update the references to new WCAs
	    Set<MDFObject> allReuses = getReUsesOfObject(p_object, true, true);
	    
	    // The cloned type receives its new UUID only after all instances have moved, and is
	    // registered once.
	    MContainerType newType = oldType.clone();
	    String newUUID = UUIDFactory.createUUID();
	    
	    // Move all reuses to a new ContainerType, rekey the ReusedContainers
	    for (MDFObject currentReuse : allReuses) {
	        // Each selected reuse's instance leaves the package registry and the old type and
	        // joins the new one; reuses excluded by the same-context filter stay with the old
	        // type.
	        MContainerInstance<?> currentContainer = (MContainerInstance<?>) currentReuse.mdfGetMDFContainer();
	        mdfOutermostPackage.removeReusedContainer(currentContainer);
	        ((MContainerTypeImpl)oldType).mdfRemoveInstance(currentContainer);
	        newType.mdfAddInstance(currentContainer);
	    }
        newType.setUUID(newUUID);
	    mdfOutermostPackage.addReusableContainer(newType);
	    
	    // Update WCAs so that they point to the respective reused contained
	    for (MDFObject currentReuse : allReuses) {
            ((MDFObjectImpl) currentReuse).mdfUpdateUUIDForContainer(true);
        }
	}
	
	/**
	 * Checks whether a specified object is in the containment hierarchy of another object
	 * 
	 * @param containee	Containment hierarchy to be near specified {@code containee}
	 * @param container	The top most container that is suspected to contain specified {@code containee}
	 * @return True if {@code container} contains {@code containee}, false otherwise
	 */
	public static boolean isOnPathToRoot(MDFObject containee, MDFObject container) {
		// Walks up from container, container itself included, comparing by identity, so the result
		// is true when containee is container or one of container's ancestors.
		MDFObject parent = container;
		while(parent != null) {
			if(parent == containee) {
				return true;
			}
			parent = parent.refImmediateComposite();
		}
		return false;
	}
	
	/**
	 * Returns all the parents from this object.
	 * to guarantee that the parents are received in a specific order, use this method instead of {@link #getAllParents(MDFObject)}
	 * @param mdfObject
	 */
	public static List<MDFObject> getAllParentsStableOrder(MDFObject mdfObject) {
		// Nearest parent first, root last; the object itself is not included.
		List<MDFObject> retValue = new ArrayList<MDFObject>();
		MDFObject parent = mdfObject.refImmediateComposite();
		while (parent != null) {							
			retValue.add(parent);
			parent = parent.refImmediateComposite();
		}
		return retValue;
	}
	
	/**
	 * Alle elternknoten laden.
	 * @return eine menge mit allen elternknoten
	 */
	public static Set<MDFObject> getAllParents(MDFObject mdfObject) {
		// The same ancestors as getAllParentsStableOrder, collected in a set without order.
		Set<MDFObject> retValue = new HashSet<MDFObject>();
		MDFObject parent = mdfObject.refImmediateComposite();
		while (parent != null) {							
			retValue.add(parent);
			parent = parent.refImmediateComposite();
		}
		return retValue;
	}
	
	/**
	 * Gets the generated interfaceClass from {@link RefObject}
	 * 
	 * @param refObject is a RefObject, which provides the information for the interfaceClass
	 * @return this method returns the interfaceClass as {@link Class}
	 */
	@SuppressWarnings("unchecked")
	public static <T_RefObject extends RefObject> Class<? extends T_RefObject> getInterfaceClass(T_RefObject refObject){
		// Null gives null; otherwise refObject must be an MDFObject.
		if (refObject == null) return null;
		return (Class<? extends T_RefObject>) ((MDFObject) refObject).mdfGetInterfaceClass();
	}

	/**
	 * returns element from mdf removed Uuid.
	 * 
	 * @param uuid
	 * @param outermostPackage
	 * @deprecated use getObjectByVersionLessUUID instead.
	 */
	@Deprecated
	public static MDFObject getElementByUUIDWithoutRevision(String uuid, MDFOutermostPackage outermostPackage) {
		// Note the swapped argument order of the delegate.
		return getObjectByVersionLessUUID(outermostPackage, uuid);
	}

	/**
	 * Key true lists core objects and key false boundary objects that have an ancestor in the core
	 * or the boundary; a key is absent when no object qualifies.
	 */
	public static Map<Boolean, List<RefObject>> getChildrenReferencedInReuseUnit(MDFReuseUnit mdfReuseUnit) {	
		Map<Boolean, List<RefObject>> result = new HashMap<Boolean, List<RefObject>>();
		Collection<MDFObject> coreRefObjects = mdfReuseUnit.mdfGetReuseUnitCore();
		Collection<MDFObject> boundaryRefObjects = mdfReuseUnit.mdfGetReuseUnitBoundary();
		getChildrenReferencedInReuseUnit(result, coreRefObjects, boundaryRefObjects, true);
		getChildrenReferencedInReuseUnit(result, boundaryRefObjects, coreRefObjects, false);
		return result;
	}
	
	private static void getChildrenReferencedInReuseUnit(
			Map<Boolean, List<RefObject>> result,
			Collection<MDFObject> sourceRefObjects,
			Collection<MDFObject> otherRefObjects, 
			boolean isSourceCore) {		
		// An object is added once per qualifying ancestor, so an object with two such ancestors
		// appears twice.
		for(MDFObject refObject : sourceRefObjects) {
			for (MDFObject parent : getAllParents(refObject)) {
				if (sourceRefObjects.contains(parent) || otherRefObjects.contains(parent)) {
					List<RefObject> list = result.get(isSourceCore);
					if (list == null) {
						list = new ArrayList<RefObject>();
						result.put(isSourceCore, list);
					}
					list.add(refObject);
				}
			}
		}		
	}

	public static Collection<String> getXmiIdFromObjects(Collection<? extends RefObject> refObjects) {
		// Initial capacity of size*4/3+1 holds all ids without rehashing at the default load
		// factor 0.75; duplicate ids merge.
		Set<String> xmiIds = new HashSet<String>(refObjects.size()*4/3+1);
		for (RefObject refObject : refObjects) {
			xmiIds.add(refObject.getXMIID());
		}
		return xmiIds;
	}
	
	/**
	 * Verfifies if the given {@code checkedRefObject} is a valid child with respect to the
	 * specified {@code parrentToCheck}.
	 * 
	 * An object is a valid child if there exists a relation such that the object is reusable.
	 *  
	 * @param parrentToCheck
	 * @param checkedRefObject
	 * 
	 * @return True if {@code checkedRefObject} is a valid child of {@code parrentToCheck},
	 * {@code false} otherwise
	 */
	@SuppressWarnings("unchecked")
	public static boolean isReusableChild(MDFObject parrentToCheck, MDFObject checkedRefObject) {
		// Only GIllegalModelAccessException means not reusable here; any other exception
		// propagates.
		try {
			parrentToCheck.checkForReuseInHierarchy(checkedRefObject);
		} catch (GIllegalModelAccessException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true, if both objects are reuses of each other.
	 * 
	 * @param object
	 * @param otherObject
	 */
	public static boolean isReuse(final MDFObject object, MDFObject otherObject) {
		// Two objects are reuses when their containers have the same container type, compared with
		// equalsSafely; an object without a container never is.
		MContainer objectContainer = object.mdfGetMDFContainer();
		if (objectContainer != null) {
			MContainer reuseContainer = otherObject.mdfGetMDFContainer();
			if (reuseContainer != null) {
				return ObjectUtils.equalsSafely(objectContainer.mdfGetContainerType(), reuseContainer.mdfGetContainerType());
			}
		}
		return false;
	}

	/**
	 * Is that object a parent of given elementToSearch.
	 * @param objectToSearch
	 * @param elementToSearch
	 */
	public static boolean isParent(MDFObject objectToSearch, MDFObject elementToSearch) {
		// Strict ancestor test by identity; an object is not its own parent.
		MDFObject parent = elementToSearch.refImmediateComposite();
		while (parent != null) {
			if (parent == objectToSearch) {return true;}
			parent = parent.refImmediateComposite();
		}
		return false;
	}	

	/**
	 * Parent of the type wird gesucht.
	 * @param resultClass
	 * @return den parent des typs
	 */
	@SuppressWarnings("unchecked")
	public static <T_Result extends MDFObject> T_Result getParent(MDFObject object, Class<T_Result> resultClass) {
		// Nearest ancestor whose interface class equals resultClass exactly; subtypes do not
		// match. Without a match the cast of null gives null.
		MDFObject parent = object.refImmediateComposite();
		while (parent != null) {
			if (parent.mdfGetInterfaceClass().equals(resultClass)) {
				break;
			}
			parent = parent.refImmediateComposite();
		}
		return resultClass.cast(parent);
	}
	
	
	/**
	 * Collects recursively all child reuse units.
	 * 
	 * @param reuseUnit
	 *            the reuseUnit to start collection
	 * @param reuseUnits
	 *            the possible old content of this list.
	 */
	public static void collectAllChildReuseUnits(MDFReuseUnit reuseUnit, Collection<MDFReuseUnit> reuseUnits) {
		// Pre-order: each unit is added before the units it contains.
		reuseUnits.add(reuseUnit);		
		for (MDFReuseUnit mdfReuseUnit : reuseUnit.mdfGetContainedReuseUnits()) {
			collectAllChildReuseUnits(mdfReuseUnit, reuseUnits);
		}		
	}

	  /**
	   * Labels as strings, in getLabels order.
	   */
	  public static String[] getEnumValues(EnumerationType enumType)	{
	      List<String> list = Generifier.cast(String.class, enumType.getLabels());
	      return list.toArray(new String[list.size()]);
	  }
	  
      /**
       * Pairs each label with its localized name, in label order.
       */
      public static List<Pair<String, String>> getEnumValuesWithNLS(EnumerationType enumType)  {
          // Get the elements of an enum type
          Object[] enumValues = getEnumValues(enumType);
          List<Pair<String, String>> enumElementList = new ArrayList<Pair<String, String>>(enumValues.length);
          for (Object enumValue : enumValues) {
              String key = (String) enumValue;
              String nls = enumType.refNLSName(key);
              enumElementList.add(new Pair<String, String>(key, nls));
          }
          return enumElementList;
      }

  	/**
  	 * Ermittelt den Namen der Relation von einem Objekt zu einem anderen.
  	 * @param fromObject Objekt von welchem die Relation ausgeht.
  	 * @param toObject Objekt zu welchem die Relation geht.
  	 * @return Name der Relation von 1.) -> 2.)
  	 */
  	public static Pair<String, String> getRelationName(
  			RefObject fromObject, RefObject toObject) {
  		// Searches fromObject's references for an association where fromObject's role reaches
  		// toObject and toObject's opposite role reaches back to fromObject. Returns (fromObject's
  		// role, toObject's role), or null. List-valued roles match when the list contains the
  		// other object by identity.
  		Collection<Reference> refs = getAllReferences((MofClass) fromObject
  				.refMetaObject());

  		for (Reference ref : refs) {
  			final AssociationEnd secondEnd = ref.getReferencedEnd();
  			AssociationEnd firstEnd = getExposedEnd(ref, secondEnd);
  			if (firstEnd != null) {
  				String firstEndName = firstEnd.getName();
  				String secondEndName = secondEnd.getName();

  				if (fromObject.refHasRole(secondEndName)
  						&& toObject.refHasRole(firstEndName)) {
  					Object firstEndOfLinkValue = fromObject.refGetValue(secondEndName);
  					// A list value is replaced by its identical element so that the equals test
  					// below also works for multi-valued roles; without such an element the list
  					// itself is compared.
  					if (firstEndOfLinkValue instanceof MDFFeatureListWrapper) {					
  						for (Object subline : ((MDFFeatureListWrapper)firstEndOfLinkValue)) {
  							if (subline == toObject) {
  								firstEndOfLinkValue = subline;
  								break;
  	  						}
  						}
  					}
  					Object secondEndOfLinkValue = toObject.refGetValue(firstEndName);
  					if (secondEndOfLinkValue instanceof MDFFeatureListWrapper) {
  						for (Object subline : ((MDFFeatureListWrapper)secondEndOfLinkValue)) {
  							if (subline == fromObject) {
  								secondEndOfLinkValue = subline;
  								break;
  	  						}
  						}
					}
  					if (toObject.equals(firstEndOfLinkValue)
  							&& fromObject.equals(secondEndOfLinkValue)) {
  						return new Pair<String, String>(secondEndName, firstEndName);
  					}
  				}
  			}
  		}
  		return null;
  	}
  	
  	/**
  	 * Returns the other end of the association: all ends minus referenceEnd, taking the first that
  	 * remains.
  	 */
  	public static AssociationEnd getExposedEnd(Reference reference, 
  			AssociationEnd referenceEnd) {
  		Association association = (Association) referenceEnd.getContainer();
  		List<AssociationEnd> associationEnds = new LinkedList<AssociationEnd>();
  		addContentsOfType(association.getContents(), AssociationEnd.class, associationEnds);
  		associationEnds.remove(referenceEnd);
  		AssociationEnd exposedEnd = associationEnds.get(0);
   		return exposedEnd;
  	}
  	
  	public static void addContentsOfType(Collection<Object> contentList, Class clazzToFill, Collection target)
  	{
  	    // Wraps the single class in an array for the general form.
  	    Class[] classesToFill = new Class[1];
  	    classesToFill[0] = clazzToFill;
  	    addContentsOfType(contentList, classesToFill, target);
  	}

  	public static void addContentsOfType(Collection contentList, Class[] clazzesToFill, Collection target)
  	{
  	    // An item matching several classes is added once per matching class.
  	    for (Object itemObject : contentList)
  	    {
  	        for (Class clazzToFill : clazzesToFill)
  	        {
  	            if (clazzToFill.isInstance(itemObject))
  	                target.add(itemObject);
  	        }
  	    }
  	}
  	  
  	/**
  	 * Returns if the object is reused in the same context shared by <code>right</code>.
  	 * <br />
  	 * Object <code>left</code> is reused in the same context of Object <code>right</code> when:
  	 * <ul>
  	 * <li> objects <code>left</code> and <code>right</code> are reused from the same object, or
  	 * <li> objects <code>left</code> and <code>right</code> are not reused, but share the same composite parent, or
  	 * <li> objects <code>left</code> and <code>right</code> are not reused and do not share the same composite parent
  	 * </ul>
  	 * 
  	 * @param left
  	 * @param right
  	 */
  	public static boolean isReusedInSameContext(final MDFObject left, final MDFObject right) {
  		// Keys left's ancestor chain, left included, by version id. Walking up from right, the
  		// first object whose version id is in that map decides: true if it is the very same
  		// object, false if it is a different object with that version id, i.e. a reuse in another
  		// context. No shared version id gives true.
  		Map<String, MDFObject> rootElements = new HashMap<String, MDFObject>();
  		MDFObject parent = left;
  		while (parent != null) {
  			rootElements.put(parent.mdfGetVersionID(), parent);
  			parent = (MDFObject) parent.refImmediateComposite();
  		}
  		parent = right;
  		while (parent != null) {
  			if (rootElements.containsKey(parent.mdfGetVersionID())) {
  				if (rootElements.get(parent.mdfGetVersionID()) == parent) {
  					return true;
  				} else {
  					return false;
  				}
  			}
  			parent = (MDFObject) parent.refImmediateComposite();
  		}

  		return true;
  	}
  	
    /**
     * Returns true if the renaming of the branch is allowed:<br />
     * - the artifact has a branch and a revision <br />
     * - the artifact is new or checked out, but not checked in <br />
     * - for all reuses(including self) the same rules apply as stated before <br />
     * @param rootObject
     */
    public static boolean isRenameOfBranchAllowed(final MDFObject rootObject) {
        // Both the object and, when it is reused, every other reuse must pass allowRenameBranch.
        boolean renameBranchAllowed = allowRenameBranch(rootObject);
        if(renameBranchAllowed && isReUsed(rootObject)) {
            Set<MDFObject> reUsesOfObject = getReUsesOfObject(rootObject, false);           
            for (MDFObject mdfObject : reUsesOfObject) {
                if(!allowRenameBranch(mdfObject)) {
                    return false;
                }
            }
           
        }
        return renameBranchAllowed;
    }

    private static boolean allowRenameBranch(final MDFObject rootObject) {
        // Needs a non-empty branch, a revision of exactly "0", no local re-creation, and either a
        // new object or one checked out but not checked out in the database. The object must be
        // ChangeTrackable.
        boolean hasBranch = rootObject.mdfGetBranch() != null && rootObject.mdfGetBranch().length() > 0;
        boolean revisionZeroOrEmpty = "0".equals(rootObject.mdfGetRevision());
        boolean isRecreatedLocally = ((ChangeTrackable) rootObject).isRecreatedLocally();
        boolean isNewObject = rootObject.refIsNewObject();
        boolean isCheckedOutOnly = ((ChangeTrackable) rootObject).isCheckedout() && ((ChangeTrackable) rootObject).isCheckedoutInDatabase() == false;
        
        if(hasBranch && revisionZeroOrEmpty && isRecreatedLocally == false && (isNewObject || isCheckedOutOnly)) {
            return true;
        }
        return false;
    }

    
    /**
     * liefert wahr, wenn das einfuegen eines objektes in das rollenobjekt eines zielobjekts erlaubt ist
     * @param sourceObject das Objekt in das etwas eingefuegt werden soll
	 * @param relationName name der rolle welche ein objekt aufnehmen soll.
     * @return boolean wert ob einfuegen erlaubt ist
	 * @deprecated use isAllowedToChangeWithSharedLock instead
     */
    @Deprecated
    public static boolean isAllowedToChangeWithSharedLockOld(MDFObject sourceObject, String relationName) {

        // True for type-of roles unless the class is tagged as a complex type, for composite roles
        // (multi-valued ones, per isCompositeRole), and for roles that require a shared lock.
        if ((
                isOppositeTypeOfRole(sourceObject, relationName) &&
                !hasTag(((MofClass)sourceObject.refMetaObject()).getTag(), MDFTag.COMPLEX_TYPE)
            ) ||
            isCompositeRole(sourceObject, relationName) ||
            isOppositeRequiresSharedLockTagged(sourceObject, relationName)
                ) {
            return true;
        }

        return false;
    }

    public static boolean isAllowedToChangeWithSharedLock(MDFObject sourceObject, String relationName) {

        // Uses the relation info that the class keeps per role. Allowed are unordered multi-valued
        // composite roles; type-of roles when the source is not checked out, or else when its
        // class is not a complex type; and roles marked as requiring a shared lock. Everything
        // else gives false.
        MDFRelationInfo relationInfo = (MDFRelationInfo) sourceObject.mdfGetClass().mdfGetRelationInfo(relationName);
        if (relationInfo.isToSourceIsComposite() && relationInfo.isToTargetMultiple() && !relationInfo.isToTargetOrderRelevant())
            return true;

        if (relationInfo.isToSourceIsTypeOf()) {
            if ( !sourceObject.mdfIsCheckedOut())
                return true;

            return !relationInfo.isSourceComplexType(sourceObject.getObjectClass());
        }

        if (relationInfo.isToSourceRequiresSharedLock()) {
            return true;
        }

        return false;
    }

    public static boolean isOppositeRequiresSharedLockTagged(MDFObject sourceObject, String relationName) {
        // The tag counts only when the system property has not disabled it.
        if (isRequiresSharedLockTagEnabled() && sourceObject.mdfGetRequiresSharedLockRelations().contains(relationName)) {
            return true;
        }
        return false;
    }

    private static boolean isOppositeTypeOfRole(final MDFObject current, final String roleName) {
        return current.mdfGetOppositeTypeOfRelationNames().contains(roleName);
    }

    private static boolean isCompositeRole(final MDFObject inst, final String roleName) {
        IMDFModelBridge<?, ?, ?> bridge = inst.mdfGetOutermostPackage().getBridge();
        IMDFMetaModelInfo metamodelStorage;
        // True only for relations that the bridge's metamodel storage reports as composite and
        // multi-valued; without a bridge, false.
        if (bridge != null && (metamodelStorage = bridge.getMetamodelDependantStorage()).isRelationComposite((MofClass)inst.refMetaObject(), roleName)) {
            return metamodelStorage.isRelationMultiple((MofClass)inst.refMetaObject(), roleName);
        }
        return false;
    }

    public static boolean isTypeOfRole(final MDFObject current, final String roleName) {
        return current.mdfGetTypeOfRelationNames().contains(roleName);
    }

	public static boolean isComplexType(AssociationEnd roleAE, MofClass type) {
		// Complex type matters only for type-of ends: if the end has the TYPE_OF tag, the result
		// is whether the type carries COMPLEX_TYPE; otherwise false.
		return (hasTag(roleAE.getTag(), MDFTag.TYPE_OF) ? hasTag(type.getTag(), MDFTag.COMPLEX_TYPE) : false);
    }

    /**
     * True when the metaclass carries the COMPLEX_TYPE tag.
     */
    public static boolean isComplexType(MofClass roleAE) {
        return (hasTag(roleAE.getTag(), MDFTag.COMPLEX_TYPE));
    }
    
    public static boolean isExclusiveLockForParentNeeded(final MDFObject current, final Collection<? extends RefObject> rseElements) {
		// True when any element would go into a single-valued composite reference of current;
		// getCompositReferenceFromParentToChild picks a fitting reference for each element without
		// a feature name.
		boolean result = false;
		for (RefObject localInstance : rseElements) {
			Reference ref = MDFObjectUtil.getCompositReferenceFromParentToChild(current, ((MDFObject)localInstance).getClass(), null);
			if (ref != null && ref.getMultiplicity().getUpper() == 1) {
				result = true;
			}
		}
		return result;
    }

    public static int calculateLocalReuseSequenceNumber(MDFObject newParent, MDFObject newReVersion) {
        // Keeps the child's local reuse sequence unless another child container of the same type
        // under the parent already uses it; then returns one more than the highest sequence among
        // those siblings. Example: siblings hold 0 and 2 and the new one holds 0, so the result is
        // 3.
        if (MDFObjectUtil.hasLrsConflict(newParent.mdfGetMDFContainer(), newReVersion.mdfGetMDFContainer())) {
            MContainer<?> container = newParent.mdfGetMDFContainer();
            int lrs = -1;

            for (MContainer<?> cont : container.mdfGetChildContainer()) {
                MContainerType containerType = cont.mdfGetContainerType();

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

    private static boolean hasLrsConflict(MContainer<?> parentContainer, MContainer<?> childContainer) {

        // A conflict is another child container of the same type, compared by identity, with the
        // same sequence.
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
        // Without a dynamic load service no proxies are assumed; otherwise the check covers
        // unlimited depth.
        IDynamicLoadService load = newParentVersion.mdfGetOutermostPackage().getDB().getDynamicLoadService();
        if (load != null) {
            return load.checkIfProxiesExistent(newParentVersion, Integer.MAX_VALUE);
        } else {
            return false;
        }
    }
    
    /**
     * Method checks if the newObject can be added as a child to the newParent
     * regarding all possible composite references
     * 
     * @param newObject
     * @param newParent
     * @return true if a usable composite reference exists to add newObject as
     *         child to newParent
     */
    public static boolean canBeAddedAsCompositeChild(final MDFObject newObject, final MDFObject newParent) {
        Set<Reference> res = getPossibleCompositeReferences(newObject, newParent);
        boolean canBeUsed = !res.isEmpty();

        if (canBeUsed) {
            for (Reference ref : res) {
                if (ref.getMultiplicity().getUpper() == 1 && newParent.mdfHasChildren(ref.getName())) {
                    continue;
                }
                break;
            }
        }

        // The answer is whether getParentChildReference finds a usable reference.
        return (MDFObjectUtil.getParentChildReference(newObject, newParent) != null);
    }

    /**
     * Returns the first composite reference from newParent that can hold newObject. A
     * single-valued reference is skipped when newParent already has children under that
     * reference's name. Returns null when no reference qualifies. Which reference comes first
     * depends on the set's iteration order.
     */
    public static Reference getParentChildReference(MDFObject newObject, MDFObject newParent) {
        Set<Reference> res = getPossibleCompositeReferences(newObject, newParent);
        Reference useableRef = null;
        boolean canBeUsed = !res.isEmpty();

        if (canBeUsed) {
            Iterator<Reference> iter = res.iterator();
            while (iter.hasNext()) {
                Reference ref = iter.next();
                if (ref.getMultiplicity().getUpper() == 1 && newParent.mdfHasChildren(ref.getName())) {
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
        // Reads the user.name system property, the account running the JVM.
        return System.getProperty("user.name");
    }

    public static String getTypeOfRoleName(MDFObject instance, MDFObject retrievedMetaType) {

        // Picks the type-of role whose feature type accepts the type object's class; if several
        // match, an error is logged and the last match wins.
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

        // Sets the found role to the type object; if no role is found, an error is logged and
        // nothing is set.
        String roleName = getTypeOfRoleName(instance, retrievedMetaType);

        if (roleName != null) {
            instance.mdfSetValue(roleName, retrievedMetaType);
        } else {
            Log.errorMessage("Cannot identify typeOf role name! Instance: {0} Type: {1}", instance.getUUID(), retrievedMetaType.getUUID());
        }
    }

    public static <T_RefObject extends RefObject> List<T_RefObject> filterCollectionOnType(final Collection<? extends RefObject> collection, final Class<? extends RefObject> type) {
        // Wraps the single class in an array.
        return filterCollectionOnType(collection, new Class[] { type });
    }

    public static <T_RefObject extends RefObject> List<T_RefObject> filterCollectionOnType(final Collection<? extends RefObject> collection, final Class<?>[] types) {
        // Keeps elements that are instances of any of the classes, in input order; an element
        // matching two classes appears twice.
        List<T_RefObject> result = new ArrayList<T_RefObject>();
        addContentsOfType(collection, types, result);
        return result;
    }

    /**
     * First tries the class proxy class named after the interface plus "Class", loaded by the
     * interface's class loader; if that class cannot be loaded, the package supplies a proxy from
     * the interface.
     */
    public static MDFClass getMDFClass(MDFOutermostPackage mdfop, Class<? extends MDFObject> clazz) {
        ClassLoader loader = clazz.getClassLoader();
        try {
            return (MDFClass)mdfop.getMetaObject_2(loader.loadClass(clazz.getName() + "Class"));
        } catch (ClassNotFoundException e1) {
            return mdfop.getMetaObjectProxyFromInterface(clazz);
        }
    }

    public static MDFOutermostPackage getRepository(RefObject rf) {
        // rf must be an MDFObject.
        return ((MDFObject)rf).mdfGetOutermostPackage();
    }

    /**
     * Depth-first: the container itself first, then each child container in turn; the first
     * element with newParent's type UUID wins, and null means none was found.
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

        // Takes the metaclass name after its last dot and appends the simple role name. Example:
        // Order and a.items give Order.items.
        String name = ((MofClass)featured.refMetaObject()).getName();
        String packageName;

        int i = name.lastIndexOf('.');

        if (i > -1) {
            packageName = name.substring(i + 1);
        } else {
            packageName = name;
        }

        return packageName + "." + shortenName(rolename);
    }

    public static Set<Attribute> getAllRichTextAttribtues(String objectName, IMDFModelBridge<?, ?, ?> mdfModelBridge) {
        // Exceptions while resolving the metaclass are logged silently; those and a null metaclass
        // both give an empty set.
        MofClass metaClass = null;
        try {
            metaClass = getMetaObject(objectName, mdfModelBridge);
        } catch (Exception e) {
            Log.logExceptionSilent("Couldn't find MofClass for object class name: " + objectName, e);
        }
        return metaClass != null ? getAllRichTextAttribtues(metaClass) : Collections.<Attribute> emptySet();
    }

    public static Set<Attribute> getAllRichTextAttribtues(MofClass mofObject) {
    	// Keeps attributes across the hierarchy whose type has the simple name RichText.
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
    	// Same selection as getAllRichTextAttribtues, returning names.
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
        // Uses the JMI refGetValue and refSetValue pair: adds to collections and sets single
        // values.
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

        // Only new objects with a parent inherit: the parent's branch UUID is turned into its
        // name, and a missing name maps to "-".
        MDFObject parent = newVersion.refImmediateComposite();
        if (parent != null && newVersion.refIsNewObject()) {

            String versionBranchUUID = parent.mdfGetBranch();

            if (versionBranchUUID != null) {
                branchName = newVersion.mdfGetOutermostPackage().getBranchesUuid2NameMap().get(versionBranchUUID);
                if (branchName == null || "-".equals(branchName)) {
                    branchName = "-";
                }

            }
        }

        // The mapping is registered even when the name is the default "-".
        newVersion.mdfGetOutermostPackage().addBranchUuid2Name(newVersionUuid, branchName);
    }

    public static void collectInstanceOfOrRequiredCheckout(MDFObject current, Set<MDFObject> set) {

        // For each association end pair, if the object's own end carries a TYPE_OF or
        // REQUIRES_CHECKIN tag, the values of the opposite role that are not checked out are
        // collected. A pair stops scanning tags once a matching tag finds a non-checked-out object
        // or a collection.
        final Collection<Pair<javax.jmi.model.AssociationEnd, javax.jmi.model.AssociationEnd>> pairs = MDFObjectUtil.getAssociationEnds(current);
        final Set<MDFObject> temp = new HashSet<MDFObject>();

        for (Pair<javax.jmi.model.AssociationEnd, javax.jmi.model.AssociationEnd> associationEndPair : pairs) {
            AssociationEnd rolesAssociationEnd = associationEndPair.getValue2();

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

        // Results gather in temp and are added to the caller's set at the end.
        set.addAll(temp);

    }

    public static boolean hasInvisibleContextReuse(final MDFObject mdfobject) {
        // With rights management off nothing is invisible. Otherwise the result is true when the
        // parent has an invisible reuse, or when a same-context reuse of the object itself cannot
        // be read.
        if (!mdfobject.mdfGetOutermostPackage().isRightsManagementActive()) {
            return false;
        }

        if (mdfobject.refImmediateComposite() != null && hasInvisibleReuse(mdfobject.refImmediateComposite())) {
            return true;
        }

        return hasInvisibleReuseInternal(mdfobject, true);
    }

    public static boolean hasInvisibleReuse(final MDFObject mdfobject) {
        if (!mdfobject.mdfGetOutermostPackage().isRightsManagementActive()) {
            return false;
        }

        if (mdfobject.getUUID() == null) { // must be a new unsaved object
            return false;
        }

        // The object's own flag is checked first; then its reuses are collected without rights
        // checks and each is tested for read access.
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
            // Authority management is off only while the reuses are collected, so hasReadAccess
            // below runs with checks active.
            reuses = getReUsesOfObject(mdfobject, false, checkContextOnly);
        }

        for (MDFObject reuse : reuses) {
            if (!reuse.hasReadAccess()) {
                return true;
            }
        }

        return false;
    }

    public static MDFObject cloneSubtreeWithNeighborsToTemporaryOutermost(MDFObject clonableSubtree, final MDFOutermostPackage targetOutermostPak) {

        // The target must be another package. The subtree is cloned with XMI ids, context UUIDs
        // and automatic values kept and open associations recorded; then each object still reached
        // through an open association and not yet cloned is cloned alone, without children.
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

            // The second phase clones single neighbours without children and without recording
            // further open associations, so it reaches only one step beyond the subtree.
            env._withChildren = false;
            env._fillOpenAssociationsSet = false;

            for (Map.Entry<MDFObject, Set<String>> entry : env._openAssociationMap.entrySet()) {
                MDFObject refMdfObject = entry.getKey();
                for (String associationRole : entry.getValue()) {
                    Object value = refMdfObject.mdfGetValue(associationRole);
                    if (value instanceof MDFObject) {
                        MDFObject linkedObject = (MDFObject)value;
                        // _originalToClone is checked before each clone, so an object that is
                        // already cloned is not cloned again.
                        MDFObject cloneObject = env._originalToClone.get(linkedObject);
                        if (cloneObject == null) {
                            ((MDFObjectImpl)linkedObject).mdfClone(env);
                        }
                    } else if (value instanceof Collection) {

                        Collection<?> valueCollection = (Collection<?>)value;

                        for (Object o : valueCollection) {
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

    /**
     * Encodes whole seconds since the epoch as five big-endian bytes, dropping milliseconds; null
     * gives five zero bytes. More than 40 bits of seconds throws RuntimeException. Example: 1000
     * ms is 1 s, giving bytes 0,0,0,0,1.
     */
    public static byte[] getByteFromDate(Date d) {
        if (d == null) {
            return new byte[5];
        }
        long da = d.getTime();
        da = da / 1000;
        if (da > 0xFFFFFFFFFFl) {
            throw new RuntimeException();
        }
        byte[] bytes = new byte[5];
        for (int i = 0; i < 5; i++) {
            // bytes[4] takes the lowest 8 bits and bytes[0] the highest.
            bytes[4 - i] = (byte)(da >>> (i * 8));
        }
        return bytes;
    }

    public static Date getDateFromByte(byte ba, byte bb, byte bc, byte bd, byte be) {
        // Rebuilds the 40-bit seconds value big-endian with ba highest; the first shift of zero
        // changes nothing, and XOR into the freshly shifted zero byte acts as OR. All zero bytes
        // give null, matching the null encoding. Example: bytes 0,0,0,1,0 give 256 s, i.e. 256000
        // ms after the epoch.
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

        return (l == 0) ? null : new Date(l * 1000l);
    }

    public static String getNsURI(final MDFObject obj) {
        // Uses the object's interface class and its outermost package.
        MDFOutermostPackage opak = obj.mdfGetOutermostPackage();
        return getNsURI(obj.mdfGetInterfaceClass(), opak);
    }

    public static String getNsURI(final Class<? extends MDFObject> clazz, final MDFOutermostPackage opak) {
        // Without namespace support there is no URI (null). Otherwise the URI of the class proxy's
        // package is used, or, if that package declares none, the dotted path of the namespaces
        // containing the metaclass.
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

    public static String getMofPackagePath(final RefObject moClass) {

        // Builds a dotted path of namespace names from the outermost namespace down to moClass,
        // leaving the outermost one out. Example: Root > a > b gives "a" for a and "a.b" for b,
        // and null for Root. Non-namespaces give null.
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

    public static Namespace getNamespaceParent(final javax.jmi.model.Namespace moClass) {
        // The container, or for a namespace without one, the container of its single importer; no
        // importer or several give null.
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
        // Only classes directly inside a MofPackage have a URI: the package's declared nsURI, or
        // otherwise its dotted path.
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
        // Uses the object's metaclass name and namespace URI.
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
        // Without namespace support, or for a name without a dot under no URI or the UML 1.4 URI,
        // the part after the last dot is returned. For a dotted name under no URI or that URI, a
        // name starting with an uppercase letter gets its package part lowercased, and a name
        // starting with the metamodel package prefix loses that prefix and one character after the
        // last dot. Other URIs are resolved by the XMI reader from the URI and the simple name.
        if (opak.hasNamespaceSupport()) {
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
                        // replaceFirst treats prefix plus "." as a regular expression in which the
                        // dot matches any character. Example: prefix p and name p.x.QFoo give
                        // x.QFoo after the replace, lastIndexOf gives 1, and the result is x.Foo.
                        outputString = outputString.substring(0, (firstPoint + 1)) + outputString.substring(firstPoint + 2);
                    }
                    return outputString;
                }
            } else {
                XMI11ReaderSAX2 xmireader;
                IMDFModelBridge<?, ?, ?> bridge = opak.getBridge();
                if (bridge != null) {
                    xmireader = (XMI11ReaderSAX2)bridge.getXMIReader();
                } else {
                    xmireader = (XMI11ReaderSAX2)opak.getXMIReader("");
                }
                return xmireader.getQualifiedName(nsURI, cn.substring(cn.lastIndexOf('.') + 1));
            }
        }

        // Also reached with namespace support when the name has no dot and the URI is null or the
        // UML 1.4 URI.
        return cn.substring(cn.lastIndexOf('.') + 1);
    }

}
