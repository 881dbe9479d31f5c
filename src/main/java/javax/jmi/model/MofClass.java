package javax.jmi.model;

import java.util.List;

/**
 * A MOF class (Model::Class).
 */
public interface MofClass
                extends Classifier, MofContainerElement
{
   /** The supertypes of a class are classes. */
   List<MofClass> getSupertypes();
   boolean isSingleton();
   Boolean isSingletonObject();
   void setSingleton(boolean value);
   void setSingleton(Boolean value);
   MofContainer getMofContainerOfRoot();
   void setMofContainerOfRoot(MofContainer value);
   /**
    * Unlike singleton, this flag has no Boolean setter overload; pass a primitive boolean.
    */
   boolean isAttribute();
   Boolean isAttributeObject();
   void setAttribute(boolean value);
}
