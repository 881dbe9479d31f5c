package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of MofContainer: the class as a whole.
 */
public interface MOFContainerClass
                extends RefClass
{

}
