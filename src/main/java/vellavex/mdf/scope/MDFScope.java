package vellavex.mdf.scope;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds one scope's permanent and temporary member sets, kept by XMI ID rather than by object.
 */
public class MDFScope implements Cloneable {

	public enum MDFArtifactFromScopeRemovedKind {
		NONE, REMOVED_FROM_SCOPE, REMOVED_FROM_TEMPORARY,;
	}

	/** UUID of the scope used to identify a scope universally. */
	private String _scopeUUID;

	/** Name of the scope. */
	private String _name;

	/**
	 * Set of XMIIDs of MDFElements which are contained in this scope.
	 */
	private HashSet<String/* xmiid */> scopeIds = new HashSet<String>();

	/**
	 * Set of XMIIDs of MDFElements which are contained in a temporary set corresponding to this
	 * scope.
	 */
	private HashSet<String/* xmiid */> temporaryScopeIds = new HashSet<String>();

	public MDFScope(String scopeUUID, String name) {
		this(scopeUUID, name, null, null);
	}

	/**
	 * The given sets are copied in, so later changes to the caller's sets do not affect this
	 * scope; null means empty.
	 */
	public MDFScope(String scopeUUID, String name, Set<String/* xmiid */> scopeIds, Set<String/* xmiid */> temporaryScopeIds) {
		this._scopeUUID = scopeUUID;
		this._name = name;
		if (scopeIds != null) {
			this.scopeIds.addAll(scopeIds);
		}
		if (temporaryScopeIds != null) {
			this.temporaryScopeIds.addAll(temporaryScopeIds);
		}
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getScopeUUID() {
		return _scopeUUID;
	}

	public void addToScope(String xmiid, boolean temporary) {
		if (temporary) {
			temporaryScopeIds.add(xmiid);
		} else {
			scopeIds.add(xmiid);
		}
	}

	/**
	 * The temporary set is checked first. An ID found there is reported as temporary even if it is
	 * also permanent, and then stays in the permanent set.
	 */
	public MDFArtifactFromScopeRemovedKind removeFromScope(String xmiid) {
		if (temporaryScopeIds.remove(xmiid)) {
			return MDFArtifactFromScopeRemovedKind.REMOVED_FROM_TEMPORARY;
		}
		if (scopeIds.remove(xmiid)) {
			return MDFArtifactFromScopeRemovedKind.REMOVED_FROM_SCOPE;
		}
		return MDFArtifactFromScopeRemovedKind.NONE;
	}

	/**
	 * Returns the live set; callers change membership through it directly.
	 */
	public Set<String> getScope() {
		return scopeIds;
	}

	public Set<String> getTemporaryScope() {
		return temporaryScopeIds;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		MDFScope clone = (MDFScope) super.clone();
		clone._name = this._name;
		clone._scopeUUID = this._scopeUUID;
		// The member sets are copied so a clone can change membership without affecting the
		// original.
		clone.scopeIds = (HashSet<String>) this.scopeIds.clone();
		clone.temporaryScopeIds = (HashSet<String>) this.temporaryScopeIds.clone();
		return clone;
	}
}
