package com.elredor.generalStore.model;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Thrown when two objects are connected while their nearest common parent is not checked out. The
 * common parent is the protected object; the UUIDs of the two connected objects are added to the
 * message.
 */
public class GCheckOutViolationOfCommonParentException extends GIllegalModelAccessException {

    private static final long serialVersionUID = -3010468011962245418L;

    public GCheckOutViolationOfCommonParentException(String message, MDFObject commonParent, MDFObject first,
            MDFObject second) {
        // The common parent becomes the protected object. A null first or second object shows as
        // "null" in the message.
        super(message + " (connecting " + uuidOf(first) + " and " + uuidOf(second) + ")", commonParent);
    }

    private static String uuidOf(MDFObject object) {
        return object == null ? null : object.getUUID();
    }
}
