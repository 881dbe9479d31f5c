package ru.jallezo.mdf.ext;

import java.util.Map;

import javax.jmi.reflect.RefFeatured;

import ru.jallezo.mdf.ext.event.MDFFeatureListener;

/**
 *
 * @see javax.jmi.reflect.RefFeatured
 */
public interface MDFFeatured
    extends MDFBaseObject, RefFeatured
{
    // instance methods
    
    /**
     * Adds a MDFFeatureListener, which is informed on every change of a feature.
     */
    public void addMDFFeatureListener(MDFFeatureListener listener);
    
    /**
     * Removes a MDFFeatureListener.
     */
    public void removeMDFFeatureListener(MDFFeatureListener listener);
    
    /**
     * Sets one value to the feature with the corresponding names. If
     * necessary also referenced instances will be actualized.
     * <p>
     * Call with null value to unsettle a set value.</p>
     */
    public void mdfSetValue(String featureName, Object value);

    // instance methods end
    
    // class methods

    /**
     * Returns the current value or values of the feature corresponding to
     * the name passed to the method. If necessary also referenced
     * instances (and thus their feature values) will be loaded from the
     * database. A value according to the datatype of a MOF feature will be
     * returned:
     * <p>
     * <ul>
     * <li>primitive types (like int) will be encoded in the corresponding
     * wrapper classes (like Integer)</li>
     * <li>enumeration will be translated in the corresponding String </li>
     * <li>structs will be translated in the corrsponding
     * java.lang.reflect.Proxy class. </li>
     * <li>single valued associations will return the corresponding
     * instance. </li>
     * <li>multi valued associations will return a collection of all
     * referenced instances. Each returned collection will be a New
     * <code>LinkedList</code> implementation (<code>private</code>
     * for consinstenz resons). A clien can remove entries or that list
     * and it can add some inner, but right now there is no synchronization
     * with any database. That means: the client is faithful for
     * actualizing the data in the datebase.</li>
     * </ul>
     * </p>
     */
    public Object mdfGetValue(String featureName);
    
    /**
     * Fills the given map with the references of this object.
     */
    public void mdfGetReferences(Map<?, ?> references);
    
    
    /**
     * Returns the type of the feature depending on the kind of the feature (i.e. the xMOF multiplicity):
     * <ul>
     * <li>single valued features: Directly the type of the value</li>
     * <li>unordered multi valued features (e.g. sets): <code>Collection</code> (abstract MDF java type)</li>
     * <li>ordered multi valued features (e.g. lists): <code>List</code> (abstract MDF java type)</li>
     * <li>multi valued features with duplicate values: <code>Bag</code> (abstract MDF java type) (<b>attention:</b> is currently handled like ordered multi valued features (i.e. like lists))</li>
     * <li>multi valued features with ordered duplicate values: <code>Sequence</code> (abstract MDF java type) (<b>attention:</b> is currently handled like ordered multi valued features (i.e. like lists))</li>
     * <li>features without a value: <code>null</code></li>
     * </ul>
     * <p>Attention: The returned interfaces are abstract java types all concrete MDF Collections (features with a value)
     * implement these types; they are abstracted to use them independently from the currently used Collection
     * framework (Java v1.4 iterators, Java v1.5 LinkedHashSet, MDF custimized ListedList...), because tooling has to be
     * more independent from the underlying MDF implementation. <b>BUT</b>: These Collection implementations are <b>NOT</b>
     * uninitialized, duplicates or optionality of elements is not regarded by the abstract interface. MDF property tags
     * have to be consulted to get additional information to a feature.<b>ALSO ATTENTION:</b> <b>DON'T</b>
     * use <code>.instanceof</code>-constructs with the tagger return to use other collection details or the MDF tags
     * to decide if a collection is initialized etc.</p>
     * 
     * @param featureName
     */
    public Class<?> mdfGetFeatureType(String featureName);
    
    /**
     * Returns for fultivalued features (returning kind Collection/List/Bag/Sequence the type of the element. Call this for a single valued feature 
     * may result in undefined behaviour.
     * 
     * @param featureName
     */
    public Class<?> mdfGetFeatureElementType(String featureName);
    
    // class methods end
    
}// MDFFeatured
