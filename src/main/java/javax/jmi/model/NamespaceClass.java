package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Namespace: the class as a whole (abstract in the model, so it creates no instances).
 */
public interface NamespaceClass
                extends RefClass
{

}
