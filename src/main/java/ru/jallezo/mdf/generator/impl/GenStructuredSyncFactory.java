/*
 * Generates the source of a Java class, SWCFactory, whose static methods keep structured-sync
 * associations of a metamodel consistent. The constructor runs generation and then closes the
 * writer. generate first scans all metamodel classes and stores each association end under a
 * STRUCTURED_SYNC-tagged container as a Link in linksByClass, keyed by class; later lookups read
 * only this map. Code is then printed line by line: the setter, add and create emitters print
 * method headers and hand nested traversal to walkNested, which recurses over the link graph and
 * lets a LinkAction callback print the body for each matched pair of links.
 */
package ru.jallezo.mdf.generator.impl;

import vellavex.utilities.collections.HashSet;
import vellavex.utilities.collections.MultiValueMap;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;

import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.generator.jmi.JMIUtil;

/**
 * The inherited sblock/eblock, sif/eif and sfor/efor calls are used in pairs to open and close
 * blocks in the emitted source, so any change must keep each opener matched with its closer in the
 * same order.
 */
public class GenStructuredSyncFactory extends GenMMInterfaceWriter {

    /**
     * Filled once by generate before anything is printed; a class can map to several Links, one
     * per structured-sync end found for it.
     */
    MultiValueMap<MofClass, Link> linksByClass = new MultiValueMap<MofClass, Link>();
    StringBuffer buffer;

    public GenStructuredSyncFactory(GenMM generator, String outputPath, String newRealizationPath, JMIUtil jmi) throws IOException {
        super(generator, outputPath, newRealizationPath, jmi);
        // close runs in finally so the output is closed even when generate throws; the exception
        // still reaches the caller.
        try {
            generate();
        } finally {
            close();
        }
    }

    public void generate() {
        // Collection must finish before emission, because writeSetter and walkNested look up links
        // registered under any class, not only the one being written.
        for (MofClass mc : _generator.getAllClasses()) {
            for (Object o : _jmi.elementsByType(mc)) {
                if (o instanceof AssociationEnd) {
                    AssociationEnd end = (AssociationEnd) o;
                    if (_generator.hasTag(end.getContainer(), MDFTag.STRUCTURED_SYNC)) {
                        AssociationEnd oppositeEnd = _jmi.oppositeEnd(end);
                        // The cast assumes the opposite end is typed by a MofClass; any other type
                        // fails with ClassCastException.
                        MofClass targetClass = (MofClass) oppositeEnd.getType();
                        linksByClass.put(mc, new Link(mc, oppositeEnd, end, targetClass));
                    }
                }
            }
        }

        line("package vi.mm.factory;");
        line("");
        line("import ru.jallezo.mdf.ext.MDFOutermostPackage;");
        line("import ru.jallezo.mdf.ext.MDFObject;");
        line("import java.lang.reflect.Method;");
        line("import java.util.*;");
        println();
        line("public class SWCFactory ");
        sblock();
        generateSetterMethods();
        eblock();
    }

    private void generateSetterMethods() {
        for (List<Link> linkList : linksByClass.values()) {
            for (Link link : linkList) {
                isComposite(link.end);
                // Only links whose opposite end carries TYPE_OF get a setter.
                if (_generator.hasTag(link.oppositeEnd, MDFTag.TYPE_OF)) {
                    writeSetter(link);
                }
            }
        }
    }

    /**
     * Emits set<Name>(owner artifact, target type). For each composite link registered under the
     * target class it assigns type to artifact, then loops object0 over the children of type
     * reached through this link's end, and walkNested adds a counterpart for each nested
     * structured-sync child. With no composite links under the target class, the emitted body only
     * declares outermost and result.
     */
    private void writeSetter(final Link link) {
        String name = capitalizedName(link);

        line("public static void set" + name + "(" + _jmi.getFullQualifiedInterfaceName(link.ownerClass) + " artifact, " + _jmi.getFullQualifiedInterfaceName(link.targetClass) + " type)");
        sblock();
        line("MDFOutermostPackage outermost = artifact.mdfGetOutermostPackage();");
        line("SWModelOperationResult<MDFObject> result = new SWModelOperationResult<MDFObject>();");
        List<Link> superCompositeLinks = linksByClass.get(link.targetClass);
        for (final Link superCompositeLink : superCompositeLinks) {
            if (isComposite(superCompositeLink.end)) {
                writeSetterCall("artifact", link.oppositeEnd, "type");
                sfor(_jmi.getFullQualifiedInterfaceName(superCompositeLink.targetClass) + " object0 : " + "type." + _jmi.getter(_jmi.getName(link.end)));
                final List<Link> superSuperCompositeLinks = linksByClass.get(superCompositeLink.targetClass);
                for (final Link superSuperCompositeLink : superSuperCompositeLinks) {
                    // Level 1 is passed because object0 is already taken by the enclosing loop, so
                    // nested loops declare object1, object2 and so on.
                    walkNested(superCompositeLink, superSuperCompositeLink, "object0", "object0", 1, new LinkAction() {
                        @Override
                        public void apply(String op, String parentOp, Link link, Link superCompositeLink, int level) {
                            // The new local is named after the composite link's opposite end,
                            // which is also the op walkNested passes one level down, so deeper
                            // code refers to this artifact.
                            writeCreateArtifact(superCompositeLink.ownerClass, link.oppositeEnd.getName());
                            writeSetterCall(link.oppositeEnd.getName(), superCompositeLink.oppositeEnd, castExpr(superCompositeLink.targetClass, op));
                            writeAddToParent(castExpr(link.ownerClass, parentOp), link.oppositeEnd, link.oppositeEnd.getName());
                        }
                    });
                }
                efor();
            }
        }
        eblock();
    }

    /**
     * Emits create<Name>(parent, newElementClass), which builds the element through createArtifact
     * and hands it to the add<Name> method printed by writeAdd for the same link, so both must be
     * emitted together.
     */
    private void writeCreate(Link link) {
        String name = capitalizedName(link);

        line("public static <T extends MDFObject> SWModelOperationResult<T> create" + name + "(" + _jmi.getFullQualifiedInterfaceName(link.ownerClass) + " parent, Class<? extends " + _jmi.getFullQualifiedInterfaceName(link.targetClass) + "> newElementClass" + ")");
        sblock();
        line("MDFOutermostPackage outermost = parent.mdfGetOutermostPackage();");
        line(_jmi.getFullQualifiedInterfaceName(link.targetClass) + " newElement = createArtifact(outermost, newElementClass);");
        line("return add" + name + "(parent,newElement);");
        eblock();
    }

    /**
     * Example: an opposite end named owner yields Owner, giving setOwner or addOwner. The name
     * must not be empty, since substring(0, 1) throws on an empty string.
     */
    private String capitalizedName(Link link) {
        return link.oppositeEnd.getName().substring(0, 1).toUpperCase() + link.oppositeEnd.getName().substring(1);
    }

    /**
     * Emits two methods. add<Name> attaches newElement to parent, records the pair in the result,
     * then mirrors the addition into nested structured-sync children from level 0 with parent as
     * the loop source. getRequiredModifiableStatesForAdd<Name> walks the same structure and merges
     * the modifiable-state needs of each relation add<Name> would touch.
     */
    private void writeAdd(final Link link) {
        String name = capitalizedName(link);

        line("public static  <T extends MDFObject> SWModelOperationResult<T> add" + name + "(" + _jmi.getFullQualifiedInterfaceName(link.ownerClass) + " parent, " + _jmi.getFullQualifiedInterfaceName(link.targetClass) + " newElement" + ")");
        sblock();
        line("SWModelOperationResult<T> result = new SWModelOperationResult<T>();");
        line("MDFOutermostPackage outermost = parent.mdfGetOutermostPackage();");
        writeAddToParent("parent", link.oppositeEnd, "newElement");
        // TYPE_OF end links are gathered over the subtypes of the owner class, so children of a
        // subclass of parent are visited too; each subtree is guarded at runtime by an instanceof
        // test.
        final Set<Link> superSuperCompositeLinks = typeOfEndLinks(link.ownerClass);
        for (final Link superSuperCompositeLink : superSuperCompositeLinks) {
            walkNested(link, superSuperCompositeLink, "newElement", "parent", 0, new LinkAction() {
                @Override
                public void apply(String op, String parentOp, Link link, Link superCompositeLink, int level) {
                    writeCreateArtifact(superCompositeLink.ownerClass, link.oppositeEnd.getName());
                    writeSetterCall(link.oppositeEnd.getName(), superCompositeLink.oppositeEnd, castExpr(superCompositeLink.targetClass, op));
                    writeAddToParent(castExpr(link.ownerClass, parentOp), link.oppositeEnd, link.oppositeEnd.getName());
                }
            });
        }
        line("return result;");
        eblock();

        line("public static Map<ModifiableObjectWrapper, Set<ModifiableState>> getRequiredModifiableStatesForAdd" + name + "(" + _jmi.getFullQualifiedInterfaceName(link.ownerClass) + " parent, " + _jmi.getFullQualifiedInterfaceName(link.targetClass) + " newElement" + ")");
        sblock();
        line("Map<ModifiableObjectWrapper, Set<ModifiableState>> result = " +
                "ModifiableUtils.getRequiredModifiableStatesForRelations(" +
                "parent," +
                "\"" + _jmi.getName(link.oppositeEnd) + "\"," +
                _jmi.getFullQualifiedInterfaceName((MofClass) link.oppositeEnd.getType()) + ".class," +
                "parent);");

        // Must walk the same links with the same op, parentOp and level as the add method, so the
        // emitted names object0, object1 and so on line up with the relations actually changed.
        for (final Link superSuperCompositeLink : typeOfEndLinks(link.ownerClass)) {
            walkNested(link, superSuperCompositeLink, "newElement", "parent", 0, new LinkAction() {
                @Override
                public void apply(String op, String parentOp, Link outer, Link inner, int level) {
                    line("ModifiableStateUtil.mergeRequiredStatesForWrapper(" +
                            "result, " +
                            "ModifiableUtils.getRequiredModifiableStatesForRelations(" +
                            parentOp + "," +
                            _jmi.getConstantFullyQualified(outer.end, outer.oppositeEnd) + "," +
                            _jmi.getFullQualifiedInterfaceName(inner.ownerClass) + ".class," +
                            parentOp +
                            "));");

                    String aClass = _jmi.getFullQualifiedInterfaceName(inner.ownerClass) + ".class";
                    String bClass = _jmi.getFullQualifiedInterfaceName(inner.targetClass) + ".class";
                    // The loop variable one level up owns the relation: at level 0 the owner is
                    // parent and the child object0; at level 2, owner object1 and child object2.
                    String ownOperator = level > 0 ? "object" + (level - 1) : "parent";
                    String childOperator = "object" + level;
                    line("ModifiableStateUtil.mergeRequiredStatesForWrapper(" +
                            "result, " +
                            "ModifiableUtils.getRequiredModifiableStatesForRelations(" +
                            aClass + "," +
                            childOperator + "," +
                            _jmi.getConstantFullyQualified(inner.end, inner.oppositeEnd) + "," +
                            bClass + "," +
                            ownOperator +
                            "));");
                }
            });
        }
        line("return result;");
        eblock();
    }

    /**
     * Emits a guarded loop over the children of {@code parentOp} and recursively descends
     * into nested structured-sync relations, calling {@code linkAction} for each matching pair.
     */
    private void walkNested(Link link, Link superCompositeLink, String op, String parentOp, final int level, LinkAction linkAction) {
        line("");
        // level keeps loop variables unique per depth, so an inner for never redeclares the
        // variable of an enclosing for, which Java rejects.
        String childOperator = "object" + level;
        // The instanceof guard lets one emitted method serve any subtype of the declared parent
        // type, skipping subtrees whose owner class does not apply at runtime.
        sif(parentOp + " instanceof " + _jmi.getFullQualifiedInterfaceName(superCompositeLink.ownerClass));
        sfor(_jmi.getFullQualifiedInterfaceName(superCompositeLink.targetClass) + " " + childOperator + " : " + castExpr(superCompositeLink.ownerClass, parentOp) + "." + _jmi.getter(_jmi.getName(superCompositeLink.oppositeEnd)));
        {
            // For each composite link found through the child type's hierarchy, look for a TYPE_OF
            // link whose target is a sub- or supertype of link.targetClass; only such a match
            // means the child needs a counterpart of op.
            final Set<Link> superSuperCompositeLinks = compositeSuperLinks(superCompositeLink.targetClass);
            for (final Link superSuperCompositeLink : superSuperCompositeLinks) {
                final Set<Link> superSuperCompositeLinks1 = typeOfOppositeLinks(superSuperCompositeLink.targetClass);
                for (final Link superSuperCompositeLink1 : superSuperCompositeLinks1) {
                    Set<MofClass> superTypes = getAllSuperTypes(superSuperCompositeLink1.targetClass, null);
                    Set<MofClass> subTypes = getAllSubTypes(superSuperCompositeLink1.targetClass, null);
                    if (superTypes.contains(link.targetClass) || subTypes.contains(link.targetClass)) {
                        // Links were matched by hierarchy, not exact class, so the emitted code
                        // checks that both the propagated element and the current child really
                        // have the assumed types.
                        sif(op + " instanceof " + _jmi.getFullQualifiedInterfaceName(superSuperCompositeLink1.targetClass) + " && " + childOperator + " instanceof " + _jmi.getFullQualifiedInterfaceName(superSuperCompositeLink.ownerClass));
                        linkAction.apply(op, childOperator, superSuperCompositeLink, superSuperCompositeLink1, level);
                        Set<Link> superSuperCompositeLinks2 = typeOfEndLinks(superSuperCompositeLink.ownerClass);
                        for (final Link superSuperCompositeLink2 : superSuperCompositeLinks2) {
                            // Descend from the artifact just created: its variable, named by the
                            // composite link's opposite end, becomes op at the next level.
                            walkNested(superSuperCompositeLink, superSuperCompositeLink2, superSuperCompositeLink.oppositeEnd.getName(), childOperator, level + 1, linkAction);
                        }
                        eif();
                    }
                }
            }
            // Regardless of any match, descend into deeper TYPE_OF relations of the child with op
            // unchanged so counterparts further down are still reached; recursion ends only where
            // the model yields no more TYPE_OF links.
            Set<Link> superSuperCompositeLinks2 = typeOfEndLinks(superCompositeLink.targetClass);
            for (final Link superSuperCompositeLink2 : superSuperCompositeLinks2) {
                walkNested(link, superSuperCompositeLink2, op, childOperator, level + 1, linkAction);
            }
        }
        efor();
        eif();
    }

    /**
     * Prints one statement of the form operator.<setter>(value); with the setter text built by
     * _jmi.
     */
    private void writeSetterCall(String operator, AssociationEnd end, String value) {
        line(operator + "." + _jmi.setter(_jmi.getName(end), value) + ";");
    }

    /**
     * The cast lets the emitted call compile against the subclass interface after an instanceof
     * guard has passed.
     */
    private String castExpr(MofClass mc, String operand) {
        return "((" + _jmi.getFullQualifiedInterfaceName(mc) + ")" + operand + ")";
    }

    /**
     * Each such local is printed inside its own if block by walkNested, which keeps equal names at
     * different matches from clashing.
     */
    private void writeCreateArtifact(MofClass mc, String name) {
        line(_jmi.getFullQualifiedInterfaceName(mc) + " " + name + " = createArtifact(outermost, " + _jmi.getFullQualifiedInterfaceName(mc) + ".class);");
    }

    /**
     * Every addition is also recorded in the emitted result, so the surrounding emitted code must
     * already declare a local named result.
     */
    private void writeAddToParent(String parentOperand, AssociationEnd end, String op) {
        line(parentOperand + "." + _jmi.getter(_jmi.getName(end)) + ".add(" + op + ");");
        line("result.getParentToAffectedChildMap().put(" + parentOperand + "," + op + ");");
    }

    /**
     * Collects composite links registered under any supertype of any subtype of mc, so links
     * declared on a sibling's ancestor are found too. Link keeps identity equality, so the set
     * only drops the same Link object reached through several types.
     */
    private Set<Link> compositeSuperLinks(MofClass mc) {
        Set<Link> result = new HashSet<Link>();
        Set<MofClass> superCompositeSubTypes = getAllSubTypes(mc, null);
        for (final MofClass superCompositeSubType : superCompositeSubTypes) {
            Set<MofClass> superSuperCompositeSuperTypes = getAllSuperTypes(superCompositeSubType, null);
            for (final MofClass superSuperCompositeSuperType : superSuperCompositeSuperTypes) {
                List<Link> superCompositeSuperLinks = linksByClass.get(superSuperCompositeSuperType);
                for (final Link superCompositeSuperLink : superCompositeSuperLinks) {
                    if (isComposite(superCompositeSuperLink.end)) {
                        result.add(superCompositeSuperLink);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Links under the subtypes of mc, as getAllSubTypes returns them, whose opposite end carries
     * TYPE_OF; typeOfEndLinks differs only in testing the link's own end.
     */
    private Set<Link> typeOfOppositeLinks(MofClass mc) {
        Set<Link> result = new HashSet<Link>();
        Set<MofClass> superCompositeSubTypes = getAllSubTypes(mc, null);
        for (final MofClass superCompositeSubType : superCompositeSubTypes) {
            List<Link> superCompositeSubLinks = linksByClass.get(superCompositeSubType);
            for (final Link superCompositeSubLink : superCompositeSubLinks) {
                if (_generator.hasTag(superCompositeSubLink.oppositeEnd, MDFTag.TYPE_OF)) {
                    result.add(superCompositeSubLink);
                }
            }
        }
        return result;
    }

    private Set<Link> typeOfEndLinks(MofClass mc) {
        Set<Link> result = new HashSet<Link>();
        Set<MofClass> superCompositeSubTypes = getAllSubTypes(mc, null);
        for (final MofClass superCompositeSubType : superCompositeSubTypes) {
            List<Link> superCompositeSubLinks = linksByClass.get(superCompositeSubType);
            for (final Link superCompositeSubLink : superCompositeSubLinks) {
                if (_generator.hasTag(superCompositeSubLink.end, MDFTag.TYPE_OF)) {
                    result.add(superCompositeSubLink);
                }
            }
        }
        return result;
    }

    /**
     * Callback from walkNested: op is the expression of the element being propagated, parentOp the
     * current loop variable, link the matched composite link, superCompositeLink the matched
     * TYPE_OF link, and level the depth that names loop variables.
     */
    static interface LinkAction {
        void apply(String op, String parentOp, Link link, Link superCompositeLink, int level);
    }

    /** A structured-sync association seen from {@code ownerClass}, pointing to {@code targetClass}. */
    static class Link {
        MofClass ownerClass;
        AssociationEnd oppositeEnd;
        /**
         * The end found while scanning ownerClass; the opposite end's name is what the generated
         * method names and locals are built from.
         */
        AssociationEnd end;
        MofClass targetClass;

        public Link(MofClass ownerClass, AssociationEnd oppositeEnd, AssociationEnd end, MofClass targetClass) {
            this.ownerClass = ownerClass;
            this.oppositeEnd = oppositeEnd;
            this.end = end;
            this.targetClass = targetClass;
        }
    }

}
