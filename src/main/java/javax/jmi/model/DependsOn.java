package javax.jmi.model;

import java.util.Collection;

import javax.jmi.reflect.RefAssociation;

/**
 * Association DependsOn of the MOF model. Derived association: links a model element to the elements it depends on.
 */
public interface DependsOn
                extends RefAssociation
{
   /**
    * Read-only: the association is derived, so it offers no add or remove.
    */
   boolean exists(ModelElement dependent, ModelElement provider);
   Collection getProvider(ModelElement dependent);
   Collection getDependent(ModelElement provider);
}
