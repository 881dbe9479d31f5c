package javax.jmi.model;

/**
 * A feature that has behaviour: operations and exceptions; its contents are parameters.
 */
public interface BehavioralFeature
                extends Feature, Namespace
{

}
