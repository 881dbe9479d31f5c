/*
 * Base for each model-change record: public fields hold the trigger, source object, UUID and
 * origin flags, and each subclass picks its visitor callback in accept.
 */
package vellavex.core.mm.container;

import ru.jallezo.mdf.ext.MDFObject;

public abstract class AbstractMDFModelChange<T_Trigger> {

	public T_Trigger _container;

	public MDFObject _source;

	public String _uuid;

	public boolean _causedByUndo;

	public boolean _causedByRedo;

	public boolean _causedByMerging;

	public boolean _disabledCheckAccess;

	public abstract void accept(T_Trigger trigger, ModelChangeVisitor<T_Trigger> visitor);
}
