/*
 * Writes a Java interface extending RefStruct for a MOF structure type, with one accessor
 * declaration per field. The two constructors differ only in target package. The first uses the
 * interface package of the struct's container, and the second uses that of the container's
 * container. Each constructor closes the writer in finally.
 */
package ru.jallezo.mdf.generator.jmi;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;

import ru.jallezo.mdf.generator.GenMM;

public final class GenMMStruct extends GenMMInterfaceWriter
{
	private GenMMInterfaceWriter interfaceWriter;
	private JMIUtil jmi;
	public GenMMStruct(GenMM generator, StructureType struct, JMIUtil jmi) throws IOException
	{
		super(generator, jmi.javaInterfacePackage(struct.getContainer()), jmi.nameOfInterface(struct) + ".java", jmi);
		try
		{
			this.jmi = jmi;
			String name = jmi.nameOfInterface(struct);

			prolog();
			line("package " + jmi.javaInterfacePackage(struct.getContainer()) + ";");
			println();
			line("public interface " + name + " extends javax.jmi.reflect.RefStruct");
			sblock();
			writeFields(struct);
			eblock();
		}
		finally
		{
			close();
		}
	}
	public GenMMStruct(GenMM generator, StructureType struct, JMIUtil jmi, boolean nested) throws IOException
	{
		// The package here is taken one container level higher than in the other constructor, and
		// the same value feeds the package statement.
		super(generator, jmi.javaInterfacePackage(struct.getContainer().getContainer()), jmi.nameOfInterface(struct) + ".java", jmi);
		try
		{
			this.jmi = jmi;
			String name = jmi.nameOfInterface(struct);

			prolog();
			line("package " + jmi.javaInterfacePackage(struct.getContainer().getContainer()) + ";");
			println();
			line("public interface " + name + " extends javax.jmi.reflect.RefStruct");
			sblock();
			writeFields(struct);
			eblock();
		}
		finally
		{
			close();
		}
	}
	private void writeFields(final StructureType struct)
	{
		List fields = getFields(struct);
		for (Iterator it = fields.iterator(); it.hasNext();)
		{
			StructureField field = (StructureField)it.next();
			// A field whose type is not a string gets an object-typed accessor and a scalar
			// accessor. A string field gets only the scalar one.
			if (!jmi.isString(field.getType()))
				line("public " + jmi.type(field.getType()) + " " + jmi.accessorObject(field) + ";");
			line("public " + jmi.scalarType(field.getType()) + " " + jmi.accessor(field) + ";");
		}
	}
}
