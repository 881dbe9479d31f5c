package vellavex.core.mm.container;

/**
 * Adds callbacks for branch switches and object flag changes to the basic visitor.
 */
public interface ModelChangeVisitorWithBranchSupport<T_Trigger> extends
		ModelChangeVisitor<T_Trigger> {

	/**
	 * Called when you need to handle changes to the current context branch.
	 */
	public void handleBranch(T_Trigger modelTrigger,
			MDFBranchChange<T_Trigger> change);

	/**
	 * Called when a flag of an object was changed
	 */
	public void handleObjectFlagChange(T_Trigger modelTrigger,
			MDFObjectFlagChange<T_Trigger> change);

}
