package ru.jallezo.mdf.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFVolatileMap;

/**
 * Holds the values of one volatile attribute (or other per-object value that is not stored in the
 * model) for the objects of a repository, keyed by the object. The map name is the name of the
 * attribute: put and remove fire a property event of that name on the object, the silent variants
 * change the map without event. Objects without an entry read the default value, if one is set.
 */
public class MDFVolatileMapImpl implements MDFVolatileMap {

    private final MDFOutermostPackageImpl repository;
    private final String mapName;
    private final Map<MDFObject, Object> map = new HashMap<MDFObject, Object>();
    private Object defaultValue = null;

    public MDFVolatileMapImpl(MDFOutermostPackageImpl repository, String mapName) {
        this.repository = repository;
        this.mapName = mapName;
    }

    /**
     * The map behind this volatile map; changes to it fire no events.
     */
    protected Map<MDFObject, Object> getMap() {
        return map;
    }

    /**
     * Replaces the content of this map by the given entries (none if null), without events.
     */
    protected void setMap(Map<MDFObject, Object> newMap) {
        map.clear();
        if (newMap != null) {
            map.putAll(newMap);
        }
    }

    public String getMapName() {
        return mapName;
    }

    /**
     * True if a change of the given object must be announced by an event.
     */
    protected boolean needEvent(MDFObjectImpl source) {
        // Events go only to objects that ask for them; a null source never gets one.
        return source != null && source.needEvent();
    }

    /**
     * Fires a property event named name on the object, from oldValue to newValue.
     */
    protected void firePropertySet(MDFObject source, String name, Object oldValue, Object newValue) {
        // Objects that are not MDFObjectImpl are changed without an event.
        if (source instanceof MDFObjectImpl) {
            ((MDFObjectImpl) source).firePropertySet(name, oldValue, newValue);
        }
    }

    @Override
    public Object get(MDFObject key) {
        // Checks the key first, so an entry that holds null reads null rather than the default.
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return defaultValue;
    }

    @Override
    public Object put(MDFObject key, Object value) {
        Object old;
        // The finally block ends the operation even if a listener throws; the map change is kept
        // in that case.
        repository.operationStarted();
        try {
            old = map.put(key, value);
            // The event fires even when the new value equals the old one.
            if ((key instanceof MDFObjectImpl) && needEvent((MDFObjectImpl) key)) {
                firePropertySet(key, mapName, old, value);
            }
        } finally {
            repository.operationFinished();
        }
        return old;
    }

    @Override
    public Object remove(MDFObject key) {
        Object old;
        repository.operationStarted();
        try {
            old = map.remove(key);
            // No event when there was no entry, or when the removed entry held null.
            if ((old != null) && (key instanceof MDFObjectImpl) && needEvent((MDFObjectImpl) key)) {
                firePropertySet(key, mapName, old, null);
            }
        } finally {
            repository.operationFinished();
        }
        return old;
    }

    @Override
    public Object silentPut(MDFObject key, Object value) {
        // The silent variants also skip the repository's operation bracket.
        return map.put(key, value);
    }

    @Override
    public Object silentRemove(MDFObject key) {
        return map.remove(key);
    }

    @Override
    public void clear() {
        // Clears every entry without events and without an operation bracket.
        map.clear();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(MDFObject key) {
        return map.containsKey(key);
    }

    @Override
    public Set entrySet() {
        // Live views of the map; changes made through them fire no events.
        return map.entrySet();
    }

    @Override
    public Set keySet() {
        return map.keySet();
    }

    @Override
    public void setDefaultValue(Object value) {
        defaultValue = value;
    }

    @Override
    public void resetDefaultValue() {
        // After this, objects without an entry read null.
        defaultValue = null;
    }
}
