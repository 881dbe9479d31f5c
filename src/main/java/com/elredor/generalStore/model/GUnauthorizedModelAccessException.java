package com.elredor.generalStore.model;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Thrown when the current user lacks the right to change a feature of an object.
 * 
 * This class is only a marker class to distinguish between several causes of access problems.
 */
public class GUnauthorizedModelAccessException extends GIllegalModelAccessException {

    private static final long serialVersionUID = -8238167069962396458L;

    /**
     * The same data as its superclass; only the type tells the cause apart.
     */
    public GUnauthorizedModelAccessException(String message, MDFObject object) {
        super(message, object);
    }
}
