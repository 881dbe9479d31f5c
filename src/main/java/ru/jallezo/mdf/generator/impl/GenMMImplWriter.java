/*
 * Base class for the implementation generators, adding model queries and call-text builders on top
 * of the interface writer. elementsByType and referenceTo look up MOF associations through the
 * outermost package of a model element. The ref and unref family builds only source text: calls to
 * generated internalRefBy/internalUnrefBy methods, whose suffix comes from uname.
 */
package ru.jallezo.mdf.generator.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.IsOfType;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;
import javax.jmi.model.RefersTo;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.generator.jmi.JMIUtil;

public class GenMMImplWriter extends GenMMInterfaceWriter
{
	public GenMMImplWriter( final GenMM gen, final String pack, final String cls, final JMIUtil jmi ) throws IOException
	{
		super( gen, pack, cls, jmi );
	}
	
	/**
	 * Gets collection of elements of specified type;
	 *
	 * @param decl classifier, which is used
	 * @return objects containing TypedElements, which have specified decl as type
	 */
	public static Collection elementsByType( final Classifier decl )
	{
		// Sorting into a TreeSet with ModelElementComparator gives a stable order for generated
		// output, and it drops elements the comparator treats as equal.
		final IsOfType            isOfType          = (IsOfType)((MDFObject)decl).mdfGetOutermostPackage().getMetaObject_2( IsOfType.class );
		final Set                 mofClassElements  = new TreeSet( new ModelElementComparator() );
		final Collection          elements          = isOfType.getTypedElements( decl );
		
		mofClassElements.addAll( elements );
		
		return mofClassElements;
	}

	/**
	 * Returns the one Reference that exposes the given association end, or null when there is
	 * none. More than one is reported as a RuntimeException that lists each as
	 * container.name:type.
	 */
	public Reference referenceTo(AssociationEnd assocEnd)
	{
		final MDFOutermostPackage outerPkg	= ((MDFObject) assocEnd).mdfGetOutermostPackage();
		final RefersTo refersTo				= (RefersTo) outerPkg.getMetaObject_2(RefersTo.class);
		final Collection referents			= refersTo.getReferent(assocEnd);
	
		if (referents.size() > 1)
		{
			StringBuffer error = new StringBuffer();
		
			for (final Iterator it = referents.iterator(); it.hasNext();)
			{
				final Reference r = (Reference) it.next();
				error.append(" " + getName(r.getContainer()) + "." + getName(r) + ":" + getName(r.getType()));						
			}
		
			throw new RuntimeException("Too many references. The program need redesign to handle this model. " + error);
		}
		else if (referents.size() == 1)
		{				
			return (Reference) referents.iterator().next();	
		}			
		
		return null;
	}
	
	public String unref(AssociationEnd associationEnd, String value)
	{
		return unref(_jmi.genName(associationEnd), value);
	}
	
	/**
	 * For class name C and value "x" the text is "internalUnrefBy<U>(x)", where <U> is uname(C).
	 */
	public String unref(String clsName, String value)
	{
		return "internalUnrefBy" + uname(clsName) + "(" + value + ")";
	}
	
	public String ref(AssociationEnd associationEnd, String value)
	{
		return ref(_jmi.genName(associationEnd), value);
	}
	
	public String ref(String clsName, String value)
	{
		return "internalRefBy" + uname(clsName) + "(" + value + ")";
	}
	
	/**
	 * Produces a whole statement calling the ref method on value with this as argument, e.g.
	 * "v.internalRefBy<U>(this);".
	 */
	public String refThis(AssociationEnd associationEnd, String value)
	{
		return value + "." + ref(associationEnd, "this") + ";";
	}
	
	public String refThis(String className, String value)
	{
		return value + "." + ref(className, "this") + ";";
	}	
	
	public String unrefThis(AssociationEnd associationEnd, String value)
	{
		return value + "." + unref(associationEnd, "this") + ";";
	}
	
	public String unrefThis(String className, String value)
	{
		return value + "." + unref(className, "this") + ";";
	}
	
	/**
	 * Collects the attributes directly contained in the class; it returns null instead of an empty
	 * list, so callers must test for null.
	 */
	protected List<Attribute> isClassAttributeNotEmpty(final MofClass cmof)
	{
		List<Attribute> attributes = new ArrayList();
		for (Iterator i = cmof.getContents().iterator(); i.hasNext();)
		{
			Object object = i.next();
			if (object instanceof Attribute)
			{
				attributes.add((Attribute) object);
			}
		}
		if (attributes.size() == 0)
		{
			return null;
		}
		return attributes;
	}
	
	/**
	 * Collects the directly contained references the same way, with null meaning none.
	 */
	protected List<Reference> isClassReferenceNotEmpty(final MofClass cmof)
	{
		List<Reference> references = new ArrayList();
		for (Iterator i = cmof.getContents().iterator(); i.hasNext();)
		{
			Object object = i.next();
			if (object instanceof Reference)
			{
				references.add((Reference) object);
			}
		}
		
		if (references.size() == 0)
		{
			return null;
		}
		
		return references;
	}
	
}
