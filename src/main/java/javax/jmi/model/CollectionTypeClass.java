package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of CollectionType: the class as a whole, and the factory of its instances.
 */
public interface CollectionTypeClass
                extends RefClass
{
   CollectionType createCollectionType();
   /**
    * The base type is not a parameter; link it afterwards through IsOfType.
    */
   CollectionType createCollectionType(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility, MultiplicityType multiplicity);
}
