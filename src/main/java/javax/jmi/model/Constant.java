package javax.jmi.model;

/**
 * A constant value of a data type.
 */
public interface Constant
                extends TypedElement
{
   /**
    * The value is kept as a String, whatever the type of the constant.
    */
   String getValue();
   void setValue(String value);
}
