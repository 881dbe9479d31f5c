package ru.jallezo.mdf.generator.impl;
import vellavex.mdf.exception.InvisibleChildrenException;
import vellavex.mdf.mmregistry.IMDFMetamodelMetadata;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.TypedElement;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.jmi.Constants;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFObjectImpl.CloneEnvironment;

/**
 * This class generates the default implementation for a MOFClass.
 *
 */
public class GenMMImplObject extends GenMMInterfaceWriter
   {
   /**
    * currently handled MofClass
    */
   public MofClass thisCls;

   /**
    * generates the method cloneChildren for the specified class
    *
    * @throws GGenException
    */
   private void generateCloneChildren() throws GGenException
      {
      // Emits the body of cloneChildren into the generated class. Each sif/eif, sblock/eblock and
      // pelse/selseIf call opens or closes a block in the generated source. The Java braces here
      // only lay out the generator code.
      line("@Override");
      line("public void cloneChildren(" + CloneEnvironment.class.getCanonicalName() + " cloneEnvironment, " + MDFObject.class.getCanonicalName() + " target)");
      sblock();

      //if the current class extends another class one must clone the children of the superclass
      if (_jmi.isImplHierarchieEnabled())
         if (extendedClass(thisCls) != null)
            line("super.cloneChildren(cloneEnvironment, target);");

      // The generated cast needs the caller to pass a target whose class is the generated class
      // for thisCls.
      line(_jmi.nameOfClass(name(thisCls), "") + " destination = (" + _jmi.nameOfClass(name(thisCls), "") + ") target;");

      //clone the children
      Set<MofClass> inheritedMofClasses = notImpl();
      for (MofClass mc : inheritedMofClasses)
         for (TypedElement el : (Collection<TypedElement>) _jmi.elementsByType(mc))
            if (el instanceof AssociationEnd)
               {
               AssociationEnd ae = (AssociationEnd) el;
               // ae is the end seen from this class. When it is composite, the values at the
               // opposite end are this object's children. Non-composite ends are handled by
               // internalCloneRelations instead.
               if (ae.getAggregation() == AggregationKindEnum.COMPOSITE)
                  {
                  AssociationEnd aeOpposite = _jmi.oppositeEnd(ae);

                  // One null-guarded block is generated per composite end, so an unset child end
                  // produces no work.
                  sif(vnameInternalValue(aeOpposite) + " != null");
                     {
                     if (_jmi.isMulti(aeOpposite))
                        {
                        // An invisible element anywhere in the list aborts the whole cloneChildren
                        // call before any element of this list is cloned.
                        sif("((" + MDFListImpl.class.getCanonicalName() + ")" + vnameValue(aeOpposite) + ").containsInvisibleElements()");
                           line("throw new " + InvisibleChildrenException.class.getCanonicalName() + "(this);");
                        eif();

                        // Loops over a toArray() snapshot, so changes to the list while children
                        // are cloned do not affect this loop.
                        line("for(Object element : " + vnameValue(aeOpposite) + ".toArray())");
                        sblock();
                           line(MDFObjectImpl.class.getCanonicalName() + " mdfObjectToClone = " + "(" + MDFObjectImpl.class.getCanonicalName() + ") element;");
                           // Starts as the shared environment and is replaced only when the child
                           // lives in another container.
                           line(CloneEnvironment.class.getCanonicalName() + " localCloneEnvironment = cloneEnvironment;");
                           // Saved because line 93 may clear the flag on the shared environment
                           // itself when both objects share a container. Line 110 puts it back.
                           line("boolean preserveElementUUIDs = localCloneEnvironment._preserveElementUUIDs;");

                           String targetType = _jmi.getFullQualifiedInterfaceName((MofClass) aeOpposite.getType());
                           // A child already present in _originalToClone is reused and not cloned
                           // a second time. isCloneExisting records this so its subtree is also
                           // not cloned again.
                           line(targetType + " clone = " + "(" + targetType + ")" + " cloneEnvironment._originalToClone.get(mdfObjectToClone);");
                           line("boolean isCloneExisting = true;");
                           sif("clone == null");
                              line("isCloneExisting = false;");

                              //If the child is located in a different container the cloneEnvironment needs to be cloned, to ensure that the uuids
                              // of cloned elements do not clash
                              sif("this.mdfGetMDFContainer() != mdfObjectToClone.mdfGetMDFContainer()");
                                 line("localCloneEnvironment = cloneEnvironment.clone();");
                              eif();

                              //An element that needs a context copy while cloning does not preserve the uuids
                              sif("mdfObjectToClone.needsContextCopyWhileCloning(localCloneEnvironment)");
                                 line("localCloneEnvironment._preserveElementUUIDs = false;");
                              eif();

                              // Uses the local environment, so a separate container or a cleared
                              // UUID flag only affects this child.
                              line("clone = (" + targetType + ")mdfObjectToClone.internalClone(localCloneEnvironment);");

                              // if the root element is reused, the reuse behavior needs to be conducted on the cloned object as well
                              sif("mdfObjectToClone.mdfIsMDFContainerRoot() && mdfObjectToClone.mdfGetMDFContainer().mdfGetLocalReuseSequence() > -1");
                                 // A reuse sequence above -1 on the child's container is copied
                                 // onto the clone. Values of -1 and below leave the clone
                                 // unchanged.
                                 line("((" + MDFObjectImpl.class.getCanonicalName() + ")clone).mdfChangeLocalReuseSequence(mdfObjectToClone.mdfGetMDFContainer().mdfGetLocalReuseSequence());");
                              eif();
                           eif();

                           // only clone children composite-tree if the clone did not exist
                           line("destination." + _jmi.getter(_jmi.genName(aeOpposite)) + ".add(clone);");

                           // The clone is added to destination in both cases. Only a newly created
                           // clone gets its own children cloned, which keeps a shared subtree from
                           // being copied twice.
                           sif("!isCloneExisting");
                              sif("cloneEnvironment._withChildren");
                                 line("((" + MDFObjectImpl.class.getCanonicalName() + ")mdfObjectToClone).cloneChildren(localCloneEnvironment,clone);");
                                 line("localCloneEnvironment._preserveElementUUIDs = preserveElementUUIDs;");
                              eif();
                           eif();
                        eblock();
                        }
                     else
                        {
                        /*
                         * Ask the other side of the relation if the current class has a read access.
                         * If not then throw an exception
                         */
                        sif(vnameValue(aeOpposite) + " instanceof " + Constants.MDF_NOT_VISIBLE_OBJECT_PROXY + " || ("
                                                   + vnameValue(aeOpposite) + " instanceof " + MDF_OBJECT + " && !((" + MDF_OBJECT + ") " + vnameValue(aeOpposite) + ").hasReadAccess())");
                           // Single-valued child: a not-visible proxy or an object without read
                           // access aborts the clone.
                           line("throw new " + InvisibleChildrenException.class.getCanonicalName() + "(this);");
                        eif();

                        String aImplType = _jmi.implType(aeOpposite.getType());
                        line(aImplType + " mdfObjectToClone = " + "(" + aImplType + ") "
                               + vnameValue(aeOpposite) + ";");

                        // Without container support there is no per-container environment. The
                        // shared cloneEnvironment is used for the lookup, the clone and the
                        // recursion.
                        if (!_jmi.isGenerateContainerSupport())
                           {

                           String targetType = _jmi.getFullQualifiedInterfaceName((MofClass) aeOpposite.getType());
                           line(targetType + " clone = " + "(" + targetType + ")" + " cloneEnvironment._originalToClone.get(mdfObjectToClone);");
                           line("boolean isCloneExisting = true;");
                           sif("clone == null");
                              line("isCloneExisting = false;");
                              line(" clone = (" + targetType + ") mdfObjectToClone.internalClone(cloneEnvironment);");
                           eif();

                           // Single-valued end, so the clone is set rather than added.
                           line("destination." + _jmi.setterName(_jmi.genName(aeOpposite)) + "(clone);");

                           sif("!isCloneExisting");
                              sif("cloneEnvironment._withChildren");
                                 line("((" + MDFObjectImpl.class.getCanonicalName() + ")mdfObjectToClone).cloneChildren(cloneEnvironment,clone);");
                              eif();
                           eif();

                           }
                        else
                           {
                           String targetType = _jmi.getFullQualifiedInterfaceName((MofClass) aeOpposite.getType());

                           line(CloneEnvironment.class.getCanonicalName() + " localCloneEnvironment = cloneEnvironment;");
                           line(targetType + " clone = " + "(" + targetType + ")" + " cloneEnvironment._originalToClone.get(mdfObjectToClone);");
                           line("boolean isCloneExisting = true;");

                           sif("clone == null");
                              line("isCloneExisting = false;");

                              //If the child is located in a different container the cloneEnvironment needs to be cloned, to ensure that the uuids
                              // of cloned elements do not clash
                              sif("this.mdfGetMDFContainer() != mdfObjectToClone.mdfGetMDFContainer()");
                                 line("localCloneEnvironment = cloneEnvironment.clone();");
                              eif();

                              line("clone = (" + targetType + ") mdfObjectToClone.internalClone(localCloneEnvironment);");
                           eif();

                           line("destination." + _jmi.setterName(_jmi.genName(aeOpposite)) + "(clone);");

                           sif("!isCloneExisting");
                              sif("cloneEnvironment._withChildren");
                                 line("((" + MDFObjectImpl.class.getCanonicalName() + ")mdfObjectToClone).cloneChildren(localCloneEnvironment,clone);");
                              eif();
                           eif();
                           }
                        }
                     }
                  eif();
                  }
               }
      eblock();
      }

   private void generateCloneSameContainer()
      {
      // With container support, cloneSameContainer is generated with an empty body. Without it the
      // method is not generated at all.
      if (_jmi.isGenerateContainerSupport())
         {

         line("protected void cloneSameContainer(" + CloneEnvironment.class.getCanonicalName() + " cloneEnvironment, " + _jmi.nameOfClass(name(thisCls), "") + " destination)");
         sblock();
         eblock();

         }
      }

   private void generateInternalCloneRelations() throws GGenException
      {
      line("public void internalCloneRelations(" + CloneEnvironment.class.getCanonicalName() +
            " cloneEnvironment)");
      sblock();

      //if the current class extends another class one must clone the relations of the superclass
      if (extendedClass(thisCls) != null)
         line("super.internalCloneRelations(cloneEnvironment);");

      String name = _jmi.nameOfClass(name(thisCls), "");
      // Relations are copied in a pass after cloning. This object must already be in
      // _originalToClone, otherwise destination is null.
      line(name + "  destination = (" + name + ") cloneEnvironment._originalToClone.get(this);");

      //clone the non-composite relations
      Set<MofClass> inheritedMofClasses = notImpl();
      for (MofClass mc : inheritedMofClasses)
         for (TypedElement el : (Collection<TypedElement>) _jmi.elementsByType(mc))
            if (el instanceof AssociationEnd)
               {
               AssociationEnd ae = (AssociationEnd) el;
               AssociationEnd opposite = _jmi.oppositeEnd(ae);
               String fQIName = _jmi.getFullQualifiedInterfaceName((MofClass) opposite.getType());

               // Composite links in either direction are skipped here because cloneChildren
               // already created them.
               boolean isCompositeTree = (ae.getAggregation() == AggregationKindEnum.COMPOSITE || opposite.getAggregation() == AggregationKindEnum.COMPOSITE);
               if (isCompositeTree)
                  {
                  continue;
                  }

               boolean sourceSingle = _jmi.isSingle(ae);
               boolean targetSingle = _jmi.isSingle(opposite);
               boolean isOrdered = _jmi.isOrdered(ae);
               // Decides whether this side writes the link when both ends were cloned. Where it is
               // false, the opposite side's generated code sets it. In the unordered many-to-many
               // case both sides write, which is why the multi variant checks contains first.
               boolean createSourceRelationSide;
               if (sourceSingle)
                  {
                  // default one to many relationship
                  createSourceRelationSide = true;
                  }
               else if (targetSingle)
                  {
                  // many to one relationship: only create relationship at once
                  createSourceRelationSide = false;
                  }
               else if (isOrdered)
                  {
                  // many to many relationship: if the relation is ordered then creat the relation only in one side,
                  // as the objects might not be ordered if the relation could be build from both sides
                  createSourceRelationSide = false;
                  }
               else
                  {
                  // many to many relationship: if the relationship is unordered then creat the relation at both sides
                  createSourceRelationSide = true;
                  }

               // Nothing is generated to run when the end holds no value.
               sif(vnameInternalValue(opposite) + " != null");
                  {
                  if (_jmi.isMulti(opposite))
                     {
                     internalGenCloneRelationMulti(ae, opposite, fQIName, createSourceRelationSide);
                     }
                  else
                     {
                     internalGenCloneRelationSingle(ae, opposite, fQIName, createSourceRelationSide);
                     }
                  }
               eif();
               }
      eblock();
      }


   protected void internalGenCloneRelationSingle(AssociationEnd ae, AssociationEnd aeOpposite, String targetType, boolean createSourceRelationSide)
      {
      line("Object element = this." + _jmi.getter(_jmi.genName(aeOpposite)) + ";");
      // A missing clone means the target lies outside the cloned set, so the link is an external
      // relation.
      line(MDFObject.class.getCanonicalName() + " clone = cloneEnvironment._originalToClone.get(element);");

      sif("clone == null");
         line(IMDFMetamodelMetadata.class.getCanonicalName() + ".DomainMetaClassType sourceType = this.getDomainMetaClassType();");
         line(IMDFMetamodelMetadata.class.getCanonicalName() + ".DomainMetaClassType targetType = ((" + MDFObjectImpl.class.getCanonicalName() + ")element).getDomainMetaClassType();");

         // The conditions are joined into one Java expression. && binds tighter than ||, so with
         // A, B, C from this line and D, E appended below, the result reads (A && B && C) || D ||
         // E. Each appended alternative alone is enough to copy the relation.
         String copyConditions = "!cloneEnvironment._foreignDestinationOutermostPackage && cloneEnvironment._copyExternalRelations && relevantForCopyExternalRelations(sourceType, targetType)";
         if (_generator.hasTag(aeOpposite, MDFTag.TYPE_OF))
            copyConditions += " || cloneEnvironment._copyIsTypeOfRelations";
         else
            copyConditions += "|| isRelationHandledLikeTypeOfForCloneAndSync(element," + "\"" + _jmi.getName(aeOpposite) + "\"" + ")";
         if (_generator.hasTag(aeOpposite, MDFTag.FORCE_COPY_CONTEXT))
            copyConditions += " || cloneEnvironment._considerForceCopyContext";
         copyConditions += " || mdfIsCloneExternalRelationIfTargetNeedsNoLock(" + _jmi.getRelationInfoFullyQualified(ae, aeOpposite) +
               ", cloneEnvironment," + _jmi.getConstantFullyQualified(ae, aeOpposite) + ", sourceType, targetType)";
         // When the external relation is not copied, the end can still be recorded as open if
         // _fillOpenAssociationsSet is set.
         sif(copyConditions);
            sif("!cloneEnvironment._onlyFillOpenAssociationSet && !cloneEnvironment.ignoreExternalRelation(" + _jmi.getConstantFullyQualified(ae, aeOpposite) + ")");
               //The current relation points to an object that is not located within the current metamodel-package
               //In this case no objects below (in composite relations) of the linked object are cloned
               sif("cloneEnvironment._foreignDestinationOutermostPackage");
                  // For a foreign destination the target is cloned together with its composite
                  // tree, and destination links to that new copy.
                  line("clone = ((" + MDFObjectImpl.class.getCanonicalName() + ") element).internalCloneCompositeTree(cloneEnvironment);");
                  line("destination." + _jmi.setterName(_jmi.genName(aeOpposite)) + "((" + targetType + ") clone);");
               pelse();
                  if (_jmi.isSingle(ae))
                     {
                     // Only a comment is generated. A single end on this side means the target can
                     // point to only one source, and that is the original.
                     line("//external-relation with a multiplicity of 1: , can not be cloned!");
                     }
                  else
                     {
                     // otherwise: clone only this relation
                     line("destination." + _jmi.setterName(_jmi.genName(aeOpposite)) + "((" + targetType + ") element);");
                     }
               eif();
            eif();
         selseIf("cloneEnvironment._fillOpenAssociationsSet");
            line("cloneEnvironment.addOpenAssociationEnd(this," + "\"" + aeOpposite.getName() + "\"" + ");");
         eif();
      // Both ends were cloned, so the clones are linked only when this side is chosen to write.
      pelse();
         if (createSourceRelationSide)
            line("destination." + _jmi.setterName(_jmi.genName(aeOpposite)) + "((" + targetType + ") clone);");
         else
            line("//relation will be set from other side to ensure order");
      eif();
      }

   protected void internalGenCloneRelationMulti(AssociationEnd ae, AssociationEnd aeOpposite, String targetType, boolean createSourceRelationSide) throws GGenException
      {
      // Iterates the live collection. The generated body adds only to destination, never to this
      // object's own list.
      line("for(Object element : " + vnameValue(aeOpposite) + ")");
      sblock();
         line(MDFObject.class.getCanonicalName() + " clone = cloneEnvironment._originalToClone.get(element);");
      sif("clone == null");
         line(IMDFMetamodelMetadata.class.getCanonicalName() + ".DomainMetaClassType sourceType = this.getDomainMetaClassType();");
         line(IMDFMetamodelMetadata.class.getCanonicalName() + ".DomainMetaClassType targetType = ((" + MDFObjectImpl.class.getCanonicalName() + ")element).getDomainMetaClassType();");

         boolean isRUCoreAggregation = _generator.hasTag(ae, MDFTag.RU_CORE_AGGREGATION);
         boolean isRUBoundAggregation = _generator.hasTag(ae, MDFTag.RU_BOUNDARY_AGGREGATION);
         if (isRUCoreAggregation || isRUBoundAggregation)
            {
            // For RU-tagged ends the whole copy decision is also guarded by this runtime check. It
            // is closed again at line 373.
            sif("repository.isExecWithIgnoreDisabledReuseByBranching()");
            }

         String copyConditions = "!cloneEnvironment._foreignDestinationOutermostPackage && cloneEnvironment._copyExternalRelations && relevantForCopyExternalRelations(sourceType, targetType)";
         if (_generator.hasTag(aeOpposite, MDFTag.TYPE_OF))
            {
            copyConditions += " || cloneEnvironment._copyIsTypeOfRelations";
            }
         else
            {
            copyConditions += "|| isRelationHandledLikeTypeOfForCloneAndSync(element," + "\"" + _jmi.getName(aeOpposite) + "\"" + ")";
            }
         if (_generator.hasTag(aeOpposite, MDFTag.FORCE_COPY_CONTEXT))
            {
            copyConditions += " || cloneEnvironment._considerForceCopyContext";
            }
         copyConditions += " || mdfIsCloneExternalRelationIfTargetNeedsNoLock(" + _jmi.getRelationInfoFullyQualified(ae, aeOpposite) +
               ", cloneEnvironment," + _jmi.getConstantFullyQualified(ae, aeOpposite) + ", sourceType, targetType)";
         sif(copyConditions);
            sif("!cloneEnvironment._onlyFillOpenAssociationSet && !cloneEnvironment.ignoreExternalRelation(" + _jmi.getConstantFullyQualified(ae, aeOpposite) + ")");
               //The current relation points to an object that is not located within the current metamodel-package
               //In this case no objects below (in composite relations) of the linked object are cloned
               sif("cloneEnvironment._foreignDestinationOutermostPackage");
                  line("clone = ((" + MDFObjectImpl.class.getCanonicalName() + ") element).internalCloneCompositeTree(cloneEnvironment);");
                  // Many-valued end, so the clone of the target's composite tree is added rather
                  // than set.
                  line("destination." + _jmi.getter(_jmi.genName(aeOpposite)) + ".add((" + targetType + ") clone);");
               pelse();
                  if (_jmi.isSingle(ae))
                     {
                     line("//external-relation with a multiplicity of 1: , can not be cloned!");
                     }
                  else
                     {
                     // the element may already be referenced by the destination
                     sif("!destination." + _jmi.getter(_jmi.genName(aeOpposite)) + ".contains(element)");
                        // otherwise: clone only this relation
                        line("destination." + _jmi.getter(_jmi.genName(aeOpposite)) + ".add((" + targetType + ") element);");
                     // The contains check prevents adding the same original target twice when it
                     // is already linked.
                     eif();
                     }
               eif();
            eif();
         if (isRUCoreAggregation || isRUBoundAggregation)
            {
            eif();
            }
         selseIf("cloneEnvironment._fillOpenAssociationsSet");
            line("cloneEnvironment.addOpenAssociationEnd(this," + "\"" + aeOpposite.getName() + "\"" + ");");
         eif();
      pelse();
         if (createSourceRelationSide)
            {
            line("// as relations are bi-directional it is possible the relation has been already created");
            // In the unordered many-to-many case both sides write the link, so the second writer
            // finds it already present.
            sif("!destination." + _jmi.getter(_jmi.genName(aeOpposite)) + ".contains(clone)");
               line("destination." + _jmi.getter(_jmi.genName(aeOpposite)) + ".add((" + targetType + ") clone);");
            eif();
            }
         else
            line("//relation will be set from other side to ensure correct order");
      eif();
      eblock();
      }

   protected void generateIsPossibleContainerRoot(MofClass mc)
      {
      if (_jmi.isGenerateContainerSupport())
         {

         line("public boolean mdfIsPossibleMDFContainerRoot()");
         sblock();
         // Expects an entry for mc. An empty collection makes the generated method return false.
         Collection<MofContainer> mofContainer = (Collection<MofContainer>) _generator.getRootClassesToContainers().get(mc);
         if (mofContainer.size() == 0)
            line("return false;");
         else
            {
            // When mc is root of two or more containers, an error listing all their names is
            // reported, yet the generated method still returns true.
            if (mofContainer.size() > 1)
               {
               List<String> names = new ArrayList<String>(mofContainer.size());
               for (MofContainer container : mofContainer)
                  {
                  names.add(container.getName());
                  }
               _generator.addError("Ambiguity of container for root in MOFClass {0}. This class may be root of the following container: {1}", mc.getName(), names);
               }
            line("return true;");

            }
         eblock();

         }
      }
}
