package ru.jallezo.mdf.ext.event;

import vellavex.mdf.IMDFModelAccess;

import java.util.EventObject;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class AbstractMDFConfigurationEvent extends EventObject {
	private String _contextID;

	public AbstractMDFConfigurationEvent(Object source) {
        // The resolved id string, not the given object, becomes the event source, so getSource()
        // always returns a String here.
        super(resolveContextId(source));
        this._contextID = (String) getSource();
    }

    private static String resolveContextId(Object source) {
        if (source instanceof String)
            return (String) source;
        if (source instanceof MDFOutermostPackage) {
            IMDFModelAccess dba = ((MDFOutermostPackage) source).getDB();
            if (dba != null && dba.getContext() != null) {
                // Only a String source or a package whose database has a context yields an id; a
                // null or any other source falls through to the empty string.
                return dba.getContext().getId();
            }
        }
        return "";
    }

    public String getContextID() {
        return _contextID;
    }
}
