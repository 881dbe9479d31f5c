package com.elredor.generalStore.model;

/**
 * Thrown when a container instance would hold two artefacts with the same type UUID, i.e. the same
 * element twice in one version object.
 */
public class MDFDuplicateInSameVersionObjectException extends MDFRuntimeException {

    private static final long serialVersionUID = -4510945357313066528L;

    /**
     * Raised for a repeated type UUID within one container instance.
     */
    public MDFDuplicateInSameVersionObjectException(String message) {
        super(message);
    }
}
