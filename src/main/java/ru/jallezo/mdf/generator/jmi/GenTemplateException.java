/*
 * Writes a Java class named after the MOF exception plus "Exception", extending RefException. The
 * constructor only stores its state. generate() then writes the fields, a no-argument constructor,
 * an optional constructor taking every parameter, and getters, and closes the writer.
 * writeFieldDeclarations fills the shared parameters set that the constructors and getters read,
 * so it must run first. A parameter with upper multiplicity 1 uses its plain type; any other upper
 * bound uses the collection interface from JMIUtil.
 */
package ru.jallezo.mdf.generator.jmi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.jmi.model.MofException;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Parameter;

import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.NameUtil;

public class GenTemplateException extends GenMMInterfaceWriter
{
	private JMIUtil jmi;
	private GenMM generator;
	private MofException exception;
	/**
	 * Insertion order is kept so that constructor arguments, assignments and getters all follow
	 * the order in which the fields were declared.
	 */
	private HashSet parameters = new LinkedHashSet();
	private String packageName;
	
	public GenTemplateException(GenMM generator, JMIUtil jmi, MofException exception, final String packageName, final String fileName)
			throws IOException
	{
		super(generator, packageName, fileName, jmi);
		this.jmi = jmi;
		this.generator = generator;
		this.packageName = packageName;
		this.exception = exception;
	}
	
	public void generate()
	{
		try
		{
			line("package " + packageName + ";");
			line("public class " + jmi.nameOfInterface(exception) + "Exception extends javax.jmi.reflect.RefException");
			sblock();
			writeFieldDeclarations();
			writeConstructors();
			writeGetters();
			eblock();
			// Clearing the set lets a second call start from an empty parameter list instead of
			// adding to the old one.
			parameters.clear();
		}
		finally
		{
			close();
		}
	}
	
	private void writeParameterizedConstructor()
	{
		sline("public " + jmi.nameOfInterface(exception) + "Exception(");
		for (int i = 0; i < parameters.size(); i++)
		{
			// The set is copied to a list on each pass so that a parameter can be read by
			// position. This lets the comma be left off after the last argument.
			Parameter param = (Parameter)new ArrayList(parameters).get(i);
			MultiplicityType mt = param.getMultiplicity();
			if(mt.getUpper()==1)
				print(jmi.type(param.getType()) + " " + getName(param));
			else
			{
				print(jmi.javaCollectionInterface(jmi.type(param.getType()), mt) + " " + getName(param));
			}
			
			if (i != parameters.size() - 1)
				print(", ");
		}
		println(")");
	}
	
	private void writeFieldDeclarations()
	{
		for (Iterator it = exception.getContents().iterator(); it.hasNext();)
		{
			Object obj = it.next();
			
			if (obj instanceof Parameter)
			{
				Parameter param = (Parameter)obj;
				
				parameters.add(param);
				
				MultiplicityType mt = param.getMultiplicity();
								
				if(mt.getUpper()==1)
					line("private " + jmi.type(param.getType()) + " " + getName(param) + ";");
				else
					line("private " + jmi.javaCollectionInterface(jmi.type(param.getType()), mt) + " " + getName(param) + ";");
			}
		}
	}
	
	private void writeConstructors()
	{
		line();
		line("public " + jmi.nameOfInterface(exception) + "Exception()");
		sblock();
		line("super();");
		eblock();
		// With no parameters only the no-argument constructor is written, so two constructors with
		// the same empty signature are never produced.
		if (parameters.size() != 0)
		{
			writeParameterizedConstructor();
			sblock();
			line("super();");
			for (int i = 0; i < parameters.size(); i++)
			{
				Parameter param = (Parameter)new ArrayList(parameters).get(i); 
				line("this." + getName(param) + " = " + getName(param) + ";");
			}
			eblock();
		}
	}
	
	private void writeGetters()
	{
		for (Iterator it = parameters.iterator(); it.hasNext();)
		{
			Parameter param = (Parameter)it.next();
			MultiplicityType mt = param.getMultiplicity();
			
			if(mt.getUpper()==1)
				line("public " + jmi.type(param.getType()) + " get" + NameUtil.getId1(getName(param)) + "()");
			else
				line("public " + jmi.javaCollectionInterface(jmi.type(param.getType()), mt) + " get" + NameUtil.getId1(getName(param)) + "()");
			sblock();
			line("return this." + getName(param) + ";");
			eblock();
		}
	}
	
}
