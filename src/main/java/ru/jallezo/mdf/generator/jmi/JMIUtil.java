/*
 * Turns a MOF/JMI metamodel into the Java names a code generator needs: interface and
 * implementation type names, package paths, accessor and mutator names, collection types and small
 * code fragments for calls and flag tests. Names come from model elements, read through the
 * substituteName tag, combined with prefixes, suffixes and package mappings from the Properties
 * object and with package tags on the model. Package paths share one mutable packagePath field,
 * built by buildPackagePath, and they begin with outermostPackageName, which stays empty until
 * resolveOutermostPackageName has run. genName and genCollectionId cache per-element ids made from
 * hashes of fully qualified names, reject hash collisions, and saveCollectionIds writes the
 * collection ids out as a properties file.
 */
package ru.jallezo.mdf.generator.jmi;

import vellavex.log.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.AliasType;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.AttachesTo;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.DataType;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.Import;
import javax.jmi.model.IsOfType;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofException;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Namespace;
import javax.jmi.model.Parameter;
import javax.jmi.model.PrimitiveType;
import javax.jmi.model.Reference;
import javax.jmi.model.RefersTo;
import javax.jmi.model.StructuralFeature;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;
import javax.jmi.model.Tag;
import javax.jmi.model.TypedElement;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.impl.MDFRichText;

/**
 * Instances hold caches keyed by model element, so a name or id produced for an element stays the
 * same for the life of the instance.
 */
public class JMIUtil implements Constants {

    /**
     * Read only when building version-object package paths, for its metamodel name.
     */
    private final MDFOutermostPackage _repository;
    private final Properties properties;
    /**
     * genName results per element, each the element name followed by a non-negative hash number.
     */
    private Map<ModelElement, String> nameCache = new HashMap<ModelElement, String>();
    private long nameSeed = 100;
    /**
     * Collection ids per AssociationEnd or Attribute, each a decimal hash string;
     * saveCollectionIds persists this map.
     */
    private Map<ModelElement, String> collectionIds = new HashMap<ModelElement, String>();
    private long collectionSeed = 100;

    private GenMM _generator = null;
    /**
     * Prefix for non-simple behavior hook class names; the default gives "G" followed by
     * nameOfBusinessClass of the element.
     */
    private String hookPrefix = "G";

    public GenMM getGenerator() {
        return _generator;
    }

    public final static boolean DEBUG = false;

    /**
     * All four affix properties are read once here; a missing key leaves its field null, and the
     * name builders then insert the text "null" where that affix belongs.
     */
    public JMIUtil(MDFOutermostPackage mdfop, Properties properties, GenMM generator) {
        _repository = mdfop;
        this.properties = properties;
        _generator = generator;
        implPrefix = this.properties.getProperty("impl.prefix");
        implSuffix = this.properties.getProperty("impl.suffix");
        interfacesPrefix = this.properties.getProperty("interfaces.prefix");
        interfacesSuffix = this.properties.getProperty("interfaces.suffix");
    }

    /**
     * Builds call text, e.g. setterAt("size", "i", "v") gives "set" + NameUtil.getId1("size") +
     * "At(i, v)".
     */
    public String setterAt(String arg0, String arg1, String arg2) {
        return setterAtName(arg0) + "(" + arg1 + ", " + arg2 + ")";
    }

    public String setter(String arg0, String arg1) {
        return setterName(arg0) + "(" + arg1 + ")";
    }

    public String setterName(String arg0) {
        return "set" + NameUtil.getId1(arg0);
    }

    public String setterAtName(String arg0) {
        return "set" + NameUtil.getId1(arg0) + "At";
    }

    /**
     * Aliases are resolved first, so an alias of Integer counts too; true exactly for the kinds
     * objectPrimitiveType maps to a wrapper: Integer and its Octal, Binary and Hexadecimal forms,
     * Float, Double, Boolean and Long.
     */
    public boolean isDualType(Classifier type) {
        type = dereference(type);
        if(type instanceof PrimitiveType){
            DataType t = (DataType) type;
            if(isDouble(t)||isInteger(t)||isFloat(t)||isBoolean(t)||isLong(t)) {
                return true;
            }
        }
        return false;
    }
    public boolean isDualFeatureType(StructuralFeature sf) {
        return isDualType(sf.getType());
    }
    public String getter(String arg0) {
        return nameOfGetter(arg0) + "()";
    }

    public String getterInternal(String arg0) {
        return nameOfInternalGetter(arg0) + "()";
    }

    public String getterAt(String arg0, String arg1) {
        return nameOfGetterAt(arg0) + "(" + arg1 + ")";
    }

    public String getter(String arg0, String arg1) {
        return nameOfGetter(arg0) + "(" + arg1 + ")";
    }

    /**
     * Tests the element as given, without resolving aliases, so an alias of an enumeration gives
     * false.
     */
    public final boolean isEnum(Object element) {
        return element instanceof EnumerationType;
    }

    public final boolean isStruct(Object element) {
        return element instanceof StructureType;
    }

    /**
     * Each primitive test resolves aliases, then compares the full dotted name from
     * getQualifiedName; e.g. a type named Boolean directly inside a package named PrimitiveTypes
     * yields "PrimitiveTypes.Boolean" and matches, while the same type under a nested package gets
     * a longer name and does not.
     */
    public boolean isBoolean(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.Boolean".equals(getQualifiedName(typo));
        }
        return false;
    }

    public boolean isByte(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.Byte".equals(getQualifiedName(typo));
        }
        return false;
    }

    public boolean isFloat(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.Float".equals(getQualifiedName(typo));
        }
        return false;
    }

    public boolean isDouble(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.Double".equals(getQualifiedName(typo));
        }
        return false;
    }

    public boolean isInteger(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            String name = getQualifiedName((PrimitiveType) typo);
            // Octal, Binary and Hexadecimal are grouped with Integer, so all four later map to int
            // or Integer.
            if ("PrimitiveTypes.Integer".equals(name) || "PrimitiveTypes.Octal".equals(name) || "PrimitiveTypes.Binary".equals(name) || "PrimitiveTypes.Hexadecimal".equals(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLong(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.Long".equals(getQualifiedName(typo));
        }
        return false;
    }

    public boolean isDate(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.Date".equals(getQualifiedName(typo));
        }
        return false;
    }

    public boolean isSimpleDate(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.SimpleDate".equals(getQualifiedName(typo));
        }
        return false;
    }

    /**
     * A prefix test, so any primitive whose name starts with "Boxed" matches, e.g.
     * "PrimitiveTypes.BoxedInteger"; boxedPrimitiveType then strips that word from the simple
     * name.
     */
    public boolean isBoxed(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return getQualifiedName(typo).startsWith("PrimitiveTypes.Boxed");
        }
        return false;
    }

    public boolean isBigInteger(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.BigInteger".equals(getQualifiedName(typo));
        }
        return false;
    }

    public boolean isBigDecimal(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.BigDecimal".equals(getQualifiedName(typo));
        }
        return false;
    }

    public boolean isBoolean(StructuralFeature feature) {
        return isBoolean(feature.getType());
    }

    /**
     * Tells whether the given object is a primitive type that is mapped to a Java string.
     *
     * @param typo - object to test
     * @return true if typo is a String, Text, Number, RGB or File primitive type, otherwise false
     */
    public boolean isString(Object typo) {

        // Unlike the other tests, aliases are not resolved here and the String name is compared
        // ignoring case, while Text, Number, RGB and File must match exactly.
        if (typo instanceof PrimitiveType) {
            PrimitiveType pt = (PrimitiveType) typo;

            if ("PrimitiveTypes.String".equalsIgnoreCase(getQualifiedName(pt)) ||
                    "PrimitiveTypes.Text".equals(getQualifiedName(pt)) ||
                    "PrimitiveTypes.Number".equals(getQualifiedName(pt)) ||
                    "PrimitiveTypes.RGB".equals(getQualifiedName(pt)) ||
                    "PrimitiveTypes.File".equals(getQualifiedName(pt))
                    ) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean isRichText(Classifier typo) {
        typo = dereference(typo);
        if (typo instanceof PrimitiveType) {
            return "PrimitiveTypes.RichText".equals(getQualifiedName(typo));
        }
        return false;
    }

    /**
     * Walks containers outward and prepends each name, so an element with no container yields just
     * its own name; imports are not followed, and substitute names apply at every level.
     */
    public final String getQualifiedName(ModelElement element) {
        Namespace cont = element.getContainer();
        String name = getName(element);
        while (cont != null) {
            name = getName(cont) + '.' + name;
            cont = cont.getContainer();
        }
        return name;
    }

    /**
     * endMultiplicityKind only yields "single" or "multi", so isOptional for an association end is
     * always false.
     */
    public boolean isOptional(Attribute attr) {
        return "optional".equals(attributeMultiplicityKind(attr));
    }

    public boolean isOptional(AssociationEnd aend) {
        return "optional".equals(endMultiplicityKind(aend));
    }

    public boolean isSingle(Attribute attr) {
        return "single".equals(attributeMultiplicityKind(attr));
    }

    public boolean isSingle(AssociationEnd aend) {
        return "single".equals(endMultiplicityKind(aend));
    }

    public boolean isMulti(Attribute attr) {
        return "multi".equals(attributeMultiplicityKind(attr));
    }

    public boolean isMulti(AssociationEnd aend) {
        return "multi".equals(endMultiplicityKind(aend));
    }

    /**
     * Finds the typed elements of the given type through the IsOfType association of the element's
     * outermost package; the TreeSet sorts them with ModelElementComparator and keeps one of any
     * elements that compare equal. The classifier must be an MDFObject or the cast fails.
     */
    public Collection elementsByType(Classifier cls) {
        IsOfType ito = (IsOfType) ((MDFObject) cls).mdfGetOutermostPackage().getMetaObject_2(IsOfType.class);
        Set res = new TreeSet(new ModelElementComparator());
        res.addAll(ito.getTypedElements(cls));
        return res;
    }

    public String nameOfGetter(String name) {
        return "get" + NameUtil.getId1(name);
    }

    public String nameOfInternalGetter(String name) {
        return "getInternal" + NameUtil.getId1(name);
    }

    public String nameOfGetterAt(String name) {
        return "get" + NameUtil.getId1(name) + "At";
    }

    /**
     * Returns the first AssociationEnd in the association other than the given one, compared by
     * identity; an association with no second end throws.
     */
    public AssociationEnd oppositeEnd(AssociationEnd end) {
        for (Object o : ((Association) end.getContainer()).getContents()) {
            if (o instanceof AssociationEnd && o != end) return (AssociationEnd) o;
        }
        throw new RuntimeException("bad model, association only with one end.");
    }

    /**
     * Looks up the References whose referenced end is this end; none gives null, one gives that
     * Reference, and more than one throws from checkSingleReference.
     */
    public Reference referenceTo(AssociationEnd end) {
        Collection referents = ((RefersTo) ((MDFObject) end).mdfGetOutermostPackage().getMetaObject_2(RefersTo.class)).getReferent(end);
        checkSingleReference(referents);
        Reference ref = null;
        if (1 == referents.size()) {
            ref = (Reference) referents.iterator().next();
        }
        return ref;
    }

    /**
     * Among the References to this end, keeps only one owned by the class that is the type of the
     * opposite end; none gives null and a second match throws.
     */
    public Reference primaryReferenceTo(AssociationEnd end) {
        Collection referents = ((RefersTo) ((MDFObject) end).mdfGetOutermostPackage().getMetaObject_2(RefersTo.class)).getReferent(end);
        AssociationEnd other = oppositeEnd(end);
        Reference reference = null;
        for (Object o : referents) {
            final Reference r = (Reference) o;
            if (r.getContainer() == other.getType()) {
                if (null != reference) {
                    throw new RuntimeException("too many primiary references for end: " + end.getContainer().getName() + '.' + end.getName());
                }
                reference = r;
            }
        }
        return reference;
    }

    public String genMethodName(AssociationEnd end) {
        return genName(end);
    }

    /**
     * Unlike scalarType(DataType), an unknown type throws instead of returning a placeholder; a
     * caller whose argument is statically a DataType reaches the other overload.
     */
    public String scalarType(Classifier element) {
        String res;
        res = scalarPrimitiveType(element);
        if (res != null) return res;

        throw new RuntimeException("Unknown primitive type: " + element);
    }


    /**
     * Aliases are resolved before choosing; classes, enumerations and structures become the
     * interface package of their container plus nameOfInterface, and remaining data types go to
     * type(DataType) through the cast.
     */
    public String type(Classifier element) {
        element = dereference(element);
        if (element instanceof MofClass || isEnum(element) || isStruct(element)) {
            return javaInterfacePackage(element.getContainer()) + '.' + nameOfInterface(element);
        } else if (element instanceof DataType) {
            return type((DataType) element);
        } else {
            throw new RuntimeException("could not handle classifier: " + element + " with name " + name(element));
        }
    }

    public String implType(ModelElement element) {
        return implType(element, "");
    }

    public String implType(ModelElement element, String prefix) {
        return implType(element, prefix, false);
    }

    /**
     * Packages get nameOfClass(name, "Package"), enumerations get the interface name plus "Enum",
     * and anything else gets prefix plus nameOfClass, or nameOfBusinessClass when businessName is
     * set, all in the implementation package of the container; e.g. class Order with prefix "Base"
     * gives the container's class package + ".Base" + nameOfClass("Order"), plus "Helper" when the
     * generator reports a helper is needed.
     */
    public String implType(ModelElement element, String prefix, boolean businessName) {
        String res;
        if (element instanceof MofPackage) {
            res = javaClassPackage((MofPackage) element) + '.' + nameOfClass(name(element), "Package");
        } else if (element instanceof EnumerationType) {
            res = javaClassPackage(element.getContainer()) + '.' + nameOfInterface(element) + "Enum";
        } else {
            if (businessName) {
                res = javaClassPackage(element.getContainer()) + '.' + prefix + nameOfBusinessClass(getName(element));
            } else {
                res = javaClassPackage(element.getContainer()) + '.' + prefix + nameOfClass(getName(element));
            }
            if (element instanceof MofClass) {
                MofClass cls = (MofClass) element;
                if (getGenerator().needGenerateHelper(cls)) {
                    res += "Helper";
                }
            }
        }
        return res;
    }

    /**
     * метод вытаскивает имя мутатора для данного MofAttribute.
     *
     * @param a MofAttribute, для которого нужно вернуть имя мутатора.
     * @return String - имя мутатора.
     */
    public String nameOfMutator(Attribute a) {
        StringBuffer res = new StringBuffer();
        res.append("set");

        // For a single-valued boolean attribute named like "isActive", the leading "is" is
        // dropped, giving "set" + NameUtil.getId1("Active"); other attributes keep their full
        // name.
        if (upper(a) == 1 && isBoolean(a) && startsWithIs(name(a))) {
            res.append(NameUtil.getId1(name(a).substring(2)));
        } else {
            res.append(NameUtil.getId1(name(a)));
        }
        return res.toString();
    }

    /**
     * Finds mutator's name of MofAttribute {@code a} and applies it to {@code value} expression.
     *
     * @param a     MofAttribute to extract information about it's mutator.
     * @param value expression, which is a new value for a.
     * @return &lt;mutator_name&gt;({@code value})
     */
    public String mutator(Attribute a, String value) {
        return nameOfMutator(a) + '(' + value + ')';
    }

    /**
     * First segment of every generated package path; left empty, those paths begin with a dot.
     */
    private String packagePrefix = "";

    public void setPackagePrefix(String packagePrefix) {
        this.packagePrefix = packagePrefix;
    }

    /**
     * Turned on by every call that builds a package path through buildPackagePath.
     */
    private boolean autoGeneratedPackages = false;

    public boolean isAutoGeneratedPackagesUsed() {
        return autoGeneratedPackages;
    }

    /**
     * Set by resolveOutermostPackageName: the name is lowercased from the raw model name, the
     * title is read through getName.
     */
    private String outermostPackageName = "";
    private String outermostPackageTitle = "";

    /**
     * Takes the first package, in the order getAllPackages returns them, that no Import points at
     * and whose name is not PrimitiveTypes in any case; if none qualifies, both fields stay empty.
     */
    public void resolveOutermostPackageName() {
        for (MofPackage mp : getGenerator().getAllPackages()) {
            Collection importers = mp.getImporter();
            if (null == importers || 0 == importers.size()) {
                if (!mp.getName().equalsIgnoreCase("PrimitiveTypes")) {
                    outermostPackageName = mp.getName().toLowerCase();
                    outermostPackageTitle = getName(mp);
                    break;
                }
            }
        }
    }

    public String getOutermostPackageInterfaceName() {
        return getInterfacesPrefix() + NameUtil.getId1(outermostPackageTitle) + getInterfacesSuffix();
    }

    private String packagePath = "";

    /**
     * Walks from a package up its single-importer chain, prepending "." + raw name at each step,
     * e.g. C imported by B imported by root A gives ".B.C"; the root's own name is never added. At
     * the root the path is checked before any lowercasing, so an upper-case name in the chain
     * throws; a package with several importers only prints a message and stops.
     */
    private void buildPackagePath(Namespace ns) {
        if (0 == ns.getImporter().size()) {
            if (!packagePath.toLowerCase().equals(packagePath)) {
                String msg = "Package " + packagePath + " contains upper case letters.";
                System.err.println(msg);
                throw new RuntimeException(msg);
            }
            return;
        }

        if (1 == ns.getImporter().size()) {
            Import imp = (Import) ns.getImporter().iterator().next();
            packagePath = '.' + ns.getName() + packagePath;
            buildPackagePath(imp.getContainer());
        } else {
            System.err.println("package has more than one importer!");
        }
    }

    /**
     * Resets the shared packagePath before each build, so calls must not overlap; e.g. prefix
     * "gen", outermost name "model" and chain ".orders" give "gen.model.orders".
     */
    public String getPackagePath(Namespace ns) {
        autoGeneratedPackages = true;
        packagePath = "";
        buildPackagePath(ns);
        packagePath = packagePrefix + '.' + outermostPackageName.toLowerCase() + packagePath.toLowerCase();
        return packagePath;
    }

    public String getMMJavaPrefix() {
        return packagePrefix + '.' + outermostPackageName.toLowerCase();
    }

    /**
     * Same chain as getPackagePath, placed under "versionobjects" and the lowercased metamodel
     * name, e.g. "gen.versionobjects.mm.model.orders".
     */
    public String getVersionObjectPackagePath(Namespace ns) {
        autoGeneratedPackages = true;
        packagePath = "";
        buildPackagePath(ns);
        packagePath = packagePrefix + ".versionobjects."+_repository.getMetaModelName().toLowerCase() + "." + outermostPackageName.toLowerCase() + packagePath.toLowerCase();
        return packagePath;
    }

    /**
     * Same as getPackagePath with ".impl" inserted after the outermost package name, e.g.
     * "gen.model.impl.orders".
     */
    private String implPackagePath(Namespace ns) {
        autoGeneratedPackages = true;
        packagePath = "";
        buildPackagePath(ns);
        packagePath = packagePrefix + '.' + outermostPackageName.toLowerCase() + ".impl" + packagePath.toLowerCase();
        return packagePath;
    }

    /**
     * The tag id comes from interfaces.package.prefix.tagId, else interfaces.package.tagId; if
     * neither is set, tagValue yields null. With no tag value, a nested namespace appends
     * NameUtil.getId2 of its name to its container's package and a top-level one uses
     * getPackagePath. With a tag value t, the property "interfaces.package.map.t.<name>" wins,
     * falling back to getPackagePath.
     */
    public String javaInterfacePackage(Namespace ns) {
        String javaScheme = properties.getProperty("interfaces.package.prefix.tagId");
        if (null == javaScheme) {
            javaScheme = properties.getProperty("interfaces.package.tagId");
        }
        String result = (String) tagValue(ns, javaScheme);
        if (null == result) {
            if (null != ns.getContainer()) {
                return javaInterfacePackage(ns.getContainer()) + '.' + NameUtil.getId2(name(ns));
            } else {
                return getPackagePath(ns);
            }
        }

        String mappedResult = properties.getProperty("interfaces.package.map." + result + '.' + name(ns));
        if (mappedResult == null) {
            return getPackagePath(ns);
        }
        return mappedResult;
    }

    /**
     * Matches javaInterfacePackage except that top-level fallbacks use the version-object path; a
     * nested namespace still gets its container's interface package.
     */
    public String mdfContainerPackage(Namespace ns) {
        String javaScheme = properties.getProperty("interfaces.package.prefix.tagId");
        if (null == javaScheme) {
            javaScheme = properties.getProperty("interfaces.package.tagId");
        }
        String result = (String) tagValue(ns, javaScheme);
        if (null == result) {
            if (null != ns.getContainer()) {
                return javaInterfacePackage(ns.getContainer()) + '.' + NameUtil.getId2(name(ns));
            } else {
                return getVersionObjectPackagePath(ns);
            }
        }

        String mappedResult = properties.getProperty("interfaces.package.map." + result + '.' + name(ns));
        if (mappedResult == null) {
            return getVersionObjectPackagePath(ns);
        }
        return mappedResult;
    }

    /**
     * Forms the key suffix "<tag value>.<raw name>" used by nameOfInterface; with no tag value the
     * string concatenation makes the first segment "null".
     */
    final public String mofPrefixedPackageName(Namespace ns) {
        String javaScheme = properties.getProperty("interfaces.package.prefix.tagId");
        if (null == javaScheme) {
            javaScheme = properties.getProperty("interfaces.package.tagId");
        }
        String result = (String) tagValue(ns, javaScheme);
        return result + '.' + ns.getName();
    }

    /**
     * A data type declared inside a class takes the package that holds that class, two container
     * levels up.
     */
    final public String javaInnerDataTypePackage(DataType type) {
        return javaInterfacePackage(type.getContainer().getContainer());
    }

    public String implTypeInnerDataType(DataType type) {
        String res = javaClassPackage(type.getContainer().getContainer()) + '.';
        if (type instanceof EnumerationType) {
            res += nameOfInterface(type) + "Enum";
        } else {
            res += nameOfClass(getName(type));
        }
        return res;
    }

    /**
     * Enumerations get the full nameOfInterface; other inner types get only the interfaces prefix
     * and their name, without the suffix.
     */
    final public String typeInnerDataType(DataType type) {
        if (type instanceof EnumerationType) {
            return javaInnerDataTypePackage(type) + '.' + nameOfInterface(type);
        } else {
            return javaInnerDataTypePackage(type) + '.' + getInterfacesPrefix() + getName(type);
        }
    }

    /**
     * Types declared directly in a package use type(DataType); types declared inside a class use
     * the inner-type naming.
     */
    public String typeDataType(DataType type) {
        if (type.getContainer() instanceof MofPackage) {
            return type(type);
        }
        return typeInnerDataType(type);
    }

    /**
     * Same lookup scheme as javaInterfacePackage but with the impl.package keys and with
     * implPackagePath as the fallback.
     */
    public String javaClassPackage(Namespace ns) {
        String javaScheme = properties.getProperty("impl.package.prefix.tagId");
        if (null == javaScheme) {
            javaScheme = properties.getProperty("impl.package.tagId");
        }
        String result = (String) tagValue(ns, javaScheme);
        if (null == result) {
            if (null != ns.getContainer()) {
                return javaClassPackage(ns.getContainer()) + '.' + NameUtil.getId2(name(ns));
            } else {
                return implPackagePath(ns);
            }
        }

        String mappedResult = properties.getProperty("impl.package.map." + result + '.' + name(ns));
        if (mappedResult == null) {
            return implPackagePath(ns);
        }
        return mappedResult;
    }

    public String nameOfInterface(ModelElement element) {
        StringBuffer name = new StringBuffer();

        String prefix = null;
        // Prefix lookup order: a package's own key, then its container's key, then the global
        // interfaces prefix; e.g. class Order in package Sales tagged t reads
        // "interfaces.package.prefix.t.Sales".
        if (element instanceof MofPackage) {
            prefix = properties.getProperty("interfaces.package.prefix." + mofPrefixedPackageName((MofPackage) element));
        }

        if (null == prefix && element.getContainer() != null) {
            prefix = properties.getProperty("interfaces.package.prefix." + mofPrefixedPackageName(element.getContainer()));
        }

        if (null == prefix) {
            prefix = getInterfacesPrefix();
        }
        name.append(prefix);

        name.append(NameUtil.getId1(name(element)));

        String suffix = null;

        // The suffix follows the same lookup order as the prefix, with
        // "interfaces.package.suffix." keys.
        if (element instanceof MofPackage) {
            suffix = properties.getProperty("interfaces.package.suffix." + mofPrefixedPackageName((MofPackage) element));
        }

        if (null == suffix && element.getContainer() != null) {
            suffix = properties.getProperty("interfaces.package.suffix." + mofPrefixedPackageName(element.getContainer()));
        }

        if (null == suffix) {
            suffix = getInterfacesSuffix();
        }
        name.append(suffix);

        return name.toString();
    }

    /**
     * Wraps NameUtil.getId1 of the name in the impl prefix and impl suffix.
     */
    public String nameOfClass(String classifier) {
        StringBuffer name = new StringBuffer();
        name.append(getImplPrefix());
        name.append(NameUtil.getId1(classifier));
        name.append(getImplSuffix());
        return name.toString();
    }

    /**
     * The extra suffix goes before the impl suffix, e.g. nameOfClass("Sales", "Package") gives
     * impl prefix + NameUtil.getId1("Sales") + "Package" + impl suffix.
     */
    public String nameOfClass(String classifier, String suffix) {
        StringBuffer name = new StringBuffer();
        name.append(getImplPrefix());
        name.append(NameUtil.getId1(classifier));
        name.append(suffix);
        name.append(getImplSuffix());
        return name.toString();
    }

    /**
     * Same as nameOfClass(String) without the impl suffix.
     */
    public String nameOfBusinessClass(String classifier) {
        StringBuffer name = new StringBuffer();
        name.append(getImplPrefix());
        name.append(NameUtil.getId1(classifier));
        return name.toString();
    }

    public String type(Association element) {
        StringBuffer res = new StringBuffer();
        res.append(javaInterfacePackage(element.getContainer()));
        res.append('.');
        res.append(nameOfInterface(element));
        return res.toString();
    }

    /**
     * A package is placed in its own interface package, not its container's.
     */
    public String type(MofPackage metaPackage) {
        StringBuffer res = new StringBuffer();
        res.append(javaInterfacePackage(metaPackage));
        res.append('.');
        res.append(nameOfInterface(metaPackage));
        return res.toString();
    }

    public String type(MofException element) {
        String res;
        res = javaInterfacePackage(element.getContainer()) + '.' + nameOfInterface(element);
        return res;
    }

    /**
     * Strips the enumeration's unprefix tag from a label when present, e.g. tag "ct_" turns
     * "ct_red" into "red"; labels without it come back unchanged.
     */
    public String unprefixEnumLabel(DataType enm, String label) {
        String unprefix = (String) tagValue(enm, "org.omg.xmi.enumerationUnprefix");
        if (null != unprefix && label.startsWith(unprefix)) {
            return label.substring(unprefix.length());
        }
        return label;
    }

    public String accessor(StructuralFeature feature) {
        return featureAccessorName(feature) + "()";
    }

    /**
     * Appends "Object()" to the accessor name, e.g. "getSize" becomes "getSizeObject()".
     */
    public String accessorObject(StructuralFeature feature) {
        return featureAccessorName(feature) + "Object()";
    }

    public String accessor(StructureField feature) {
        return structFieldAccessorName(feature) + "()";
    }

    public String accessorObject(StructureField feature) {
        return structFieldAccessorName(feature) + "Object()";
    }

    /**
     * Gives a Java keyword, or the simple names Date, SimpleDate or RichText, when primitiveType
     * knows the resolved type, otherwise the full name from type(DataType); a non-DataType throws.
     */
    public String scalarOrObjectType(Classifier type) {
        if (type instanceof DataType) {
            String tmp = primitiveType((DataType) dereference(type));
            if (tmp != null) {
                return tmp;
            }

            return type((DataType) dereference(type));
        }
        throw new RuntimeException();
    }

    /**
     * метод вытаскивает имя интерфейса для MofDataType элемента.
     *
     * @param dataType - тип данных МОФ для которого генерятся имена.
     * @return String - имя указанного dataType.
     */
    public String type(DataType dataType) {
        // Order matters: wrappers, then boxed kinds, then strings, big numbers, enumerations,
        // structures, aliases and dates. An alias of Integer is resolved by the wrapper test and
        // yields "Integer", while an alias of String fails isString and yields the alias's own
        // interface name. An unresolved type prints an error and returns "<<name>>" so generation
        // can continue.
        String tmp = objectPrimitiveType(dataType);
        if (tmp != null) return tmp;

        tmp = boxedPrimitiveType(dataType);
        if (tmp != null) return tmp;

        if (isString(dataType)) {
            return "String";
        }

        if (isBigInteger(dataType)) {
            return java.math.BigInteger.class.getCanonicalName();
        }

        if (isBigDecimal(dataType)) {
            return java.math.BigDecimal.class.getCanonicalName();
        }

        if (isEnum(dataType)) {
            return javaInterfacePackage(dataType.getContainer()) + '.' + nameOfInterface(dataType);
        }

        if (isStruct(dataType)) {
            return javaInterfacePackage(dataType.getContainer()) + '.' + getInterfacesPrefix() + name(dataType);
        }

        if (dataType instanceof AliasType) {
            return javaInterfacePackage(dataType.getContainer()) + '.' + getInterfacesPrefix() + name(dataType);
        }

        if (isDate(dataType)) {
            return java.util.Date.class.getCanonicalName();
        }

        if (isSimpleDate(dataType)) {
            return SimpleDate.class.getCanonicalName();
        }

        if (isRichText(dataType)) {
            return MDFRichText.class.getCanonicalName();
        }

        System.out.println("ERROR: Unresolved data type : " + name(dataType));
        return "<<" + name(dataType) + ">>";
    }

    /**
     * Ordered multiplicity gives a List, anything else a Collection, e.g. elementType "Order"
     * ordered gives "java.util.List<Order>".
     */
    public String javaCollectionInterface(String elementType, MultiplicityType multi) {
        if (multi.isOrdered()) {
            return "java.util.List<" + elementType + ">";
        } else {
            return "java.util.Collection<" + elementType + ">";
        }
    }

    public String javaCollectionInterface(String elementType, StructuralFeature feature) {
        if (feature.getMultiplicity().isOrdered()) {
            return "java.util.List<" + elementType + ">";
        } else {
            return "java.util.Collection<" + elementType + ">";
        }
    }


    /**
     * Ordered wins over unique, so an ordered unique feature still gets ArrayList; only unique
     * unordered features get HashSet.
     */
    public String javaCollectionClass(MultiplicityType multi) {
        if (multi.isOrdered()) return "java.util.ArrayList";
        else if (multi.isUnique()) return "java.util.HashSet";
        else {
            return "java.util.ArrayList";
        }
    }

    /**
     * Builds call text, e.g. modifierAt("size", "i", "v") gives "modify" + NameUtil.getId1("size")
     * + "At(i, v)".
     */
    public String modifier(String arg0, String arg1, String arg2) {
        return modifierName(arg0) + '(' + arg1 + ", " + arg2 + ")";
    }

    public String modifierAt(String arg0, String arg1, String arg2) {
        return modifierName(arg0) + "At(" + arg1 + ", " + arg2 + ")";
    }

    public String nameOfRemover(StructuralFeature feature) {
        return "remove" + NameUtil.getId1(name(feature));
    }

    /**
     * Java keywords come first, so Integer yields "int" here instead of "Integer"; enumerations,
     * structures and aliases have no branch and fall through to the "<<name>>" placeholder.
     */
    public String scalarType(DataType dataType) {
        String tmp = scalarPrimitiveType(dataType);
        if (tmp != null) return tmp;

        tmp = boxedPrimitiveType(dataType);
        if (tmp != null) return tmp;


        if (isString(dataType)) {
            return "String";
        }

        if (isRichText(dataType)) {
            return MDFRichText.class.getCanonicalName();
        }

        if (isDate(dataType)) {
            return java.util.Date.class.getCanonicalName();
        }

        if (isSimpleDate(dataType)) {
            return SimpleDate.class.getCanonicalName();
        }

        if (isBigInteger(dataType)) {
            return java.math.BigInteger.class.getCanonicalName();
        }

        if (isBigDecimal(dataType)) {
            return java.math.BigDecimal.class.getCanonicalName();
        }

        System.out.println("ERROR: Unresolved data type : " + name(dataType));
        return "<<" + name(dataType) + ">>";
    }

    /**
     * Builds call text, e.g. ref("Owner", "x") gives "internalRefBy" + NameUtil.getId1("Owner") +
     * "(x)", and refThis("Owner", "o") gives "o." + that call with "this" + ";".
     */
    public String unref(String type, String obj) {
        return "internalUnrefBy" + NameUtil.getId1(type) + '(' + obj + ")";
    }

    public String ref(String type, String obj) {
        return "internalRefBy" + NameUtil.getId1(type) + '(' + obj + ")";
    }

    public String refThis(String type, String obj) {
        return obj + '.' + ref(type, "this") + ";";
    }

    /**
     * True when the attribute's declared type, without alias resolution, is a data type declared
     * inside the same class as the attribute.
     */
    private boolean isInnerDataType(Attribute attr) {
        Classifier type = attr.getType();
        if (type instanceof DataType && ((DataType) type).getContainer() == attr.getContainer()) {
            return true;
        }
        return false;
    }

    final public String type(Attribute attr) {
        if (isInnerDataType(attr)) {
            return typeInnerDataType((DataType) attr.getType());
        }
        return type(attr.getType());
    }

    /**
     * Hashes already issued by genName; kept apart from collectionHashes, so genName and
     * genCollectionId can issue the same number for one element.
     */
    private Set<Integer> nameHashes = new HashSet<Integer>();

    public String genName(ModelElement element) {
        // genCollectionId throws for anything but an AssociationEnd or Attribute, so genName only
        // works for those, and it also registers the collection id.
        genCollectionId(element);

        String result = (String) nameCache.get(element);
        if (null == result) {
            // E.g. a fully qualified name hashing to -42 gives "items42" for an element named
            // items; negating Integer.MIN_VALUE leaves it negative, so that one hash keeps its
            // minus sign. A second element with the same hash throws.
            int nameHashCode = getFullyQualifiedName(element).hashCode();
            if (nameHashCode < 0) {
                nameHashCode = -nameHashCode;
            }
            if (!nameHashes.add(nameHashCode)) {
                throw new RuntimeException("collection ID collision 2");
            }
            String tmp = getName(element) + nameHashCode;
            nameCache.put(element, tmp);
            result = tmp;
        }
        return result;
    }

    public String adder(String arg0, String arg1) {
        return nameOfAdder(arg0) + "(" + arg1 + ")";
    }

    public String adderAt(String arg0, String arg1, String arg2) {
        return nameOfAdderAt(arg0) + "(" + arg1 + ", " + arg2 + ")";
    }

    /**
     * Builds call text, e.g. adderBefore("item", "x", "y") gives "add" + NameUtil.getId1("item") +
     * "Before(x, y)".
     */
    public String adderBefore(String arg0, String arg1, String arg2) {
        return nameOfAdderBefore(arg0) + "(" + arg1 + ", " + arg2 + ")";
    }

    public String nameOfAdder(String a) {
        return "add" + NameUtil.getId1(a);
    }

    public String nameOfAdderAt(String a) {
        return "add" + NameUtil.getId1(a) + "At";
    }

    public String nameOfAdderBefore(String a) {
        return "add" + NameUtil.getId1(a) + "Before";
    }

    public String remover(String arg0, String arg1) {
        return nameOfRemover(arg0) + "(" + arg1 + ")";
    }

    public String removerAt(String arg0, String arg1) {
        return removerAtName(arg0) + "(" + arg1 + ")";
    }

    public String nameOfRemover(String a) {
        return "remove" + NameUtil.getId1(a);
    }

    public String removerAtName(String a) {
        return "remove" + NameUtil.getId1(a) + "At";
    }

    /**
     * Maps the five kinds that have Java wrappers to wrapper names; every other type gives null so
     * callers can try other mappings.
     */
    public String objectPrimitiveType(Classifier type) {
        if (isInteger(type)) {
            return "Integer";
        } else if (isFloat(type)) {
            return "Float";
        } else if (isDouble(type)) {
            return "Double";
        } else if (isBoolean(type)) {
            return "Boolean";
        } else if (isLong(type)) {
            return "Long";
        }
        return null;
    }

    /**
     * Like objectPrimitiveType but with keywords, plus simple class names for Date, SimpleDate and
     * RichText.
     */
    public String primitiveType(DataType type) {
        if (isInteger(type)) {
            return "int";
        } else if (isFloat(type)) {
            return "float";
        } else if (isDouble(type)) {
            return "double";
        } else if (isBoolean(type)) {
            return "boolean";
        } else if (isLong(type)) {
            return "long";
        } else if (isDate(type)) {
            return "Date";
        } else if (isSimpleDate(type)) {
            return "SimpleDate";
        } else if (isRichText(type)) {
            return "RichText";
        }
        return null;
    }

    public String boxedPrimitiveType(Classifier type) {
        if (isBoxed(type)) {
            // isBoxed resolves aliases but getName reads the type as given, so the first "Boxed"
            // is removed from that name, e.g. BoxedInteger becomes "Integer".
            return getName(type).replaceFirst("Boxed", "");
        }
        return null;
    }

    /**
     * метод вытяскивает тип мультиплисити для MofAttribute a.
     */
    private String attributeMultiplicityKind(Attribute a) {
        // Lower 0 with upper 1 is optional, lower 1 with upper 1 is single, and anything else,
        // including an unbounded upper of -1, is multi.
        int lower = a.getMultiplicity().getLower();
        if (lower == 0 && upper(a) == 1) {
            return "optional";
        } else if (lower == 1 && upper(a) == 1) {
            return "single";
        }
        return "multi";
    }

    private String endMultiplicityKind(AssociationEnd a) {
        // The lower bound is ignored, so an end with upper 1 is single whether or not it may be
        // empty.
        if (upper(a) == 1) {
            return "single";
        }
        return "multi";
    }

    public Object tagValue(ModelElement element, String tag) {
        try {
            // Searches the tags attached to the element through the AttachesTo association of its
            // outermost package; the first tag with a matching id must hold exactly one value,
            // otherwise it throws.
            AttachesTo attachesTo = (AttachesTo) ((MDFObject) element).mdfGetOutermostPackage().getMetaObject_2(AttachesTo.class);
            for (Object o1 : attachesTo.getTag(element)) {
                Tag tag1 = (Tag) o1;
                if (tag.equals(tag1.getTagId())) {
                    Collection values = tag1.getValues();
                    if (values.size() != 1) {
                        throw new RuntimeException("Too many values for tag use other method: " + values);
                    }
                    return values.iterator().next();
                }
            }
        } catch (NullPointerException e) {
            System.err.println("Couldn't evaluate tags of element " + element.getUUID());
        }

        return null;
    }

    /**
     * Like primitiveType but with String instead of the date and rich text names; anything else
     * gives null.
     */
    public String scalarPrimitiveType(Classifier type) {
        if (isInteger(type)) {
            return "int";
        } else if (isFloat(type)) {
            return "float";
        } else if (isDouble(type)) {
            return "double";
        } else if (isBoolean(type)) {
            return "boolean";
        } else if (isLong(type)) {
            return "long";
        } else if (isString(type)) {
            return "String";
        }
        return null;
    }

    /**
     * Zero or one reference passes; with more, the message repeats its opening sentence before
     * each reference's owner, name and type.
     */
    private void checkSingleReference(Collection c) {
        if (c.size() > 1) {
            StringBuffer sb = new StringBuffer();
            for (Object aC : c) {
                Reference r = (Reference) aC;
                sb.append("Too many references. The program need redesign to handle this model. ");
                sb.append(name(r.getContainer()));
                sb.append('.').append(name(r)).append(":");
                sb.append(name(r.getType()));
            }
            throw new RuntimeException(sb.toString());
        }
    }

    // prefixes & suffixs
    private String implPrefix;
    private String implSuffix;
    private String interfacesPrefix;
    private String interfacesSuffix;

    public String getImplPrefix() {
        return implPrefix;
    }

    public String getImplSuffix() {
        return implSuffix;
    }

    public String getInterfacesPrefix() {
        return interfacesPrefix;
    }

    public String getInterfacesSuffix() {
        return interfacesSuffix;
    }


    private String modifierName(String fieldName) {
        return "modify" + NameUtil.getId1(fieldName);
    }

    private String featureAccessorName(StructuralFeature feature) {
        // A single-valued boolean feature named like "isActive" gets "is" +
        // NameUtil.getId1("Active"); a multi-valued boolean keeps a get-style name.
        if (upper(feature) == 1 && isBoolean(feature) && startsWithIs(name(feature))) {
            return "is" + NameUtil.getId1(name(feature).substring(2));    //"is" size is 2
        }
        return "get" + NameUtil.getId1(name(feature));
    }

    private boolean startsWithIs(String name) {
        return name.startsWith("is");
    }

    public int upper(MultiplicityType multi) {
        return multi.getUpper();
    }

    public int upper(StructuralFeature feature) {
        return upper(feature.getMultiplicity());
    }

    private String structFieldAccessorName(StructureField feature) {
        // Unlike featureAccessorName there is no multiplicity check, so every boolean field
        // starting with "is" gets an is-style accessor.
        if (isBoolean(feature.getType()) && startsWithIs(name(feature))) {
            return "is" + NameUtil.getId1(name(feature).substring(2));    //"is" size is 2
        }
        return "get" + NameUtil.getId1(name(feature));
    }

    private String name(ModelElement element) {
        return getName(element);
    }


    public boolean isMultiple(TypedElement element) {

        // An upper bound of -1 is treated as unbounded, so both it and any bound above 1 count as
        // multiple.
        return upper(element) > 1 || upper(element) == -1;
    }


    public boolean isMultiple(MultiplicityType multiplicity) {

        return upper(multiplicity) > 1 || upper(multiplicity) == -1;
    }

    /**
     * Reads the multiplicity of association ends, structural features and parameters; any other
     * typed element throws.
     */
    public int upper(TypedElement element) {
        if (element instanceof AssociationEnd) {
            return upper(((AssociationEnd) element).getMultiplicity());
        } else if (element instanceof StructuralFeature) {
            return upper(((StructuralFeature) element).getMultiplicity());
        } else if (element instanceof Parameter) {
            return upper(((Parameter) element).getMultiplicity());
        }
        throw new RuntimeException();
    }

    /**
     * Produces quoted names joined by commas, outermost first, e.g. "Sales","Order"; level counts
     * the segments, and more than 7 are wrapped in a String array expression. Only containers are
     * followed, not imports.
     */
    public String getQualifiedNameAsParamList(ModelElement element) {
        int level = 1;
        StringBuffer name = new StringBuffer('"' + getName(element) + '"');
        Namespace currentNamespace = element.getContainer();
        while (currentNamespace != null) {
            name.insert(0, '"' + getName(currentNamespace) + "\",");
            currentNamespace = currentNamespace.getContainer();
            level++;
        }

        if (level > 7) {
            return " new String[]{" + name + "} ";
        } else {
            return name.toString();
        }
    }

    /**
     * Uses the container when there is one, and otherwise the namespace holding the sole Import of
     * this namespace; zero or several importers end the walk with null.
     */
    private static Namespace outerNamespace(Namespace ns) {
        Namespace container = ns.getContainer();
        if (container == null) {
            Collection importers = ns.getImporter();
            if (importers.size() == 1) {
                container = ((Import) importers.iterator().next()).getContainer();
            }
        }
        return container;
    }

    /**
     * Innermost name first and follows imports at the top, e.g. Order in Sales, imported by Model,
     * gives ["Order", "Sales", "Model"].
     */
    public String[] getQualifiedNameAsRevertedArray(ModelElement element) {
        List result = new ArrayList();
        result.add(getName(element));
        Namespace currentNamespace = element.getContainer();
        while (currentNamespace != null) {
            result.add(getName(currentNamespace));
            currentNamespace = outerNamespace(currentNamespace);
        }
        return (String[]) result.toArray(new String[]{});
    }

    private Set<Integer> collectionHashes = new HashSet<Integer>();

    /**
     * Only association ends and attributes get ids; the id is the absolute hash of
     * getFullyQualifiedName as a decimal string, cached per element. Two features whose fully
     * qualified names hash alike make it print both names and throw.
     */
    public String genCollectionId(Object f) {
        if (f instanceof AssociationEnd || f instanceof Attribute) {
            String res = collectionIds.get(f);
            if (res == null) {
                int nameHashCode = getFullyQualifiedName((ModelElement) f).hashCode();
                if (nameHashCode < 0) {
                    nameHashCode = -nameHashCode;
                }
                if (!collectionHashes.add(nameHashCode)) {
                    System.err.println("Feature Name :" + ((ModelElement) f).getName());
                    System.err.println("Container (Class) Name :" + ((ModelElement) f).getContainer().getName());
                    throw new RuntimeException("collection ID collision (possibly: fully quilified name is the same for two referneces or two attributes!) ");
                }
                res = Integer.toString(nameHashCode);

                collectionIds.put((ModelElement) f, res);
            }
            return res;
        }
        throw new RuntimeException();
    }

    /**
     * Only structural features and association ends are accepted; any other typed element throws.
     */
    protected boolean isUnique(TypedElement element) {
        if (element instanceof StructuralFeature) {
            return isUnique(((StructuralFeature) element).getMultiplicity());
        } else if (element instanceof AssociationEnd) {
            return isUnique(((AssociationEnd) element).getMultiplicity());
        } else {
            throw new RuntimeException();
        }
    }

    protected boolean isUnique(MultiplicityType type) {
        return type.isUnique();
    }

    public boolean isOrdered(TypedElement element) {
        if (element instanceof AssociationEnd) {
            return isOrdered(((AssociationEnd) element).getMultiplicity());
        }
        if (element instanceof StructuralFeature) {
            return isOrdered(((StructuralFeature) element).getMultiplicity());
        }
        throw new RuntimeException();
    }

    protected boolean isOrdered(MultiplicityType type) {
        return type.isOrdered();
    }

    /**
     * A set is multi-valued, unique and unordered; isList takes every other multi-valued case,
     * e.g. upper -1, unique and ordered is a list.
     */
    public boolean isSet(AssociationEnd ae) {
        if (isMultiple(ae) && isUnique(ae) && !isOrdered(ae)) {
            return true;
        }
        return false;
    }

    public boolean isSet(TypedElement element) {
        if (isMultiple(element) && isUnique(element) && !isOrdered(element)) {
            return true;
        }
        return false;
    }

    public boolean isList(AssociationEnd ae) {
        if (isMultiple(ae) && !isSet(ae)) {
            return true;
        }
        return false;
    }

    public boolean isList(TypedElement element) {
        if (isMultiple(element) && !isSet(element)) {
            return true;
        }
        return false;
    }

    public final String getName(ModelElement element) {

        // The javax.jmi.substituteName tag, when present, replaces the model name everywhere names
        // are read through this method.
        String substName = (String) tagValue(element, "javax.jmi.substituteName");
        if (substName != null) {
            return substName;
        } else {
            return element.getName();
        }

    }

    /**
     * Follows alias chains until a non-alias type; null passes through unchanged.
     */
    public Classifier dereference(Classifier classifier) {
        while (classifier instanceof AliasType)
            classifier = ((AliasType) classifier).getType();
        return classifier;
    }

    /**
     * Builds the fully qualified name of an element: packages are resolved to their
     * Java package path, other elements are prefixed with the fully qualified name
     * of their container, separated by '.'.
     *
     * @param ns element whose name is built
     * @return fully qualified name of given element
     */
    public String getFullyQualifiedName(ModelElement ns) {
        String prefix = "";
        String name = ns.getName();
        // Packages resolve through getPackagePath(Namespace), which also resets the shared
        // packagePath; other elements append their raw name to their container's result, e.g.
        // attribute name in class Order gives "<package path>.Order.name".
        if (ns instanceof MofPackage) {
            return getPackagePath((MofPackage) ns);
        } else {
            Namespace cont = ns.getContainer();
            if (cont != null) {
                prefix = getFullyQualifiedName(cont);
                if (!"".equals(prefix)) {
                    prefix += '.';
                }
            }
        }
        return prefix + name;
    }

    public String getPackagePath(String fullyQualifiedName) {
        String OUTERMOST_MODEL = "";
        // Maps each imported namespace's name to the name of the package importing it; when a
        // namespace is imported twice, the later importer replaces the earlier and a warning is
        // logged.
        Map cache = new HashMap();
        for (Object o1 : getGenerator().getAllPackages()) {
            MofPackage pkg = (MofPackage) o1;
            for (Object o : pkg.getContents()) {
                ModelElement me = (ModelElement) o;
                if (me instanceof Import) {
                    Import imp = (Import) me;
                    Namespace namespace = imp.getImportedNamespace();
                    Object o2 = cache.put(namespace.getName(), pkg.getName());
                    if (o2 != null) {
                        Log.warning("duplicate entry for import {3}: old {0} -> {1}, new -> {2}", new Object[]{namespace.getName(), o2, pkg.getName(), imp.getName()});
                    }
                }
            }
        }
        String namespace = fullyQualifiedName;
        fullyQualifiedName = namespace;
        String retName = fullyQualifiedName;
        // Prepends importers while the importer is itself imported, so the topmost importer is
        // left out; e.g. with {B -> A, C -> B}, "C" yields "B.C".
        do {
            String s = (String) cache.get(namespace);
            if (null == s) {
                break;
            }
            if (null == cache.get(s)) {
                break;
            }

            retName = s + '.' + retName;
            namespace = s;
        } while (true);
        return retName;
    }

    /**
     * Is the <code>StrucuturalFeature</code> a collection or not.
     *
     * @param sf <code>StructuralFeature</code>
     * @return true if the upper bound of the multiplicity is unbounded or greater than 1
     */
    public boolean isCollection(StructuralFeature sf) {
        boolean isCollection = false;
        int upper = sf.getMultiplicity().getUpper();
        // Same bound rule as isMultiple: -1 or above 1.
        if (upper == -1 || upper > 1)
            isCollection = true;
        return isCollection;
    }

    public String getNameOfBehaviorHookClass(ModelElement element, boolean simple){
        String result;
        // Simple hooks use the simpleBehaviorHook prefix and suffix properties around
        // NameUtil.getId1 of the name; other hooks use hookPrefix plus nameOfBusinessClass.
        if (simple){
            result = properties.getProperty("simpleBehaviorHook.prefix") +
                NameUtil.getId1(getName(element))
                + properties.getProperty("simpleBehaviorHook.suffix");
        } else {
            result = hookPrefix + nameOfBusinessClass(getName(element));
        }
        return result;
    }

    public String getPackageOfBehaviorHookClass(ModelElement element, boolean simple){
        Namespace container = element.getContainer();
        // Simple hooks use the simpleBehaviorHook keys with no path-builder fallback: a top-level
        // container without a tag value, or a tag value without a map entry, throws; other hooks
        // use the container's class package.
        if (simple) {
            String javaScheme = properties.getProperty("simpleBehaviorHook.package.prefix.tagId");
            if (null == javaScheme)
                javaScheme = properties.getProperty("simpleBehaviorHook.package.tagId");
            String result = (String) tagValue(container, javaScheme);
            if (null == result) {
                if (null != container.getContainer()) {
                    return javaClassPackage(container.getContainer()) + '.' + NameUtil.getId2(name(container));
                } else {
                    throw new RuntimeException("cannot generate name for package: " + name(container));
                }
            }

            String mappedResult = properties.getProperty("simpleBehaviorHook.package.map." + result + '.' + name(container));
            if (mappedResult == null) {
                throw new RuntimeException("cannot generate name for package: " + result + '.' + name(container));
            }
            return mappedResult;
        }
        return javaClassPackage(container);

    }

    public void setHookPrefix(String hookPrefix){
        this.hookPrefix = hookPrefix;
    }

    public String getGenerateHookPrefix(){
        return hookPrefix;
    }
    /**
     * Keys are fully qualified feature names and values the issued ids; failures to open or write
     * the file are printed, not thrown.
     */
    public void saveCollectionIds(String file) {
        Properties props = new Properties();
        for (Object o1 : collectionIds.entrySet()) {
            Map.Entry entry = (Map.Entry) o1;
            ModelElement key = (ModelElement) entry.getKey();
            String ename = getFullyQualifiedName(key);
            String id = (String) entry.getValue();
            props.put(ename, id);
        }
        try {
            props.store(new FileOutputStream(file), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Same result as type(Classifier) gives for a class, without alias resolution.
     */
    public String getFullQualifiedInterfaceName(MofClass cls) {
        return javaInterfacePackage(cls.getContainer()) + '.' + nameOfInterface(cls);
    }

    /**
     * Stored options read through plain getters and setters; all default to true except
     * associationMetaAccess, namespaceSupport and lazyFeaturesAsDefault.
     */
    private boolean generateContainerSupport = true;

    public boolean isGenerateContainerSupport() {
        return generateContainerSupport;
    }

    public void setGenerateContainerSupport(boolean generateContainerSupport) {
        this.generateContainerSupport = generateContainerSupport;
    }

    private boolean implHierarchyEnabled = true;

    public boolean isImplHierarchieEnabled() {
        return implHierarchyEnabled;
    }

    public void setImplHierarchieEnabled(boolean implHierarchieEnabled) {
        this.implHierarchyEnabled = implHierarchieEnabled;
    }

    private boolean associationMetaAccess = false;

    public boolean isAssociationMetaAccess() {
        return associationMetaAccess;
    }

    public void setAssociationMetaAccess(boolean associationMetaAccess) {
        this.associationMetaAccess = associationMetaAccess;
    }

    private boolean namespaceSupport = false;

    public boolean isNamespaceSupport() {
        return namespaceSupport;
    }

    public void setNamespaceSupport(boolean multiMetamodelSupport) {
        this.namespaceSupport = multiMetamodelSupport;
    }

    private boolean authorityCheck = true;

    public boolean isAuthorityCheck() {
        return authorityCheck;
    }

    public void setAuthorityCheck(boolean authorityCheck) {
        this.authorityCheck = authorityCheck;
    }

    private boolean containerSupportInOutermost = true;

    public boolean isContainerSupportInOutermostEnabled() {
        return containerSupportInOutermost;
    }

    public void setContainerSupportInOutermostEnabled(boolean containerSupportInOutermost) {
        this.containerSupportInOutermost = containerSupportInOutermost;
    }

    private boolean authorityCheckEnabled = true;

    public boolean isAuthorityCheckEnabled() {
        return authorityCheckEnabled;
    }

    public void setAuthorityCheckEnabled(boolean authorityCheckEnabled) {
        this.authorityCheckEnabled = authorityCheckEnabled;
    }

    /**
     * Defines if package is the outermost package (root in tree-hierarchy) in whole model!
     * A package that is imported by a clustering import is not the outermost one.
     *
     * @param mp Package, for which we test outmos or not. Not null.
     * @return True if package is the outermost package in model, and isn't any other one.
     *         Otherwise false is returned.
     */
    public boolean isOutermostPackage(MofPackage mp) {
        // Reads importers through the Aliases association of the package's model extent; any
        // clustered import rules the package out before the composite test.
        Collection importerList = ((ModelPackage) mp.refOutermostPackage()).getAliases().getImporter(mp);
        for (Object aImporterList : importerList) {
            Import imp = (Import) aImporterList;
            if (imp.isClustered()) return false;
        }
        return (mp.refOutermostComposite() == mp);
    }

    public String getLinkedWithMethodName(Attribute linkedWith) {
        // Uses the raw model name, not a substitute name, e.g. "mdfGetLinked" +
        // NameUtil.getId1("owner") + "()".
        return "mdfGetLinked" + NameUtil.getId1(linkedWith.getName()) + "()";
    }

    public String getRelationInfoConstant(String referenceName) {
        return NameUtil.getConstantName(referenceName) + "_RELATION_INFO";
    }

    /**
     * Qualifies the relation-info constant named after ae with the full interface name of refEnd's
     * type.
     */
    public String getRelationInfoFullyQualified(AssociationEnd refEnd, AssociationEnd ae) {
        String result = javaInterfacePackage(refEnd.getType().getContainer()) + '.' + nameOfInterface(refEnd.getType());
        String refName = getName(ae);
        result += '.' + getRelationInfoConstant(refName);
        return result;
    }

    public String getConstantFullyQualified(AssociationEnd refEnd, AssociationEnd ae) {
        String result = javaInterfacePackage(refEnd.getType().getContainer()) + '.' + nameOfInterface(refEnd.getType());
        String refName = getName(ae);
        result += '.' + NameUtil.getConstantName(refName);
        return result;
    }

    public String getBooleanValueFromByte(String constantFullyQualified, String byteCode) {
        return getBooleanValueFromByte(constantFullyQualified, byteCode, true);
    }

    public String getBooleanValueFromByte(String constantFullyQualified, String byteCode, boolean semicola) {
        StringBuffer res = new StringBuffer();
        // E.g. constant "X.A" and byte expression "flags" give "(flags&X.A)==flags" plus a
        // trailing ";" when semicola is set.
        res.append('(').append(byteCode).append('&').append(constantFullyQualified).append(')').append("==").append(byteCode);
        if (semicola) {
            res.append(';');
        }
        return res.toString();
    }

    public String setFlags(String set, String con, String fullyQualifiedName) {
        StringBuffer res = new StringBuffer();
        // fullyQualifiedName is the condition, e.g. setFlags("f", "X.A", "v") gives
        // "v?(byte)(f|X.A):(byte)(f&~X.A);"; the casts are needed because Java widens byte
        // operands of | and & to int.
        res.append(fullyQualifiedName).append('?').append("(byte)").append('(').append(set).append('|').append(con).append(')')
                .append(':').append("(byte)").append('(').append(set).append("&~").append(con).append(");");
        return res.toString();
    }


    /**
     * Stored option, off by default, read through its getter.
     */
    private boolean lazyFeaturesAsDefault = false;

    public boolean isLazyFeaturesAsDefault() {
        return lazyFeaturesAsDefault;
    }

    public void setLazyFeaturesAsDefault(boolean lazyFeaturesAsDefault) {
        this.lazyFeaturesAsDefault = lazyFeaturesAsDefault;
    }
}
