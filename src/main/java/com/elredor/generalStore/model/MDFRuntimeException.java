package com.elredor.generalStore.model;

/**
 * Base of the unchecked exceptions the MDF runtime throws when a model operation cannot be
 * carried out.
 */
public class MDFRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 2386520839474853124L;

    public MDFRuntimeException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString().
     */
    public MDFRuntimeException(Throwable cause) {
        super(cause);
    }

    public MDFRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
