/*
 * Entry points that build one calculator per call, either the full one or the hierarchy-only
 * subclass, and apply it to every input object. The calculator's accumulated state therefore spans
 * all inputs of the call.
 */
package vellavex.mdf.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;

public class CheckinUtil
{
	public static <T extends RefObject> Collection<MDFObject> collectNeededObjectsForCheckin(Collection<T> in_Objects, boolean in_Recursive,
			boolean in_IncludeCheckedOutRoots, boolean in_SkipNonRootObjects)
	{
		return collectObjectsForCheckin(new CheckinArtifactCalculator(in_IncludeCheckedOutRoots, in_SkipNonRootObjects), in_Objects, in_Recursive);
	}

	public static <T extends RefObject> Collection<MDFObject> collectNeedObjectsForCheckinJustHierarchy(Collection<T> in_Objects, boolean in_Recursive,
			boolean in_IncludeCheckedOutRoots, boolean in_SkipNonRootObjects)
	{
		return collectObjectsForCheckin(new JustHierarchyCheckinArtifactCalculator(in_IncludeCheckedOutRoots, in_SkipNonRootObjects), in_Objects,
				in_Recursive);
	}

	private static <T extends RefObject> Collection<MDFObject> collectObjectsForCheckin(CheckinArtifactCalculator in_Calculator,
			Collection<T> in_Objects, boolean in_Recursive)
	{
		Set<MDFObject> result = new HashSet<MDFObject>();

		for(RefObject mdfObject : in_Objects)
		{
			// Inputs already collected through an earlier input's result are skipped.
			if(result.contains(mdfObject))
				continue;

			if(!mdfObject.refIsRemoved())
			{
				// Every input that is not removed is cast to MDFObject, so inputs must be
				// MDFObjects.
				Collection<MDFObject> checkins = in_Calculator.calculateObjectsToBeCheckedIn((MDFObject)mdfObject, in_Recursive);
				result.addAll(checkins);
			}
			else
			{
				// if an object has been deleted (removed), then only this artifact will be checked in
				result.add((MDFObject)mdfObject);
			}
		}

		return result;
	}
}
