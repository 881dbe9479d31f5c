package com.elredor.generalStore.model;

import vellavex.log.Log;

import javax.jmi.model.MofClass;

import almeRel.ChangeTrackable;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * 
 * GIllegalModelAccessException is the exception which is thrown if an
 * illegal / not supported operation is performed on the object model, e.g.
 * when a value is set on an checked in object.
 * 
 *
 */
public class GIllegalModelAccessException extends RuntimeException {

    private static final long serialVersionUID = -6564356686620595571L;
    private static final String ERROR_MESSAGE = 
            "Set a value on an object (" +
        		"{3}::{4}" +
            		") (UUID={0}, ID={1}) of type {2} could not be performed. The object is not checked out or new. (OBID={5}, isLocked={6}, isSharedLocked={7}, isCheckedOut={8}, isCheckedOutInDB={9}))";
    
    private MDFObject _protectedObject;
    
    /**
     * Creates a new instance of GIllegalModelAccessException
     * 
     * @param message an message describing the problem.
     */
    public GIllegalModelAccessException(String message, MDFObject object) {
        super(message);
        _protectedObject = object;
    }
    
    /**
     * Creates a new instance of GIllegalModelAccessException
     * 
     * @param message an message describing the problem.
     * @param cause the cause of the exception.
     */
    public GIllegalModelAccessException(String message, MDFObject object, Throwable cause) {
        super(message, cause);
        _protectedObject = object;
    }

    /**
     * Adds object details only when the object exists and is not removed, since a removed object
     * may no longer answer these queries.
     */
    public String getMessage() {
        String objectInformation = "no information about the object which violates the constrain.";
        if(_protectedObject != null && !_protectedObject.refIsRemoved()) {
            IModelBridge bridge = _protectedObject.mdfGetOutermostPackage().getBridge();
            String nameOfObject = "<<anonym(no bridge)>>";
            
            // Without a bridge the name stays the placeholder, and the rest of the details are
            // still reported.
            if(bridge != null)
                nameOfObject = bridge.getNameOfElement(_protectedObject);
            
            // The cast assumes every protected object implements ChangeTrackable; otherwise
            // getMessage itself throws ClassCastException.
            ChangeTrackable obBase = (ChangeTrackable)_protectedObject;
            
            String metaClassName;
            // Metadata lookup may fail on a partly initialized object; failure falls back to a
            // placeholder instead of breaking message creation.
            try {
                MofClass mofClass = (MofClass)_protectedObject.refMetaObject();
                metaClassName = mofClass.getName();
            }catch (Exception e) {
                metaClassName = "<<no type>>";
            }
            
            objectInformation = formatMessage(nameOfObject, metaClassName, obBase);
        }
        
        return super.getMessage() + " " + objectInformation;
    }

    public MDFObject getProtectedObject() {
        return _protectedObject;
    }

    /**
     * Argument order matches placeholders {0}..{9} in ERROR_MESSAGE; the name is {3} and the
     * metaclass {4}, so reordering this array changes the text.
     */
    private String formatMessage(String nameOfObject, String metaClassName, ChangeTrackable obBase) {
        return Log.formatString(ERROR_MESSAGE, new Object[] {
                _protectedObject.mdfGetUUID(),
                _protectedObject.mdfGenXmiId(),
                _protectedObject.mdfGetInterfaceClass(),
                nameOfObject,
                metaClassName, 
                obBase.getPrimaryKey() + "", 
                obBase.isLocked() + "",
                obBase.isSharedLocked() + "",
                obBase.isCheckedout() + "",
                obBase.isCheckedoutInDatabase() + ""});
    }
}
