package javax.jmi.model;

/**
 * An exception that operations can raise (Model::Exception).
 */
public interface MofException
                extends BehavioralFeature
{

}
