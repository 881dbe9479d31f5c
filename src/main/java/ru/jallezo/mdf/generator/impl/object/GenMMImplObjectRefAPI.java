/*
 * Emits the Java source of a model class's reflective methods: refGetValue and refSetValue, which
 * compare the feature's qualified name with each of the class's own attributes and references,
 * plus refGetClass. generate() reaches rootAbstractMethods whether or not the class has
 * supertypes. Each generated method tests features in the order of getContents() and hands any
 * unmatched feature to the superclass implementation. Attributes tagged INTERNAL get no branch in
 * either method. Output goes through the inherited line and block helpers, so the order of calls
 * is the order of the generated text.
 */
package ru.jallezo.mdf.generator.impl.object;

import java.util.Iterator;
import java.util.List;

import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;
import javax.jmi.model.Reference;

import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.impl.CommonState;
import ru.jallezo.mdf.generator.impl.GenMMImplObject;

/**
 * Класс отвечает за генерацию методов refGetValue, refSetValue и refGetClass для Reflective API.
 */
public class GenMMImplObjectRefAPI extends GenMMImplObject {
	
	public GenMMImplObjectRefAPI(CommonState st, MofClass thisCls) {
		super(st, thisCls);
	}

	public void generate() {
		List superTypes = superTypes(thisCls);
		// Both branches end in rootAbstractMethods, so root and derived classes get the same
		// methods.
		if (superTypes.size() == 0) {
			rootAbstractMethods();
		} else {
			generateInheritedMethods();
		}
	}

	/**
	 * Output order is refGetValue, refSetValue, whatever refFeaturedMethods writes, then
	 * refGetClass.
	 */
	private void rootAbstractMethods() {
		generateRefGetValue();
		generateRefSetValue();
		refFeaturedMethods(thisCls);
		generateEmptyMethods();
		generateRefGetClass();
	}

	/**
	 * Writes nothing, so this call adds no text to the output.
	 */
	private void generateEmptyMethods() {
		generateNothing();
	};

	/**
	 * если попробовать понять этот метод.... то получится it does nothing.
	 */
	private void generateNothing() {
	}

	private void generateRefGetClass() {
		line("public "+REF_CLASS+" refGetClass()");
		sblock();
		// The generated method looks the metaclass up only while _metaClass is null and reuses the
		// cached value afterwards; for interface Foo in package p the lookup key is
		// p.FooClass.class.
		sif("_metaClass == null");
		line("_metaClass = ("+MDF_CLASS+")repository.getMetaObject( " 
				+ _jmi.javaInterfacePackage(thisCls.getContainer()) + "."
				+ _jmi.nameOfInterface(thisCls) + "Class.class );");
		eif();
		line("return _metaClass;");
		eblock();
	}

	private void generateReferenceSetter(Reference ref) {
		// Each setter is one branch of an else-if chain keyed on the qualified-name check.
		pelseIf(MDF_BASE_OBJECT_IMPL + ".checkQualifiedName( feature, "
				+ _jmi.getQualifiedNameAsParamList(ref) + " )");
		// A multi-valued reference is filled through collectionSetting on the collection its
		// getter returns; a single one is cast to the referenced type and passed to the setter.
		if (_jmi.isMultiple(ref)) {
			line("collectionSetting("+ _jmi.getter(_jmi.genName(ref.getReferencedEnd()))
					+ ", (java.util.Collection)value);");
		} else {
			line(_jmi.setter(_jmi.genName(ref.getReferencedEnd()),
					"(" + _jmi.type(ref.getType()) + ") value")+";");
		}
		eif();
		// Leaves "else " open so the next feature's branch, or the closing block that calls super,
		// attaches to it.
		sline("else ");
	}

	private void generateAttributeSetter(Attribute attr) {
		pelseIf(MDF_BASE_OBJECT_IMPL + ".checkQualifiedName( feature, "
				+ _jmi.getQualifiedNameAsParamList(attr) + " )");
		// Same shape as the reference case, but a single-valued attribute is written through its
		// mutator instead of a setter.
		if (_jmi.isMultiple(attr))
			line("collectionSetting("+_jmi.getter(_jmi.genName(attr))
				+", (java.util.Collection)value);");
		else
			line(_jmi.mutator(attr, "(" + _jmi.type(attr) + ") value")+";");
		eif();
		sline("else ");
	}

	private void generateRefSetValue() {
		line("public void refSetValue(" + REF_OBJECT + " feature, Object value)");
		sblock();
		// Starts the line that the first branch, or the final else block when no feature
		// qualifies, continues.
		sline();
		for (Iterator contents = thisCls.getContents().iterator(); contents
				.hasNext();) {
			Object o = contents.next();
			if (isInstanceLevelAttribute(o)) {
				Attribute a = (Attribute) o;
				if (_generator.hasTag(a, MDFTag.INTERNAL))
					continue;
				generateAttributeSetter(a);
			} else if (o instanceof Reference) {
				Reference ref = (Reference) o;
				generateReferenceSetter(ref);
			}
		}
		println();
		// Runs when no qualified-name check matched, passing the feature to the superclass.
		sblock();
		line("super.refSetValue( feature, value  );");
		eblock();
		eblock();
	}

	private void generateRefGetValue() {
		line("public Object refGetValue(" + REF_OBJECT + " feature)");
		sblock();
		for (Iterator contents = thisCls.getContents().iterator(); contents
				.hasNext();) {
			Object o = contents.next();
			if (isInstanceLevelAttribute(o)) {
				Attribute a = (Attribute) o;
				if (_generator.hasTag(a, MDFTag.INTERNAL))
					continue;
				sif(MDF_BASE_OBJECT_IMPL + ".checkQualifiedName( feature, "
						+ _jmi.getQualifiedNameAsParamList(a) + ")");
				// Dual types return accessorObject when single-valued and the plain accessor when
				// a collection; every other type is boxed so a primitive comes back as an Object.
				if (_jmi.isDualType(a.getType()) && !_jmi.isCollection(a)) {
					line("return " + _jmi.accessorObject(a)+";");
				} else if (_jmi.isDualType(a.getType()) && _jmi.isCollection(a))
					line("return " + _jmi.accessor(a)+";");
				else {
					line("return " + convertExpressionToAutoBoxedObject(a.getType(), _jmi.accessor(a))+";");
				}
				eif();
			}
			// A plain if rather than else, but an element cannot be both an Attribute and a
			// Reference, so at most one branch is emitted per element.
			if (o instanceof Reference) {
				Reference r = (Reference) o;
				sif(MDF_BASE_OBJECT_IMPL + ".checkQualifiedName( feature, "
						+ _jmi.getQualifiedNameAsParamList(r)+")");
				line("return "+_jmi.accessor(r)+";");
				eif();
			}
		}
		// Reached only when no feature of this class matched.
		line("return super.refGetValue(feature);");
		eblock();
	}


	private void generateInheritedMethods() {
		rootAbstractMethods();
	}

}
