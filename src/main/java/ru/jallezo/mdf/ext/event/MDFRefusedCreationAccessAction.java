package ru.jallezo.mdf.ext.event;

/**
 * Refused: the user may not create instances of the meta class.
 */
public class MDFRefusedCreationAccessAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the class proxy (or object) whose creation was refused
	 */
	public MDFRefusedCreationAccessAction(Object source) {
		// Carries only the source and, unlike the feature refusals, no feature name.
		super(source);
	}
}
