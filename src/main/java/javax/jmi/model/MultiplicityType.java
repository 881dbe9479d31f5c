package javax.jmi.model;

import javax.jmi.reflect.RefStruct;

/**
 * The multiplicity of a typed element (struct Model::MultiplicityType): bounds, ordering and
 * uniqueness; an upper bound of -1 means unbounded.
 */
public interface MultiplicityType
                extends RefStruct
{
   /**
    * Read-only struct with no setters; build new values with ModelPackage.createMultiplicityType.
    */
   int getLower();
   int getUpper();
   boolean isOrdered();
   boolean isUnique();
}
