// Stand-in for the outside library vellavex.uuid (not served by any registry): ComposedUUID, written from its callers.
package vellavex.uuid;

/**
 * The parts of a composed UUID, the identifier of a model element under the branch/revision and
 * reuse concept:
 * <ul>
 * <li>the context UUID: the reuse (container instance) the element is seen in, or none;</li>
 * <li>the root flag: whether the element is the root of its container (a version object);</li>
 * <li>the object UUID: the element itself, the same in every branch, revision and reuse;</li>
 * <li>the revision: a number, or a relative revision (a temporary revision within a context);</li>
 * <li>the branch UUID;</li>
 * <li>the local reuse sequence: tells apart several reuses of one version under one parent
 * (0 when there is only one, -1 for none).</li>
 * </ul>
 * Written as a string (see {@link #toString()}):
 * <code>[context "|"] ["*"] object ["#" revision] ["@" branch] ["~" sequence]</code>, where the
 * root flag is written as "*", a relative revision as "+" and its number, and the sequence only
 * when it is above 0. A plain UUID is a composed UUID with only an object UUID.
 */
public class ComposedUUID implements Cloneable {

	static final char CONTEXT_SEPARATOR = '|';
	static final char ROOT_MARK = '*';
	static final char REVISION_SEPARATOR = '#';
	static final char BRANCH_SEPARATOR = '@';
	static final char SEQUENCE_SEPARATOR = '~';
	static final String RELATIVE_REVISION_MARK = "+";

	private String contextUUID;
	private boolean root;
	private String objectUUID;
	private String revision;
	private String branchUUID;
	private int localReuseSequence;

	/** The string this UUID was parsed from, as long as no part has been changed since. */
	private String text;

	public ComposedUUID() {
	}

	ComposedUUID(String contextUUID, boolean root, String objectUUID, String revision, String branchUUID, int localReuseSequence, String text) {
		this.contextUUID = contextUUID;
		this.root = root;
		this.objectUUID = objectUUID;
		this.revision = revision;
		this.branchUUID = branchUUID;
		this.localReuseSequence = localReuseSequence;
		this.text = text;
	}

	public String getContextUUID() {
		return contextUUID;
	}

	public void setContextUUID(String contextUUID) {
		this.contextUUID = contextUUID;
		this.text = null;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
		this.text = null;
	}

	public String getObjectUUID() {
		return objectUUID;
	}

	public void setObjectUUID(String objectUUID) {
		this.objectUUID = objectUUID;
		this.text = null;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
		this.text = null;
	}

	public String getBranchUUID() {
		return branchUUID;
	}

	public void setBranchUUID(String branchUUID) {
		this.branchUUID = branchUUID;
		this.text = null;
	}

	public int getLocalReuseSequence() {
		return localReuseSequence;
	}

	public void setLocalReuseSequence(int localReuseSequence) {
		this.localReuseSequence = localReuseSequence;
		this.text = null;
	}

	/**
	 * True when the revision is a relative one.
	 */
	public boolean isRelativeRevision() {
		return revision != null && revision.startsWith(RELATIVE_REVISION_MARK);
	}

	/**
	 * Returns the number of a relative revision, or -1 when the revision is not relative.
	 */
	public long getRelativeRevision() {
		if (!isRelativeRevision()) {
			return -1;
		}
		return parseNumber(revision.substring(RELATIVE_REVISION_MARK.length()));
	}

	/**
	 * Sets a relative revision with the given number.
	 */
	public void setRelativeRevision(long relativeRevision) {
		setRevision(RELATIVE_REVISION_MARK + relativeRevision);
	}

	/**
	 * Returns the number of the revision (also of a relative one), or -1 when there is no revision
	 * or it is no number.
	 */
	public long getRevisionAsNumber() {
		if (revision == null) {
			return -1;
		}
		return parseNumber(isRelativeRevision() ? revision.substring(RELATIVE_REVISION_MARK.length()) : revision);
	}

	/**
	 * Returns the version ID: the UUID of the version the element belongs to, the same in every
	 * reuse, i.e. this UUID without context and local reuse sequence, marked as root.
	 */
	public String getVersionID() {
		return ComposedUUIDParser.composeUUID(null, true, objectUUID, revision, branchUUID, -1);
	}

	@Override
	public ComposedUUID clone() {
		try {
			return (ComposedUUID) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the composed UUID string: the string it was parsed from, or, once a part has been
	 * set, the string composed from the parts.
	 */
	@Override
	public String toString() {
		if (text == null) {
			text = ComposedUUIDParser.composeUUID(contextUUID, root, objectUUID, revision, branchUUID, localReuseSequence);
		}
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof ComposedUUID && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	private static long parseNumber(String number) {
		try {
			return Long.parseLong(number.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
