/*
 * Runtime exception for a closure violation. Besides the element in error held by JmiException, it
 * records the violating object and puts that object's identity in front of the inherited message.
 */
package javax.jmi.reflect;

public class ClosureViolationException
                     extends JmiException
{

   private final RefObject _violatingObject;

   private ClosureViolationException()
   {
      super();
      _violatingObject = null;
   }

   public ClosureViolationException( RefObject violatingObject, RefObject elementInError )
   {
      super( elementInError );
      _violatingObject = violatingObject;
   }

   public ClosureViolationException( RefObject violatingObject, RefObject elementInError, String message )
   {
      super( elementInError, message );
      _violatingObject = violatingObject;
   }

   public RefObject getViolatingObject()
   {
      return _violatingObject;
   }

   public String getMessage()
   {
      // A null or removed violating object is left out, so refObjectToString only reads the
      // identity of a live object.
      if ( _violatingObject == null || _violatingObject.refIsRemoved() )
         return super.getMessage();
      // Example: a live object with UUID u and XMI id x gives "Violating object=u::x::<impl
      // class>::" plus an optional name, then " / " and the JmiException message.
      return refObjectToString( "Violating object=", _violatingObject ) + " / " + super.getMessage();
   }

}
