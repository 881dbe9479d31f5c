package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of MofPackage: the class as a whole, and the factory of its instances.
 */
public interface MofPackageClass
                extends RefClass
{
   MofPackage createMofPackage();
   /**
    * ModelElement attributes, then GeneralizableElement flags and visibility; nsURI is set
    * afterwards with setNsURI.
    */
   MofPackage createMofPackage(String name, String annotation, boolean isRoot, boolean isLeaf, boolean isAbstract, VisibilityKind visibility);
}
