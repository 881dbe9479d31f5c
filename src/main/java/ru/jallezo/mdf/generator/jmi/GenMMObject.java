/*
 * Writes the Java source of the JMI interface for one MOF class while the object is being
 * constructed, into the file the superclass constructor opens. The constructor runs a fixed
 * sequence inside one try: prolog, package line, class comment, the extends clause with reuse-unit
 * marker interfaces, a CLASS_NAME constant, then member, operation, clone and linked-getter
 * declarations inside one block, and it closes the file in a finally. Exceptions contained in the
 * class are written to separate files through GenTemplateException. Operations are handed to
 * GenTemplateOperation together with this writer's buffer and indent fields. The two overrides of
 * the superclass's attribute methods choose accessor and mutator signatures from an attribute's
 * multiplicity, scope and type.
 */
package ru.jallezo.mdf.generator.jmi;

import vellavex.core.mm.container.MContainer;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.DataType;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofException;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofPackage;
import javax.jmi.model.MultiplicityType;
import javax.jmi.model.Operation;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.VisibilityKindEnum;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegrationOwner;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegrationOwner;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.impl.CommonState;

/**
 * Generation happens entirely in the constructor, so creating an instance is what writes the
 * interface file.
 */
public final class GenMMObject extends GenMMInterfaceWriter {

    /**
     * Every generate step reads this field rather than the constructor argument, so it must be
     * assigned before the first of those steps runs.
     */
    private JMIUtil jmi;

    public GenMMObject(GenMM generator, MofClass clazz, JMIUtil jmi) throws IOException, GGenException {
        // The output file is the interface name plus ".java", placed in the interface package of
        // the class's container; the package line written below uses the same package.
        super(generator, jmi.javaInterfacePackage(clazz.getContainer()),
                jmi.nameOfInterface(clazz) + ".java", jmi);
        // The finally makes close() run even when a helper or template throws IOException or
        // GGenException, so a partly written file is still closed.
        try {
            this.jmi = jmi;
            String className = jmi.nameOfInterface(clazz);

            prolog();

            line("package " + jmi.javaInterfacePackage(clazz.getContainer()) + ";");

            println();

            writeComment(clazz);

            writeInterfaceDeclaration(clazz);
            sblock();

            // The constant holds the model's own class name from getName(), which need not match
            // the Java interface name given by nameOfInterface.
            line("public final static String CLASS_NAME = \"" + clazz.getName()  + "\";");

            // The order of these calls is the order of the declarations in the generated file:
            // members, then operations, clone methods and linked getters.
            generateMembers(clazz);
            generateOperations(clazz);
            generateCloneMethods(clazz);
            generateLinkedGetters(clazz);

            eblock();
        } finally {
            close();
        }
    }

    private void generateLinkedGetters(MofClass clazz) {
        // Only Attribute contents tagged LINKED_WITH get a getter, and INTERNAL is not checked
        // here, unlike in generateMembers. The getter returns the generic MDFObject rather than a
        // typed interface.
        for (Object aContents : clazz.getContents()) {
            if (aContents instanceof Attribute && _generator.hasTag((ModelElement) aContents, MDFTag.LINKED_WITH)) {
                final Attribute attribute = (Attribute) aContents;
                final String getterName = "mdfGetLinked" + NameUtil.getId1(attribute.getName());
                line("public ru.jallezo.mdf.ext.MDFObject " + getterName + "();");
            }
        }
    }

    private void generateCloneMethods(MofClass clazz) {
        // Parameter types are written with getCanonicalName so the generated file needs no import
        // lines for them. Each declaration returns this class's own interface type.
        String className = jmi.nameOfInterface(clazz);
        line("public " + className + " mdfClone(boolean withAttributes, boolean withChildren, boolean withSameContainer, boolean copyExternalRelations, boolean preserveElementUUIDs, "
                + MContainer.class.getCanonicalName() + "<?> containerToLinkWith, "
                + MDFOutermostPackage.class.getCanonicalName() + " destinationOutermostPackage);");
        // The three mdfClone overloads share the five boolean flags and the trailing container and
        // outermost-package parameters. They differ only in how the destination revision is given:
        // not at all, as revision and branch strings, or as an incrementor plus a branch.
        line("public " + className + " mdfClone(boolean withAttributes, boolean withChildren, boolean withSameContainer, boolean copyExternalRelations, boolean preserveElementUUIDs, "
                + "String destinationRevision, String destinationBranch, "
                + MContainer.class.getCanonicalName() + "<?> containerToLinkWith, "
                + MDFOutermostPackage.class.getCanonicalName() + " destinationOutermostPackage);");
        line("public " + className + " mdfClone(boolean withAttributes, boolean withChildren, boolean withSameContainer, boolean copyExternalRelations, boolean preserveElementUUIDs, "
                + MDFObject.IRevisionIncrementor.class.getCanonicalName() + " revisionIncrementor, String destinationBranch, "
                + MContainer.class.getCanonicalName() + "<?> containerToLinkWith, "
                + MDFOutermostPackage.class.getCanonicalName() + " destinationOutermostPackage);");
        line("public " + className + " mdfCloneForReusage(" + MContainer.class.getCanonicalName() + "<?> parentContainer, "
                + MDFObject.class.getCanonicalName() + " newParent" + ");");
    }

    private void generateOperations(MofClass clazz) throws IOException {
        Collection<Operation> operations = new ArrayList<Operation>();
        Iterator iterator = clazz.getContents().iterator();
        while (iterator.hasNext()) {
            Object aContents = iterator.next();
            if (aContents instanceof Operation) {
                final Operation operation = (Operation) aContents;
                // Only public, instance-level operations are kept; private, protected or
                // classifier-level operations get no interface method.
                if (operation.getVisibility() == VisibilityKindEnum.PUBLIC_VIS &&
                    operation.getScope() == ScopeKindEnum.INSTANCE_LEVEL)
                    operations.add(operation);
            }
        }

        // The filtered list goes to the template as a whole, along with this writer's generator,
        // helper and its _charArray, _iterNum and _indentLevel fields.
        new GenTemplateOperation(
            new CommonState(getGenerator(), jmi, _charArray, _iterNum, _indentLevel), operations)
            .generate();
    }

    private void writeInterfaceDeclaration(MofClass clazz) {
        boolean isFile = clazz instanceof MofFile;
        String interfaceName = jmi.nameOfInterface(clazz);
        sline("public interface " + interfaceName + " extends ");
        Iterator superTypes = clazz.getSupertypes().iterator();
        // A class with no supertypes extends the configured root interface instead, chosen by
        // whether the class is a file; the reuse-unit tags below are written on this path too.
        if (!superTypes.hasNext()) {
            if (isFile) {
                print((String) getGenerator().getProperties().get("gen.name.interface.file"));
            } else {
                print((String) getGenerator().getProperties().get("gen.name.interface.object"));
            }
        }

        // Set when any supertype is itself a file type, meaning the file base interface is already
        // inherited and must not be added again (nor to a class without supertypes, which has it).
        boolean root = clazz.getSupertypes().isEmpty();
        boolean first = true;
        // Supertypes are printed comma-separated in getSupertypes order, each converted by
        // jmi.type.
        for (; superTypes.hasNext();) {
            MofClass jmiType = (MofClass) superTypes.next();
            if (jmiType instanceof MofFile) {
                root = true;
            }

            if (first) {
                first = false;
            } else {
                print(", ");
            }

            print(jmi.type(jmiType));
        }

        // Example: a file class with supertypes A and B, neither a file, prints "A, B" and leaves
        // root false, so ", " and the file interface are appended. Had B been a file, root would
        // be true and nothing would be added.
        if (isFile && !root) {
            if (!first) {
                print(", ");
            }

            print((String) getGenerator().getProperties().get("gen.name.interface.file"));
        }

        // Each recognised reuse-unit tag appends one more marker interface with a leading comma.
        // This works because something has always been printed by this point, either the root
        // interface or at least one supertype. Tags other than these five add nothing.
        final Collection<MDFTag> mdfTags = MDFObjectUtil.getMDFTags(clazz);
        for (final MDFTag mdfTag : mdfTags) {
            switch (mdfTag) {
                case RU_AGGREGATION_CONTAINER:
                    print(", " + MDFReuseUnit.class.getCanonicalName());
                    break;
                case RU_BOUNDARY_INTEGRATION:
                    print(", " + MDFReuseUnitBoundaryIntegration.class.getCanonicalName());
                    break;
                case RU_BOUNDARY_INTEGRATION_OWNER:
                    print(", " + MDFReuseUnitBoundaryIntegrationOwner.class.getCanonicalName());
                    break;
                case RU_CORE_INTEGRATION:
                    print(", " + MDFReuseUnitCoreIntegration.class.getCanonicalName());
                    break;
                case RU_CORE_INTEGRATION_OWNER:
                    print(", " + MDFReuseUnitCoreIntegrationOwner.class.getCanonicalName());
                    break;
            }
        }
        // This ends the declaration line; the constructor's sblock then opens the body after it.
        println();
    }

    private void generateMembers(MofClass clazz) throws IOException, GGenException {
        String packageName;
        String fileName;

        final Collection contents = clazz.getContents();
        // Contents are handled in getContents order. References and attributes not tagged INTERNAL
        // are written inline after a marker comment line. Other kinds of content are skipped.
        for (Object moe : contents) {
            if (moe instanceof MofException) {
                // An exception not directly inside a package takes the package of its container's container.
                if (((ModelElement) moe).getContainer() instanceof MofPackage)
                    packageName = jmi.javaInterfacePackage(((ModelElement) moe).getContainer());
                else
                    packageName = jmi.javaInterfacePackage(((ModelElement) moe).getContainer().getContainer());

                // Example: if nameOfInterface returns "Foo", the exception source goes to
                // "FooException.java" in the package chosen above, not into this interface.
                fileName = jmi.nameOfInterface(((ModelElement) moe)) + "Exception.java";
                new GenTemplateException(
                    getGenerator(), jmi, (MofException) moe, packageName, fileName).generate();
            } else if (moe instanceof Reference) {
                Reference reference = (Reference) moe;
                line("// reference : " + getName(reference) + " generated in " + getClass().getCanonicalName() + "#generateMethods");
                generateReference(reference);
            } else if (moe instanceof Attribute) {
                Attribute attribute = (Attribute) moe;
                if (!_generator.hasTag(attribute, MDFTag.INTERNAL)) {
                    line("// attribute : " + getName(attribute) + " generated in " + getClass().getCanonicalName() + "#generateMethods");
                    generateAttribute(attribute);
                }
            }
        }
        // An end this class holds without a reference (a one-sided association) still gets the
        // constants its implementation and the opposite end's interface refer to.
        for (Object typed : jmi.elementsByType(clazz)) {
            if (typed instanceof AssociationEnd && jmi.primaryReferenceTo(jmi.oppositeEnd((AssociationEnd) typed)) == null) {
                AssociationEnd held = jmi.oppositeEnd((AssociationEnd) typed);
                // The constant's name comes from NameUtil.getConstantName applied to the held
                // end's name, and its value from getRefName of that end.
                line("public static final String " + NameUtil.getConstantName(getName(held)) + " = \"" + getRefName(held) + "\";");
                generateRelationInfo(held);
            }
        }
    }

    @Override
    protected void generateAttrMutator(Attribute attribute, MultiplicityType mtt, String fieldType) {
        // Only elements with upper bound 1 that are instance-level get setters, so multi-valued
        // and classifier-level attributes get none. An attribute with upper bound 1 that is
        // neither optional nor single gets no setter either.
        if (mtt.getUpper() == 1 && ScopeKindEnum.INSTANCE_LEVEL == attribute.getScope()) {
            if (jmi.isOptional(attribute)) {
                String param = fieldType + " newValue";
                writeComment(attribute);
                line("public void " + jmi.mutator(attribute, param) + ";");
            } else if (jmi.isSingle(attribute)) {
                // A dual-typed single attribute gets two overloaded setters, one taking the scalar
                // type of its dereferenced DataType and one taking fieldType. Each setter is
                // preceded by the attribute's comment.
                if (jmi.isDualType(attribute.getType())) {
                    String param = jmi.scalarType((DataType) jmi.dereference(attribute.getType())) + " newValue";
                    writeComment(attribute);
                    line("public void " + jmi.mutator(attribute, param) + ";");
                    param = fieldType + " newValue";
                    writeComment(attribute);
                    line("public void " + jmi.mutator(attribute, param) + ";");
                } else {
                    String param = fieldType + " newValue";
                    writeComment(attribute);
                    line("public void " + jmi.mutator(attribute, param) + ";");
                }
            }
        }
    }

    @Override
    protected void generateAttrAccessor(Attribute attribute, MultiplicityType mtt, String fieldType) {
        // suppress classifier-level attribute accessor.
        if (ScopeKindEnum.CLASSIFIER_LEVEL == attribute.getScope())
            return;
        // isMultiple is tested before the upper bound, so a multi-valued instance attribute gets
        // exactly one getter. Its return type is the collection or list type that
        // javaCollectionInterface derives from fieldType and the multiplicity.
        if (jmi.isMultiple(attribute)) {
            final String collectionOrListType = jmi.javaCollectionInterface(fieldType, mtt);
            writeComment(attribute);
            line("public " + collectionOrListType + " " + jmi.accessor(attribute) + ";");
        } else if (mtt.getUpper() == 1) {
            // An optional single-valued attribute is checked before isSingle, so it gets only the
            // getter typed with fieldType, even if its type is dual.
            if (jmi.isOptional(attribute)) {
                writeComment(attribute);
                line("public " + fieldType + " " + jmi.accessor(attribute) + ";");
            } else if (jmi.isSingle(attribute)) {
                // As with the setter, a dual type yields two getters: accessor returns the scalar
                // type and accessorObject returns fieldType, so the value can be read in either
                // form.
                if (jmi.isDualType(attribute.getType())) {
                    String dataType = jmi.scalarType((DataType) jmi.dereference(attribute.getType()));
                    writeComment(attribute);
                    line("public " + dataType + " " + jmi.accessor(attribute) + ";");
                    writeComment(attribute);
                    line("public " + fieldType + " " + jmi.accessorObject(attribute) + ";");
                } else {
                    writeComment(attribute);
                    line("public " + fieldType + " " + jmi.accessor(attribute) + ";");
                }
            }
        }
    }
}
