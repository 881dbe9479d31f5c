package javax.jmi.model;

/**
 * A classifier that describes values without identity.
 */
public interface DataType
                extends Classifier
{

}
