package com.elredor.generalStore.model;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Thrown by generated code when an element is added to an association end that already holds its
 * upper bound of elements.
 */
public class GOutOfBoundsException extends GIllegalModelAccessException {

    private static final long serialVersionUID = -5325786640806049877L;

    private final int _upperBound;

    public GOutOfBoundsException(String message, MDFObject object, int upperBound) {
        super(message, object);
        _upperBound = upperBound;
    }

    @Override
    public String getMessage() {
        // Message "Cannot add" with bound 3 yields "Cannot add (upper bound 3 reached)", appended
        // to the superclass message.
        return super.getMessage() + " (upper bound " + _upperBound + " reached)";
    }
}
