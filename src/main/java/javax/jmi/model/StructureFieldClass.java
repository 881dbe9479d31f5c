package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of StructureField: the class as a whole, and the factory of its instances.
 */
public interface StructureFieldClass
                extends RefClass
{
   StructureField createStructureField();
   /**
    * Factory that sets only the name and annotation at creation.
    */
   StructureField createStructureField(String name, String annotation);
}
