/*
 * Records a branch change; only visitors implementing ModelChangeVisitorWithBranchSupport receive
 * it, others ignore it.
 */
package vellavex.core.mm.container;

public class MDFBranchChange<T_Trigger> extends AbstractMDFModelChange<T_Trigger> {

	public String _branchName;

	public String _branchUUID;

	@Override
	public void accept(T_Trigger trigger, ModelChangeVisitor<T_Trigger> visitor) {
		if (visitor instanceof ModelChangeVisitorWithBranchSupport) {
			((ModelChangeVisitorWithBranchSupport) visitor).handleBranch(trigger, this);
		}
	}
}
