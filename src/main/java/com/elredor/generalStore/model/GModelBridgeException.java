package com.elredor.generalStore.model;

/**
 * Thrown by a model bridge when it cannot create, find or change a model element, e.g. for an
 * unknown class name.
 */
public class GModelBridgeException extends Exception {

    private static final long serialVersionUID = -1747712218866932404L;

    /**
     * Checked exception: callers of the bridge must catch or declare it.
     */
    public GModelBridgeException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public GModelBridgeException(String message, Throwable cause) {
        super(message, cause);
    }
}
