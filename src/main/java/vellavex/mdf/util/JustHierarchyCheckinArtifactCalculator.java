package vellavex.mdf.util;

import java.util.Collection;
import java.util.HashSet;

import ru.jallezo.mdf.ext.MDFObject;

public class JustHierarchyCheckinArtifactCalculator extends CheckinArtifactCalculator
{

	public JustHierarchyCheckinArtifactCalculator(boolean in_IncludeCheckedOutRoots, boolean in_SkipNonRootObjects)
	{
		super(in_IncludeCheckedOutRoots, in_SkipNonRootObjects);
	}

	// type_of and requires_checkin associations are not followed, only the hierarchy is scanned
	@Override
	protected Collection<MDFObject> collectTypeOfAndRequiredCheckin(MDFObject in_Object)
	{
		// Returning an empty set leaves calculateObjectsToBeCheckedIn with only the reuse roots of
		// the start object.
		return new HashSet<MDFObject>();
	}
}
