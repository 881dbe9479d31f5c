package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of AliasType: the class as a whole, and the factory of its instances.
 */
public interface AliasTypeClass
                extends RefClass
{
   AliasType createAliasType();
   /**
    * Parameters are the ModelElement attributes, then the GeneralizableElement flags and
    * visibility.
    */
   AliasType createAliasType(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility);
}
