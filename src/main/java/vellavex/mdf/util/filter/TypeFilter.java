package vellavex.mdf.util.filter;

import javax.jmi.reflect.RefObject;

/**
 * Keeps only objects of the given type and its sub types
 * 
 * 
 */
public class TypeFilter extends AbstractFilterExtension {

    private Class<?> type;

    public TypeFilter(Class<?> pType) {
	super();
	this.type = pType;

    }

    @Override
    protected RefObject filter(RefObject pObject) {
	// Checks the runtime class, so subtypes pass; a null input throws.
	if (type.isAssignableFrom(pObject.getClass())) {
	    return pObject;
	} else {
	    return null;
	}
    }

}
