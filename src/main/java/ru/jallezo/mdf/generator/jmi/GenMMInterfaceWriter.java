/*
 * Turns a MOF/JMI metamodel into Java source text: interface declarations for attributes and
 * references, relation-info constants, navigation methods, and string expressions that convert
 * between boxed objects and primitive values. All output goes through the writer methods inherited
 * from GenMMWriter (line, sline, println, sblock/eblock, sif/eif), so each generator method
 * appends to the file being written in the order it is called. Type names, accessor names and tag
 * values come from the JMIUtil held in the static _jmi field. Lazy features and tags are looked up
 * through _generator. Within one element the call order fixes the member order: generateAttribute
 * writes the constant, then accessors, mutators and the unit getter, while generateReference
 * writes the constant, then the relation-info constant, then accessors.
 */
package ru.jallezo.mdf.generator.jmi;

import vellavex.log.Log;

import com.elredor.generalStore.model.GOutOfBoundsException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.DataType;
import javax.jmi.model.Import;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Namespace;
import javax.jmi.model.Parameter;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKind;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;
import javax.jmi.model.Tag;
import javax.jmi.model.TypedElement;
import javax.jmi.reflect.NotFoundException;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFFeatured;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFPackage;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.GenMMWriter;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.impl.CommonState;
import ru.jallezo.mdf.impl.MDFAssociationImpl;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFComplexTypeRelationInfo;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFRelationInfo;
import ru.jallezo.mdf.impl.MDFStructImpl;
import ru.jallezo.mdf.impl.XMI11MOF13ReaderDOM;

/**
 * Most helpers return Java source fragments as strings for callers to splice in. The generate* and
 * gen* methods write complete declarations or statements straight to the output.
 */
public class GenMMInterfaceWriter extends GenMMWriter {
    public static final String PRIV_METH = "private static final Method ";
    public static final String REF_OBJECT = RefObject.class.getName();
    public static final String OBJECT = "Object";
    public static final String REF_CLASS = RefClass.class.getName();
    public static final String MOF_CLASS = MofClass.class.getName();
    public static final String ASC_END = AssociationEnd.class.getName();
    public static final String REF_PACKAGE = RefPackage.class.getName();
    public static final String MDF_CLASS = MDFClass.class.getName();
    public static final String MDF_OBJECT = MDFObject.class.getName();
    public static final String MDF_PACKAGE = MDFPackage.class.getName();
    public static final String PUB_FIN = "public final ";
    public static final String REF_STRUCT = RefStruct.class.getName();
    public static final String REF_ENUM = RefEnum.class.getName();
    public static final String MDF_STRUCT_IMPL = MDFStructImpl.class.getName();
    public static final String REF_ASSOCIATION = RefAssociation.class.getName();
    public static final String MDF_BASE_OBJECT_IMPL = MDFBaseObjectImpl.class.getName();
    /**
     * Used as the throws clause text of generated declarations, e.g. "throws
     * javax.jmi.reflect.NotFoundException".
     */
    public static final String THROWS_NOT_FOUND =
        "throws " + NotFoundException.class.getName();
    /**
     * Static, so it is shared by every writer instance. Each call to the four-argument constructor
     * replaces it for all writers, including those built from a CommonState.
     */
    public static JMIUtil _jmi = null;
    public static final String FLAG_BLOCK_NAME = "_flagBlock";
    public static int FLAG_BLOCK_SIZE = 8;

    /**
     * Besides setting up the output file through the superclass, this stores jmiUtil in the shared
     * static field. Almost every method below dereferences that field.
     */
    public GenMMInterfaceWriter(GenMM generator, String packageName, String sourceFileName, JMIUtil jmiUtil) throws IOException {
        super(generator, packageName, sourceFileName);
        _jmi = jmiUtil;
    }

    /**
     * Does not touch _jmi, so a writer built this way relies on an earlier four-argument
     * construction having set it.
     */
    public GenMMInterfaceWriter(CommonState state) {
        super(state);
    }

    /**
     * A data type nested in a class counts as inner. dataTypeInterfacePackage then takes the
     * package of the class's container instead of the type's own container.
     */
    public boolean isDataTypeInner(DataType dt) {
        return dt.getContainer() instanceof MofClass;
    }

    /**
     * Scans the owning association's contents in order and returns the first AssociationEnd that
     * is not e, compared by identity. With the usual two ends this is the other end. If no other
     * end exists, the model is rejected with a RuntimeException.
     */
    public AssociationEnd oppositeEnd(AssociationEnd e) {
        for (Iterator it = ((Association)e.getContainer()).getContents().iterator(); it.hasNext();) {
            Object item = it.next();
            if (item instanceof AssociationEnd && item != e)
                return (AssociationEnd)item;
        }

        throw new RuntimeException ("bad model, association only with one end.");
    }

    /**
     * Both branches pass the JMIUtil-generated name to the String overload of vname.
     */
    public String vname(ModelElement e) {
        if (e instanceof AssociationEnd)
            return vname(_jmi.genName(e));
        else
            return vname(_jmi.genName(e));
    }

    /**
     * Returns the generated-code expression that reads the element's current value. Lazy
     * attributes, references and ends are fetched from the repository. Composite ends read the
     * _mdfElementOwner field, and everything else reads its own field.
     */
    public String vnameValue(ModelElement e) throws GGenException{
        if (e instanceof TypedElement){
            if (_generator.isLazyFeature((TypedElement)e)){
                if (e instanceof Attribute){
                    Attribute a = (Attribute)e;
                    // The initial value is passed to getLazyFeature as the default the repository
                    // uses when the feature was never loaded.
                    CharSequence initValueExprBuilder = GenMM.getInitialValueAsAssignmentRHS(a, a.getInitialValue(), _jmi, this);
                    StringBuilder expressionBuilder = new StringBuilder();
                    expressionBuilder.append("repository.getLazyFeature(");
                    expressionBuilder.append(NameUtil.getConstantName(a.getName()));
                    expressionBuilder.append(", this, ");
                    expressionBuilder.append(initValueExprBuilder);
                    expressionBuilder.append(")");
                    // staticEnums=true means numeric and boolean types are not unboxed here; only
                    // reference types get a cast. For an Integer attribute the result is the bare
                    // repository.getLazyFeature(...) call.
                    return convertObjectToExpression(a.getType(), expressionBuilder.toString(), true);
                }else if (e instanceof Reference){
                    return lazyFeatureExpression(((Reference)e).getReferencedEnd());
                }else if (e instanceof AssociationEnd){
                    return lazyFeatureExpression((AssociationEnd)e);
                }
            }
            // In MOF the end marked composite is the owning side, so its value in the generated
            // object is the element owner rather than a field of its own. The test is made only
            // after the lazy branches, so lazy composite ends are still fetched from the
            // repository.
            if ((e instanceof AssociationEnd) && isComposite((AssociationEnd)e))
                return "_mdfElementOwner";
        }
        return vname(e);
    }

    /**
     * Builds the repository.getLazyFeature call for an association end. Single-valued ends pass
     * only the end's constant and this. Multi-valued ends also pass the type-of flag of the
     * opposite end, collection ids, constants, this end's uniqueness and the opposite end's
     * composite flag.
     */
    private String lazyFeatureExpression(AssociationEnd thisEnd){
        if (_jmi.isMulti(thisEnd)){
            StringBuilder exprBuilder = new StringBuilder();
            exprBuilder.append("repository.getLazyFeature(");
            AssociationEnd oppositeEnd = _jmi.oppositeEnd(thisEnd);
            boolean isTypeOf = isTypeOf(oppositeEnd);
            exprBuilder.append("this, " + isTypeOf + ", ");
            // The opposite end's collection id and qualified constant are only added when that end
            // is navigable. Non-navigable opposites give a shorter argument list: this, typeOf,
            // id, CONST, unique, composite.
            if (oppositeEnd.isNavigable()){
                // The returned name is discarded here.
                _jmi.genName(oppositeEnd);
                String oppositeCollectionID = _jmi.genCollectionId(oppositeEnd);
                String targetPkgName  = _jmi.javaInterfacePackage(thisEnd.getType().getContainer());
                String targetIfName   = _jmi.nameOfInterface(thisEnd.getType());
                // The opposite end's constant is qualified by the target interface: the Java
                // package this end's type is written into, then the interface name.
                String targetPkg      = targetPkgName + "." + targetIfName;
                // For example, a unique end whose navigable opposite is not composite yields
                // repository.getLazyFeature(this, false, <id>, <CONST>, <oppositeId>,
                // <pkg>.<Iface>.<OPP_CONST>, true, false).
                exprBuilder.append(_jmi.genCollectionId(thisEnd) +  ", " + NameUtil.getConstantName(_jmi.getName(thisEnd)) + ", " + oppositeCollectionID + ", " + targetPkg + "." + NameUtil.getConstantName(_jmi.getName(oppositeEnd)) + ", " + isUnique(thisEnd) + ", " + isComposite(oppositeEnd));
            }else{
                exprBuilder.append(_jmi.genCollectionId(thisEnd) + ", " + NameUtil.getConstantName(_jmi.getName(thisEnd)) + ", " + isUnique(thisEnd) + ", " + isComposite(oppositeEnd));
            }
            exprBuilder.append(")");
            return exprBuilder.toString();
        }else{
            StringBuilder exprBuilder = new StringBuilder();
            exprBuilder.append("repository.getLazyFeature(");
            exprBuilder.append(NameUtil.getConstantName(thisEnd.getName()));
            exprBuilder.append(", this");
            exprBuilder.append(")");
            return exprBuilder.toString();
        }
    }

    /**
     * Unlike vnameValue, a lazy multi-valued end reads the raw value through
     * getLazyValueOfMultiFeature, with only the constant and this as arguments and no collection
     * ids.
     */
    public String vnameInternalValue(AssociationEnd e) {
        if (_generator.isLazyFeature(e)){
            StringBuilder exprBuilder = new StringBuilder();
            if (_jmi.isMulti(e)){
                exprBuilder.append("repository.getLazyValueOfMultiFeature(");
            }else{
                exprBuilder.append("repository.getLazyFeature(");
            }
            exprBuilder.append(NameUtil.getConstantName(e.getName()));
            exprBuilder.append(", this");
            exprBuilder.append(")");
            return exprBuilder.toString();
        }

        if (isComposite(e))
            return "_mdfElementOwner";
        else
            return vname(e);
    }

    /**
     * Only single-valued ends can be written with one setLazyFeature call. A multi-valued end is
     * reported as a GGenException naming the end and its type.
     */
    private String lazyAssignmentExpression(AssociationEnd e, String valueExpr) throws GGenException{
        if (_jmi.isMulti(e)){
            throw new GGenException("Cannot generate assignment-expression for multiple associatione end \"" + e.getName() + "\" of meta-class \"" + e.getType().getName() + "\"");
        }
        StringBuilder exprBuilder = new StringBuilder();
        exprBuilder.append("repository.setLazyFeature(");
        exprBuilder.append(NameUtil.getConstantName(e.getName()));
        exprBuilder.append(", this,");
        exprBuilder.append(valueExpr);
        exprBuilder.append(")");
        return exprBuilder.toString();
    }

    /**
     * Returns the statement text that stores sAssgn. Lazy features go through setLazyFeature, and
     * composite association ends go through mdfSetElementOwner or become a Java comment. Any other
     * element becomes a plain field assignment, "<field> = <value>".
     */
    public String vnameAssignment(ModelElement e, String sAssgn, boolean withCompositeCheck) throws GGenException{
        if (e instanceof TypedElement){
            if (_generator.isLazyFeature((TypedElement)e)){
                if (e instanceof Attribute){
                    Attribute a = (Attribute)e;
                    // The initial value is appended after the new value as the last setLazyFeature
                    // argument, e.g. repository.setLazyFeature(CONST, this, v,<init>).
                    CharSequence initValueExprBuilder = GenMM.getInitialValueAsAssignmentRHS(a, a.getInitialValue(), _jmi, this);
                    StringBuilder expressionBuilder = new StringBuilder();
                    expressionBuilder.append("repository.setLazyFeature(");
                    expressionBuilder.append(NameUtil.getConstantName(a.getName()));
                    expressionBuilder.append(", this, ");
                    expressionBuilder.append(sAssgn);
                    expressionBuilder.append(",");
                    expressionBuilder.append(initValueExprBuilder);
                    expressionBuilder.append(")");
                    return expressionBuilder.toString();
                }else if (e instanceof Reference){
                    return lazyAssignmentExpression(((Reference)e).getReferencedEnd(), sAssgn);
                }else if (e instanceof AssociationEnd){
                    return lazyAssignmentExpression((AssociationEnd)e, sAssgn);
                }
            }
            // Only an AssociationEnd reaches this branch; a composite Reference falls through to
            // the plain field assignment below.
            if ((e instanceof AssociationEnd) && isComposite((AssociationEnd)e)) {
                if (withCompositeCheck)
                {
                    AssociationEnd oppositeEnd = _jmi.oppositeEnd((AssociationEnd)e);
                    // The relation info is taken from the opposite end towards e, so the owner
                    // link is set with the relation seen from the owner's side.
                    return "mdfSetElementOwner(" + sAssgn + ","+_jmi.getRelationInfoFullyQualified(oppositeEnd, (AssociationEnd)e)+")";
                }
                else {
                    // Returning a line comment turns the caller's emitted statement into a no-op
                    // comment. The owner is then expected to be set by a separate
                    // mdfSetElementOwner call.
                    return "//composite parent is set in mdfSetElementOwner";        //TODO: avoid empty line ?
                }
            }
        }
        return vname(e) + " = "+sAssgn;
    }

    /**
     * Emits a guard into the generated method that throws NullPointerException when the named
     * parameter is null.
     */
    public void nullPointerExceptionControl(String paramName) {
        sif(paramName + " == null");
        line("throw new NullPointerException();");
        eif();
    }

    /**
     * Emits an early return of ret when obj is not an MDFObject. The canonical name is used so
     * that the instanceof test compiles as source.
     */
    public void mdfInstance(String obj, String ret) {
        sif ("!(" + obj + " instanceof " + MDFObject.class.getCanonicalName() + ")");
        line("return " + ret + ";");
        eif();
    }

    /**
     * Add check for upper bounds.
     * @param ae association end
     */
    public void upperBoundsControl(AssociationEnd ae) {
        // A MOF upper bound of -1 means unbounded, so only positive bounds emit a check. Zero
        // cannot hold any element and is rejected as an illegal model. The emitted code refers to
        // a list and a checkUpperBound flag that the enclosing generated method must declare.
        int max = ae.getMultiplicity().getUpper();

        if ( max == 0 ) {
            throw new JMIIllegalModelException("illegal upper-bounds 0 for " + _jmi.implType(ae.getType()));
        }

        if ( max > 0 ) {
            // With max 3, the check throws when the list already holds 3 elements, i.e. before a
            // fourth is added.
            line("if( checkUpperBound && list.size() >= " + max + ")" );
            sblock();
            line("throw new " + GOutOfBoundsException.class.getName() + "(\"\", this, " + max + ");");
            eblock();
        }
    }

    /**
     * Prefers the name of the primary reference on the end. Without one, it falls back to
     * "<association type>.<end name>".
     */
    public String getRefName(AssociationEnd ae){
        Reference ref = _jmi.primaryReferenceTo(ae);
        if (ref!=null){
            return this.getName(ref);
        }
        return _jmi.type((Association)ae.getContainer()) + "." + getName(ae);
    }

    /**
     * Returns "<fully qualified class>.<reference name>" or null, so callers must handle null. A
     * navigable end without a reference is only logged as a warning; a non-navigable one returns
     * null silently.
     */
    public String getRefNameFullyQualified(AssociationEnd ae) {
        String refName = null;

        Reference ref = _jmi.primaryReferenceTo(ae);
        if (ref != null) {
            MofClass cls = (MofClass)ref.getContainer();
            String fq = _jmi.getFullyQualifiedName(cls);
            refName = fq  + "." + getName(ref);
        }
        else if (ae.isNavigable()){
            StringBuilder message = new StringBuilder("in association:").append(_jmi.type((Association)ae.getContainer()))
                                            .append(" AssociationEnd:").append(this.getName(ae)).append(" has no reference.");
            Log.warning("no role on associationEnd: " + message, new Object[]{});
        }

        return refName;
    }

    /**
     * Dispatches on the element kind to read its multiplicity. Any other TypedElement kind throws
     * a RuntimeException without a message.
     */
    public boolean isOrdered(TypedElement e) {
        if(e instanceof AssociationEnd) {
            return isOrdered(((AssociationEnd) e).getMultiplicity());
        } else if (e instanceof StructuralFeature) {
            return isOrdered(((StructuralFeature) e).getMultiplicity());
        } else if (e instanceof Parameter) {
            return isOrdered(((Parameter) e).getMultiplicity());
        } else {
            throw new RuntimeException();
        }
    }

    protected boolean isOrdered(MultiplicityType mt) {
        return mt.isOrdered();
    }

    /**
     * Unlike isOrdered, Parameters are not accepted here and throw.
     */
    public boolean isUnique(TypedElement e) {
        if (e instanceof StructuralFeature) {
            return isUnique(((StructuralFeature) e).getMultiplicity());
        } else if (e instanceof AssociationEnd) {
            return isUnique(((AssociationEnd) e).getMultiplicity());
        } else {
            throw new RuntimeException();
        }
    }

    protected boolean isUnique(MultiplicityType mt) {
        return mt.isUnique();
    }

    protected boolean isChangeable(StructuralFeature sf) {
        return sf.isChangeable();
    }

    /**
     * An attribute without a type stops generation with its name and XMI id in the message.
     */
    public void generateAttribute(Attribute a) throws GGenException {
        Classifier dt = a.getType();

        if (dt == null){
           String msg = MessageFormat.format("Untyped Attribute {0} with XMIID {1}", new Object[]{a.getName(), a.getXMIID()});
           throw new GGenException(msg);
        }

        MultiplicityType mt = a.getMultiplicity();
        String scalar;
        // A data type declared in the attribute's own class is named through typeInnerDataType,
        // because it is written as a nested type.
        if (isInnerDataType(a)) {
            scalar = _jmi.typeInnerDataType((DataType) dt);
        } else {
            scalar = _jmi.type(dt);
        }

        // The constant name is derived from the attribute name, and a Java identifier cannot start
        // with a digit. Such attributes still get their accessors, only without the name constant.
        if (!NameUtil.isDigit(a.getName().charAt(0)))
           line("public static final String " + NameUtil.getConstantName(a.getName()) + " = \"" + a.getName() + "\";");

        // Accessors come before mutators, and the unit getter comes last, which fixes the
        // declaration order in the generated interface.
        generateAttrAccessor(a, mt, scalar);
        generateAttrMutator(a, mt, scalar);

        generateUnitOf(a);
    }

    /**
     * Looks only for the first tag whose id is "unit". The tag's values are not read; its presence
     * alone adds the unitOf<Name>() declaration.
     */
    private void generateUnitOf(Attribute a) {
       Tag unitTag = null;
       for (Iterator it = a.getTag().iterator(); it.hasNext(); ) {
          Tag tag = (Tag) it.next();
          if ("unit".equals(tag.getTagId())) {
             unitTag = tag;
             break;
          }
       }
       if (unitTag != null) {
          line("// generated by " + this.getClass().getSimpleName() + "#generateUnitAccessor");
          StringBuilder sb = new StringBuilder();
          sb.append("public String unitOf").append(NameUtil.uname(a.getName())).append("();");
          line(sb.toString());
       }
    }

    public final boolean isInnerDataType(Attribute a) {
        Classifier dt = a.getType();

        // The type must be a DataType declared in the same class that holds the attribute; a data
        // type declared in a package does not count.
        if (dt instanceof DataType &&
            dt.getContainer() == a.getContainer())
            return true;
        else
            return false;
    }

    /**
     * Writes the name constant, the relation-info constant for the referenced end, and then the
     * accessor declarations, in that order.
     */
    public void generateReference(Reference r) {
        MultiplicityType mt = r.getMultiplicity();
        AssociationEnd ae = r.getReferencedEnd();
        Classifier c = ae.getType();
        String st = _jmi.type(c);

        // The constants are named after the referenced end, as the implementation classes refer to them.
        if (!NameUtil.isDigit(r.getName().charAt(0)))
           line("public static final String " + NameUtil.getConstantName(getName(ae)) + " = \"" + r.getName() + "\";");

        generateRelationInfo(ae);

        // A single-valued reference gets a getter. It gets a setter only when the referenced
        // association end is changeable; the Reference's own changeability is not consulted.
        if (mt.getUpper() == 1) {
            writeComment(r);
            line("public " + st + " " + _jmi.accessor(r) + ";");

            if (ae.isChangeable()) {
                writeComment(r);
                line("public void " + _jmi.setterName(getName(r)) + "(" + st + " newValue);");
            }
        } else if (_jmi.isMultiple(r)) {
            MofClass pContainer = (MofClass) r.getContainer();
            String comment = "";
            // If a supertype already declares a reference with this name, the collection getter is
            // still written but prefixed with a line comment, so it does not redeclare the
            // inherited method. A warning is logged as well.
            if (hasReferenceInSupertypes(pContainer.getSupertypes(), r.getName())) {
                comment = "// (defined in super-class) ";
                Log.warning("Reference {0} already exists in super-class.", new Object[]{
                                                 r.getName()
                });
            }

            // The collection interface is chosen from the referenced end's multiplicity, so
            // ordering and uniqueness follow the association rather than the reference.
            MultiplicityType otherMult = r.getReferencedEnd().getMultiplicity();

            writeComment(r);
            line(comment + "public " + _jmi.javaCollectionInterface(st, otherMult) + " " + _jmi.accessor(r) + ";");
        } else
            throw new RuntimeException("r.getName() == " + r.getName() + "; lower = " + mt.getLower() + ";  upper = " + mt.getUpper());
    }

    /**
     * Generates relation info constructor call.
     *
     * @param thisEnd
     *           the end a reference (or, without one, the implementation) of the opposite end's type holds
     */
    protected void generateRelationInfo(AssociationEnd thisEnd) {
        // Builds a short bitmask from both ends: TO_TARGET_* bits describe thisEnd, and
        // TO_SOURCE_* bits describe the opposite end. Each set bit also appends its name to a
        // readable trace that is written as a comment above the constant.
        AssociationEnd otherEnd = _jmi.oppositeEnd(thisEnd);

        short flags = 0;
        StringBuffer comment = new StringBuffer();

        boolean isComplex = false;
        Set<MofClass> complexTypes = null;

        if (_jmi.isMulti(thisEnd)){
            flags |= MDFRelationInfo.TO_TARGET_IS_MULTIPLE;
            appendSeparated(comment, "TO_TARGET_IS_MULTIPLE");
        }
        if (_jmi.isOrdered(thisEnd)){
            flags |= MDFRelationInfo.TO_TARGET_IS_ORDERED;
            appendSeparated(comment, "TO_TARGET_IS_ORDERED");
        }
        if (_generator.hasTag(thisEnd, MDFTag.REQUIRES_SHARED_LOCK)){
            flags |= MDFRelationInfo.TO_TARGET_IS_REQUIRES_SHARED_LOCK;
            appendSeparated(comment, "TO_TARGET_IS_REQUIRES_SHARED_LOCK");
        }
        if (isComposite(thisEnd)){
           flags |= MDFRelationInfo.TO_TARGET_IS_COMPOSITE;
           appendSeparated(comment, "TO_TARGET_IS_COMPOSITE");
        }
        // For a type-of end, the relation must know at runtime which concrete classes are complex
        // types. The candidates are the end type and its subtypes tagged COMPLEX_TYPE.
        if (_generator.hasTag(thisEnd, MDFTag.TYPE_OF)){
           flags |= MDFRelationInfo.TO_TARGET_IS_TYPE_OF;
           appendSeparated(comment, "TO_TARGET_IS_TYPE_OF");

           MofClass endType = (MofClass)thisEnd.getType();
           // getAllSubTypes does not descend below a rejected subtype. A tagged class reachable
           // only through an untagged subtype is therefore not collected.
           Set<MofClass> subTypes = getAllSubTypes(endType, new ITypesFilter(){
               @Override
               public boolean shouldAddType(MofClass mc) {
                   return _generator.hasTag(mc, MDFTag.COMPLEX_TYPE);
               }
           });
           // Remove me from set if I'm not complex-type at all.
           if (!_generator.hasTag(thisEnd.getType(), MDFTag.COMPLEX_TYPE))
               subTypes.remove(thisEnd.getType());

           // The trace label is SOURCE_IS_COMPLEX_TYPE for both ends; no flag bit is set for it.
           // Complexity is carried by the evaluator class chosen below.
           if (!subTypes.isEmpty()){
                appendSeparated(comment, "SOURCE_IS_COMPLEX_TYPE");
                isComplex = true;
                complexTypes = subTypes;
           }
        }
        if (_generator.hasTag(thisEnd, MDFTag.IGNORE_LOCK_STATE_FOR_REMOVE)){
            flags |= MDFRelationInfo.TO_TARGET_IS_IGNORE_LOCK;
            appendSeparated(comment, "TO_TARGET_IS_IGNORE_LOCK");
        }

        // 2nd part:
        if (_jmi.isMulti(otherEnd)){
                flags |= MDFRelationInfo.TO_SOURCE_IS_MULTIPLE;
                appendSeparated(comment, "TO_SOURCE_IS_MULTIPLE");
        }
        if (_jmi.isOrdered(otherEnd)){
                flags |= MDFRelationInfo.TO_SOURCE_IS_ORDERED;
                appendSeparated(comment, "TO_SOURCE_IS_ORDERED");
        }
        if (_generator.hasTag(otherEnd, MDFTag.REQUIRES_SHARED_LOCK)){
            flags |= MDFRelationInfo.TO_SOURCE_IS_REQUIRES_SHARED_LOCK;
            appendSeparated(comment, "TO_SOURCE_IS_REQUIRES_SHARED_LOCK");
        }
        if (isComposite(otherEnd)){
           flags |= MDFRelationInfo.TO_SOURCE_IS_COMPOSITE;
           appendSeparated(comment, "TO_SOURCE_IS_COMPOSITE");
        }
        if (_generator.hasTag(otherEnd, MDFTag.TYPE_OF)){
           flags |= MDFRelationInfo.TO_SOURCE_IS_TYPE_OF;
           appendSeparated(comment, "TO_SOURCE_IS_TYPE_OF");

           MofClass endType = (MofClass)otherEnd.getType();
           Set<MofClass> subTypes = getAllSubTypes(endType, new ITypesFilter(){
               @Override
               public boolean shouldAddType(MofClass mc) {
                   return _generator.hasTag(mc, MDFTag.COMPLEX_TYPE);
               }
           });
           // Remove me from set if I'm not complex-type at all.
           if (!_generator.hasTag(otherEnd.getType(), MDFTag.COMPLEX_TYPE))
               subTypes.remove(otherEnd.getType());

           if (!subTypes.isEmpty()){
                appendSeparated(comment, "SOURCE_IS_COMPLEX_TYPE");
                isComplex = true;
                // The set from thisEnd is reused and extended, so both ends' complex types end up
                // in one evaluator.
                if (complexTypes == null)
                    complexTypes = subTypes;
                else
                    complexTypes.addAll(subTypes);
            }
        }
        if (_generator.hasTag(otherEnd, MDFTag.IGNORE_LOCK_STATE_FOR_REMOVE)){
            flags |= MDFRelationInfo.TO_SOURCE_IS_IGNORE_LOCK;
            appendSeparated(comment, "TO_SOURCE_IS_IGNORE_LOCK");
        }

        // The order-relevant bits are tested after the others. Order only affects the trace text,
        // because the bits are OR-ed together.
        if (_generator.hasTag(otherEnd, MDFTag.IS_ORDER_RELEVANT)){
            flags |= MDFRelationInfo.TO_SOURCE_IS_ORDER_RELEVANT;
            appendSeparated(comment, "TO_SOURCE_IS_ORDER_RELEVANT");
        }
        if (_generator.hasTag(thisEnd, MDFTag.IS_ORDER_RELEVANT)){
            flags |= MDFRelationInfo.TO_TARGET_IS_ORDER_RELEVANT;
            appendSeparated(comment, "TO_TARGET_IS_ORDER_RELEVANT");
        }

        // The structured-sync tag is read from the association (the container of the end), so it
        // applies to both directions.
        if (_generator.hasTag(otherEnd.getContainer(), MDFTag.STRUCTURED_SYNC)){
            flags |= MDFRelationInfo.RELATION_IS_STRUCTURED_SYNC;
            appendSeparated(comment, "RELATION_IS_STRUCTURED_SYNC");
        }

        // For example, an ordered multi-valued end opposite a composite end traces as
        // "TO_TARGET_IS_MULTIPLE; TO_TARGET_IS_ORDERED; TO_SOURCE_IS_COMPOSITE; OppositeRoleName:
        // <name>".
        appendSeparated(comment, "OppositeRoleName: " + _jmi.getName(otherEnd));

        // Comment with info about meta-data
        line("//" + comment);

        // The constant holds the flags, printed as a decimal cast to short, and the fully
        // qualified constants for both directions: this end to the other, then the other to this
        // end.
        if (!isComplex) {
            // define constant for meta-data-description.
            line("public static final " + MDFRelationInfo.class.getCanonicalName() + " " +
                 _jmi.getRelationInfoConstant(getName(thisEnd)) + " = new " + MDFRelationInfo.class.getCanonicalName() +
                 "((short)" + flags + "," + _jmi.getConstantFullyQualified(thisEnd, otherEnd) + "," + _jmi.getConstantFullyQualified(otherEnd, thisEnd) +");");
        } else {
            // Special case: generate inner class if we have to distinguish complex-type (target or source) at runtime
            line("public static final " + MDFRelationInfo.class.getCanonicalName() + " " +
                 _jmi.getRelationInfoConstant(getName(thisEnd)) + " = new " + MDFComplexTypeRelationInfo.class.getCanonicalName() +
                 "((short)" + flags + "," + _jmi.getConstantFullyQualified(thisEnd, otherEnd) + "," + _jmi.getConstantFullyQualified(otherEnd, thisEnd) + ", new " +
                 IMDFComplexTypeEvaluator.class.getCanonicalName() + "(){");
            // The anonymous evaluator receives the object's class name and answers from the
            // collected set of complex types.
            line("public boolean isComplexType(String objectClass)");
            sblock();
            generateComplexTypeCheck("objectClass", complexTypes);
            eblock();
            line("});");
        }
    }

    /**
     * Generate evaluate method-code.
     *
     * @param objName    - object-name as string (i.e. "objectClass")
     * @param complexTypes - set of data-types that must identify complex-types.
     */
    private String generateComplexTypeCheck(String objName, Set<MofClass> complexTypes){
        // Writes one string-equality test per class in the set's iteration order, each returning
        // true, and then a final return false. The comparison uses the simple MOF class name, not
        // a qualified one. All output goes through line; the returned string is not what gets
        // written.
        StringBuffer classCheck = new StringBuffer();
        for (MofClass cls : complexTypes){
            sif ("\"" + cls.getName() + "\".equals(" + objName + ")");
            line("return true;");
            eif();
        }
        line("return false;");
        return classCheck.toString();
    }

    /**
     * Append string to StringBuffer with ";"-Separation as needed.
     *
     * @param buffer Buffer to append string.
     * @param contentToAdd Content to be appended to buffer.
     */
    private void appendSeparated(StringBuffer buffer, String contentToAdd){
        // Builds the trace text used by generateRelationInfo: appending "A" to an empty buffer
        // gives "A", and appending "B" then gives "A; B".
        if (buffer.length() != 0)
            buffer.append("; ");
        buffer.append(contentToAdd);
    }

    /**
     * Depth-first search through the declared supertypes and their ancestors, matching References
     * by name only. Shared ancestors may be visited more than once, and the search ends only if
     * the hierarchy has no cycles.
     */
    private boolean hasReferenceInSupertypes(List<MofClass> types, String name) {
        for (int i = 0; i < types.size(); i++) {
            MofClass e = types.get(i);

            for (Iterator it = e.getContents().iterator(); it.hasNext();) {
                Object o = it.next();

                if (o instanceof Reference)
                    if (name.equals(((Reference)o).getName()))
                        return true;
            }

            if (hasReferenceInSupertypes(e.getSupertypes(), name))
                return true;
        }

        return false;
    }

    /**
     * Emits a method body that throws a RuntimeException when it is called.
     */
    public void block() {
        sblock();
        line("throw new RuntimeException(\" !!! NOT IMPLEMENTED !!!\");");
        eblock();
    }

    /**
     * Emits a constructor that takes the outermost package implementation and passes it to the
     * superclass.
     */
    public void generateConstructors(ModelElement e, String stereotype) {
        line("public " + _jmi.nameOfClass(name(e), stereotype) + "(" + MDFOutermostPackageImpl.class.getName() + " r)");
        sblock();
        line("super(r);");
        eblock();
    }

    /*
     * Also set the informations about resuable objex container
     * in the constructor of the outermost package.
     */
    public void generateConstructorsForOutermostPackage(ModelElement e, String stereotype) {
        // Same as generateConstructors, with two extra statements emitted after super(r).
        // Reusable-container support is switched on only when container support is generated and
        // also enabled for the outermost package. The rights-management flag is fixed at
        // generation time from the authority-check setting.
        line("public " + _jmi.nameOfClass(name(e), stereotype) + "(" + MDFOutermostPackageImpl.class.getName() + " r)");
        sblock();
        line("super(r);");
        line("setResuableContainerSupport(" + (_jmi.isGenerateContainerSupport() && _jmi.isContainerSupportInOutermostEnabled()) + ");");
        line("_isRightsManagementInitiallyEnabled = " + _jmi.isAuthorityCheckEnabled() + ";");
        eblock();
    }

    /**
     * Writes the buffer as one line and then empties it, so the same buffer can be reused for the
     * next line.
     */
    public void line(StringBuffer buf) {
        line(buf.toString());
        clearBuf(buf);
    }


    public void clearBuf(StringBuffer buf) {
        buf.delete(0, buf.length());
    }

    /**
     * Returns a copy of the supertype list, so callers such as extendedClass can remove entries
     * without changing the model's own list.
     */
    public List<MofClass> superTypes(Classifier e) {
        return new ArrayList<MofClass> (e.getSupertypes());
    }

    /**
     * Only structure types have fields; any other data type is rejected with a RuntimeException.
     */
    public List<StructureField> fields(DataType dt) {
        if (dt instanceof StructureType)
            return getFields((StructureType) dt);
        else
            throw new RuntimeException("data type isn't struct. " + dt);
    }

    /**
     * Classes are named through JMIUtil. Data types are built as "<interface package>.<interface
     * name>", where a type nested in a class takes the package of the class's container. Any other
     * classifier throws.
     */
    public String type(Classifier c) {
        if (c instanceof MofClass) {
            return _jmi.type(c);
        } else if (c instanceof DataType) {
            DataType cType = (DataType) c;
            return dataTypeInterfacePackage(cType) + "." + nameOfInterface(cType);
        }
        else
            throw new RuntimeException("associations until don't support: " + c);
    }


    public void refFeaturedMethods(MofClass aClass){

    }

    /**
     * Gives the fully qualified class-proxy name: the implementation package of the class's
     * container, plus the class name with the "Class" stereotype.
     */
    protected String utilQualifiedProxyName(MofClass cls){
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(_jmi.javaClassPackage(cls.getContainer()));
        strBuf.append(".");
        strBuf.append(_jmi.nameOfClass(getName(cls), "Class"));
        return strBuf.toString();
    }

    /**
     * An attribute counts as composite when it is typed by a MofClass. An association end counts
     * as composite only when its aggregation is COMPOSITE. Any other element kind throws.
     */
    public boolean isComposite(TypedElement te) {
        boolean ret = true;
        if (te instanceof Attribute) {
            Classifier cls = te.getType();
            ret = cls instanceof MofClass;
        }
        else if (te instanceof AssociationEnd) {
            if (AggregationKindEnum.COMPOSITE == ((AssociationEnd) te).getAggregation())
                ret = true;
            else
                ret = false;
        }
        else
            throw new RuntimeException();

        return ret;
    }

    /**
     * Checks the end opposite the referenced one, which is the side of the class holding the
     * reference. It is true when that class is the composite of the referenced objects.
     */
    public boolean isComposite(Reference ref) {
        //Is the given reference not the composite one, but the opposite reference?
        AssociationEnd aEnd = ref.getReferencedEnd();
        return isComposite(_jmi.oppositeEnd(aEnd));

    }

    /**
     * Attributes count as type-of when typed by a class. Association ends need the TYPE_OF tag,
     * and any other kind throws.
     */
    public boolean isTypeOf(TypedElement te) {
        if (te instanceof Attribute) {
            Classifier cls = te.getType();
            return cls instanceof MofClass;
        }
        else if (te instanceof AssociationEnd) {
            return _generator.hasTag((ModelElement) te, MDFTag.TYPE_OF);
        }
        else
            throw new RuntimeException();
    }

    /*
     * genRefThis(refName, valueExpr, refComposite, metaDataConstName, checkForNull, statementBeforeAddThis, compositeCheckParam)
     * @param refName rolename
     * @param valueExpr Value-expression
     * @param refComposite reference-composite
     * @param metaDataConstExpr name of class-constant that identifies the model-element.
     * @param checkForNull check for null in value-expr
     * @param afterCompositeExtra some extra statement written before the reference code if refComposite is set
     * @param compositeCheckParam compositecheck-parameter ("checkComposite" or "false");
     */
    public void genRefThis(String refName, String valueExpr, boolean refComposite, String metaDataConstExpr,
                           boolean checkForNull, String afterCompositeExtra, String compositeCheckParam)
    {
        // Nothing is emitted without a reference name or composition. Otherwise the order is: the
        // extra statement (composite only), the reference call, then the owner assignment, all
        // inside the optional null guard.
        if (refName!=null || refComposite)
        {
            if (checkForNull)
                sif (valueExpr + " != null");
            if (afterCompositeExtra != null && refComposite) {
                line(afterCompositeExtra);
            }
            if (refName!=null)
            {
                line(_jmi.refThis(refName, valueExpr));
            }
            if (refComposite) {
                // For example, with value v and compositeCheckParam "checkComposite", this emits
                // ((MDFObjectImpl)v).mdfSetElementOwner((MDFFeatured)this,checkComposite); using
                // the fully qualified names.
                line("((" + MDFObjectImpl.class.getName() + ")" + valueExpr + ").mdfSetElementOwner((" + MDFFeatured.class.getName() + ")this," + compositeCheckParam + ");");
            }
            if (checkForNull)
                eif();
        }
    }

    /**
     * Short form without a null guard and without an extra statement.
     */
    public void genRefThis(
        String refName, String valueExpr,
        boolean refComposite, String metaDataConstExpr,
        String compositeCheckParam)
    {
        genRefThis(refName, valueExpr, refComposite, metaDataConstExpr,  false, null, compositeCheckParam);
    }

    /**
     * Mirror of genRefThis for removal. The owner is cleared only when the value currently has an
     * immediate composite. With container support on, a value that is a container root also has
     * its container detached from its parent container.
     */
    public void genUnrefThis(String refName, String valueExpr, boolean refComposite, String metaDataConstName, boolean checkForNull) {
        if (refName!=null || refComposite) {
            if (checkForNull)
                sif (valueExpr + " != null");
            if (refName!=null) {
                line (unrefThis(refName, valueExpr));
            }
            if(refComposite) {
                sif (valueExpr + ".refImmediateComposite() != null");
                line("((" + MDFObjectImpl.class.getName() + ")" + valueExpr + ").mdfSetElementOwner(null, null);");
                if (_jmi.isGenerateContainerSupport())
                {
                    sif (valueExpr + ".mdfIsMDFContainerRoot()");
                    line (valueExpr + ".mdfGetMDFContainer().mdfSetParentContainer(null);");
                    eif();
                }
                eif();
            }
            if (checkForNull)
                eif();
        }
    }

    /**
     * Produces "<value>.<unref call>;", with this as the object being removed.
     */
    private String unrefThis(String refName, String valueExpr){
        return valueExpr + "." + _jmi.unref(refName, "this") + ";";
    }

    /**
     * Short form without a null guard.
     */
    public void genUnrefThis(String refName, String valueExpr, boolean refComposite, String metaDataConstName)
    {
        genUnrefThis(refName, valueExpr, refComposite, metaDataConstName,  false);
    }

    /**
     * Collects, sorted by ModelElementComparator, the types whose features a class must implement
     * itself. Without an implementation hierarchy this is every ancestor plus cls.
     */
    public Set<MofClass> utilNotImpl(MofClass cls, MofClass superForNot){
        Set<MofClass> results = new TreeSet<MofClass>(new ModelElementComparator());
         if (!_jmi.isImplHierarchieEnabled()){
                GenMM.getAllSupertypes(cls, results);
            }
            else if((superForNot != null) || (superTypes(cls).size() > 0)){
                Set<MofClass> forNot = new HashSet<MofClass>();
                GenMM.getAllSupertypes(cls, results);
                if (superForNot != null){
                    GenMM.getAllSupertypes(superForNot, forNot);
                    results.remove(superForNot);
                }
                results.removeAll(forNot);
            }

           // cls itself is always part of the result; with a hierarchy but no supertypes and no
           // superForNot, the result is just {cls}.
           results.add(cls);
           return results;
    }

    public void refBaseObjectMethods(ModelElement e) {
        // Climbs from the element's container to the topmost package to name the outermost package
        // interface. An element without a container is treated as that package itself, so it must
        // then be a MofPackage.
        MofPackage pkg = (MofPackage) e.getContainer();
        String outermostPackageType;
        if(pkg!=null)
        {
          while(pkg.getContainer()!=null)
          {
            pkg = (MofPackage)pkg.getContainer();
          }

          outermostPackageType = _jmi.javaInterfacePackage(pkg) + "." +
                                  _jmi.nameOfInterface(pkg) + "Package";
        }
        else
        {
          outermostPackageType = _jmi.javaInterfacePackage((MofPackage)e) + "." +
                                  _jmi.nameOfInterface(e) + "Package";
        }

        // The emitted field caches the repository lookup, so refOutermostPackage resolves it only
        // on its first call.
        line("private " + outermostPackageType + " mdfOutermostPackage = null;");
        line("public " + REF_PACKAGE + " refOutermostPackage()");
        sblock();
        sif("mdfOutermostPackage == null");
        line("mdfOutermostPackage = (" + outermostPackageType + ")repository.getMetaObject(" + outermostPackageType + ".class);");
        eif();
        line("return mdfOutermostPackage;");
        eblock();

        // The immediate-package accessor and mdfGetMofName are emitted right after the
        // outermost-package accessor.
        generateRefImmediatePackage(e);

        genMdfGetMofName(e);
    }

    public void genMdfGetMofName(ModelElement e){
        line("public String mdfGetMofName()");
        sblock();
        line ("return \"" + e.getName() + "\";");
        eblock();
    }

    /**
     * Each getter returns a string fixed at generation time from the parsed model header, or from
     * the JMIUtil prefix for the last one.
     */
    public void genMdfGetModelInfo(XMI11MOF13ReaderDOM parser) throws GGenException {
        line ("public String mdfGetModelName()");
        sblock();
        line ("return \"" + parser.getModelName() + "\";");
        eblock();
        line ("public String mdfGetModelVersion()");
        sblock();
        line ("return \"" + parser.getModelVersion() + "\";");
        eblock();
        line ("public String mdfGetMetaModelName()");
        sblock();
        line ("return \"" + parser.getMetaModelName() + "\";");
        eblock();
        line ("public String mdfGetMetaModelVersion()");
        sblock();
        line ("return \"" + parser.getMetaModelVersion() + "\";");
        eblock();
        line ("public String mdfGetMetaModelJavaPkgPrefix()");
        sblock();
        line ("return \"" + _jmi.getMMJavaPrefix() + "\";");
        eblock();
    }

    public final String name(ModelElement e) {
        return getName(e);
    }

    /**
     * Builds a constructor parameter list such as "<type1> a, <type2> b", with no comma after the
     * last field. A structure without fields gives an empty string.
     */
    public String fieldsParamList(DataType dt) {
        StringBuffer buf = new StringBuffer();
        List<StructureField> fields = fields(dt);

        for (int i = 0; i < fields.size(); i++) {
            StructureField f = fields.get(i);

            buf.append(scalarType(f));
            buf.append(" ");
            buf.append(name(f));

            if (i != fields.size() - 1) {
                buf.append(", ");
            }
        }

        return buf.toString();
    }

    /**
     * Prefixes each name with "__" to match the generated local names; for attributes a and b this
     * gives "__a, __b".
     */
    public String methodInvokeParam(List<Attribute> pList) {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < pList.size(); i++) {
            Attribute f = pList.get(i);

            buf.append("__");
            buf.append(name(f));

            buf.append(i != pList.size() - 1 ? ", " : "");
        }

        return buf.toString();
    }

    /**
     * Lists only the field names, in declaration order, as call arguments matching
     * fieldsParamList.
     */
    public String fieldsParamInvokeList(StructureType st) {
        StringBuffer buf = new StringBuffer();
        List<StructureField> fields = fields(st);

        for (int i = 0; i < fields.size(); i++) {
            buf.append(name(fields.get(i)));
            buf.append(i != fields.size() - 1 ? ", " : "");
        }

        return buf.toString();
    }

    public String scalarType(StructureField f) {
        TypedElement te = f;
        return _jmi.scalarType(te.getType());
    }

    /**
     * Returns the superclass to extend, or null when the implementation hierarchy is off or the
     * class has no supertypes. Files take their file supertype from GenMM, and other classes take
     * the first declared supertype.
     */
    public MofClass extendedClass(MofClass e) {
        if (!_jmi.isImplHierarchieEnabled() || (superTypes(e).size() == 0))
            return null;

        if(e instanceof MofFile)
        {
          MofClass mo = GenMM.getAnyFileSuperType((MofFile)e);
          return (mo!=null)? mo : (MofClass)null;
        }
        else
          return superTypes(e).remove(0);
    }

    protected int upper(MultiplicityType multiplicity) {
        return multiplicity.getUpper();
    }

    /**
     * Reads the upper bound for ends and structural features; -1 in MOF means unbounded. Any other
     * kind throws.
     */
    public int upper(TypedElement te) {
        if(te instanceof AssociationEnd) {
            return upper(((AssociationEnd) te).getMultiplicity());
        } else if (te instanceof StructuralFeature) {
            return upper(((StructuralFeature) te).getMultiplicity());
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Packages return their own "<Name>Package" interface. Classes return the "<Name>Class" proxy
     * interface in their container's package, and associations return an interface named after
     * themselves. Any other namespace throws.
     */
    public void mdfGetInterfaceClass(Namespace ns){
        line("public Class mdfGetInterfaceClass()");
        sblock();
        if (ns instanceof MofPackage){
            line("return " + _jmi.javaInterfacePackage(ns) + "." + _jmi.nameOfInterface(ns) + "Package.class;");
        }else if (ns instanceof MofClass){
            line("return " + _jmi.javaInterfacePackage(container(ns)) + "." + _jmi.nameOfInterface(ns) + "Class.class;");
        }else if (ns instanceof Association){
            line("return " + _jmi.javaInterfacePackage(container(ns)) + "." + _jmi.nameOfInterface(ns) + ".class;");
        }else {
            throw new RuntimeException();
        }
        eblock();
    }

    /**
     * Dual types, such as the boolean extension, are written as the scalar of the type they
     * dereference to. Other classifiers use their full Java type.
     */
    protected String scalarOrDualType(Classifier classifier){
        if (_jmi.isDualType(classifier)){
            return _jmi.scalarType((DataType)_jmi.dereference(classifier));
        }else{
              return _jmi.type(classifier);
        }
    }

    /**
     * Accepts only structural features, association ends and structure fields; parameters and
     * other kinds throw.
     */
    public String type(TypedElement te) {
        Classifier c;

        if (te instanceof StructuralFeature
            || te instanceof AssociationEnd
            || te instanceof StructureField)
            c = te.getType();
        else
            throw new RuntimeException("typedElement is " + te);

        return _jmi.type(c);
    }

    /**
     * Date attributes are given the "byte" type for creation; everything else uses
     * scalarOrDualType.
     */
    public final String attributeTypeCreationType(TypedElement te){
       if (te instanceof Attribute && _jmi.isDate (((Attribute)te).getType())){
         return "byte";
       }
       return scalarOrDualType(te);
    }

    public final String scalarOrDualType(TypedElement te) {
        Classifier c;

        // The inner-data-type test comes first, because a nested type's name comes from
        // typeInnerDataType rather than from the dual-type rules.
        if (te instanceof Attribute && isInnerDataType((Attribute) te)) {
            Attribute at = (Attribute) te;
            return _jmi.typeInnerDataType((DataType) at.getType());
        } else {
            c = te.getType();
            return scalarOrDualType(c);
        }
    }

    /**
     * Ordered elements are declared as java.util.List and unordered ones as java.util.Collection.
     */
    public String colType(TypedElement te) {
        if (isOrdered(te))
            return "java.util.List";
        else
            return "java.util.Collection";
    }

    /**
     * Emits refImmediatePackage. Nested elements return their container's package proxy, cached
     * after the first repository lookup. Top-level packages depend on how they are imported.
     */
    private void generateRefImmediatePackage(ModelElement e) {
        MofPackage container = (MofPackage) e.getContainer();
        String pkgType = null;

        if(e instanceof MofPackage)
        {
            if (container != null)
                pkgType = _jmi.javaInterfacePackage(container) + "." + _jmi.nameOfInterface(container) + "Package";
        }
        else
        {
            pkgType = _jmi.javaInterfacePackage(container) + "." + _jmi.nameOfInterface(container) + "Package";
        }

        // A top-level package imported by exactly one package resolves through that importer. One
        // imported by none or by several has no single immediate package, so the emitted method
        // returns null.
        if(e instanceof MofPackage && container == null )
        {
            Collection importer = ((MofPackage)e).getImporter();
            if(importer.size() == 1)
            {
                Iterator importerIt = importer.iterator();
                Import imo = (Import)importerIt.next();
                Namespace importingPkg = imo.getContainer();
                line("private " + REF_PACKAGE + " mdfImmediatePackage = null;");
                line("public " + REF_PACKAGE + " refImmediatePackage()");
                sblock();
                sif("mdfImmediatePackage == null");
                // If the importing package is not imported by anything, the repository itself
                // serves as the immediate package and is returned directly.
                if (importingPkg.getImporter().size() == 0){
                    line("mdfImmediatePackage = (" + REF_PACKAGE + ")repository;");
                }else{
                    String immPkgType = _jmi.javaInterfacePackage(importingPkg) + "." + _jmi.nameOfInterface(importingPkg) + "Package";
                    line("mdfImmediatePackage = (" + immPkgType + ")repository.getMetaObject(" + immPkgType + ".class);");
                }
                eif();
                line("return mdfImmediatePackage;");
                eblock();
            }
            else
            {
                line("public " + REF_PACKAGE + " refImmediatePackage()");                    //user-package
                sblock();
                line("return null;");
                eblock();
            }
        }
        else
        {
            line("private " + pkgType + " mdfImmediatePackage = null;");
            line("public " + REF_PACKAGE + " refImmediatePackage()");
            sblock();
            sif("mdfImmediatePackage == null");
            line("mdfImmediatePackage = (" + pkgType + ")repository.getMetaObject(" + pkgType + ".class);");
            eif();
            line("return mdfImmediatePackage;");
            eblock();
        }
    }

    /**
     * Inner data types are written in the package of the class's container, so the package comes
     * from two levels up.
     */
    private String dataTypeInterfacePackage(DataType dt){
        if(isDataTypeInner(dt))
            return _jmi.javaInterfacePackage(outerOfContainer(dt));
        else
            return _jmi.javaInterfacePackage(container(dt));
    }

    private String nameOfInterface(ModelElement el){
        return _jmi.nameOfInterface(el);
    }

    /**
     * Generates the mutator declarations of an attribute.
     *
     * @param a attribute
     * @param mt  facade of mult.
     * @param scalar  scalar type.
     */
    protected void generateAttrMutator(Attribute a, MultiplicityType mt, String scalar) {
        // Only single-valued, changeable attributes get setters. Optional ones get one setter with
        // the scalar type. Single dual-typed ones get two overloads, one taking the primitive of
        // the dereferenced type and one taking the scalar type.
        if (mt.getUpper() == 1 && isChangeable(a)) {
            if (_jmi.isOptional(a)) {
                String arg = scalar + " newValue";

                writeComment(a);
                line("public void " + _jmi.mutator(a, arg) + ";");
            } else if (_jmi.isSingle(a)) {
                if (_jmi.isDualType(a.getType())) { // is boolean ext..
                	String arg = _jmi.scalarType((DataType) _jmi.dereference(a.getType())) + " newValue";

                	writeComment(a);
                	line("public void " + _jmi.mutator(a, arg) + ";");

                	arg = scalar + " newValue";

                	writeComment(a);
                	line("public void " + _jmi.mutator(a, arg) + ";");
                } else {
                	String arg = scalar + " newValue";

                	writeComment(a);
                	line("public void " + _jmi.mutator(a, arg) + ";");
                }
            }
        }
    }

    /**
     * Generates the accessor declarations of an attribute.
     *
     * @param a attribute
     * @param mt  facade of mult.
     * @param scalar  scalar type.
     */
    protected void generateAttrAccessor(Attribute a, MultiplicityType mt, String scalar) {

        // Multi-valued attributes get one collection getter. Single dual-typed ones get a
        // primitive getter and an object getter through accessorObject. Attributes matching none
        // of the branches get no getter.
        if (_jmi.isMultiple(a)) {
            String colType = _jmi.javaCollectionInterface(scalar, mt);

            writeComment(a);
            line("public " + colType + " " + _jmi.accessor(a) + ";");
        } else if (mt.getUpper() == 1) {
            if (_jmi.isOptional(a)) {
                writeComment(a);
                line("public " + scalar + " " + _jmi.accessor(a) + ";");
            } else if (_jmi.isSingle(a)) {
                if (_jmi.isDualType(a.getType())) {
                	writeComment(a);
                	line("public " + _jmi.scalarType((DataType) _jmi.dereference(a.getType())) + " " + _jmi.accessor(a) + ";");
                	writeComment(a);
                    line("public " + scalar + " " + _jmi.accessorObject(a) + ";");
                } else {
                    writeComment(a);
                    line("public " + scalar + " " + _jmi.accessor(a) + ";");
                }
            }
        }
    }

    /**
     * Names the unboxing method for the five wrapper kinds, tested in the order float, double,
     * boolean, integer, long. It returns null for any other classifier.
     */
    public String methodJavaTypeValue(Classifier c) {
        if (_jmi.isFloat(c)) {
            return "floatValue()";
        } else if (_jmi.isDouble(c)) {
            return "doubleValue()";
        } else if (_jmi.isBoolean(c)) {
            return "booleanValue()";
        } else if (_jmi.isInteger(c)) {
            return "intValue()";
        } else if (_jmi.isLong(c)) {
            return "longValue()";
        } else {
            return null;
        }
    }
    public static Namespace container(ModelElement el){
        return el.getContainer();
    }

    /**
     * Goes up two levels; an element without a container causes a NullPointerException here.
     */
    public static Namespace outerOfContainer(ModelElement el){
        return container(el).getContainer();
    }
    /**
     * Converts an object expression to its Java expression; dates are rebuilt from their byte parts
     * unless staticEnums is set.
     *
     * @param c           type of the expression
     * @param expr        the expression
     * @param staticEnums whether the plain conversion is used for dates
     */
    public String expandedConvertObjectToExpression(Classifier c, String expr, boolean staticEnums) {
        // Non-data types are rejected before dereferencing. For a date with staticEnums off, expr
        // "d" becomes getDateFromByte(d_0, d_1, d_2, d_3, d_4), so five variables with those
        // suffixes must exist in the generated code.
        if (!(c instanceof DataType)) {
            throw new RuntimeException("Unknown type: " + c);
        }

        c = _jmi.dereference(c);

        if (_jmi.isDate(c) && !staticEnums) {
            return "getDateFromByte(" + expr + "_0, " + expr + "_1, " + expr + "_2, " + expr + "_3, " + expr + "_4)";
        } else {
            return convertObjectToExpression(c, expr);
        }
    }


    /**
     * Casts an object to its Java-type or to the native Java-type if the attribute is a simple type.
     *
     * @param c           type of the expression
     * @param parameter   the expression
     * @return The converted expression
     */
    public String convertObjectToExpression(Classifier c, String parameter) {
        // Uses staticEnums=false, so numeric and boolean values are unboxed.
        return convertObjectToExpression(c, parameter, false);
    }

    /**
     * Reference-like data types and classes get a plain cast. Integer, long, float, double and
     * boolean are unboxed unless staticEnums is set: "v" becomes (((Integer)(v)).intValue()), or
     * stays "v". Other types are cast to the boxed primitive type JMIUtil reports, or are
     * rejected.
     */
    protected String convertObjectToExpression(Classifier c, String parameter, boolean staticEnums) {
        if(c instanceof DataType) {
            c = _jmi.dereference(c);

            if (_jmi.isStruct(c)
                || _jmi.isEnum(c)
                || _jmi.isString(c)
                || _jmi.isDate(c)
                || _jmi.isSimpleDate(c)
                || _jmi.isRichText(c)
                || _jmi.isBigInteger(c)
                || _jmi.isBigDecimal(c)){
                return "((" + _jmi.type(c) + ")" + parameter + ")";
            }
            else if (_jmi.isInteger(c)) {
                if (!staticEnums)
                    return "(((Integer)(" + parameter + ")).intValue())";
                else
                    return parameter;
            } else if (_jmi.isLong(c)) {
                if (!staticEnums)
                    return "(((Long)(" + parameter + ")).longValue())";
                else
                    return parameter;

            } else if (_jmi.isFloat(c)) {
                if (!staticEnums)
                    return "(((Float)(" + parameter + ")).floatValue())";
                else
                    return parameter;

            } else if (_jmi.isDouble(c)) {
                if (!staticEnums)
                    return "(((Double)(" + parameter + ")).doubleValue())";
                else
                    return parameter;
            } else if (_jmi.isBoolean(c)) {
                if (!staticEnums) {
                    return "(((Boolean)(" + parameter + ")).booleanValue())";
                }
                else {
                    return parameter;
                }
            } else {
                // Falls back to a cast without outer parentheses, e.g. "(<boxed type>)v". A data
                // type with no boxed primitive is an unknown typecode and throws.
                String typeName = _jmi.boxedPrimitiveType(c);
                if(typeName != null)
                    return "(" + typeName + ")" + parameter;
                else
                    throw new RuntimeException("Unknown typecode: " + c);
            }
        }
        else if (c instanceof MofClass){
            return "((" + _jmi.type(c) + ")" + parameter + ")";
        }
        else {
            throw new RuntimeException("Unknown type: " + c);
        }
    }

    /**
     * Casts an object expression to the Java-type of the given classifier.
     *
     * @param c           type of the expression
     * @param parameter   the expression
     * @return The cast expression
     */
    public String cast(Classifier c, String parameter) {
        // Always a plain cast after dereferencing data types, with no unboxing, so primitives stay
        // boxed.
        if (c instanceof DataType) {
            c = _jmi.dereference(c);
            return "((" + _jmi.type(c) + ")" + parameter + ")";
        }
        else if (c instanceof MofClass) {
            return "((" + _jmi.type(c) + ")" + parameter + ")";
        }
        else {
            throw new RuntimeException("Unknown type: " + c);
         }
    }

    /**
     * Casts an object expression to the Java-type of the given attribute.
     *
     * @param a           the attribute
     * @param parameter   the expression
     * @return The converted expression
     */
    public String convertObjectToExpression(Attribute a, String parameter) {
        Classifier c = a.getType();

        // Inner data types get a cast to their nested type without outer parentheses. All other
        // attributes follow the classifier rules.
        if (isInnerDataType(a)) {
         return "(" + _jmi.typeInnerDataType((DataType) _jmi.dereference(c)) + ")" + parameter;
        } else {
            return convertObjectToExpression(c, parameter);
        }
    }


    /**
     * Wraps a Java expression of a primitive type into its wrapper object.
     *
     * @param c         type of the expression
     * @param parameter the expression
     * @return The object expression
     */
    public String convertExpressionToObject(Classifier c, String parameter) {
        // The inverse of convertObjectToExpression: the five primitive kinds are boxed through
        // wrapper constructors, e.g. "x" becomes new Integer(x). Reference-like types, classes and
        // boxed primitive types pass through unchanged.
        if (c instanceof DataType) {
            c = _jmi.dereference(c);

            if (_jmi.isStruct(c)
                || _jmi.isEnum(c)
                || _jmi.isString(c)
                || _jmi.isDate(c)
                || _jmi.isSimpleDate(c)
                || _jmi.isRichText(c)
                || _jmi.isBigInteger(c)
                || _jmi.isBigDecimal(c)
                )
                return parameter;
            else if (_jmi.isInteger(c)) {
                return "new Integer(" + parameter + ")";
            } else if (_jmi.isLong(c)) {
                return "new Long(" + parameter + ")";
            } else if (_jmi.isFloat(c)) {
                return "new Float(" + parameter + ")";
            } else if (_jmi.isDouble(c)) {
                return "new Double(" + parameter + ")";
            } else if (_jmi.isBoolean(c)) {
                return "new Boolean(" + parameter + ")";
            } else if (_jmi.boxedPrimitiveType(c) != null) {
                return parameter;
            } else {
                throw new RuntimeException("Unknown typecode: " + _jmi.getQualifiedName(c));
            }
        } else if (c instanceof MofClass){
            return parameter;
        }else{
            throw new RuntimeException("Unknown type: " + c);
        }
    }

    /**
     * Returns the expression unchanged for every supported type, relying on auto-boxing.
     *
     * @param c         type of the expression
     * @param parameter the expression
     * @return The expression
     */
    public String convertExpressionToAutoBoxedObject(Classifier c, String parameter) {
        // Every accepted type returns the expression unchanged, leaving the boxing to the
        // compiler. The chain still rejects unknown data types and classifiers, so it also works
        // as a type check.
        if (c instanceof DataType) {
            c = _jmi.dereference(c);

            if (_jmi.isStruct(c)
                || _jmi.isEnum(c)
                || _jmi.isString(c)
                || _jmi.isDate(c)
                || _jmi.isSimpleDate(c)
                || _jmi.isRichText(c)
                || _jmi.isBigInteger(c)
                || _jmi.isBigDecimal(c)
                )
                return parameter;
            else if (_jmi.isInteger(c)) {
                return parameter;
            } else if (_jmi.isLong(c)) {
                return parameter;
            } else if (_jmi.isFloat(c)) {
                return parameter;
            } else if (_jmi.isDouble(c)) {
                return parameter;
            } else if (_jmi.isBoolean(c)) {
                return parameter;
            } else if (_jmi.boxedPrimitiveType(c) != null) {
                return parameter;
            } else {
                throw new RuntimeException("Unknown typecode: " + _jmi.getQualifiedName(c));
            }
        } else if (c instanceof MofClass){
            return parameter;
        }else{
            throw new RuntimeException("Unknown type: " + c);
        }
    }

    /**
     * Classes are cast to their implementation type, and anything else uses the given default.
     */
    protected String castedType(Classifier c, String def) {
        String res;

        if (c instanceof MofClass) {
            res = _jmi.implType(c);
        } else {
            res = def;
        }

        return res;
    }

    public String castedType(Attribute a) {
        return castedType(a.getType(), scalarOrDualType(a));
    }

    /**
     * For an association end the default is a marker string, which appears in the generated source
     * if the end's type is not a class.
     */
    public String castedType(AssociationEnd ae) {
        return castedType(ae.getType(), "<< ERROR (see GenMMInterfaceWriter.castedType) >>");
    }

    /**
     * The javax.jmi.substituteName tag overrides the MOF name. Its value must be a String,
     * otherwise the cast throws ClassCastException.
     */
    public final String getName(ModelElement e) {
        Object tv = _jmi.tagValue(e, "javax.jmi.substituteName");

        if (tv != null)
            return (String) tv;

        return e.getName();
    }

    public static final String getName(JMIUtil jmiUtil, ModelElement e) {
        Object tv = jmiUtil.tagValue(e, "javax.jmi.substituteName");

        if (tv != null)
            return (String) tv;

        return e.getName();
    }

    /**
     * Emits a local holding the association proxy and then a call to internalAddLink on it. The
     * generated method must have an __arg variable in scope; sline and println together form the
     * one statement.
     */
    public final void generateAddLinkSupport(Association e) {
        line("final " + RefAssociation.class.getName() + " " + vname(getName(e)) + " = ( " + RefAssociation.class.getName() +
             " ) repository.getMetaObject( " + _jmi.type(e) + ".class );");
        sline("((" + MDFAssociationImpl.class.getCanonicalName() + ")" + vname(getName(e)) + ")");
        println(".internalAddLink( this, __arg );");
    }

    public final void generateRemoveLinkSupport(Association e) {
        line("final " + RefAssociation.class.getName() + " " + vname(getName(e)) + " = ( " + RefAssociation.class.getName() +
             " ) repository.getMetaObject( " + _jmi.type(e) + ".class );");
        sline("((" + MDFAssociationImpl.class.getCanonicalName() + ")" + vname(getName(e)) + ")");
        println(".internalRemoveLink( this, __arg );");
    }


    /**
     * Keeps only StructureField entries, in content order, leaving out any other contents of the
     * structure.
     */
    public final List<StructureField> getFields(StructureType dt) {
        List<StructureField> res = new ArrayList<StructureField>();

        List contents = dt.getContents();

        for (Iterator it = contents.iterator(); it.hasNext();) {
            Object o = it.next();

            if (o instanceof StructureField) {
                res.add((StructureField) o);
            }
        }
        return res;
    }

    /**
     * Decides whether a type found during a hierarchy walk is collected and its own neighbours
     * explored.
     */
    public interface ITypesFilter{
        boolean shouldAddType(MofClass mc);
    }

    /**
     * For every non-internal attribute of the class and its ancestors tagged with
     * auto-value-last-modification, this emits a guarded call recording the tag's first value.
     * HashSet iteration means the order across classes is not fixed.
     */
    public void generateModificationDocumentation(MofClass cls){
        Set<MofClass> allSuperTypes = new HashSet<MofClass>();
        GenMM.getAllSupertypes(cls, allSuperTypes);
        allSuperTypes.add(cls);     // add myself in list of super-types.

        for (Iterator<MofClass> it = allSuperTypes.iterator(); it.hasNext(); ) {
            MofClass mc = it.next();

            for (Object elementObj : mc.getContents()) {
                if (elementObj instanceof Attribute) {
                    if (_generator.hasTag((ModelElement)elementObj, MDFTag.AUTO_VALUE_LAST_MODIFICATION)) {
                        if (_generator.hasTag((ModelElement)elementObj, MDFTag.INTERNAL)) {
                            continue;
                        }
                        String attrName = ((Attribute) elementObj).getName();
                        ModelElement element = (ModelElement) elementObj;

                        Object value = null;
                        for (Tag tag : (List<Tag>) element.getTag()) { // Has tag?
                            if (MDFTag.AUTO_VALUE_LAST_MODIFICATION.getTagName().equals(tag.getTagId())) {
                                // The tag must carry at least one value, and the first one must be
                                // a String.
                                value = (String) tag.getValues().get(0); // Get value.
                                sif("mdfNeedChangeDocumentation()");
                                line("mdfSetAutoValueLastModification(\"" + attrName + "\", \"" + value + "\");");
                                eif();
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * try to find all sub-types of given type where filter==true or filter==null
     */
    public Set<MofClass> getAllSubTypes(MofClass cls, ITypesFilter filter){
        // Breadth-first walk over subtypes, sorted by ModelElementComparator. cls is always
        // included even if the filter rejects it. A subtype that is rejected, or already present,
        // is not expanded, so diamonds are visited once and rejected branches are cut off.
        Set<MofClass> allTypes = new TreeSet<MofClass>(new ModelElementComparator());
        allTypes.add(cls);
        List<MofClass> subTypes = new LinkedList<MofClass>();
        subTypes.addAll(cls.getSubtypes());
        while(subTypes.size() > 0){
            MofClass subType = subTypes.remove(0);
            if ((filter==null || filter.shouldAddType(subType)) && allTypes.add(subType)) {
                subTypes.addAll(subType.getSubtypes());
            }
        }
        return allTypes;
    }

    /*
     * try to find all super-types of given type where filter==true or filter==null
     */
    public static Set<MofClass> getAllSuperTypes(MofClass cls, ITypesFilter filter){
        // Mirror of getAllSubTypes walking supertypes; it is static because it needs no writer
        // state.
        Set<MofClass> allTypes = new TreeSet<MofClass>(new ModelElementComparator());
        allTypes.add(cls);
        List<MofClass> superTypes = new LinkedList<MofClass>();
        superTypes.addAll(cls.getSupertypes());
        while(superTypes.size() > 0){
            MofClass superType = superTypes.remove(0);
            if ((filter==null || filter.shouldAddType(superType)) && allTypes.add(superType)) {
                superTypes.addAll(superType.getSupertypes());
            }
        }
        return allTypes;
    }

    /**
     * Get sum of all attributes of the given type and scope where
     *  isBoolean == true and isVolatile == false
     *
     * @param cls - model-element to search.
     * @param scope - scope for each attribute.
     *
     * @return sum>=0
     */
    public int getAllNonVolatileBooleanAttributesCount(MofClass cls, ScopeKind scope){
        // Counts the class's own and inherited attributes of exactly this scope (compared by
        // identity) that are non-volatile, not internal and of boolean type. For example, a class
        // with two boolean instance attributes, one volatile, and a parent with one more gives 2.
        int sum=0;

        Set allSuperTypes = new HashSet();
        GenMM.getAllSupertypes(cls, allSuperTypes);
        allSuperTypes.add(cls);     // add myself in list of super-types.

        for (Iterator it = allSuperTypes.iterator(); it.hasNext(); ) {
            MofClass mc = (MofClass)it.next();
            java.util.List content  = mc.getContents();             // list of model-content
            int contentSize = content.size();                       // Count of contained elements
            for (int i = 0; i < contentSize; ++i) {
                Object elemObj = content.get(i);
                if (elemObj instanceof Attribute) {
                    if (scope == ((Attribute)elemObj).getScope()) {
                        if (!_generator.hasTag((ModelElement)elemObj, MDFTag.INTERNAL)) {
                            Attribute attr = (Attribute)elemObj;
                            if (_jmi.isBoolean(attr.getType()) && !attr.isVolatile()){
                                sum++;
                            }
                        }
                    }
                }
            }
        }
        return sum;
    }
}
