package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of TypedElement: the class as a whole (abstract in the model, so it creates no instances).
 */
public interface TypedElementClass
                extends RefClass
{

}
