package javax.jmi.model;

import java.util.Collection;

/**
 * A generalizable element that can be the type of a typed element.
 */
public interface Classifier
                extends GeneralizableElement
{
   /** The typed elements whose type this classifier is. */
   Collection getTypedElements();
}
