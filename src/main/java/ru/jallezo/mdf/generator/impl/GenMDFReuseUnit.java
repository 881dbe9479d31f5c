/*
 * Emits Java source text for the reuse-unit interface methods of a MOF class's generated
 * implementation, writing lines through the inherited writer helpers. generate walks the classes
 * returned by utilNotImpl and, for each MDF tag on a class, writes getters that return the
 * association end resolved by getAssociationEndWithTag. The aggregation-container tag also yields
 * the clone, origin-trace and contained-unit methods. Every end lookup throws GGenException when
 * no end or several ends match, so an ambiguous metamodel stops generation. The emitted code
 * refers to members such as repository, mdfClone and cloneRelations of the class it is written
 * into.
 */
package ru.jallezo.mdf.generator.impl;

import vellavex.mdf.util.UUIDFactory;

import com.elredor.generalStore.model.MDFReuseUnitConstraintViolationException;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegrationOwner;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegrationOwner;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.impl.MDFObjectImpl;

public class GenMDFReuseUnit extends GenMMInterfaceWriter {

    /**
     * Class passed in at construction; generate hands it, with its extended class, to utilNotImpl
     * to get the classes to process.
     */
    private final MofClass mofClass;

    /**
     * Element type of the generated collection getters and loop variables; written as a canonical
     * name so the emitted code needs no import.
     */
    private String mdfObjectClassName = MDFObject.class.getCanonicalName();

    public GenMDFReuseUnit(CommonState state, MofClass mofClass) {
        super(state);
        this.mofClass = mofClass;
    }

    @Override
    public void generate() throws GGenException {
        // Each tag is handled on its own, so a class carrying several of these tags gets every
        // matching set of methods; tags not listed in the switch emit nothing.
        for (MofClass mc : utilNotImpl(mofClass, extendedClass(mofClass))) {
            for (final MDFTag mdfTag : MDFObjectUtil.getMDFTags(mc)) {
                switch (mdfTag) {
                    case RU_CORE_INTEGRATION:
                        generateCollectionGetter("mdfGetCoreArtifactsToIntegrate", MDFTag.RU_CORE_TO_INTEGRATE, mc);
                        // Passing true makes the lookup match the tag on the near end and return
                        // the far end, so the integration reaches its reuse unit across the tagged
                        // association.
                        generateReuseUnitGetter(MDFReuseUnit.class.getCanonicalName(), "mdfGetAssignedReuseUnit", MDFTag.RU_TO_INTEGRATE, mc, true);
                        break;
                    case RU_BOUNDARY_INTEGRATION:
                        generateCollectionGetter("mdfGetBoundaryArtifactsToIntegrate", MDFTag.RU_BOUNDARY_TO_INTEGRATE, mc);
                        generateReuseUnitGetter(MDFReuseUnit.class.getCanonicalName(), "mdfGetAssignedReuseUnit", MDFTag.RU_TO_CONNECT, mc, true);
                        break;
                    case RU_CORE_INTEGRATION_OWNER:
                        generateCollectionGetter("mdfGetCoreIntegrations", MDFTag.RU_CORE_INTEGRATION, mc);
                        break;
                    case RU_BOUNDARY_INTEGRATION_OWNER:
                        generateCollectionGetter("mdfGetBoundaryIntegrations", MDFTag.RU_BOUNDARY_INTEGRATION, mc);
                        break;
                    case RU_AGGREGATION_CONTAINER:
                        generateCoreGetterSetter(mc);
                        generateBoundaryGetterSetter(mc);
                        // Passing false makes the lookup match the tag on the far end itself, so
                        // the reuse unit reaches its integration through the end tagged
                        // RU_TO_INTEGRATE.
                        generateReuseUnitGetter(MDFReuseUnitCoreIntegration.class.getCanonicalName(), "mdfGetCoreIntegration", MDFTag.RU_TO_INTEGRATE, mc, false);
                        generateReuseUnitGetter(MDFReuseUnitBoundaryIntegration.class.getCanonicalName(), "mdfGetBoundaryIntegration", MDFTag.RU_TO_CONNECT, mc, false);
                        generateCloneReuseUnit(mc);
                        generateContainedReuseUnitsGetter(mc);
                        genMDFGetOriginReuseUnit(mc);
                        genMDFSetOriginReuseUnit(mc);
                        genHasTraceAssignment(mc);
                        break;
                }
            }
        }
    }

    /**
     * Emits only mdfGetReuseUnitCore, which returns the collection at the end tagged
     * RU_CORE_AGGREGATION; generation fails if that tag is on no end or on several.
     */
    protected void generateCoreGetterSetter(MofClass mc) throws GGenException {
        final AssociationEnd coreEnd = getAssociationEndWithTag(MDFTag.RU_CORE_AGGREGATION, mc, false);
        line("@Override");
        line("public Collection<" + MDFObject.class.getCanonicalName() + "> mdfGetReuseUnitCore()");
        sblock();
        line("return " + _jmi.getter(_jmi.genName(coreEnd)) + ";");
        eblock();
    }

    /**
     * Same pattern as the core getter, resolving the end tagged RU_BOUNDARY_AGGREGATION and
     * emitting mdfGetReuseUnitBoundary.
     */
    protected void generateBoundaryGetterSetter(MofClass mc) throws GGenException {
        final AssociationEnd coreEnd = getAssociationEndWithTag(MDFTag.RU_BOUNDARY_AGGREGATION, mc, false);
        line("@Override");
        line("public Collection<" + MDFObject.class.getCanonicalName() + "> mdfGetReuseUnitBoundary()");
        sblock();
        line("return " + _jmi.getter(_jmi.genName(coreEnd)) + ";");
        eblock();
    }

    /**
     * Emits two members: mdfCloneReuseUnit and its private helper recursivelyCloneChildReuseUnits.
     * The emitted clone runs in order: optional checked-out guard, clone environment setup, clone
     * of this unit, creation of one core and one boundary integration, recursive cloning of
     * contained artifacts, relation cloning, then sync cleanup.
     */
    protected void generateCloneReuseUnit(final MofClass mc) throws GGenException {
        final AssociationEnd toConnectEnd = getAssociationEndWithTag(MDFTag.RU_TO_CONNECT, mc, false);
        final AssociationEnd toIntegrateEnd = getAssociationEndWithTag(MDFTag.RU_TO_INTEGRATE, mc, false);
        line("@Override");
        line("public " + MDFReuseUnit.class.getCanonicalName() + " mdfCloneReuseUnit("
                + MDFReuseUnitCoreIntegrationOwner.class.getCanonicalName() + " reuseUnitCoreOwner, "
                + MDFReuseUnitBoundaryIntegrationOwner.class.getCanonicalName() + " reuseUnitBoundaryOwner, "
                + "boolean checkCheckedOut)");
        sblock();
        // The guard applies only when checkCheckedOut is true; a caller passing false can clone a
        // checked-out unit.
        sif("checkCheckedOut && this.isCheckedout()");
        line("throw new " + MDFReuseUnitConstraintViolationException.class.getCanonicalName() + "(this,this,\"Only checked-in reuse units can be reused\");");
        eif();
        line("");
        line("final " + MDFObjectImpl.CloneEnvironment.class.getCanonicalName() + " reuseUnitCloneEnvironment = " + MDFObjectImpl.class.getCanonicalName() + ".generateDefaultReusageCloneEnvironment(this.mdfGetOutermostPackage());");
        // Relations are switched off for the first pass and copied once in the later
        // cloneRelations call, after the recursive pass has cloned the contained artifacts.
        line("reuseUnitCloneEnvironment._cloneRelations = false;");
        // Validators stay off for the whole clone and are switched back on just before
        // removeNotSyncedArtifacts runs.
        line("reuseUnitCloneEnvironment._evaluateSyncValidators = false;");
        AssociationEnd traceToOriginReuseUnitEnd = getAssociationEndWithTag(MDFTag.RU_TRACE_TO_ORIGIN_REUSE_UNIT, mc, false);
        // The origin end is resolved on the class at the far end of the trace association, not on
        // mc itself.
        AssociationEnd originReuseUnitEnd = getAssociationEndWithTag(MDFTag.RU_ORIGIN_REUSE_UNIT, (MofClass) traceToOriginReuseUnitEnd.getType(), false);
        if (originReuseUnitEnd != null) {
            line("reuseUnitCloneEnvironment._ignoredExternalRelations =  new " + HashSet.class.getCanonicalName() + "<String>();");
            // Records the relation between the trace object and its origin reuse unit in the
            // environment's ignored external relations, using the constant for the origin end and
            // its opposite.
            line("reuseUnitCloneEnvironment._ignoredExternalRelations.add(" + _jmi.getConstantFullyQualified(_jmi.oppositeEnd(originReuseUnitEnd), originReuseUnitEnd) + ");");
        }
        line("final " + _jmi.type(mc) + " clonedReuseUnit = (" + _jmi.type(mc) + ")this.mdfClone(reuseUnitCloneEnvironment);");
        line("");
        // The new core integration gets a fresh UUID and XMI id, is added to the owner passed by
        // the caller, and is then set on the clone through the RU_TO_INTEGRATE end.
        line(_jmi.type(toIntegrateEnd.getType()) + " coreIntegration = (" + _jmi.type(toIntegrateEnd.getType()) + ")repository.create(" + _jmi.type(toIntegrateEnd.getType()) + ".class);");
        line("coreIntegration.setUUID(" + UUIDFactory.class.getCanonicalName() + ".createUUID());");
        line("coreIntegration.mdfGenXmiId();");
        line("reuseUnitCoreOwner.mdfGetCoreIntegrations().add(coreIntegration);");
        line("clonedReuseUnit." + _jmi.setter(getName(toIntegrateEnd), "coreIntegration") + ";");
        line("");
        // Mirrors the core steps for the boundary integration, linked through the RU_TO_CONNECT
        // end.
        line(_jmi.type(toConnectEnd.getType()) + " boundaryIntegration = (" + _jmi.type(toConnectEnd.getType()) + ")repository.create(" + _jmi.type(toConnectEnd.getType()) + ".class);");
        line("boundaryIntegration.setUUID(" + UUIDFactory.class.getCanonicalName() + ".createUUID());");
        line("boundaryIntegration.mdfGenXmiId();");
        line("reuseUnitBoundaryOwner.mdfGetBoundaryIntegrations().add(boundaryIntegration);");
        line("clonedReuseUnit." + _jmi.setter(getName(toConnectEnd), "boundaryIntegration") + ";");
        line("");
        // The recursion starts from the original unit, and every contained unit reuses these same
        // two integration objects.
        line("recursivelyCloneChildReuseUnits(this,reuseUnitCloneEnvironment,coreIntegration,boundaryIntegration);");
        //clone relations while checkin states are ignored
        line("repository.runWithIgnoreCheckinStatesInStorageForIllegalChanges(new vellavex.utilities.concurrent.ICallable<Void, RuntimeException>()");
        sblock();
        override();
        // clonedReuseUnit and reuseUnitCloneEnvironment are declared final in the emitted method,
        // which lets this anonymous callable use them.
        line("public Void call() throws RuntimeException");
        sblock();
        line("((" + MDFObjectImpl.class.getCanonicalName() + ")clonedReuseUnit).cloneRelations(reuseUnitCloneEnvironment);");
        line("return null;");
        eblock();
        eblock();
        line(");");
        line("reuseUnitCloneEnvironment._evaluateSyncValidators = true;");
        line("removeNotSyncedArtifacts(reuseUnitCloneEnvironment);");
        line("return clonedReuseUnit;");
        eblock();
        // Written after the clone method's closing brace, so it becomes a sibling member of the
        // same generated class; its parameter types are the types at the two integration ends.
        line("private void recursivelyCloneChildReuseUnits("
                + MDFReuseUnit.class.getCanonicalName()
                + " reuseUnit, "
                + MDFObjectImpl.CloneEnvironment.class.getCanonicalName()
                + " reuseUnitCloneEnvironment,"
                + _jmi.type(toIntegrateEnd.getType())
                + " coreIntegration, "
                + _jmi.type(toConnectEnd.getType())
                + " boundaryIntegration)");
        sblock();
        line("//set trace to orign reuse unit");
        // Looks up the clone of reuseUnit in _originalToClone and points its trace at the
        // original; for the top unit the entry comes from the mdfClone call made just before.
        line("((" + MDFReuseUnit.class.getCanonicalName() + ")reuseUnitCloneEnvironment._originalToClone.get(reuseUnit)).mdfSetOriginReuseUnit(reuseUnit);");
        line("");
        sforeach("reuseUnit.mdfGetReuseUnitCore()", mdfObjectClassName, "coreArtifact");
        // Artifacts already in the map are neither cloned again nor added to the integration; for
        // example, one cloned along with the unit itself is skipped here.
        sif("!reuseUnitCloneEnvironment._originalToClone.containsKey(coreArtifact)");
        line(mdfObjectClassName + " cloneOfCoreArtifact = ((" + MDFObjectImpl.class.getCanonicalName() + ") coreArtifact).mdfClone(reuseUnitCloneEnvironment);");
        line("coreIntegration.mdfGetCoreArtifactsToIntegrate().add(cloneOfCoreArtifact);");
        eif();
        eforeach();
        sforeach("reuseUnit.mdfGetReuseUnitBoundary()", mdfObjectClassName, "boundaryArtifact");
        sif("!reuseUnitCloneEnvironment._originalToClone.containsKey(boundaryArtifact)");
        line(mdfObjectClassName + " cloneOfBoundaryArtifact = ((" + MDFObjectImpl.class.getCanonicalName() + ") boundaryArtifact).mdfClone(reuseUnitCloneEnvironment);");
        line("boundaryIntegration.mdfGetBoundaryArtifactsToIntegrate().add(cloneOfBoundaryArtifact);");
        eif();
        eforeach();
        sforeach("reuseUnit.mdfGetContainedReuseUnits()", MDFReuseUnit.class.getCanonicalName(), "childReuseUnit");
        // Each contained unit is processed depth-first with the same environment, so an artifact
        // reached twice is cloned only once.
        line("recursivelyCloneChildReuseUnits(childReuseUnit, reuseUnitCloneEnvironment, coreIntegration, boundaryIntegration);");
        eforeach();
        eblock();
    }

    /**
     * Emits a getter that reads the trace assignment, throws if it is absent, and returns its
     * origin end value cast to MDFReuseUnit.
     */
    protected void genMDFGetOriginReuseUnit(MofClass mc) throws GGenException {
        line("@Override");
        line("public " + MDFReuseUnit.class.getCanonicalName() + " mdfGetOriginReuseUnit()");
        sblock();
        // Called after the body is opened, so the emitted local and null check land inside the
        // method; the returned end tells where to find the origin end.
        final AssociationEnd traceToOriginReuseUnitEnd = generateTraceAssignment(mc);
        final AssociationEnd originReuseUnitEnd = getAssociationEndWithTag(MDFTag.RU_ORIGIN_REUSE_UNIT, (MofClass) traceToOriginReuseUnitEnd.getType(), false);
        line("return (" + MDFReuseUnit.class.getCanonicalName() + ")traceAssignment." + _jmi.getter(getName(originReuseUnitEnd)) + ";");
        eblock();
    }

    /**
     * The emitted setter only updates an existing trace assignment; with none present it throws
     * instead of creating one.
     */
    protected void genMDFSetOriginReuseUnit(MofClass mc) throws GGenException {
        line("@Override");
        line("public void mdfSetOriginReuseUnit(" + MDFReuseUnit.class.getCanonicalName() + " originReuseUnit)");
        sblock();
        final AssociationEnd traceToOriginReuseUnitEnd = generateTraceAssignment(mc);
        final AssociationEnd originReuseUnitEnd = getAssociationEndWithTag(MDFTag.RU_ORIGIN_REUSE_UNIT, (MofClass) traceToOriginReuseUnitEnd.getType(), false);
        // The argument is cast to the origin end's declared type, because the setter parameter is
        // the general MDFReuseUnit interface.
        line("traceAssignment." + _jmi.setter(getName(originReuseUnitEnd), "(" + _jmi.type(originReuseUnitEnd.getType()) + ")originReuseUnit") + ";");
        eblock();
    }

    /**
     * Emits a local traceAssignment read through the end tagged RU_TRACE_TO_ORIGIN_REUSE_UNIT plus
     * a throw when it is null, and returns that end to the caller.
     */
    private AssociationEnd generateTraceAssignment(MofClass mc) throws GGenException {
        final AssociationEnd traceToOriginReuseUnitEnd = getAssociationEndWithTag(MDFTag.RU_TRACE_TO_ORIGIN_REUSE_UNIT, mc, false);
        line(_jmi.type(traceToOriginReuseUnitEnd.getType()) + " traceAssignment = " + _jmi.getter(_jmi.genName(traceToOriginReuseUnitEnd)) + ";");
        sif("traceAssignment == null");
        line("throw new " + MDFReuseUnitConstraintViolationException.class.getCanonicalName() + "(this,this,\"ReuseUnit has no trace assignment\");");
        eif();
        return traceToOriginReuseUnitEnd;
    }

    /**
     * Scans the association ends of mc and always returns the far end. With source false it tests
     * the tag on that far end; with source true it tests the near end. Exactly one match is
     * required: none or two matches raise GGenException, so the method never returns null.
     */
    public AssociationEnd getAssociationEndWithTag(MDFTag mdfTag, MofClass mc, final boolean source) throws GGenException {
        final List<AssociationEnd> coreEnds = new ArrayList<>();
        for (final Object o : _jmi.elementsByType(mc)) {
            if (o instanceof AssociationEnd) {
                final AssociationEnd directEnd = (AssociationEnd) o;
                final AssociationEnd oppositeEnd = _jmi.oppositeEnd(directEnd);
                if (source) {
                    if (_generator.hasTag(directEnd, mdfTag)) {
                        coreEnds.add(oppositeEnd);
                    }
                } else {
                    if (_generator.hasTag(oppositeEnd, mdfTag)) {
                        coreEnds.add(oppositeEnd);
                    }
                }
            }
        }
        // For example, two far ends both tagged RU_TO_CONNECT put two entries in the list and stop
        // generation with the class name in the message.
        if (coreEnds.size() > 1) {
            throw new GGenException(
                    MessageFormat.format("Error there are more than one association ends with tag {0}, MofClass {1}", mdfTag, mc.getName()));
        } else if (!coreEnds.isEmpty()) {
            return coreEnds.get(0);
        } else {
            throw new GGenException(MessageFormat.format("Error there are no association ends with tag {0}, MofClass {1}", mdfTag, mc.getName()));
        }
    }


    /**
     * Emits a Collection getter with the given name that returns the end whose far side carries
     * the tag.
     */
    private void generateCollectionGetter(String methodName, MDFTag mdfTag, MofClass mc) throws GGenException {
        final AssociationEnd mdfEnd = getAssociationEndWithTag(mdfTag, mc, false);
        line("@Override");
        line("public Collection<" + mdfObjectClassName + "> " + methodName + "()");
        sblock();
        line("return " + _jmi.getter(_jmi.genName(mdfEnd)) + ";");
        eblock();
    }

    /**
     * Like the collection getter, but with a caller-chosen return type and lookup direction, for
     * single-valued ends.
     */
    private void generateReuseUnitGetter(String returnClassName, String methodName, MDFTag mdfTag, MofClass mc, final boolean source) throws GGenException {
        final AssociationEnd mdfEnd = getAssociationEndWithTag(mdfTag, mc, source);
        line("@Override");
        line("public " + returnClassName + " " + methodName + "()");
        sblock();
        line("return " + _jmi.getter(_jmi.genName(mdfEnd)) + ";");
        eblock();
    }

    /**
     * Searches only the supertypes of mc, in the order getSupertypes gives them, and takes the
     * first far end tagged RU_CONTAINED_REUSE_UNITS, without the uniqueness check of
     * getAssociationEndWithTag.
     */
    private void generateContainedReuseUnitsGetter(MofClass mc) throws GGenException {
        final List supertypes = mc.getSupertypes();
        AssociationEnd containedReuseUnitsEnd = null;
        for (final Object superType : supertypes) {
            final MofClass superClass = (MofClass) superType;
            for (final Object o : _jmi.elementsByType(superClass)) {
                if (o instanceof AssociationEnd) {
                    final AssociationEnd directEnd = (AssociationEnd) o;
                    final AssociationEnd oppositeEnd = _jmi.oppositeEnd(directEnd);
                    if (_generator.hasTag(oppositeEnd, MDFTag.RU_CONTAINED_REUSE_UNITS)) {
                        containedReuseUnitsEnd = oppositeEnd;
                        // This break leaves only the element loop; the check below then leaves the
                        // supertype loop.
                        break;
                    }
                }
            }
            if (containedReuseUnitsEnd != null) {
                break;
            }
        }
        if (containedReuseUnitsEnd != null) {
            line("@Override");
            line("public Collection<" + MDFReuseUnit.class.getCanonicalName() + "> mdfGetContainedReuseUnits()");
            sblock();
            line("return " + _jmi.getter(_jmi.genName(containedReuseUnitsEnd)) + ";");
            eblock();
        } else {
            throw new GGenException(MessageFormat.format("Error there are no association ends with tag {0}, MofClass {1}", MDFTag.RU_CONTAINED_REUSE_UNITS, mc.getName()));
        }
    }


    /**
     * Unlike the origin getter and setter, the emitted method returns false instead of throwing
     * when there is no trace assignment.
     */
    protected void genHasTraceAssignment(MofClass mc) throws GGenException {
        line("@Override");
        line("public boolean mdfHasTraceAssignment()");
        sblock();
        final AssociationEnd traceToOriginReuseUnitEnd = getAssociationEndWithTag(MDFTag.RU_TRACE_TO_ORIGIN_REUSE_UNIT, mc, false);
        line(_jmi.type(traceToOriginReuseUnitEnd.getType()) + " traceAssignment = " + _jmi.getter(_jmi.genName(traceToOriginReuseUnitEnd)) + ";");
        line("return traceAssignment != null;");
        eblock();
    }

}
