/*
 * Caches access decisions on the client per object and per attribute name. Object-level read and
 * write flags are forwarded to the object itself, while attribute-level facts live in five maps
 * from object to a set of attribute names, plus one set of objects. Two maps record denials, so a
 * missing entry means access is granted; the other three record grants or initialization, so a
 * missing entry means false. clearAuthorityCaches creates every collection and must run before any
 * lookup; the constructor calls it, and any later call drops all cached attribute state at once.
 */
package ru.jallezo.mdf.impl;

import vellavex.utilities.collections.HashSet;

import com.elredor.generalStore.model.authority.IAccessCacheProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A provider for client side access caches.
 * Per-attribute access information is kept in maps keyed by the {@link MDFBaseObjectImpl}, while the object level
 * read and write access is stored directly in the object.
 */
public class ClientAccessCacheProvider implements IAccessCacheProvider {
    /**
     * Attribute names whose read access was denied; an absent object or name means readable, and
     * write checks consult this map too.
     */
    private Map<MDFBaseObjectImpl,Set<String>>		readDenied;
    private Map<MDFBaseObjectImpl,Set<String>>		writeDenied;
    /**
     * Attribute names writable only when the object is not locked; absence of the object or name
     * reads as no access.
     */
    private Map<MDFBaseObjectImpl,Set<String>> 		writeAccessIfNotLocked;
    private Map<MDFBaseObjectImpl,Set<String>> 		explicitWriteAccess;
    private Map<MDFBaseObjectImpl,Set<String>> 		initializedAttributes;
    /**
     * Objects whose rights management was marked initialized; unlike the maps, this set is wrapped
     * with Collections.synchronizedSet.
     */
    private Set<MDFBaseObjectImpl>					rightsManagementInitialized;
    
    public ClientAccessCacheProvider() {
        super();
        // Creates all collections; without this every lookup would hit a null field.
        clearAuthorityCaches();
    }
    
    public void setReadAccess(MDFBaseObjectImpl object, boolean readAccess) {
        object.setReadAccessCache(readAccess);
    }

    public boolean hasReadAccess(MDFBaseObjectImpl object) {
        return object.hasReadAccessCached();
    }

    /**
     * Denying adds the name, creating the object's set on the first denial; granting only removes
     * the name and can leave an empty set in the map. Example: deny then grant the same attribute
     * leaves an empty set, and hasReadAccess then returns true.
     */
    public void setReadAccess(MDFBaseObjectImpl object, boolean readAccess, String attributeName) {
        Set<String>	readDeniedAttributes = this.readDenied.get(object);
        
        if (!readAccess) {
            if (readDeniedAttributes == null) {
                readDeniedAttributes = new HashSet<String>();
                this.readDenied.put(object, readDeniedAttributes);
            }
            readDeniedAttributes.add(attributeName);
        } else {
            if (readDeniedAttributes != null) {
                readDeniedAttributes.remove(attributeName);
            }
        }
    }

    public boolean hasReadAccess(MDFBaseObjectImpl object, String attributeName) {
        Set<String>	readDeniedAttributes = this.readDenied.get(object);
        
        if (readDeniedAttributes != null) {
            if (readDeniedAttributes.contains(attributeName)) {
                return false;
            }
        }
        
        return true;
    }

    public void setWriteAccess(MDFBaseObjectImpl object, boolean writeAccess) {
        object.setWriteAccessCached(writeAccess);
    }

    public boolean hasWriteAccess(MDFBaseObjectImpl object) {
        return object.hasWriteAccessCached();
    }

    public void setWriteAccess(MDFBaseObjectImpl object, boolean writeAccess, String attributeName) {
        Set<String>	writeDeniedAttributes = this.writeDenied.get(object);

        if (!writeAccess) {
            if (writeDeniedAttributes == null) {
                writeDeniedAttributes = new HashSet<String>();
                this.writeDenied.put(object, writeDeniedAttributes);
            }
            writeDeniedAttributes.add(attributeName);
        } else {
            if (writeDeniedAttributes != null) {
                writeDeniedAttributes.remove(attributeName);
            }
        }
    }

    /**
     * A read denial also blocks writing: after setReadAccess(obj, false, a) this returns false for
     * a even if a was never write-denied. Only when neither set lists the name is the answer true.
     */
    public boolean hasWriteAccess(MDFBaseObjectImpl object, String attributeName) {
        Set<String>	readDeniedAttributes = this.readDenied.get(object);
        Set<String>	writeDeniedAttributes = this.writeDenied.get(object);
        
        if (readDeniedAttributes != null) {
            if (readDeniedAttributes.contains(attributeName)) {
                return false;
            }
        }
        if (writeDeniedAttributes != null) {
            if (writeDeniedAttributes.contains(attributeName)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Unlike the denial maps, this one records grants, so true adds the name and false removes it.
     */
    public void setExplicitWriteAccess(MDFBaseObjectImpl object, boolean hasAccess, String attributeName) {
        Set<String>	attributeAccessMap = this.explicitWriteAccess.get(object);

        if (hasAccess) {
            if (attributeAccessMap == null) {
                attributeAccessMap = new HashSet<String>();
                this.explicitWriteAccess.put(object, attributeAccessMap);
            }
            attributeAccessMap.add(attributeName);
        } else {
            if (attributeAccessMap != null) {
                attributeAccessMap.remove(attributeName);
            }
        }
    }

    public boolean hasExplicitWriteAccess(MDFBaseObjectImpl object, String attributeName) {
        Set<String>	attributeAccessMap = this.explicitWriteAccess.get(object);
        
        return (attributeAccessMap != null && attributeAccessMap.contains(attributeName));
    }

    public void setRightsManagementInitialized(MDFBaseObjectImpl object, boolean initialized) {
        if (initialized) {
            this.rightsManagementInitialized.add(object);
        } else {
            this.rightsManagementInitialized.remove(object);
        }				
    }

    public boolean isRightsManagementInitialized(MDFBaseObjectImpl object) {
        return this.rightsManagementInitialized.contains(object);
    }

    /**
     * Same add-on-true, remove-on-false pattern as the grant maps; clearInitializedAttributes
     * drops the whole set for an object instead.
     */
    public void setAttributeInitialized(MDFBaseObjectImpl object, String attributeName, boolean initialized) {
        Set<String>	attributeInitMap = this.initializedAttributes.get(object);

        if (initialized) {
            if (attributeInitMap == null) {
                attributeInitMap = new HashSet<String>();
                this.initializedAttributes.put(object, attributeInitMap);
            }
            attributeInitMap.add(attributeName);
        } else {
            if (attributeInitMap != null) {
                attributeInitMap.remove(attributeName);
            }
        }
    }

    public boolean isAttributeInitialized(MDFBaseObjectImpl object, String attributeName) {
        Set<String>	attributeInitMap = this.initializedAttributes.get(object);

        return (attributeInitMap != null && attributeInitMap.contains(attributeName));
    }
    
    /**
     * Removes the object's entry entirely, so every attribute of it reads as uninitialized
     * afterwards.
     */
    public void clearInitializedAttributes(MDFBaseObjectImpl object) {
        this.initializedAttributes.remove(object);
    }

    public void setWriteAccessIfNotLocked(MDFBaseObjectImpl object, boolean hasAccess, String attributeName) {
        Set<String>	attributeAccessMap = this.writeAccessIfNotLocked.get(object);

        if (hasAccess) {
            if (attributeAccessMap == null) {
                attributeAccessMap = new HashSet<String>();
                this.writeAccessIfNotLocked.put(object, attributeAccessMap);
            }
            attributeAccessMap.add(attributeName);
        } else {
            if (attributeAccessMap != null) {
                attributeAccessMap.remove(attributeName);
            }
        }
    }

    public boolean hasWriteAccessIfNotLocked(MDFBaseObjectImpl object, String attributeName) {
        Set<String>	attributeAccessMap = this.writeAccessIfNotLocked.get(object);
        
        return (attributeAccessMap != null && attributeAccessMap.contains(attributeName));
    }

    /**
     * Replaces every collection with a fresh empty one instead of clearing in place, so all
     * objects lose cached attribute denials, grants and initialization flags; the object-level
     * flags held in the objects themselves are untouched.
     */
    public void clearAuthorityCaches() {
        this.readDenied = new HashMap<MDFBaseObjectImpl,Set<String>>();
        this.writeDenied = new HashMap<MDFBaseObjectImpl,Set<String>>();
        this.writeAccessIfNotLocked = new HashMap<MDFBaseObjectImpl,Set<String>>();
        this.explicitWriteAccess = new HashMap<MDFBaseObjectImpl,Set<String>>();
        this.initializedAttributes = new HashMap<MDFBaseObjectImpl,Set<String>>();
        this.rightsManagementInitialized = Collections.synchronizedSet(new HashSet<MDFBaseObjectImpl>());
    }
}
