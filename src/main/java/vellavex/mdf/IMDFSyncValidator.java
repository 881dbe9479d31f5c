package vellavex.mdf;

import java.util.Collection;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFObjectImpl;

/**
 * Abstraction for synchronizing validators from UUID to XMIIDs and back.
 */
public interface IMDFSyncValidator {

	/**
	 * Returns the meta classes this validator applies to.
	 */
	public Collection<Class<?>> getClassesForSyncValidator();
	
	/**
	 * Performs synchronisation of given {@link MDFObject} while UUID and XMIID.
	 */
	public boolean syncArtifact(MDFObject uuidObject, MDFObjectImpl.CloneEnvironment cloneEnvironment);
	
	/**
	 * Checks, whether a {@link MDFObject} needs a context copy.
	 */
	public boolean needContextCopy(MDFObject mdfObject);

	/**
	 * Checks whether the relation with the given role name is handled like the type of the
	 * corresponding context.
	 */
	public boolean isRelationHandledLikeTypeOf(MDFObject mdfObject, String roleName, MDFObject correspondingContext);
	
}
