package com.elredor.generalStore.model;

/**
 * Thrown when the container types and container instances of a repository no longer fit together,
 * e.g. when an operation leaves an instance without its type.
 */
public class GInconsistentContainerTypeStructure extends MDFRuntimeException {

    private static final long serialVersionUID = 4161449683937357236L;

    /**
     * Unchecked, so model operations can throw it without declaring it.
     */
    public GInconsistentContainerTypeStructure(String message) {
        super(message);
    }
}
