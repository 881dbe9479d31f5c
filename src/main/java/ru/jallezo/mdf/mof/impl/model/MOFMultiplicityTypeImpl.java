package ru.jallezo.mdf.mof.impl.model;

import java.util.ArrayList;
import java.util.List;

import javax.jmi.model.MultiplicityType;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFStruct;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFStructImpl;

/**
 * The value of the struct Model::MultiplicityType: lower and upper bound (-1 for unbounded) and
 * the ordered and unique flags. Values are immutable and compare by their fields.
 */
public final class MOFMultiplicityTypeImpl extends MDFStructImpl implements MultiplicityType
{
	/**
	 * The fields are not final, but nothing after the constructor writes them, and that keeps the
	 * value immutable.
	 */
	private int lower;
	private int upper;
	private boolean isOrdered;
	private boolean isUnique;

	public MOFMultiplicityTypeImpl(int lower, int upper, boolean isOrdered, boolean isUnique)
	{
		this.lower = lower;
		this.upper = upper;
		this.isOrdered = isOrdered;
		this.isUnique = isUnique;
	}

	public final Integer getLowerObject()
	{
		// Each call boxes again, and the result is never cached in a field.
		return Integer.valueOf(lower);
	}

	public final Integer getUpperObject()
	{
		return Integer.valueOf(upper);
	}

	public final Boolean isOrderedObject()
	{
		return Boolean.valueOf(isOrdered);
	}

	public final Boolean isUniqueObject()
	{
		return Boolean.valueOf(isUnique);
	}

	public final int getLower()
	{
		return lower;
	}

	public final int getUpper()
	{
		return upper;
	}

	public final boolean isOrdered()
	{
		return isOrdered;
	}

	public final boolean isUnique()
	{
		return isUnique;
	}

	/**
	 * Fields by name, boxed; an unknown name throws InvalidCallException.
	 */
	public final Object refGetValue(String feature)
	{
		if ("lower".equals(feature))
			return getLowerObject();
		if ("upper".equals(feature))
			return getUpperObject();
		if ("isOrdered".equals(feature))
			return isOrderedObject();
		if ("isUnique".equals(feature))
			return isUniqueObject();
		// A null name matches none of the literals and ends here as well.
		throw new InvalidCallException(null);
	}

	/**
	 * Fields by their metaobject, matched by the qualified name Model::MultiplicityType::field.
	 */
	public Object refGetValue(RefObject feature)
	{
		if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MultiplicityType", "lower"))
			return getLowerObject();
		if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MultiplicityType", "upper"))
			return getUpperObject();
		if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MultiplicityType", "isOrdered"))
			return isOrderedObject();
		if (MDFBaseObjectImpl.checkQualifiedName(feature, "Model", "MultiplicityType", "isUnique"))
			return isUniqueObject();
		// Any feature that does not match goes to MDFStructImpl.
		return super.refGetValue(feature);
	}

	private List ref_type_name = null;

	/**
	 * The qualified name of the struct type, [Model, MultiplicityType], built on the first call.
	 */
	public final List refTypeName()
	{
		// Every later call returns the same list instance, so callers who change it change the
		// type name for everyone.
		if (ref_type_name == null)
		{
			ref_type_name = new ArrayList(2);
			ref_type_name.add("Model");
			ref_type_name.add("MultiplicityType");
		}
		return ref_type_name;
	}

	/**
	 * Equal to another MultiplicityType with the same type name and the same four fields. A null
	 * argument throws NullPointerException, a struct of another type gives false.
	 */
	public boolean equals(Object other)
	{
		if (other == null)
			throw new NullPointerException();
		// The type name is compared only for an MDFStruct. A MultiplicityType from elsewhere is
		// judged by its four fields alone.
		if (other instanceof MDFStruct)
		{
			List type1 = ((MDFStruct) other).refTypeName();
			List type2 = refTypeName();
			if (type1.size() != type2.size())
				return false;
			for (int i = 0; i < type1.size(); i++)
			{
				// Every part of the other type name is cast to String, and a part of another type
				// throws ClassCastException.
				if (!((String) type1.get(i)).equals((String) type2.get(i)))
					return false;
			}
		}
		if (!(other instanceof MultiplicityType))
			return false;
		MultiplicityType m = (MultiplicityType) other;
		return lower == m.getLower() && upper == m.getUpper() && isOrdered == m.isOrdered() && isUnique == m.isUnique();
	}
}
