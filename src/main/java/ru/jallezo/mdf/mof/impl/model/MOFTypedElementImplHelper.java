package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.model.Classifier;

/**
 * The TypedElement side of the MOF implementation, for every class that is a TypedElement
 * (MOFTypedElementImpl and, through multiple inheritance, MOFStructuralFeatureImpl,
 * MOFCollectionTypeImpl and MOFAliasTypeImpl). It gives the type end of IsOfType (feature 107), so
 * the classifier end and the replacing code can reach it whatever class holds it.
 */
public interface MOFTypedElementImplHelper
{
    /**
     * The type of the element (IsOfType.type, feature 107).
     */
    Classifier getType107();

    /**
     * The type as stored; the same value as getType107.
     */
    default Classifier getTypeInternal()
    {
        // Delegating keeps the two getters equal. An implementer that overrides this must still
        // return the same value as getType107.
        return getType107();
    }

    /**
     * Sets the type, moving the element from the old classifier's typed elements to the new one's,
     * with undo and events.
     */
    void setType107(Classifier type);

    /**
     * Sets the type from the classifier end, which has already added the element to its typed
     * elements; adds the IsOfType link.
     */
    void internalRefByType107(Classifier type);

    /**
     * Clears the type from the classifier end and removes the IsOfType link.
     */
    void internalUnrefByType107(Classifier type);
}
