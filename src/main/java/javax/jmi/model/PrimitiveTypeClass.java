package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of PrimitiveType: the class as a whole, and the factory of its instances.
 */
public interface PrimitiveTypeClass
                extends RefClass
{
   PrimitiveType createPrimitiveType();
   /**
    * Factory that sets name, annotation, the root, leaf and abstract flags, and visibility.
    */
   PrimitiveType createPrimitiveType(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility);
}
