/*
 * JMI constraint violation raised when an object breaks a rule of a reuse unit. The reuse unit and
 * the object are stored in final fields, and the getters return them unchanged.
 */
package com.elredor.generalStore.model;

import javax.jmi.reflect.ConstraintViolationException;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFReuseUnit;

public class MDFReuseUnitConstraintViolationException extends ConstraintViolationException {
    
    private final MDFReuseUnit _reuseUnit;
    private final MDFObject _violatingObject;

    public MDFReuseUnitConstraintViolationException(MDFReuseUnit reuseUnit, MDFObject violatingObject, String message) {
        // The violating object goes to the superclass as well as being kept here.
        super(violatingObject, message);
        _reuseUnit = reuseUnit;
        _violatingObject = violatingObject;
    }
    
    public MDFReuseUnit getReuseUnit() {
        return _reuseUnit;
    }
    
    public MDFObject getViolatingObject() {
        return _violatingObject;
    }
}
