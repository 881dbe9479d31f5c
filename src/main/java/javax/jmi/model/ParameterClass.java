package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Parameter: the class as a whole, and the factory of its instances.
 */
public interface ParameterClass
                extends RefClass
{
   Parameter createParameter();
   /**
    * Factory that sets name, annotation, direction and multiplicity when the parameter is created.
    */
   Parameter createParameter(String name, String annotation, DirectionKind direction, MultiplicityType multiplicity);
}
