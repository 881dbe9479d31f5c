package com.elredor.generalStore.utilities.mofmodel;

import vellavex.log.Log;
import vellavex.mdf.bridge.IMDFModelBridge;
import vellavex.mdf.dblayer.IDynamicLoadService;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.collections.Generifier;
import vellavex.utilities.concurrent.ICallable;
import vellavex.utilities.status.ResultStatus;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.tools.m2m.utility.GMetaModelUtilities;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;

import almeRel.ElementCollector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MDFObjectUtil {

	public interface IRelationConflictHandler {
		IStatus handleConflictAtTo1Relation(MDFObject oldHost, String attributeName, MDFObject oldLinkedObject, MDFObject newHost, MDFObject newLinkedObject);
	}

	/**
	 * Get the Class RS for a meta object
	 */
	public static Class<? extends RefClass> getClassClass(MDFObject anObject, MofClass aModelClass) {
		MDFOutermostPackageImpl mop = (MDFOutermostPackageImpl)anObject.mdfGetOutermostPackage();
		return mop.getClassClass(aModelClass).asSubclass(RefClass.class);
	}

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
		List<MDFObject> workingList = new ArrayList<MDFObject>(elements);
		List<MDFObject> descentList = new ArrayList<MDFObject>();
		// Each pass starts from the first remaining element and moves to any element it descends
		// from. The topmost ancestor still present is therefore emitted first, giving parents
		// before children. This costs O(n²) per pass.
		while (!workingList.isEmpty()) {
			MDFObject first = workingList.get(0);
			for (int i = 0; i < workingList.size(); i++) {
				MDFObject descentConcurrent = workingList.get(i);
				// isDescendant(first, x) is true when x is a strict ancestor of first, so first
				// climbs toward the root.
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
		for (RefObject currentElement : complete) {
			// skip removed elements
			if (currentElement.refIsRemoved())
				continue;
			// Keyed by XMIID, so the ancestor test below matches by id and not by object identity.
			// Removed elements are never entered and so never count as ancestors.
			elementsOfSubtreesMap.put(currentElement.getXMIID(), currentElement);
		}
		// collect the elements which have an ancestor within the collection => these are no roots of a disjunct sub-tree
		Set<RefObject> result = new HashSet<RefObject>();
		// Removed elements are still tested here and may be dropped from the result if they have a
		// live ancestor in the collection.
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
		if (result.size() > 0) {
			Collection<T_Result> result2 = new ArrayList<T_Result>();
			for (T_Result currentElement : complete)
				if (! result.contains(currentElement))
					result2.add(currentElement);
			return result2;
		}
		// When no element has an ancestor in the collection, the input instance itself is
		// returned, not a copy.
		return complete;
	}

	public static <T_Result extends RefObject> Set<T_Result> extractRoots(Collection<T_Result> elements) {
		// Working on a copy lets elements be removed while iterating. An element is dropped as
		// soon as any ancestor is in the set, because contains checks the full set, removed
		// entries excluded.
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

	public static boolean isDescendant(MDFObject first, MDFObject second) {
		MDFObject parent = first;
		// An object is not its own descendant. The walk ends false at a root and true once second
		// is met as an ancestor.
		if (first == second)
			return false;
		do {
			if (parent.refImmediateComposite() == null)
				return false;
			parent = (MDFObject)parent.refImmediateComposite();
		} while (parent != second);
		return true;
	}

	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllOfType(MDFOutermostPackage outermostPackage,	Class<? extends RefClass> aClass) {
		RefClass classProxy = (RefClass)outermostPackage.getMetaObject_2(aClass);
		return classProxy.refAllOfType();
	}

	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllOfTypes(MDFOutermostPackage outermostPackage,
		Collection<Class<?>> aClasses) {
		// Loads all instances through the dynamic load service first, if one exists, so that
		// refAllOfType sees elements not yet in memory. The HashSet removes duplicates across
		// overlapping types.
		loadAllOfTypes(outermostPackage, aClasses);
		Collection<T_RefObject> results = new HashSet<T_RefObject>();
		for (Class<?> aClass : aClasses) {
			RefClass classProxy = (RefClass)outermostPackage.getMetaObject_2(aClass);
			results.addAll(classProxy.refAllOfType());
		}
		return results;
	}

	private static void loadAllOfTypes(MDFOutermostPackage outermostPackage, Collection<Class<?>> aClasses) {
		IDynamicLoadService loader = outermostPackage.getDB().getDynamicLoadService();
		if (loader != null)
			loader.loadAllOfType(null, aClasses, new NullProgressMonitor());
	}

	public static <T_RefObject extends RefObject> Collection<T_RefObject> getAllLoadedOfType(MDFOutermostPackage outermostPackage, Class<? extends RefClass> aClass) {
		RefClass classProxy = (RefClass)outermostPackage.getMetaObject_2(aClass);
		return classProxy.refAllLoadedOfType();
	}

	public static <T_RefObject extends RefObject> Collection<T_RefObject>getAllOfType(MDFOutermostPackage outermostPackage, Class<? extends RefClass> aClass, RefObject aCompositeRoot) {
		Collection<T_RefObject> allElements = Generifier.cast(((RefClass)outermostPackage.getMetaObject_2(aClass)).refAllOfType());
		Collection<T_RefObject> matchingObjects = new ArrayList<T_RefObject>();
		for (T_RefObject element : allElements) {
			// Only strict descendants of aCompositeRoot match; the root itself is excluded.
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
		// Recursion is one frame per nesting level; a parent-less child gives false.
		RefObject currentParent = child.refImmediateComposite();
		if (currentParent == null)
			return false;
		if (currentParent.equals(root))
			return true;
		return isDeepComposite(root, currentParent);
	}

	public static List<MDFObject> getAllInstancesOfType(String mcName, MDFObject aRoot, boolean includeSubtypes) {
		return getAllInstancesOfType(mcName, aRoot, includeSubtypes, true);
	}

	public static List<MDFObject> getAllInstancesOfType(String mcName, MDFObject aRoot, boolean includeSubtypes, boolean includeIgnored) {
		return new ElementCollector(mcName, includeSubtypes, includeIgnored).findAll(aRoot);
	}

	public static Reference getReferenceByName(MofClass mc,	String referenceName) {
		// Returns the first reference whose name matches, or null; the match is case-sensitive.
		for (Iterator iterator = getAllReferences(mc).iterator(); iterator.hasNext();) {
			Reference ref = (Reference) iterator.next();
			if (ref.getName().equals(referenceName))
				return ref;
		}
		return null;
	}

	public static Reference getReferenceByName(MDFObject mdfObject, String referenceName) {
		if (mdfObject != null)
			return getReferenceByName((MofClass)mdfObject.refMetaObject(), referenceName);
		return null;
	}

	public static String getAttributeNLS(MDFObject mdfObject, String attributeName) {
		return getAttributeNLS((MofClass)mdfObject.refMetaObject(), attributeName);
	}

	public static String getAttributeNLS(MofClass mofClass,	String attrName) {
		for (Iterator iterator = getAllAttributes(mofClass).iterator(); iterator.hasNext();) {
			Attribute attribute = (Attribute) iterator.next();
			if (attribute.getName().equals(attrName))
				return attribute.refNLSName();
		}
		return null;
	}

	public static Attribute getAttributeByName(MofClass mofClass,	String attrName) {
		for (Iterator iterator = getAllAttributes(mofClass).iterator(); iterator.hasNext();) {
			Attribute attribute = (Attribute) iterator.next();
			if (attribute.getName().equals(attrName))
				return attribute;
		}
		return null;
	}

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
		// A null class yields an immutable empty set, while other calls return a mutable HashSet.
		if (clazz == null)
			return Collections.emptySet();
		HashSet<Object> result = new HashSet<Object>();
		findAllSubTypes(clazz, result, namesOnly);
		return result;
	}

	private static void findAllSubTypes(MofClass clazz, Set<?> collectedItems, boolean namesOnly) {
		addWithoutDuplicate(collectedItems, namesOnly, clazz);
		// Visits the full subtype hierarchy depth first. Duplicates from multiple inheritance are
		// filtered by addWithoutDuplicate.
		for (MofClass subClazz : (Collection<MofClass>)clazz.getSubtypes())
			findAllSubTypes(subClazz, collectedItems, namesOnly);
	}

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
		Set<Object> result = new HashSet<Object>();
		for (Reference currentRef: getAllReferences(mc)) {
			// Selects references whose opposite end has COMPOSITE aggregation, meaning mc is the
			// container. A null opposite end would throw here.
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
		// The return value is unused.
		getClassifiersName(tgt);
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
			Object tgtValue = getAttributeValueFromMDFObject(tgt, attributeName);
			// Just copy the value, if there is none set in tgt yet
			if (tgtValue == null) {
				tgt.mdfSetValue(attributeName, srcValue);
				continue;
			}
			// If the value is equal to the default value and the src values is not equal
			// to the default value, then we can copy the value ...
			String defaultValue = attr.getInitialValue();
			// The default is compared by toString, so a target equal to its initial value is
			// overwritten only when the source differs from that default. For example, initial
			// "5", tgt 5 and src 7 give tgt 7.
			if (defaultValue != null && defaultValue.equals(tgtValue.toString()) && ! defaultValue.equals(srcValue.toString())) {
				tgt.mdfSetValue(attributeName, srcValue);
				continue;
			}
			// Copy a non-empty string over an empty string
			if (tgtValue instanceof String && tgtValue.equals("") && ! srcValue.equals("")) //$NON-NLS-1$ //$NON-NLS-2$
				tgt.mdfSetValue(attributeName, srcValue);
			// So, finally we have a number field where the value is default 0.0 and this is different from sourcevalue
			else if (tgtValue instanceof Number && ((Number)tgtValue).doubleValue() == 0d && ((Number)srcValue).doubleValue() != 0d) {
				tgt.mdfSetValue(attributeName, srcValue);
			}
		}
	}

	/**
	 * finds the opposite association end of the reference with the given role name
	 * of the given meta class
	 */
	private static AssociationEnd getOppositeAssocioationEnd(GMetaModelUtilities mmUtil, MofClass tag, String role, IModelBridge<?, ?, ?, ?> aModelBridge) {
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
		Collection<IStatus> stats = new ArrayList<IStatus>();
		String tgtType = getClassifiersName(tgt);
		String nsURI = getNsURI(tgt);
		GMetaModelUtilities mmUtil = GMetaModelUtilities.getGM2MMetaModelUtilities();
		IMDFModelBridge aModelBridge = tgt.mdfGetOutermostPackage().getBridge();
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
				continue;
			AssociationEnd roleEnd = getOppositeAssocioationEnd(mmUtil, srcClass, roleStr, aModelBridge);
			// Single-valued relations (upper bound 1) are skipped unless alsoSingleTypeRelations
			// is true. Roles with no matching end on src's class are skipped too.
			if (roleEnd == null || (! alsoSingleTypeRelations && roleEnd.getMultiplicity().getUpper() == 1))
				continue;
			Object readValue = getAttributeValueFromMDFObject(src, roleStr);
			try {
				if (readValue instanceof Collection) {
					Collection writeCollection = (Collection)getAttributeValueFromMDFObject(tgt, roleStr);
					// The source collection is copied before iterating so that adding to tgt's
					// collection cannot disturb iteration if both views share state.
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
				// A locked element does not stop the copy; it becomes a warning, and all warnings
				// are returned together as one MultiStatus.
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
		// The whole relation copy runs inside runDisabledSyncContainers, so every write to tgt
		// happens while container synchronisation is switched off; if a step is moved outside the
		// callable, it loses that setting.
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
					// Composite relations of tgt are skipped, so only external (non-containment)
					// links are copied. Relations with upper multiplicity 1 are copied only when
					// alsoSingleTypeRelations is set.
					if (roleEnd == null || isCompositeRelation(tgt, roleStr) || (! alsoSingleTypeRelations && roleEnd.getMultiplicity().getUpper() == 1))
						continue;
					Object readValue = getAttributeValueFromMDFObject(src, roleStr);
					try {
						if (readValue instanceof Collection) {
							Collection writeCollection = (Collection)getAttributeValueFromMDFObject(tgt, roleStr);
							for (Object object : ((Collection)readValue).toArray()) {
								// Partners of a multi-valued relation are added only if they pass
								// allowedTargets (null means no filter), are not already present,
								// and are neither treeRoot nor composed below it, so the copy
								// never links back into the subtree being copied.
								if ((allowedTargets == null || allowedTargets.contains(object)) && !writeCollection.contains(object))
									if (! isObjectInCompositeChain((MDFObject)object, treeRoot) )
										writeCollection.add(object);
							}
						} else {
							Object curTgtValue = getAttributeValueFromMDFObject(tgt, roleStr);
							// Because && binds tighter than ||, this reads copyIfNotNull ||
							// (curTgtValue == null && readValue != null). With copyIfNotNull set,
							// a null readValue is also written and clears the target.
							if (copyIfNotNull || curTgtValue == null && readValue != null) {
								// only set the read value, if it is allowed to do so
								if (allowedTargets == null || allowedTargets.contains(readValue)) {
									// and if the Object is not the tree root or below it
									if (!isObjectInCompositeChain((MDFObject)readValue, treeRoot)) {
										tgt.mdfSetValue(roleStr, readValue);
									}
								}
							} else if (conflictHandler != null && ! ObjectUtils.equalsSafely(readValue, curTgtValue)) {
								// A conflict is reported only for a single-valued relation that
								// tgt already holds with a different value and that copyIfNotNull
								// does not allow to overwrite. A handler result that is not OK
								// aborts the loop at once, and warnings already collected are
								// dropped.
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
		// Recurses up the composite chain until it reaches anObject (true) or a parent that is the
		// model root (false). The parent is assumed non-null, so an object with no immediate
		// composite throws before the root check.
		if (anObject.equals(toBeChecked)) {
			return true;
		} else {
			MDFObjectImpl parent = (MDFObjectImpl)toBeChecked.refImmediateComposite();
			if (parent.mdfIsModelRoot())
				return false;
			return isObjectInCompositeChain(parent, anObject);
		}
	}

	public static IStatus copyAllPossibleRelations(MDFObject tgt, MDFObject src, boolean alsoSingleTypeRelations) {
		return copyAllPossibleRelations(tgt, src, alsoSingleTypeRelations, true);
	}

}
