package com.elredor.generalStore.model;

/**
 * Ownership of an artefact from the point of view of the running application; the ownership
 * evaluators decide from it whether the artefact may be changed.
 */
public enum MDFOwnershipEnum {
    /** No ownership is defined for the artefact. */
    ARTIFACT_HAS_NO_OWNERSHIP,
    /** The running application owns the artefact. */
    THIS_APPLICATION,
    /** Another application owns the artefact. */
    OTHER_APPLICATION,
    /** The artefact is owned by no application in particular. */
    NEUTRAL,
    /** The ownership is newly assigned and not yet stored. */
    NEW_OWNERSHIP;
}
