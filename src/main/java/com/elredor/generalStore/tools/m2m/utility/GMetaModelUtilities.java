/*
 * Looks up MOF metaclasses, their attribute names, reference names and references for a model
 * bridge, using a per-metamodel cache held in a lazily created shared instance. The first lookup
 * for a bridge builds a two-level index (namespace URI to class name to MofClass) from the
 * bridge's classes. That index is stored under a key made of the metamodel definition and version,
 * and later lookups reuse it until clear() empties the cache. Supertype walks run over
 * MofClass.getSupertypes, either with an explicit stack or by recursion back through the public
 * lookups. When the bridge's extent reports no namespace support, every class is indexed under the
 * null namespace key.
 */
package com.elredor.generalStore.tools.m2m.utility;

import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;

import com.elredor.generalStore.model.IModelBridge;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.reflect.RefBaseObject;

import ru.jallezo.mdf.ext.MDFOutermostPackage;

public class GMetaModelUtilities
{
	/**
	 * Created on the first call of getGM2MMetaModelUtilities and kept from then on; clear() only
	 * empties its cache and does not replace the instance.
	 */
	private static GMetaModelUtilities singelton = null;
    /**
     * Cache keyed by metamodel definition and version; each value maps a namespace URI (null
     * without namespace support) to a map from class name to MofClass.
     */
    private Map<String, Map<String,Map<String,MofClass>>> _metaModelName2AllClasses;
    
    private GMetaModelUtilities()
    {
    	_metaModelName2AllClasses = new HashMap<String, Map<String,Map<String,MofClass>>>();
    }
    
    public static GMetaModelUtilities  getGM2MMetaModelUtilities()
    {
    	if( singelton == null)
    	{
    		singelton = new GMetaModelUtilities();
    	}
    	return singelton;
    }
    
    /**
     * Drops every cached index. Until then a bridge with the same definition and version reuses
     * the index built first; after clear() the next lookup rebuilds it from
     * bridge.getAllUMLClasses().
     */
    public void clear()
    {
    	_metaModelName2AllClasses.clear();
    }
    
    /**
     * Handles namespace support of the metamodel
     * @param nsUri the namespace URI the class resides in
     * @param cName the name of the class
     * @param bridge a model bridge of the current modeling sphere
     * @return the class for the classifierName
     */
    public MofClass getMofClass( final String nsUri, final String cName, final IModelBridge<?,?,?,?> bridge)
    {
    	// A null bridge or class name yields null without touching the cache. A null nsUri is
    	// still a valid key, the one used for metamodels without namespace support.
    	if( bridge == null || cName == null )
    	{
    		return null;
    	}
            
    	Map<String,Map<String,MofClass>> metaModelClasses = getAllMetaClasses( bridge);
    	Map<String,MofClass> allClassesOfThisNamespace = metaModelClasses.get( nsUri);
    	if( allClassesOfThisNamespace == null )
    	{
    		return null;
    	}
    	
        return allClassesOfThisNamespace.get( cName);
    }

    private Map<String,Map<String,MofClass>> getAllMetaClasses( final IModelBridge<?,?,?,?> bridge)
    {
    	// Two bridges with the same metamodel definition and version share one cached index; for
    	// example definition X with version 2 gives the key X_2.
    	String bridgeIdentifier = bridge.getMetaModelDefinition() + "_" + bridge.getMetamodelIdentifier().getVersion();
    	Map<String,Map<String,MofClass>> metaModelClasses = _metaModelName2AllClasses.get( bridgeIdentifier);
    	if( metaModelClasses == null )
    	{
    		metaModelClasses = createHashMapMetaModelClasses( bridge);
    		_metaModelName2AllClasses.put( bridgeIdentifier, metaModelClasses);
    	}
        
        return metaModelClasses;
    }
    
    /**
     * Handles namespace support of the metamodel
     * @param nsUri the namespace URI the class resides in
     * @param cName the name of the class
     * @param bridge a model bridge of the current modeling sphere
     * @return the class itself and all of its super classes
     */
    public Collection<MofClass> getAllSuperMofClasses( final String nsUri, final String cName, final IModelBridge<?,?,?,?> bridge)
    {   
        // Returns an empty, mutable set rather than null for a null bridge, a null name or an
        // unknown class.
        Set<MofClass> superClList = new HashSet<MofClass>();
        
        if( bridge == null || cName == null)
        {
            return superClList;
        }
        
        MofClass cl =  getMofClass( nsUri, cName, bridge);
        if( cl == null)
        {
            return superClList;
        }
        
        // Depth-first walk: each popped class is recorded and its direct supertypes are pushed, so
        // the result holds the class plus every ancestor. The set keeps an ancestor shared by two
        // paths only once.
        Stack<MofClass> processStack = new Stack<MofClass>();
        processStack.add(cl);
        
        while( !processStack.isEmpty() )
        {
            MofClass topItem = processStack.pop();
            superClList.add(topItem);
            
            processStack.addAll( topItem.getSupertypes());
        }
        
        return  superClList;
    }
    
    /**
     * Example: class B with attribute name and supertype A with attributes name and id yields
     * [UUID, XMIID, name, id].
     */
    public List<String> getAttributeNameListForClassifierName( final String nsUri, final String cName, final IModelBridge<?,?,?,?> bridge)
    {
        List<String> targetList = new ArrayList<String>();
         
        fillAttributeNameList( nsUri, cName, bridge, targetList);
        
        return targetList;
    }
    
    private void fillAttributeNameList( final String nsUri, final String cName, final IModelBridge<?,?,?,?> bridge, 
                                        List<String> targetList)
    {
        //add obligate attributes
        targetList.add( "UUID");
        targetList.add( "XMIID");
        
        Map<String,Map<String, MofClass>> metaModelClasses = getAllMetaClasses( bridge);
        
        Map<String,MofClass> allClassesOfThisNamespace = metaModelClasses.get( nsUri);
        // An unknown namespace or class leaves only the two fixed entries UUID and XMIID in the
        // list.
        if( allClassesOfThisNamespace != null)
        {
        	MofClass cl =  allClassesOfThisNamespace.get( cName);
        	if( cl != null)
        	{
        		GMetaModelUtilities.getMOFSuperAttributes( cl, targetList);
        	}
        }
    }
    
    /**
     * Adds the class's own attributes before recursing into each supertype, so names appear
     * nearest class first. The contains check keeps the first occurrence, so an inherited name
     * equal to a local one, or one reached through two supertypes, is listed once.
     */
    private static void getMOFSuperAttributes( final MofClass cl, List<String> targetList)
    {
        List content =  cl.getContents();
        for ( Object modelelement : content) 
        {
            if( modelelement instanceof javax.jmi.model.Attribute) 
            {
                javax.jmi.model.Attribute a = (javax.jmi.model.Attribute)modelelement;
                if( targetList.contains( a.getName()) == false)
                    targetList.add( a.getName());
            }
        }       
        List<MofClass> superList = cl.getSupertypes();
        for( MofClass superCl : superList)
        {
            getMOFSuperAttributes( superCl, targetList);
        }    
    }
    
    /**
     * Collects the reference names of a class and of all its super classes.
     * If no namespace URI is given and the metamodel supports namespaces, all namespaces are searched.
     * @param nsUri the namespace URI the class resides in
     * @param className the name of the class
     * @param bridge a model bridge of the current modeling sphere
     * @param excludedReferencenames reference names that are not collected
     * @param qualifyWithClassName whether the names are prefixed with the class name
     * @return the collected reference names
     */
    public Set<String> getRoleNamesForClassifierName( final String nsUri, final String className,
    		final IModelBridge<?,?,?,?> bridge, Collection<String> excludedReferencenames, boolean qualifyWithClassName)
    {
    	Map<String,Map<String, MofClass>> metaModelClasses = getAllMetaClasses( bridge);
        
    	// Namespace support defaults to true here when the extent is not an MDF outermost package,
    	// whereas getReferenceForRoleNameAndClassifier and getNsUri default to false.
    	IOutermostPackage outerExtend = bridge.getGenericExtend();
    	boolean nsSupport =  true;
    	if( outerExtend instanceof MDFOutermostPackage)
    	{
    		MDFOutermostPackage outermostPackage = (MDFOutermostPackage)outerExtend;
    		nsSupport =  outermostPackage.hasNamespaceSupport();
    	}
    	
        Set<String> rolenameList = new HashSet<String>();
        
        Map<String,MofClass> allClassesOfThisNamespace = metaModelClasses.get( nsUri);
        // Fallback only for a null nsUri that is not itself a cached key. The first namespace map
        // holding className wins; with a HashMap, the choice among several namespaces that define
        // the same name follows no fixed order.
        if( allClassesOfThisNamespace == null && nsUri == null && nsSupport == true)
        {
        	// search in all namespaces
        	Iterator<Map.Entry<String, Map<String,MofClass>>> iter = metaModelClasses.entrySet().iterator(); 
        	while (iter.hasNext())
        	{             
        		Map<String,MofClass> curMap = iter.next().getValue(); 
        		if( curMap.get( className) != null)
        		{
        			allClassesOfThisNamespace = curMap;
        			break;
        		}
        	}                
        }
        
        if( allClassesOfThisNamespace != null)
        {
        	MofClass cl =  allClassesOfThisNamespace.get( className);
        	if( cl != null)
        	{
        		// Own references come first. Each supertype is then resolved by its own namespace
        		// URI (null without namespace support) and recursed into through this method, so
        		// the whole ancestry is merged into the set. With qualification, an inherited
        		// reference is prefixed with the supertype's name, not with className.
        		getRoleNamesForMofMetaClass( cl, rolenameList, excludedReferencenames, qualifyWithClassName);
        		List<MofClass> superList = cl.getSupertypes();
        		for( MofClass superCl : superList)
        		{
        			String curNSUri = null;
        			if( nsSupport == true)
        			{
        				curNSUri = MDFObjectUtil.getNsURI( superCl);
        			}
        			rolenameList.addAll( getRoleNamesForClassifierName( curNSUri, superCl.getName(), bridge, 
        					excludedReferencenames, qualifyWithClassName));
        		}
        	}
        }
        return rolenameList;
    }
    
    public Reference getReferenceForRoleNameAndClassifier( final String nsUri, final String className,
    		final String rolename, final IModelBridge<?,?,?,?> bridge)
    {
    	boolean nsSupport =  false;
    	IOutermostPackage outerExtend = bridge.getGenericExtend();
    	if( outerExtend instanceof MDFOutermostPackage)
    	{
    		MDFOutermostPackage outermostPackage = (MDFOutermostPackage)outerExtend;
    		nsSupport =  outermostPackage.hasNamespaceSupport();
    	}
        
    	Map<String,Map<String, MofClass>> metaModelClasses = getAllMetaClasses( bridge);
        if( metaModelClasses != null)
        {
        	// Without namespace support every class sits under the null key, so the given nsUri is
        	// ignored.
        	Map<String,MofClass> allClassesOfThisNamespace = metaModelClasses.get( nsSupport == true ? nsUri : null);
        	if( allClassesOfThisNamespace != null)
        	{
	        	MofClass cl =  allClassesOfThisNamespace.get( className);
	        	if( cl != null)
	        	{
	        		// A reference declared on the class itself wins. Otherwise supertypes are
	        		// searched depth-first in getSupertypes order, and the first match found is
	        		// returned.
	        		Reference ref = getReferenceForMofMetaClass( cl, rolename);
	        		if( ref != null)
	        		{
	        			return ref;
	        		}
	        		List<MofClass> superList = cl.getSupertypes();
	        		for( MofClass superCl : superList)
	        		{
	        			String superNSuri = null;
	        			if( nsSupport == true)
	        			{
	        				superNSuri = MDFObjectUtil.getNsURI( superCl);
	        			}
	        			Reference referenceForRoleNameAndClassifier = getReferenceForRoleNameAndClassifier( superNSuri, superCl.getName(), rolename, bridge);
	        			if( referenceForRoleNameAndClassifier != null)
	        			{
	        				return referenceForRoleNameAndClassifier;
	        			}
	        		}
	        	}
        	}
        }
        // Null when the class is unknown, or when neither it nor any ancestor declares a reference
        // named rolename.
        return null;
    }
    
    public Set<String> getRoleNamesForClassifierName( final String nsUri, final String classifierName, final IModelBridge<?,?,?,?> bridge)
    {
    	// Convenience overload: nothing is excluded and names are not qualified.
    	return getRoleNamesForClassifierName( nsUri, classifierName, bridge, new ArrayList<String>(), false);	
    }
    
    private static void getRoleNamesForMofMetaClass( final MofClass cl, Collection<String> targetList, 
    		Collection<String> excludedReferencenames, boolean qualifyWithClassName)
    {
        List<?> content =  cl.getContents();
        for ( Object modelelement : content) 
        {
            if( modelelement instanceof Reference) 
            {
                Reference a = (Reference)modelelement;
                // A name already collected or listed in excludedReferencenames is skipped. With
                // qualifyWithClassName, a reference address of class Person is added as
                // Person.address.
                if( targetList.contains( a.getName()) == false && ( excludedReferencenames.contains( a.getName()) == false ))
                {
                	if( qualifyWithClassName == true)
                	{
                		targetList.add( cl.getName() + '.' + a.getName());
                	}
                	else
                	{
                		targetList.add( a.getName());
                	}
                }
            }
        }
    }
    
    private static Reference getReferenceForMofMetaClass( final MofClass cl, final String rolename)
    {
        List<?> content =  cl.getContents();
        for ( Object modelelement : content) 
        {
            if( modelelement instanceof Reference) 
            {
                Reference a = (Reference)modelelement;
                // rolename must not be null, since equals is called on it. Only the class's own
                // contents are searched; supertypes are handled by the caller.
                if( rolename.equals( a.getName()) == true)
                {
                	return a;
                }
            }
        }
        return null;
    }
    
    private Map<String,Map<String,MofClass>> createHashMapMetaModelClasses( final IModelBridge<?,?,?,?> bridge)
    {
    	Map<String,Map<String,MofClass>> metaModelToClassNameToMofClass;
    	
        metaModelToClassNameToMofClass = new HashMap<String,Map<String,MofClass>>();
        // Only elements that are RefBaseObject are indexed, each by the MofClass returned from
        // refMetaObject. Two classes with the same name in the same namespace leave the later one
        // in the map.
        Collection<?> allClasses = bridge.getAllUMLClasses();
        for (Object onlyModelElement : allClasses)
        {
            if (onlyModelElement instanceof RefBaseObject)
            {
                RefBaseObject mofClassWrapper = (RefBaseObject) onlyModelElement;
                MofClass uMLCl = (MofClass) mofClassWrapper.refMetaObject();
                if ((uMLCl != null))
                {
                	// Null unless the extent supports namespaces, so without support the whole
                	// metamodel ends up in one map under the null key.
                	String nsUri = getNsUri( uMLCl, bridge);
                	Map<String,MofClass> classNameToMofClass = metaModelToClassNameToMofClass.get( nsUri);
                	if( classNameToMofClass == null )
                	{
                		classNameToMofClass = new HashMap<String,MofClass>();
                		metaModelToClassNameToMofClass.put( nsUri, classNameToMofClass);
                	}
                	classNameToMofClass.put( uMLCl.getName(), uMLCl);
                }
            }
        }
        return metaModelToClassNameToMofClass;
    }
    
    private String getNsUri( final MofClass cl, final IModelBridge<?,?,?,?> bridge)
    {
    	boolean nsSupport = false;
		IOutermostPackage outerExtension = bridge.getGenericExtend();
		// Namespace support is assumed off when the extent is not an MDF outermost package.
		if( outerExtension instanceof MDFOutermostPackage)
		{
			nsSupport = ((MDFOutermostPackage)outerExtension).hasNamespaceSupport();
		}

		String nsUri = null;
		if( nsSupport == true)
		{
			nsUri = MDFObjectUtil.getNsURI( cl);
		}
		return nsUri;
    }
}
