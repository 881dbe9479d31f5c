/*
 * Generates the Java source of the repository class, a subclass of the outermost-package class
 * named by the "gen.name.impl.outermost" property, in the package and file named by the
 * "impl.repository.*" properties. All generation runs inside the constructor, in a fixed order:
 * the header and an empty no-arg constructor, then create, createMetaObject, getMetaObject, the
 * XMI reader and writer factories, and forName. The output is closed in a finally block, so the
 * file is released even when a model lookup throws. Each generated method is a chain of type tests
 * built by iterating the generator's collected classes, associations, packages or enumeration
 * types.
 */
package ru.jallezo.mdf.generator.impl;

import java.io.IOException;
import java.util.Iterator;

import javax.jmi.model.Association;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofPackage;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.xmi.XMIReader;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.xmi.XMIState;

public class GenMMImplRepository extends GenMMImplWriter
{
	/**
	 * Simple name of the generated repository class; it also prefixes the names of the generated
	 * XMI reader and writer classes.
	 */
	private String name;
	
	public GenMMImplRepository( final GenMM gen, final MDFOutermostPackage extent, final JMIUtil jmi ) throws IOException
	{
		super( gen, gen.getProperty("impl.repository.package"), gen.getProperty( "impl.repository.name" ) + ".java", jmi );
		
		name = gen.getProperty("impl.repository.name");

		try
		{
			prolog();
			
			line( "package " + gen.getProperty( "impl.repository.package" ) + ";" );
			line( "import " + MDFObject.class.getPackage().getName() + ".*;" );
			line( "import " + XMIReader.class.getPackage().getName() + ".*;" );
			line( "import javax.jmi.xmi.*;" );
			line( "import javax.jmi.reflect.*;" );
			line( "import " + MDFObjectImpl.class.getPackage().getName() + ".*;" );
			line( "import " + XMIState.class.getPackage().getName() + ".*;" );

			println();
			
			// Unlike the other settings here, the superclass name is read from the properties map
			// directly rather than through getProperty.
			final String outermost_class = (String)getGenerator().getProperties().get( "gen.name.impl.outermost" );
	
			line( "public class " + name + " extends " + outermost_class );
			sblock();

			line( "public " + name + "()" );
			sblock();		
			eblock();

			println();
			
			generateCreateByClassMethod();
			generateCreateMetaObject();
			generateGetMetaObject();
		
			generateXMISupport();
			generateForName();
							
			eblock();
		} finally {
			close();
		}
	}
	
	/**
	 * Emits getMetaObject(RefObject), which matches the metaobject's qualified name against every
	 * class, association and package and delegates to getMetaObject(Class) with the matching
	 * interface. Classes map to their class-proxy interface (suffix "Class"), packages to their
	 * package interface (suffix "Package"), and associations to the association interface itself.
	 * Each branch is followed by "else ", so the trailing block that throws TypeMismatchException
	 * runs only when no name matched.
	 */
	private void generateGetMetaObject()
	{
		line( "public javax.jmi.reflect.RefBaseObject getMetaObject(" + REF_OBJECT + " metaobject )" );
		sblock();
		
		line( "Class c = null;" );
		
		sline();
		
		for ( final Iterator i = getGenerator().getAllClasses().iterator(); i.hasNext(); )
		{
			final MofClass	c = (MofClass)i.next();
			
			pelseIf( MDFBaseObjectImpl.class.getCanonicalName() + ".checkQualifiedName( metaobject, " + _jmi.getQualifiedNameAsParamList( c ) + " )" );
			// For a class Foo, the text continues on the next println as "FooClass.class;", which
			// is the class-proxy interface, not the instance interface.
			sline( "c = " + _jmi.javaInterfacePackage( c.getContainer() ) + "." + _jmi.nameOfInterface( c ) );
			println( "Class.class;" );
			eif();
			sline( "else " );
		}
						
		for ( final Iterator i = getGenerator().getAllAssociations().iterator(); i.hasNext(); )
		{
			final Association	a = (Association)i.next();
			
			pelseIf( MDFBaseObjectImpl.class.getCanonicalName() + ".checkQualifiedName( metaobject, " + _jmi.getQualifiedNameAsParamList( a ) + " )" );
			sline( "c = " + _jmi.javaInterfacePackage( a.getContainer() ) + "." + _jmi.nameOfInterface( a ) );
			println( ".class;" );
			eif();
			sline( "else " );
		}
		
		for ( final Iterator i = getGenerator().getAllPackages().iterator(); i.hasNext(); )
		{
			final MofPackage p = (MofPackage)i.next();
			
			pelseIf( MDFBaseObjectImpl.class.getCanonicalName() + ".checkQualifiedName( metaobject, " + _jmi.getQualifiedNameAsParamList( p ) + " )" );
			sline( "c = " + _jmi.javaInterfacePackage( p ) + "." + _jmi.nameOfInterface( p ) );
			println( "Package.class;" );
			eif();
			sline( "else " );
		}
		
		sblock();
		line( "throw new javax.jmi.reflect.TypeMismatchException(null, null, null);" );
		eblock();
		
		line( "return getMetaObject( c );" );
		eblock();
	}
	
	/**
	 * Emits create(Class), which instantiates the implementation for a given instance interface;
	 * abstract classes get no branch, so asking for one falls through to the "Unknown class"
	 * exception.
	 */
	public void generateCreateByClassMethod()
	{
		println();
		line( "public MDFObject create(Class cls)" );
		sblock();

		for ( final Iterator i = getGenerator().getAllClasses().iterator(); i.hasNext(); )
		{
			final MofClass	mof_class = (MofClass)i.next();
			
			if ( !mof_class.isAbstract() )
			{
				// Each branch compares by identity with the interface literal, so a subinterface
				// never matches its supertype's branch.
				sif( "cls == " + _jmi.type( mof_class ) + ".class" );
				line( "return new " + _jmi.javaClassPackage( container( mof_class ) ) + "."
					+ _jmi.nameOfClass( name( mof_class ) ) + "(this);" );
				eif();
			}
		}
		
		line( "throw new RuntimeException(\"Unknown class: \" + cls.getName());" );
		
		eblock();
	}
	
	public void generateXMISupport()
	{
		println();
		line( "public XMIReader getXMIReader( String xmiVersion )" );
		sblock();
		// The generated reader and writer are chosen by the repository name alone; the generated
		// code never consults the xmiVersion argument.
		line( "return new " + name + "XMIReader();" );
		eblock();
		
		println();
		line( "public XMIWriter getXMIWriter( String xmiVersion )" );
		sblock();
		line( "return new " + name + "XMIWriter();" );
		eblock();
	}
			
	/**
	 * Emits createMetaObject(Class), which builds the proxy object for a class-proxy, association
	 * or package interface; branches come in the order classes, associations, packages, and an
	 * unmatched interface throws.
	 */
	private void generateCreateMetaObject()
	{
		println();
		line( "protected MDFBaseObject createMetaObject( Class cls )" );
		sblock();

		for ( final Iterator i = getGenerator().getAllClasses().iterator(); i.hasNext(); )
		{
			final MofClass	mof_class = (MofClass)i.next();
			
			generateClassMetaObject( mof_class );
		}

		for ( final Iterator i = getGenerator().getAllAssociations().iterator(); i.hasNext(); )
		{
			final Association assoc = (Association)i.next();
			
			generateAssociationMetaObject( assoc );
		}
		
		for ( final Iterator i = getGenerator().getAllPackages().iterator(); i.hasNext(); )
		{
			final MofPackage pkg = (MofPackage)i.next();
			
			generatePackageMetaObject( pkg );
		}
		
		line( "throw new RuntimeException(\"Unknown class: \" + cls.getName());" );

		eblock();
	}
	
	private void generateClassMetaObject( final MofClass mof_class )
	{
		sif( "cls == " + _jmi.type( mof_class ) + "Class.class" );
		line( "return new " + _jmi.javaClassPackage( container( mof_class ) ) + "."
			+ _jmi.nameOfClass( name( mof_class ), "Class" ) + "( this );" );
		eif();
	}
	
	private void generateAssociationMetaObject( final Association assoc )
	{
		// Derived associations get no branch, so createMetaObject throws "Unknown class" for their
		// interfaces.
		if ( !assoc.isDerived() )
		{
			sif( "cls == " + _jmi.type( assoc ) + ".class" );
			line( "return new " + _jmi.javaClassPackage( container( assoc ) ) + "."
				+ _jmi.nameOfClass( name( assoc ) ) + "( this );" );
			eif();
		}
	}	

	private void generatePackageMetaObject( final MofPackage pkg )
	{
		sif( "cls == " + _jmi.javaInterfacePackage( pkg ) + "." + _jmi.nameOfInterface( pkg ) + "Package.class" );
		line( "return new " + _jmi.javaClassPackage( pkg ) + "."
			+ _jmi.nameOfClass( name( pkg ), "Package" ) + "( this );" );
		eif();
	}
	
	/**
	 * Emits forName(enm, tnm) with an outer test per enumeration type on its name and an inner
	 * test per label on the label with its prefix removed. A match returns the constant of the
	 * generated Enum class, whose field name is NameUtil.getId3 of the unprefixed label. An
	 * unknown type name or label returns null rather than throwing.
	 */
	private void generateForName()
	{
		line( "// enm - enumeration name (repository)");
		line( "public final javax.jmi.reflect.RefEnum forName(String enm, String tnm)");
		sblock();
		for (final Iterator it = getGenerator().getAllEnumerationTypes().iterator(); it.hasNext();)
		{
			final EnumerationType et = (EnumerationType) it.next();
			sif("\"" + getName(et) + "\".equals(enm)");
			for (final Iterator i = et.getLabels().iterator(); i.hasNext();)
			{
				final String label = (String) i.next();
				sif("\"" + _jmi.unprefixEnumLabel(et, label) + "\".equals(tnm)");
				line("return " + _jmi.javaInterfacePackage(et.getContainer()) + "." + _jmi.nameOfInterface(et) + "Enum." + NameUtil.getId3(_jmi.unprefixEnumLabel(et, label)) + ";");
				eif();
			}
			eif();
		}
		line( "return null;");
		eblock();
	}
	
}
