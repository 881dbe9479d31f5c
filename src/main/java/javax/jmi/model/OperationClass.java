package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Operation: the class as a whole, and the factory of its instances.
 */
public interface OperationClass
                extends RefClass
{
   /**
    * Factory that also sets name, annotation, scope, visibility and isQuery.
    */
   Operation createOperation();
   /**
    * The full overload sets every listed attribute when the operation is created.
    */
   Operation createOperation(String name, String annotation, ScopeKind scope, VisibilityKind visibility, boolean isQuery);
}
