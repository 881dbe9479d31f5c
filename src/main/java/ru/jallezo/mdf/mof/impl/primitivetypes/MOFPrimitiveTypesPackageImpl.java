/*
 * Serves as the outermost JMI package for the primitive types and as the factory for the MOF
 * model's meta-objects and instances. getMetaObject takes a metamodel element and matches its
 * qualified name to a JMI interface class. It passes that class to the inherited getMetaObject_2
 * and caches the result per element. createMetaObject builds class proxies and associations, and
 * create builds instances, each bound to this package as owner. Enum literals are resolved through
 * a name map that both constructors fill, while the reflective RefPackage lookups expose no nested
 * classes, associations or packages.
 */
package ru.jallezo.mdf.mof.impl.primitivetypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AliasType;
import javax.jmi.model.AliasTypeClass;
import javax.jmi.model.Aliases;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationClass;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.AssociationEndClass;
import javax.jmi.model.AttachesTo;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeClass;
import javax.jmi.model.BehavioralFeatureClass;
import javax.jmi.model.CanRaise;
import javax.jmi.model.ClassifierClass;
import javax.jmi.model.CollectionType;
import javax.jmi.model.CollectionTypeClass;
import javax.jmi.model.Constant;
import javax.jmi.model.ConstantClass;
import javax.jmi.model.Constrains;
import javax.jmi.model.Constraint;
import javax.jmi.model.ConstraintClass;
import javax.jmi.model.Contains;
import javax.jmi.model.DataTypeClass;
import javax.jmi.model.DependsOn;
import javax.jmi.model.DirectionKindEnum;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.EnumerationTypeClass;
import javax.jmi.model.Exposes;
import javax.jmi.model.FeatureClass;
import javax.jmi.model.GeneralizableElementClass;
import javax.jmi.model.Generalizes;
import javax.jmi.model.Import;
import javax.jmi.model.ImportClass;
import javax.jmi.model.IsOfType;
import javax.jmi.model.ModelElementClass;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofClassClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofException;
import javax.jmi.model.MofExceptionClass;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MofPackageClass;
import javax.jmi.model.NamespaceClass;
import javax.jmi.model.Operation;
import javax.jmi.model.OperationClass;
import javax.jmi.model.Parameter;
import javax.jmi.model.ParameterClass;
import javax.jmi.model.PrimitiveType;
import javax.jmi.model.PrimitiveTypeClass;
import javax.jmi.model.Reference;
import javax.jmi.model.ReferenceClass;
import javax.jmi.model.RefersTo;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.StructuralFeatureClass;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureFieldClass;
import javax.jmi.model.StructureType;
import javax.jmi.model.StructureTypeClass;
import javax.jmi.model.Tag;
import javax.jmi.model.TagClass;
import javax.jmi.model.TypedElementClass;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.primitivetypes.PrimitiveTypesPackage;
import javax.jmi.reflect.InvalidCallException;
import javax.jmi.reflect.RefAssociation;
import javax.jmi.reflect.RefBaseObject;
import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.jmi.reflect.RefStruct;
import javax.jmi.reflect.TypeMismatchException;

import ru.jallezo.mdf.ext.MDFBaseObject;
import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.xmi.XMIReader;
import ru.jallezo.mdf.ext.xmi.XMIWriter;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.mof.impl.MOFRepositoryImplXMIReader;
import ru.jallezo.mdf.mof.impl.MOFRepositoryImplXMIWriter;
import ru.jallezo.mdf.mof.impl.model.MOFAliasTypeClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAliasTypeImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAliasesImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAssociationClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAssociationEndClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAssociationEndImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAssociationImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAttachesToImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAttributeClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAttributeImpl;
import ru.jallezo.mdf.mof.impl.model.MOFBehavioralFeatureClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFCanRaiseImpl;
import ru.jallezo.mdf.mof.impl.model.MOFClassifierClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFCollectionTypeClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFCollectionTypeImpl;
import ru.jallezo.mdf.mof.impl.model.MOFConstantClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFConstantImpl;
import ru.jallezo.mdf.mof.impl.model.MOFConstrainsImpl;
import ru.jallezo.mdf.mof.impl.model.MOFConstraintClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFConstraintImpl;
import ru.jallezo.mdf.mof.impl.model.MOFContainerImpl;
import ru.jallezo.mdf.mof.impl.model.MOFContainsImpl;
import ru.jallezo.mdf.mof.impl.model.MOFDataTypeClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFDependsOnImpl;
import ru.jallezo.mdf.mof.impl.model.MOFEnumerationTypeClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFEnumerationTypeImpl;
import ru.jallezo.mdf.mof.impl.model.MOFExposesImpl;
import ru.jallezo.mdf.mof.impl.model.MOFFeatureClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFGeneralizableElementClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFGeneralizesImpl;
import ru.jallezo.mdf.mof.impl.model.MOFImportClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFImportImpl;
import ru.jallezo.mdf.mof.impl.model.MOFIsOfTypeImpl;
import ru.jallezo.mdf.mof.impl.model.MOFModelElementClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;
import ru.jallezo.mdf.mof.impl.model.MOFMofClassClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFMofClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFMofExceptionClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFMofExceptionImpl;
import ru.jallezo.mdf.mof.impl.model.MOFMofPackageClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFMofPackageImpl;
import ru.jallezo.mdf.mof.impl.model.MOFNamespaceClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFOperationClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFOperationImpl;
import ru.jallezo.mdf.mof.impl.model.MOFParameterClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFParameterImpl;
import ru.jallezo.mdf.mof.impl.model.MOFPrimitiveTypeClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFPrimitiveTypeImpl;
import ru.jallezo.mdf.mof.impl.model.MOFReferenceClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFReferenceImpl;
import ru.jallezo.mdf.mof.impl.model.MOFRefersToImpl;
import ru.jallezo.mdf.mof.impl.model.MOFStructuralFeatureClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFStructureFieldClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFStructureFieldImpl;
import ru.jallezo.mdf.mof.impl.model.MOFStructureTypeClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFStructureTypeImpl;
import ru.jallezo.mdf.mof.impl.model.MOFTagClassImpl;
import ru.jallezo.mdf.mof.impl.model.MOFTagImpl;
import ru.jallezo.mdf.mof.impl.model.MOFTypedElementClassImpl;

/**
 * Extends the shared outermost-package base, so the caching and repository plumbing used below
 * (getMetaObject_2, repository) come from the superclass, while this class supplies the
 * MOF-specific type switches.
 */
public class MOFPrimitiveTypesPackageImpl extends MDFOutermostPackageImpl implements
		PrimitiveTypesPackage {

	@Override
	public String mdfGetModelName() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	@Override
	public String mdfGetModelVersion() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	@Override
	public String mdfGetMetaModelName() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	@Override
	public String mdfGetMetaModelVersion() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	/**
	 * Builds a package with no enclosing outermost package; the enum map must still be filled
	 * here, because forName reads only from it.
	 */
	public MOFPrimitiveTypesPackageImpl(){
		initEnumMap();
	}
	/**
	 * Hands the outermost package to the superclass first, then fills the enum map; by the time
	 * the body runs, the _name2Enum field initializer has already created the map, so the put
	 * calls have a target.
	 */
	public MOFPrimitiveTypesPackageImpl(MDFOutermostPackageImpl outermost) {
		super(outermost);
		initEnumMap();
	}

	/**
	 * Maps a JMI meta-level interface (a *Class proxy or an association interface) to a new
	 * implementation object owned by this package, and each call constructs a fresh object; the
	 * caching that keeps one object per meta-level interface lives in getMetaObject, not here.
	 */
	protected MDFBaseObject createMetaObject(Class metaClass) {
		if (metaClass == PrimitiveTypesPackage.class){
			// The package interface itself resolves to this instance rather than a new object, so
			// asking for PrimitiveTypesPackage always yields the package that was asked.
			return this;
		}else
		if (metaClass == StructureFieldClass.class){
			return new MOFStructureFieldClassImpl(this);
		}else
		if (metaClass == AssociationEndClass.class){
			return new MOFAssociationEndClassImpl(this);
		}else
		if (metaClass == TypedElementClass.class){
			return new MOFTypedElementClassImpl(this);
		}else
		if (metaClass == StructuralFeatureClass.class){
			return new MOFStructuralFeatureClassImpl(this);
		}else
		if (metaClass == MofExceptionClass.class){
			return new MOFMofExceptionClassImpl(this);
		}else
		if (metaClass == ReferenceClass.class){
			return new MOFReferenceClassImpl(this);
		}else
		if (metaClass == ParameterClass.class){
			return new MOFParameterClassImpl(this);
		}else
		if (metaClass == NamespaceClass.class){
			return new MOFNamespaceClassImpl(this);
		}else
		if (metaClass == MofClassClass.class){
			return new MOFMofClassClassImpl(this);
		}else
		if (metaClass == DataTypeClass.class){
			return new MOFDataTypeClassImpl(this);
		}else
		if (metaClass == GeneralizableElementClass.class){
			return new MOFGeneralizableElementClassImpl(this);
		}else
		if (metaClass == StructureTypeClass.class){
			return new MOFStructureTypeClassImpl(this);
		}else
		if (metaClass == CollectionTypeClass.class){
			return new MOFCollectionTypeClassImpl(this);
		}else
		if (metaClass == OperationClass.class){
			return new MOFOperationClassImpl(this);
		}else
		if (metaClass == PrimitiveTypeClass.class){
			return new MOFPrimitiveTypeClassImpl(this);
		}else
		if (metaClass == AliasTypeClass.class){
			return new MOFAliasTypeClassImpl(this);
		}else
		if (metaClass == EnumerationTypeClass.class){
			return new MOFEnumerationTypeClassImpl(this);
		}else
		if (metaClass == AttributeClass.class){
			return new MOFAttributeClassImpl(this);
		}else
		if (metaClass == BehavioralFeatureClass.class){
			return new MOFBehavioralFeatureClassImpl(this);
		}else
		if (metaClass == AssociationClass.class){
			return new MOFAssociationClassImpl(this);
		}else
		if (metaClass == ConstantClass.class){
			return new MOFConstantClassImpl(this);
		}else
		if (metaClass == FeatureClass.class){
			return new MOFFeatureClassImpl(this);
		}else
		if (metaClass == ConstraintClass.class){
			return new MOFConstraintClassImpl(this);
		}else
		if (metaClass == TagClass.class){
			return new MOFTagClassImpl(this);
		}else
		if (metaClass == ClassifierClass.class){
			return new MOFClassifierClassImpl(this);
		}else
		if (metaClass == ModelElementClass.class){
			return new MOFModelElementClassImpl(this);
		}else
		if (metaClass == MofPackageClass.class){
			return new MOFMofPackageClassImpl(this);
		}else
		if (metaClass == ImportClass.class){
			return new MOFImportClassImpl(this);
		}else
		if (metaClass == CanRaise.class){
			return new MOFCanRaiseImpl(this);
		}else
		if (metaClass == Constrains.class){
			return new MOFConstrainsImpl(this);
		}else
		if (metaClass == RefersTo.class){
			return new MOFRefersToImpl(this);
		}else
		if (metaClass == AttachesTo.class){
			return new MOFAttachesToImpl(this);
		}else
		if (metaClass == IsOfType.class){
			return new MOFIsOfTypeImpl(this);
		}else
		if (metaClass == Exposes.class){
			return new MOFExposesImpl(this);
		}else
		if (metaClass == DependsOn.class){
			return new MOFDependsOnImpl(this);
		}else
		if (metaClass == Aliases.class){
			return new MOFAliasesImpl(this);
		}else
		if (metaClass == Contains.class){
			return new MOFContainsImpl(this);
		}else
		if (metaClass == Generalizes.class){
			return new MOFGeneralizesImpl(this);
		}else
		if (metaClass == ModelPackage.class){
			return new MOFModelPackageImpl(this);
		}
		// Any interface not listed ends here with its name in the message; a null metaClass fails
		// every == test and then throws NullPointerException at getName instead.
		throw new RuntimeException("Unknown class: "+metaClass.getName());
	}

		/**
		 * Instance-level counterpart of createMetaObject: maps a JMI model interface such as
		 * Attribute or Operation to a new implementation instance owned by this package, with no
		 * caching, so two calls with the same interface give two distinct objects.
		 */
		public MDFObject create(Class metaClass) {
			if (metaClass == MofContainer.class){
				return new MOFContainerImpl(this);
			}else
			if (metaClass == StructureField.class){
				return new MOFStructureFieldImpl(this);
			}else
			if (metaClass == AssociationEnd.class){
				return new MOFAssociationEndImpl(this);
			}else
			if (metaClass == MofException.class){
				return new MOFMofExceptionImpl(this);
			}else
			if (metaClass == Reference.class){
				return new MOFReferenceImpl(this);
			}else
			if (metaClass == Parameter.class){
				return new MOFParameterImpl(this);
			}else
			if (metaClass == MofClass.class){
				return new MOFMofClassImpl(this);
			}else
			if (metaClass == StructureType.class){
				return new MOFStructureTypeImpl(this);
			}else
			if (metaClass == CollectionType.class){
				return new MOFCollectionTypeImpl(this);
			}else
			if (metaClass == Operation.class){
				return new MOFOperationImpl(this);
			}else
			if (metaClass == PrimitiveType.class){
				return new MOFPrimitiveTypeImpl(this);
			}else
			if (metaClass == AliasType.class){
				return new MOFAliasTypeImpl(this);
			}else
			if (metaClass == EnumerationType.class){
				return new MOFEnumerationTypeImpl(this);
			}else
			if (metaClass == Attribute.class){
				return new MOFAttributeImpl(this);
			}else
			if (metaClass == Association.class){
				return new MOFAssociationImpl(this);
			}else
			if (metaClass == Constant.class){
				return new MOFConstantImpl(this);
			}else
			if (metaClass == Constraint.class){
				return new MOFConstraintImpl(this);
			}else
			if (metaClass == Tag.class){
				return new MOFTagImpl(this);
			}else
			if (metaClass == MofPackage.class){
				return new MOFMofPackageImpl(this);
			}else
			if (metaClass == Import.class){
				return new MOFImportImpl(this);
			}else
			{
				// Unlisted interfaces raise a RuntimeException naming the class; as in
				// createMetaObject, a null argument reaches getName and throws
				// NullPointerException.
				throw new RuntimeException("Unknown class: "+metaClass.getName());
			}
	}

	/**
	 * Cache from a metamodel element to the meta-object resolved for it; lookups use the element's
	 * equals and hashCode, entries are only ever added, and failed resolutions are never stored.
	 */
	Map _metaObject2BaseObject = new HashMap();
	/**
	 * Resolves a metamodel element by testing its qualified name against each known Model type,
	 * picks the matching JMI interface, and fetches the meta-object for it through
	 * getMetaObject_2. For example, an element named Model then Attribute selects
	 * AttributeClass.class, and the result is cached under that element.
	 */
	public RefBaseObject getMetaObject(RefObject originator) {
		RefBaseObject ret = (RefBaseObject)_metaObject2BaseObject.get(originator);
		// A cache hit returns early, so repeated calls with the same element return the identical
		// object and skip the chain of name checks.
		if(ret != null){ return ret; }
		Class cl = null;
		if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","StructureField")){
			cl = StructureFieldClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","AssociationEnd")){
			cl = AssociationEndClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","TypedElement")){
			cl = TypedElementClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","StructuralFeature")){
			cl = StructuralFeatureClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","MofException")){
			cl = MofExceptionClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Reference")){
			cl = ReferenceClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Parameter")){
			cl = ParameterClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Namespace")){
			cl = NamespaceClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","MofClass")){
			cl = MofClassClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","DataType")){
			cl = DataTypeClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","GeneralizableElement")){
			cl = GeneralizableElementClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","StructureType")){
			cl = StructureTypeClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","CollectionType")){
			cl = CollectionTypeClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Operation")){
			cl = OperationClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","PrimitiveType")){
			cl = PrimitiveTypeClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","AliasType")){
			cl = AliasTypeClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","EnumerationType")){
			cl = EnumerationTypeClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Attribute")){
			cl = AttributeClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","BehavioralFeature")){
			cl = BehavioralFeatureClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Association")){
			cl = AssociationClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Constant")){
			cl = ConstantClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Feature")){
			cl = FeatureClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Constraint")){
			cl = ConstraintClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Tag")){
			cl = TagClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Classifier")){
			cl = ClassifierClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","ModelElement")){
			cl = ModelElementClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","MofPackage")){
			cl = MofPackageClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Import")){
			cl = ImportClass.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","CanRaise")){
			cl = CanRaise.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Constrains")){
			cl = Constrains.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","RefersTo")){
			cl = RefersTo.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","AttachesTo")){
			cl = AttachesTo.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","IsOfType")){
			cl = IsOfType.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Exposes")){
			cl = Exposes.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","DependsOn")){
			cl = DependsOn.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Aliases")){
			cl = Aliases.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Contains")){
			cl = Contains.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model","Generalizes")){
			cl = Generalizes.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"Model")){
			cl = ModelPackage.class;
		}else if(MDFBaseObjectImpl.checkQualifiedName(originator,"PrimitiveTypes")){
			cl = PrimitiveTypesPackage.class;
		}else  {
			// An element whose name matches none of the checks raises TypeMismatchException with
			// all details null, and nothing is cached for it, so a later call repeats the whole
			// chain.
			throw new TypeMismatchException(null, null, null);
		}
		// The resolved interface class goes to the superclass's getMetaObject_2, and its answer is
		// stored so the next call for this element is a plain map lookup.
		ret = getMetaObject_2(cl);
		_metaObject2BaseObject.put(originator, ret);
		return ret;
	}

	/**
	 * The meta-model name is not consulted; every call returns a new MOF XMI reader.
	 */
	public XMIReader getXMIReader(String metaModelName) {
		return new MOFRepositoryImplXMIReader();
	}
	/**
	 * As with the reader, the name is ignored and each call builds a new MOF XMI writer.
	 */
	public XMIWriter getXMIWriter(String metaModelName) {
		return new MOFRepositoryImplXMIWriter();
	}
	/**
	 * Key is literal name followed by enum name, e.g. "none" + "AggregationKind" gives
	 * "noneAggregationKind". The map is filled by both constructors.
	 */
	Map _name2Enum = new HashMap();
	/**
	 * Registers the twelve literals of the four MOF enums: three visibility kinds, two scope
	 * kinds, three aggregation kinds and four direction kinds. Each key is built as literal plus
	 * enum name, matching the concatenation order used in forName.
	 */
	private void initEnumMap() {
		_name2Enum.put("public_visVisibilityKind", VisibilityKindEnum.PUBLIC_VIS);
		_name2Enum.put("protected_visVisibilityKind", VisibilityKindEnum.PROTECTED_VIS);
		_name2Enum.put("private_visVisibilityKind", VisibilityKindEnum.PRIVATE_VIS);
		_name2Enum.put("instance_levelScopeKind", ScopeKindEnum.INSTANCE_LEVEL);
		_name2Enum.put("classifier_levelScopeKind", ScopeKindEnum.CLASSIFIER_LEVEL);
		_name2Enum.put("noneAggregationKind", AggregationKindEnum.NONE);
		_name2Enum.put("sharedAggregationKind", AggregationKindEnum.SHARED);
		_name2Enum.put("compositeAggregationKind", AggregationKindEnum.COMPOSITE);
		_name2Enum.put("in_dirDirectionKind", DirectionKindEnum.IN_DIR);
		_name2Enum.put("out_dirDirectionKind", DirectionKindEnum.OUT_DIR);
		_name2Enum.put("inout_dirDirectionKind", DirectionKindEnum.INOUT_DIR);
		_name2Enum.put("return_dirDirectionKind", DirectionKindEnum.RETURN_DIR);
	}
	/**
	 * Resolves a literal by concatenating literalName before enumName and looking the result up in
	 * the map. For example, forName("DirectionKind", "in_dir") builds "in_dirDirectionKind" and
	 * returns DirectionKindEnum.IN_DIR. An unknown pair, or a null argument that turns into the
	 * text "null" inside the key, finds no entry and returns null.
	 */
	public RefEnum forName(String enumName,  String literalName) {
		return (RefEnum)_name2Enum.get(literalName + enumName);
	}
	/**
	 * Gives the same twelve name-to-literal results as forName by comparing the enum name first
	 * and then the literal; because equals is called on the constants, null arguments just fail
	 * the tests, and any unmatched pair falls through to null.
	 */
	public RefEnum forNameOld(String enumName,  String literalName) {
		if ("VisibilityKind".equals(enumName)) {
			if ("public_vis".equals(literalName)) return VisibilityKindEnum.PUBLIC_VIS;
			if ("protected_vis".equals(literalName)) return VisibilityKindEnum.PROTECTED_VIS;
			if ("private_vis".equals(literalName)) return VisibilityKindEnum.PRIVATE_VIS;
		}
		if ("ScopeKind".equals(enumName)) {
			if ("instance_level".equals(literalName)) return ScopeKindEnum.INSTANCE_LEVEL;
			if ("classifier_level".equals(literalName)) return ScopeKindEnum.CLASSIFIER_LEVEL;
		}
		if ("AggregationKind".equals(enumName)) {
			if ("none".equals(literalName)) return AggregationKindEnum.NONE;
			if ("shared".equals(literalName)) return AggregationKindEnum.SHARED;
			if ("composite".equals(literalName)) return AggregationKindEnum.COMPOSITE;
		}
		if ("DirectionKind".equals(enumName)) {
			if ("in_dir".equals(literalName)) return DirectionKindEnum.IN_DIR;
			if ("out_dir".equals(literalName)) return DirectionKindEnum.OUT_DIR;
			if ("inout_dir".equals(literalName)) return DirectionKindEnum.INOUT_DIR;
			if ("return_dir".equals(literalName)) return DirectionKindEnum.RETURN_DIR;
		}
		return null;
	}

	//  RefPackage Interface

	public RefClass refGetClass(RefObject modelClass) {
		// This package has no nested classes, so a null argument is rejected with
		// NullPointerException and every other argument with InvalidCallException.
		if (modelClass == null) {
			throw new NullPointerException();
		}
		throw new InvalidCallException(null);
	}

	public RefClass refGetClass(  String modelClassName ) {
		// Same rule for lookup by name: null gives NullPointerException, and any name, known or
		// not, gives InvalidCallException.
		if (modelClassName == null) {
			throw new NullPointerException();
		}
		throw new InvalidCallException(null);
	}

	public RefAssociation refGetAssociation(
		  RefObject nestedExtent) {
		// No associations are nested here; null is rejected first with NullPointerException, then
		// every other argument with InvalidCallException.
		if (nestedExtent == null) {
			throw new NullPointerException();
		}
		throw new InvalidCallException(null);
	}

	public RefAssociation refGetAssociation(
		 String nestedExtentName) {
		// Association lookup by name follows the same pattern: NullPointerException for null,
		// InvalidCallException otherwise.
		if (nestedExtentName == null) {
			throw new NullPointerException();
		}
		throw new InvalidCallException(null);
	}

	public RefPackage refGetPackage(
		 RefObject nestedExtent) {
		// Nested package lookup signals failure with TypeMismatchException carrying null details,
		// after the null check throws NullPointerException.
		if (nestedExtent == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}

	public RefPackage refGetPackage(
		 String nestedExtentName) {
		// By-name package lookup behaves the same: NullPointerException for null,
		// TypeMismatchException for every name.
		if (nestedExtentName == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}

	/**
	 * Lazily created, empty and unmodifiable; once built, the same collection instance is returned
	 * on every call.
	 */
	private Collection allPackagesCache;
	public Collection refGetAllPackages() {
		if (allPackagesCache == null) {
			// Wrapping the empty list as unmodifiable makes any attempt by a caller to add to it
			// throw UnsupportedOperationException, so it stays empty.
			allPackagesCache = Collections.unmodifiableList(new ArrayList());
		}
		return allPackagesCache;
	}
	/**
	 * Lazily created empty, read-only collection of associations, built on first call and returned
	 * unchanged afterwards.
	 */
	private Collection allAssociationsCache;
	public Collection refGetAllAssociations() {
		if (allAssociationsCache == null) {
			allAssociationsCache = Collections.unmodifiableCollection(new ArrayList());
		}
		return allAssociationsCache;
	}
	/**
	 * Lazily created empty, read-only collection of classes, following the same one-time creation
	 * as the two caches above.
	 */
	private Collection allClassesCache;
	public Collection refGetAllClasses() {
		if (allClassesCache == null) {
			allClassesCache = Collections.unmodifiableCollection(new ArrayList());
		}
		return allClassesCache;
	}

	public RefStruct refCreateStruct(
		 RefObject structClass, List values) {
		// No structure types are defined in this package, so a null class gives
		// NullPointerException and any other gives TypeMismatchException.
		if (structClass == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}

	public RefStruct refCreateStruct(
		 String structName, List values) {
		// Struct creation by name is rejected the same way: NullPointerException for null,
		// TypeMismatchException otherwise.
		if (structName == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}

	public RefEnum refCreateEnum(
		 RefObject enumClass, String literalName) {
		// Reflective enum creation is rejected here, with NullPointerException for a null class
		// and TypeMismatchException otherwise; the MOF enum literals are instead available through
		// forName.
		if (enumClass == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}

	public RefEnum refCreateEnum(
		 String enumName, String literalName) {
		// Creation by enum name is likewise rejected; null gives NullPointerException, and any
		// name gives TypeMismatchException whatever the literal.
		if (enumName == null) {
			throw new NullPointerException();
		}
		throw new TypeMismatchException(null, null, null);
	}
	public void refDelete(){
		// Deleting this package is refused with a RuntimeException.
		throw new RuntimeException("NOT SUPPORTED");
	}
	/**
	 * Holds the outermost package once it has been resolved, so the repository lookup in
	 * refOutermostPackage runs at most once per successful resolution.
	 */
	private PrimitiveTypesPackage outermostPackage = null;
	public RefPackage refOutermostPackage() {
		if (outermostPackage == null){
			// Asks the repository for the meta-object registered under the package interface and
			// casts it; if the returned object does not implement PrimitiveTypesPackage, the cast
			// throws ClassCastException.
			outermostPackage = (PrimitiveTypesPackage)repository.getMetaObject_2(PrimitiveTypesPackage.class);	
		}
		return outermostPackage;
	}
	public RefPackage refImmediatePackage() {
		// As an outermost package it has no enclosing package, so null is returned.
		return null;
	}

	public String mdfGetMofName() {
		// This name must stay in step with the "PrimitiveTypes" check in getMetaObject, which is
		// how an element naming this package is routed back to it.
		return "PrimitiveTypes";
	}

	public String refMofId() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public Class mdfGetInterfaceClass() {
		// Returns the same interface that createMetaObject answers with this instance.
		return PrimitiveTypesPackage.class;
	}

	public MDFClass getMetaObjectProxyFromInterface(
			Class<? extends MDFObject> interfaceClass) {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

	public String getNsURI() {
		throw new RuntimeException(" !!! NOT IMPLEMENTED !!!");
	}

}
