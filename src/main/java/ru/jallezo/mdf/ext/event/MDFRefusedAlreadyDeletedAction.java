package ru.jallezo.mdf.ext.event;

/**
 * Refused: the object acted on has already been deleted.
 */
public class MDFRefusedAlreadyDeletedAction extends MDFRefusedActionEvent {

	/**
	 * Fixed serialization id; keep it unless the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param source the deleted object
	 */
	public MDFRefusedAlreadyDeletedAction(Object source) {
		super(source);
	}
}
