package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.model.Import;

/**
 * The Namespace side of the MOF implementation, for the classes that are a Namespace: the
 * MOFNamespaceImpl hierarchy and MOFBehavioralFeatureImpl, which is a Namespace and a Feature at
 * once. It gives the importer end of Aliases (feature 116) and the contents end of Contains
 * (feature 117), so that the opposite ends can reach them whatever class implements the
 * namespace.
 */
public interface MOFNamespaceImplHelper
{
    /**
     * The imports that import this namespace (Aliases.importer, feature 116).
     */
    Collection getImporter();

    /**
     * Adds the import on this end and the Aliases link without calling back the import; used by
     * the import when it sets its imported namespace.
     */
    void internalRefByImporter116(Import importer);

    /**
     * Removes the import from this end and the Aliases link without calling back the import.
     */
    void internalUnrefByImporter116(Import importer);

    /**
     * The ordered contents of this namespace (Contains.containedElement, feature 117).
     */
    List getContainedElement117();
}
