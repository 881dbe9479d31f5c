/*
 * Generates Java source text that rebuilds an MDF object tree. Each object becomes a variable
 * created through outermostPackage.create, followed by its UUID, an optional XMI id, setters for
 * attributes that differ from their defaults, and the call that attaches it to its composite
 * owner. generateJavaCode walks the composition tree depth-first through generateObjectCode, which
 * shares several accumulators across the recursion: the object-to-variable map, the set of taken
 * variable names, and per-object lists of association ends. Only after every object is declared
 * does appendLinkCalls emit the non-composite links, so each referenced variable already exists in
 * the generated code. The generated text expects a variable named outermostPackage in scope.
 */
package ru.jallezo.mdf.generator;

import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.ObjectUtils;
import vellavex.utilities.Pair;
import vellavex.utilities.collections.HashSet;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.MofClass;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.impl.MDFRichText;

public final class MDFGeneratorUtil {

    private MDFGeneratorUtil() {
    }

    /**
     * Escapes a string for use inside a Java string literal. Spaces, ASCII letters, digits and
     * other identifier characters such as '_' and '$' pass through unchanged. Newline, carriage
     * return, tab, double quote and backslash get their short escapes, and every other character
     * becomes a backslash, the letter u and four hex digits.
     */
    public static String convertToJavaEscapedString(String src) {
        StringBuffer stringbuffer = new StringBuffer(2 * src.length());
        for (int i = 0; i < src.length(); i++) {
            char char1 = src.charAt(i);
            // Punctuation such as '-' or '.' is not a Java identifier part, so it is escaped as
            // well, even though it is plain ASCII.
            if (char1 != ' ' && (char1 < '!' || char1 > '\u007F' || !Character.isJavaIdentifierPart(char1))) {
                if (char1 == '\n') {
                    stringbuffer.append("\\n");
                } else if (char1 == '\r') {
                    stringbuffer.append("\\r");
                } else if (char1 == '\t') {
                    stringbuffer.append("\\t");
                } else if (char1 == '"') {
                    stringbuffer.append("\\\"");
                } else if (char1 == '\\') {
                    stringbuffer.append("\\\\");
                } else {
                    // Left-pads the hex code to four digits. For '-' (0x2D), "0000" + "2d" gives
                    // "00002d", and the last four characters give "002d". A char never needs more
                    // than four hex digits, so nothing is cut off.
                    String tmp = "0000" + Integer.toHexString(char1);
                    stringbuffer.append("\\u" + tmp.substring(tmp.length() - 4, tmp.length()));
                }
            } else {
                stringbuffer.append(char1);
            }
        }

        return stringbuffer.toString();
    }

    /**
     * Returns the full generated source for the object and everything it composes. With keepUuids,
     * existing UUIDs are written as literals instead of fresh createUUID calls; with keepXmiIds,
     * setXMIID calls are added.
     */
    public static String generateJavaCode(MDFObject object, boolean keepUuids, boolean keepXmiIds) {
        StringBuffer result = new StringBuffer();
        Map<MDFObject, String> objectName2id = new HashMap();
        Set<String> takenIds = new HashSet();
        Map<MDFObject, List<AssociationEnd>> compositeEndsByOwner = new HashMap();
        Map<MDFObject, List<AssociationEnd>> linkEndsByOwner = new HashMap();
        // The root is passed with no parent and no end, so no attach statement is emitted for it.
        generateObjectCode(result, keepUuids, keepXmiIds, objectName2id, compositeEndsByOwner, linkEndsByOwner, takenIds, object, null, null);
        // Links are written last because a link may point to an object that is declared later in
        // the depth-first walk.
        appendLinkCalls(result, objectName2id, linkEndsByOwner);
        return result.toString();
    }


    /**
     * For collection-valued link ends, emits one add call per element; for non-null single-valued
     * ends, emits one set call. Targets are named by the variables recorded during the walk.
     * Statement order follows the HashMap iteration order of the owners, not the order in which
     * they were declared.
     */
    private static void appendLinkCalls(StringBuffer result, Map<MDFObject, String> objectName2id, Map<MDFObject, List<AssociationEnd>> linkEndsByOwner) {
        for (Map.Entry<MDFObject, List<AssociationEnd>> entry : linkEndsByOwner.entrySet()) {
            MDFObject owner = entry.getKey();
            String ownerId = objectName2id.get(owner);
            for (AssociationEnd end : entry.getValue()) {
                // The feature's Java type, not the end's multiplicity, decides between
                // getX().add(...) and setX(...).
                Class featureType = owner.mdfGetFeatureType(end.getName());
                if (Collection.class.isAssignableFrom(featureType)) {
                    Collection coll = (Collection) owner.mdfGetValue(end.getName());
                    for (Object obj : coll) {
                        result.append(ownerId);
                        result.append(".get");
                        result.append(capitalizeFirst(end.getName()));
                        result.append("().add(");
                        result.append(objectName2id.get(obj));
                        result.append(");\n");
                    }
                } else {
                    MDFObject otherEnd = (MDFObject) owner.mdfGetValue(end.getName());
                    if (otherEnd != null) {
                        result.append(ownerId);
                        result.append(".set");
                        result.append(capitalizeFirst(end.getName()));
                        result.append("(");
                        result.append(objectName2id.get(otherEnd));
                        result.append(");\n");
                    }
                }
            }
        }
    }

    /**
     * Emits the declaration and setup statements for one object, then recurses into the objects it
     * composes. Because output is in preorder, a parent is always declared before its children,
     * and each child's attach call can name it. The object's variable name and its end lists go
     * into the shared maps before the recursion starts.
     */
    private static void generateObjectCode(StringBuffer stringbuffer, boolean keepUuids, boolean keepXmiIds, Map<MDFObject, String> objectId2name, Map<MDFObject, List<AssociationEnd>> compositeEndsByOwnerClass, Map<MDFObject, List<AssociationEnd>> linkEndsByOwner, Set<String> takenVarNames, MDFObject someDetail, MDFObject parentObj, AssociationEnd parentEnd) {
        String className = ((MofClass) someDetail.refMetaObject()).getName();
        Class intf = someDetail.mdfGetInterfaceClass().asSubclass(MDFObject.class);
        // The variable name is the metaclass name with a lower-case first letter plus a counter.
        // For example, "Customer" becomes "customer0", and the next Customer becomes "customer1".
        String varName = className.substring(0, 1).toLowerCase() + className.substring(1);
        varName = makeUniqueName(varName, takenVarNames);
        objectId2name.put(someDetail, varName);

        stringbuffer.append(intf.getCanonicalName());
        stringbuffer.append(" ");
        stringbuffer.append(varName);
        stringbuffer.append(" = (");
        stringbuffer.append(intf.getCanonicalName());
        stringbuffer.append(") outermostPackage.create(");
        stringbuffer.append(intf.getCanonicalName());
        stringbuffer.append(".class);\n");
        stringbuffer.append(varName);

        stringbuffer.append(".setUUID(");
        // With keepUuids, the existing UUID is copied as a string literal. Otherwise, the
        // generated code asks UUIDFactory for a new UUID each time it runs.
        if (keepUuids) {
            stringbuffer.append("\"");
            stringbuffer.append(someDetail.getUUID());
            stringbuffer.append("\"");
        } else {
            stringbuffer.append(UUIDFactory.class.getCanonicalName());
            stringbuffer.append(".createUUID()");
        }
        stringbuffer.append(");\n");

        if (keepXmiIds) {
            stringbuffer.append(varName);
            stringbuffer.append(".setXMIID(\"");
            stringbuffer.append(someDetail.getXMIID());
            stringbuffer.append("\");\n");
        }

        generateAttributeCode(stringbuffer, varName, someDetail);

        // parentObj was declared earlier in the walk, so its variable is already in the map. The
        // parent's feature type chooses between add for a collection and set for a single value.
        if (parentObj != null) {
            String ownerName = objectId2name.get(parentObj);
            String parentFeatureName = parentEnd.getName();
            Class parFeatureClass = parentObj.mdfGetFeatureType(parentFeatureName);
            if (Collection.class.isAssignableFrom(parFeatureClass)) {
                stringbuffer.append(ownerName);
                stringbuffer.append(".get");
                stringbuffer.append(capitalizeFirst(parentFeatureName));
                stringbuffer.append("().add(");
                stringbuffer.append(varName);
                stringbuffer.append(");\n");
            } else {
                stringbuffer.append(ownerName);
                stringbuffer.append(".set");
                stringbuffer.append(capitalizeFirst(parentFeatureName));
                stringbuffer.append("(");
                stringbuffer.append(varName);
                stringbuffer.append(");\n");
            }
        }

        // Each pair holds this object's end first and the opposite end second. The opposite end's
        // name is the feature that is read on this object.
        Collection ends = MDFObjectUtil.getAssociationEnds(someDetail);
        List<AssociationEnd> myOwnEnds = new ArrayList();
        List<AssociationEnd> myLnkEnds = new ArrayList();
        for (Pair ep : (Collection<Pair>) ends) {
            // When this object's end is composite, the opposite end names the parts it owns, and
            // they are generated recursively below. Pairs whose opposite end is composite are
            // skipped entirely, because the owner's walk already attaches this object.
            if (((AssociationEnd) ep.getValue1()).getAggregation() == AggregationKindEnum.COMPOSITE) {
                myOwnEnds.add((AssociationEnd) ep.getValue2());
            } else if (((AssociationEnd) ep.getValue2()).getAggregation() != AggregationKindEnum.COMPOSITE) {
                // An upper bound of -1 (unbounded) or above 1 means many-valued. rightIsCollection
                // describes this object's own feature; leftIsCollection describes the opposite
                // object's back reference.
                int leftUpper = ((AssociationEnd) ep.getValue1()).getMultiplicity().getUpper();
                int rightUpper = ((AssociationEnd) ep.getValue2()).getMultiplicity().getUpper();
                boolean leftIsCollection = leftUpper > 1 || leftUpper < 0;
                boolean rightIsCollection = rightUpper > 1 || rightUpper < 0;
                boolean rightIsOrdered = ((AssociationEnd) ep.getValue2()).getMultiplicity().isOrdered();
                // For a one-to-one link, whichever of the two objects is processed first records
                // the link. The second object finds this end in the first object's list and skips
                // it, so the link is written only once.
                if (!leftIsCollection && !rightIsCollection) {
                    Object otherEnd = someDetail.mdfGetValue(((AssociationEnd) ep.getValue2()).getName());
                    if (otherEnd instanceof MDFObject) {
                        List<AssociationEnd> opposingLinks = linkEndsByOwner.get((MDFObject) otherEnd);
                        if (opposingLinks == null || !opposingLinks.contains(ep.getValue1())) {
                            myLnkEnds.add((AssociationEnd) ep.getValue2());
                        }
                    }
                } else {
                    // For one-to-many, only the side whose own feature is the collection records
                    // the link, so the mirrored many-to-one view adds nothing. For many-to-many, a
                    // side records the link only when its own end is ordered, so nothing is
                    // recorded when neither end is ordered.
                    if (!leftIsCollection && rightIsCollection) {
                        myLnkEnds.add((AssociationEnd) ep.getValue2());
                    } else if (leftIsCollection && rightIsCollection && rightIsOrdered) {
                        myLnkEnds.add((AssociationEnd) ep.getValue2());
                    }
                }
            }
        }
        // Both lists are stored before recursing, so the one-to-one checks made by the children
        // can already see this object's entries.
        compositeEndsByOwnerClass.put(someDetail, myOwnEnds);
        linkEndsByOwner.put(someDetail, myLnkEnds);

        for (AssociationEnd end : myOwnEnds) {
            // The value may be a single composed object or a collection of parts; a null value
            // produces nothing.
            Object detailObjects = someDetail.mdfGetValue(end.getName());
            if (detailObjects instanceof MDFObject) {
                generateObjectCode(stringbuffer, keepUuids,
                        keepXmiIds, objectId2name, compositeEndsByOwnerClass, linkEndsByOwner,
                        takenVarNames, (MDFObject) detailObjects,
                        someDetail, end);
            } else if (detailObjects instanceof Collection) {
                Collection<MDFObject> detailObjectsColl = (Collection) detailObjects;
                for (MDFObject do1 : detailObjectsColl) {
                    generateObjectCode(stringbuffer, keepUuids,
                            keepXmiIds, objectId2name, compositeEndsByOwnerClass, linkEndsByOwner,
                            takenVarNames, do1,
                            someDetail, end);
                }
            }
        }

    }


    /**
     * Requires a non-empty name; an empty string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private static String capitalizeFirst(String orig) {
        return orig.substring(0, 1).toUpperCase() + orig.substring(1);
    }


    /**
     * Emits setter calls only for attribute values that differ from their declared initial value,
     * or from a type default when no initial value is declared. Attributes whose type is not a
     * number, boolean, string or date produce no statement.
     */
    private static void generateAttributeCode(StringBuffer stringbuffer, String varName, MDFObject someDetail) {
        for (Attribute attr : MDFObjectUtil.getAllAttributes(someDetail)) {
            Object attrValue = someDetail.mdfGetValue(attr.getName());
            Class featureClass = someDetail.mdfGetFeatureType(attr.getName());

            String attrName = attr.getName();
            // A Boolean attribute named "isActive" gets the setter "setActive"; names of other
            // types keep their prefix.
            if (Boolean.class.isAssignableFrom(featureClass)) {
                if (attrName.startsWith("is") || attrName.startsWith("Is")) {
                    attrName = attrName.substring(2);
                }
            }
            String setterName = "set" + capitalizeFirst(attrName);

            if (Number.class.isAssignableFrom(featureClass)) {
                if (attrValue != null) {
                    // Without an initial value, zero counts as the default. So an Integer 0 is
                    // skipped, and 5 becomes setCount(5).
                    if (attr.getInitialValue() == null) {
                        if (0.0d != ((Number) attrValue).doubleValue()) {
                            appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                        }
                    } else {
                        // The initial-value text is parsed with the attribute's own type before
                        // comparing. For example, an initial "10" for a Short compares as the
                        // short 10.
                        if (Byte.class.equals(featureClass)) {
                            if (Byte.parseByte(attr.getInitialValue()) != ((Number) attrValue).byteValue()) {
                                appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                            }
                        } else if (Short.class.equals(featureClass)) {
                            if (Short.parseShort(attr.getInitialValue()) != ((Number) attrValue).shortValue()) {
                                appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                            }
                        } else if (Integer.class.equals(featureClass)) {
                            if (Integer.parseInt(attr.getInitialValue()) != ((Number) attrValue).intValue()) {
                                appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                            }
                        } else if (Long.class.equals(featureClass)) {
                            if (Long.parseLong(attr.getInitialValue()) != ((Number) attrValue).longValue()) {
                                appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                            }
                        } else if (Float.class.equals(featureClass)) {
                            if (Float.parseFloat(attr.getInitialValue()) != ((Number) attrValue).floatValue()) {
                                appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                            }
                        } else if (Double.class.equals(featureClass)) {
                            if (Double.parseDouble(attr.getInitialValue()) != ((Number) attrValue).doubleValue()) {
                                appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                            }
                        } else if (BigInteger.class.equals(featureClass)) {
                            // BigDecimal.equals also compares scale, so an initial "1.0" against a
                            // value of 1.00 counts as different and is emitted.
                            if (!new BigInteger(attr.getInitialValue()).equals(attrValue)) {
                                appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                            }
                        } else if (BigDecimal.class.equals(featureClass)) {
                            if (!new BigDecimal(attr.getInitialValue()).equals(attrValue)) {
                                appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                            }
                        } else {
                            // Number subclasses not listed above are always emitted when their
                            // value is non-null.
                            appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                        }
                    }
                }
            } else if (Boolean.class.isAssignableFrom(featureClass)) {
                // Without an initial value, false is the default and only true is emitted. With
                // one, Boolean.valueOf treats any text other than "true" (in any case) as false.
                if (attr.getInitialValue() == null) {
                    if (!((Boolean) attrValue).booleanValue()) {
                    } else {
                        appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                    }
                } else {
                    if (Boolean.valueOf(attr.getInitialValue()).booleanValue() == ((Boolean) attrValue).booleanValue()) {
                    } else {
                        appendSetterCall(stringbuffer, varName, setterName, attrValue.toString());
                    }
                }
            } else if (String.class.isAssignableFrom(featureClass)) {
                // A null string equal to a null initial value is skipped; a null that differs from
                // a non-null initial value is written as null.
                if (ObjectUtils.equalsSafely(attrValue, attr.getInitialValue())) {
                } else {
                    appendSetterCall(stringbuffer, varName, setterName, attrValue == null ? "null" : "\"" + MDFGeneratorUtil.convertToJavaEscapedString(((String) attrValue)) + "\"");
                }
            } else if (MDFRichText.class.isAssignableFrom(featureClass)) {
                // rich text values are not generated
            } else if (Date.class.isAssignableFrom(featureClass)) {
                // A date is skipped when both the value and the initial value are null, or when
                // both are present with equal millisecond times; every other case reaches the
                // setter below.
                if (attrValue == null) {
                    if (attr.getInitialValue() == null) {
                        continue;
                    }
                } else {
                    if (attr.getInitialValue() == null) {

                    } else {
                        Date d = MDFObjectUtil.convertToDate(attr.getInitialValue());
                        if (((Date) attrValue).getTime() == d.getTime()) {
                            continue;
                        }
                    }
                }

                String stmt;
                // The date is written as text and parsed back by MDFObjectUtil.convertToDate when
                // the generated code runs. SimpleDate features wrap the resulting milliseconds in
                // a new SimpleDate.
                if (SimpleDate.class.isAssignableFrom(featureClass)) {
                    stmt = "new " + SimpleDate.class.getCanonicalName() + "(" +
                            MDFObjectUtil.class.getCanonicalName() + ".convertToDate(\"" +
                            MDFObjectUtil.convertToString((Date) someDetail.mdfGetValue(attr.getName())) + "\").getTime())";
                } else {
                    stmt = MDFObjectUtil.class.getCanonicalName() +
                            ".convertToDate(\"" +
                            MDFObjectUtil.convertToString((Date) someDetail.mdfGetValue(attr.getName())) + "\")";
                }
                appendSetterCall(stringbuffer, varName, setterName, stmt);
            }
        }
    }

    /**
     * Writes one statement of the form var.setter(argument); the argument must already be valid
     * Java text.
     */
    private static void appendSetterCall(StringBuffer stringbuffer, String varName, String setterName, String argument) {
        stringbuffer.append(varName);
        stringbuffer.append(".");
        stringbuffer.append(setterName);
        stringbuffer.append("(");
        stringbuffer.append(argument);
        stringbuffer.append(");\n");
    }

    /**
     * Always appends a counter starting at 0, and relies on Set.add returning false for a name
     * that is already present. The chosen name is reserved as a side effect, so later calls with
     * the same base get higher numbers.
     */
    private static String makeUniqueName(String base, Set<String> existingNames) {
        int n = 0;
        String name = base + n;
        while (!existingNames.add(name)) {
            n++;
            name = base + n;
        }
        return name;
    }
}
