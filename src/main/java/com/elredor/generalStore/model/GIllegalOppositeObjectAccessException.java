package com.elredor.generalStore.model;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Thrown when a relation change would modify an opposite object that is not checked out.
 */
public class GIllegalOppositeObjectAccessException extends GIllegalModelAccessException {

    private static final long serialVersionUID = 1523404916436009950L;

    /**
     * The given object is the opposite object that is not checked out.
     */
    public GIllegalOppositeObjectAccessException(String message, MDFObject object) {
        super(message, object);
    }
}
