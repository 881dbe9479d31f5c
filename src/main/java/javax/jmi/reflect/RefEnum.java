package javax.jmi.reflect;

import java.util.List;

/**
 * A value of an enumeration type. Its toString() is the literal name.
 */
public interface RefEnum
{
   /** The qualified name of the enumeration type, outermost name first. */
   List refTypeName();
}
