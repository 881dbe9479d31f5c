package vellavex.mdf.scope;

/**
 * Listener told by a scope handler when a scope changed, e.g. when artefacts were added to it.
 */
public interface IMDFScopeChangeListener {

	/**
	 * Called with an event that describes the change of the scope.
	 */
	void scopeChanged(MDFScopeChangeEvent event);
}
