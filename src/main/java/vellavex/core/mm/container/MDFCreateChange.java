/*
 * Records creation of an object with its XMI id, dispatched to handleCreate.
 */
package vellavex.core.mm.container;

public class MDFCreateChange<T_Trigger> extends AbstractMDFModelChange<T_Trigger> {

	public String _xmiid;

	@Override
	public void accept(T_Trigger trigger, ModelChangeVisitor<T_Trigger> visitor) {
		visitor.handleCreate(trigger, this);
	}

}
