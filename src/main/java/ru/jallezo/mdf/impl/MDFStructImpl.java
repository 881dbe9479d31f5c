package ru.jallezo.mdf.impl;

import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFStruct;

/**
 * Base of the generated structure values. A generated struct holds its fields, reads them by name
 * and by field metaobject, names its type (refTypeName) and compares by type name and fields.
 */
public abstract class MDFStructImpl implements MDFStruct {

    /**
     * Reached when the given metaobject is none of the struct's fields.
     */
    public Object refGetValue(RefObject feature) {
        throw new InvalidCallException(feature, "not a field of " + refTypeName());
    }

    /**
     * Equal structs have the same type name, so the type name's hash keeps hashCode consistent with
     * the generated equals.
     */
    @Override
    public int hashCode() {
        // Structs of one type collide whatever their fields; only consistency with equals is kept,
        // not spread.
        return refTypeName().hashCode();
    }
}
