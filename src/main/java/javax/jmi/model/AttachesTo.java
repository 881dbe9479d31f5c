package javax.jmi.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.RefAssociation;

/**
 * Association AttachesTo of the MOF model. Links tags to the model elements they are attached to.
 */
public interface AttachesTo
                extends RefAssociation
{
   boolean exists(ModelElement modelElement, Tag tag);
   /**
    * The tags of an element come back as an ordered List, while the elements of a tag are a
    * Collection.
    */
   List getTag(ModelElement modelElement);
   Collection getModelElement(Tag tag);
   void add(ModelElement modelElement, Tag tag);
   void remove(ModelElement modelElement, Tag tag);
}
