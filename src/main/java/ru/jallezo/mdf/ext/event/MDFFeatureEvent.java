package ru.jallezo.mdf.ext.event;

import java.util.EventObject;

import javax.jmi.model.AttributeKind;

import ru.jallezo.mdf.ext.MDFFeatured;

/**
 * Two families share this class: direct events carry name, values and position, while
 * PROPERTY_CHANGED and EVENT_FORWARDED wrappers carry property and the wrapped event.
 */
public class MDFFeatureEvent
    extends EventObject
{

    String name;

    private final int eventType;

    Object addedValue;

    Object removedValue;

    /**
     * Set only by the identifier constructor.
     */
    String removedUUID;

    String removedXMIID;

    /**
     * Is -1 unless a position is given.
     */
    int position;

    private final String property;

    private final EventObject event;

    AttributeKind _attributeKind;

    boolean _prohibitedModelChange = false;

    boolean _causedByUndo = false;

    boolean _causedByRedo = false;

    boolean _causedByMerging = false;

    /**
     * Wrapper created by the config for the root; name stays null, so getName() cannot match a
     * noted property.
     */
    public MDFFeatureEvent(MDFEventFilter source, MDFFeatureEvent evt) {
        super(source);

        eventType = PROPERTY_CHANGED;
        property = evt.getName();
        event = evt;
    }

    /**
     * Wrapper created by a slave for its master, tagged with the master's property.
     */
    public MDFFeatureEvent(MDFEventFilter source, String property, MDFFeatureEvent evt) {
        super(source);

        eventType = EVENT_FORWARDED;
        this.property = property;
        event = evt;
    }

    public MDFFeatureEvent(MDFFeatured source, int eventType) {
        this(source, null, eventType, null, null, -1);
    }

    public MDFFeatureEvent(MDFFeatured source, int eventType, String removedUUID, String removedXMIID) {
        this(source, null, eventType, null, null, -1);
        this.removedUUID = removedUUID;
        this.removedXMIID = removedXMIID;
    }

    /**
     * Argument order is removed then added, unlike the six-argument form. Example: (src, "p",
     * ITEM_REMOVED, x, null) stores x as removedValue.
     */
    public MDFFeatureEvent(MDFFeatured source, String propertyName, int type, Object removedValue, Object addedValue) {
        this(source, propertyName, type, addedValue, removedValue, -1);
    }

    /**
     * Argument order is new then old here.
     */
    public MDFFeatureEvent(MDFFeatured ap_source, String ap_feature, int ap_type, Object ap_new, Object ap_old, int ap_position) {
        super(ap_source);
        eventType = ap_type;
        name = ap_feature;
        addedValue = ap_new;
        removedValue = ap_old;
        position = ap_position;
        property = null;
        event = null;
    }

    /**
     * Order here is old then new, and the kind records the attribute kind.
     */
    public MDFFeatureEvent(MDFFeatured ap_source, String ap_feature, AttributeKind kind, int ap_type, Object ap_old, Object ap_new) {
        this(ap_source, ap_feature, ap_type, ap_new, ap_old, -1);
        _attributeKind = kind;
    }

    public final String getProperty() {
        return property;
    }

    public final int getEventType() {
        return eventType;
    }

    /**
     * Returns null for direct events, which wrap nothing.
     */
    public final MDFFeatureEvent getMDFFeatureEvent() {
        return (event instanceof MDFFeatureEvent) ? (MDFFeatureEvent) event : null;
    }

    @Override
    public String toString() {
        switch (eventType) {
            case ELEMENT_REMOVED:
                return super.toString() + " ELEMENT_REMOVED (" + property + "), evt = [" + getMDFFeatureEvent() + "]";

            case ELEMENT_CREATED:
                return super.toString() + " ELEMENT_CREATED (" + property + "), evt = [" + getMDFFeatureEvent() + "]";

            case PROPERTY_SET:
                return super.toString() + " PROPERTY_SET (" + name + "), removed = [" + removedValue + "],  added = [" + addedValue + "]";

            case ITEM_ADDED:
                return super.toString() + " ITEM_ADDED (" + property + "), evt = [" + getMDFFeatureEvent() + "]";

            case ITEM_REMOVED:
                return super.toString() + " ITEM_REMOVED (" + property + "), evt = [" + getMDFFeatureEvent() + "]";

            case ITEM_SET_AT:
                return super.toString() + " ITEM_SET_AT [" + property + "], evt = [" + getMDFFeatureEvent() + "]";

            case ITEM_ADDED_AT:
                return super.toString() + " ITEM_ADDED_AT (" + name + "), removed = [" + removedValue + "],  added = [" + addedValue + "]";

            case ITEM_REMOVED_AT:
                return super.toString() + " ITEM_REMOVED_AT (" + name + "), removed = [" + removedValue + "],  added = [" + addedValue + "]";

            case PROPERTY_CHANGED:
                return super.toString() + " PROPERTY_CHANGED (" + property + "), evt = " + getMDFFeatureEvent();

            case EVENT_FORWARDED:
                return super.toString() + " EVENT_FORWARDED (" + property + "), evt = [" + getMDFFeatureEvent() + "]";
        }

        return super.toString() + " BAD EVENT TYPE = " + eventType;
    }

    /**
     * Values 3, 4 and 9 are not used by any constant.
     */
    public static final int ELEMENT_REMOVED = 0;

    public static final int ELEMENT_CREATED = 1;

    public static final int PROPERTY_SET = 2;

    public static final int ITEM_ADDED = 5;

    public static final int ITEM_REMOVED = 6;

    public static final int ITEM_SET_AT = 7;

    public static final int ITEM_ADDED_AT = 8;

    public static final int ITEM_REMOVED_AT = 10;

    public static final int PROPERTY_CHANGED = 11;

    public static final int EVENT_FORWARDED = 12;

    public String getName() {
        return name;
    }

    public int getType() {
        return eventType;
    }

    /**
     * new value in case of a property set or property in item added at
     */
    public Object getAddedValue() {
        return addedValue;
    }

    /**
     * old value in case of a property set or property in item added at
     */
    public Object getRemovedValue() {
        return removedValue;
    }

    public int getPosition() {
        return position;
    }

    public String getRemovedUUID() {
        return this.removedUUID;
    }

    public String getRemovedXMIID() {
        return this.removedXMIID;
    }

    /**
     * get the AttributeKind associate to the evt
     * may be null if this event is not related to a modular attribute
     */
    public AttributeKind getAttributeKind() {
        return _attributeKind;
    }

    /**
     * These flags stay mutable after creation and are not set by any constructor.
     */
    public boolean isProhibitedModelChange() {
        return _prohibitedModelChange;
    }

    public void setProhibitedModelChange(boolean change) {
        _prohibitedModelChange = change;
    }

    public boolean isCausedByUndo() {
        return _causedByUndo;
    }

    public void setCausedByUndo(boolean undo) {
        _causedByUndo = undo;
    }

    public boolean isCausedByRedo() {
        return _causedByRedo;
    }

    public void setCausedByRedo(boolean redo) {
        _causedByRedo = redo;
    }

    public boolean isCausedByMerging() {
        return _causedByMerging;
    }

    public void setCausedByMerging(boolean merging) {
        _causedByMerging = merging;
    }
}
