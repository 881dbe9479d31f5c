package ru.jallezo.mdf.ext.event;

/**
 * Refused: the user may not change the object.
 */
public class MDFRefusedObjectChangeAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object that may not be changed
	 */
	public MDFRefusedObjectChangeAction(Object source) {
		super(source);
	}
}
