package com.elredor.generalStore.model;

/**
 * Thrown when an element gets an XMI id that another loaded element of the repository already
 * holds.
 */
public class MDFDuplicateXMIIDException extends MDFRuntimeException {

    private static final long serialVersionUID = 7717530617520484262L;

    /**
     * Unchecked; the message should name the duplicated XMI id.
     */
    public MDFDuplicateXMIIDException(String message) {
        super(message);
    }
}
