package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Constant: the class as a whole, and the factory of its instances.
 */
public interface ConstantClass
                extends RefClass
{
   Constant createConstant();
   /**
    * The type is not a parameter; link it through IsOfType.
    */
   Constant createConstant(String name, String annotation, String value);
}
