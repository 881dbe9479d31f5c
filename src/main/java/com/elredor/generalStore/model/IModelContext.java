package com.elredor.generalStore.model;

import vellavex.mdf.IMDFModelAccess;

/**
 * The provider answers basic questions about a model context, e.g. to retrieve the connection to the database.
 * 
 *
 */
public interface IModelContext {

    /**
     * Returns the connection to the model this context is implemented for.
     * 
      * @return the model this context works with.
     */
    IMDFModelAccess getDB();
}
