package ru.jallezo.mdf.mof.impl.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.CanRaise;
import javax.jmi.model.MofException;
import javax.jmi.model.MofExceptionClass;
import javax.jmi.model.Operation;
import javax.jmi.reflect.ClosureViolationException;
import javax.jmi.reflect.DuplicateException;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Implementation of MofException whose only own feature is the operation end (id 111) of the
 * CanRaise association. The opposite end is each Operation's except list (id 112).
 */
public class MOFMofExceptionImpl extends MOFBehavioralFeatureImpl
	implements MofException
{
	public MOFMofExceptionImpl(MDFOutermostPackageImpl p)
	{
		super(p);
	}

	/**
	* Redirects the references held by the original object to this one.
	*/
	public void mdfReplaceData(MDFObject orig, Class intf)
	{
		super.mdfReplaceData(orig, intf);

		// Redirection runs only when orig is a MofException and the requested interface is
		// MofException or a subtype. Otherwise only the superclass redirection applies.
		if(orig instanceof MofException && MofException.class.isAssignableFrom(intf))
		{
			//Class this - MofException
			//orig - MofException
			MOFMofExceptionImpl origMofException = (MOFMofExceptionImpl)orig;
			//operation -> except
			for(MOFOperationImpl operation: (Collection<MOFOperationImpl>) origMofException.getOperation111())
			{
				// The entry is replaced at the same index rather than removed and re-added, so
				// each operation keeps its original order of raised exceptions.
				int index = operation.getExcept112().indexOf(origMofException);
				operation.getExcept112().set(index, this);
			}

			return;
		}
	}

	/* operation                       : 111 */
	private Collection operation = null;

	public Collection getOperation111()
	{
		checkExists();

		// Until mdfSetValueByID stores a collection, every call returns a new wrapper over feature
		// 111. Callers should not hold on to it as the backing list.
		if(operation == null)
			return new MDFFeatureListWrapper(this, 111, true);
		else
			return operation;
	}

	/**
	 * Adds to this side's list and to the CanRaise link set directly. It does not go through
	 * canBeElementAdded or elementAdded, so it never calls back into the operation's except list.
	 * Use it only when that side is already updated.
	 */
	public final void internalRefByOperation111(javax.jmi.model.Operation value)
	{
		((MDFListImpl)getOperation111()).internalAdd(value);
		((MDFAssociationImpl)(RefAssociation)repository.getMetaObject(CanRaise.class)).internalAddLink(this, value);
	}

	public final void internalUnrefByOperation111(javax.jmi.model.Operation value)
	{
		((MDFListImpl)getOperation111()).internalRemove(value);
		((MDFAssociationImpl)(RefAssociation)repository.getMetaObject(CanRaise.class)).internalRemoveLink(this, value);
	}

	public Set mdfGetElementContents()
	{
		Set res = super.mdfGetElementContents();

		// The contents set returned to callers never holds null.
		res.remove(null);

		return res;
	}

	public Class mdfGetInterfaceClass()
	{
		return MofException.class;
	}

	public void cleanup()
	{
		// Clearing first sends each removal through elementRemoved, which detaches this exception
		// from every operation's except list before the superclass cleanup runs.
		getOperation111().clear();

		super.cleanup();
	}

	public void internalElementAdded(MDFListImpl lst, int id, Object val)
	{
		// Events are reported under the name "except", the name of the opposite end, even though
		// the list changed here is the operation list.
		if(!needEvent())
			return;
		switch (id)
		{
			case 111 : fireItemAdd("except", val);
				break;
			default : super.internalElementAdded(lst, id, val);
		}
	}

	public void internalElementRemoved(MDFListImpl lst, int id, Object val)
	{
		if(!needEvent())
			return;
		switch (id)
		{
			case 111 : fireItemRemove("except", val);
				break;
			default : super.internalElementRemoved(lst, id, val);
		}
	}

	public void canBeElementAdded(MDFListImpl lst, int id, Object val)
	{
		switch (id)
		{
			case 111 :
				// The checks run in this order: null, then same outermost package, then duplicate.
				// A null value fails before the cast below could fail.
				if(val == null)
					throw new NullPointerException();
				//Operation and MofException in one outer package

				if(mdfGetOutermostPackage() != ((MDFBaseObjectImpl) val).mdfGetOutermostPackage())
				{
					throw new ClosureViolationException(null, null);
				}

				// Duplicates are rejected, so the list behaves as the Set that mdfGetFeatureType
				// reports.
				if(lst.contains(val))
					throw new DuplicateException(val, this);
				break;
			default : super.canBeElementAdded(lst, id, val);
		}
	}

	public void elementAdded(MDFListImpl lst, int id, int index, Object val)
	{
		switch (id)
		{
			case 111 :
				{
				//Add "this" to reference "except" list from opposite site (Operation.except)
				((MOFOperationImpl) val).getExcept112().add(this);
				break;
				}
			default : super.elementAdded(lst, id, index, val);
		}
	}

	public void elementRemoved(MDFListImpl lst, int id, int index, Object val)
	{
		switch (id)
		{
			case 111 :
				{
				//Remove "this" from reference "except" list from opposite site (Operation.except)
				((MOFOperationImpl) val).getExcept112().remove(this);
				break;
				}
			default : super.elementRemoved(lst, id, index, val);
		}
	}

	public void mdfSetValue(String feat, Object val)
	{
		// The feature is named by its association-qualified name, not by a plain attribute name.
		if("javax.jmi.model.CanRaise.operation".equals(feat))
		{
			// Replaces the whole contents with val. Each change still goes through the list
			// callbacks.
			collectionSetting(getOperation111(), (Collection)val);
			return;
		}
		super.mdfSetValue(feat, val);
	}

	public void mdfSetValueByID(int id, Object val)
	{
		switch (id)
		{
			// Stores the collection as the backing list directly. There are no checks, events or
			// opposite-end updates.
			case 111 : operation = (Collection) val;
				break;
			default : super.mdfSetValueByID(id, val);
		}
	}

	public Class mdfGetFeatureElementType(String feat)
	{
		if("javax.jmi.model.CanRaise.operation".equals(feat))
			return Operation.class;
		return super.mdfGetFeatureElementType(feat);
	}

	public Class mdfGetFeatureType(String feat)
	{
		if("javax.jmi.model.CanRaise.operation".equals(feat))
			return Set.class;
		return super.mdfGetFeatureType(feat);
	}

	public Object mdfGetValue(String feat)
	{
		if("javax.jmi.model.CanRaise.operation".equals(feat))
			return getOperation111();
		return super.mdfGetValue(feat);
	}

	public void mdfGetReferences(Map mapRefs)
	{
		// A removed object contributes no references, not even those of its superclasses.
		if(mdfIsRemoved())
			return;
		super.mdfGetReferences(mapRefs);
	}

	public void mdfRemoveValue(String feat, Object val)
	{
		if("javax.jmi.model.CanRaise.operation".equals(feat))
		{
			getOperation111().remove(val);
			return;
		}
		super.mdfRemoveValue(feat, val);
	}

	/**
	* Gets the value of an attribute.
	* @param attribute the attribute to get
	* @return the value of the attribute
	*/
	public Object refGetValue(RefObject attribute)
	{
		return super.refGetValue(attribute);
	}

	/**
	* Gets the value of an attribute.
	* @param attrName the name of the attribute to get
	* @return the value of the attribute
	*/
	public Object refGetValue(String attrName)
	{
		return mdfGetValue(attrName);
	}

	/**
	* Sets the value of an attribute.
	* @param attribute the attribute to set
	* @param newValue the new value of the attribute, can be null
	*/
	public void refSetValue(RefObject attribute, Object newValue)
	{
		super.refSetValue(attribute, newValue);
	}

	/**
	* Sets the value of an attribute.
	* @param attrName the name of the attribute to set
	* @param newValue the new value of the attribute, can be null
	*/
	public void refSetValue(String attrName, Object newValue)
	{
		mdfSetValue(attrName, newValue);
	}

	/**
	* Not implemented; always throws.
	*/
	public Object refInvokeOperation(RefObject operation, java.util.List arguments)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	* Not implemented; always throws.
	*/
	public Object refInvokeOperation(String operationName, java.util.List arguments)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	* Returns a reference to the model element that describes
	* the object in terms of the model.
	* Also known as mof-instanceOf.
	* @return the RefObject that describes this object
	*/
	public RefObject refMetaObject()
	{
		// The meta object, immediate package and outermost package are all taken from the
		// RefClass, not from this instance.
		return refGetClass().refMetaObject();
	}

	/**
	* Finds out which package the object is directly in. (union of RefPackage and RefObject interface).
	* @return the package that directly contains the object
	*/
	public RefPackage refImmediatePackage()
	{
		return refGetClass().refImmediatePackage();
	}

	/**
	* Identifies the package that is the top-most (outermost) in the object's package containment hierarchy.
	* @return the outermost package
	*/
	public RefPackage refOutermostPackage()
	{
		return refGetClass().refOutermostPackage();
	}

	/**
	* Not implemented; always throws.
	*/
	public String refMofId()
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	* Returns the RefClass object for this object.
	* @return this object's RefClass object
	*/

	private MDFClass mofExceptionClass = null;
	public RefClass refGetClass()
	{
		// The class proxy is looked up once and cached for later calls.
		if(mofExceptionClass == null)
			mofExceptionClass = (MDFClass)repository.getMetaObject(MofExceptionClass.class);
		return mofExceptionClass;
	}

	/**
	* Not implemented; always throws.
	*/
	public Collection refVerify(boolean followAssociations)
	{
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}
	public List internalGetOppositeCollection(int id, Object obj)
	{
		switch (id)
		{
			// For feature 111 the opposite collection is the given operation's except list.
			case 111 : return ((MOFOperationImpl)obj).getExcept112();
			default : return super.internalGetOppositeCollection(id, obj);
		}
	}
}
