/*
 * Extends MDFRuntimeException by carrying the RelationIndex given at construction, which
 * getMdfStructureInfo returns as is.
 */
package com.elredor.generalStore.model;

import almeRel.RelationIndex;

public class MDFStructureException extends MDFRuntimeException {
    
    private static final long serialVersionUID = -3245593576947308703L;
    
    private RelationIndex _mdfStructureInfo;

    public MDFStructureException(String message, RelationIndex mdfStructureInfo) {
        super(message);
        _mdfStructureInfo = mdfStructureInfo;
    }
    
    public RelationIndex getMdfStructureInfo() {
        return _mdfStructureInfo;
    }
}
