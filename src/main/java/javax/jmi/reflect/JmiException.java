/*
 * Abstract runtime base for the reflection exceptions, holding an optional element in error.
 * getMessage puts the identity text from refObjectToString in front of the plain message, unless
 * the element is null or removed. Subclasses reuse refObjectToString to describe their own
 * objects.
 */
package javax.jmi.reflect;

import com.elredor.generalStore.model.IModelBridge;

import ru.jallezo.mdf.ext.MDFObject;

public abstract class JmiException
                extends RuntimeException
{

   private final RefObject _elementInError;

   public JmiException()
   {
      this( null );
   }

   public JmiException( RefObject elementInError )
   {
      super();
      _elementInError = elementInError;
   }

   public JmiException( RefObject elementInError, String message )
   {
      super( message );
      _elementInError = elementInError;
   }

   public RefObject getElementInError()
   {
      return _elementInError;
   }

   public String getMessage()
   {
      if ( _elementInError == null || _elementInError.refIsRemoved() )
         return super.getMessage();
      // Without a message, the text after " / " reads "null", because the RuntimeException message
      // is then null.
      return refObjectToString( "Element in error=", _elementInError ) + " / " + super.getMessage();
   }

   protected static String refObjectToString( String prefix, RefObject obj )
   {
      String result = prefix;
      result += obj.getUUID() + "::";
      result += obj.getXMIID() + "::";
      // The cast requires every RefObject passed here to also be an MDFObject; any other type
      // throws ClassCastException while the message is being built.
      MDFObject mdfObject = (MDFObject)obj;
      result += mdfObject.getClass().getName() + "::";
      IModelBridge bridge =
          mdfObject.mdfGetOutermostPackage().getBridge();
      if ( bridge != null )
         result += bridge.getNameOfElement(obj)+ " ";
      return result;
   }

}
