package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of StructureType: the class as a whole, and the factory of its instances.
 */
public interface StructureTypeClass
                extends RefClass
{
   StructureType createStructureType();
   /**
    * Factory that sets name, annotation, the root, leaf and abstract flags, and visibility.
    */
   StructureType createStructureType(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility);
}
