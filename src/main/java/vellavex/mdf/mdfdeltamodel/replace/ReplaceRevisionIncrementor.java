package vellavex.mdf.mdfdeltamodel.replace;

import vellavex.uuid.ComposedUUID;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Implementation of {@link MDFObject.IRevisionIncrementor} that uses the
 * revision of a given {@link ComposedUUID} as the revision 
 * of replaced objects.
 */
public class ReplaceRevisionIncrementor implements MDFObject.IRevisionIncrementor {
	
	/**
	 * The revision of this UUID is used for every increment request.
	 */
	private ComposedUUID sourceUUID;
	
	public ReplaceRevisionIncrementor(ComposedUUID sourceUUID) {
		this.sourceUUID = sourceUUID;
	}

	/**
	 * Returns the revision of the source UUID 
	 */
	@Override
	public String incrementRevision(String currentRevision) {
		// The current revision is ignored, so every replaced object gets the same revision as the
		// source UUID.
		return sourceUUID.getRevision();
	}

}
