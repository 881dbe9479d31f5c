package com.elredor.generalStore.model;

/**
 * Thrown when a class name given without enough qualification matches more than one class of the
 * metamodel.
 */
public class MDFAmbiguousClassNameException extends MDFRuntimeException {

    private static final long serialVersionUID = 4213517360926472215L;

    /**
     * Unchecked, like the other MDFRuntimeException subclasses.
     */
    public MDFAmbiguousClassNameException(String message) {
        super(message);
    }
}
