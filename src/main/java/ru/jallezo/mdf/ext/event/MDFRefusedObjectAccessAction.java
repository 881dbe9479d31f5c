package ru.jallezo.mdf.ext.event;

/**
 * Refused: the user may not read the object.
 */
public class MDFRefusedObjectAccessAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object that may not be read
	 */
	public MDFRefusedObjectAccessAction(Object source) {
		super(source);
	}
}
