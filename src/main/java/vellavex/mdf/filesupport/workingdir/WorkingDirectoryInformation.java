package vellavex.mdf.filesupport.workingdir;

import vellavex.utilities.Pair;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * This class handles working directory information.
 */
public class WorkingDirectoryInformation {

	private Pair<String, String> directoryAndOwnerUuid;
	private boolean global;
	private String _contextId;
	
	/**
	 * This constructor assumes there is a correct value to store as uuid of a MDFObject and
	 * the directory is a valid directory.
	 * 
	 * @param ownerUuid must be an MDFObject-uuid.
	 * @param directory must be a real directory, otherwise could not set it on server
	 * @param global whether this is global workspace
	 * @param contextId must not be null
	 */
	public WorkingDirectoryInformation(final String ownerUuid, final String directory, final boolean global, final String contextId) {
		// The pair is ordered (directory, owner), so getValue1 is the directory and getValue2 is
		// the owner.
		directoryAndOwnerUuid = new Pair<String, String>(directory, ownerUuid);
		this.global = global;
		this._contextId = contextId;
	}

	public String getOwnerUuid() {
		return directoryAndOwnerUuid.getValue2();
	}
	
	public String getDirectory() {
		return directoryAndOwnerUuid.getValue1();
	}
	
	public boolean isGlobal() {
		return global;
	}
	
	public Pair<String, String> getDirectoryAndOwnerUuid() {
		return directoryAndOwnerUuid;
	}
	
	public String getContextId() {
		return this._contextId;
	}

	/**
	 * @param object
	 * @return whether the given object is the owner of this workspace information
	 */
	public boolean isDirectoryOwner(final MDFObject object) {
		// A removed or null object is never an owner. A non-String UUID causes a
		// ClassCastException.
		if (object != null && !(object.mdfIsRemoved())) {
			if (((String) object.getUUID()).equals(directoryAndOwnerUuid.getValue2())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param objectUuid
	 * @return true if the given object is owner of this workspace information
	 */
	public boolean isDirectoryOwner(final String objectUuid) {
		if (objectUuid == null) {
			return false;
		}
		if (objectUuid.equals(directoryAndOwnerUuid.getValue2())) {
			return true;
		}
		return false;
	}



	/**
	 * Uses the same fields as equals: context id, directory with owner, and global.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((_contextId == null) ? 0 : _contextId.hashCode());
		result = prime
				* result
				+ ((directoryAndOwnerUuid == null) ? 0 : directoryAndOwnerUuid.hashCode());
		result = prime * result + (global ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Class equality means a SetWorkingDirectoryInformation never equals a plain
		// WorkingDirectoryInformation with the same values. The affected object and removing flag
		// are not compared.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final WorkingDirectoryInformation other = (WorkingDirectoryInformation) obj;
		if (_contextId == null) {
			if (other._contextId != null) {
				return false;
			}
		}
		else if (!_contextId.equals(other._contextId)) {
			return false;
		}
		if (directoryAndOwnerUuid == null) {
			if (other.directoryAndOwnerUuid != null) {
				return false;
			}
		}
		else if (!directoryAndOwnerUuid.equals(other.directoryAndOwnerUuid)) {
			return false;
		}
		if (global != other.global) {
			return false;
		}
		return true;
	}

}
