package javax.jmi.model;

/**
 * A model element that has a type.
 */
public interface TypedElement
                extends ModelElement
{
   /**
    * The classifier that types this element; setType replaces it.
    */
   Classifier getType();
   void setType(Classifier value);
}
