/*
 * Contract for caching access results per object. It covers read access, write access, explicit
 * write access and write access if not locked, each for a whole object or for a single attribute.
 * It also covers flags that mark whether rights management, or a given attribute, has been
 * initialized for an object. Each setter pairs with a query that takes the same key, either the
 * object alone or the object plus an attribute name. The nested NoOpAccessCacheProvider stores
 * nothing at all.
 */
package com.elredor.generalStore.model.authority;

import ru.jallezo.mdf.impl.MDFBaseObjectImpl;

public interface IAccessCacheProvider {

    /**
     * The object-level and attribute-level overloads are separate entries, so a value set without
     * an attribute name is a different key from one set with a name.
     */
    void setReadAccess(MDFBaseObjectImpl dataObject, boolean read);
    boolean hasReadAccess(MDFBaseObjectImpl dataObject);

    void setReadAccess(MDFBaseObjectImpl dataObject, boolean read, String attributeName);
    boolean hasReadAccess(MDFBaseObjectImpl dataObject, String attributeName);

    // different write access checks
    void setWriteAccess(MDFBaseObjectImpl dataObject, boolean write);
    boolean hasWriteAccess(MDFBaseObjectImpl dataObject);

    // attribute write access can be explicit or global. both can be cached separately
    void setWriteAccess(MDFBaseObjectImpl dataObject, boolean write, String attributeName);
    boolean hasWriteAccess(MDFBaseObjectImpl dataObject, String attributeName);

    /**
     * Explicit write access has its own setter and query, apart from the three-argument
     * setWriteAccess.
     */
    void setExplicitWriteAccess(MDFBaseObjectImpl dataObject, boolean write, String attributeName);
    boolean hasExplicitWriteAccess(MDFBaseObjectImpl dataObject, String attributeName);
    
    void setRightsManagementInitialized(MDFBaseObjectImpl dataObject, boolean initialized);
    boolean isRightsManagementInitialized(MDFBaseObjectImpl dataObject);
    
    void setAttributeInitialized(MDFBaseObjectImpl dataObject, String attributeName, boolean initialized);
    boolean isAttributeInitialized(MDFBaseObjectImpl dataObject, String attributeName);
    
    void clearInitializedAttributes(MDFBaseObjectImpl dataObject);

    /**
     * Set the access that write access is only possible on an object if the object is not locked by another user.
     */
    void setWriteAccessIfNotLocked(MDFBaseObjectImpl dataObject, boolean write, String attributeName);

    /**
     * Can write on an object in special cases if the object is not locked by another user.
     */
    boolean hasWriteAccessIfNotLocked(MDFBaseObjectImpl dataObject, String attributeName);
    
    void clearAuthorityCaches();
    
    /**
     * Keeps no state. Every setter and both clear methods are empty. Every query answers true
     * except hasWriteAccessIfNotLocked, which answers false. As a result, all normal read and
     * write checks pass whatever was set before.
     */
    static class NoOpAccessCacheProvider implements IAccessCacheProvider {

        /**
         * The object is never read, so any argument, even null, gets true.
         */
        @Override
        public boolean hasReadAccess(MDFBaseObjectImpl dataObject) {
            return true;
        }

        @Override
        public boolean hasReadAccess(MDFBaseObjectImpl dataObject, String attributeName) {
            return true;
        }

        @Override
        public boolean hasWriteAccess(MDFBaseObjectImpl dataObject) {
            return true;
        }

        @Override
        public boolean hasWriteAccess(MDFBaseObjectImpl dataObject, String attributeName) {
            return true;
        }

        @Override
        public boolean hasExplicitWriteAccess(MDFBaseObjectImpl dataObject, String attributeName) {
            return true;
        }

        /**
         * Always true even though setRightsManagementInitialized records nothing, so the flag
         * reads as set from the start.
         */
        @Override
        public boolean isRightsManagementInitialized(MDFBaseObjectImpl dataObject) {
            return true;
        }

        @Override
        public void setReadAccess(MDFBaseObjectImpl dataObject, boolean read) {
            
        }

        @Override
        public void setReadAccess(MDFBaseObjectImpl dataObject, boolean read, String attributeName) {
            
        }

        @Override
        public void setWriteAccess(MDFBaseObjectImpl dataObject, boolean write) {
            
        }

        @Override
        public void setWriteAccess(MDFBaseObjectImpl dataObject, boolean write, String attributeName) {
            
        }

        @Override
        public void setExplicitWriteAccess(MDFBaseObjectImpl dataObject, boolean write, String attributeName) {
            
        }

        @Override
        public void setRightsManagementInitialized(MDFBaseObjectImpl dataObject, boolean initialized) {
            
        }
        
        @Override
        public void setAttributeInitialized(MDFBaseObjectImpl dataObject, String attributeName, boolean initialized) {
            
        }
        
        /**
         * Always true, like isRightsManagementInitialized. Neither setAttributeInitialized nor
         * clearInitializedAttributes can change the answer.
         */
        @Override
        public boolean isAttributeInitialized(MDFBaseObjectImpl dataObject, String attributeName) {
            return true;
        }
        @Override
        public void setWriteAccessIfNotLocked(MDFBaseObjectImpl dataObject, boolean write, String attributeName) {
            
        }

        /**
         * The only query that answers false, so the not-locked write case is never granted here,
         * while hasWriteAccess already grants writing.
         */
        @Override
        public boolean hasWriteAccessIfNotLocked(MDFBaseObjectImpl dataObject, String attributeName) {
            return false;
        }
        
        /**
         * There is nothing to clear, because this provider holds no cache.
         */
        @Override
        public void clearAuthorityCaches() {
        }
        
        @Override
        public void clearInitializedAttributes(MDFBaseObjectImpl dataObject) {}

    }
}
