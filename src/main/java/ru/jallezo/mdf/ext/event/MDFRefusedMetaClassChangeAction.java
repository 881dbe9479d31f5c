package ru.jallezo.mdf.ext.event;

/**
 * Refused: the user may not change instances of the meta class.
 */
public class MDFRefusedMetaClassChangeAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object whose meta class refused the change
	 */
	public MDFRefusedMetaClassChangeAction(Object source) {
		super(source);
	}
}
