/*
 * Declares an import of a namespace into another, with a visibility and a clustered flag.
 */
package javax.jmi.model;

/**
 * An import of a namespace into another namespace.
 */
public interface Import
                extends ModelElement
{
   Namespace getImportedNamespace();
   void setImportedNamespace(Namespace value);
   VisibilityKind getVisibility();
   void setVisibility(VisibilityKind value);
   /**
    * The Boolean forms mirror the primitive flag accessors.
    */
   boolean isClustered();
   Boolean isClusteredObject();
   void setClustered(boolean value);
   void setClustered(Boolean value);
}
