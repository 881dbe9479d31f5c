package ru.jallezo.mdf.ext.event;

/**
 * Refused: an object would have to be loaded dynamically, which is impossible offline.
 */
public class MDFRefusedNoDynamicLoadInOfflineAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object whose content could not be loaded
	 */
	public MDFRefusedNoDynamicLoadInOfflineAction(Object source) {
		super(source);
	}
}
