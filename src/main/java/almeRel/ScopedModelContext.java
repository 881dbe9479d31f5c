package almeRel;

import vellavex.mmregistry.IMetamodelIdentifier;

/**
 * Implementierung des IModelContext-Interfaces, die zusaetzlich zur Kontext-Id einen Scope-Schluessel haelt.
 */
public class ScopedModelContext extends ModelContextBase {

    private String scopeKey;

    /**
     * Erstellt einen neuen ModelContext mit Scope-Schluessel.
     * 
     * @param scopeKey String
     * @param contextId String
     * @param metamodelIdentifier IMetamodelIdentifier
     */
    public ScopedModelContext(String scopeKey, String contextId, IMetamodelIdentifier metamodelIdentifier) {
        super(contextId, metamodelIdentifier);
        this.scopeKey = scopeKey;
    }
    
    /**
     * Der Scope-Schluessel dieses Kontexts.
     * 
     * @return String
     */
    public String getScopeKey()
    {
        // Returns the key given to the constructor unchanged; it may be null.
        return scopeKey;
    }

    /**
     * Only delegates to the base class, so the id is still the context id and never involves the
     * scope key.
     */
    @Override
    public String getId() {
        return super.getId();
    }

}
