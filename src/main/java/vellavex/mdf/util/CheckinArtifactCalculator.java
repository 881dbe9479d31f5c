/*
 * Computes the objects to check in for one start object. It first collects the reuses found in the
 * start object's container subtree. It then repeatedly follows type_of and requires_checkin
 * association ends to checked-out objects and collects their reuses, until a pass adds nothing
 * new. checkinObjects and visitedObjects belong to the instance and accumulate across calls, so
 * one calculator used for several start objects returns the same growing set.
 */
package vellavex.mdf.util;

import vellavex.utilities.Pair;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Tag;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;

public class CheckinArtifactCalculator
{
	/**
	 * The same set is returned from every call, so the caller receives this accumulating
	 * collection itself.
	 */
	private Collection<MDFObject> checkinObjects = new HashSet<MDFObject>();
	/**
	 * An object already visited yields no references, which stops repeated work and cycles between
	 * association passes, including across calls.
	 */
	private Collection<MDFObject> visitedObjects = new HashSet<MDFObject>();

	private boolean includeCheckedOutRoots;
	private boolean skipNonRootObjects;

	public CheckinArtifactCalculator(boolean in_IncludeCheckedOutRoots, boolean in_SkipNonRootObjects)
	{
		includeCheckedOutRoots = in_IncludeCheckedOutRoots;
		skipNonRootObjects = in_SkipNonRootObjects;
	}

	public Collection<MDFObject> calculateObjectsToBeCheckedIn(MDFObject in_Object, boolean in_Recursive)
	{
		// collect artifacts belonging to this reuse root
		Collection<MDFObject> visitedSubtreeRoots = collectReUsesOfObject(in_Object);
		Collection<MDFObject> levelCheckins = visitedSubtreeRoots;

		checkinObjects.addAll(visitedSubtreeRoots);
		Collection<MDFObject> nextLevelCheckinRoots = new HashSet<MDFObject>();

		int oldCheckinSize = 0;

		// collect all the objects for the checkin recursively
		do
		{
			// The loop stops once a pass grows the set by nothing. Example: level {A}, where A
			// references checked-out T. Reuses {T, U} are added; the next pass starts from {T, U}
			// and ends when the size is unchanged.
			oldCheckinSize = checkinObjects.size();
			nextLevelCheckinRoots = new HashSet<MDFObject>();

			for(MDFObject childRoot : levelCheckins)
			{
				Collection<MDFObject> subCollection = collectTypeOfAndRequiredCheckin(childRoot);

				for(MDFObject mdfObject : subCollection)
				{
					// Objects already collected in this level's result are not expanded again.
					if(nextLevelCheckinRoots.contains(mdfObject))
						continue;

					nextLevelCheckinRoots.addAll(collectReUsesOfObject(mdfObject));
				}
			}

			checkinObjects.addAll(nextLevelCheckinRoots);
			levelCheckins = nextLevelCheckinRoots;
		}
		while(checkinObjects.size() > oldCheckinSize);

		return checkinObjects;
	}

	// return the checked-out objects referenced through a type_of or requires_checkin tagged association end
	protected Collection<MDFObject> collectTypeOfAndRequiredCheckin(MDFObject in_Object)
	{
		Collection<MDFObject> referencedArtifacts = new HashSet<MDFObject>();

		if(visitedObjects.contains(in_Object))
			return referencedArtifacts;
		else
			visitedObjects.add(in_Object);

		Collection<Pair<AssociationEnd, AssociationEnd>> associations = MDFObjectUtil.getAssociationEnds(in_Object);

		for(Pair<AssociationEnd, AssociationEnd> pair : associations)
		{
			// Only the tags of the second association end are checked, and the value is read under
			// that end's name.
			AssociationEnd aeEnd2 = pair.getValue2();

			List<Tag> tagList = aeEnd2.getTag();
			for(Tag tag : tagList)
			{
				String tagName = tag.getTagId();

				if(MDFTag.TYPE_OF.getTagName().equals(tagName) || MDFTag.REQUIRES_CHECKIN.getTagName().equals(tagName))
				{
					Object artifact = in_Object.mdfGetValue(aeEnd2.getName());
					if(artifact instanceof MDFObject)
					{
						if(MDFObjectUtil.isCheckedOut((MDFObject)artifact))
						{
							referencedArtifacts.add((MDFObject)artifact);
							// Stops scanning this end's tags once a checked-out single value was
							// recorded; a value that is not checked out lets later tags be
							// checked.
							break;
						}
					}
					else if(artifact instanceof Collection)
					{
						Collection<?> artifactCollection = (Collection<?>)artifact;

						for(Object obj : artifactCollection)
						{
							if(obj instanceof MDFObject)
							{
								if(MDFObjectUtil.isCheckedOut((MDFObject)obj))
								{
									referencedArtifacts.add((MDFObject)obj);
								}
							}
						}

						// A collection value is handled once, whatever its members' state, and the
						// remaining tags of this end are skipped.
						break;
					}
				}
			}
		}

		return referencedArtifacts;
	}

	private Collection<MDFObject> collectReUsesOfObject(MDFObject in_Object)
	{
		Set<MDFObject> result = new HashSet<MDFObject>();
		MDFObject containerRoot = null;

		// With reusable container support, a non-root object is replaced by its container's root,
		// so the whole container is scanned.
		if(in_Object.mdfGetOutermostPackage().hasReusableContainerSupport() && !in_Object.mdfIsMDFContainerRoot())
			containerRoot = in_Object.mdfGetMDFContainer().mdfGetRoot();
		else
			containerRoot = in_Object;

		// hint the database that the whole subtree will be traversed
		containerRoot.mdfGetOutermostPackage().getDB().hintSubtreeTraverse(containerRoot);

		Set<MDFObject> contentElements = collectSubtreeObjects(containerRoot);

		for(MDFObject currentElement : contentElements)
		{
			// With skipNonRootObjects set, reuse lookups are made only for container roots.
			if(currentElement.mdfIsMDFContainerRoot() || !skipNonRootObjects)
			{
				Collection<MDFObject> reUseRootsForSubtree = MDFObjectUtil.getReUsesOfObject(currentElement, true);
				result.addAll(reUseRootsForSubtree);
			}
		}

		return result;
	}

	private Set<MDFObject> collectSubtreeObjects(MDFObject in_Root)
	{
		Set<MDFObject> result = new HashSet<MDFObject>();

		// The condition reduces to: a container root checked out neither locally nor in the
		// database is pruned with its whole subtree when includeCheckedOutRoots is set. This
		// applies to the start root too, giving an empty set.
		if(in_Root.mdfIsMDFContainerRoot() && includeCheckedOutRoots && !in_Root.mdfIsCheckedOut() && (in_Root.mdfIsCheckedOut() || !in_Root.mdfIsCheckedOutInDB()))
			return result;

		result.add(in_Root);

		Collection<MDFObject> children = in_Root.mdfGetElementContents();

		for(MDFObject child : children)
		{
			result.addAll(collectSubtreeObjects(child));
		}

		return result;
	}
}
