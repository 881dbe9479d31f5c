/*
 * Runtime exception for a constraint violation that adds no state. Its public constructors pass
 * the element in error, and an optional message, straight to JmiException.
 */
package javax.jmi.reflect;

public class ConstraintViolationException
                     extends JmiException
{

   private ConstraintViolationException()
   {
      super();
   }

   public ConstraintViolationException( RefObject elementInError )
   {
      super( elementInError );
   }

   public ConstraintViolationException( RefObject elementInError, String message )
   {
      super( elementInError, message );
   }

}
