/*
 * Generates the implementation class of one MOF structure type: a final class extending the MDF
 * struct base and implementing the struct's interface, with one private field per structure field.
 * Each constructor sets structType before writing anything, because generateBody and all its
 * helpers read that field, and closes the output in a finally block. generateBody fixes the member
 * order: fields, an all-fields constructor, boxed and plain accessors, refGetValue by name and by
 * feature, refTypeName, then equals. Struct types with supertypes are rejected with a
 * RuntimeException while the header is written.
 */
package ru.jallezo.mdf.generator.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jmi.model.Namespace;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;

import ru.jallezo.mdf.ext.MDFStruct;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.generator.jmi.JMIUtil;

public final class GenMMImplStruct extends GenMMInterfaceWriter
{
	private final StructureType		structType;
	
	/**
	 * Places the generated class in the Java package of the struct's own container.
	 */
	public GenMMImplStruct( final GenMM generator, final StructureType struct, final JMIUtil jmi ) throws IOException
	{
		super( generator, namespacePackage( container( struct ) ), structClassName( struct ) + ".java", jmi );		

		try
		{
			structType = struct;
			
			prolog();
			
			line( "package " + namespacePackage( container( structType ) ) + ";" );
			
			generateBody();
		}
		finally
		{
			close();
		}
	}
	
	/**
	 * Places the generated class in the package given by outerOfContainer(struct) instead of the
	 * struct's own container.
	 */
	public GenMMImplStruct( final GenMM generator, final StructureType struct, final JMIUtil jmi, final boolean outermost ) throws IOException
	{
		super( generator, namespacePackage( outerOfContainer( struct ) ), structClassName( struct ) + ".java", jmi );		
	
		try
		{
			structType = struct;
			
			prolog();
			
			line( "package " + namespacePackage( outerOfContainer( structType ) ) + ";" );
			
			generateBody();
		}
		finally
		{
			close();
		}
	}
	
	private void generateBody()
	{
			generateClassHeader();
			sblock();
			
			generateFields();
			generateConstructor();
			generateObjectAccessors();
			generatePrimitiveAccessors();
			generateRefGetValueByName();
			generateRefGetValueByObject();
			generateRefTypeName();
			generateEquals();

			eblock();	
	}
	
	/**
	 * The parameter list comes from fieldsParamList, and the body assigns "this.x = x" for each
	 * field, so parameters must carry exactly the field names.
	 */
	private void generateConstructor()
	{
		generateConstructorHeader();
		sblock();
		
		for ( final Iterator i = fields( structType ).iterator(); i.hasNext(); )
		{
			final StructureField	field = (StructureField)i.next();
			
			generateFieldAssignment( field );
		}
		
		eblock();	
	}
	
	private void generateFieldAssignment( final StructureField field )
	{
		StringBuffer	line = new StringBuffer();
		line.append( "this." );
		line.append( name( field ) );
		line.append( " = " );
		line.append( name( field ) );
		line.append( ";" );

		line( line );		
	}
	
	private void generateConstructorHeader()
	{
		StringBuffer	s = new StringBuffer();
		s.append( "public " );
		s.append( structClassName( structType ) );
		s.append( "(" );
		s.append( fieldsParamList( structType ) );
		s.append( ")" );
		
		line( s.toString() );		
	}
	
	private void generateFields()
	{
		for ( final Iterator i = fields( structType ).iterator(); i.hasNext(); )
		{
			final StructureField field = (StructureField)i.next();
			
			line( "private " + scalarType( field ) + " " + name( field ) + ";" );
		}
	}
	
	/**
	 * Only struct types without supertypes are supported; any supertype aborts generation with a
	 * RuntimeException, and the constructor's finally block then closes the partly written file.
	 */
	private void generateClassHeader()
	{
		if ( superTypes( structType ).size() == 0 )
		{
			StringBuffer header = new StringBuffer();
			
			header.append( "public final class " );
			
			header.append( structClassName( structType ) );
		
			header.append( " extends " );
		
			header.append( MDF_STRUCT_IMPL );
		
			header.append( " implements " );
			
			header.append( type( structType ) );
	
			line( header );
		}
		else
		{
			throw new RuntimeException();
		}
		
	}
	
	/**
	 * Emits equals. After the null control and the qualified-name check, an argument of another
	 * type returns false; otherwise it is cast to m and all fields are compared in one
	 * conjunction. A struct with no fields gives an empty conjunction, so equals returns true
	 * unconditionally.
	 */
	private void generateEquals()
	{
		line( "public boolean equals(Object other)" );
		sblock();
		
		nullPointerExceptionControl( "other" );
		
		generateTypeNameCheck();
		
		// A non-null argument that is not of this struct type returns false before the cast.
		sif( "!(other instanceof " + type( structType ) + ")" );
		line( "return false;" );
		eif();
		
		generateEqualsCast();
		
		// The comparison text is built twice, once to test for emptiness and once for the
		// condition; both builds give the same text because the field list does not change in
		// between.
		if ( generateFieldComparisons().equals( "" ) )
		{
			line( "return true;" );
		}
		else
		{
			sif( generateFieldComparisons() );
			line( "return true;" );
			eif();
			
			line( "return false;" );
		}		
	
		eblock();
	}
	
	/**
	 * Joins the per-field tests with " && ", adding the separator after every field except the
	 * last; for fields a and b the result is "<test a> && <test b>".
	 */
	private String generateFieldComparisons()
	{
		StringBuffer line = new StringBuffer();
		
		for ( int i = 0; i < fields( structType ).size(); i ++ )
		{
			final StructureField field = (StructureField) fields( structType ).get( i );
			
			line.append( generateFieldComparison( field ) );
			
			if ( i < fields( structType ).size() - 1 )
			{
				line.append( " && " );
			}
		}
		
		return line.toString();
	}
	
	/**
	 * For a String field s whose accessor text is <acc>, the result is "(s == m.<acc> || s != null
	 * && s.equals( m.<acc> ))"; for a primitive field n it is "n == m.<acc>".
	 */
	private String generateFieldComparison( final StructureField field )
	{
		StringBuffer	line = new StringBuffer();
		
		line.append( name( field ) );
		
		// Object-typed fields compare with equals through the object accessor. Strings compare
		// by value, allowing null, and primitives compare with ==.
		if ( wrapperType( field ) == null && !_jmi.isString( field.getType() ) )
		{ // not a primitive
			line.append( ".equals( m." );
			line.append( accessorObject( field ) );
			line.append( " ) " );
		}
		else if ( _jmi.isString( field.getType() ) )
		{
			line.insert( 0, "(" );
			line.append( " == m." );
			line.append( accessor( field ) );
			line.append( " || " );
			line.append( name( field ) );
			line.append( " != null && " );
			line.append( name( field ) );
			line.append( ".equals( m." );
			line.append( accessor( field ) );
			line.append( " ))" );
		}
		else
		{
			line.append( " == m." );
			line.append( accessor( field ) );
		}
		
		return line.toString();
	}
	
	/**
	 * Gives the wrapper class name for a primitive-typed field and null otherwise; callers use
	 * this to decide whether a value must be boxed.
	 */
	private String wrapperType( final StructureField field )
	{
		return _jmi.objectPrimitiveType( field.getType() );
	}
	
	/**
	 * The emitted cast comes after the instanceof test has already returned false for other types,
	 * so it cannot fail at run time.
	 */
	private void generateEqualsCast()
	{
		StringBuffer line = new StringBuffer();
		
		line.append( type( structType ) );
		
		line.append( " m = (" );
		
		line.append( type( structType ) );
		
		line.append( ") other;" );
		
		line( line );
	}
	
	/**
	 * The generated check returns false when the other struct's qualified type name differs in
	 * length or in any segment. Non-MDFStruct arguments skip this check and reach the type check.
	 */
	private void generateTypeNameCheck()
	{
		sif( "other instanceof " + MDFStruct.class.getCanonicalName() );
		
		line( MDFStruct.class.getCanonicalName() + " mdf_struct = (" + MDFStruct.class.getCanonicalName() + ") other;" );
		
		line( "java.util.List type1 = mdf_struct.refTypeName();" );
		
		line( "java.util.List type2 = refTypeName();" );
		
		sif( "type1.size() != type2.size()" );
		
			line( "return false;" );
		
		eif();
		
		// Runs only when both lists have the same length; the first segment that differs makes
		// equals return false.
		sfor( "int i = 0; i < type1.size(); i++" );
		
			sif( "!((String)type1.get(i)).equals((String)type2.get(i))" );
		
				line( "return false;" );
		
			eif();
		efor();
		
		eif();
	}
	
	/**
	 * Emits refTypeName, which lazily builds and caches the struct's qualified name. The segments
	 * are collected at generation time by walking container links outward, inserting each one at
	 * the front, and then appending the struct's own name. For struct S in package P nested in
	 * package Q, the list is Q, P, S.
	 */
	private void generateRefTypeName()
	{
		line( "private java.util.List ref_type_name = null;" );
		
		line( "public final java.util.List refTypeName()" );
		sblock();
		
		sif( "ref_type_name == null" );
		
		List	names = new ArrayList();
		for ( Namespace currentNamespace = container( structType ); currentNamespace != null; currentNamespace = currentNamespace.getContainer() )
		{
			names.add( 0, getName( currentNamespace ) );
		}
		names.add( name( structType ) );
		
		line( "ref_type_name = new java.util.ArrayList(" + names.size() + ");" );
		for ( Iterator iterator = names.iterator(); iterator.hasNext(); )
		{
			final String name = (String) iterator.next();
			
			line( "ref_type_name.add(\"" + name + "\");" );
		}
		
		eif();
		
		line( "return ref_type_name;" );
		
		eblock();
	}
	
	/**
	 * Emits refGetValue(RefObject), which matches the feature's qualified name against each of the
	 * struct's contents. It returns the boxed accessor value, or the plain accessor for String
	 * fields, which have no boxed accessor; any other feature is passed to the superclass.
	 */
	private void generateRefGetValueByObject()
	{
		line( "public Object refGetValue(javax.jmi.reflect.RefObject feature)" );
		sblock();

		for (final Iterator i = ((List<StructureField>)structType.getContents()).iterator(); i.hasNext();)
		{
			StructureField sf = (StructureField) i.next();
			sif( MDF_BASE_OBJECT_IMPL + ".checkQualifiedName( feature, " + _jmi.getQualifiedNameAsParamList( sf ) + ")" );
			{
				if ( !_jmi.isString( sf.getType() ) )
				{
					line( "return " + _jmi.accessorObject( sf ) + ";" );
				}
				else
				{
					line( "return " + _jmi.accessor( sf ) + ";" );
				}
					
			}
			eif();
		}
		
		line( "return super.refGetValue(feature);" );
		eblock();
	}
	
	/**
	 * Emits refGetValue(String), keyed on the field's simple name, boxing primitives through
	 * generateFieldReturn; an unknown name throws InvalidCallException instead of delegating
	 * upward.
	 */
	private void generateRefGetValueByName()
	{
		line( "public final  Object refGetValue(String feature)" );
		sblock();
	
		for ( final Iterator i = fields( structType ).iterator(); i.hasNext(); )
		{
			final StructureField field = (StructureField) i.next();
			
			sif( "\"" + name( field ) + "\".equals( feature )" );
			
			line( generateFieldReturn( field ) );
			
			eif();
		}
		
		line( "throw new javax.jmi.reflect.InvalidCallException( null );" );
		eblock();
	}
	
	/**
	 * For a primitive field n with wrapper W the result is "return new W(n);"; any other field is
	 * returned as stored.
	 */
	private String generateFieldReturn( final StructureField field )
	{
		final StringBuffer line = new StringBuffer();
		
		if ( wrapperType( field ) != null )
		{
			line.append( "return new " );
			line.append( wrapperType( field ) );
			line.append( "(" );
			line.append( name( field ) );
			line.append( ");" );
		}
		else
		{
			line.append( "return " );
			line.append( name( field ) );
			line.append( ";" );
		}
		
		return line.toString();
	}
	
	/**
	 * Boxed accessors, typed with the field's interface type, are emitted for every non-String
	 * field; String fields get only the plain accessor.
	 */
	private void generateObjectAccessors()
	{
		for ( final Iterator i = fields( structType ).iterator(); i.hasNext(); )
		{
			final StructureField field = (StructureField)i.next();
			if ( !_jmi.isString( field.getType() ) )
			{
				generateObjectAccessorHeader( field );
		
				sblock();
		
				line( generateFieldReturn( field ) );
		
				eblock();
			} // not String
		} // foreach fields
	}
	
	/**
	 * Plain accessors are emitted for every field and return the stored value with its scalar
	 * type.
	 */
	private void generatePrimitiveAccessors()
	{
		for ( final Iterator i = fields( structType ).iterator(); i.hasNext(); )
		{
			final StructureField field = (StructureField)i.next();

			final StringBuffer line = new StringBuffer();

			generatePrimitiveAccessorHeader( field );
			
			sblock();
			
			line.append( "return " );
			line.append( name( field ) );
			line.append( ";" );
			
			line( line );
			
			eblock();
		}
	}
	
	private void generatePrimitiveAccessorHeader( final StructureField field )
	{
		final StringBuffer line = new StringBuffer();

		line.append( "public final " );
		line.append( scalarType( field ) );
		line.append( " " );
		line.append( accessor( field ) );

		line( line.toString() );
	}
	
	private void generateObjectAccessorHeader( final StructureField field )
	{
		final StringBuffer line = new StringBuffer();

		line.append( "public final " );
		line.append( type( field ) );
		line.append( " " );
		line.append( accessorObject( field ) );

		line( line.toString() );
	}
	
	private String accessor( final StructureField field )
	{
		return _jmi.accessor( field );
	}
	
	private String accessorObject( final StructureField field )
	{
		return _jmi.accessorObject( field );
	}
	
	/**
	 * Static because these helpers are called in the super(...) argument list, where instance
	 * methods are not allowed; they go through the static _jmi.
	 */
	private static String namespacePackage( final Namespace namespace )
	{
		return _jmi.javaClassPackage( namespace );
	}
	
	private static String structClassName( final StructureType structType )
	{
		return _jmi.nameOfClass( _jmi.getName( structType ) );
	}
}
