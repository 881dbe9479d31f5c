/*
 * Runtime exception for a duplicate. It records the duplicated object, of any type, beside the
 * element in error. getMessage appends a parenthesised description of the duplicate to the
 * JmiException message. That description always has toString, adds the name for a ModelElement,
 * and for a RefObject adds either a removed marker or its XMI id.
 */
package javax.jmi.reflect;

import javax.jmi.model.ModelElement;

import ru.jallezo.mdf.impl.MDFClassImpl;

public class DuplicateException extends JmiException
{

   private static final long serialVersionUID = 3497601484929282362L;

   private final Object _duplicatedElement;

   public DuplicateException( Object duplicatedElement, RefObject elementInError )
   {
      super( elementInError );
      _duplicatedElement = duplicatedElement;
   }

   public DuplicateException( Object duplicatedElement, RefObject elementInError, String message )
   {
      super( elementInError, message );
      _duplicatedElement = duplicatedElement;
   }

   public Object getDuplicatedElement()
   {
      return _duplicatedElement;
   }

   public String getMessage()
   {
      String msg = super.getMessage();

      if ( getDuplicatedElement() != null )
      {
         msg += "(Duplicate Element is " + getDuplicatedElement().toString();

         if ( getDuplicatedElement() instanceof ModelElement )
            msg += "; name of ModelElement: " + ( (ModelElement)getDuplicatedElement() ).getName();

         if ( getDuplicatedElement() instanceof RefObject )
         {
            RefObject refObj = (RefObject)getDuplicatedElement();
            // A removed object reports the MOF name of its class instead of its XMI id. For
            // example, a removed object whose class is an MDFClassImpl adds "; ModelElement is
            // removed (<mof name>)".
            if ( refObj.refIsRemoved() )
            {
               msg += "; ModelElement is removed";
               RefClass refClass = refObj.refGetClass();
               if ( refClass instanceof MDFClassImpl )
                  msg += " (" + ( (MDFClassImpl)refClass ).mdfGetMofName() + ")";
            }
            else
            {
               msg += "; xmiID of ModelElement: " + refObj.getXMIID();
            }
         }
         msg += ")";
      }
      else
         msg += "(unknown duplicated element)";
      return msg;
   }

}
