package ru.jallezo.mdf.ext.event;

/**
 * Refused: the user may not read instances of the meta class.
 */
public class MDFRefusedMetaClassAccessAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object (or class proxy) whose meta class refused the access
	 */
	public MDFRefusedMetaClassAccessAction(Object source) {
		// Carries only the source object, and no feature name is recorded.
		super(source);
	}
}
