package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Import: the class as a whole, and the factory of its instances.
 */
public interface ImportClass
                extends RefClass
{
   Import createImport();
   /**
    * The imported namespace is not a parameter; set it afterwards with setImportedNamespace.
    */
   Import createImport(String name, String annotation, VisibilityKind visibility, boolean isClustered);
}
