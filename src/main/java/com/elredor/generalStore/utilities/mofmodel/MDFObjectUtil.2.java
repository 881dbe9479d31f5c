package com.elredor.generalStore.utilities.mofmodel;

import vellavex.log.Log;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mm.impl.m2m.rm3.core.IM2MModelElement;
import vellavex.utilities.Pair;
import vellavex.utilities.concurrent.CallableAdapter;
import com.elredor.generalStore.model.ICheckoutable;
import com.elredor.generalStore.model.IModelBridge;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofFile;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Reference;
import javax.jmi.model.Tag;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import almeRel.NameProviderLookup;

import ru.jallezo.mdf.ext.IMDFNameProvider;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MDFObjectUtil {
	
	/**
	 * Collects plain reference role names and the names of all attributes across every type of the
	 * object; the set drops names that repeat between supertypes.
	 */
	public static Collection<String> getAvailableReferenceRoleNamesAndAllAttributesName(MDFObject object) {
		Collection<String> ref = new HashSet<String>();
		for (MofClass mc : getAllTypes(object)) {
			for (Object obj : mc.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					AssociationEnd inverse = getOppositeAssociationEnd(ae);

					// A role counts as a plain reference only when this end is not composite and
					// the opposite end has no aggregation, so roles on either side of a
					// containment are left out.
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
		return getMetaClassInformation(object, Attribute.class, null);
	}
	
	public static MofClass getTypeClass(MDFObject context) {
		return (MofClass) context.refMetaObject();
	}
	
	public static String getFullType(MDFObject mobject) {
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
		List<String> ret = new LinkedList<String>();
		for (MofClass mc : getAllTypes(object)) {
			for (Object obj : mc.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();
					AssociationEnd inverse = getOppositeAssociationEnd(ae);

					// The opposite end being composite means the object owns the elements at this
					// end, so the role name is a child role.
					if (inverse.getAggregation().equals(AggregationKindEnum.COMPOSITE)) {
						ret.add(ae.getName());
					}
				}
			}
		}
		return ret;
	}
	
	public static List<Class<? extends RefObject>> getAllChildrenInterfaces(MDFObject object) {
		List<Class<? extends RefObject>> ret = new ArrayList<Class<? extends RefObject>>();
		for(String roleName : MDFObjectUtil.getAvailableChildrenRoleNames(object)){
			try {
				Class<?> type = object.mdfGetFeatureType(roleName);
				// For a multi-valued role the feature type is a collection, so the element type is
				// read instead to get the child interface.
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
		// The caller gets a read-only view; adding to it throws.
		return Collections.unmodifiableList(ret);
	}

	public static boolean canBeParent(MDFObject object, MDFObject parent) {
		for (Pair<AssociationEnd, AssociationEnd> pair : getAssociationEnds(object)) {
			// The second end of the pair being composite marks a containment whose type may hold
			// this object as its parent.
			if (AggregationKindEnum.COMPOSITE.equals(pair.getValue2().getAggregation())) {
				if (object.mdfGetFeatureType(pair.getValue2().getName()).isInstance(parent)) {
					return true;
				}				
			}
		}
		return false;
	}

	public static List<String> getAvailableParentRoleNames(MDFObject object, MDFObject parent) {
		List<String> ret = new LinkedList<String>();
		for (MofClass mc : getAllTypes(object)) {
			for (Object obj : mc.getContents()) {
				if (obj instanceof Reference) {
					AssociationEnd ae = ((Reference) obj).getReferencedEnd();

					// This end being composite means the element at this end is the container, so
					// the role fits when the candidate parent has the end's type name among its
					// types.
					if (ae.getAggregation().equals(AggregationKindEnum.COMPOSITE) && isSubtypeOf(parent, ae.getType().getName())) {
						ret.add(ae.getName());
					}
				}
			}
		}
		return ret;
	}
	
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
	
	public static List<Reference> getAvailableChildrenReferences(MDFObject mobject) {
		return getAvailableChildrenReferences((MofClass) mobject.refMetaObject());
	}
	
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
	
	public static boolean isMultiple(MultiplicityType m) {
		// An upper bound of -1 stands for an unbounded multiplicity and counts as multiple, like
		// any bound above 1.
		if (m.getUpper() > 1 || m.getUpper() == -1) {
			return true;
		}
		return false;
	}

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
						// Keeps the child type only when its multiplicity matches the requested
						// kind; with whithMultiple true only many-valued roles are kept, with
						// false only single-valued ones.
						if ((whithMultiple && isMultiple(ae.getMultiplicity())) || (!whithMultiple && !isMultiple(ae.getMultiplicity()))) {
							mof = (Classifier) ae.getType();

						}
						if (mof instanceof MofClass) {
							RefClass refClass = (RefClass) ((MDFOutermostPackageImpl) opkg).getMetaObject(mof);
							if (refClass instanceof MDFClass) {
								Class<?> iclass = ((MDFClass) refClass).mdfGetInstanceInterfaceClass();
								// A null interfaceClazz accepts every child interface; otherwise
								// child roles whose interface is not assignable to it are left
								// out.
								if ((interfaceClazz != null) && !interfaceClazz.isAssignableFrom(iclass)) {
									continue;
								}
								attributeMetaObjects.addAll(getAllAttributes((MofClass) mof));
								// Keyed by the reference name, so a role of the same name found in
								// a later supertype replaces the earlier entry.
								ret.put(name, new Pair<Class<?>, Set<Attribute>>(iclass, attributeMetaObjects));
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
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

	public static Object getAttributeValueFromMDFObject(MDFObject mobject, String itemName) {
		Object ret = null;
		try {
			// An IllegalArgumentException means the feature is not defined; null is returned then,
			// which callers cannot tell apart from a null value.
			ret = mobject.mdfGetValue(itemName);
		} catch (IllegalArgumentException e) {
			// means that this feature is not defined
		}
		return ret;

	}

	public static List<String> getAvailableAttributeNames(MDFObject mobject) {
		Collection<Attribute> ret = getAllAttributes(mobject);
		List<String> list = new LinkedList<String>();
		for (Attribute a : ret) {
			list.add(a.getName());
		}
		return list;
	}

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
		Collection<Attribute> ret = getAllAttributes(mobject);
		HashMap<String, String> list = new HashMap<String, String>();
		for (Attribute a : ret) {
			String type = a.getType().getName();

			list.put(a.getName(), type);

		}
		return list;
	}
	
	public static String getAttributeType(Object obj) {
		String type = ((Attribute) obj).getType().getName();
		return type;
	}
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
	
	
	public static List getAllPossibleTypesInModel(MDFObject mobject) {
		return getAllPossibleTypesInModel(mobject, false);
	}
	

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
	
	public static AssociationEnd getAssociationEnd(MDFObject object, String roleName) {
		Collection<Reference> result = getMetaClassInformation(object, Reference.class, roleName);
		// Null from the lookup and an empty result both give null; more than one reference for the
		// role name is treated as a model error.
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
		return mobject.equals(other);
	}

	public static boolean isSubtypeOf(MDFObject mobject, MDFObject other) {
		if (getAllTypes(mobject).contains((MofClass) other.refMetaObject())) {
			return true;
		}
		return false;
	}
	
	public static boolean isSubtypeOf(MofClass mc, MofClass mofClass) {
		return getAllTypes(mc).contains(mofClass);
	}
	public static boolean isFile(MofClass type) {
		// The work set records supertypes already visited, so a type reached through several
		// inheritance paths is checked once.
		return isFile(type, new vellavex.utilities.collections.HashSet());
	}

	private static boolean isFile(MofClass mofClass, Set<MofClass> workSet) {
		if (mofClass instanceof MofFile) {
			return true;
		}
		for (Object type : mofClass.getSupertypes()) {
			MofClass superType = (MofClass) type;
			// The add fails for an already visited supertype, which stops the search from
			// repeating it.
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
		String modelElementType = mobject.getObjectClass();
		String shortenedName = modelElementType;
		int lastIndex = shortenedName.lastIndexOf('.');
		// For a type "a.b.Item" and role "x.owner" the result is "Item.owner"; a type without a
		// dot is used whole.
		if (lastIndex > -1) {
			shortenedName = shortenedName.substring(lastIndex + 1);
			shortenedName += "." + shortenName(rolename);
		} else {
			shortenedName += "." + shortenName(rolename);
		}
		return shortenedName;
	}
	
	public static boolean isSubtypeOf(MDFObject mobject, String type) {
		for (MofClass mclass : getAllTypes(mobject)) {
			// Matches by simple name only, so two types with the same name in different packages
			// are not told apart.
			if (mclass.getName().equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSubtypeOf(MofClass mc, String type) {
		for (MofClass mclass : getAllTypes(mc)) {
			if (mclass.getName().equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isChildRole(MDFObject mobject, String roleName) {
		return MDFObjectUtil.getAvailableChildrenRoleNames(mobject).contains(roleName);
	}
	
	public static boolean isReferenceRole(MDFObject mobject, String roleName) {
		return MDFObjectUtil.getAvailableReferenceRoleNames(mobject).contains(roleName);
	}
	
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
		// Fallback name when neither a name provider nor an MDF bridge is available.
		return "eObject";
	}
	
	public static void setElementName(MDFObject e, String name) {

		IMDFNameProvider result = NameProviderLookup.findNameProvider(e);
		if (result != null) {
			// A name provider that returns null from setName has not handled the name, and the
			// bridge sets it instead.
			if (result.setName(e, name) != null) {
				return;
			}
		}
		IModelBridge bridge = (IModelBridge) e.mdfGetOutermostPackage().getBridge();
		bridge.setNameOfElement(e, name);
	}
	
	public static final String shortenName(String name) {
		String result = name;
		int lastIndex = result.lastIndexOf('.');
		// For "a.b.Item" this yields "Item"; a name without a dot comes back unchanged.
		if (lastIndex > -1) {
			result = result.substring(lastIndex + 1);
		}
		return result;
	}
	
	public static MofClass getMetaObject(String clkclname, IMDFModelBridge<?, ?, ?> bridge) {
		String localClassName = shortenName(clkclname);
		Class<?> clkcl = bridge.getClassFromLocalName(localClassName);
		try {
			Class<?> clkclclient = bridge.getClassClassFromInterface(clkcl);
			MofClass client = (MofClass) bridge.getGenericExtend().getMetaObject_2(clkclclient).refMetaObject();
			return client;
		} catch (ClassNotFoundException e) {
			// A class that cannot be resolved is logged and null is returned, so callers must
			// check for null.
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
		MDFObject result = null;
		Set<MDFObject> ancestors = new HashSet<MDFObject>();

		// All ancestors of the first child, including the child itself, are stored so that the
		// first ancestor of the second child found in the set is the nearest common one.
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

		// Null when the two elements lie in different containment trees; if one contains the
		// other, that container is the result.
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
		boolean result = false;
		for (Object aTag : tags) {
			if (tag.getTagName().equals(((Tag) aTag).getTagId())) {
				if (specialValues.length > 0) {

					List<?> values = ((Tag) aTag).getValues();
					// A matching tag that carries no values leaves the result false, even though
					// the name matched.
					if (!values.isEmpty()) {
						if (values.size() != specialValues.length)
							result = false;
						else {
							int valuesIndex = 0;
							boolean found = true;
							for (Object value : values) {

								// Each stored tag value is compared with the string form of the
								// matching argument, in order, so an argument such as the number 3
								// matches a stored value "3".
								if (!value.equals(specialValues[valuesIndex++].toString())) {
									found = false;
									break;
								}
							}

							result = found;
						}
					}
					// Only the first tag whose id equals the tag name is examined; later tags with
					// the same id are never looked at.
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
		Set<MDFTag> result = new HashSet<MDFTag>();
		for (Tag tag : (List<Tag>) modelElem.getTag()) {
			String tagID = tag.getTagId();

			// A tag whose id matches no known MDFTag is ignored.
			for (MDFTag mdfTag : MDFTag.values()) {
				if (mdfTag.getTagName().equals(tagID)) {
					result.add(mdfTag);
				}
			}
		}
		return result;
	}
	
	public static <T_ElementType extends RefObject> void getAllChildrenRecursive(RefObject elem, Collection<T_ElementType> children) {
		// A null collection makes the call a no-op; the subtree hint is only sent for MDF objects.
		if (children == null)
			return;
		else if (elem instanceof MDFObject)
			((MDFObject) elem).mdfGetOutermostPackage().getDB().hintSubtreeTraverse((MDFObject) elem);
		internalGetAllChildrenRecursive(elem, children);
	}
	
	@SuppressWarnings("unchecked")
	private static <T_ElementType extends RefObject> void internalGetAllChildrenRecursive(RefObject elem, Collection<T_ElementType> children) {
		Set<RefObject> contents = elem.refGetElementContents();

		if (contents.size() > 0) {
			// The unchecked cast trusts the caller that every descendant fits the element type; a
			// mismatch surfaces only when the collection is read.
			children.addAll((Collection<? extends T_ElementType>) contents);
		} else {
			return;
		}
		for (RefObject nElem : contents) {
			internalGetAllChildrenRecursive(nElem, children);
		}
	}
	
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
		for (Object nElem : object.mdfGetElementContents()) {
			// The same adapter instance is reused; its input is replaced before each call, so it
			// must not keep relying on an earlier input.
			adapter.setInput((MDFObject) nElem);
			adapter.call();
			// Calls the public method, so the subtree hint is sent again for every child before
			// descending.
			executeForEachChild((MDFObject) nElem, adapter);
		}
	}
	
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
		for (Object nElem : object.mdfGetElementContents()) {
			adapter.setInput((MDFObject) nElem);
			// Returning false from the adapter prunes that child's subtree, while its siblings are
			// still visited.
			if (adapter.call().booleanValue()) {
				// Calls the public method, so the subtree hint is sent again for each child that
				// is descended into.
				executeForChild((MDFObject) nElem, adapter);
			}
		}
	}
	
}
