package ru.jallezo.mdf.ext.event;

/**
 * Refused: the object is not locked by the current user.
 */
public class MDFRefusedMissingLockAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object that lacks the lock
	 */
	public MDFRefusedMissingLockAction(Object source) {
		super(source);
	}
}
