/*
 * Carries one scope change to listeners: the scope UUID, the kind of change, the artifacts
 * affected in the permanent and in the temporary set, whether that scope was active, and the model
 * package. Every field except the package is final and set only in the constructor.
 */
package vellavex.mdf.scope;

import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class MDFScopeChangeEvent extends EventObject {

	public static enum MDFScopeChangeEventType {
		SCOPE_ACTIVATED, SCOPE_DEACTIVATED, ARTIFACTS_ADDED, ARTIFACTS_REMOVED,
	}

	private static final long serialVersionUID = 1L;

	private final MDFScopeChangeEventType _scopeChangeEventType;

	/**
	 * For adds this is the caller's collection as passed; for removes, only the elements that
	 * actually left the permanent set.
	 */
	private final Collection<? extends MDFObject> _changedArtifactsPermanetScope;

	private final Collection<? extends MDFObject> _changedArtifactsTemporaryScope;

	/**
	 * Whether the changed scope was the active one when the event was built; it is true for
	 * SCOPE_ACTIVATED and false for SCOPE_DEACTIVATED.
	 */
	private final boolean _scopeIsActive;

	private final String _scopeUUID;

	private MDFOutermostPackage _mdfOutermostPackage;

	/**
	 * Constructor.
	 *
	 * @param pUUID
	 *            UUID of the scope
	 * @param pScopeChangeEventType
	 *            type of the event
	 * @param pChangedArtifactsPermanetScope
	 *            changed artifacts in persistent scope
	 * @param pChangedArtifactsTemporaryScope
	 *            changed artifacts in temporary scope
	 * @param pScopeIsActive
	 *            is scope active
	 * @param pMDFOutermostPackage
	 *            associated MDF outermost package
	 */
	public MDFScopeChangeEvent(
		final String pUUID,
		final MDFScopeChangeEventType pScopeChangeEventType,
		final Collection<? extends MDFObject> pChangedArtifactsPermanetScope,
		final Collection<? extends MDFObject> pChangedArtifactsTemporaryScope,
		final boolean pScopeIsActive,
		final MDFOutermostPackage pMDFOutermostPackage) {
		// The event source is this class's simple name as a string, not the handler that fired the
		// event.
		super(MDFScopeChangeEvent.class.getSimpleName());
		_scopeUUID = pUUID;
		_scopeChangeEventType = pScopeChangeEventType;
		_changedArtifactsPermanetScope = pChangedArtifactsPermanetScope;
		_changedArtifactsTemporaryScope = pChangedArtifactsTemporaryScope;
		_scopeIsActive = pScopeIsActive;
		_mdfOutermostPackage = pMDFOutermostPackage;
	}

	public MDFScopeChangeEventType getScopeChangeEventType() {
		return _scopeChangeEventType;
	}

	public boolean isScopeIsActive() {
		return _scopeIsActive;
	}

	public String getScopeUUID() {
		return _scopeUUID;
	}

	public Collection<? extends MDFObject> getChangedArtifactsPermanetScope() {
		// Returns a read-only view over the stored collection, not a copy, so later changes to
		// that collection show through.
		return Collections.unmodifiableCollection(_changedArtifactsPermanetScope);
	}

	public Collection<? extends MDFObject> getChangedArtifactsTemporaryScope() {
		return Collections.unmodifiableCollection(_changedArtifactsTemporaryScope);
	}

	public MDFOutermostPackage getMdfOutermostPackage() {
		return _mdfOutermostPackage;
	}
}
