package ru.jallezo.mdf.mof.impl.model;

import java.util.List;

import javax.jmi.model.Association;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofContainerElement;

/**
 * The MofContainer side of the MOF implementation (MOFContainerImpl). The opposite ends call it to
 * keep both ends of a link in step: they change this end through the internalRefBy/internalUnrefBy
 * methods, which update the container's list or field without calling back.
 */
public interface MOFContainerImplHelper
{
    /**
     * Adds the element to the contained elements (feature 991) without calling back the element.
     */
    void internalRefByMofContainedElement991(MofContainerElement element);

    /**
     * Removes the element from the contained elements (feature 991) without calling back.
     */
    void internalUnrefByMofContainedElement991(MofContainerElement element);

    /**
     * Sets the root class (feature 993) and adds the Contains link, without calling back the class.
     */
    void internalRefByMofContainerRoot993(MofClass root);

    /**
     * Clears the root class (feature 993) and removes the Contains link to it.
     */
    void internalUnrefByMofContainerRoot993(MofClass root);

    /**
     * Adds an owner container (feature 900) without calling back the owner.
     */
    void internalRefByMofContainerOwner900(MofContainer owner);

    /**
     * Removes an owner container (feature 900) without calling back the owner.
     */
    void internalUnrefByMofContainerOwner900(MofContainer owner);

    /**
     * Adds a contained container (feature 910) without calling back the contained one.
     */
    void internalRefByContainedMofContainers910(MofContainer contained);

    /**
     * Removes a contained container (feature 910) without calling back the contained one.
     */
    void internalUnrefByContainedMofContainers910(MofContainer contained);

    /**
     * The associations excluded from this container (feature 995).
     */
    List<Association> getMofExcludedElement995();
}
