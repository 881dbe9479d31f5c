package ru.jallezo.mdf.generator.jmi;

import java.io.IOException;

import javax.jmi.model.EnumerationType;

import ru.jallezo.mdf.generator.GenMM;

/**
 * Writes the JMI interface of an EnumerationType: an empty interface extending RefEnum, named like
 * the type. Its values are the constants of the enum written by GenMMImplEnum ("...Enum"), which
 * implements this interface.
 */
public final class GenMMEnum extends GenMMInterfaceWriter
{
	/**
	 * For an enumeration of a package; the interface goes to the package's Java package.
	 */
	public GenMMEnum(GenMM generator, EnumerationType enumeration, JMIUtil jmi) throws IOException
	{
		super(generator, jmi.javaInterfacePackage(enumeration.getContainer()), jmi.nameOfInterface(enumeration) + ".java", jmi);
		try
		{
			writeInterface(enumeration, jmi.javaInterfacePackage(enumeration.getContainer()), jmi);
		}
		finally
		{
			// close in finally, so the file is closed even if writing fails.
			close();
		}
	}

	/**
	 * For an enumeration nested in a class; the interface goes to the Java package of the class's
	 * container, like the enum of GenMMImplEnum.
	 */
	public GenMMEnum(GenMM generator, EnumerationType enumeration, JMIUtil jmi, boolean nested) throws IOException
	{
		// A nested enumeration's container is a class, so the Java package is taken from the
		// container of that class.
		super(generator, jmi.javaInterfacePackage(enumeration.getContainer().getContainer()), jmi.nameOfInterface(enumeration) + ".java", jmi);
		try
		{
			writeInterface(enumeration, jmi.javaInterfacePackage(enumeration.getContainer().getContainer()), jmi);
		}
		finally
		{
			close();
		}
	}

	/**
	 * Writes only the header and an empty body; the constants are in the enum of GenMMImplEnum.
	 */
	private void writeInterface(final EnumerationType enumeration, final String packageName, final JMIUtil jmi)
	{
		prolog();
		line("package " + packageName + ";");
		println();
		writeComment(enumeration);
		line("public interface " + jmi.nameOfInterface(enumeration) + " extends " + REF_ENUM);
		sblock();
		eblock();
	}
}
