package vellavex.core.mm.container;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * A visitor for visiting changes to mdf structured datamodels.
 */
public interface ModelChangeVisitor<T_Trigger> {

	/**
	 * Called when this visitor gets registered to a packageDelta record.
	 */
	public void registered(MDFOutermostPackage registeredPackage);

	/**
	 * Called when this visitor gets deregistered from a packageDelta.
	 */
	public void deregistered(MDFOutermostPackage pack);

	/**
	 * Called when an element was created.
	 */
	public void handleCreate(T_Trigger modelTrigger,
			MDFCreateChange<T_Trigger> change);

	/**
	 * Called when an element is deleted from the model.
	 */
	public void handleDelete(T_Trigger modelTrigger,
			MDFDeleteChange<T_Trigger> change);

	/**
	 * Called when an attribute is changed.
	 */
	public void handleAttributeChange(T_Trigger modelTrigger,
			MDFAttributeChange<T_Trigger> change);
	
	/**
	 * Called when a relation is changed.
	 */
	public void handleRelationChange(T_Trigger modelTrigger,
			MDFRelationChange<T_Trigger> change);

}
