package javax.jmi.reflect;

import java.util.List;

/**
 * A value of a structure type: its fields are read by metaobject or by name.
 */
public interface RefStruct
{
   /** The qualified name of the structure type, outermost name first. */
   List refTypeName();
   /**
    * Either overload reads one field; the by-name form takes the field's name.
    */
   Object refGetValue(RefObject field);
   Object refGetValue(String fieldName);
}
