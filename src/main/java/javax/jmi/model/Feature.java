package javax.jmi.model;

/**
 * A model element that belongs to a classifier: it has a scope and a visibility.
 */
public interface Feature
                extends ModelElement
{
   /**
    * Takes ScopeKind values, which ModelPackage.createScopeKind builds from a name.
    */
   ScopeKind getScope();
   void setScope(ScopeKind value);
   VisibilityKind getVisibility();
   void setVisibility(VisibilityKind value);
}
