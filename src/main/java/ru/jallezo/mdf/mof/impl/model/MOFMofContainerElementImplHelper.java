package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.model.MofContainer;

/**
 * The MofContainerElement side of the MOF implementation (MOFMofClassImpl, MOFAssociationImpl):
 * a container calls it when it adds or removes the element from its contained elements, so that
 * the element's mofContainer list (feature 990) follows without calling back.
 */
public interface MOFMofContainerElementImplHelper
{
    /**
     * Adds the container to the element's mofContainer list without callbacks.
     */
    void internalRefByMofContainer990(MofContainer container);

    /**
     * Removes the container from the element's mofContainer list without callbacks.
     */
    void internalUnrefByMofContainer990(MofContainer container);
}
