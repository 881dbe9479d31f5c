package ru.jallezo.mdf.mof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.MultiplicityType;

import ru.jallezo.mdf.generator.ModelElementComparator;

/**
 * Queries on a MOF metamodel held in the MOF model repository, as the generator needs them: the
 * ends of an association, the attributes of a class and the association ends typed by a class.
 */
public final class MOF
{
	private MOF()
	{
	}

	/**
	 * The association ends of the association, in the order of its contents.
	 */
	public static AssociationEnd[] getAssociationEnds(final Association association)
	{
		final List<AssociationEnd> ends = new ArrayList<AssociationEnd>();
		// Contents also hold elements of other kinds; only association ends are kept.
		for (final Iterator i = association.getContents().iterator(); i.hasNext();)
		{
			final Object element = i.next();
			if (element instanceof AssociationEnd)
			{
				ends.add((AssociationEnd) element);
			}
		}
		return ends.toArray(new AssociationEnd[ends.size()]);
	}

	/**
	 * Whether the end's multiplicity is ordered; false for an end without multiplicity.
	 */
	public static boolean isOrdered(final AssociationEnd end)
	{
		final MultiplicityType multiplicity = end.getMultiplicity();
		return multiplicity != null && multiplicity.isOrdered();
	}

	/**
	 * The attributes the class declares, in the order of its contents; with inherited, also those
	 * of all its supertypes (each supertype's after the class's own, each attribute once).
	 */
	public static Collection getAttributes(final MofClass cls, final boolean inherited)
	{
		// LinkedHashSet keeps the first-met order and drops an attribute reached through two
		// supertypes.
		final Set result = new LinkedHashSet();
		for (final MofClass c : classes(cls, inherited))
		{
			for (final Iterator i = c.getContents().iterator(); i.hasNext();)
			{
				final Object element = i.next();
				if (element instanceof Attribute)
				{
					result.add(element);
				}
			}
		}
		return new ArrayList(result);
	}

	/**
	 * The association ends whose type is the class; with inherited, also the ends typed by its
	 * supertypes. The ends are ordered by qualified name, so the result is the same on every run.
	 */
	public static Collection getAttachedEnds(final MofClass cls, final boolean inherited)
	{
		// The TreeSet keeps the ends sorted by the comparator. An end the comparator finds equal
		// to one already held is dropped.
		final Set result = new TreeSet(new ModelElementComparator());
		for (final MofClass c : classes(cls, inherited))
		{
			for (final Iterator i = c.getTypedElements().iterator(); i.hasNext();)
			{
				final Object element = i.next();
				if (element instanceof AssociationEnd)
				{
					result.add(element);
				}
			}
		}
		return new ArrayList(result);
	}

	/**
	 * The class alone, or the class followed by all its supertypes (depth first, each once).
	 */
	private static Collection<MofClass> classes(final MofClass cls, final boolean inherited)
	{
		final Set<MofClass> result = new LinkedHashSet<MofClass>();
		// The class itself comes first, so its own attributes precede inherited ones.
		result.add(cls);
		if (inherited)
		{
			addSupertypes(cls, result);
		}
		return result;
	}

	private static void addSupertypes(final MofClass cls, final Set<MofClass> result)
	{
		for (final Iterator i = cls.getSupertypes().iterator(); i.hasNext();)
		{
			final Object supertype = i.next();
			// add is false for a supertype already collected, so a supertype shared through two
			// paths is walked once and a cycle ends. Supertypes that are not MofClass are skipped.
			if (supertype instanceof MofClass && result.add((MofClass) supertype))
			{
				addSupertypes((MofClass) supertype, result);
			}
		}
	}
}
