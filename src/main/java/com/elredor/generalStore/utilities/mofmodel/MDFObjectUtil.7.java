package com.elredor.generalStore.utilities.mofmodel;

import vellavex.commonresources.utils.ElementCounter;
import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.core.mm.container.MContainerTypeImpl;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.Generifier;
import vellavex.uuid.ComposedUUID;
import vellavex.uuid.ComposedUUIDParser;

import com.elredor.generalStore.model.GIllegalModelAccessException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefObject;

import almeRel.ChangeTrackable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFRelationInfo;

/**
 * Stellt hilfsmethoden zur verfuegung
 */
public class MDFObjectUtil {

	private static DateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss,S Z");
    private static final DateFormat DATE_TIME_FORMATTER_OLD_DATE;
    private static final DateFormat DATE_TIME_FORMATTER_OLD_DATE2;

	
	/**
	 * Tries the fixed-position parser first, then three DateFormat patterns in turn. A string none
	 * of them accepts yields the epoch (new Date(0)) instead of an exception, so callers cannot
	 * tell an unparsable value from a real 1970 timestamp. Null or empty input returns null. The
	 * method is synchronized because the SimpleDateFormat instances are shared and not
	 * thread-safe.
	 */
	public static final synchronized Date convertToDate(String dateString) {
		if (dateString == null || dateString.isEmpty()) {
			return null;
		}
		// Any exception from parseDate, including NumberFormatException or
		// StringIndexOutOfBoundsException on short or odd input, falls through to the
		// pattern-based parsers.
		try{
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
		// Expects the layout "yyyy/MM/dd HH:mm:ss,millis +0000", with separators at positions 4,
		// 7, 10, 13 and 16 that are not checked. Example: "2010/03/05 14:07:09,250 +0000" gives
		// year 2010, month index 2, day 5, 14:07:09, and 250 ms in UTC.
		int yearVal = Integer.valueOf(dateString.substring(0, 4));
		int monthVal = Integer.valueOf(dateString.substring(5, 7)) - 1; // zero-based month
		int dayVal = Integer.valueOf(dateString.substring(8, 10));
		int hourVal = Integer.valueOf(dateString.substring(11, 13));
		int minuteVal = Integer.valueOf(dateString.substring(14, 16));
		int secondVal = Integer.valueOf(dateString.substring(17, 19));
		// The millisecond digits run from index 20 up to the next space. A variable digit count is
		// allowed, and the value is read as a plain integer, so ",5" means 5 ms, not 500.
		int secondEnd = dateString.indexOf(" ", 20);
		if(secondEnd < 20) {
			throw new ParseException(dateString, 20);
		}
		int millisVal = Integer.valueOf(dateString.substring(20, secondEnd));
		// Everything after the space must be exactly "+0000". Any other zone is rejected, so the
		// caller falls back to the pattern-based parsers.
		if("+0000".equals(dateString.substring(secondEnd + 1)) == false) { // the only time zone we can parse
			throw new ParseException(dateString, secondEnd);
		}
		GregorianCalendar calendar = new GregorianCalendar();
		// clear() resets every field, including milliseconds, so no part of the current time leaks
		// into the result when millisVal is 0.
		calendar.clear();
		// The zone must be set before set(...), so that the fields are read as UTC rather than the
		// default zone.
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.set(yearVal, monthVal, dayVal, hourVal, minuteVal, secondVal);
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
		// Returns -1 when the object has no composite parent, or when the composite attribute
		// holds a single value rather than a List.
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
		// Counting stops at the first object that is outside this container or not a synced
		// artefact. Its whole subtree is then skipped, even if deeper children would match.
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
		// Keeps the first object met for each container type. Which one that is depends on the
		// iteration order of objectList. Objects sharing a container type count as reuses of one
		// another.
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
		// A direct UUID hit wins. Otherwise the UUID is read as a composed UUID: its context part
		// selects a reused container, and its object part is matched against the object parts of
		// that container's contents. If nothing matches, null is returned.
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
		// A WARNING means revision and branch already exist. The contained UUIDs are then
		// recomputed for the container, but no new branch is assigned, and the warning is passed
		// back to the caller. CANCEL is returned without changes.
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
		// The parent's branch is inherited only when the default "-" was requested and the object
		// is new. The branch map turns the parent branch into the name that gets stored. A name of
		// "-" is never taken over.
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
		
		final String rootObjectUUID = ComposedUUIDParser.extractObjectUUID(p_Object.getUUID());
		// The branch UUID-to-name mapping must be registered before the morph, because the morph
		// uses rootObjectUUID as the branch.
		p_Object.mdfGetOutermostPackage().addBranchUuid2Name(rootObjectUUID, initialBranchName);
		
        p_Object.mdfMorphToRevisionBranch(new MDFObject.IRevisionIncrementor() {
                @Override
                public String incrementRevision(String p_oldRevision) {
                    // Keeps any existing revision and starts a missing or empty one at "0". This
                    // differs from NEW_BRANCH_REVISION_INCREMENTOR, which the other initialisers
                    // use.
                    if (p_oldRevision == null || p_oldRevision.equals("")) {
                        return "0";
                    } else {
                        return p_oldRevision;
                    }
                }       
        }, rootObjectUUID, true, false);

        return Status.OK_STATUS;
	}

	private static final MDFObject.IRevisionIncrementor NEW_BRANCH_REVISION_INCREMENTOR;
	
    /**
     * Set an initial revision to this object
     */
    public static final IStatus createInitialRevision(MDFObject p_Object) {
        // Only container roots in a package with reusable container support get a revision, and
        // only if their composed UUID has none yet. In every case OK is returned.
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
		if (p_Object == null || p_Object.getUUID() == null) {
			return Status.CANCEL_STATUS;
		}
		if (!p_Object.mdfIsMDFContainerRoot()) {
			return Status.CANCEL_STATUS;
		}
		
		ComposedUUID uuid = ComposedUUIDParser.parseComposedUUID(p_Object.getUUID());
		
		// Only a non-empty revision together with a branch UUID counts as already initialised. A
		// revision without a branch still passes as OK.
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
		// A context-freezing-point attribute of an object that is not checked out is always
		// frozen. Otherwise the nearest freezing-point ancestor decides, or the object itself when
		// there is none.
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
	    if (p_object == null) {
	        return;
	    }
	    // Non-reused objects stay untouched. Child containers are released first, so each reused
	    // child gets its own new type before this level is rekeyed.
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
	    
	    // Every reuse is moved into one cloned type, so they remain reuses of each other but are
	    // detached from the old type. The UUID is set only after all instances have moved, and the
	    // type is registered again after that.
	    MContainerType newType = oldType.clone();
	    String newUUID = UUIDFactory.createUUID();
	    
	    // Move all reuses to a new ContainerType, rekey the ReusedContainers
	    for (MDFObject currentReuse : allReuses) {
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
		// The walk starts at container and goes upward. It returns true when containee is
		// container itself or one of container's ancestors, comparing by identity.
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
		// A Set gives no order. Use getAllParentsStableOrder for nearest-first ordering.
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
		return getObjectByVersionLessUUID(outermostPackage, uuid);
	}

	public static Map<Boolean, List<RefObject>> getChildrenReferencedInReuseUnit(MDFReuseUnit mdfReuseUnit) {	
		Map<Boolean, List<RefObject>> result = new HashMap<Boolean, List<RefObject>>();
		Collection<MDFObject> coreRefObjects = mdfReuseUnit.mdfGetReuseUnitCore();
		Collection<MDFObject> boundaryRefObjects = mdfReuseUnit.mdfGetReuseUnitBoundary();
		// The Boolean key tells whether the source was the core (true) or the boundary (false). A
		// key is present only if at least one object has an ancestor inside the unit.
		getChildrenReferencedInReuseUnit(result, coreRefObjects, boundaryRefObjects, true);
		getChildrenReferencedInReuseUnit(result, boundaryRefObjects, coreRefObjects, false);
		return result;
	}
	
	private static void getChildrenReferencedInReuseUnit(
			Map<Boolean, List<RefObject>> result,
			Collection<MDFObject> sourceRefObjects,
			Collection<MDFObject> otherRefObjects, 
			boolean isSourceCore) {		
		for(MDFObject refObject : sourceRefObjects) {
			for (MDFObject parent : getAllParents(refObject)) {
				if (sourceRefObjects.contains(parent) || otherRefObjects.contains(parent)) {
					List<RefObject> list = result.get(isSourceCore);
					if (list == null) {
						list = new ArrayList<RefObject>();
						result.put(isSourceCore, list);
					}
					// An object is added once for every matching ancestor, so it can appear
					// several times in the list.
					list.add(refObject);
				}
			}
		}		
	}

	public static Collection<String> getXmiIdFromObjects(Collection<? extends RefObject> refObjects) {
		// The capacity is sized for the default 0.75 load factor. For example, 30 objects give 41,
		// so no rehash occurs.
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
		MDFObject parent = object.refImmediateComposite();
		while (parent != null) {
			// Only an exact interface class match counts; subtypes do not. With no match, parent
			// ends as null and the cast returns null.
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
		// Collects depth-first, adding the parent before its children. Nothing is guarded against
		// duplicates or cycles.
		reuseUnits.add(reuseUnit);		
		for (MDFReuseUnit mdfReuseUnit : reuseUnit.mdfGetContainedReuseUnits()) {
			collectAllChildReuseUnits(mdfReuseUnit, reuseUnits);
		}		
	}

	  public static String[] getEnumValues(EnumerationType enumType)	{
	      List<String> list = Generifier.cast(String.class, enumType.getLabels());
	      return list.toArray(new String[list.size()]);
	  }
	  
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
  					// When the role holds a list, the link value becomes the element that is
  					// identical to the other object. The equals checks below then confirm that the
  					// link exists in both directions.
  					Object firstEndOfLinkValue = fromObject.refGetValue(secondEndName);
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
  	
  	public static AssociationEnd getExposedEnd(Reference reference, 
  			AssociationEnd referenceEnd) {
  		Association association = (Association) referenceEnd.getContainer();
  		List<AssociationEnd> associationEnds = new LinkedList<AssociationEnd>();
  		addContentsOfType(association.getContents(), AssociationEnd.class, associationEnds);
  		// Removing the referenced end leaves the opposite end of the association. get(0) throws if
  		// no other end exists.
  		associationEnds.remove(referenceEnd);
  		AssociationEnd exposedEnd = associationEnds.get(0);
   		return exposedEnd;
  	}
  	
  	public static void addContentsOfType(Collection<Object> contentList, Class clazzToFill, Collection target)
  	{
  	    Class[] classesToFill = new Class[1];
  	    classesToFill[0] = clazzToFill;
  	    addContentsOfType(contentList, classesToFill, target);
  	}

  	public static void addContentsOfType(Collection contentList, Class[] clazzesToFill, Collection target)
  	{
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
  		Map<String, MDFObject> rootElements = new HashMap<String, MDFObject>();
  		MDFObject parent = left;
  		while (parent != null) {
  			// Ancestors of left are keyed by version ID. The first ancestor of right with a known
  			// version ID decides the result: the same instance means the same context, another
  			// instance with that ID means a different reuse. If no ID is shared, the result is
  			// true.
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
        boolean renameBranchAllowed = allowRenameBranch(rootObject);
        // Branch renaming is allowed only if the root itself and every reuse satisfy
        // allowRenameBranch.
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
        boolean hasBranch = rootObject.mdfGetBranch() != null && rootObject.mdfGetBranch().length() > 0;
        // Despite the variable name, only the exact revision "0" counts; an empty or null revision
        // does not.
        boolean revisionZeroOrEmpty = "0".equals(rootObject.mdfGetRevision());
        boolean isRecreatedLocally = ((ChangeTrackable) rootObject).isRecreatedLocally();
        boolean isNewObject = rootObject.refIsNewObject();
        // Checked out locally but not checked out in the database, that is, not yet checked in.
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

        MDFRelationInfo relationInfo = (MDFRelationInfo) sourceObject.mdfGetClass().mdfGetRelationInfo(relationName);
        // An unordered multi-valued composite relation may always be changed under a shared lock.
        // For a type-of relation, a checked-in source always may; a checked-out source may only if
        // its class is not a complex type.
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
        if (isRequiresSharedLockTagEnabled() && sourceObject.mdfGetRequiresSharedLockRelations().contains(relationName)) {
            return true;
        }
        return false;
    }

}
