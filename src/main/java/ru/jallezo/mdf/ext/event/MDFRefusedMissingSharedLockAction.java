package ru.jallezo.mdf.ext.event;

/**
 * Refused: the object is not shared locked by the current user.
 */
public class MDFRefusedMissingSharedLockAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object that lacks the shared lock
	 */
	public MDFRefusedMissingSharedLockAction(Object source) {
		super(source);
	}
}
