package com.elredor.generalStore.model;

/**
 * An artefact that can be checked out of the repository; it tells its check-out state and the
 * name of its meta class.
 */
public interface ICheckoutable {

    /**
     * @return true if the artefact is checked out (or new) in the current workspace.
     */
    boolean isCheckedout();

    /**
     * @return the fully qualified name of the meta class of the artefact.
     */
    String getObjectClass();
}
