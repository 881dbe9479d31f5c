package vellavex.mdf.filesupport.workingdir;

/**
 * Extension of {@link WorkingDirectoryInformation} to hold working directory information that has to be set on the server.
 * In addition to the working directory informatio itself it holds the uuidOfAffectedObject which is the
 * object for which the working directory has changed.
 */
public class SetWorkingDirectoryInformation extends WorkingDirectoryInformation {

	private String uuidOfAffectedObject;
	/**
	 * The four-argument constructors always set this to false.
	 */
	private boolean removing;
	
	/**
	 * Creates a new SetWorkingDirectoryInformation.
	 * 
	 * @param ownerUuid uuid of the owner of the working directory
	 * @param uuidOfAffectedObject must be an MDFObject-uuid.
	 * @param directory must be a real directory, otherwise could not set it on server
	 * @param global
	 * @param contextId must not be null
	 * @param removing whether the working directory is being removed
	 */
	public SetWorkingDirectoryInformation(final String ownerUuid, final String uuidOfAffectedObject, final String directory, final boolean global, final String contextId, final boolean removing) {
		super(ownerUuid, directory, global, contextId);
		this.uuidOfAffectedObject = uuidOfAffectedObject;
		this.removing = removing;
	}

	/**
	 * Creates a new SetWorkingDirectoryInformation that is not removing. The affected object is also the owner.
	 * 
	 * @param uuidOfAffectedObject must be an MDFObject-uuid.
	 * @param directory must be a real directory, otherwise could not set it on server
	 * @param global
	 * @param contextId must not be null
	 */
	public SetWorkingDirectoryInformation(final String uuidOfAffectedObject, final String directory, final boolean global, final String contextId) {
		super(uuidOfAffectedObject, directory, global, contextId);
		this.removing = false;
		this.uuidOfAffectedObject = uuidOfAffectedObject;
	}

	/**
	 * @param information Transformes a given WorkingDirectoryInformation information to a SetWorkingDirectoryInformation.
	 */

	public SetWorkingDirectoryInformation(final WorkingDirectoryInformation information) {
		// The owner uuid also serves as the affected object.
		this(information.getOwnerUuid(), information.getDirectory(), information.isGlobal(), information.getContextId());
	}

	public boolean isRemoving() {
		return removing;
	}

	
	public String getUuidOfAffectedObject() {
		return uuidOfAffectedObject;
	}
}
