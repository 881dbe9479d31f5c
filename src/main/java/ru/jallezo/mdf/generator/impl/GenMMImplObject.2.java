package ru.jallezo.mdf.generator.impl;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerImpl;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.core.mm.container.MContainerTypeImpl;
import vellavex.mdf.util.UUIDFactory;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.MofClass;
import javax.jmi.model.Tag;

import org.eclipse.core.runtime.Assert;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAttributeImpl;

/**
 * Emits the generated implementation-class members for the MOF class in thisCls: the typed
 * mdfClone overloads, mdfCloneForReusage, internalClone, mdfIsReuseable and cloneAttributes.
 */
public class GenMMImplObject extends GenMMInterfaceWriter {
    public MofClass thisCls;
    /**
     * Sorted by ModelElementComparator so the generated attribute copies come out in a stable
     * order. Attributes the comparator treats as equal are kept only once.
     */
    protected Set<Attribute> instanceAttributes = new TreeSet<Attribute>(new ModelElementComparator());
    private boolean behaviorHookFlag;
    private boolean hasBehaviorHook;

    private void generateMdfClone() {

        String classi = _jmi.getFullQualifiedInterfaceName(thisCls);
        line("public " + classi + " mdfClone(boolean withAttributes, boolean withChildren, boolean withSameContainer, boolean copyExternalRelations, boolean preserveElementUUIDs, " + MContainer.class.getCanonicalName() + "<?> containerToLinkWith, " + MDFOutermostPackage.class.getCanonicalName() + " destinationOutermostPackage)");
        sblock();
        // The (String) cast selects the String-revision overload. A bare null would be ambiguous
        // with the IRevisionIncrementor overload.
        line("return this.mdfClone(withAttributes, withChildren, withSameContainer, copyExternalRelations, preserveElementUUIDs, (String) null, null, containerToLinkWith, destinationOutermostPackage);");
        eblock();

        line("public " + classi + " mdfClone(boolean withAttributes, boolean withChildren, boolean withSameContainer, boolean copyExternalRelations, boolean preserveElementUUIDs, String destinationRevision, String destinationBranch, " + MContainer.class.getCanonicalName() + "<?> containerToLinkWith, " + MDFOutermostPackage.class.getCanonicalName() + " destinationOutermostPackage)");
        sblock();
        line("return (" + classi + ") super.mdfClone(withAttributes, withChildren, withSameContainer, copyExternalRelations, preserveElementUUIDs, destinationRevision, destinationBranch, containerToLinkWith, destinationOutermostPackage);");
        eblock();
        line("public " + classi + " mdfClone(boolean withAttributes, boolean withChildren, boolean withSameContainer, boolean copyExternalRelations, boolean preserveElementUUIDs, " + MDFObject.IRevisionIncrementor.class.getCanonicalName() + " revisionIncrementor, String destinationBranch, " + MContainer.class.getCanonicalName() + "<?> containerToLinkWith, " + MDFOutermostPackage.class.getCanonicalName() + " destinationOutermostPackage)");
        sblock();
        line("return (" + classi + ") super.mdfClone(withAttributes, withChildren, withSameContainer, copyExternalRelations, preserveElementUUIDs, revisionIncrementor, destinationBranch, containerToLinkWith, destinationOutermostPackage);");
        eblock();


        line("public " + classi + " mdfCloneForReusage(" + MContainer.class.getCanonicalName() + "<?> parentContainer, " + MDFObject.class.getCanonicalName() + " newParent)");
        sblock();
        // Aggregation containers may only be reused this way while the repository runs with
        // disabled reuse ignored. Otherwise the generated method throws.
        if (_generator.hasTag(thisCls, MDFTag.RU_AGGREGATION_CONTAINER)) {
            sif("!repository.isExecWithIgnoreDisabledReuseByBranching()");
            line("throw new " + UnsupportedOperationException.class.getCanonicalName() + "(\"Reuse of ReuseUnit not allowed, use mdfCloneReuseUnit instead\");");
            eif();
            line("return (" + classi + ") super.mdfCloneForReusage(parentContainer, newParent);");
        } else {
            line("return (" + classi + ") super.mdfCloneForReusage(parentContainer, newParent);");
        }
        eblock();

        line("public " + classi + " internalClone(" + MDFObjectImpl.CloneEnvironment.class.getCanonicalName() + " cloneEnvironment)");
        sblock();

        line("boolean forceCheckout = false;");

        // An abstract class cannot be instantiated, so internalClone just throws. The method block
        // is closed here because the early return skips the closing eblock at the end.
        if (thisCls.isAbstract()) {
            line("throw new " + UnsupportedOperationException.class.getCanonicalName() + "(\"no cloning supported in abstract class\");");
            eblock();
            return;
        }
        // Same outermost package plus preserved UUIDs means the original element is being reused.
        // Non-reusable objects throw unless ignore mode is active. In ignore mode the clone is
        // flagged so that it is registered as requiring a branch further down.
        sif("!cloneEnvironment._foreignDestinationOutermostPackage && cloneEnvironment._preserveElementUUIDs");
        sif("!this.mdfIsReuseable()");
        sif("!repository.isExecWithIgnoreDisabledReuseByBranching()");
        line("throw new " + UnsupportedOperationException.class.getCanonicalName() + "(\"reuse is not supported for this object\");");
        eif();
        line("forceCheckout = true;");
        eif();
        line("logArtifactReused();");
        eif();
        String classname;
        // With a behavior hook the clone is an instance of the hook class, and its additional data
        // is copied over below.
        if (hasBehaviorHook) {
            classname = _jmi.getPackageOfBehaviorHookClass(thisCls, behaviorHookFlag) + "." + _jmi.getNameOfBehaviorHookClass(thisCls, behaviorHookFlag);
        } else {
            classname = _jmi.nameOfClass(name(thisCls), "");
        }

        line(classname + " result;");
        line("String uuid = cloneEnvironment._preserveElementUUIDs ? this.mdfGetVersionID() : " + UUIDFactory.class.getCanonicalName() + ".createUUID();");
        if (!_jmi.isGenerateContainerSupport()) {
            line("result = new " + classname + "((" + MDFOutermostPackageImpl.class.getCanonicalName() + ") cloneEnvironment._destinationOutermostPackage);");
            if (hasBehaviorHook) {
                line("result.businesshookMDFSetAdditionalData(((" + classname + ") this).businesshookMDFGetAdditionalData());");
            }
        } else {
            //MDFContainer can only exists if MDFContainerSupport is generated
            sif("cloneEnvironment._containerToLinkWith != null");
            line("result = new " + classname + "((" + MDFOutermostPackageImpl.class.getCanonicalName() + ") cloneEnvironment._destinationOutermostPackage, cloneEnvironment._containerToLinkWith);");
            line("cloneEnvironment._containerToLinkWith = null;");

            pelse();

            line(MContainerType.class.getCanonicalName() + "<?> containerType = null;");

            // A new container is only created when this object is the root of its own container.
            line("boolean createContainer = this.mdfGetMDFContainer() != null && this.mdfGetMDFContainer().mdfGetRoot() == this;");

            sif("createContainer");
            // If UUIDs are preserved, the container type is shared. Otherwise a clone of it is
            // used.
            sif("cloneEnvironment._preserveElementUUIDs");
            line("containerType = this.mdfGetMDFContainer() != null ? this.mdfGetMDFContainer().mdfGetContainerType() : null;");

            pelse();
            line("containerType = this.mdfGetMDFContainer() != null && this.mdfGetMDFContainer().mdfGetContainerType() != null ? this.mdfGetMDFContainer().mdfGetContainerType().clone(): null;");
            line();
            eif();

            eif();
            // In a foreign package the container type is rebuilt against the destination package
            // and takes the element's UUID. Revision and branch are carried over only when UUIDs
            // are preserved.
            sif("containerType != null && cloneEnvironment._foreignDestinationOutermostPackage");
            line("containerType = new " + MContainerTypeImpl.class.getCanonicalName() + "(containerType.mdfGetRootType()," + "cloneEnvironment._destinationOutermostPackage);");
            line("containerType.setUUID(uuid);");
            sif("cloneEnvironment._preserveElementUUIDs");
            line("containerType.mdfSetRevision(this.mdfGetRevision());");
            line("containerType.mdfSetBranch(this.mdfGetBranch());");
            eif();
            eif();

            line("containerType = internalHandleRevisionBranchWhileCloning(containerType,cloneEnvironment,uuid);");

            sif("containerType != null");
            // Whenever a container type exists, the element takes its UUID, which overrides the
            // value chosen above.
            line("uuid = containerType.getUUID();");
            eif();


            // The source container's UUID is reused as context UUID only for a foreign destination
            // with _preserveContextUUID set. Otherwise a fresh UUID is created.
            line("boolean createInstance = cloneEnvironment._createInstances || this.mdfGetMDFContainer() instanceof " + MContainerInstance.class.getCanonicalName() + "<?>;");
            line("String contextUUID = null;");
            sif("createInstance");
            line("contextUUID = cloneEnvironment._foreignDestinationOutermostPackage && cloneEnvironment._preserveContextUUID ? this.mdfGetMDFContainer().getUUID():" + UUIDFactory.class.getCanonicalName() + ".createUUID();");
            eif();
            line("result = new " + classname + "((" + MDFOutermostPackageImpl.class.getCanonicalName() + ") cloneEnvironment._destinationOutermostPackage, " + "containerType, createContainer, contextUUID);");
            eif();

            if (hasBehaviorHook) {
                line("result.businesshookMDFSetAdditionalData(((" + classname + ") this).businesshookMDFGetAdditionalData());");
            }
            // Container synchronization is switched off on the clone's new container.
            sif("result.mdfGetMDFContainer() != null");
            line("((" + MContainerImpl.class.getCanonicalName() + "<?>) result.mdfGetMDFContainer()).deactivateSynchronization();");
            eif();

        }

        // An XMI ID is copied only into a foreign package with _preserveXMIIDs set. Otherwise a
        // new one is generated. A source without an XMI ID leaves none on the clone.
        sif("this.getXMIID() != null");
        sif("cloneEnvironment._foreignDestinationOutermostPackage && cloneEnvironment._preserveXMIIDs");
        line("result.setXMIID(this.getXMIID());");
        pelse();
        line("result.mdfGenXmiId();");
        eif();
        eif();
        line("result.mdfInternalSetUUID(uuid);");

        if (_jmi.isGenerateContainerSupport()) {
            //MDFContainer can only exists if MDFContainerSupport is generated
            sif("result.mdfGetMDFContainer() != null");
            line("cloneEnvironment._mdfContainers.add(result.mdfGetMDFContainer());");
            eif();
        }


        // Both mappings are registered before attributes and same-container contents are copied,
        // so the pair is present while those steps run.
        line("cloneEnvironment._clonesToOriginal.put(result, this);");
        line("cloneEnvironment._originalToClone.put(this, result);");

        sif("cloneEnvironment._withAttributes");
        line("cloneAttributes(result,cloneEnvironment);");
        eif();


        sif("forceCheckout");
        line("repository.getIgnoreDisabledReuseByBranching().putArtifactRequiringBranch(result);");
        eif();

        if (_jmi.isGenerateContainerSupport()) {
            sif("cloneEnvironment._withSameContainer");
            line("cloneSameContainer(cloneEnvironment, result);");
            eif();
        }

        line("return result;");


        eblock();
    }

    /**
     * Only emitted with container support and a REUSEABLE tag. The tag must carry exactly one
     * value. Boolean.valueOf yields false for anything other than "true" in any letter case, and
     * the result is emitted as a literal.
     */
    private void generateMdfIsReuseable() {
        if (_jmi.isGenerateContainerSupport()) {
            Tag reuseTag = _generator.getTag(thisCls, MDFTag.REUSEABLE);
            if (reuseTag != null) {
                line("@Override");
                line("public boolean mdfIsReuseable()");
                sblock();
                List values = reuseTag.getValues();
                Assert.isTrue(values.size() == 1);
                Boolean intoverride = Boolean.valueOf((String) values.get(0));
                line("return " + Boolean.toString(intoverride.booleanValue()) + ";");

                eblock();
            }
        }
    }

    /**
     * Emits cloneAttributes. Volatile attributes are never copied. Configuration attributes are
     * deferred and copied according to the context flags. The other attributes are copied
     * unconditionally, apart from the auto-value guards.
     */
    private void generateCloneAttributes() {

        // The destination is typed as the plain implementation class, even when a behavior-hook
        // class is instantiated.
        line("protected void cloneAttributes(" + _jmi.nameOfClass(name(thisCls), "") + " destination," + MDFObjectImpl.CloneEnvironment.class.getCanonicalName() + " cloneEnvironment)");
        sblock();

        // Zuerst alle Attribute rausrechnen KONFIGURATION
        Set<Attribute> attributesContextCopy = new TreeSet<Attribute>(new ModelElementComparator());
        Set<Attribute> attributesDenyContextCopy = new TreeSet<Attribute>(new ModelElementComparator());
        Set<Attribute> attributesForceContextCopy = new TreeSet<Attribute>(new ModelElementComparator());


        for (Attribute attribute : instanceAttributes) {

            if (((MOFAttributeImpl) attribute).isVolatile()) {
                continue;
            }

            if (attribute.getAttributeKind() == AttributeKindEnum.CONFIGURATION_ATTRIBUTE
                    || attribute.getAttributeKind() == AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE) {

                // If an attribute carries both tags, deny wins over force.
                if (_generator.hasTag(attribute, MDFTag.DENY_ATTRIBUTE_COPY_CONTEXT)) {
                    attributesDenyContextCopy.add(attribute);
                } else if (_generator.hasTag(attribute, MDFTag.FORCE_ATTRIBUTE_COPY_CONTEXT)) {
                    attributesForceContextCopy.add(attribute);
                } else {
                    attributesContextCopy.add(attribute);
                }
                continue;
            }
            // Creation and last-modification auto values are copied only when auto values are
            // preserved. AUTO_VALUE_ID values are copied when UUIDs or auto values are preserved.
            boolean needsAutoValuePreservationCheck = _generator.hasTag(attribute, MDFTag.AUTO_VALUE_CREATION)
                    || _generator.hasTag(attribute, MDFTag.AUTO_VALUE_LAST_MODIFICATION);
            if (needsAutoValuePreservationCheck) {
                sif("cloneEnvironment._preserveAutoValues");
            }
            if (_generator.hasTag(attribute, MDFTag.AUTO_VALUE_ID)) {
                sif("cloneEnvironment._preserveElementUUIDs || cloneEnvironment._preserveAutoValues");
            }

            line("// " + attribute.getName());
            // Generates a setter call on destination whose argument is this object's getter
            // result.
            line("destination." + _jmi.mutator(attribute, _jmi.accessor(attribute)) + ";");

            // Guards are closed in the reverse order of opening so the generated ifs nest
            // correctly.
            if (_generator.hasTag(attribute, MDFTag.AUTO_VALUE_ID)) {
                eif();
            }
            if (needsAutoValuePreservationCheck) {
                eif();
            }
        }
        // Jetzt die Attribute-Kontextspezifisch KOPIEREN
        line("//handle configuration-attributes");

        if (!attributesContextCopy.isEmpty()) {
            sif("cloneEnvironment._copyContextAttributes");
            for (Attribute attribute : attributesContextCopy) {
                boolean needsAutoValuePreservationCheck = _generator.hasTag(attribute, MDFTag.AUTO_VALUE_CREATION)
                        || _generator.hasTag(attribute, MDFTag.AUTO_VALUE_LAST_MODIFICATION);

                if (needsAutoValuePreservationCheck) {
                    sif("cloneEnvironment._preserveAutoValues");
                }

                if (_generator.hasTag(attribute, MDFTag.AUTO_VALUE_ID)) {
                    sif("!cloneEnvironment._preserveElementUUIDs");
                }

                line("// " + attribute.getName());
                line("destination." + _jmi.mutator(attribute, _jmi.accessor(attribute)) + ";");

                if (_generator.hasTag(attribute, MDFTag.AUTO_VALUE_ID)) {
                    eif();
                }

                if (needsAutoValuePreservationCheck) {
                    eif();
                }
            }
            eif();
        }

        if (!attributesForceContextCopy.isEmpty()) {
            for (Attribute attribute : attributesForceContextCopy) {
                // Force-tagged attributes are copied if context attributes are copied or force
                // tags are considered. Each gets its own if.
                sif("cloneEnvironment._copyContextAttributes || cloneEnvironment._considerForceAttributeCopyContext");
                line("// " + attribute.getName() + " Tags: " + MDFTag.FORCE_ATTRIBUTE_COPY_CONTEXT.getTagName());
                line("destination." + _jmi.mutator(attribute, _jmi.accessor(attribute)) + ";");
                eif();
            }
        }

        if (!attributesDenyContextCopy.isEmpty()) {
            for (Attribute attribute : attributesDenyContextCopy) {
                // Deny-tagged attributes are copied only when context attributes are copied and
                // deny tags are not considered.
                sif("!cloneEnvironment._considerDenyAttributeCopyContext && cloneEnvironment._copyContextAttributes");
                line("// " + attribute.getName() + " Tags: " + MDFTag.DENY_ATTRIBUTE_COPY_CONTEXT.getTagName());
                line("destination." + _jmi.mutator(attribute, _jmi.accessor(attribute)) + ";");
                eif();
            }
        }

        // The superclass copies its own attributes after this class's.
        line("super.cloneAttributes(destination,cloneEnvironment);");

        eblock();

    }


}
