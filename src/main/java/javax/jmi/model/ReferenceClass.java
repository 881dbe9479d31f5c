package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Reference: the class as a whole, and the factory of its instances.
 */
public interface ReferenceClass
                extends RefClass
{
   Reference createReference();
   /**
    * Factory that sets name, annotation, scope, visibility, multiplicity and changeability when
    * the reference is created.
    */
   Reference createReference(String name, String annotation, ScopeKind scope, VisibilityKind visibility, MultiplicityType multiplicity, boolean isChangeable);
}
