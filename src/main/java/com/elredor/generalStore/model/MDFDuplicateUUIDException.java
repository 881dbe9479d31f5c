package com.elredor.generalStore.model;

/**
 * Thrown when an element gets a UUID that another loaded element of the repository already holds.
 */
public class MDFDuplicateUUIDException extends MDFRuntimeException {

    private static final long serialVersionUID = -2954128620911373045L;

    /**
     * Unchecked; the message should name the duplicated UUID.
     */
    public MDFDuplicateUUIDException(String message) {
        super(message);
    }
}
