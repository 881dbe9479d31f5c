package ru.jallezo.mdf.ext;

import java.util.Set;

import javax.jmi.reflect.RefClass;

import ru.jallezo.mdf.impl.MDFRelationInfo;

/**
 *
 * @see javax.jmi.reflect.RefClass
 */
public interface MDFClass
    extends RefClass, MDFFeatured
{
    /**
     * Returns the Java interface class of the instances of this class.
     */
    public Class mdfGetInstanceInterfaceClass();
    
    /**
     * Relation names known for this class, held in a cache.
     */
    public java.util.Set<String> mdfGetCachedTypeOfRelationNames();
    
    /**
     * Relation info for the given relation name.
     */
    public MDFRelationInfo mdfGetRelationInfo(String relationName);
    
    public MDFObject newInstance();
    
    /**
     * This method turns the internal name of a feature in the Namespace URI of the feature.
     * @param featureName The internal name of the feature.
     * @return The URI of the Namespace where the feature is defined.
     */
    public String mdfGetNSUriOfFeature(String featureName);
    
}// MDFClass
