package ru.jallezo.mdf.mof.impl.model;

import javax.jmi.model.MofContainer;

/**
 * The MofClass side of the MOF implementation (MOFMofClassImpl) for the root end of a container:
 * the container calls it when its root class changes, so that the class's mofContainerOfRoot
 * (feature 992) follows without calling back.
 */
public interface MOFMofClassImplHelper
{
    /**
     * Makes the container the one this class is the root of, and adds the Contains link.
     */
    void internalRefByMofContainerOfRoot992(MofContainer container);

    /**
     * Clears the container this class is the root of, and removes the Contains link to it.
     */
    void internalUnrefByMofContainerOfRoot992(MofContainer container);
}
