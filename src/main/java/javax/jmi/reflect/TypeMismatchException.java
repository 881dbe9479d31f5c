/*
 * Runtime exception for a value of the wrong type, recording the offending value and the expected
 * Class. getMessage never calls the JmiException message, so the element in error and any passed
 * message text are left out of it.
 */
package javax.jmi.reflect;

public class TypeMismatchException extends JmiException
{

   private final Object invalidValue;
   private final Class expectedType;

   private TypeMismatchException()
   {
      super();
      invalidValue = null;
      expectedType = null;
   }

   public TypeMismatchException( Object invalidValue, Class expectedType, RefObject elementInError )
   {
      super( elementInError );
      this.invalidValue = invalidValue;
      this.expectedType = expectedType;
   }

   public TypeMismatchException( Object invalidValue, Class expectedType, RefObject elementInError, String message )
   {
      super( elementInError, message );
      this.invalidValue = invalidValue;
      this.expectedType = expectedType;
   }

   public Object getInvalidValue()
   {
      return invalidValue;
   }

   public Class getExpectedType()
   {
      return expectedType;
   }

   public String getMessage()
   {
      // A null value has no class to print, so only the non-null branch adds one. Example: the
      // Integer 7 checked against String gives "expected type: java.lang.String, invalid value: 7,
      // class: java.lang.Integer".
      if ( invalidValue == null )
         return "expected type: " + ( expectedType == null ? "n/a" : expectedType.getName() ) + ", invalid value: " + invalidValue;
      else
         return "expected type: " + ( expectedType == null ? "n/a" : expectedType.getName() ) + ", invalid value: " + invalidValue + ", class: " + invalidValue.getClass().getName();
   }

}
