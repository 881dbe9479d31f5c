/*
 * Class proxy for the MOF EnumerationType meta-class: it creates EnumerationType instances through
 * the shared repository and answers reflective JMI queries about that meta-class.
 * refCreateInstance picks one of two factory methods by argument count. The seven-argument path
 * creates the object first and then sets each attribute on it in turn. Package lookups and the
 * all-of-type collection are fetched from the repository once and kept in fields.
 */
package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.jmi.model.EnumerationType;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.VisibilityKind;
import javax.jmi.reflect.TypeMismatchException;
import javax.jmi.reflect.WrongSizeException;

import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class MOFEnumerationTypeClassImpl
	extends MDFClassImpl
	implements EnumerationTypeClass
{
	public void mdfSetValue(java.lang.String field, java.lang.Object value)
	{
		super.mdfSetValue(field, value);
	}

	public void mdfSetValueByID(int pos, java.lang.Object value)
	{

	}

	public java.lang.Class mdfGetFeatureElementType(java.lang.String field)
	{
		return super.mdfGetFeatureElementType(field);
	}

	public java.lang.Class mdfGetFeatureType(java.lang.String field)
	{
		return super.mdfGetFeatureType(field);
	}

	public java.lang.Object mdfGetValue(java.lang.String field)
	{
		return super.mdfGetValue(field);
	}

	public void mdfGetReferences(Map result)
	{
		super.mdfGetReferences(result);
	}

	public void mdfRemoveValue(java.lang.String field, java.lang.Object value)
	{
		super.mdfRemoveValue(field, value);
	}

	public MOFEnumerationTypeClassImpl(MDFOutermostPackageImpl outermostPackage)
	{
		super(outermostPackage);
	}

	public final EnumerationType createEnumerationType()
	{
		// Asks the repository for a new EnumerationType with no attributes set; the cast relies on
		// the repository returning an EnumerationType for that key.
		return (EnumerationType) repository.create(EnumerationType.class);
	}

	public final EnumerationType createEnumerationType(
		java.lang.String name,
		java.lang.String annotation,
		boolean isRoot,
		boolean isLeaf,
		boolean isAbstract,
		VisibilityKind visibility,
		java.util.List labels
	)
	{
		// Cast to MOFEnumerationTypeImpl so its setters and getLabels can be called; the object
		// already exists in the repository before any attribute is set.
		MOFEnumerationTypeImpl result = (MOFEnumerationTypeImpl) repository.create(EnumerationType.class);
		result.setName(name);
		result.setAnnotation(annotation);
		result.setRoot(isRoot);
		result.setLeaf(isLeaf);
		result.setAbstract(isAbstract);
		result.setVisibility(visibility);
		// The given labels are appended with addAll to the list the new object returns from
		// getLabels, keeping their order, rather than set as a whole.
		result.getLabels().addAll(labels);
		return result;
	}

	// inherited from RefObject

	public java.lang.Object refGetValue(javax.jmi.reflect.RefObject attribute)
	{
		return super.refGetValue(attribute);
	}

	public java.lang.Object refGetValue(java.lang.String attributeName)
	{
		return mdfGetValue(attributeName);
	}

	public void refSetValue(
		javax.jmi.reflect.RefObject attribute,
		java.lang.Object value)
	{
		super.refSetValue(attribute, value);
	}

	public void refSetValue(java.lang.String attributeName, java.lang.Object value)
	{
		mdfSetValue(attributeName, value);
	}

	public java.lang.Object refInvokeOperation(
		javax.jmi.reflect.RefObject operation,
		java.util.List arguments)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public java.lang.Object refInvokeOperation(
		java.lang.String operation,
		java.util.List arguments)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	// inherited from RefClass

	public javax.jmi.reflect.RefObject refCreateInstance(java.util.List arguments)
	{
		// A null argument list is rejected before its size is read.
		if (arguments == null)
		{
			throw new NullPointerException();
		}
		else if (arguments.size() == 0)
		{
			// An empty list yields a blank EnumerationType through the no-argument factory.
			return createEnumerationType();
		}
		else if (arguments.size() == 7)
		{
			// Seven entries map by position: 0 name, 1 annotation, 2 isRoot, 3 isLeaf, 4
			// isAbstract, 5 visibility, 6 labels. Entries 2 to 4 must be non-null Booleans,
			// because unboxing null throws NullPointerException, and a wrongly typed entry fails
			// its cast with ClassCastException. For example, "Color", null, FALSE, TRUE, FALSE, a
			// VisibilityKind and a label list build a leaf enumeration with no annotation.
			return createEnumerationType(
				(java.lang.String) arguments.get(0),
				(java.lang.String) arguments.get(1),
				((Boolean) arguments.get(2)).booleanValue(),
				((Boolean) arguments.get(3)).booleanValue(),
				((Boolean) arguments.get(4)).booleanValue(),
				(VisibilityKind) arguments.get(5),
				(java.util.List) arguments.get(6));
		}
		else
		{
			// Any other count, such as 3 or 8, is rejected with WrongSizeException.
			throw new WrongSizeException(null);
		}
	}

	public javax.jmi.reflect.RefStruct refCreateStruct(
		java.lang.String structTypeName,
		java.util.List elements)
	{
		// A null name is rejected with NullPointerException before anything else is examined.
		if (structTypeName == null)
		{
			throw new NullPointerException();
		}
		// insert code to determine whether a struct type with the
		// specified name exists within this RefComponent
		throw new TypeMismatchException(null, null, null);
	}

	public javax.jmi.reflect.RefStruct refCreateStruct(
		javax.jmi.reflect.RefObject structType,
		java.util.List elements)
	{
		if (structType == null)
		{
			throw new NullPointerException();
		}
		// insert code to determine whether the declared type of the
		// specified struct type refers to a struct type defined within
		// this RefComponent
		throw new TypeMismatchException(null, null, null);
	}

	public javax.jmi.reflect.RefEnum refCreateEnum(
		java.lang.String enumTypeName,
		java.lang.String elementName)
	{
		if (enumTypeName == null)
		{
			throw new NullPointerException();
		}
		// insert code to determine whether an enum type with the
		// specified name exists within this RefComponent
		throw new TypeMismatchException(null, null, null);
	}

	public javax.jmi.reflect.RefEnum refCreateEnum(
		javax.jmi.reflect.RefObject enumType,
		java.lang.String elementName)
	{
		if (enumType == null)
		{
			throw new NullPointerException();
		}
		// insert code to determine whether the declared type of the
		// specified enum type refers to an enum type defined within
		// this RefComponent.
		throw new TypeMismatchException(null, null, null);
	}

	// Inherited from RefBaseObject

	private ModelPackage outermostPackageCache = null;

	public javax.jmi.reflect.RefPackage refOutermostPackage()
	{
		if (outermostPackageCache == null)
		{
			// Lazy lookup of the ModelPackage meta-object. A null result leaves the field null, so
			// the repository is asked again on the next call.
			outermostPackageCache =
				(ModelPackage) repository.getMetaObject(ModelPackage.class);
		}
		return outermostPackageCache;
	}

	private ModelPackage immediatePackageCache = null;

	public javax.jmi.reflect.RefPackage refImmediatePackage()
	{
		if (immediatePackageCache == null)
		{
			// The same ModelPackage meta-object as refOutermostPackage, kept in a separate field
			// with its own first lookup.
			immediatePackageCache =
				(ModelPackage) repository.getMetaObject(ModelPackage.class);
		}
		return immediatePackageCache;
	}

	//// MDF extension

	public String mdfGetMofName()
	{
		return "EnumerationType";
	}

	public String refMofId()
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public java.lang.Class mdfGetInstanceInterfaceClass()
	{
		// Names the interface of the objects this proxy creates, whereas mdfGetInterfaceClass
		// below names the proxy's own interface.
		return EnumerationType.class;
	}

	public void mdfAddValueBefore(
		java.lang.String field,
		java.lang.Object value,
		java.lang.Object beforeElement)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public void mdfModifyValue(
		java.lang.String field,
		java.lang.Object oldValue,
		java.lang.Object newValue)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public java.lang.Object mdfInvokeOperation(
		java.lang.String fieldName,
		java.util.List arguments)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public java.lang.Class mdfGetInterfaceClass()
	{
		return EnumerationTypeClass.class;
	}

	private Collection allOfTypeCache = null;

	public Collection refAllOfType()
	{
		if (allOfTypeCache == null)
		{
			// Only the EnumerationTypeClass proxy is listed, unlike the six entries in the
			// DataType proxy.
			List concreteMetaObjects = new ArrayList();
			concreteMetaObjects.add(repository.getMetaObject(EnumerationTypeClass.class));
			// Created once and kept, so every later call returns this same collection object.
			allOfTypeCache = new MDFAllTypeCollection(concreteMetaObjects);
		}
		return allOfTypeCache;
	}
}
