/*
 * Generates the Java source of the reflective MDF accessors for one metamodel class, including
 * mdfSetValue, mdfGetValue, mdfSetValueByID, the feature-type lookups, reference collection and
 * unit/kind queries, by emitting text through the inherited line, sblock and eif helpers.
 * generate() must run first: it builds _allAttributes and _allOtherEnds, which the switch-based
 * generators read. A non-delegating class gets switches over its own features plus every inherited
 * one, while a delegating class uses only the given sets and hands unknown names to super. The
 * delegatesToSuper and fileClass flags together decide whether an unmatched name throws
 * IllegalArgumentException or reaches the superclass method.
 */
package ru.jallezo.mdf.generator.impl;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeKind;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.DataType;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofFile;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.Tag;

import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.Constants;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFObjectImpl;

public class GenMdfAPI extends GenMMInterfaceWriter
{
	/**
	 * Features declared by this class as passed in by the caller; the per-class generators
	 * (remove, unit, kind, references, set-by-id) iterate only these.
	 */
	protected Set<Attribute> attributes = null;
	/**
	 * Features of this class and all its supertypes, or the same object as attributes when
	 * delegating; null until generate() fills it.
	 */
	protected Set<Attribute> _allAttributes = null;
	/**
	 * Opposite association ends reachable from this class; identity with Collections.EMPTY_SET is
	 * treated specially by generateMDFSetValueByID.
	 */
	protected Set<AssociationEnd> otherEnds = null;
	protected Set<AssociationEnd> _allOtherEnds = null;
	private MofClass thisCls;
	/**
	 * When true, generated methods fall back to the superclass for names they do not list, so the
	 * switches need only this class's features.
	 */
	private boolean delegatesToSuper = false;
	/**
	 * A file class leaves the names it does not know to its base class, which holds the file
	 * attributes (fileID, checkSum, ...; MDFFileImpl2).
	 */
	private final boolean fileClass;

	/**
	 * fileClass is derived here from whether the model class is a MofFile, so callers never pass
	 * it.
	 */
	public GenMdfAPI(CommonState _state, MofClass _thisCls, Set<Attribute> _attributes, Set<AssociationEnd> _otherEnds, boolean _delegatesToSuper) throws IOException
	{
		super(_state);
		attributes = _attributes;
		otherEnds = _otherEnds;
		thisCls = _thisCls;
		delegatesToSuper = _delegatesToSuper;
		fileClass = _thisCls instanceof MofFile;
	}

	public void generate()
	{
		// A non-delegating class must answer every feature name itself, so it gathers features
		// from the class and every supertype.
		if (!delegatesToSuper)
		{
			// TreeSets ordered by ModelElementComparator drop repeats across supertypes and give a
			// fixed case order, even though supersInclChild is a HashSet with no defined iteration
			// order.
			_allAttributes = new TreeSet<Attribute>(new ModelElementComparator());
			_allOtherEnds = new TreeSet<AssociationEnd>(new ModelElementComparator());
			Set supersInclChild = new HashSet();
			supersInclChild.add(thisCls);
			// getAllSupertypes adds to the set that already holds thisCls, so the loop below also
			// covers the class itself.
			GenMM.getAllSupertypes(thisCls, supersInclChild);
			Iterator i = supersInclChild.iterator();
			while (i.hasNext())
			{
				MofClass oneSuper = (MofClass) i.next();
				for(Object part : oneSuper.getContents())
				{
					if (part instanceof Attribute)
					{
						_allAttributes.add((Attribute)part);
					}
					else if (part instanceof Reference)
					{
						// A Reference contributes the end it points to, so the switch key is the
						// referenced end, not the Reference.
						_allOtherEnds.add(((Reference)part).getReferencedEnd());
					}
				}
				// so are the ends that a class holds without a reference (one-sided associations)
				for (Object typed : _jmi.elementsByType(oneSuper))
				{
					if (typed instanceof AssociationEnd)
						_allOtherEnds.add(_jmi.oppositeEnd((AssociationEnd)typed));
				}
			}
		}
		else
		{
			_allAttributes = attributes;
			_allOtherEnds = otherEnds;
		}

		// These calls write methods into the output in this order; the three unit/kind methods
		// appear only for non-delegating classes, and mdfGetNSUriOfFeature only for delegating
		// ones.
		generateMDFSetValue();
		generateMDFSetValueByID();
		generateMDFGetFeatureElementType();
		generateMDFGetFeatureType();
		if (!delegatesToSuper)
		{
			generateMDFGetUnit();
			generateMDFHasUnit();
			generateMDFGetAttributeKind();
		}
		generateMDFGetValue();
		generateMDFGetReferences();
		generateMDFGetReferencesInternal();
		generateMDFRemoveValue();
		generateMDFIsAutoValue();
		if (delegatesToSuper)
		{
			generateNsUriOfFeature();
		}
	}

	/**
	 * Emits an if-chain mapping each non-version attribute name to its AttributeKind enum
	 * constant, falling back to super. If every attribute is a version attribute (or there are
	 * none), no method is written and the inherited one is used unchanged.
	 */
	protected void generateMDFGetAttributeKind()
	{
		List<Attribute> list = new ArrayList<Attribute>();
		for (Attribute attr : attributes)
		{
			if (attr.getAttributeKind() != AttributeKindEnum.VERSION_ATTRIBUTE)
			{
				list.add(attr);
			}
		}

		if (list.size() > 0)
		{
			line("public " + AttributeKind.class.getCanonicalName()
					+ " mdfGetAttributeKind(String attributeName)");
			sblock();

			for (Attribute attr : list)
			{
				String fieldName = getName(attr);

				sif("\"" + fieldName + "\".equals(attributeName)");
				// The constant is written as canonical class name plus enum name, e.g. an enum
				// value NAME of class a.B becomes "return a.B.NAME;". A null kind passes the
				// filter above and yields "return null;".
				Enum as = (Enum) attr.getAttributeKind();
				if (as == null)
				{
					line("return null;");
				}
				else
				{
					line("return " + as.getClass().getCanonicalName() + "." + as.name() + ";");
				}
				eif();
			}

			line("return super.mdfGetAttributeKind(attributeName);");
			eblock();
		}
	}

	/**
	 * Only multi-valued features get a branch that removes from the collection returned by the
	 * getter; single-valued names and unknown names reach super.mdfRemoveValue.
	 */
	protected void generateMDFRemoveValue()
	{
		line("public void mdfRemoveValue(String feature, Object existingValue)");
		sblock();
		for (Attribute a : attributes)
		{
			boolean isMultiple = _jmi.isMultiple(a);
			if (isMultiple)
			{
				sif("\"" + name(a) + "\".equals(feature)");
				line(_jmi.getter(_jmi.genName(a))+".remove( " + cast(a.getType(), "existingValue") + " );");
				line("return;");
				eif();
			}
		}

		for (AssociationEnd other : otherEnds)
		{
			boolean isMultiple = _jmi.isMultiple(other);
			if (isMultiple)
			{
				sif("\"" + getRefName(other) + "\".equals(feature)");
				line(_jmi.getter(_jmi.genName(other)) + ".remove(" + cast(other.getType(), "existingValue") + ");");
				line("return;");
				eif();
			}
		}
		line("super.mdfRemoveValue(feature, existingValue);");
		eblock();
	}

	/**
	 * Classes whose features this generated class must cover itself, as computed by utilNotImpl
	 * for thisCls and the class it extends.
	 */
	private Set notImpl()
	{
		return utilNotImpl(thisCls, extendedClass(thisCls));
	}

	protected void generateMDFSetValueByID()
	{
		// Identity check against the shared empty set: a caller passing that exact instance gets a
		// method with an empty body, so mdfSetValueByID on such a class ignores every id.
		if (otherEnds == Collections.EMPTY_SET)
		{
			line("public void mdfSetValueByID(int collectionId, Object value)");
			sblock();
			line("// proxy class so don't generate the mdfSetValueByID API");
			eblock();
		}
		else
		{
			// Copied into a comparator-ordered TreeSet so the case labels come out in a stable
			// order.
			Set notImpl = new TreeSet(new ModelElementComparator());
			notImpl.addAll(notImpl());
			line("// add by Ab 20030807 ");
			line("public void mdfSetValueByID(int collectionId, Object value)");
			sblock();
			line("switch(collectionId)");
			sblock();
			Iterator iter = notImpl.iterator();
			while (iter.hasNext())
			{
				MofClass cls = (MofClass) iter.next();
				/*
				* Attributes
				*/
				for(Object part : cls.getContents())
				{
					if (!(part instanceof Attribute))
						continue;
					// Only instance-level attributes get a case; classifier-scoped attributes fall
					// to the default branch.
					if (ScopeKindEnum.INSTANCE_LEVEL != ((Attribute) part).getScope())
					{
						continue;
					}
					Attribute attr = (Attribute)part;
					_jmi.genName(attr);
					line("case " + _jmi.genCollectionId(attr) + ": ");
					sblock();
					// Both literals are interned, so this test holds exactly when upper is 1. Then
					// the case holds only a commented-out setter call and just returns, leaving
					// single-valued attributes unchanged here.
					if ( (upper(attr) == 1 ? "*" :  "1") == "*")
					{

						line("// Ab 20030807: " + _jmi.setter(_jmi.genName(attr), convertObjectToExpression(attr.getType(), "value")) + ";");
					}
					else if (_jmi.isMultiple(attr))
					{
						// Multi-valued attributes replace the backing field directly with the cast
						// collection, bypassing the setter.
						line(vname(attr) + " = ((" + colType(attr) + ")value);");

					}
					line("return;");
					eblock();
				}
			}

			for (AssociationEnd other : otherEnds)
			{
				_jmi.genName(other);
				line("case " + _jmi.genCollectionId(other) + ": ");
				sblock();
				if ( (upper(other) == 1 ? "*" :  "1") == "*")
				{
					line("// Ab 20030807: " + _jmi.setter(_jmi.genName(other), convertObjectToExpression(other.getType(), "value")) + ";");
				}
				else if (_jmi.isMultiple(other))
				{
					// A lazy end is not assigned; the collection is handed to
					// repository.attachLazyFeature together with the end's constant name and this
					// object.
					if (_generator.isLazyFeature(other))
					{
						sline();
						print("repository.attachLazyFeature(");
						print(NameUtil.getConstantName(other.getName()));
						print(", this, ");
						print("((");
						print(colType(other));
						println(")value));");
					}
					else
					{
						line(vname(other) + " = ((" + colType(other) + ")value);");
					}
				}
				line("return;");

				eblock();
			}

			// Ids not matched above are passed to the superclass; the two eblock calls close the
			// switch and then the method.
			line("default: super.mdfSetValueByID(collectionId, value);");
			eblock();
			eblock();
		}
	}

	/**
	 * Emits a string switch where each case sets one feature and returns. Single-valued attributes
	 * go through the mutator with the value converted to the attribute type, and multi-valued ones
	 * through collectionSetting on the live collection. Names not matched fall to the default
	 * branch or to the trailing super call.
	 */
	protected void generateMDFSetValue()
	{
		line("public void mdfSetValue(String feature, Object value)");
		sblock();

		// With no features at all, no switch is written and the body is only the optional super
		// call below.
		if (!_allAttributes.isEmpty() || !_allOtherEnds.isEmpty())
		{
			line("switch(feature)");
			sblock();

			// Model attributes whose names are internal are skipped here because the loop below
			// emits those cases, and a duplicate case label would not compile.
			Set internalAttrs = new HashSet(MDFObjectImpl.INTERNAL_ATTRIBUTES);

			Iterator iter = _allAttributes.iterator();
			while (iter.hasNext())
			{
				Attribute attr = (Attribute) iter.next();
				String fieldName = getName(attr);

				if (internalAttrs.contains(fieldName))
				{
					continue;
				}

				boolean isSingle = (upper(attr) == 1);
				line("case \"" + fieldName + "\": ");
				indent();
				if (isSingle)
				{
					// Inner data types are cast to their inner Java type rather than converted
					// from Object.
					if (isInnerDataType(attr))
					{
						String innerValue = "(" + _jmi.typeInnerDataType( (DataType) attr.getType()) + ")value";
						line(_jmi.mutator(attr, innerValue) + ";");
					}
					else
					{
						line(_jmi.mutator(attr, convertObjectToExpression(attr.getType(), "value")) + ";");
					}
				}
				else if (_jmi.isMultiple(attr))
				{
					line("collectionSetting(" + _jmi.getter(_jmi.genName(attr)) +
							", (java.util.Collection)value);");
				}
				line("return;");
				unindent();
			}

			// add INTERNAL_ATTRIBUTES
			for (String fieldName : MDFObjectImpl.INTERNAL_ATTRIBUTES)
			{
				// Builds the setter name by upper-casing the first character, e.g. an internal
				// name "abc" gives "setAbc((String)value);".
				String mdfGetString = "set"+Character.toUpperCase(fieldName.charAt(0))+fieldName.substring(1);

				line("case \"" + fieldName + "\": ");
				indent();
				line(mdfGetString + "((String)value);");
				line("return;");
				unindent();
			}

			iter = _allOtherEnds.iterator();
			while (iter.hasNext())
			{
				AssociationEnd other = (AssociationEnd) iter.next();

				line("case \"" + getRefName(other) + "\":");
				indent();
				// For a single end, a proxy object is accepted as is, so an unresolved reference
				// can be stored without converting it to the end's type.
				if (upper(other) == 1)
				{

					sif("value instanceof " + Constants.ABSTRACT_MDFOBJECT_PROXY);
					line(_jmi.setter(_jmi.genName(other), "(" + Constants.ABSTRACT_MDFOBJECT_PROXY + ") value") + ";");
					pelse();
					line(_jmi.setter(_jmi.genName(other), convertObjectToExpression(other.getType(), "value")) + ";");
					eif();
				}
				else if (_jmi.isMultiple(other))
				{
					line("collectionSetting(" + _jmi.getter(_jmi.genName(other)) + ", (java.util.Collection)value);");
				}
				line("return;");
				unindent();
			}

			// The default branch throws only when there is no superclass to fall back to (a file
			// class hands unknown names to its base class there). Otherwise control leaves the
			// switch and reaches super.mdfSetValue below. A matched case returns at once.
			if (!delegatesToSuper)
			{
				line("default:");
				indent();
				line(fileClass ? "super.mdfSetValue(feature, value);" : "throw new IllegalArgumentException(feature);");
				unindent();
			}
			eblock();
		}

		// && binds tighter than ||, so this runs for every delegating class, and for a file class
		// only when no switch was written (its default branch already calls super).
		if (delegatesToSuper || fileClass && _allAttributes.isEmpty() && _allOtherEnds.isEmpty())
		{
			line("super.mdfSetValue(feature, value);");
		}

		eblock();
	}
	
	private void doNothing(){
	}
	
	/**
	 * Similar to mdfGetFeatureType. Generates the cases of the internal attributes.
	 */
	private void generateInternalFeatureTypes(){
		// Emits a String.class case for each of five fixed internal names; nothing in this
		// generator calls it.
		line("case \"personalWorkingDirectory\":");
		indent();
		line("return String.class;");
		unindent();
		
		line("case \"globalWorkingDirectory\":");
		indent();
		line("return String.class;");
		unindent();

		line("case \"nameUniquenessSuffix\":");
		indent();
		line("return String.class;");
		unindent();
		
		line("case \"UUID\":");
		indent();
		line("return String.class;");
		unindent();

		line("case \"XMIID\":");
		indent();
		line("return String.class;");
		unindent();
	}
	
	/**
	 * Similar to mdfGetValue. Generates the cases of the internal attributes.
	 */
	private void generateInternalGetters(){
		// The XMIID case reads mdfGenXmiId, unlike the other four, which use their mdfGet
		// accessors.
		line("case \"personalWorkingDirectory\":");
		indent();
		line("return mdfGetPersonalWorkingDirectory();");
		unindent();
		
		line("case \"globalWorkingDirectory\":");
		indent();
		line("return mdfGetGlobalWorkingDirectory();");
		unindent();		

		line("case \"nameUniquenessSuffix\":");
		indent();
		line("return mdfGetNameUniquenessSuffix();");
		unindent();
		
		line("case \"UUID\":");
		indent();
		line("return mdfGetUUID();");
		unindent();
		
		line("case \"XMIID\":");
		indent();
		line("return mdfGenXmiId();");
		unindent();
	}
	
	/**
	 * Similar to mdfSetValue. Generates the cases of the internal attributes.
	 */
	private void generateInternalSetters(){
		// These cases end with break rather than return, so control leaves the switch and runs
		// whatever follows it in the emitted method.
		line("case \"personalWorkingDirectory\":");
		indent();
		line("mdfSetPersonalWorkingDirectory(((String) value));");
		line("break;");
		unindent();
		
		line("case \"globalWorkingDirectory\":");
		indent();
		line("mdfSetGlobalWorkingDirectory(((String) value));");
		line("break;");
		unindent();		

		line("case \"nameUniquenessSuffix\":");
		indent();
		line("mdfSetNameUniquenessSuffix(((String) value));");
		line("break;");
		unindent();
		
		line("case \"UUID\":");
		indent();
		line("mdfSetUUID(((String) value));");
		line("break;");
		unindent();		

		line("case \"XMIID\":");
		indent();
		line("mdfSetXmiId(((String) value));");
		line("break;");
		unindent();		
	}	

	/**
	 * Only attributes carrying one of the three auto-value tags are listed; with none, no override
	 * is written and the inherited answer stands.
	 */
	protected void generateMDFIsAutoValue()
	{
		Set<Attribute> autoAttributes = new TreeSet<Attribute>(new ModelElementComparator());

		Iterator iter = attributes.iterator();
		while (iter.hasNext())
		{
			Attribute attr = (Attribute) iter.next();
			if (_generator.hasTag(attr, MDFTag.AUTO_VALUE_CREATION) ||
					_generator.hasTag(attr, MDFTag.AUTO_VALUE_LAST_MODIFICATION) ||
					_generator.hasTag(attr, MDFTag.AUTO_VALUE_ID))
			{
				autoAttributes.add(attr);
			}
		}

		if (!autoAttributes.isEmpty())
		{
			override();
			line("public boolean mdfIsAutoValueFeature(String feature)");
			sblock();

			for (Attribute attr : autoAttributes)
			{
				sif("\"" + name(attr) + "\".equals(feature)");
				line("return true;");
				eif();
			}
			line("return super.mdfIsAutoValueFeature(feature);");
			eblock();
		}
	}

	/**
	 * Only the presence of a tag with id "unit" matters here; its value is never read. Each tagged
	 * attribute delegates to a generated unitOf method named from NameUtil.uname of the attribute
	 * name.
	 */
	protected void generateMDFGetUnit()
	{
		line("public String mdfGetUnit(String attributeName)");
		sblock();

		for (Attribute attr : attributes)
		{
			Tag unitTag = null;
			for (Tag t : (List<Tag>) attr.getTag())
			{
				if ("unit".equals(t.getTagId()))
				{
					unitTag = t;
					break;
				}
			}
			if (unitTag == null)
			{
				continue;
			}

			String fieldName = getName(attr);

			sif("\"" + fieldName + "\".equals(attributeName)");
			line("return unitOf" + NameUtil.uname(attr.getName()) + "();");
			eif();
		}

		line("return super.mdfGetUnit(attributeName);");
		eblock();
	}

	/**
	 * Uses the same unit-tag test as generateMDFGetUnit so that mdfHasUnit is true exactly for the
	 * names mdfGetUnit answers itself.
	 */
	protected void generateMDFHasUnit()
	{
		line("public boolean mdfHasUnit(String attributeName)");
		sblock();

		for (Attribute attr : attributes)
		{
			Tag unitTag = null;
			for (Tag t : (List<Tag>) attr.getTag())
			{
				if ("unit".equals(t.getTagId()))
				{
					unitTag = t;
					break;
				}
			}
			if (unitTag == null)
			{
				continue;
			}

			String fieldName = getName(attr);

			sif("\"" + fieldName + "\".equals(attributeName)");
			line("return true;");
			eif();
		}

		line("return super.mdfHasUnit(attributeName);");
		eblock();
	}

	/**
	 * Emits the read counterpart of mdfSetValue over the same feature sets. Single-valued
	 * attributes are boxed so primitives can be returned as Object, while collections and
	 * association ends return their getter result as is.
	 */
	protected void generateMDFGetValue()
	{
		line("public Object mdfGetValue(String feature)");
		sblock();

		if (!_allAttributes.isEmpty() || !_allOtherEnds.isEmpty())
		{
			line("switch(feature)");
			sblock();

			Set internalAttrs = new HashSet(MDFObjectImpl.INTERNAL_ATTRIBUTES);

			Iterator iter = _allAttributes.iterator();
			while (iter.hasNext())
			{
				Attribute attr = (Attribute) iter.next();
				String fieldName = getName(attr);

				if (internalAttrs.contains(fieldName))
				{
					continue;
				}

				line("case \"" + fieldName + "\":");
				indent();
				// Reads the upper bound straight from the multiplicity, where mdfSetValue uses the
				// upper() helper.
				if (attr.getMultiplicity().getUpper() == 1)
				{
					String expr = convertExpressionToAutoBoxedObject(attr.getType(), _jmi.accessor(attr));
					line("return " + expr + ";");
				}
				else
				{
					line("return " + _jmi.accessor(attr) + ";");
				}
				unindent();
			}

			// add INTERNAL_ATTRIBUTES 
			for ( String fieldName : MDFObjectImpl.INTERNAL_ATTRIBUTES)
			{
				String mdfGetString = "get"+Character.toUpperCase(fieldName.charAt(0))+fieldName.substring(1);

				line("case \"" + fieldName + "\": ");
				indent();
				line("return " + mdfGetString + "();");
				unindent();
			}

			iter = _allOtherEnds.iterator();
			while (iter.hasNext())
			{
				AssociationEnd other = (AssociationEnd) iter.next();

				String otherAccess = _jmi.genName(other);
				String refName = getRefName(other);

				line("case \"" + refName + "\":");
				indent();
				line("return " + _jmi.getter(otherAccess) + ";");
				unindent();
			}

			eblock();
		}

		// A non-delegating class throws for unknown names, matching mdfSetValue; a file class asks
		// its base class.
		if (delegatesToSuper || fileClass)
		{
			line("return super.mdfGetValue( feature );");
		}
		else
		{
			line("throw new IllegalArgumentException(feature);");
		}
		eblock();
	}

	/**
	 * Emits mdfGetReferences, which fills a map from fully qualified reference name to the current
	 * value and then calls super, so each class in the hierarchy adds its own entries.
	 */
	public void generateMDFGetReferences()
	{
		line("/**");
		line(" * collect all the references in the map. <BR>");
		line(" * nameOfReference to {Collection, MDFObject} <BR>");
		line(" * Collection = {String, MDFObject} <BR>");
		line(" * e.g. Foundation.Core.Namespace.ownedElement - List{MDFObject@123, MDFObject@124}");
		line("*/");
		line("public void mdfGetReferences(Map theElements)");

		sblock();

        if (!delegatesToSuper)
        {
    		// Only the non-delegating level writes the removed check, so a removed object adds
    		// nothing to the map.
    		sif("mdfIsRemoved()");
            line("return;");
            eif();
        }

        // handle associations
		Iterator iter = otherEnds.iterator();
		while (iter.hasNext())
		{
			AssociationEnd other = (AssociationEnd) iter.next();
			String otherAccess = _jmi.genName(other);
			String refName = getRefNameFullyQualified(other);
			// Without a fully qualified name, a key is built from the association's type and the
			// end name, but the put is emitted only as a comment, so that end is left out of the
			// map.
			if (refName == null)
			{
				refName = ""+ _jmi.type((Association)other.getContainer()) +"."+getName(other);
				line ("// theElements.put(\""+refName+"\" , " + _jmi.getter(otherAccess) + ");");
			}
			else
			{
                _jmi.genName(other);
                line ("// (collection) ID: " + _jmi.genCollectionId(other));
				line("theElements.put(\""+refName+"\" , " + _jmi.getter(otherAccess) + ");");
			}
		}

        // handle composite classes
        iter = attributes.iterator();
		while (iter.hasNext())
		{
			Attribute attr = (Attribute) iter.next();
            // Attributes typed by a MofClass hold object references, so they are added to the map
            // like association ends.
            boolean isReferenceProxy = attr.getType() instanceof MofClass;
            if (isReferenceProxy)
            {
                _jmi.genName(attr);
                String refName = _jmi.getFullyQualifiedName(attr);
                line("theElements.put(\""+refName+"\" , " + _jmi.accessor(attr) + "); // todo: check if this Attribute is correct here");
            }
		}

        line("super.mdfGetReferences(theElements);");
		eblock();
	}

    /**
     * Same layout as generateMDFGetReferences, but multi-valued ends expose the MDFListImpl's
     * internal list and single ends use the internal getter, so stored values are put without
     * being loaded.
     */
    public void generateMDFGetReferencesInternal()
	{
		line("/**");
		line(" * DO NOT USE!!! returns internal map without loading proxys used for dynamic load" );
		line(" * collect all the references in the map. <BR>");
		line(" * nameOfReference to {Collection, MDFObject} <BR>");
		line(" * Collection = {String, MDFObject} <BR>");
		line(" * e.g. Foundation.Core.Namespace.ownedElement - List{MDFObject@123, MDFObject@124}");
		line("*/");
		line("public void mdfGetReferencesInternal(java.util.Map<String, Object> theElements)");

		sblock();

        if (!delegatesToSuper)
        {
    		sif("mdfIsRemoved()");
            line("return;");
            eif();
        }

        // handle associations
		Iterator iter = otherEnds.iterator();
		while (iter.hasNext())
		{
			AssociationEnd other = (AssociationEnd) iter.next();
			String otherAccess = _jmi.genName(other);
			String refName = getRefNameFullyQualified(other);

			if (refName == null)
			{
				refName = ""+ _jmi.type((Association)other.getContainer()) +"."+getName(other);
				if(_jmi.isMulti(other)) {
					line ("// theElements.put(\""+refName+"\" , ((" + MDFListImpl.class.getCanonicalName()+") " + _jmi.getter(otherAccess) + ").internalGetList());");
				} else {
					line ("// theElements.put(\""+refName+"\" , " + _jmi.getterInternal(otherAccess) + ");");
				}
			}
			else
			{
                _jmi.genName(other);
                line ("// (collection) ID: " + _jmi.genCollectionId(other));
                if(_jmi.isMulti(other)) {
					line ("theElements.put(\""+refName+"\" , ((" + MDFListImpl.class.getCanonicalName()+") " + _jmi.getter(otherAccess) + ").internalGetList());");
				} else {
					line ("theElements.put(\""+refName+"\" , " + _jmi.getterInternal(otherAccess) + ");");
				}
			}
		}

        // handle composite classes
        iter = attributes.iterator();
		while (iter.hasNext())
		{
			Attribute attr = (Attribute) iter.next();
            boolean isReferenceProxy = attr.getType() instanceof MofClass;
            if (isReferenceProxy)
            {
                _jmi.genName(attr);
                String refName = _jmi.getFullyQualifiedName(attr);
                line("theElements.put(\""+refName+"\" , " + _jmi.accessor(attr) + "); // todo: check if this Attribute is correct here");
            }
		}

        line("super.mdfGetReferencesInternal(theElements);");
		eblock();
	}

    /**
     * Only multi-valued features get cases, returning the element class. Single-valued and unknown
     * names leave the switch and either reach super or throw IllegalArgumentException, with no
     * file-class exception here.
     */
    public void generateMDFGetFeatureElementType()
	{
		line("public Class mdfGetFeatureElementType(String k)");
		sblock();

		if (!_allAttributes.isEmpty() || !_allOtherEnds.isEmpty())
		{
			line("switch(k)");
			sblock();

			Iterator iter = _allAttributes.iterator();
			while (iter.hasNext())
			{
				Attribute attr = (Attribute) iter.next();
				String fieldName = getName(attr);
				if (_jmi.isMultiple(attr))
				{
					line("case \"" + fieldName + "\":");
					indent();
					line("return " + _jmi.type(attr.getType()) + ".class;");
					unindent();
				}
			}

			iter = _allOtherEnds.iterator();
			while (iter.hasNext())
			{
				AssociationEnd other = (AssociationEnd) iter.next();
				_jmi.genName(other);
				String refName = getRefName(other);

				if (_jmi.isMultiple(other))
				{
					line("case \"" + refName + "\":");
					indent();
					line("return " + _jmi.type(other.getType()) + ".class;");
					unindent();
				}
			}

			eblock();
		}

		if (delegatesToSuper)
		{
			line("return super.mdfGetFeatureElementType(k);");
		}
		else
		{
			line("throw new IllegalArgumentException(k);");
		}

		eblock();
	}


	/**
	 * Single-valued features return their own class, multi-valued ones a collection interface, and
	 * internal attributes String.class.
	 */
	public void generateMDFGetFeatureType()
	{
		line("public Class mdfGetFeatureType(String k)");
		sblock();

		if (!_allAttributes.isEmpty() || !_allOtherEnds.isEmpty())
		{
			line("switch(k)");
			sblock();

			Set internalAttrs = new HashSet(MDFObjectImpl.INTERNAL_ATTRIBUTES);

			Iterator iter = _allAttributes.iterator();
			while (iter.hasNext())
			{
				Attribute attr = (Attribute) iter.next();
				String fieldName = getName(attr);
				if (internalAttrs.contains(fieldName))
				{
					continue;
				}
				line("case \"" + fieldName + "\":");
				indent();
				if (upper(attr) == 1)
				{
					sline("return ");
					String returnType = isInnerDataType(attr) ?
							_jmi.typeInnerDataType( (DataType) attr.getType()) :
							_jmi.type(attr.getType());
					print(returnType);
					println(".class;");
				}
				else
				{
					String bagType = null;

					// Ordered is tested first, so an ordered and unique attribute yields
					// java.util.List; unordered unique gives Set; anything else gives Collection.
					if (attr.getMultiplicity().isOrdered())
					{ // multi
						bagType = "java.util.List";
					}
					else if (attr.getMultiplicity().isUnique())
					{
						bagType = "java.util.Set";
					}
					else
					{
						bagType = "java.util.Collection";
					}

					line("return " + bagType + ".class;");
				}
				unindent();
			}

			for ( String fieldName : MDFObjectImpl.INTERNAL_ATTRIBUTES)
			{
				line("case \"" + fieldName + "\": ");
				indent();
				line("return String.class;");
				unindent();
			}


			iter = _allOtherEnds.iterator();
			while (iter.hasNext())
			{
				AssociationEnd other = (AssociationEnd) iter.next();
				_jmi.genName(other);
				String refName = getRefName(other);

				line("case \"" + refName + "\":");
				indent();

				if (upper(other) == 1)
				{
					line("return " + _jmi.type(other.getType()) + ".class;");
				}
				else
				{
					String bagType = null;
					if (isOrdered(other))
					{ // multi
						bagType = "java.util.List";
					}
					else if (isUnique(other))
					{
						bagType = "java.util.Set";
					}
					else
					{
						bagType = "java.util.Collection";
					}

					line("return " + bagType + ".class;");
				}
				unindent();
			}

			eblock();
		}

		// Unknown names throw for ordinary classes but reach the base class for file and
		// delegating classes.
		if (delegatesToSuper || fileClass)
		{
			line("return super.mdfGetFeatureType(k);");
		}
		else
		{
			line("throw new IllegalArgumentException(k);");
		}
		eblock();
	}

	/**
	 * Written only for delegating classes. It lists the attributes and referenced ends of the
	 * class and all supertypes, without the one-sided ends generate() adds, and maps each name to
	 * a namespace URI.
	 */
	private void generateNsUriOfFeature()
	{
		Set<ModelElement> elements = new TreeSet<ModelElement>(new ModelElementComparator());

		Set supersInclChild = new HashSet();
		supersInclChild.add(thisCls);
		GenMM.getAllSupertypes(thisCls, supersInclChild);
		Iterator i = supersInclChild.iterator();
		while (i.hasNext())
		{
			MofClass oneSuper = (MofClass) i.next();
			for(Object part : oneSuper.getContents())
			{
				if (part instanceof Attribute)
				{
					elements.add((Attribute)part);
				}
				else if (part instanceof Reference)
				{
					Reference refs = (Reference) part;
					elements.add(refs.getReferencedEnd());
				}
			}
		}

		override();
		line("public String mdfGetNSUriOfFeature(String feature)");
		sblock();
		line("switch(feature)");
		sblock();

		Iterator iter = elements.iterator();
		while (iter.hasNext())
		{
			ModelElement element = (ModelElement) iter.next();
			String fieldName = getName(element);

			// Features tagged INTERNAL get no case and end up in the default branch, which throws.
			if (_generator.hasTag(element, MDFTag.INTERNAL))
			{
				continue;
			}
			line("case \"" + fieldName + "\":");
			indent();
			sline("return ");

			String uri = null;
			if (element instanceof Attribute) {
				// An attribute's URI comes from the class that contains it, while an end's URI
				// comes from the class it points to.
				uri = MDFObjectUtil.getNsURI((MofClass)element.getContainer());

			} else {
				uri = MDFObjectUtil.getNsURI((MofClass)((AssociationEnd)element).getType());
			}
			// A missing URI is emitted as the literal null, so the generated method returns null
			// for that feature instead of throwing.
			if (uri != null) {
				print("\"" + uri + "\"");
			}  else {
				print("null");
			}
			println(";");
			unindent();
		}

		line("default:");
		indent();
		line("throw new "+IllegalArgumentException.class.getCanonicalName()+"(feature);");
		unindent();

		eblock();
		eblock();
	}

}
