/*
 * Records a change of one attribute of the source object, with old and new value, dispatched to
 * handleAttributeChange.
 */
package vellavex.core.mm.container;

import javax.jmi.model.AttributeKind;

public class MDFAttributeChange<T_Trigger> extends AbstractMDFModelChange<T_Trigger> {

	public String _attributeName;

	public Object _oldValue;

	public Object _newValue;

	/**
	 * -1 is the default when no position is given.
	 */
	public int _position = -1;

	public AttributeKind _attributeKind;

	@Override
	public void accept(T_Trigger trigger, ModelChangeVisitor<T_Trigger> visitor) {
		visitor.handleAttributeChange(trigger, this);
	}

}
