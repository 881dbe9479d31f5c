package ru.jallezo.mdf.ext.event;

/**
 * Refused: the user may not read the object behind a proxy (the proxy stands for an object without read access).
 */
public class MDFRefusedObjectProxyAccessAction extends MDFRefusedActionEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the proxy of the object that may not be read
	 */
	public MDFRefusedObjectProxyAccessAction(Object source) {
		super(source);
	}
}
