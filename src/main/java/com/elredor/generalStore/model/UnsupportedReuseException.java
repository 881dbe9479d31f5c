package com.elredor.generalStore.model;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Exception which is thrown when a reuse of an object is not supported.
 * 
 *
 */
public class UnsupportedReuseException extends RuntimeException {

    private static final long serialVersionUID = -1192056955582940881L;
    private MDFObject _object;
    
    /**
     * No message is passed to the superclass, so getMessage returns null; the object is the only
     * detail.
     */
    public UnsupportedReuseException(MDFObject object) {
        _object = object;
    }
    
    public MDFObject getAffectedObject() {
        return _object;
    }
}
