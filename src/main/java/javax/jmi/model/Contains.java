package javax.jmi.model;

import java.util.List;

import javax.jmi.reflect.RefAssociation;

/**
 * Association Contains of the MOF model. Links a namespace to the model elements it contains.
 */
public interface Contains
                extends RefAssociation
{
   boolean exists(Namespace container, ModelElement containedElement);
   List getContainedElement(Namespace container);
   /**
    * An element has one container, while the contained elements of a namespace are ordered,
    * matching Namespace.getContents.
    */
   Namespace getContainer(ModelElement containedElement);
   void add(Namespace container, ModelElement containedElement);
   void remove(Namespace container, ModelElement containedElement);
}
