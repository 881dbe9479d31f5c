package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of BehavioralFeature: the class as a whole (abstract in the model, so it creates no instances).
 */
public interface BehavioralFeatureClass
                extends RefClass
{

}
