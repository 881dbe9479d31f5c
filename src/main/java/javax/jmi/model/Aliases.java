package javax.jmi.model;

import java.util.Collection;

import javax.jmi.reflect.RefAssociation;

/**
 * Association Aliases of the MOF model. Links an import to the namespace it imports.
 */
public interface Aliases
                extends RefAssociation
{
   boolean exists(Import importer, Namespace imported);
   /**
    * An import has one imported namespace, while a namespace can have many importers.
    */
   Namespace getImported(Import importer);
   Collection getImporter(Namespace imported);
   void add(Import importer, Namespace imported);
   void remove(Import importer, Namespace imported);
}
