package javax.jmi.model;

import java.util.List;

/**
 * A data type whose values are the given labels.
 */
public interface EnumerationType
                extends DataType
{
   /**
    * Labels in declared order; they are the only values of the type.
    */
   List getLabels();
}
