package javax.jmi.model;

/**
 * An association between two classes, with two association ends.
 */
public interface Association
                extends Classifier, MofContainerElement
{
   boolean isDerived();
   Boolean isDerivedObject();
   void setDerived(boolean value);
   void setDerived(Boolean value);
   /**
    * Opposite side of MofContainer.getMofExcludedElement: the container that excludes this
    * association.
    */
   MofContainer getMofContainerOfExcluded();
   void setMofContainerOfExcluded(MofContainer value);
}
