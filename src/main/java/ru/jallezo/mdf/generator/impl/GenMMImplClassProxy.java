/*
 * Generates the Java source of the class-proxy implementation for one MOF class. The proxy extends
 * MDFClassImpl and implements the class's "Class" interface, and everything is written from inside
 * the constructor, which closes the writer in a finally block. Helper generators (GenMdfAPI,
 * GenAttributeAPI, GenImplOperation) get a CommonState built from this writer's output state, so
 * their members land in the same class body. The instanceAttributes list is scratch state: each
 * creation path rebuilds it for the class at hand before reading it. The emitted serialization
 * methods write and read artifacts before relations, and both sides must keep the same order of
 * fields.
 */
package ru.jallezo.mdf.generator.impl;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.DataType;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.GeneralizableElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.Namespace;
import javax.jmi.model.Operation;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;
import javax.jmi.model.VisibilityKindEnum;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.impl.MDFAllTypeCollection;
import ru.jallezo.mdf.impl.MDFClassImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.MDFRelationInfo;
import ru.jallezo.mdf.impl.MDFRestrictedUnmodifiableLiveCol;
import ru.jallezo.mdf.impl.MDFUnmodifiableLiveCol;

public class GenMMImplClassProxy extends GenMMInterfaceWriter {

	/**
	 * Non-derived instance-level attributes of the class being processed, with supertypes'
	 * attributes first. Its order fixes the parameter order of the attribute create method and the
	 * args index in refCreateInstance.
	 */
	private List<Attribute> instanceAttributes = new ArrayList<Attribute>();

	/**
	 * Classifier-level references already emitted into this file, so a reference reached through
	 * several supertype paths in generateTemplates is written once.
	 */
	private Set generatedReferences = new HashSet();

	/**
	 * Non-derived classifier-level attributes of every class in getClassesToGenerate's set.
	 * initClassifierAttributes replaces the set with a read-only view before GenMdfAPI receives
	 * it.
	 */
	private Set classifierAttributes = new HashSet();

	private final MofClass thisCls;

	/**
	 * True only when the generator property generateBuisinessHook equals "true". It selects the
	 * hook implementation type in newInstance, the attribute create method and readArtifacts.
	 */
	private boolean businessHook;

	/**
	 * True only when simpleBehaviorHook.generate equals "true". Create methods then go through
	 * repository.create and init(). readArtifacts tests this flag before businessHook, while the
	 * attribute create method tests it after.
	 */
	private boolean simpleBehaviorHook;

	public GenMMImplClassProxy(GenMM genModels, MofClass thisCls, JMIUtil uti) throws IOException, GGenException {
		// The output file is the proxy class name plus ".java", in the Java package of the class's
		// container.
		super(genModels, getPackageOfClass(thisCls), classNameFor(uti, thisCls) + ".java", uti);
		this.thisCls = thisCls;
		// Calling equals on the literal keeps a null property value from throwing; any value other
		// than "true" leaves the flag false.
		businessHook = "true".equals(genModels.getProperty("generateBuisinessHook"));
		simpleBehaviorHook = "true".equals(genModels.getProperty("simpleBehaviorHook.generate"));
		try {
			// Must run before GenMdfAPI is built, because that generator is handed
			// classifierAttributes.
			initClassifierAttributes();
			prolog();
			line("package " + getPackageName() + ";");
			line("import java.util.*;");
			line("import java.lang.reflect.*;");
			proxyDeclaration();
			sblock();
			// The helpers are built from this writer's buffer, iteration counter and indent level,
			// so they continue inside the class body just opened by sblock.
			final CommonState genState = new CommonState(genModels, uti, _charArray, _iterNum, _indentLevel);
			GenMdfAPI mdfAPI = new GenMdfAPI(genState, thisCls, classifierAttributes, Collections.EMPTY_SET, true);
			// Restricted to classifier-scope attributes.
			GenAttributeAPI classarAPI = new GenAttributeAPI(genState, thisCls, ScopeKindEnum.CLASSIFIER_LEVEL);
			mdfAPI.generate();
			classarAPI.generate();
			generateConstructors(this.thisCls, "Class");
			generateNewInstance();
			// generateStructure also emits the JMI ref* methods through generateAbstractMethods.
			generateStructure();
			generateClassifierOperations(thisCls);
			mdfGetInterfaceClass(thisCls);
			generateRelationInfo2();
			generateSerializationMethods();
			eblock();
		} finally {
			// close runs even when a generation step throws.
			close();
		}
	}

	/**
	 * Only public, classifier-scoped operations directly contained in mc are handed on.
	 */
	private void generateClassifierOperations(MofClass mc) throws IOException {
		Collection operList = new ArrayList();
		for (Iterator i = mc.getContents().iterator(); i.hasNext();) {
			Object cont = i.next();
			if (cont instanceof Operation) {
				Operation oper = (Operation) cont;
				if (oper.getVisibility() == VisibilityKindEnum.PUBLIC_VIS && oper.getScope() == ScopeKindEnum.CLASSIFIER_LEVEL) {
					operList.add(oper);
				}
			}
		}
		// A fresh CommonState is taken because the output has advanced since the constructor built
		// its own.
		final CommonState genState = new CommonState(getGenerator(), _jmi, _charArray, _iterNum, _indentLevel);
		GenImplOperation genop = new GenImplOperation(genState, operList);
		genop.generate();
	}

	/**
	 * Emits a refAllOfType that lazily builds, and then caches, a collection of the class proxies
	 * of thisCls and of every class under the generator's roots that inherits from it.
	 */
	public void generateRefAllOfType() {
		line("private java.util.Collection allOfType__ = null;");
		line("public java.util.Collection refAllOfType()");
		sblock();
		sif("allOfType__ == null");
		line("java.util.List proxies = new java.util.ArrayList();");
		Set allSubtypes = new HashSet();
		// Seeding the set with thisCls is what lets collectSubtypes recognise descendants.
		allSubtypes.add(thisCls);
		for (Iterator roots = getGenerator().getRoots().iterator(); roots.hasNext();) {
			Object root = roots.next();
			if (root instanceof Namespace) collectNamespaceSubtypes((Namespace) root, allSubtypes);
		}
		// Any element that is not a MofClass aborts generation with a RuntimeException.
		for (Iterator i = allSubtypes.iterator(); i.hasNext();) {
			Object inst = i.next();
			if (inst instanceof MofClass) {
				MofClass mc = (MofClass) inst;
				line("proxies.add( repository.getMetaObject( " + _jmi.type(mc) + "Class.class) );");
			} else {
				String name = ((GeneralizableElement) inst).getName();
				throw new RuntimeException("Object " + name + " is not instance of MofClass and not defined as primitive type or enumeration.");
			}
		}
		// The first call stores the collection in allOfType__; later calls return that same
		// object.
		line("allOfType__ = new " + MDFAllTypeCollection.class.getCanonicalName() + "( proxies );");
		eif();
		line("return allOfType__;");
		eblock();
	}

	/**
	 * Recurses into nested namespaces first and then tests the namespace itself, so every element
	 * reachable from a root is offered to collectSubtypes.
	 */
	private void collectNamespaceSubtypes(Namespace ns, Set allSubtypes) {
		for (Iterator i = ns.getContents().iterator(); i.hasNext();) {
			Object inst = i.next();
			if (inst instanceof Namespace) collectNamespaceSubtypes((Namespace) inst, allSubtypes);
		}
		if (ns instanceof GeneralizableElement) collectSubtypes((GeneralizableElement) ns, allSubtypes);
	}

	/**
	 * Adds ge when one of its direct supertypes is already in the set, after recursing into those
	 * supertypes so the chain settles bottom-up. Example: with thisCls A, B extends A and C
	 * extends B, collectSubtypes(C) recurses to B and then to A. B is added because A is present,
	 * and then C because B is. The collection read here holds ge's supertypes.
	 */
	private void collectSubtypes(GeneralizableElement ge, Set allSubtypes) {
		Collection subs = ge.getSupertypes();
		for (Iterator i = subs.iterator(); i.hasNext();) {
			GeneralizableElement sub = (GeneralizableElement) i.next();
			collectSubtypes(sub, allSubtypes);
		}
		// One matching supertype is enough, so the loop stops at the first.
		for (Iterator i = subs.iterator(); i.hasNext();) {
			GeneralizableElement sub = (GeneralizableElement) i.next();
			if (allSubtypes.contains(sub)) {
				allSubtypes.add(ge);
				break;
			}
		}
	}

	private void initClassifierAttributes() {
		for (Iterator i = utilNotImpl(thisCls, extendedClass(thisCls)).iterator(); i.hasNext();) {
			MofClass c = (MofClass) i.next();
			collectClassifierAttributes(c);
		}
		// After this, any add to classifierAttributes throws UnsupportedOperationException.
		classifierAttributes = Collections.unmodifiableSet(classifierAttributes);
	}

	private void collectClassifierAttributes(MofClass c) {
		for (Iterator j = c.getContents().iterator(); j.hasNext();) {
			Object feature = j.next();
			if (feature instanceof Attribute) {
				Attribute attr = (Attribute) feature;
				if (!attr.isDerived()) if (ScopeKindEnum.CLASSIFIER_LEVEL == attr.getScope()) {
					classifierAttributes.add(attr);
				}
			}
		}
	}

	/**
	 * For each class from getClassesToGenerate, rebuilds instanceAttributes and emits, if the
	 * class is concrete, its no-arg and attribute create methods. It then emits the struct and
	 * enum create methods and the classifier-level references of the class and its supertypes. The
	 * ref* methods follow once, for thisCls.
	 */
	public void generateStructure() throws GGenException {
		for (Iterator i = getClassesToGenerate().iterator(); i.hasNext();) {
			MofClass c = (MofClass) i.next();
			resetInstanceAttributes(c);
			if (!c.isAbstract()) {
				generateCreateMethod(c);
				// With zero attributes the attribute version would repeat the no-arg signature.
				// The upper bound keeps its parameter count below 255.
				if (instanceAttributes.size() > 0 && instanceAttributes.size() < 255) generateCreateMethodWithAttributes(c);
			}
			generateOtherCreateMethods(c);
			generateTemplates(c);
		}
		generateAbstractMethods();
	}

	/**
	 * Both branches end in rootAbstractMethods, since generateInheritedAbstractMethods only
	 * delegates to it.
	 */
	public void generateAbstractMethods() throws GGenException {
		if (superTypes(thisCls).size() == 0) {
			rootAbstractMethods();
		} else {
			generateInheritedAbstractMethods();
		}
	}

	/**
	 * Visits supertypes depth-first before c's own contents, so inherited attributes come first.
	 * Example: for B extends A, where A holds x and B holds y, the list becomes [x, y]. It does
	 * not clear the list; callers go through resetInstanceAttributes.
	 */
	public void collectInstanceAttributes(MofClass c) {
		for (Iterator i = c.getSupertypes().iterator(); i.hasNext();) {
			collectInstanceAttributes((MofClass) i.next());
		}
		addInstanceAttributes(c);
	}

	/**
	 * Recurses through superTypes(c) before c, so supertype references are written first and
	 * generatedReferences suppresses repeats.
	 */
	public void generateTemplates(MofClass c) {
		for (Iterator i = superTypes(c).iterator(); i.hasNext();) {
			generateTemplates((MofClass) i.next());
		}
		generateReferences(c);
	}

	/**
	 * Each signature is followed by block(), with no statements written in between, the same call
	 * the abstract refCreateInstance uses for its body.
	 */
	public void mdfFeaturedMethods() {
		line("public void mdfAddValueBefore(String s, Object obj, Object obj1)");
		block();
		line("public void mdfModifyValue(String s, Object obj, Object obj1)");
		block();
		line("public Object mdfInvokeOperation(String s, java.util.List args)");
		block();
	}

	/**
	 * Writes only the heading line; the constructor's sblock opens the body.
	 */
	public void proxyDeclaration() {
		StringBuffer proxyHeading = new StringBuffer("public ");
		proxyHeading.append("class ");
		proxyHeading.append(classNameFor(_jmi, thisCls));
		proxyHeading.append(" extends ");
		proxyHeading.append(MDFClassImpl.class.getCanonicalName() + " implements ");
		proxyHeading.append(type(thisCls));
		proxyHeading.append("Class");
		line(proxyHeading.toString());
	}

	/**
	 * Only structure and enumeration types directly contained in c get create methods here.
	 */
	public void generateOtherCreateMethods(MofClass c) {
		Collection features = c.getContents();
		for (Iterator i = features.iterator(); i.hasNext();) {
			Object feature = i.next();
			if (_jmi.isStruct(feature)) generateCreateStructMethod((StructureType) feature); else if (_jmi.isEnum(feature)) generateCreateEnumMethod((EnumerationType) feature);
		}
	}

	/**
	 * The emitted method returns a new instance of the struct's Java class, built from the field
	 * parameters in the order fieldsParamInvokeList gives.
	 */
	public void generateCreateStructMethod(DataType stype) {
		generateCreateHeader(stype);
		sblock();
		StringBuffer buf = new StringBuffer();
		buf.append("return new ");
		// For an inner data type the package comes from the container's own container.
		if (isDataTypeInner(stype)) {
			buf.append(_jmi.javaClassPackage(outerOfContainer(stype)));
		} else {
			buf.append(_jmi.javaClassPackage(container(stype)));
		}
		buf.append(".");
		buf.append(_jmi.nameOfClass(getName(stype)));
		buf.append("(");
		buf.append(fieldsParamInvokeList((StructureType) stype));
		buf.append(");");
		line(buf);
		eblock();
	}

	/**
	 * Emits one equality test per label, each returning the matching enum constant. An unknown
	 * value, or null (since "x".equals(null) is false), reaches the final return null instead of
	 * throwing.
	 */
	public void generateCreateEnumMethod(EnumerationType etype) {
		StringBuffer buf = createMethodHeader(etype);
		buf.append("(String value)");
		line(buf);
		sblock();
		for (Iterator i = etype.getLabels().iterator(); i.hasNext();) {
			String label = (String) i.next();
			// buf is empty here: line(buf) emptied it after the method header, and clearBuf and
			// line(buf) below empty it again before the next label.
			buf.append("\"");
			buf.append(_jmi.unprefixEnumLabel(etype, label));
			buf.append("\".equals(value)");
			sif(buf.toString());
			// The same buffer is reused for the return statement, so it is emptied after the
			// condition is taken.
			clearBuf(buf);
			buf.append("return ");
			buf.append(_jmi.typeInnerDataType(etype));
			buf.append("Enum.");
			// The comparison uses the unprefixed label as is, while the constant name passes it
			// through NameUtil.getId3.
			buf.append(NameUtil.getId3(_jmi.unprefixEnumLabel(etype, label)));
			buf.append(";");
			line(buf);
			eif();
		}
		line("return null;");
		eblock();
	}

	/**
	 * Writes "public final T createT(fields)" as one line; callers open the body.
	 */
	private void generateCreateHeader(DataType dtype) {
		StringBuffer buf = createMethodHeader(dtype);
		buf.append("(");
		buf.append(fieldsParamList(dtype));
		buf.append(")");
		line(buf);
	}

	/**
	 * Only classifier-scope references are emitted, each once per file.
	 */
	private void generateReferences(MofClass c) {
		for (Iterator i = c.getContents().iterator(); i.hasNext();) {
			Object contObj = i.next();
			if (contObj instanceof Reference && !generatedReferences.contains(contObj)) {
				Reference ref = (Reference) contObj;
				if (ScopeKindEnum.CLASSIFIER_LEVEL == ref.getScope()) {
					generatedReferences.add(ref);
					generateReference(ref);
				}
			}
		}
	}

	/**
	 * Returns without output when thisCls is abstract, whatever c is.
	 */
	private void generateCreateMethod(MofClass c) {
		if (thisCls.isAbstract()) return;
		StringBuffer buf = new StringBuffer("public final ");
		buf.append(type(c));
		buf.append(" ");
		buf.append(nameOfCreateMethod(c));
		buf.append("()");
		line(buf);
		sblock();
		// With the hook, the object is created through the repository and init() runs before it is
		// returned.
		if (simpleBehaviorHook) {
			line(_jmi.implType(c) + " o = (" + _jmi.implType(c) + ")repository.create(" + type(c) + ".class);");
			line("o.init();");
			line("return o;");
		} else {
			// The implementation class here is built from thisCls, not from c.
			String implTypeFullName = _jmi.javaClassPackage(container(thisCls)) + "." + _jmi.nameOfClass(name(thisCls));
			// line(buf) above emptied buf after the signature, so only the return statement is
			// emitted here.
			buf.append("return new " + implTypeFullName + "(repository);");
			line(buf.toString());
		}
		eblock();
	}

	/**
	 * Emits newInstance only for concrete classes; it returns a fresh implementation object bound
	 * to the proxy's repository.
	 */
	private void generateNewInstance() {
		if (thisCls.isAbstract()) return;
		line("public final " + type(thisCls) + " newInstance()");
		sblock();
		String implTypeFullName;
		if (businessHook) {
			implTypeFullName = _jmi.implType(thisCls, _jmi.getGenerateHookPrefix(), true);
			// Strips a trailing "Helper": "pkg.FooHelper" becomes "pkg.Foo", while names without
			// the suffix pass unchanged.
			if (implTypeFullName.endsWith("Helper")) implTypeFullName = implTypeFullName.substring(0, implTypeFullName.length() - "Helper".length());
		} else {
			implTypeFullName = _jmi.javaClassPackage(container(thisCls)) + "." + _jmi.nameOfClass(name(thisCls));
		}
		line("return new " + implTypeFullName + "(repository);");
		eblock();
	}

	/**
	 * Skips attributes already listed, derived attributes and classifier-scope attributes.
	 */
	private void addInstanceAttributes(MofClass c) {
		for (Iterator i = c.getContents().iterator(); i.hasNext();) {
			Object contObj = i.next();
			if (contObj instanceof Attribute && !instanceAttributes.contains(contObj)) {
				Attribute attr = (Attribute) contObj;
				if (!attr.isDerived()) {
					if (ScopeKindEnum.CLASSIFIER_LEVEL != attr.getScope()) instanceAttributes.add(attr);
				}
			}
		}
	}

	/**
	 * Clearing first is required because collectInstanceAttributes only appends.
	 */
	private void resetInstanceAttributes(MofClass c) {
		instanceAttributes.clear();
		collectInstanceAttributes(c);
	}

	private String getPackageName() {
		return _jmi.javaClassPackage(thisCls.getContainer());
	}

	/**
	 * Emits createT(all instance attributes), which creates the object through the repository and
	 * then sets each attribute from its __-prefixed parameter.
	 */
	private void generateCreateMethodWithAttributes(MofClass c) {
		if (thisCls.isAbstract()) return;
		String implName = _jmi.implType(c);
		line(createMethodHeader(c).append("(").append(buildCreateParamList()).append(")"));
		sblock();
		line(implName + " o = (" + implName + ")repository.create(" + type(c) + ".class);");
		for (Iterator i = instanceAttributes.iterator(); i.hasNext();) {
			Attribute attr = (Attribute) i.next();
			// INTERNAL-tagged attributes keep their parameter, since the list is built from all
			// attributes, but get no assignment.
			if (_generator.hasTag(attr, MDFTag.INTERNAL)) continue;
			// Multi-valued attributes are filled with addAll on the live collection; single ones
			// go through the mutator.
			if (_jmi.isMultiple(attr)) line("o." + _jmi.accessor(attr) + ".addAll(__" + getName(attr) + ");"); else line("o." + _jmi.mutator(attr, "__" + getName(attr)) + ";");
		}
		String implTypeFullName;
		// The business hook wins when both flags are set; with neither flag, no init call is
		// emitted.
		if (businessHook) {
			implTypeFullName = _jmi.implType(c, _jmi.getGenerateHookPrefix(), true);
			if (implTypeFullName.endsWith("Helper")) implTypeFullName = implTypeFullName.substring(0, implTypeFullName.length() - "Helper".length());
			line(implTypeFullName + " impl = (" + implTypeFullName + ") o;");
			line("impl.initInstance();");
		} else if (simpleBehaviorHook) {
			String nameOfBehaviorHookClass = _jmi.getNameOfBehaviorHookClass(c, simpleBehaviorHook);
			String packageOfBehaviorHookClass = _jmi.getPackageOfBehaviorHookClass(c, simpleBehaviorHook);
			if (nameOfBehaviorHookClass.endsWith("Helper")) nameOfBehaviorHookClass = nameOfBehaviorHookClass.substring(0, nameOfBehaviorHookClass.length() - "Helper".length());
			line(packageOfBehaviorHookClass + "." + nameOfBehaviorHookClass + " impl = (" + packageOfBehaviorHookClass + "." + nameOfBehaviorHookClass + ") o;");
			line("impl.initInstance();");
			line("impl.init();");
		}
		line("return o;");
		eblock();
	}

	/**
	 * Returns "public final <Type> <createName>" without parameters, so callers append the list.
	 */
	private StringBuffer createMethodHeader(Classifier classifier) {
		StringBuffer buf = new StringBuffer("public final ");
		buf.append(type(classifier)).append(" ").append(nameOfCreateMethod(classifier));
		return buf;
	}

	/**
	 * Builds the create-method name. For a class that shares its simple name with one of its
	 * supertypes, a package-path segment is appended to keep the names apart.
	 */
	public static String nameOfCreateMethod(final Classifier classifier) {
		if (classifier instanceof DataType) {
			return nameOfCreateMethod((DataType) classifier);
		} else if (classifier instanceof MofClass) {
			// The filter keeps only supertypes whose simple name equals the classifier's.
			Set allSuperTypes = GenMMInterfaceWriter.getAllSuperTypes((MofClass) classifier, new ITypesFilter() {

				@Override
				public boolean shouldAddType(MofClass type) {
					if (type.getName().equals(classifier.getName())) {
						return true;
					}
					return false;
				}
			});
			// Removing the classifier leaves only other same-named types, so an empty set means
			// the plain name suffices.
			allSuperTypes.remove(classifier);
			if (allSuperTypes.isEmpty()) return "create" + _jmi.nameOfInterface(classifier); else {
				MofClass childCls = (MofClass) classifier;
				boolean isSinglePkgPath = false;
				String childPkgPath = MDFObjectUtil.getMofPackagePath(childCls);
				String[] splittedChildCpPath = childPkgPath.split("\\.");
				String currPrefixPkgName = childCls.getContainer().getName();
				// Comparison starts at path segment 1; segment 0 is never compared.
				int currPrefixIdx = 1;
				while (!isSinglePkgPath) {
					isSinglePkgPath = true;
					for (Iterator iter = allSuperTypes.iterator(); iter.hasNext();) {
						MofClass parCls = (MofClass) iter.next();
						String parCpPath = MDFObjectUtil.getMofPackagePath(parCls);
						// Two same-named classes with identical package paths cannot be told
						// apart, so generation stops.
						if (parCpPath.equals(childPkgPath)) throw new RuntimeException("Duplicate class " + childCls.getName() + " in same package path " + childPkgPath);
						String[] splittedParCpPath = parCpPath.split("\\.");
						// When the segment differs from this supertype's, it becomes the
						// candidate. When it matches, the index advances and all supertypes are
						// rechecked at the next segment.
						if (!splittedChildCpPath[currPrefixIdx].equals(splittedParCpPath[currPrefixIdx])) {
							currPrefixPkgName = splittedChildCpPath[currPrefixIdx];
							continue;
						}
						isSinglePkgPath = false;
						currPrefixIdx++;
						break;
					}
				}
				// Example: child path a.b.c against parent a.b.d; segment 1 "b" matches, then
				// segment 2 gives "c", yielding "create" + interface name + NameUtil.uname("c").
				return "create" + _jmi.nameOfInterface(classifier) + NameUtil.uname(currPrefixPkgName);
			}
		} else {
			// Associations and any other classifier kinds are rejected.
			throw new RuntimeException("association until don't supported.");
		}
	}

	/**
	 * Emits the reflective JMI methods in fixed order: get, set, feature methods, creators,
	 * base-object methods, interface getters, then the mdf stubs.
	 */
	private void rootAbstractMethods() throws GGenException {
		generateRefGetValue();
		generateRefSetValue();
		refFeaturedMethods(thisCls);
		generateRefCreateMethods();
		refBaseObjectMethods(thisCls);
		generateInterfaceClassGetter(thisCls);
		mdfFeaturedMethods();
	}

	/**
	 * Emits an if/else chain over thisCls's own classifier-level attributes; anything else falls
	 * through to super.refSetValue. The String overload delegates to mdfSetValue.
	 */
	private void generateRefSetValue() throws GGenException {
		line("public void refSetValue(" + REF_OBJECT + " feature, Object value)");
		sblock();
		// Starts the output line that the first branch, or the final block, continues.
		sline();
		for (Iterator i = thisCls.getContents().iterator(); i.hasNext();) {
			Object contObj = i.next();
			if (isClassifierLevelAttribute(contObj)) generateSetValueBranch((Attribute) contObj);
		}
		// Ends the pending line; the super call then sits in the last else block, or alone when no
		// attribute matched.
		println();
		sblock();
		line("super.refSetValue( feature, value  );");
		eblock();
		eblock();
		line("public void refSetValue(String feature, Object value)");
		sblock();
		line("mdfSetValue(feature, value);");
		eblock();
	}

	private void generateSetValueBranch(Attribute attr) throws GGenException {
		pelseIf(MDF_BASE_OBJECT_IMPL + ".checkQualifiedName( feature, " + _jmi.getQualifiedNameAsParamList(attr) + " )");
		if (_jmi.isMultiple(attr)) {
			// Clearing before addAll replaces the whole multi-valued content, not just appends.
			line(vnameValue(attr) + ".clear();");
			line(vnameValue(attr) + ".addAll( (" + _jmi.javaCollectionInterface(_jmi.type(attr.getType()), attr) + ")value );");
		} else {
			line(_jmi.mutator(attr, "(" + _jmi.type(attr.getType()) + ") value") + ";");
		}
		eif();
		// Leaves "else " pending so the next branch or the super block chains onto it.
		sline("else ");
	}

	/**
	 * Each matching attribute gets its own if that returns; unmatched features fall through to
	 * super.refGetValue.
	 */
	private void generateRefGetValue() {
		line("public Object refGetValue(" + REF_OBJECT + " feature)");
		sblock();
		for (Iterator i = thisCls.getContents().iterator(); i.hasNext();) {
			Object contObj = i.next();
			if (isClassifierLevelAttribute(contObj)) {
				Attribute attr = (Attribute) contObj;
				sif(MDF_BASE_OBJECT_IMPL + ".checkQualifiedName( feature, " + _jmi.getQualifiedNameAsParamList(attr) + ")");
				// Dual types already have an object accessor; other types are boxed through
				// convertExpressionToAutoBoxedObject.
				if (_jmi.isDualType(attr.getType())) line("return " + _jmi.accessorObject(attr) + ";"); else line("return " + convertExpressionToAutoBoxedObject(attr.getType(), _jmi.accessor(attr)) + ";");
				eif();
			}
		}
		line("return super.refGetValue(feature);");
		eblock();
		line("public Object refGetValue(String feature)");
		sblock();
		line("return mdfGetValue(feature);");
		eblock();
	}

	private void mdfGetInterfaceClass(MofClass mc) {
		line("public Class mdfGetInterfaceClass()");
		sblock();
		// Returns the proxy's interface class (name plus "Class"), in contrast to
		// mdfGetInstanceInterfaceClass below.
		line("return " + _jmi.javaInterfacePackage(container(mc)) + "." + _jmi.nameOfInterface(mc) + "Class.class;");
		eblock();
	}

	/**
	 * True only for a non-derived attribute of classifier scope.
	 */
	private boolean isClassifierLevelAttribute(Object contObj) {
		if (contObj instanceof Attribute) {
			Attribute attr = (Attribute) contObj;
			if (ScopeKindEnum.CLASSIFIER_LEVEL == attr.getScope()) if (!attr.isDerived()) return true;
			return false;
		} else {
			return false;
		}
	}

	private void generateInterfaceClassGetter(MofClass mc) {
		line("public Class mdfGetInstanceInterfaceClass()");
		sblock();
		line("return " + _jmi.javaInterfacePackage(container(mc)) + "." + _jmi.nameOfInterface(mc) + ".class;");
		eblock();
	}

	private void generateInheritedAbstractMethods() throws GGenException {
		rootAbstractMethods();
	}

	/**
	 * generateStructure leaves instanceAttributes holding the last class it processed, so it must
	 * be rebuilt for thisCls before refCreateInstance reads it.
	 */
	private void generateRefCreateMethods() {
		resetInstanceAttributes(thisCls);
		generateRefCreateInstance();
		generateRefCreateStructByName();
		generateRefCreateStructByType();
		generateRefCreateEnumByName();
		generateRefCreateEnumByMetaEnum();
	}

	/**
	 * Matches metaEnum by qualified name against the enums thisCls contains directly; a null
	 * metaEnum throws NullPointerException, and no match throws TypeMismatchException.
	 */
	private void generateRefCreateEnumByMetaEnum() {
		line("public " + REF_ENUM + " refCreateEnum(" + REF_OBJECT + " metaEnum, String literalName)");
		sblock();
		sif("metaEnum == null");
		line("throw new NullPointerException();");
		eif();
		for (Iterator i = thisCls.getContents().iterator(); i.hasNext();) {
			Object o = i.next();
			if (_jmi.isEnum(o)) {
				EnumerationType enumType = (EnumerationType) o;
				sif("checkQualifiedName( metaEnum, " + _jmi.getQualifiedNameAsParamList(enumType) + ")");
				line("return create" + _jmi.nameOfInterface(enumType) + "( literalName );");
				eif();
			}
		}
		line("throw new javax.jmi.reflect.TypeMismatchException(null, null, null);");
		eblock();
	}

	/**
	 * Same as the meta-object variant but matches the enum's simple name.
	 */
	private void generateRefCreateEnumByName() {
		line("public " + REF_ENUM + " refCreateEnum( String enumName, String literalName)");
		sblock();
		sif("enumName == null");
		line("throw new NullPointerException();");
		eif();
		for (Iterator enums = thisCls.getContents().iterator(); enums.hasNext();) {
			Object o = enums.next();
			if (_jmi.isEnum(o)) {
				EnumerationType et = (EnumerationType) o;
				sif("\"" + getName(et) + "\".equals(enumName)");
				line("return create" + _jmi.nameOfInterface(et) + "( literalName );");
				eif();
			}
		}
		line("throw new javax.jmi.reflect.TypeMismatchException(null, null, null);");
		eblock();
	}

	/**
	 * For each contained struct, converts args.get(j) to the j-th field's type and calls its
	 * create method.
	 */
	private void generateRefCreateStructByType() {
		line("public " + REF_STRUCT + " refCreateStruct(" + REF_OBJECT + " dataType, java.util.List args)");
		sblock();
		sif("dataType == null");
		line("throw new NullPointerException();");
		eif();
		for (Iterator i = thisCls.getContents().iterator(); i.hasNext();) {
			Object o = i.next();
			if (_jmi.isStruct(o)) {
				StructureType structType = (StructureType) o;
				sif("checkQualifiedName( dataType, " + _jmi.getQualifiedNameAsParamList(structType) + ")");
				sline("return create" + _jmi.nameOfInterface(structType) + "( ");
				final List fields = getFields(structType);
				for (int j = 0; j < fields.size(); j++) {
					final StructureField fld = (StructureField) fields.get(j);
					print(convertObjectToExpression(fld.getType(), "args.get(" + j + ")"));
					// Example with two fields: "return createS( conv(args.get(0)),
					// conv(args.get(1)));".
					print((j == fields.size() - 1) ? "" : ", ");
				}
				println(");");
				eif();
			}
		}
		line("throw new javax.jmi.reflect.TypeMismatchException(null, null, null);");
		eblock();
	}

	/**
	 * Same as the type variant but matches the struct's simple name.
	 */
	private void generateRefCreateStructByName() {
		line("public " + REF_STRUCT + " refCreateStruct(String structName, java.util.List args)");
		sblock();
		sif("structName == null");
		line("throw new NullPointerException();");
		eif();
		for (Iterator i = thisCls.getContents().iterator(); i.hasNext();) {
			Object o = i.next();
			if (_jmi.isStruct(o)) {
				StructureType st = (StructureType) o;
				sif("\"" + getName(st) + "\".equals( structName )");
				sline("return create" + _jmi.nameOfInterface(st) + "( ");
				final List fields = getFields(st);
				for (int j = 0; j < fields.size(); j++) {
					final StructureField fld = (StructureField) fields.get(j);
					print(convertObjectToExpression(fld.getType(), "args.get(" + j + ")"));
					print((j == fields.size() - 1) ? "" : ", ");
				}
				println(");");
				eif();
			}
		}
		line("throw new javax.jmi.reflect.TypeMismatchException(null, null, null);");
		eblock();
	}

	/**
	 * For abstract classes only an empty-bodied method is written.
	 */
	private void generateRefCreateInstance() {
		line("public " + REF_OBJECT + " refCreateInstance(java.util.List args)");
		if (thisCls.isAbstract()) {
			block();
			return;
		} else sblock();
		sif("args == null");
		line("throw new NullPointerException();");
		eif();
		// With no instance attributes, only an empty args list is accepted.
		if (instanceAttributes.size() == 0) {
			sif("args.size() != 0");
			line("throw new javax.jmi.reflect.WrongSizeException( null );");
			eif();
			line("return " + nameOfCreateMethod(thisCls) + "();");
		} else if (instanceAttributes.size() <= 255) {
			sif("args.size() == 0");
			line("return " + nameOfCreateMethod(thisCls) + "();");
			eif();
			sif("args.size() != " + instanceAttributes.size());
			line("throw new javax.jmi.reflect.WrongSizeException( null );");
			eif();
			for (int i = 0; i < instanceAttributes.size(); i++) {
				Attribute attr = (Attribute) instanceAttributes.get(i);
				if (_jmi.isOptional(attr)) {
					line(type(attr) + " __" + getName(attr) + " = (" + type(attr) + ")args.get(" + i + ");");
				} else if (_jmi.isSingle(attr)) {
					line(scalarOrDualType(attr) + " __" + getName(attr) + " = " + convertObjectToExpression(attr, "args.get(" + i + ")") + ";");
				} else {
					line(_jmi.javaCollectionInterface(_jmi.type(attr.getType()), attr) + " __" + getName(attr) + " = (" + _jmi.javaCollectionInterface(_jmi.type(attr.getType()), attr) + ")args.get(" + i + ");");
				}
			}
			// Passes the locals built above to the attribute create method.
			line("return " + nameOfCreateMethod(thisCls) + "(" + methodInvokeParam(instanceAttributes) + ");");
		} else {
			// Above 255 attributes there is no attribute create method, so only an empty list
			// succeeds.
			sif("args.size() == 0");
			line("return " + nameOfCreateMethod(thisCls) + "();");
			eif();
			line("throw new RuntimeException(\" This class has more than 255 attributes! Create the class and set the attribues seperately.\");");
		}
		eblock();
	}

	/**
	 * The same set feeds initClassifierAttributes.
	 */
	private Set<MofClass> getClassesToGenerate() {
		return utilNotImpl(thisCls, extendedClass(thisCls));
	}

	private String buildCreateParamList() {
		return buildParamList(instanceAttributes);
	}

	/**
	 * Type per attribute: the declared type if optional, scalar or dual type if single, else the
	 * collection interface. Example: two attributes a and b give "TA __a, TB __b".
	 */
	private String buildParamList(List attrs) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < attrs.size(); i++) {
			Attribute attr = (Attribute) attrs.get(i);
			if (_jmi.isOptional(attr)) {
				buf.append(type(attr));
			} else if (_jmi.isSingle(attr)) {
				buf.append(scalarOrDualType(attr));
			} else {
				buf.append(_jmi.javaCollectionInterface(_jmi.type(attr.getType()), attr));
			}
			buf.append(" __").append(getName(attr));
			// The separator is skipped after the last entry; the bound is instanceAttributes, the
			// list this is called with.
			if (i == instanceAttributes.size() - 1) {
				continue;
			}
			buf.append(", ");
		}
		return buf.toString();
	}

	public static String nameOfCreateMethod(DataType dt) {
		return "create" + _jmi.nameOfInterface(dt);
	}

	private static String getPackageOfClass(MofClass cls) {
		return _jmi.javaClassPackage(cls.getContainer());
	}

	/**
	 * Proxy class name is the class name with the "Class" suffix, as computed by JMIUtil.
	 */
	private static String classNameFor(JMIUtil uti, MofClass cls) {
		return uti.nameOfClass(getName(uti, cls), "Class");
	}

	/**
	 * Emits mdfGetRelationInfo over every association end reachable from thisCls or any supertype.
	 * No method is written when there are none.
	 */
	private void generateRelationInfo2() {
		Set allSupertypes = new HashSet();
		GenMM.getAllSupertypes(thisCls, allSupertypes);
		allSupertypes.add(thisCls);
		// The comparator gives a stable output order and drops ends it deems equal.
		Set ends = new TreeSet(new ModelElementComparator());
		for (Iterator iter = allSupertypes.iterator(); iter.hasNext();) {
			MofClass mc = (MofClass) iter.next();
			for (Iterator iterator = mc.getContents().iterator(); iterator.hasNext();) {
				Object element = iterator.next();
				if (element instanceof Reference) {
					Reference r = (Reference) element;
					ends.add(r.getReferencedEnd());
				}
			}
			// and the ends the class holds without a reference (one-sided associations)
			for (Object typed : _jmi.elementsByType(mc)) {
				if (typed instanceof AssociationEnd)
					ends.add(_jmi.oppositeEnd((AssociationEnd) typed));
			}
		}
		if (ends.isEmpty()) return;
		override();
		line("public " + MDFRelationInfo.class.getName() + " mdfGetRelationInfo(String relationName)");
		sblock();
		for (Iterator iterator = ends.iterator(); iterator.hasNext();) {
			AssociationEnd element = (AssociationEnd) iterator.next();
			AssociationEnd other = _jmi.oppositeEnd(element);
			// The constants live on the interface of the opposite end's type.
			String otherProxy = _jmi.javaInterfacePackage(other.getType().getContainer()) + "." + _jmi.nameOfInterface(other.getType());
			// the end's name, or the feature name of the end (the reference's name, if it has one) as lists give it
			sif("\"" + _jmi.getName(element) + "\".equals(relationName) || " + otherProxy + "." + NameUtil.getConstantName(_jmi.getName(element)) + ".equals(relationName)");
			line("return " + otherProxy + "." + _jmi.getRelationInfoConstant(_jmi.getName(element)) + ";");
			eif();
		}
		// Unknown relation names end in IllegalArgumentException carrying the name.
		line("throw new " + IllegalArgumentException.class.getCanonicalName() + "(relationName);");
		eblock();
	}

	/**
	 * Abstract classes get no serialization methods. For concrete ones, writeArtifacts and
	 * readArtifacts must agree field by field: ID, UUID, XMI ID, then the artifact.
	 */
	private void generateSerializationMethods() {
		if (thisCls.isAbstract()) return;
		String implTypeFullName = _jmi.javaClassPackage(container(thisCls)) + "." + _jmi.nameOfClass(name(thisCls));
		override();
		line("public void writeArtifacts(" + ObjectOutputStream.class.getCanonicalName() + " outputStream, " + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName() + " saveEnvironment" + ") throws " + IOException.class.getCanonicalName());
		sblock();
		// The count leads the stream; readArtifacts takes the count as a parameter rather than
		// reading it itself.
		line("outputStream.writeInt(refAllOfClass().size());");
		sforeach("allOfClass", implTypeFullName, "object");
		line("outputStream.writeInt(saveEnvironment.registerObjectAndGenerateID(object));");
		line("outputStream.writeUTF(object.getUUID());");
		line("outputStream.writeUTF(object.getXMIID());");
		line("object.writeArtifact(outputStream,saveEnvironment);");
		eforeach();
		eblock();
		override();
		line("public void writeRelations(" + ObjectOutputStream.class.getCanonicalName() + " outputStream, " + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName() + " saveEnvironment" + ") throws " + IOException.class.getCanonicalName());
		sblock();
		sforeach("allOfClass", implTypeFullName, "object");
		// No count is written here; readRelations loops over allOfClass.size(), so the set of
		// objects must match what writeArtifacts wrote.
		line("outputStream.writeInt(saveEnvironment.getObjectID(object));");
		line("object.writeRelations(outputStream, saveEnvironment);");
		eforeach();
		eblock();
		override();
		line("public void readArtifacts(" + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName() + " serializationEnvironment, " + ObjectInputStream.class.getCanonicalName() + " inputStream, int artifactCount" + ") throws " + IOException.class.getCanonicalName() + "," + ClassNotFoundException.class.getCanonicalName());
		sblock();
		// With a count of zero, allOfClass is left as it was.
		sif("artifactCount > 0");
		line("allOfClass = new " + MDFRestrictedUnmodifiableLiveCol.class.getCanonicalName() + "(new " + ArrayList.class.getCanonicalName() + "<" + MDFObject.class.getCanonicalName() + ">(artifactCount),repository);");
		sfor("int i = 0; i < artifactCount; i++");
		line("int artifactID = inputStream.readInt();");
		if (simpleBehaviorHook) {
			// Java evaluates arguments left to right, so the first readUTF takes the UUID and the
			// second the XMI ID, matching the write order.
			line(implTypeFullName + " object = new " + _jmi.getPackageOfBehaviorHookClass(thisCls, simpleBehaviorHook) + "." + _jmi.getNameOfBehaviorHookClass(thisCls, simpleBehaviorHook) + "(repository,inputStream.readUTF(),inputStream.readUTF());");
		} else if (businessHook) {
			line(implTypeFullName + " object = new " + _jmi.getPackageOfBehaviorHookClass(thisCls, false) + "." + _jmi.getNameOfBehaviorHookClass(thisCls, false) + "(repository,inputStream.readUTF(),inputStream.readUTF());");
		} else {
			line(implTypeFullName + " object = new " + implTypeFullName + "(repository,inputStream.readUTF(),inputStream.readUTF());");
		}
		// Registering the ID lets readRelations resolve objects through getObjectForID.
		line("serializationEnvironment.registerArtifactWithID(artifactID,object);");
		line("object.readArtifact(serializationEnvironment,inputStream);");
		line("((" + MDFUnmodifiableLiveCol.class.getCanonicalName() + ") allOfClass).internalAdd(object);");
		efor();
		eif();
		eblock();
		override();
		line("public void readRelations(" + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName() + " serializationEnvironment, " + ObjectInputStream.class.getCanonicalName() + " inputStream" + ") throws " + IOException.class.getCanonicalName());
		sblock();
		// Must run after readArtifacts has filled allOfClass and registered the IDs.
		sfor("int i = 0; i < allOfClass.size(); i++");
		line(implTypeFullName + " object = (" + implTypeFullName + ")serializationEnvironment.getObjectForID(inputStream.readInt());");
		line("object.readRelations(serializationEnvironment,inputStream);");
		efor();
		eblock();
	}
}
