package ru.jallezo.mdf.ext.event;

/**
 * Refused: the repository or the object is read-only.
 */
public class MDFRefusedReadOnlyAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object that was to be changed
	 */
	public MDFRefusedReadOnlyAction(Object source) {
		super(source);
	}
}
