package com.elredor.generalStore.model;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Thrown when an artefact is changed that this application does not own.
 */
public class MDFOwnershipViolationException extends GIllegalModelAccessException {

    private static final long serialVersionUID = 3411306244795166218L;

    /**
     * The given object is the artefact owned by another party.
     */
    public MDFOwnershipViolationException(String message, MDFObject object) {
        super(message, object);
    }
}
