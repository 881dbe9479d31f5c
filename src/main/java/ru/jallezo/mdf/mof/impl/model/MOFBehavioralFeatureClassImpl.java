/*
 * Acts as the class proxy for the BehavioralFeature metaclass. It reports the MOF name and the
 * interface types, and gives refAllOfType one cached collection built from the Operation,
 * MofException and BehavioralFeature class proxies. Generic value reads and writes by name or
 * qualifier go to MDFClassImpl, while writes by feature ID are ignored. Requests to create structs
 * or enums throw NullPointerException for a null name or qualifier and TypeMismatchException for
 * any other input. Package lookups return the ModelPackage from the repository and are cached on
 * first use.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.List;

import javax.jmi.model.BehavioralFeature;
import javax.jmi.model.BehavioralFeatureClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofExceptionClass;
import javax.jmi.model.OperationClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**

Interface: BehavioralFeatureClass
Interface for Instances: BehavioralFeature
*/

public class MOFBehavioralFeatureClassImpl extends MDFClassImpl implements BehavioralFeatureClass
{
    // Behavioral Feature Class overrides
    public void mdfSetValue(String featureName, Object value)
    {
        super.mdfSetValue(featureName, value);
    }
    
    /**
     * The empty body drops writes by feature ID without calling the superclass and without an
     * error.
     */
    public void mdfSetValueByID(int featureID, Object value)
    {
    }
    
    public Class mdfGetFeatureElementType(String featureName)
    {
        return super.mdfGetFeatureElementType(featureName);
    }
    
    public Class mdfGetFeatureType(String featureName)
    {
        return super.mdfGetFeatureType(featureName);
    }
    
    public Object mdfGetValue(String featureName)
    {
        return super.mdfGetValue(featureName);
    }
    
    public void mdfGetReferences(java.util.Map references)
    {
        super.mdfGetReferences(references);
    }
    
    public void mdfRemoveValue(String featureName, Object value)
    {
        super.mdfRemoveValue(featureName, value);
    }

    // constructor
    public MOFBehavioralFeatureClassImpl(MDFOutermostPackageImpl outerPkg)
    {
        super(outerPkg);
    }
    
    // Behavioral Feature Class methods
    public Object refGetValue(RefObject qualifier)
    {
        return super.refGetValue(qualifier);
    }
    
    public Object refGetValue(String attributeName)
    {
        // Routes through mdfGetValue, which here only delegates, so reads by name follow the
        // superclass rules.
        return mdfGetValue(attributeName);
    }
    
    public void refSetValue(RefObject qualifier, Object value)
    {
        super.refSetValue(qualifier, value);
    }
    
    public void refSetValue(String attributeName, Object value)
    {
        mdfSetValue(attributeName, value);
    }
    
    public java.lang.Object refInvokeOperation (javax.jmi.reflect.RefObject qualifier, java.util.List args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    
    public java.lang.Object refInvokeOperation (java.lang.String qualifiedOperationName, java.util.List arguments)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    
    public javax.jmi.reflect.RefObject refCreateInstance (java.util.List argList)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    
    public javax.jmi.reflect.RefStruct refCreateStruct (java.lang.String qualifiedTypeName, java.util.List valueList)
    {
        // A null name is rejected first; every non-null name then fails with
        // TypeMismatchException, so this proxy never returns a struct.
        if(qualifiedTypeName==null)
        {
            throw new NullPointerException();
        }
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    
    public javax.jmi.reflect.RefStruct refCreateStruct (RefObject qualifier, java.util.List valueList)
    {
        if(qualifier==null)
        {
            throw new NullPointerException();
        }
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    
    /**
    * String qualifiedTypeName names the enumeration type that will be used to
    * dereference the value to be accessed.
    */
    public javax.jmi.reflect.RefEnum refCreateEnum (java.lang.String qualifiedTypeName, java.lang.String valueName)
    {
        // Same pattern as struct creation: null fails with NullPointerException, and any other
        // type name fails the type check.
        if(qualifiedTypeName==null)
        {
            throw new NullPointerException();
        }
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    
    /**
    * Object qualifier is the enumeration type that will be used to dereference
    * the value to be accessed. String valueName identifies which enumeration
    * constant value.
    */
    public javax.jmi.reflect.RefEnum refCreateEnum (RefObject qualifier, String valueName)
    {
        if(qualifier==null)
        {
            throw new NullPointerException();
        }
        throw new javax.jmi.reflect.TypeMismatchException(null, null, null);
    }
    
    /**
     * Both package fields are filled from the same repository lookup for ModelPackage, so the
     * outermost and immediate package are the same kind of object, each cached separately.
     */
    private ModelPackage outermostPackage = null;
    public RefPackage refOutermostPackage()
    {
        if(outermostPackage==null)
        {
            outermostPackage = (ModelPackage)repository.getMetaObject_2(ModelPackage.class);
        }
        return outermostPackage;
    }
    
    private ModelPackage immediatePackage = null;
    public RefPackage refImmediatePackage()
    {
        if(immediatePackage==null)
        {
            immediatePackage = (ModelPackage)repository.getMetaObject_2(ModelPackage.class);
        }
        return immediatePackage;
    }
    
    public String mdfGetMofName()
    {
        // Fixed MOF name for this metaclass; it does not depend on the repository.
        return "BehavioralFeature";
    }

    public java.lang.String refMofId()
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInstanceInterfaceClass()
    {
        // The interface that instances of this class implement, as opposed to
        // mdfGetInterfaceClass, which names the class proxy's own interface.
        return javax.jmi.model.BehavioralFeature.class;
    }
    
    
    public void mdfAddValueBefore( String featureName, Object newValue, Object beforeValue )
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    
    public void mdfModifyValue( String featureName, Object oldValue, Object newValue )
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }
    
    public Object mdfInvokeOperation( String operationName, List arguments )
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Class mdfGetInterfaceClass()
    {
        return javax.jmi.model.BehavioralFeatureClass.class;
    }
    
    
    /**
     * Built once on the first call and reused, so later calls return the same collection object.
     */
    private Collection allOfType = null;
    public Collection refAllOfType ()
    {
        if(allOfType == null)
        {
            java.util.List cList = new java.util.ArrayList();
            // The list covers this metaclass and the Operation and MofException metaclasses, which
            // MOF defines as kinds of BehavioralFeature, so the combined collection can span
            // instances of all three.
            cList.add(repository.getMetaObject_2(OperationClass.class));
            cList.add(repository.getMetaObject_2(MofExceptionClass.class));
            cList.add(repository.getMetaObject_2(BehavioralFeatureClass.class));
            allOfType = new MDFAllTypeCollection(cList);
        }
        return allOfType;
    }
}
