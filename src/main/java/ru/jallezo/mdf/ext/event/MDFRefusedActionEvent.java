package ru.jallezo.mdf.ext.event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EventObject;

/**
 * Indicates that an action cannot be fulfilled for a given reason.
 * 
 */
public abstract class MDFRefusedActionEvent extends EventObject {

	private static final long serialVersionUID = 2106914914836531231L;
	/**
	 * Time of creation, captured when the event is built.
	 */
	private long _timeStamp = System.currentTimeMillis();
    /**
     * "SS" prints milliseconds with at least two digits: 7 ms gives "07", 123 ms gives "123".
     */
    private static final DateFormat timeStampFormat = new SimpleDateFormat(
            "dd.MM.yyyy HH:mm:ss,SS");

    public MDFRefusedActionEvent(Object source) {
        super(source);
    }

    @Override
    public String toString() {
        return timeStampFormat.format(_timeStamp) + ": "
                + this.getClass().getSimpleName() + " - " + getSource();
    }

    public long getTimeStamp() {
        return _timeStamp;
    }
}
