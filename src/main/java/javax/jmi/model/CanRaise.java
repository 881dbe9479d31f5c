package javax.jmi.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.RefAssociation;

/**
 * Association CanRaise of the MOF model. Links an operation to the exceptions it can raise.
 */
public interface CanRaise
                extends RefAssociation
{
   boolean exists(Operation operation, MofException except);
   /**
    * The exceptions of an operation are an ordered List; the operations that raise an exception
    * are a Collection.
    */
   List getExcept(Operation operation);
   Collection getOperation(MofException except);
   void add(Operation operation, MofException except);
   void remove(Operation operation, MofException except);
}
