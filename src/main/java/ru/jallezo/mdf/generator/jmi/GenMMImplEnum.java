/*
 * Writes a <Name>Enum.java file containing a Java enum that implements the enumeration's data type
 * interface. Each label becomes a constant holding its unprefixed literal, which toString returns.
 * A static block builds typeName, an unmodifiable list of the enclosing namespace names from
 * outermost inward followed by the enumeration's own name, and refTypeName returns that list. The
 * two constructors differ only in the package: the four-argument one uses the package of the
 * container's container.
 */
package ru.jallezo.mdf.generator.jmi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jmi.model.EnumerationType;
import javax.jmi.model.Namespace;

import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.NameUtil;

/** 
* Генератор полей для Enumeration.
*/ 
final public class GenMMImplEnum extends GenMMInterfaceWriter {
    private JMIUtil jmi;

	public GenMMImplEnum(GenMM gen, EnumerationType c, JMIUtil jmi)
		throws IOException
	{
		super(gen,
			jmi.javaInterfacePackage(c.getContainer()),
			jmi.nameOfInterface(c) + "Enum.java",
            jmi);
		try {
            this.jmi = jmi;

			//generate the package
			prolog();
			line("package " + jmi.javaInterfacePackage(c.getContainer()) + ";");
			line("import javax.jmi.model.*;");
			line();
			generateEnumBody( c );
		} 
		finally {
			close();
		}
	}

    /**
     * The boolean argument is not read; only the package choice differs from the other
     * constructor.
     */
    public GenMMImplEnum(GenMM gen, EnumerationType c, JMIUtil jmi, boolean addtoModelpackage)
            throws IOException
    {
        super(gen,
                jmi.javaInterfacePackage(c.getContainer().getContainer()),
                jmi.nameOfInterface(c) + "Enum.java",
                jmi);
        try {
            this.jmi = jmi;

            //generate the package
            prolog();
            line("package " + jmi.javaInterfacePackage(c.getContainer().getContainer())+";");
            line("import javax.jmi.model.*;");
            line();
            generateEnumBody( c );
        }
        finally {
            close();
        }
    }
    private void generateEnumBody(EnumerationType c) {
        // A type that isJnot accepted by isEnum raises a RuntimeException after the file is
        // opened; the constructor's finally block still closes it.
        if( jmi.isEnum(c) ) {
            line("public enum "+jmi.nameOfInterface(c)+"Enum implements "+jmi.typeDataType(c) );
            sblock();
            genFields(c);
            generateStaticTypeName( c );
            generateEnumMethods(c);
            // The private constructor stores each constant's literal for toString.
            line("private "+jmi.nameOfInterface(c)+"Enum(String literalName)");
            sblock();
            line("this.literalName = literalName;");
            eblock();
            eblock();
            return;
        }
        throw new RuntimeException( "c isn't enumeration: "+c );
    }
    
    private void generateStaticTypeName(EnumerationType c){
        line("static");
        sblock();
        line("java.util.ArrayList temp = new java.util.ArrayList();");
        List list = new ArrayList();

        Namespace ns = c.getContainer(); String name = jmi.getName(c);
        // Inserting at index 0 reverses the upward walk: an enumeration E in package P inside M,
        // which has no container, gives M, P and then E.
        while( ns != null ) {
            list.add( 0, jmi.getName(ns) );
            ns = ns.getContainer();
        }
        for( Iterator i = list.iterator(); i.hasNext(); )
            line( "temp.add( \"" + (String)i.next() + "\" );" );
        line( "temp.add( \"" + jmi.getName(c) + "\" );" );
        // Wrapped as unmodifiable, so callers of refTypeName cannot change the shared list.
        line( "typeName = java.util.Collections.unmodifiableList(temp);" );
        eblock();
    }
    
    public void genFields( EnumerationType c ) {
        for (Iterator i = c.getLabels().iterator(); i.hasNext(); ) {
        	String label = (String)i.next();
		// The constant identifier is the unprefixed label passed through getId3, while the string
		// argument keeps the unprefixed label as written.
		sline( NameUtil.getId3(jmi.unprefixEnumLabel(c,label)) + "(\"" + jmi.unprefixEnumLabel(c, label) +"\")");
		// Constants are separated by commas, and the last one ends the list with a semicolon.
		if( i.hasNext() ) print(",");
		else println(";");
        }
        println();
        line("private final java.lang.String literalName;");
        line("private static final java.util.List typeName;");
    }
    private void generateEnumMethods(EnumerationType c){
        line("public java.util.List refTypeName()");
        sblock();
        line("return typeName;");
        eblock();
        line("public String toString()");
        sblock();
        line("return literalName;");
        eblock();  
    }
}
