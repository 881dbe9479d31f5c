package com.elredor.generalStore.model;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * In case an object is denied from reuse an exception is thrown.
 * 
 * This class is only a marker class to distinguish between several causes of acccess problems.
 * 
 *
 */
public class GIllegalReuseException extends GIllegalModelAccessException {

    private static final long serialVersionUID = 6585684784914192208L;
    
    /**
     * Adds no state; catch this type to tell reuse denial apart from other illegal model access.
     */
    public GIllegalReuseException(String message, MDFObject object) {
        super(message, object);
    }
}
