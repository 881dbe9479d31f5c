package ru.jallezo.mdf.generator.impl;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerType;
import vellavex.utilities.Pair;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofContainerElement;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;

/**
 * Generates the implementation for object style meta-models.
 */
public class GenMMImplObject extends GenMMInterfaceWriter {

    /**
     * The class currently being generated. It is read by the generation methods and must be set
     * before they run.
     */
    public MofClass thisCls;

    /**
     * Accepts only {@link MofClass} types that are not the root class of any
     * container.
     */
    class NonRootTypesFilter implements ITypesFilter {

        @Override
        public boolean shouldAddType(MofClass mc) {
            // Assumes the map holds a collection, possibly empty, for every class passed in. The
            // filter below tolerates a missing entry; this one does not.
            Collection col = (Collection) _generator
                    .getRootClassesToContainers().get(mc);
            if (col.size() > 0) {
                return false;
            }
            return true;
        }

    }

    /**
     * Rejects types whose first root container is contained in the given
     * container.
     */
    class ContainedRootTypesFilter implements ITypesFilter {

        private MofContainer container;

        ContainedRootTypesFilter(MofContainer container) {
            this.container = container;
        }

        @Override
        public boolean shouldAddType(MofClass mc) {
            Collection col = (Collection) _generator
                    .getRootClassesToContainers().get(mc);
            if (col != null && col.size() > 0
                    && container.getContainedMofContainers().contains(col.iterator().next())) {
                return false;
            }
            return true;
        }

    }

    protected void genUpdateMDFContainerNonRoot(AssociationEnd current,
            AssociationEnd opposite) {
        boolean oppCompo = AggregationKindEnum.COMPOSITE == opposite
                .getAggregation();

        if (_jmi.isGenerateContainerSupport() && oppCompo) {

            if (oppCompo) {
                line("// opposite end is composite");
                // The generated code leaves the current container only when the argument brings no
                // container, this object's container is the one being replaced, and this object is
                // not its root.
                sif("(__arg == null || __arg.mdfGetMDFContainer() == null) && _mdfContainer == containerToBeReplaced");
                sif("_mdfContainer != null && _mdfContainer.mdfGetRoot() != this");
                line(MContainer.class.getCanonicalName() + "<?> currentContainer = _mdfContainer;");
                line("_mdfContainer.mdfRemoveContainedElement(this);");
                line("_mdfContainer = null;");
                line("updateMDFContainerOfRelatedObjects(currentContainer);");
                eif();
                // The else branch opened here stays open through all the container-specific code
                // below and is closed by the final eif() of this method.
                pelse();
            } else {
                sblock();
            }

            // For an attribute class the instance only follows the argument's container; no name
            // checks are generated.
            if (thisCls.isAttribute()) {
                line("// mof-class is marked as -isAttribute-");
                if (oppCompo) {
                    switchToArgContainer();
                }
            } else {
                Collection possibleContainers = (Collection) _generator
                        .getClassToPossibleContainers().get(thisCls);

                if (possibleContainers.size() == 0) {
                    if (oppCompo) {
                        guardReturnIfUnchanged();
                        guardNotMdfContainerRoot();
                    }
                } else {
                    /*
                     * There are possible containers for this mof-class.
                     */

                    Collection allowedRoots = (Collection) _generator
                            .getRootClassesToContainers().get(thisCls);
                    // Generate a dynamic check to find the correct version
                    // class from the container
                    boolean first = true;
                    line("// mof-class may contain in multiple containers");
                    // possibleContainers is cast without a null check, so the map must hold an
                    // entry for thisCls. Containers where thisCls is a root are skipped, because
                    // only member containers can be identified by name at runtime.
                    for (MofContainer possibleContainer : (Collection<MofContainer>) possibleContainers) {
                        // if possibleContainer is a root skip, only member
                        // containers can be determined
                        if (allowedRoots.contains(possibleContainer)) {
                            continue;
                        }
                        for (MofContainerElement containedContainerElement : possibleContainer
                                .getMofContainedElement()) {
                            if (containedContainerElement instanceof MofClass) {
                                MofClass containedMofClass = (MofClass) containedContainerElement;
                                // does the mofclass fill the relation
                                // (associationEnd-end2)?
                                if (isSameOrSubtype(containedMofClass,
                                        (MofClass) opposite.getType())) {
                                    Set containedTypes = getAllSubTypes(
                                            containedMofClass,
                                            new NonRootTypesFilter());
                                    String instanceCls = _jmi.getPackagePath(containedMofClass.getContainer())
                                            + "." + _jmi.nameOfInterface(containedMofClass);

                                    // A container is emitted only if this class is a non-root
                                    // subtype of the member class, or if the container forces
                                    // non-version objects.
                                    if (containedTypes.contains(thisCls) || isContainerForcingNonVersionObjects(possibleContainer)) {

                                        /*
                                         * anyway restrict the
                                         * assignment to one specific
                                         * container
                                         */
                                        if (first) {
                                            // The first matching container emits the guard and
                                            // reads the argument's container type name once. Later
                                            // matches only add else-if branches to the same chain.
                                            // Each branch returns, so at runtime only the first
                                            // matching container is used.
                                            openContainerGuard();
                                            line("String mofContainerName = null;");
                                            sif("__arg.mdfGetMDFContainer() != null && __arg.mdfGetMDFContainer().mdfGetContainerType() != null");
                                            line("mofContainerName = __arg.mdfGetMDFContainer().mdfGetContainerType().mdfGetName();");
                                            eif();
                                            first = false;
                                            sif(new String("\"" + possibleContainer.getName() + "\".equals(mofContainerName) && __arg instanceof " + instanceCls));
                                            switchToArgContainer();
                                            line("return;");
                                        } else {
                                            selseIf(new String("\"" + possibleContainer.getName() + "\".equals(mofContainerName) && __arg instanceof " + instanceCls));
                                            switchToArgContainer();
                                            line("return;");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only when an if-chain was opened does the fallback below need an else
                    // branch. Without one, the fallback runs as plain code inside the open
                    // container guard.
                    if (!first && oppCompo) {
                        pelse();
                    }

                    // Fallback for a composite opposite end: a possible root is morphed into an
                    // instance, and otherwise the object follows the argument's container.
                    if (oppCompo) {
                        /*
                         * if mdf-object != null and is possible root
                         * must be morphed
                         */
                        if (allowedRoots.size() > 0) {
                            sif("mdfIsPossibleMDFContainerRoot()");
                            line("morphToInstanceIfNecessary(__arg);");
                            line("return;");
                            eif();
                        }
                        switchToArgContainer();
                        line("return;");
                    }

                    // Closes the two generated blocks still open once the first matching container
                    // was found: the name if/else-if chain (including its else), then the
                    // container guard opened by openContainerGuard.
                    if (!first) {
                        eif();
                        eif();
                    }
                }
            } // not attribute
            // Closes the generated else branch opened by pelse() after the composite removal
            // check. The branches above must leave their own blocks balanced.
            eif();
        } // compo
    }

    private void openContainerGuard() {
        guardReturnIfUnchanged();
        sif("_mdfContainer == null || _mdfContainer == containerToBeReplaced");
    }

    private void guardReturnIfUnchanged() {
        // In the emitted condition && binds tighter than ||, so it reads "__arg == null ||
        // (container unchanged && not a possible container root)". Either case makes the generated
        // method return early.
        sif("__arg == null || _mdfContainer == __arg.mdfGetMDFContainer() && !mdfIsPossibleMDFContainerRoot()");
        line("return;");
        eif();
    }

    /**
     * 
     * @param element mof-class
     * @param subTypeMof possible super type
     * @return true if subTypeMof is the same or a super type of element 
     */
    private boolean isSameOrSubtype(MofClass element, MofClass subTypeMof) {
        // Breadth-first walk down the subtype graph of subTypeMof. The visited set stops diamonds
        // or cycles in the hierarchy from being revisited. Returns true if element is subTypeMof
        // itself or any transitive subtype of it.
        if (subTypeMof == element) {
            return true;
        }
        Set alredyAdded = new HashSet();
        LinkedList searchQueue = new LinkedList();
        alredyAdded.add(subTypeMof);
        searchQueue.addAll(subTypeMof.getSubtypes());
        while (searchQueue.size() > 0) {
            MofClass mce = (MofClass) searchQueue.removeFirst();
            if (alredyAdded.add(mce)) {
                if (mce == element) {
                    return true;
                }
                searchQueue.addAll(mce.getSubtypes());
            }// else allredy handled
        }
        return false;
    }

    private void guardNotMdfContainerRoot() {
        // Generated condition: there is no container yet, or the current container is the one
        // being replaced and this object is either not its root or the container is a container
        // type.
        sif("_mdfContainer == null || (_mdfContainer == containerToBeReplaced " +
        		"&& (!this.mdfIsMDFContainerRoot() || _mdfContainer instanceof " + MContainerType.class.getCanonicalName() + "<?>" +
        				"))");
        switchToArgContainer();
        line("return;");
        eif();
    }

    /**
     * Does nothing when the argument or its container is null. Otherwise it switches to that
     * container and passes the replaced container on to related objects.
     */
    private void switchToArgContainer() {
        // switch to container of instance
        sif("__arg != null && __arg.mdfGetMDFContainer() != null");
        line("mdfSwitchToMDFContainer(__arg.mdfGetMDFContainer());");
        line("updateMDFContainerOfRelatedObjects(containerToBeReplaced);");
        eif();
    }

    /**
     * Returns <b>true</b> if a subtype of the opposite end's type lies in a
     * container that contains this class and for which this class is not a
     * root. For each such container a comment line is generated.
     * 
     * @param thisEnd
     * @param oppositeEnd
     * @return true if at least one such container exists
     */
    protected boolean isLegalNonRootRelation(AssociationEnd thisEnd, AssociationEnd oppositeEnd) {
        Set possibleTypeOfOppositeEnd = getAllSubTypes((MofClass)oppositeEnd.getType(), null);
        Collection allowedRoots = (Collection) _generator.getRootClassesToContainers().get(thisCls);
        boolean legall = false;
        
        Set<MofContainer> processed = new vellavex.utilities.collections.HashSet();
        for (Object subType : possibleTypeOfOppositeEnd) {
            MofClass possibleTypeof = (MofClass) subType;
            for (MofContainer mofContainer : possibleTypeof.getMofContainer()) {
                // The processed set makes each container count once across all subtypes, so the
                // comment line below is written at most once per container. A null allowedRoots is
                // treated as "root of no container".
                if (processed.add(mofContainer) && mofContainer.getMofContainedElement().contains(thisCls)) {
                    if (allowedRoots == null || !allowedRoots.contains(mofContainer)) {
                        // legal to set non-root if a root is required in {mofContainer}
                        line("// association {" + possibleTypeof.getName() + "} " + oppositeEnd.getType().getName() + " (" + oppositeEnd.getName() + ") -> (" + thisEnd.getName() + ") " + thisEnd.getType().getName() + " in version-object " + mofContainer.getName() + " is allowed to overwrite mdf-container-type.");
                        legall = true;
                    }
                }
            }
        }
        return legall;
    }

    /**
     * Requires a non-empty list, because get(0) is read unconditionally. Example: containers A and
     * B give ("A" == thisContainerName || "B" == thisContainerName).
     */
    private final String buildContainerNameCheck(List<MofContainer> mofContainers) {
        String s  = "(\"" + mofContainers.get(0).getName() + "\" == thisContainerName";
        for (MofContainer mofContainer : mofContainers.subList(1, mofContainers.size())) {
            s += " || \"" + mofContainer.getName() + "\" == thisContainerName";
        }
        return s + ")";
    }
    
    public void generateRefUpdateMDFContainerOfRelatedObjects(AssociationEnd thisEnd,
            AssociationEnd oppositeEnd, String instancePropertyAccess,
            Pair<List<MofContainer>, MofClass> mofContainersAndRootMofClass) {
        if (_jmi.isGenerateContainerSupport()) {
            if (thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE) {
                String oppositeClsIntName;
                if (oppositeEnd.getType() == mofContainersAndRootMofClass.getValue2() || thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE) {
                    sif(instancePropertyAccess + " instanceof " + MDFObject.class.getCanonicalName());
                    oppositeClsIntName = _jmi.javaClassPackage(oppositeEnd.getType()
                            .getContainer())
                            + "." + _jmi.nameOfClass(name(oppositeEnd.getType()));
                } else {
                    sif(instancePropertyAccess + " instanceof " + _jmi.getFullQualifiedInterfaceName((MofClass) mofContainersAndRootMofClass.getValue2()));
                    oppositeClsIntName = _jmi.javaClassPackage(oppositeEnd.getType()
                            .getContainer())
                            + "." + _jmi.nameOfClass(name(oppositeEnd.getType()));
                }

                // When a helper is generated for the opposite type, the cast targets the helper
                // class instead.
                if (_generator.needGenerateHelper((MofClass) oppositeEnd
                        .getType())) {
                    // use the helper class for the cast
                    oppositeClsIntName += "Helper";
                }

                // Takes the related object's container only when the caller passed none. A
                // container already given by the caller is kept.
                if (thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE) {
                    sif("containerToBeReplaced == null && ((" + MDFObject.class.getCanonicalName() + ") " + instancePropertyAccess + ").mdfGetMDFContainer() != null");
                    line("containerToBeReplaced = ((" + MDFObject.class.getCanonicalName() + ") " + instancePropertyAccess + ").mdfGetMDFContainer();");
                    eif();
                }
                
                line("((" + oppositeClsIntName + ")"
                        + instancePropertyAccess
                        + ").updateMDFContainerFor" + NameUtil.uname(_jmi.genName(thisEnd)) + "(this, containerToBeReplaced);");
                generateRemoveRememberedLastParent("(" + oppositeClsIntName + ")" + instancePropertyAccess);
                eif();
            }

        }

    }

    public void generateListUpdateMDFContainerOfRelatedObjects(AssociationEnd thisEnd,
            AssociationEnd oppositeEnd, Pair<List<MofContainer>, MofClass> mofContainersAndRootMofClass) {
        if (_jmi.isGenerateContainerSupport()) {
            sif(vnameInternalValue(oppositeEnd) + " != null");
            String oppositeClsIntName = _jmi.javaClassPackage(oppositeEnd.getType().getContainer())
                + "." + _jmi.nameOfClass(name(oppositeEnd.getType()));
            if (_generator.needGenerateHelper((MofClass) oppositeEnd.getType())) {
                oppositeClsIntName += "Helper";
            }
            // Iterates over an array copy of the collection, so relinking elements during the loop
            // does not disturb iteration.
            sforeach(vnameInternalValue(oppositeEnd) + ".toArray()",
                    oppositeClsIntName, "element");
            if ((oppositeEnd.getType() == mofContainersAndRootMofClass.getValue2()) || (thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE)) {
                // oppositeCanBeRoot == true
            } else {
                sif("element instanceof " + _jmi.getFullQualifiedInterfaceName((MofClass) mofContainersAndRootMofClass.getValue2()));
            }
            // in mdf-not-mm if composite mdfContainer must always be root
            // or must be matching

            if (!(mofContainersAndRootMofClass.getValue2()).isAttribute() && (thisEnd.getAggregation() != AggregationKindEnum.COMPOSITE)) {
                // provide dynamically the current assigned container
                sif("this._mdfContainer != null && "
                        + buildContainerNameCheck(mofContainersAndRootMofClass.getValue1()));
            }
            // containerToBeReplaced is overwritten per element at the assignment below. Saving it
            // here and restoring it after the call gives every loop iteration the caller's
            // original value.
            if (thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE && mofContainersAndRootMofClass.getValue1().size() > 0) {
                line(MContainer.class.getCanonicalName() + "<?> savedContainerToBeReplaced = containerToBeReplaced;");
                // Two nested generated ifs. The replacement container is taken from the element
                // only when the caller passed none, the element has a container and is not its
                // root, and this object's container name is one of the listed ones. Both ifs are
                // closed right after the assignment.
                sif("containerToBeReplaced == null && ((" + MDFObject.class.getCanonicalName() + ") element).mdfGetMDFContainer() != null && !((" + MDFObject.class.getCanonicalName() + ") element).mdfIsMDFContainerRoot()");
                sif("this._mdfContainer != null && " +
                        "element instanceof "
                        + _jmi.getFullQualifiedInterfaceName((MofClass) mofContainersAndRootMofClass.getValue2())
                        + " && "
                        + buildContainerNameCheck(mofContainersAndRootMofClass.getValue1()));
                line("containerToBeReplaced = ((" + MDFObject.class.getCanonicalName() + ") element).mdfGetMDFContainer();");
                eif();
                eif();
            }
            if (thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE) {                
                line("element" + ".updateMDFContainerFor" + NameUtil.uname(_jmi.genName(thisEnd))
                        + "(this, containerToBeReplaced);");
            }
            generateRemoveRememberedLastParent("this");
            // Restores the value saved before the element update. The condition must match the
            // save above, or the generated code refers to an undeclared variable.
            if (thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE && mofContainersAndRootMofClass.getValue1().size() > 0) {
                line("containerToBeReplaced = savedContainerToBeReplaced;");
            }
            // Must repeat the exact condition that opened the container-name check above, so the
            // generated braces stay balanced.
            if (!(mofContainersAndRootMofClass.getValue2()).isAttribute() && (thisEnd.getAggregation() != AggregationKindEnum.COMPOSITE)) {
                eif();

            }
            // Mirrors the condition at the start of the loop body. The closing eif() is emitted
            // only when the instanceof check was opened.
            if ((oppositeEnd.getType() == mofContainersAndRootMofClass.getValue2()) || (thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE)) {
                // oppositeCanBeRoot == true
            } else {
                eif();
            }
        
            eforeach();
            eif();
        }
    }

    /**
     * Generates the method updateMDFContainerFor&lt;end&gt;(__arg,
     * containerToBeReplaced) for an association end whose opposite end is
     * composite.
     * 
     * @param thisEnd
     * @param oppositeEnd
     * @param calledSuper if <code>true</code> the super implementation is called
     */
    public void genUpdateMDFContainerForAssociationEnd(AssociationEnd thisEnd, AssociationEnd oppositeEnd, boolean calledSuper) {
        if (_jmi.isGenerateContainerSupport()) {
            if (oppositeEnd.getAggregation() == AggregationKindEnum.COMPOSITE) {

                line("// generated by " + this.getClass().getCanonicalName()
                        + "#genUpdateMDFContainerForAssociationEnd(AssociationEnd, AssociationEnd, boolean)");
                line("public void updateMDFContainerFor"
                        + NameUtil.uname(_jmi.genName(oppositeEnd)) + "("
                        + scalarOrDualType(oppositeEnd)
                        + " __arg, " + MContainer.class.getCanonicalName() + "<?> containerToBeReplaced)");

                sblock();

                // The cast result is used without a null check, so the map must hold a collection,
                // possibly empty, for thisCls.
                if (((Collection) _generator.getRootClassesToContainers().get(thisCls)).size() > 0) {
                    /*
                     * When an relation between two classes is determined by
                     * tag-definitions it is allowed to convert a root-class to
                     * a as member-class targeting the same container.
                     */
                    if (isLegalNonRootRelation(thisEnd, oppositeEnd)) {
                        line("// allow to convert root-class to normal member-class");
                        // set to current for use it in non-root
                        line("containerToBeReplaced = _mdfContainer;");
                        genUpdateMDFContainerNonRoot(thisEnd, oppositeEnd);
                    } else {
                        line("// this should be a rare case if a version-object was reused in a non-version-object without any container");
                    	line("morphToInstanceIfNecessary(__arg);");
                    }
                } else {
                    /*
                     * this class is not the root of any container
                     */
                    genUpdateMDFContainerNonRoot(thisEnd, oppositeEnd);
                }

                // if created all code before call super
                if (calledSuper) {
                    // The super implementation runs after this class's own container handling.
                    line("super.updateMDFContainerFor"
                            + NameUtil.uname(_jmi.genName(oppositeEnd)) + "(__arg, containerToBeReplaced);");
                }

                eblock();

            }
        }
    }

    public void generateRefCaseUpdateMDFContainerFor(AssociationEnd thisEnd,
            AssociationEnd oppositeEnd,
            Pair<List<MofContainer>, MofClass> mofContainersAndRootMofClass) {
        if (_jmi.isGenerateContainerSupport()) {
            // The case label is derived from the opposite end's fully qualified name. Math.abs
            // keeps it non-negative except for Integer.MIN_VALUE, which stays negative.
            line("case "
                    + Math.abs(_jmi.getFullyQualifiedName(oppositeEnd).hashCode())
                    + ":");
            sblock();
            generateRefUpdateWithMdfObject(thisEnd, oppositeEnd, mofContainersAndRootMofClass);
            line("break;");
            eblock();
        }
    }

    private void generateRefUpdateWithMdfObject(AssociationEnd thisEnd,
            AssociationEnd oppositeEnd,
            Pair<List<MofContainer>, MofClass> mofContainersAndRootMofClass) {
        generateRefUpdateMDFContainerOfRelatedObjects(thisEnd, oppositeEnd, "mdfObject", mofContainersAndRootMofClass);
    }

    public void generateCollectionCaseUpdateMDFContainerFor(
            AssociationEnd thisEnd, AssociationEnd oppositeEnd,
            Pair<List<MofContainer>, MofClass> mofContainersAndRootMofClass) {
        if (_jmi.isGenerateContainerSupport()) {
            line("case "
                    + Math.abs(_jmi.getFullyQualifiedName(oppositeEnd).hashCode())
                    + ":");
            sblock();
            generateCollectionUpdateWithMdfObject(thisEnd, oppositeEnd, mofContainersAndRootMofClass);
            line("break;");
            eblock();
        }
    }

    private void generateCollectionUpdateWithMdfObject(AssociationEnd thisEnd,
            AssociationEnd oppositeEnd,
            Pair<List<MofContainer>, MofClass> mofContainersAndRootMofClass) {
        generateRefUpdateMDFContainerOfRelatedObjects(thisEnd, oppositeEnd, "mdfObject", mofContainersAndRootMofClass);
    }

    public void generateUpdateMDFContainerOfRelatedObjects(AssociationEnd thisEnd, AssociationEnd oppositeEnd, Pair<List<MofContainer>, MofClass> mofContainersAndRootMofClass) {

    }

    public void generateMorphRelatedRef(AssociationEnd ae1, AssociationEnd ae2) {
        if (_jmi.isGenerateContainerSupport()) {
            line("internalMorphRelatedObjectInstance(" + vnameInternalValue(ae2) + ");");
        }

    }

    public void generateMorphRelatedList(AssociationEnd ae1, AssociationEnd ae2) {
        if (_jmi.isGenerateContainerSupport()) {
            line("internalMorphRelatedListToInstance(" + vnameInternalValue(ae2) + ");");
        }
    }

    public void morphToInstanceIfNecessary(String varInstance) {
        line("morphToInstanceIfNecessary(" + varInstance + ");");
    }

    public String getPrepareElementBeforeLinkStatement(AssociationEnd thisEnd, AssociationEnd oppositeEnd) {
        // The prepared element replaces __arg, cast back to the opposite end's interface type.
        return "__arg = ("
                + _jmi.getFullQualifiedInterfaceName((MofClass) oppositeEnd.getType())
                + ") mdfPrepareElementBeforeWithDeactivatedContainerSync(__arg, "+_jmi.genCollectionId(oppositeEnd) + ", \"" + _jmi.getName(oppositeEnd) + "\", "+_jmi.genCollectionId(thisEnd) + ", \"" + _jmi.getName(thisEnd) + "\");";
    }

    /**
     * Generates the methods for collecting all tag specified association names
     */
    private void generateTaggedRelationCollectors() {
        // The active flag threads through the calls so the method header and switch are emitted
        // once, by the first tag with names. If no tag has names, no method is generated at all.
        boolean active = false;
        active = generateTagSwitchMethod(MDFTag.TYPE_OF, true, active);
        active = generateTagSwitchMethod(MDFTag.REQUIRES_CHECKIN, true, active);
        active = generateTagSwitchMethod(MDFTag.SYNC_CONTEXT_ONLY, true, active);
        active = generateTagSwitchMethod(MDFTag.REQUIRES_SHARED_LOCK, true, active);
        active = generateTagSwitchMethod(MDFTag.USE_RIGHT_OF_OPPOSITE_ROLE, true, active);
        active = generateTagSwitchMethod(MDFTag.IS_ORDER_RELEVANT, true, active);
        generateTaggedDefaultCase(active, true);

        // Starts over with false, because the second method, for the other association side, needs
        // its own header.
        active = generateTagSwitchMethod(MDFTag.TYPE_OF, false, false);
        active = generateTagSwitchMethod(MDFTag.REQUIRES_CHECKIN, false, active);
        active = generateTagSwitchMethod(MDFTag.SYNC_CONTEXT_ONLY, false, active);
        active = generateTagSwitchMethod(MDFTag.REQUIRES_SHARED_LOCK, false, active);
        active = generateTagSwitchMethod(MDFTag.USE_RIGHT_OF_OPPOSITE_ROLE, false, active);
        active = generateTagSwitchMethod(MDFTag.IS_ORDER_RELEVANT, false, active);
        generateTaggedDefaultCase(active, false);
    }

    /**
     * Closes the switch and then the method. Both were opened only when active is true, so nothing
     * is emitted otherwise.
     */
    private void generateTaggedDefaultCase(final boolean active, final boolean allowedEnd) {
        if(active) {
            line("default:");
            line("break;");
            eblock();
            final String methodName = allowedEnd ? "internalCollectTaggedRelationNames" : "internalCollectTaggedRelationOtherSideNames";
            // Delegates to the superclass for tags not handled here, but only with an
            // implementation hierarchy and an extended class.
            if(_jmi.isImplHierarchieEnabled() && extendedClass(thisCls) != null) {
                line("super." + methodName + "(mdfTag,relationNames);");
            }
            eblock();
        }
    }

    /**
     * Generates a single switch elements for collecting selected association names
     */
    private boolean generateTagSwitchMethod(final MDFTag tag, final boolean allowedEnd, final boolean active) {
        boolean arranged = active;
        final Collection relationNames = collectTaggedRelationNames(tag, allowedEnd);
        // The header is opened only for a non-empty name set. generateTagCases emits nothing for
        // an empty set, so cases never appear outside an open switch.
        if(!relationNames.isEmpty() && !active) { 
            final String methodName = allowedEnd ? "internalCollectTaggedRelationNames" : "internalCollectTaggedRelationOtherSideNames";
            line("@Override");
            line("protected void " + methodName + "(" + MDFTag.class.getCanonicalName() + " mdfTag,Collection<String> relationNames)");
            sblock();
            line("switch(mdfTag)");
            sblock();
            arranged = true;
        }
        generateTagCases(tag, relationNames);
        return arranged;
    }

    /**
     * Generates the case-statements for selected association names
     */
    private void generateTagCases(final MDFTag tag, final Collection<String> relationNames) {
        boolean first = true;
        for(final Iterator<String> i = relationNames.iterator(); i.hasNext(); ) {
            final String name = i.next();
            // Emits the case label once, before the first name, and a break only if at least one
            // name was written.
            if(first) {
                line("case " + tag.name() + ":");
                first = false;
            }
            line("relationNames.add(\"" + name + "\");");
        }
        if(!first) {
            line("break;");
        }
    }

    /**
     * Collects the association names by TagType
     * 
     * @param tag 
     * @param allowedEnd if <code>true</code> the tag is checked on the opposite
     * association end, otherwise on the current association end
     * @return a set of (Strings)
     */
    private Collection<String> collectTaggedRelationNames(MDFTag tag, boolean allowedEnd) {
        // Both branches store the opposite end's name, and the set removes duplicates. HashSet
        // order is unspecified, so the generated add() lines may come out in any order.
        Set<String> taggedRelationNames = new HashSet();
        for (final MofClass mofClass : notImpl()) {
            for (final Iterator assE = _jmi.elementsByType(mofClass).iterator(); assE.hasNext();) {
                Object end = assE.next();
                if (end instanceof AssociationEnd) {
                    AssociationEnd ae1 = (AssociationEnd) end;
                    AssociationEnd oppEnd1 = _jmi.oppositeEnd(ae1);

                    // With allowedEnd the tag is looked up on the opposite end, otherwise on this
                    // end.
                    if (allowedEnd) {
                        if (_generator.hasTag(oppEnd1, tag)) {
                            taggedRelationNames.add(oppEnd1.getName());
                        }
                    } else {
                        if (_generator.hasTag(ae1, tag)) {
                            taggedRelationNames.add(oppEnd1.getName());
                        }
                    }
                }
            }
        }
        return taggedRelationNames;
    }

    public void generateRemoveRememberedLastParent(String objectToUse) {
        line("repository.removeLastParentObject(" + objectToUse + ");");
    }
}
