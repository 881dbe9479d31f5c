package ru.jallezo.mdf.generator.impl;

import vellavex.core.mm.container.MContainer;

import java.io.IOException;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;

import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.impl.MDFObjectImpl;

/**
 * Writes the helper interface of a class (XImplHelper, beside the implementation class XImpl, as
 * the hand-kept MOFTypedElementImplHelper): with multiple inheritance an implementation class
 * extends the implementation of its first supertype only and implements the features of its other
 * supertypes itself, so its objects are no XImpl of those supertypes. Generated code therefore
 * casts an object of such a class X to the helper (JMIUtil#implType gives it), which every
 * implementation class of X or a subclass of X implements.
 * <p>
 * The helper extends the JMI interface of X and declares the implementation-side methods that
 * generated code calls through that cast: for each association end typed by X, the getter of the
 * feature for the opposite end, its setter and internal ref/unref methods where the association
 * code writes them, and the container update of a composite opposite end; besides init() and
 * internalClone.
 */
public final class GenMMImplHelper extends GenMMImplWriter
{
	/** Classifies pairs of association ends the way the implementation class does. */
	private final GenMMImplObject associationKinds;

	public GenMMImplHelper( final GenMM gen, final MofClass cls, final JMIUtil jmi ) throws IOException
	{
		super( gen, jmi.javaClassPackage( container( cls ) ), jmi.nameOfClass( getName( jmi, cls ) ) + "Helper.java", jmi );
		try
		{
			this.associationKinds = new GenMMImplObject( new CommonState( gen, jmi, _charArray, _iterNum, _indentLevel ), cls );

			prolog();
			line( "package " + _jmi.javaClassPackage( container( cls ) ) + ";" );
			println();
			line( "public interface " + _jmi.nameOfClass( name( cls ) ) + "Helper extends " + _jmi.getFullQualifiedInterfaceName( cls ) );
			sblock();
			line( "public void init();" );
			line( "public " + _jmi.getFullQualifiedInterfaceName( cls ) + " internalClone(" + MDFObjectImpl.CloneEnvironment.class.getCanonicalName()
					+ " cloneEnvironment);" );
			for ( Object element : _jmi.elementsByType( cls ) )
			{
				if ( element instanceof AssociationEnd )
				{
					final AssociationEnd thisEnd = (AssociationEnd) element;
					generateFeature( thisEnd, _jmi.oppositeEnd( thisEnd ) );
				}
			}
			eblock();
		}
		finally
		{
			close();
		}
	}

	/**
	 * Whether a class needs its helper: when it is the type of an association end or of an
	 * attribute, generated code casts the objects at that end or in that attribute to the
	 * implementation type of the class; otherwise no code does and the helper would be of no use.
	 */
	public static Boolean checkEmptyHelper( final GenMM generator, final MofClass cls )
	{
		for ( Object element : generator.getJMIUtil().elementsByType( cls ) )
		{
			if ( element instanceof AssociationEnd || element instanceof Attribute )
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * The methods of the feature for the opposite end oe of the end te (typed by the class), as the
	 * association code of the implementation class writes them for this kind of association.
	 */
	private void generateFeature( final AssociationEnd te, final AssociationEnd oe )
	{
		final boolean refRef = associationKinds.isRefRefAssociation( te, oe );
		final boolean refList = associationKinds.isRefListAssociation( te, oe ) || associationKinds.isRefSetAssociation( te, oe );
		final boolean setSet = associationKinds.isSetSetAssociation( te, oe );
		final boolean listSet = associationKinds.isListSetAssociation( te, oe );
		if ( !refRef && !refList && !setSet && !listSet )
			return;

		final String feature = _jmi.genName( oe );
		final String type = scalarOrDualType( oe );
		final boolean single = upper( oe ) == 1;
		final boolean derivedRefRef = refRef && ( (Association) te.getContainer() ).isDerived();

		line( "// feature " + getName( oe ) + " (association " + getName( te.getContainer() ) + ")" );
		if ( single )
		{
			line( "public " + type + " " + _jmi.getter( feature ) + ";" );
			line( "public void " + _jmi.setter( feature, type + " __arg" ) + ";" );
		}
		else
		{
			line( "public " + colType( oe ) + " " + _jmi.getter( feature ) + ";" );
		}

		// ref/unref exist for both kinds of sets and for a single end, except of a derived
		// ref-ref association
		if ( setSet || listSet || ( single && !derivedRefRef ) )
		{
			line( "public void " + _jmi.ref( feature, type + " __arg" ) + ";" );
			line( "public void " + _jmi.unref( feature, type + " __arg" ) + ";" );
		}

		if ( _jmi.isGenerateContainerSupport() && oe.getAggregation() == AggregationKindEnum.COMPOSITE && !derivedRefRef )
		{
			line( "public void updateMDFContainerFor" + NameUtil.uname( feature ) + "(" + type + " __arg, "
					+ MContainer.class.getCanonicalName() + "<?> containerToBeReplaced);" );
		}
	}
}
