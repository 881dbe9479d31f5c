/*
 * Wraps a model object in a registered holder that snapshots its XMI ID, UUID, display name, type
 * name, containment path and read access when it is created. Equality and hashing delegate to the
 * wrapped object, so wrappers of the same artifact act as one map key.
 */
package ru.jallezo.mdf.ext;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerType;
import vellavex.utilities.concurrent.ICallable;
import vellavex.uuid.ComposedUUIDParser;

import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MDFObjectWrapper {

	private MDFObject artifact;
	private String _xmiid;
	private String _uuid;
	private String _displayName;
	private String typeName;
	private String artifactPath;
	private boolean readAccess;

	/**
	 * Read access is checked with authority temporarily enabled on the outermost package and
	 * stored once; hasReadAccess returns this snapshot even if rights change later.
	 */
	private MDFObjectWrapper(MDFObject changedObject) {
		this.artifact = changedObject;
		_xmiid = artifact.getXMIID();
		_uuid = artifact.getUUID();
		_displayName = artifact.refGetElementName() + getRevision(artifact);
		typeName = artifact.refNLSName();
		artifactPath = getPath(artifact);
		((MDFOutermostPackageImpl) changedObject.mdfGetOutermostPackage())
				.runWithTemporaryEnabledAuthority(new ICallable<Void, RuntimeException>() {

					@Override
					public Void call() {
						MDFObjectWrapper.this.readAccess = changedObject
								.hasReadAccess();
						return null;
					}
				});
	}

	/**
	 * Null in gives null out; otherwise each call builds a new wrapper and registers it with the
	 * object's outermost package.
	 */
	public static MDFObjectWrapper wrap(MDFObject changedObject) {
		if (changedObject == null) {
			return null;
		}
		MDFObjectWrapper wrapper = new MDFObjectWrapper(changedObject);
		changedObject.mdfGetOutermostPackage().registerMDFObjectWrapper(
				wrapper);
		return wrapper;
	}

	public MDFObject getArtifact() {
		return artifact;
	}

	public String getXmiid() {
		return _xmiid;
	}

	public String getUuid() {
		return _uuid;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MDFObjectWrapper) {
			return this.artifact.equals(((MDFObjectWrapper) o).artifact);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.artifact.hashCode();
	}

	@Override
	public String toString() {
		return _displayName;
	}

	public String getArtifactPath() {
		return artifactPath;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Only container roots with a UUID get a suffix; all others get an empty string. A branch name
	 * from the server, looked up by the UUID's branch part, overrides the container type's branch,
	 * and missing values become '-'; revision 3 with no branch gives ' / -;3'.
	 */
	public static String getRevision(MDFObject artifact) {
		String rev = "";
		if (artifact.mdfIsMDFContainerRoot()
				&& artifact.getUUID() != null) {
			MContainer container = artifact.mdfGetMDFContainer();
			String revision = null;
			String branch = null;
			if (container != null) {
				MContainerType containerType = container.mdfGetContainerType();
				if (containerType != null) {
					revision = containerType.mdfGetRevision();
					branch = containerType.mdfGetBranch();
				}
			}
			revision = revision == null ? "-" : revision;

			String branchNameFromServer = artifact.mdfGetOutermostPackage()
					.getBranchName(
							ComposedUUIDParser.parseComposedUUID(
									artifact.getUUID())
									.getBranchUUID());
			if (branchNameFromServer != null) {
				branch = branchNameFromServer;
			}

			branch = branch == null ? "-" : branch;

			rev = " / " + branch + ";" + revision;
		}
		return rev;
	}

	/**
	 * Walks up from the immediate parent, so the nearest parent comes first and the object itself
	 * is left out: an object in B inside root A gives '/B/A', and a top-level object gives ''.
	 */
	public static String getPath(RefObject artifact) {
		RefObject parent = artifact.refImmediateComposite();
		StringBuffer path = new StringBuffer();

		while (parent != null) {
			path.append("/" + parent.refGetElementName());
			parent = parent.refImmediateComposite();
		}

		return path.toString();
	}

	public boolean hasReadAccess() {
		return readAccess;
	}
}
