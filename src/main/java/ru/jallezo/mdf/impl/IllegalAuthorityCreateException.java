/*
 * An illegal-model-access exception that also keeps the base object given to its constructor,
 * which handlers can read back through getDenyingBaseObject.
 */
package ru.jallezo.mdf.impl;

import com.elredor.generalStore.model.GIllegalModelAccessException;

import ru.jallezo.mdf.ext.MDFBaseObject;
import ru.jallezo.mdf.ext.MDFObject;

@SuppressWarnings("serial")
public class IllegalAuthorityCreateException extends
		GIllegalModelAccessException {
	private MDFBaseObject _baseObject = null;
	
	public IllegalAuthorityCreateException(String message,
	        MDFObject object, Throwable cause) {
		super(message,object,cause);
        _baseObject = object;
    }

	public IllegalAuthorityCreateException(String str, MDFObject object) {
		super(str, object);
		_baseObject = object;
	}

	public IllegalAuthorityCreateException(String message, MDFBaseObject baseObj) {
		// This constructor passes null as the model object to the superclass and stores the base
		// object only in this class.
		super(message, null);
		_baseObject  = baseObj;
	}
	/**
	 * 
	 * @return
	 * The base object passed to the constructor.
	 */
	public MDFBaseObject getDenyingBaseObject() {
		return _baseObject;
	}

}
