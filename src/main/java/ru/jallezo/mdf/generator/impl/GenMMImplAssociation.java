package ru.jallezo.mdf.generator.impl;

import java.io.IOException;
import java.util.List;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.NotFoundException;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.jmi.GenMMAssociation;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.impl.MDFAssociationImpl;

/**
 * Writes the implementation class of an Association (like the hand-kept MOFContainsImpl): it
 * extends MDFAssociationImpl, implements the interface written by GenMMAssociation and keeps no
 * links of its own. Every query and change goes to the objects at the ends, through the feature
 * that the implementation class of each end's type has for the other end (its getter, and its
 * setter for a single-valued end); those objects keep both sides of a link in step.
 */
public final class GenMMImplAssociation extends GenMMImplWriter
{
	private final Association association;

	private final AssociationEnd end1;

	private final AssociationEnd end2;

	public GenMMImplAssociation( final GenMM gen, final Association association, final JMIUtil jmi ) throws IOException
	{
		super( gen, jmi.javaClassPackage( container( association ) ), jmi.nameOfClass( getName( jmi, association ) ) + ".java", jmi );
		try
		{
			this.association = association;
			final List<AssociationEnd> ends = GenMMAssociation.ends( association );
			this.end1 = ends.get( 0 );
			this.end2 = ends.get( 1 );

			prolog();
			line( "package " + _jmi.javaClassPackage( container( association ) ) + ";" );
			println();
			line( "public class " + _jmi.nameOfClass( name( association ) ) + " extends " + MDFAssociationImpl.class.getCanonicalName()
					+ " implements " + _jmi.type( association ) );
			sblock();

			generateConstructors( association, "" );
			mdfGetInterfaceClass( association );
			refBaseObjectMethods( association );

			generateRefLinkExists();
			generateRefQueryByEnd();
			generateRefQueryByName();
			generateRefAddLink();
			generateRefRemoveLink();

			generateExists();
			generateQuery( end1, end2 );
			generateQuery( end2, end1 );
			generateAdd();
			generateRemove();

			eblock();
		}
		finally
		{
			close();
		}
	}

	// ---- reflective operations

	private void generateRefLinkExists()
	{
		println();
		line( "public final boolean refLinkExists( Object end1, Object end2 )" );
		sblock();
		sif( "end1 instanceof " + type( end1 ) + " && end2 instanceof " + type( end2 ) );
		line( "return exists( (" + type( end1 ) + ") end1, (" + type( end2 ) + ") end2 );" );
		eif();
		line( "return false;" );
		eblock();
	}

	/**
	 * The query end is given by its metaobject (checked by qualified name).
	 */
	private void generateRefQueryByEnd()
	{
		println();
		line( "public final java.util.Collection refQuery( Object queryEnd, Object queryObject )" );
		sblock();
		sif( "queryEnd instanceof " + REF_OBJECT + " && " + MDF_BASE_OBJECT_IMPL + ".checkQualifiedName( (" + REF_OBJECT + ") queryEnd, "
				+ _jmi.getQualifiedNameAsParamList( end1 ) + " )" );
		generateQueryCall( end1, end2 );
		eif();
		sif( "queryEnd instanceof " + REF_OBJECT + " && " + MDF_BASE_OBJECT_IMPL + ".checkQualifiedName( (" + REF_OBJECT + ") queryEnd, "
				+ _jmi.getQualifiedNameAsParamList( end2 ) + " )" );
		generateQueryCall( end2, end1 );
		eif();
		line( "throw new " + InvalidCallException.class.getCanonicalName() + "( null, \"no end of " + name( association ) + ": \" + queryEnd );" );
		eblock();
	}

	/**
	 * The query end is given by its name.
	 */
	private void generateRefQueryByName()
	{
		println();
		line( "public final java.util.Collection refQuery( String queryEnd, Object queryObject )" );
		sblock();
		sif( "\"" + name( end1 ) + "\".equals( queryEnd )" );
		generateQueryCall( end1, end2 );
		eif();
		sif( "\"" + name( end2 ) + "\".equals( queryEnd )" );
		generateQueryCall( end2, end1 );
		eif();
		line( "throw new " + InvalidCallException.class.getCanonicalName() + "( null, \"no end of " + name( association ) + ": \" + queryEnd );" );
		eblock();
	}

	/**
	 * Returns the objects at queryEnd linked with queryObject, which must be of the type of
	 * otherEnd; a single-valued end gives a list of one element (null when unlinked).
	 */
	private void generateQueryCall( final AssociationEnd queryEnd, final AssociationEnd otherEnd )
	{
		sif( "!(queryObject instanceof " + type( otherEnd ) + ")" );
		line( "throw new " + TypeMismatchException.class.getCanonicalName() + "( queryObject, " + type( otherEnd ) + ".class, null );" );
		eif();
		final String call = GenMMAssociation.queryName( queryEnd ) + "( (" + type( otherEnd ) + ") queryObject )";
		if ( _jmi.isMultiple( queryEnd ) )
			line( "return " + call + ";" );
		else
			line( "return java.util.Collections.singletonList( " + call + " );" );
	}

	private void generateRefAddLink()
	{
		println();
		line( "public final void refAddLink( Object end1, Object end2 )" );
		sblock();
		generateLinkTypeCheck();
		line( "add( (" + type( end1 ) + ") end1, (" + type( end2 ) + ") end2 );" );
		eblock();
	}

	private void generateRefRemoveLink()
	{
		println();
		line( "public final void refRemoveLink( Object end1, Object end2 ) throws " + NotFoundException.class.getCanonicalName() );
		sblock();
		generateLinkTypeCheck();
		sif( "!exists( (" + type( end1 ) + ") end1, (" + type( end2 ) + ") end2 )" );
		line( "throw new " + NotFoundException.class.getCanonicalName() + "( end2, null );" );
		eif();
		line( "remove( (" + type( end1 ) + ") end1, (" + type( end2 ) + ") end2 );" );
		eblock();
	}

	private void generateLinkTypeCheck()
	{
		sif( "!(end1 instanceof " + type( end1 ) + ")" );
		line( "throw new " + TypeMismatchException.class.getCanonicalName() + "( end1, " + type( end1 ) + ".class, null );" );
		eif();
		sif( "!(end2 instanceof " + type( end2 ) + ")" );
		line( "throw new " + TypeMismatchException.class.getCanonicalName() + "( end2, " + type( end2 ) + ".class, null );" );
		eif();
	}

	// ---- typed operations

	private void generateExists()
	{
		println();
		line( "public final boolean exists( " + parameters() + " )" );
		sblock();
		if ( _jmi.isMultiple( end2 ) )
			line( "return " + featureOf( end1, end2 ) + ".contains( " + parameter( end2 ) + " );" );
		else
			line( "return " + featureOf( end1, end2 ) + " == " + parameter( end2 ) + ";" );
		eblock();
	}

	/**
	 * get&lt;QueryEnd&gt;(otherObject): the feature of the other object for queryEnd.
	 */
	private void generateQuery( final AssociationEnd queryEnd, final AssociationEnd otherEnd )
	{
		println();
		line( "public final " + GenMMAssociation.endValueType( queryEnd ) + " " + GenMMAssociation.queryName( queryEnd ) + "( " + type( otherEnd ) + " "
				+ parameter( otherEnd ) + " )" );
		sblock();
		line( "return " + featureOf( otherEnd, queryEnd ) + ";" );
		eblock();
	}

	/**
	 * Links the two objects through the feature of the first object: a multi-valued end gets the
	 * second object added, a single-valued end is set to it.
	 */
	private void generateAdd()
	{
		println();
		line( "public final void add( " + parameters() + " )" );
		sblock();
		if ( _jmi.isMultiple( end2 ) )
			line( featureOf( end1, end2 ) + ".add( " + parameter( end2 ) + " );" );
		else
			line( implOf( end1 ) + "." + _jmi.setter( _jmi.genName( end2 ), parameter( end2 ) ) + ";" );
		eblock();
	}

	/**
	 * Unlinks the two objects through the feature of the first object; a single-valued end is
	 * cleared only when it holds the second object.
	 */
	private void generateRemove()
	{
		println();
		line( "public final void remove( " + parameters() + " )" );
		sblock();
		if ( _jmi.isMultiple( end2 ) )
			line( featureOf( end1, end2 ) + ".remove( " + parameter( end2 ) + " );" );
		else
		{
			sif( featureOf( end1, end2 ) + " == " + parameter( end2 ) );
			// the cast picks the setter of the end, not the one taking a proxy
			line( implOf( end1 ) + "." + _jmi.setter( _jmi.genName( end2 ), "(" + type( end2 ) + ") null" ) + ";" );
			eif();
		}
		eblock();
	}

	// ---- names

	private String parameter( final AssociationEnd end )
	{
		return GenMMAssociation.parameterName( end );
	}

	private String parameters()
	{
		return type( end1 ) + " " + parameter( end1 ) + ", " + type( end2 ) + " " + parameter( end2 );
	}

	/**
	 * The parameter for the object at end, cast to the implementation type of the end's type.
	 */
	private String implOf( final AssociationEnd end )
	{
		return "((" + _jmi.implType( end.getType() ) + ") " + parameter( end ) + ")";
	}

	/**
	 * The value of the feature that the object at <code>end</code> has for the objects at
	 * <code>featureEnd</code>.
	 */
	private String featureOf( final AssociationEnd end, final AssociationEnd featureEnd )
	{
		return implOf( end ) + "." + _jmi.getter( _jmi.genName( featureEnd ) );
	}
}
