/*
 * Class proxy for the MOF MOFContainer metaclass, built on MDFClassImpl. It defines no features of
 * its own, so its value accessors forward to the superclass. For every non-null argument, struct
 * and enum creation throws TypeMismatchException, and instance creation and the listed operations
 * throw RuntimeException. Both package lookups resolve to the repository's ModelPackage and are
 * cached in fields on first use. refAllOfType builds a collection over eleven class proxies once,
 * including this class's own, and returns that same collection on later calls.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.ClassifierClass;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.DataTypeClass;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.MOFContainerClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClassClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofPackageClass;
import javax.jmi.model.PrimitiveTypeClass;
import javax.jmi.model.StructureTypeClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFContainerClassImpl extends MDFClassImpl implements MOFContainerClass
{
  public void mdfSetValue(String attrName, Object value) {
    super.mdfSetValue(attrName, value);
  }

  // this class has no features of its own to set
  public void mdfSetValueByID(int featureID, Object featureValue) {
  }

  public Class mdfGetFeatureElementType(String featureName) {
    return super.mdfGetFeatureElementType(featureName);
  }

  public Class mdfGetFeatureType(String featureName) {
    return super.mdfGetFeatureType(featureName);
  }

  public Object mdfGetValue(String attrName) {
    return super.mdfGetValue(attrName);
  }

  public void mdfGetReferences(Map refMap) {
    super.mdfGetReferences(refMap);
  }

  public void mdfRemoveValue(String attrName, Object value) {
    super.mdfRemoveValue(attrName, value);
  }

	public MOFContainerClassImpl(MDFOutermostPackageImpl op) {
		super(op);
	}

	public Object refGetValue(RefObject refFeature) {
		return super.refGetValue(refFeature);
	}
	public Object refGetValue(String attrName) {
		return mdfGetValue(attrName);
	}
	public void refSetValue(RefObject refFeature, Object value) {
		super.refSetValue(refFeature, value);
	}
  public void refSetValue(String attrName, Object value) {
      mdfSetValue(attrName, value);
  }

    public Object refInvokeOperation(RefObject refOperation, List args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

    public Object refInvokeOperation(String opName, List args)
    {
        throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
    }

	public RefObject refCreateInstance(List paramValues) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}
  /**
   * A null name gives NullPointerException. Any other name gives TypeMismatchException, so no
   * struct can be created through this proxy; the same holds for the three overloads below.
   */
  public RefStruct refCreateStruct(String qualifiedTypeName, List attrValues)
  {
      if (qualifiedTypeName == null) throw new NullPointerException();
      throw new TypeMismatchException(null, null, null);
	 }


  public RefStruct refCreateStruct(RefObject structType, List attrValues)
  {
      if (structType == null) throw new NullPointerException();
      throw new TypeMismatchException(null, null, null);
  }

  public RefEnum refCreateEnum(String qualifiedTypeName, String enumLiteralName)
  {
      if (qualifiedTypeName == null) throw new NullPointerException();
      throw new TypeMismatchException(null, null, null);
  }


  public RefEnum refCreateEnum(RefObject enumType, String enumLiteralName)
  {
      if (enumType == null) throw new NullPointerException();
      throw new TypeMismatchException(null, null, null);
  }

  /**
   * Filled lazily on first call and reused. refImmediatePackage resolves to the same ModelPackage
   * meta object.
   */
  private ModelPackage outermostPackage = null;
  public RefPackage refOutermostPackage() {
    return outermostPackage == null ?
        (outermostPackage = (ModelPackage)repository.getMetaObject(ModelPackage.class)) :
        outermostPackage;
  }

  private ModelPackage immediatePackage = null;
  public RefPackage refImmediatePackage() {
    return immediatePackage == null ?
        (immediatePackage = (ModelPackage)repository.getMetaObject(ModelPackage.class)) :
        immediatePackage;
  }

  /**
   * The MOF name differs from the proxy interface name: instances are MofContainer (see
   * mdfGetInstanceInterfaceClass), and the proxy itself is MOFContainerClass.
   */
  public String mdfGetMofName() {
    return "MOFContainer";
  }

  public String refMofId() {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Class mdfGetInstanceInterfaceClass() {
    return MofContainer.class;
  }

  public void mdfAddValueBefore(String attrName, Object position, Object value) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public void mdfModifyValue(String attrName, Object oldValue, Object newValue) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Object mdfInvokeOperation(String operationName, List args) {
    throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
  }

  public Class mdfGetInterfaceClass() {
    return MOFContainerClass.class;
  }

    /**
     * Built on the first refAllOfType call and kept. The eleven repository lookups therefore
     * happen once, and every later call returns the same collection object.
     */
    private Collection allOfType= null;
    public Collection refAllOfType() {
        if (allOfType == null) {
            // The list names the class proxy of each listed metaclass, this class's
            // MOFContainerClass included, and is handed to MDFAllTypeCollection once filled.
            List ofTypes = new ArrayList();

            ofTypes.add(repository.getMetaObject(CollectionTypeClass.class)); 
            ofTypes.add(repository.getMetaObject(MofClassClass.class)); 
            ofTypes.add(repository.getMetaObject(PrimitiveTypeClass.class)); 
            ofTypes.add(repository.getMetaObject(DataTypeClass.class)); 

            ofTypes.add(repository.getMetaObject(AliasTypeClass.class)); 
            ofTypes.add(repository.getMetaObject(EnumerationTypeClass.class)); 
            ofTypes.add(repository.getMetaObject(ClassifierClass.class)); 
            ofTypes.add(repository.getMetaObject(MOFContainerClass.class)); 

            ofTypes.add(repository.getMetaObject(StructureTypeClass.class)); 
            ofTypes.add(repository.getMetaObject(AssociationClass.class)); 
            ofTypes.add(repository.getMetaObject(MofPackageClass.class)); 

            allOfType = new MDFAllTypeCollection(ofTypes);
        }
        return allOfType;
    }
}
