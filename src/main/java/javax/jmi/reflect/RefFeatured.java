package javax.jmi.reflect;

import java.util.List;

/**
 * A reflective object with features: its values are read and set, and its operations invoked,
 * by metaobject or by name.
 */
public interface RefFeatured
                extends RefBaseObject
{
   /**
    * Every access has a metaobject form and a by-name form that address the same feature.
    */
   Object refGetValue(RefObject feature);
   Object refGetValue(String featureName);
   void refSetValue(RefObject feature, Object value);
   void refSetValue(String featureName, Object value);
   Object refInvokeOperation(RefObject operation, List args);
   Object refInvokeOperation(String operationName, List args);
}
