package com.elredor.generalStore.model;

/**
 * Answers questions about the relations of a metamodel. Relations are named
 * "ClassName.roleName", e.g. "Port.owner".
 */
public interface IMetaModelInfo {

    /**
     * @return true if the named relation end can hold more than one element.
     */
    boolean isRelationMultiple(final String pRelationName);

    /**
     * @return true if the named relation end is ordered.
     */
    boolean isRelationOrdered(final String pRelationName);

    /**
     * @return the name of the opposite end of the named relation, in the same "ClassName.roleName"
     *         form.
     */
    String getOppositeRelationName(final String pRelationName);
}
