/*
 * Record of one attribute change, holding in final fields the attribute name together with its old
 * and new value.
 */
package ru.jallezo.mdf.impl;

import ru.jallezo.mdf.ext.IAttributeValue;

public final class AttributeValue implements IAttributeValue {
    private final String _attributeName;
    private final Object oldValue;
    private final Object newValue;

    public AttributeValue(String attributeName, Object oldValue, Object newValue) {
        _attributeName = attributeName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getAttributeName() {
        return _attributeName;
    }

    public Object getAttributeOldValue() {
        return oldValue;
    }

    public Object getAttributeNewValue() {
        return newValue;
    }

    /**
     * Equality and hash use only the attribute name, so two changes to the same attribute with
     * different values are equal and a set keeps just one per name; a null name makes hashCode
     * throw.
     */
    @Override
    public int hashCode() {
        return _attributeName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AttributeValue) {
            return ((AttributeValue) o)._attributeName.equals(_attributeName);
        }
        return false;
    }
}
