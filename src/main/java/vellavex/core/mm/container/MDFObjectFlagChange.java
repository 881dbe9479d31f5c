/*
 * Records a flag switching between boolean values; like branch changes it reaches only visitors
 * with branch support and is dropped otherwise.
 */
package vellavex.core.mm.container;

public class MDFObjectFlagChange<T_Trigger> extends AbstractMDFModelChange<T_Trigger> {

	public int _flag;

	public boolean _oldValue;

	public boolean _newValue;

	@Override
	public void accept(T_Trigger trigger, ModelChangeVisitor<T_Trigger> visitor) {
		if (visitor instanceof ModelChangeVisitorWithBranchSupport) {
			((ModelChangeVisitorWithBranchSupport) visitor).handleObjectFlagChange(trigger, this);
		}
	}

}
