package com.elredor.generalStore.model;

/**
 * Thrown while reading a serialized model when the stream was not written by the same generated
 * model code, i.e. a serial version check value does not match.
 */
public class MDFIncorrectSerializationException extends Exception {

    private static final long serialVersionUID = -6418071727512905427L;

    /**
     * Checked, unlike the MDFRuntimeException family, so readers must handle it.
     */
    public MDFIncorrectSerializationException(String message) {
        super(message);
    }
}
