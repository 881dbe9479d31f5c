package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of MofException: the class as a whole, and the factory of its instances.
 */
public interface MofExceptionClass
                extends RefClass
{
   MofException createMofException();
   /**
    * Takes scope and visibility, the Feature attributes, instead of generalization flags.
    */
   MofException createMofException(String name, String annotation, ScopeKind scope, VisibilityKind visibility);
}
