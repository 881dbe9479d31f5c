package ru.jallezo.mdf.generator.jmi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.lang.model.SourceVersion;

import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.NameUtil;

/**
 * Writes the JMI interface of an Association, a RefAssociation with the typed link operations
 * (like javax.jmi.model.Contains): exists(a, b), one query per end, get&lt;End1&gt;(b) and
 * get&lt;End2&gt;(a), which give the objects at that end linked with the object at the other end
 * (a List for an ordered multi-valued end, a Collection for another multi-valued end, the object
 * itself for a single-valued end), and add(a, b) and remove(a, b). GenMMImplAssociation writes
 * the class that implements it.
 */
public final class GenMMAssociation extends GenMMInterfaceWriter
{
	public GenMMAssociation(GenMM generator, Association association, JMIUtil jmi) throws IOException
	{
		// The file is named after the association and goes to the Java package of its container,
		// the same package the package line below writes.
		super(generator, jmi.javaInterfacePackage(association.getContainer()), jmi.nameOfInterface(association) + ".java", jmi);
		try
		{
			// ends throws JMIIllegalModelException unless there are exactly two ends, so get(0)
			// and get(1) always find one; end1 is the first end in content order.
			final List<AssociationEnd> ends = ends(association);
			final AssociationEnd end1 = ends.get(0);
			final AssociationEnd end2 = ends.get(1);
			final String type1 = _jmi.type(end1.getType());
			final String type2 = _jmi.type(end2.getType());
			final String param1 = parameterName(end1);
			final String param2 = parameterName(end2);

			prolog();
			line("package " + jmi.javaInterfacePackage(association.getContainer()) + ";");
			println();
			writeComment(association);
			line("public interface " + jmi.nameOfInterface(association) + " extends " + REF_ASSOCIATION);
			sblock();

			line("public boolean exists(" + type1 + " " + param1 + ", " + type2 + " " + param2 + ");");
			// The query of end1 takes the object at end2 as argument and gives what end1 holds;
			// the next line does the same the other way round.
			line("public " + endValueType(end1) + " " + queryName(end1) + "(" + type2 + " " + param2 + ");");
			line("public " + endValueType(end2) + " " + queryName(end2) + "(" + type1 + " " + param1 + ");");
			line("public void add(" + type1 + " " + param1 + ", " + type2 + " " + param2 + ");");
			line("public void remove(" + type1 + " " + param1 + ", " + type2 + " " + param2 + ");");

			eblock();
		}
		finally
		{
			// close runs in finally, so the file is closed even when the model is rejected halfway
			// through the interface.
			close();
		}
	}

	/**
	 * The two ends of the association, in the order of its contents; anything else is a bad model.
	 */
	public static List<AssociationEnd> ends(final Association association)
	{
		final List<AssociationEnd> ends = new ArrayList<AssociationEnd>(2);
		for (Object element : association.getContents())
		{
			if (element instanceof AssociationEnd)
				ends.add((AssociationEnd)element);
		}
		if (ends.size() != 2)
			throw new JMIIllegalModelException("association " + association.getName() + " must have two ends, it has " + ends.size());
		return ends;
	}

	/**
	 * Name of the query of an end, e.g. "getContainedElement" for the end "containedElement".
	 */
	public static String queryName(final AssociationEnd end)
	{
		return "get" + NameUtil.getId1(getName(_jmi, end));
	}

	/**
	 * Type of the objects at an end as the query of the end gives them.
	 */
	public static String endValueType(final AssociationEnd end)
	{
		final String type = _jmi.type(end.getType());
		if (_jmi.isMultiple(end))
			return _jmi.javaCollectionInterface(type, end.getMultiplicity());
		return type;
	}

	/**
	 * Java name of the parameter for the object at an end: the end name, made a legal identifier.
	 */
	public static String parameterName(final AssociationEnd end)
	{
		final String name = getName(_jmi, end);
		// A name that is already a legal identifier and no keyword is used as it is;
		// SourceVersion.isName refuses keywords such as "class".
		if (SourceVersion.isName(name))
			return name;
		// The leading underscore makes a keyword or a name starting with a digit legal: "class"
		// gives "_class", "1st end" gives "_1st_end", and an empty name gives "_".
		final StringBuilder sb = new StringBuilder("_");
		for (int i = 0; i < name.length(); i++)
		{
			final char c = name.charAt(i);
			sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		return sb.toString();
	}
}
