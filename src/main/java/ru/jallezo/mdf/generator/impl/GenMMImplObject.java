/*
 * Generates the Java source of the implementation class for one MOF class. The main constructor
 * opens the output file through the superclass and collects several things before writing: the
 * association ends of the class and its supertypes, the composite ends, the container pairs per
 * composite end, and the instance attributes and opposite ends of the notImpl() classes. It then
 * writes the class header and each method section in a fixed order inside one block, closing the
 * writer in a finally. Helper generators for the four association shapes, the interface,
 * attributes, MDF API and reuse units share one CommonState built from this writer's buffer,
 * iteration counter and indent level. Most sections walk the notImpl() classes, and inner filter
 * classes choose subtypes by the containers a class is root of.
 */
package ru.jallezo.mdf.generator.impl;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.core.mm.container.MContainerTypeImpl;
import vellavex.mdf.util.UUIDFactory;
import vellavex.utilities.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofFile;
import javax.jmi.model.Operation;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.TypedElement;
import javax.jmi.model.VisibilityKindEnum;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.impl.object.GenImplInterface;
import ru.jallezo.mdf.generator.impl.object.GenImplListSetAssociation;
import ru.jallezo.mdf.generator.impl.object.GenImplRefListAssociation;
import ru.jallezo.mdf.generator.impl.object.GenImplRefRefAssociation;
import ru.jallezo.mdf.generator.impl.object.GenImplSetSetAssociation;
import ru.jallezo.mdf.generator.impl.object.GenMMImplObjectRefAPI;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.impl.MDFListImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import vellavex.core.mm.container.MContainerImpl;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.Tag;
import org.eclipse.core.runtime.Assert;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.mof.impl.model.MOFAttributeImpl;
import vellavex.mdf.exception.InvisibleChildrenException;
import vellavex.mdf.mmregistry.IMDFMetamodelMetadata;
import ru.jallezo.mdf.generator.jmi.Constants;
import static ru.jallezo.mdf.generator.jmi.Constants.MDF_NOT_VISIBLE_OBJECT_PROXY;
import ru.jallezo.mdf.impl.MDFObjectImpl.CloneEnvironment;
import java.util.Iterator;
import javax.jmi.model.DataType;
import ru.jallezo.mdf.mof.MOF;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.util.Collections;
import java.util.Date;
import javax.jmi.model.EnumerationType;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.generator.NameUtil;
import vellavex.log.Log;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeMap;
import ru.jallezo.mdf.ext.MDFReuseUnit;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitBoundaryIntegrationOwner;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegration;
import ru.jallezo.mdf.ext.MDFReuseUnitCoreIntegrationOwner;
import javax.jmi.reflect.TypeMismatchException;
import ru.jallezo.mdf.impl.MDFBaseObjectImpl;
import ru.jallezo.mdf.impl.MDFRestrictedFeatureListWrapper;
import javax.jmi.model.PrimitiveType;
import javax.jmi.model.MofContainerElement;
import com.elredor.generalStore.model.MDFReuseUnitConstraintViolationException;
import java.io.ObjectOutputStream;
import javax.jmi.model.Classifier;
import javax.jmi.model.StructuralFeature;
import ru.jallezo.mdf.impl.MDFReference;
import java.io.ObjectInputStream;

/**
 * Generates the MDF implementation class for a given MOF class.
 */
public class GenMMImplObject extends GenMMInterfaceWriter {

    // accepts only types that are not the root of any container
    class NonRootTypesFilter implements GenMMInterfaceWriter.ITypesFilter {
        /**
         * Accepts a class only when the generator's root-class map gives it an empty collection,
         * that is, when it is root of no container; the map is expected to hold a collection for
         * every class passed in, as the result is used directly.
         */
        @Override
        public boolean shouldAddType(MofClass mc) {
            if (((Collection) GenMMImplObject.this._generator.getRootClassesToContainers().get(mc)).size() > 0) {
                return false;
            }
            return true;
        }
    }

    // rejects types whose container is contained in the given container
    class ContainedContainerTypesFilter implements GenMMInterfaceWriter.ITypesFilter {
        private MofContainer container;

        ContainedContainerTypesFilter(MofContainer container) {
            this.container = container;
        }

        @Override
        public boolean shouldAddType(MofClass mc) {
            // Only the first container from the class's root collection is tested: if it is listed
            // among the contained containers of the given container, the class is rejected.
            // Example: mc roots C1 then C2 and the container contains only C2, so C1 is tested and
            // mc is accepted. A null or empty root collection always accepts.
            Collection containers = (Collection) GenMMImplObject.this._generator.getRootClassesToContainers().get(mc);
            if (containers != null && containers.size() > 0
                    && container.getContainedMofContainers().contains(containers.iterator().next())) {
                return false;
            }
            return true;
        }
    }

    private static final boolean DEBUG = false;

    /**
     * The MOF class being generated; its supertypes, contents and tags drive every section, and
     * the helper generators are built around it.
     */
    public MofClass thisCls;

    /**
     * Opposite ends of every association end attached to a notImpl() class, i.e. the features this
     * class holds for its relations. Sorted by ModelElementComparator so generated members come
     * out in a stable order; collectInstanceFeatures fills it and then swaps in an unmodifiable
     * view.
     */
    protected Set<AssociationEnd>       instanceOtherEnds = new TreeSet<AssociationEnd>(new ModelElementComparator());
    /**
     * Non-derived, instance-level attributes without the INTERNAL tag from the notImpl() classes,
     * sorted and later frozen the same way as instanceOtherEnds; the cleanup, content, clone and
     * detach sections iterate it.
     */
    protected Set<Attribute> instanceAttributes = new TreeSet<Attribute>(new ModelElementComparator());

    // generators of grouped methods
    protected GenImplRefRefAssociation genRefRef  = null;
    /**
     * Each of these four receives every end and its opposite in generateNotImplStructure and in
     * the container sections, along with the composite ends of this class handed over at
     * construction.
     */
    protected GenImplSetSetAssociation genSetSet  = null;
    protected GenImplRefListAssociation genRefList = null;
    protected GenImplListSetAssociation genListSet = null;
    /**
     * Called once per notImpl() class from generateNotImplStructure to write that class's
     * interface methods.
     */
    protected GenImplInterface genImplInterface = null;
    
    /**
     * For each composite association end: the local containers that the opposite type, or the
     * first subtype found breadth-first, may belong to, paired with that type. Filled by
     * computeContainerPairs and read when writing updateMDFContainerOfRelatedObjects and
     * mdfUpdateMDFContainerFor.
     */
    private Map<AssociationEnd, Pair< List<MofContainer>, MofClass >> containerPairsByEnd;
    /**
     * Association ends from getTypedElements of thisCls and all its supertypes, in comparator
     * order of the classes; unmodifiable, and set in the constructor before computeContainerPairs
     * reads it.
     */
    private List<AssociationEnd> associationEnds;
    
    /**
     * When hasBehaviorHook is set, internalClone instantiates the behavior hook class that JMIUtil
     * names for this flag instead of this class, and copies its additional data.
     */
    private boolean behaviorHookFlag;
    private boolean hasBehaviorHook; 

	//the composite association ends of this class
	public List<AssociationEnd> _thisReuseAsssociationEnds;

    /**
     * True when thisCls is a MofFile; a class with no extended class then extends the base named
     * by property gen.name.impl.file rather than gen.name.impl.object.
     */
    private boolean fileImplMode;

    private boolean processed = false;

    private static int[] switchTable;
    
	/**
	 * Builds all state, then writes the whole file in one pass; the order of the generation calls
	 * below is the order of the members in the generated class, and the writer is closed even when
	 * a step throws.
	 */
	public GenMMImplObject(GenMM generator,
                           MofClass thisCls,
                           JMIUtil jmi,
                           boolean hasBehaviorHook,
                           boolean behaviorHookFlag) throws IOException, GGenException {
        // The output file is the class name of thisCls plus ".java", placed in the Java class
        // package of thisCls's container.
        super(generator, 
              jmi.javaClassPackage(container(thisCls)), 
              jmi.nameOfClass(getName(jmi, thisCls)) + ".java", 
              jmi);
        try {
          this.thisCls = thisCls;
          this.fileImplMode = this.thisCls instanceof MofFile;
          this.hasBehaviorHook = hasBehaviorHook;
          this.behaviorHookFlag = behaviorHookFlag;
          CommonState state  = new CommonState(generator, jmi, _charArray, _iterNum, _indentLevel);
          // GenMdfAPI receives instanceAttributes and instanceOtherEnds while they are still
          // empty; collectInstanceFeatures later adds to these same set objects before the fields
          // are replaced by unmodifiable views.
          GenMdfAPI   genMDF    = new GenMdfAPI(state, thisCls, instanceAttributes, instanceOtherEnds, false);
          GenMdfFileAPI   genMDFFile    = new GenMdfFileAPI(state, thisCls);
          GenAttributeAPI genAttr = new GenAttributeAPI(state, thisCls, ScopeKindEnum.INSTANCE_LEVEL);
          GenMDFReuseUnit genReuse= new GenMDFReuseUnit(state, thisCls);
          GenMMImplObjectRefAPI genRef = new GenMMImplObjectRefAPI(state, thisCls);
          // Must run before the four association generators below, which are constructed with
          // _thisReuseAsssociationEnds.
          collectCompositeEnds();
          genRefRef = new GenImplRefRefAssociation(state, thisCls, _thisReuseAsssociationEnds);
          genSetSet = new GenImplSetSetAssociation(state, thisCls, _thisReuseAsssociationEnds);
          genRefList = new GenImplRefListAssociation(state, thisCls, _thisReuseAsssociationEnds);
          genListSet = new GenImplListSetAssociation(state, thisCls, _thisReuseAsssociationEnds);
          genImplInterface = new GenImplInterface(state, thisCls);
          // associationEnds has to be set before computeContainerPairs, which iterates it;
          // collectInstanceFeatures runs before any section that reads instanceAttributes or
          // instanceOtherEnds.
          this.associationEnds = collectAssociationEnds();
          this.containerPairsByEnd = computeContainerPairs();
          collectInstanceFeatures();
          prolog();
              
          generateClassHeader();
          sblock();
          
          // Constructors come first; with container support handleMDFContainerCreation is written
          // among them.
          generateConstructors(this.thisCls, "");
  
          generateIsPossibleContainerRoot(this.thisCls);

          generateNotImplStructure();

          generateContainerSupport();

          generateContainerHelpers();
  
          generateCompositeContainerUpdates();

          generateGetElementContents();
  
          generateGetLoadedElementContents();
  
          generateGetInternalElementContents();

          generateContainsInvisibleElementContents();
          
          mdfGetInterfaceClass(thisCls);
          
          generateDetachModelReferences();
  
          generateInternalElementHandlers();
  
          generateCanBeElementAddedSwitch();

          generateCanBeElementRemovedSwitch();
          
          generateElementAddedSwitch();
  
          generateElementRemoved();

          generateElementSetAt();
          
          // The MDF API and attribute helpers write their members here, after the list switches
          // and before cleanup.
          genMDF.generate();
          genAttr.generate();
  
          generateCleanup();
  
          genRef.generate();
          
          genMDFFile.generate();

          genReuse.generate();
          
          genListSet.generateInternalGetOppositeCollection();
  
          generateMdfIsReuseable();
          generateMdfClone();
          
          generateCloneAttributes();
          generateCloneChildren();
          generateCloneSameContainer();          
          generateInternalCloneRelations();
          generateTaggedRelationCollectors();
          
          generateCollectMDFReferences();
          
          generateLinkedWithMethods();
          
          generateHasChildren();
          
          generateNeedsContextCopy();
          
          generateGetAttributes();
          
          generateSerialization();
              
          eblock();
        } finally {
            close();
        }
	}
	/**
	 * Only a class with supertypes gets these methods. The ends of thisCls and its supertypes are
	 * copied into a sorted set, and the ends that elementsByType lists for the notImpl() classes
	 * are removed from it.
	 */
	private void generateCompositeContainerUpdates() { 
		if (thisCls.getSupertypes().size() == 0){
			return;
		}
		Set<AssociationEnd> associationEndsW = new TreeSet <AssociationEnd>(new ModelElementComparator());
		associationEndsW.addAll(this.associationEnds);
		// drop the ends declared by the not implemented classes
		Set<MofClass> nis = notImpl();
		for (MofClass mc : nis){
            for (TypedElement element : (Collection<TypedElement>)_jmi.elementsByType(mc)) {
              if (element instanceof AssociationEnd) {
                  AssociationEnd _aend      = (AssociationEnd)element;
                  if (associationEndsW.contains(_aend)) {
                      associationEndsW.remove(_aend);
                  }
              }
         }
		}
		// Each remaining end whose opposite is composite gets an updateMDFContainerFor method,
		// written without a super call.
		for (AssociationEnd associationEnd : associationEndsW){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd(associationEnd);
			if (oppositeEnd.getAggregation() != AggregationKindEnum.COMPOSITE) continue ;
			this.genUpdateMDFContainerForAssociationEnd(associationEnd, oppositeEnd, false);
		
		}
	}
	/**
	 * Constructor over an existing CommonState: it sets thisCls and collects the instance
	 * features, but opens no file and writes nothing.
	 */
	public GenMMImplObject (CommonState state,
            MofClass thisCls) {
	super(state);
	this.thisCls = thisCls;
	
	collectInstanceFeatures();
	}

	/**
	 * Returns true if the opposite end of some association end of mc or its
	 * supertypes is a non-derived list.
	 * @param mc
	 * @return
	 */
    private boolean hasListEnd(MofClass mc) {
        // Scans utilNotImpl(mc, extendedClass(mc)) and stops at the first end whose association is
        // not derived and whose opposite is a list.
        for (MofClass mofClass : utilNotImpl(mc, extendedClass(mc))) {
            for (TypedElement element : (Collection<TypedElement>)_jmi.elementsByType(mofClass))  {
                if (element instanceof AssociationEnd) {
                    AssociationEnd aend = (AssociationEnd)element;
                    AssociationEnd oend = _jmi.oppositeEnd(aend);
                    if (!((Association) oend.getContainer()).isDerived() && _jmi.isList(oend)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	 /**
	 * Generates the elementSetAt switch over the list collections.
     */
    private void generateElementSetAt() {
        // No elementSetAt override is written for a class without such a list end.
        if (!hasListEnd(thisCls)) {
            return;
        }
        line("public void elementSetAt(" +
        		MDFListImpl.class.getCanonicalName() + " list, int collectionId, int position, Object removed, Object added)");
        sblock();
        line("switch(collectionId)"); 
        sblock();
        // Maps each collection id that already has a case to its element; Java rejects duplicate
        // case labels in one switch, so a repeated id produces only a comment line. The attribute
        // loop sits inside the class loop, so for every notImpl() class after the first, the
        // attribute ids are already present and are skipped this way.
        Map m = new HashMap ();
        for (MofClass mc: notImpl()){
            for (TypedElement element : (Collection<TypedElement>)_jmi.elementsByType(mc)) {
                if (element instanceof AssociationEnd) {
                    AssociationEnd aend = (AssociationEnd)element;
                    AssociationEnd oend = _jmi.oppositeEnd(aend);
                    if (!((Association) oend.getContainer()).isDerived() && _jmi.isList(oend)) {
                    	String collectionId = _jmi.genCollectionId(oend);
                    	if (m.get(collectionId) == null){
                    		m.put(collectionId, oend);
                    		elementSetAtCase(aend, oend);
                    	} else {
                            line("// ignore elementSetAtCase30 for "+collectionId);
                    	}
                    }
                }
            }
            // Attributes come from thisCls's own contents, not from mc, and only list-valued ones
            // get a set-at case.
            for (Object element : thisCls.getContents()) {
                if (element instanceof Attribute) {
                    Attribute attr = (Attribute)element;
                    if (_jmi.isList(attr)){
                    	String collectionId = _jmi.genCollectionId(element);
                    	if (m.get(collectionId) == null){
                    		m.put(collectionId, attr);
                    		elementSetAtAttributeCase(attr);
                    	} else {
                            line("// ignore elementSetAtCase31 for "+collectionId);
                    	}
                    }
                }
            }
        }
        // The default branch delegates to super only when a notImpl() class other than thisCls has
        // a list end; otherwise an id that is not listed falls out of the switch and nothing
        // happens.
        boolean defaultNeeded = false;
        Set<MofClass> mcSet = notImpl();
        mcSet.remove(thisCls);
        for (MofClass mc : mcSet) {
            if (hasListEnd(mc)){
                defaultNeeded = true;
                break;
            }
        }
        if(defaultNeeded)
            line("default: super.elementSetAt(list, collectionId, position, removed, added);");
        eblock();
        eblock();
    }    
    
	/**
	 * Collects the public, instance-level operations declared directly in cl and hands them to
	 * GenImplOperation, which writes through a fresh CommonState built from the same buffer and
	 * indent fields.
	 */
	private void generateOperations(MofClass cl) throws IOException {
		Collection operations = new ArrayList();
        for (Object element : cl.getContents()) {
			if (element instanceof Operation){
				Operation op = (Operation)element;
				if( op.getVisibility() == VisibilityKindEnum.PUBLIC_VIS
						&&
					op.getScope() == ScopeKindEnum.INSTANCE_LEVEL){
					operations.add(op);
				}
			}
        }
        CommonState state  = new CommonState(getGenerator(), _jmi, _charArray, _iterNum, _indentLevel);
        GenImplOperation genImplOperation = new GenImplOperation(state, operations);
        genImplOperation.generate();
		
	}

	/**
	 * Writes mdfGetInterfaceClass returning the class literal of mcls's interface, qualified with
	 * the Java interface package of mcls's container.
	 */
	public void mdfGetInterfaceClass(MofClass mcls) {
        line("public Class mdfGetInterfaceClass()");
        sblock();
        line("return "+ _jmi.javaInterfacePackage(container(mcls)) + "."  + _jmi.nameOfInterface(mcls) +".class;");
        eblock();
	}
	
  /**
   * Creates constructor in any case <br>
   * and <br>
   * Generates constructor passing container in case of
   * if jmi generate container support option is on and class is not abstract 
   * @param cls
   * @param afterName
   */
  @Override
  public void generateConstructors(ModelElement cls, String afterName) {
	    if( _jmi.isGenerateContainerSupport() ){
	    	generateContainerConstructors(cls, afterName);
	    }
	      // The public (r) constructor also runs the auto-value setup, while the protected (r,
	      // uuid, xmiid) constructor below only passes its arguments to super; both names get
	      // afterName appended through nameOfClass.
	      line("public " + _jmi.nameOfClass(name(cls), afterName) + "(" +
	      		MDFOutermostPackageImpl.class.getCanonicalName() +" r)");
		  sblock();
		  line("super(r);");
		  generateAutoValueSetup();
		  eblock();
		  
		  line("protected " + _jmi.nameOfClass(name(cls), afterName) + "(" +
		      		MDFOutermostPackageImpl.class.getCanonicalName() +" r, String uuid, String xmiid)");
		      sblock();
		  line("super(r,uuid,xmiid);");
		  eblock();
		  
		  // handleMDFContainerCreation is written after both plain constructors, and only with
		  // container support.
		  if( _jmi.isGenerateContainerSupport() ){
			  generateContainerCreation(cls);
		  }
	

    }

	/**
	 * Generates handleMDFContainerCreation for a non abstract class that is
	 * the root of at least one container.
	 * @param root
	 */
	private void generateContainerCreation(ModelElement root){
		if (!(root instanceof MofClass))
			return;
		MofClass cls = (MofClass)root;
		if (cls.isAbstract())
			return;
		// The generator's map must hold a collection for cls. With more than one container an
		// error is recorded, but generation goes on with the first container the iterator returns;
		// e.g. roots A then B give a method naming A.
		Collection containers = (Collection) this._generator.getRootClassesToContainers().get(cls);
		String fullQualifiedInterfaceName = _jmi.getFullQualifiedInterfaceName((MofClass)root);
		if( containers.size() > 0 ){
			if( containers.size() > 1 ){
				List containersNames =  new ArrayList(containers.size());
				for (Object container : containers) {
					MofContainer mofContainer = (MofContainer) container;
					containersNames.add(mofContainer.getName());
				}
				_generator.addError("class {0} can be root of multiple containers: {1}",cls.getName(), containersNames );
			}
			MofContainer mofContainer = (MofContainer)containers.iterator().next();
			line("// will be called by the constructor of MDFObjectImpl");
			
			line("protected void handleMDFContainerCreation(" +
					MDFOutermostPackageImpl.class.getCanonicalName() + " r, "
					+MContainerType.class.getCanonicalName()+"<?>" +" containerType," +
 					" boolean createContainer, String contextUUID)");
			sblock();
			// The emitted method does nothing when createContainer is false.
			sif("!createContainer");
			line("return;");
			eif();
          // With the MODEL_ROOT tag a new container type is always created, marked as model root,
          // named and given a container instance whose UUID is contextUUID or a freshly created
          // one, so a model root always ends up in a container instance.
          if (_generator.hasTag(cls, MDFTag.MODEL_ROOT, true)) {
               // since this is a model root, we should set this
               // into being its own container.
               line(MContainerTypeImpl.class.getCanonicalName()+"<"+fullQualifiedInterfaceName + ">"
                    + " mofContainerType = new "
                    + MContainerTypeImpl.class.getCanonicalName() + "<"+fullQualifiedInterfaceName + ">"
                    + "(" + fullQualifiedInterfaceName + ".class, r);");
               line("mofContainerType.mdfSetModelRootContainer(true);");
               // generate the UUID
               sif("contextUUID == null");
               line("contextUUID = "+UUIDFactory.class.getCanonicalName()+".createUUID();");
               eif();
               generateSetContainerName(mofContainer);
               generateContainerInstance(fullQualifiedInterfaceName);            
          } else {
               // Otherwise the passed containerType is reused, cast to this interface, or a new
               // type is created when it is null. With a contextUUID the object goes into a new
               // instance of that type; without one, the type itself takes this object as root and
               // element and becomes _mdfContainer.
               line(MContainerType.class.getCanonicalName() +"<"+fullQualifiedInterfaceName+">"
                   + " mofContainerType = containerType != null ? containerType.castTo("+fullQualifiedInterfaceName+".class) : " 
                   + "new " + MContainerTypeImpl.class.getCanonicalName()+"<"+fullQualifiedInterfaceName+">"
                   + "(" + fullQualifiedInterfaceName + ".class, r);");
               generateSetContainerName(mofContainer);
               sif("contextUUID != null");
               generateContainerInstance(fullQualifiedInterfaceName);
               pelse();
               line("mofContainerType.mdfSetRoot(this);");
               line("mofContainerType.mdfAddContainedElement(this);");
               line("_mdfContainer = mofContainerType;");
               eif();
                  
          } 
          // Both branches end by registering the container type with the outermost package r.
          line("r.addReusableContainer(mofContainerType);");
			eblock();
		} 
	}
    /**
     * The emitted statements use mofContainerType, contextUUID and r, so they only compile inside
     * handleMDFContainerCreation. The new instance gets contextUUID, takes this as root and
     * element, is registered with r as a reused container, and becomes _mdfContainer in place of
     * the type.
     */
    private void generateContainerInstance(String fullQualifiedInterfaceName) {
        line(MContainerInstance.class.getCanonicalName()+"<"+fullQualifiedInterfaceName + ">"
             + " mofContainerInstance = mofContainerType.mdfNewInstance();");
        line("mofContainerInstance.setUUID(contextUUID);");
        line("mofContainerInstance.mdfSetRoot(this);");
        line("mofContainerInstance.mdfAddContainedElement(this);");
        line("r.addReusedContainer(mofContainerInstance);");
        line("_mdfContainer = mofContainerInstance;");
    }
    private void generateSetContainerName(MofContainer container) {
        // The MOF container's name is written as a string literal;
        // mdfIsPossibleElementOfMDFContainer and the container name checks compare against the
        // same names.
        line("mofContainerType.mdfSetName(\"" + container.getName() + "\");");
    }

    /**
     * The (r, mdfContainer) constructor runs super(r) first; if that left this object in a
     * container, it is removed from it before joining mdfContainer, so afterwards it is an element
     * of mdfContainer and no longer of the earlier one.
     */
    private void generateContainerConstructors(ModelElement cls, String afterName) {
        line("// generated by "+getClass().getSimpleName()+"#generateConstructors");
        line("public " + _jmi.nameOfClass(name(cls), afterName) + "(" +
                MDFOutermostPackageImpl.class.getCanonicalName() +" r, " +
                MContainer.class.getCanonicalName()+" mdfContainer)");
        sblock();
        line("super(r);");
        sif("_mdfContainer != null");
        line("_mdfContainer.mdfRemoveContainedElement(this);");
        eif();
        line("_mdfContainer = mdfContainer;");
        line("_mdfContainer.mdfAddContainedElement(this);");
        eblock();
        line("public " + _jmi.nameOfClass(name(cls), afterName) + "(" +
                MDFOutermostPackageImpl.class.getCanonicalName() +" r, " +
                MContainerType.class.getCanonicalName()+"<?> containerType," +
                " boolean createContainer, String contextUUID)");
        sblock();
        // The (r, containerType, createContainer, contextUUID) constructor forwards to super,
        // whose constructor calls handleMDFContainerCreation as the line written above that method
        // states, and then runs the auto-value setup.
        line("super(r, containerType, createContainer, contextUUID);");
        generateAutoValueSetup();
        eblock();
    }

    /**
     * Writes the public mdfClone overloads, mdfCloneForReusage and internalClone. The overloads
     * only narrow the return type to this interface by casting super's result. internalClone makes
     * the new object, sets its identity and container, records it in the clone maps and copies
     * attributes.
     */
    private void generateMdfClone() {

        String classi = _jmi.getFullQualifiedInterfaceName(thisCls);
        line("public " + classi + " mdfClone(boolean withAttributes, boolean withChildren, boolean withSameContainer, boolean copyExternalRelations, boolean preserveElementUUIDs, " + MContainer.class.getCanonicalName() + "<?> containerToLinkWith, " + MDFOutermostPackage.class.getCanonicalName() + " destinationOutermostPackage)");
        sblock();
        // The (String) null cast picks the overload with a String revision: a bare null would
        // match both the String and the IRevisionIncrementor parameter, and the call would be
        // ambiguous.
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
        // For a class tagged RU_AGGREGATION_CONTAINER, the emitted reuse clone throws
        // UnsupportedOperationException unless the repository runs with
        // ignore-disabled-reuse-by-branching.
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

        // An abstract class gets an internalClone that only throws; the block is closed here and
        // nothing else of internalClone is written.
        if (thisCls.isAbstract()) {
            line("throw new " + UnsupportedOperationException.class.getCanonicalName() + "(\"no cloning supported in abstract class\");");
            eblock();
            return;
        }
        // Within the same outermost package with preserved UUIDs, an object that is not reusable
        // throws, unless the repository ignore flag is on, in which case forceCheckout is set and
        // the clone is later put into the branch-requiring set. Each path that does not throw runs
        // logArtifactReused.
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
        // The behavior hook class, built from JMIUtil's package and name for behaviorHookFlag, is
        // instantiated when hasBehaviorHook is set; otherwise this generated class is.
        if (hasBehaviorHook) {
            classname = _jmi.getPackageOfBehaviorHookClass(thisCls, behaviorHookFlag) + "." + _jmi.getNameOfBehaviorHookClass(thisCls, behaviorHookFlag);
        } else {
            classname = _jmi.nameOfClass(name(thisCls), "");
        }

        line(classname + " result;");
        // The clone keeps the source's version id when UUIDs are preserved and gets a new UUID
        // otherwise; with container support this value may still be replaced by the container
        // type's UUID further down.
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

            // Only a clone of a container root creates a container. Its type is shared with the
            // source when UUIDs are preserved and cloned otherwise. For a foreign destination, a
            // new type for the same root type is made in the destination package with the clone's
            // uuid, and revision and branch are copied when UUIDs are preserved.
            line("boolean createContainer = this.mdfGetMDFContainer() != null && this.mdfGetMDFContainer().mdfGetRoot() == this;");

            sif("createContainer");
            sif("cloneEnvironment._preserveElementUUIDs");
            line("containerType = this.mdfGetMDFContainer() != null ? this.mdfGetMDFContainer().mdfGetContainerType() : null;");

            pelse();
            line("containerType = this.mdfGetMDFContainer() != null && this.mdfGetMDFContainer().mdfGetContainerType() != null ? this.mdfGetMDFContainer().mdfGetContainerType().clone(): null;");
            line();
            eif();

            eif();
            sif("containerType != null && cloneEnvironment._foreignDestinationOutermostPackage");
            line("containerType = new " + MContainerTypeImpl.class.getCanonicalName() + "(containerType.mdfGetRootType()," + "cloneEnvironment._destinationOutermostPackage);");
            line("containerType.setUUID(uuid);");
            sif("cloneEnvironment._preserveElementUUIDs");
            line("containerType.mdfSetRevision(this.mdfGetRevision());");
            line("containerType.mdfSetBranch(this.mdfGetBranch());");
            eif();
            eif();

            // After internalHandleRevisionBranchWhileCloning, a non-null type dictates the uuid,
            // so the root clone takes its container type's UUID.
            line("containerType = internalHandleRevisionBranchWhileCloning(containerType,cloneEnvironment,uuid);");

            sif("containerType != null");
            line("uuid = containerType.getUUID();");
            eif();


            // A container instance is created when the environment asks for instances or the
            // source sits in an instance. Its contextUUID is the source container's UUID only for
            // a foreign destination with _preserveContextUUID; otherwise it is a new UUID.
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
            // Synchronization of the clone's container is switched off here; this method does not
            // switch it back on.
            sif("result.mdfGetMDFContainer() != null");
            line("((" + MContainerImpl.class.getCanonicalName() + "<?>) result.mdfGetMDFContainer()).deactivateSynchronization();");
            eif();

        }

        // An XMI id is only set when the source has one: it is copied for a foreign destination
        // with _preserveXMIIDs and freshly generated otherwise.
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


        // Both maps are filled before attributes are copied. cloneChildren finds existing clones
        // through _originalToClone, and internalCloneRelations looks up each clone's destination
        // there, so these entries must exist before those run.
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
     * Written only with container support and a REUSEABLE tag. The tag must carry exactly one
     * value, checked by Assert, and Boolean.valueOf turns it into the constant returned: "true" in
     * any case gives true, and any other text, such as "yes", gives false.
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

    private void generateCloneAttributes() {

        // Writes cloneAttributes(destination, cloneEnvironment). Volatile attributes are skipped.
        // Configuration attributes are sorted into three groups by tag,
        // DENY_ATTRIBUTE_COPY_CONTEXT checked before FORCE_ATTRIBUTE_COPY_CONTEXT, and copied
        // under their own conditions after all other attributes. Every other attribute is copied
        // unconditionally unless an auto-value tag adds a guard, and super.cloneAttributes runs
        // last.
        line("protected void cloneAttributes(" + _jmi.nameOfClass(name(thisCls), "") + " destination," + MDFObjectImpl.CloneEnvironment.class.getCanonicalName() + " cloneEnvironment)");
        sblock();

        // Zuerst alle Attribute rausrechnen KONFIGURATION
        Set<Attribute> attributesContextCopy = new TreeSet<Attribute>(new ModelElementComparator());
        Set<Attribute> attributesDenyContextCopy = new TreeSet<Attribute>(new ModelElementComparator());
        Set<Attribute> attributesForceContextCopy = new TreeSet<Attribute>(new ModelElementComparator());


        for (Attribute attribute : instanceAttributes) {

            // The cast requires every attribute here to be a MOFAttributeImpl.
            if (((MOFAttributeImpl) attribute).isVolatile()) {
                continue;
            }

            if (attribute.getAttributeKind() == AttributeKindEnum.CONFIGURATION_ATTRIBUTE
                    || attribute.getAttributeKind() == AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE) {

                if (_generator.hasTag(attribute, MDFTag.DENY_ATTRIBUTE_COPY_CONTEXT)) {
                    attributesDenyContextCopy.add(attribute);
                } else if (_generator.hasTag(attribute, MDFTag.FORCE_ATTRIBUTE_COPY_CONTEXT)) {
                    attributesForceContextCopy.add(attribute);
                } else {
                    attributesContextCopy.add(attribute);
                }
                continue;
            }
            // Example: an attribute tagged AUTO_VALUE_CREATION is copied only when
            // _preserveAutoValues is set, and one tagged AUTO_VALUE_ID only when UUIDs or auto
            // values are preserved. With both tags the two conditions nest and must both hold, and
            // the guards are closed in reverse order of opening.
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
            // result (for a multi-valued attribute, a fill of destination's list).
            line(cloneAttributeStatement(attribute));

            if (_generator.hasTag(attribute, MDFTag.AUTO_VALUE_ID)) {
                eif();
            }
            if (needsAutoValuePreservationCheck) {
                eif();
            }
        }
        // Jetzt die Attribute-Kontextspezifisch KOPIEREN
        line("//handle configuration-attributes");

        // Untagged configuration attributes share one guard and are copied only when
        // _copyContextAttributes is set. Inside it, an AUTO_VALUE_ID attribute is copied only when
        // _preserveElementUUIDs is false.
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
                line(cloneAttributeStatement(attribute));

                if (_generator.hasTag(attribute, MDFTag.AUTO_VALUE_ID)) {
                    eif();
                }

                if (needsAutoValuePreservationCheck) {
                    eif();
                }
            }
            eif();
        }

        // A force-tagged attribute is copied when context attributes are copied or the environment
        // considers the force tag; each such attribute gets its own guard.
        if (!attributesForceContextCopy.isEmpty()) {
            for (Attribute attribute : attributesForceContextCopy) {
                sif("cloneEnvironment._copyContextAttributes || cloneEnvironment._considerForceAttributeCopyContext");
                line("// " + attribute.getName() + " Tags: " + MDFTag.FORCE_ATTRIBUTE_COPY_CONTEXT.getTagName());
                line(cloneAttributeStatement(attribute));
                eif();
            }
        }

        // A deny-tagged attribute is copied only when context attributes are copied and the
        // environment does not consider the deny tag, so with _considerDenyAttributeCopyContext
        // set it is never copied.
        if (!attributesDenyContextCopy.isEmpty()) {
            for (Attribute attribute : attributesDenyContextCopy) {
                sif("!cloneEnvironment._considerDenyAttributeCopyContext && cloneEnvironment._copyContextAttributes");
                line("// " + attribute.getName() + " Tags: " + MDFTag.DENY_ATTRIBUTE_COPY_CONTEXT.getTagName());
                line(cloneAttributeStatement(attribute));
                eif();
            }
        }

        line("super.cloneAttributes(destination,cloneEnvironment);");

        eblock();

    }

    /**
     * The statement that copies attribute to destination: a single value through its setter; a
     * multi-valued attribute has no setter, its values are brought into the destination's list.
     */
    private String cloneAttributeStatement(Attribute attribute) {
        if (_jmi.isMultiple(attribute)) {
            return "collectionSetting(destination." + _jmi.getter(_jmi.genName(attribute)) + ", " + _jmi.accessor(attribute) + ");";
        }
        return "destination." + _jmi.mutator(attribute, _jmi.accessor(attribute)) + ";";
    }

   /**
    * generates the method cloneChildren for the specified class
    *
    * @throws GGenException
    */
   private void generateCloneChildren() throws GGenException
      {
      line("@Override");
      line("public void cloneChildren(" + CloneEnvironment.class.getCanonicalName() + " cloneEnvironment, " + MDFObject.class.getCanonicalName() + " target)");
      sblock();

      //if the current class extends another class one must clone the children of the superclass
      if (_jmi.isImplHierarchieEnabled())
         if (extendedClass(thisCls) != null)
            line("super.cloneChildren(cloneEnvironment, target);");

      // The destination is cast to this generated class so that the children's feature accessors
      // are available.
      line(_jmi.nameOfClass(name(thisCls), "") + " destination = (" + _jmi.nameOfClass(name(thisCls), "") + ") target;");

      //clone the children
      Set<MofClass> inheritedMofClasses = notImpl();
      // For each composite end attached to a notImpl() class, the children are held in the
      // opposite end's field, and a null field skips the end at run time. Non-composite relations
      // are left to internalCloneRelations.
      for (MofClass mc : inheritedMofClasses)
         for (TypedElement el : (Collection<TypedElement>) _jmi.elementsByType(mc))
            if (el instanceof AssociationEnd)
               {
               AssociationEnd ae = (AssociationEnd) el;
               if (ae.getAggregation() == AggregationKindEnum.COMPOSITE)
                  {
                  AssociationEnd aeOpposite = _jmi.oppositeEnd(ae);

                  sif(vnameInternalValue(aeOpposite) + " != null");
                     {
                     if (_jmi.isMulti(aeOpposite))
                        {
                        // The visibility check runs before any child is cloned, so a list holding
                        // an invisible element throws InvisibleChildrenException without cloning
                        // any of it.
                        sif("((" + MDFListImpl.class.getCanonicalName() + ")" + vnameValue(aeOpposite) + ").containsInvisibleElements()");
                           line("throw new " + InvisibleChildrenException.class.getCanonicalName() + "(this);");
                        eif();

                        // Iterates over an array snapshot of the children. For each child an
                        // existing clone from _originalToClone is reused; otherwise one is made,
                        // possibly with an adjusted environment.
                        line("for(Object element : " + vnameValue(aeOpposite) + ".toArray())");
                        sblock();
                           line(MDFObjectImpl.class.getCanonicalName() + " mdfObjectToClone = " + "(" + MDFObjectImpl.class.getCanonicalName() + ") element;");
                           line(CloneEnvironment.class.getCanonicalName() + " localCloneEnvironment = cloneEnvironment;");
                           line("boolean preserveElementUUIDs = localCloneEnvironment._preserveElementUUIDs;");

                           String targetType = _jmi.getFullQualifiedInterfaceName((MofClass) aeOpposite.getType());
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

                              line("clone = (" + targetType + ")mdfObjectToClone.internalClone(localCloneEnvironment);");

                              // if the root element is reused, the reuse behavior needs to be conducted on the cloned object as well
                              sif("mdfObjectToClone.mdfIsMDFContainerRoot() && mdfObjectToClone.mdfGetMDFContainer().mdfGetLocalReuseSequence() > -1");
                                 line("((" + MDFObjectImpl.class.getCanonicalName() + ")clone).mdfChangeLocalReuseSequence(mdfObjectToClone.mdfGetMDFContainer().mdfGetLocalReuseSequence());");
                              eif();
                           eif();

                           // only clone children composite-tree if the clone did not exist
                           line("destination." + _jmi.getter(_jmi.genName(aeOpposite)) + ".add(clone);");

                           // Recursion happens only for a clone made here and only with
                           // _withChildren. Afterwards, the preserveElementUUIDs value saved
                           // before this child is put back on the local environment, since the
                           // context-copy check may have cleared it.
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
                           line("throw new " + InvisibleChildrenException.class.getCanonicalName() + "(this);");
                        eif();

                        String aImplType = _jmi.implType(aeOpposite.getType());
                        line(aImplType + " mdfObjectToClone = " + "(" + aImplType + ") "
                               + vnameValue(aeOpposite) + ";");

                        // Without container support the environment is passed on unchanged; with
                        // it, a child in another container gets a cloned environment as in the
                        // list case. Unlike the list case, no context-copy or reuse-sequence
                        // handling is written for a single child.
                        if (!_jmi.isGenerateContainerSupport())
                           {

                           String targetType = _jmi.getFullQualifiedInterfaceName((MofClass) aeOpposite.getType());
                           line(targetType + " clone = " + "(" + targetType + ")" + " cloneEnvironment._originalToClone.get(mdfObjectToClone);");
                           line("boolean isCloneExisting = true;");
                           sif("clone == null");
                              line("isCloneExisting = false;");
                              line(" clone = (" + targetType + ") mdfObjectToClone.internalClone(cloneEnvironment);");
                           eif();

                           // A single child is linked through the setter rather than by adding to
                           // a list.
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
      // Written only with container support: an empty protected cloneSameContainer hook, which
      // internalClone calls when _withSameContainer is set.
      if (_jmi.isGenerateContainerSupport())
         {

         line("protected void cloneSameContainer(" + CloneEnvironment.class.getCanonicalName() + " cloneEnvironment, " + _jmi.nameOfClass(name(thisCls), "") + " destination)");
         sblock();
         eblock();

         }
      }

   private void generateInternalCloneRelations() throws GGenException
      {
      // Writes internalCloneRelations, which runs once clones exist. It starts with super, looks
      // up this object's clone in _originalToClone, and then handles every non-composite
      // association of the notImpl() classes; composite ones belong to cloneChildren.
      line("public void internalCloneRelations(" + CloneEnvironment.class.getCanonicalName() +
            " cloneEnvironment)");
      sblock();

      //if the current class extends another class one must clone the relations of the superclass
      if (extendedClass(thisCls) != null)
         line("super.internalCloneRelations(cloneEnvironment);");

      String name = _jmi.nameOfClass(name(thisCls), "");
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

               boolean isCompositeTree = (ae.getAggregation() == AggregationKindEnum.COMPOSITE || opposite.getAggregation() == AggregationKindEnum.COMPOSITE);
               if (isCompositeTree)
                  {
                  continue;
                  }

               // Example: ae with multiplicity one and a many opposite gives true; ae many with a
               // single opposite gives false; both many with ae ordered gives false; both many and
               // unordered gives true. When false, only the clone on the other side makes the
               // link.
               boolean sourceSingle = _jmi.isSingle(ae);
               boolean targetSingle = _jmi.isSingle(opposite);
               boolean isOrdered = _jmi.isOrdered(ae);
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

               // The opposite field holds this object's partners; a null field writes nothing for
               // this end.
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


   /**
    * Writes relation copying for a single partner. A partner without a clone is linked only when
    * the copy conditions hold and the environment neither only fills open associations nor ignores
    * the relation; otherwise, with _fillOpenAssociationsSet, the end is recorded as open. If the
    * partner was cloned, the clone is set when createSourceRelationSide is true.
    */
   protected void internalGenCloneRelationSingle(AssociationEnd ae, AssociationEnd aeOpposite, String targetType, boolean createSourceRelationSide)
      {
      line("Object element = this." + _jmi.getter(_jmi.genName(aeOpposite)) + ";");
      line(MDFObject.class.getCanonicalName() + " clone = cloneEnvironment._originalToClone.get(element);");

      sif("clone == null");
         line(IMDFMetamodelMetadata.class.getCanonicalName() + ".DomainMetaClassType sourceType = this.getDomainMetaClassType();");
         line(IMDFMetamodelMetadata.class.getCanonicalName() + ".DomainMetaClassType targetType = ((" + MDFObjectImpl.class.getCanonicalName() + ")element).getDomainMetaClassType();");

         // The conditions are joined with ||, and && binds tighter, so each alternative is enough
         // on its own. Example for a TYPE_OF end: "!foreign && copyExternal && relevant(...) ||
         // _copyIsTypeOfRelations || mdfIsCloneExternalRelationIfTargetNeedsNoLock(...)", which is
         // true whenever _copyIsTypeOfRelations is set.
         String copyConditions = "!cloneEnvironment._foreignDestinationOutermostPackage && cloneEnvironment._copyExternalRelations && relevantForCopyExternalRelations(sourceType, targetType)";
         if (_generator.hasTag(aeOpposite, MDFTag.TYPE_OF))
            copyConditions += " || cloneEnvironment._copyIsTypeOfRelations";
         else
            copyConditions += "|| isRelationHandledLikeTypeOfForCloneAndSync(element," + "\"" + _jmi.getName(aeOpposite) + "\"" + ")";
         if (_generator.hasTag(aeOpposite, MDFTag.FORCE_COPY_CONTEXT))
            copyConditions += " || cloneEnvironment._considerForceCopyContext";
         copyConditions += " || mdfIsCloneExternalRelationIfTargetNeedsNoLock(" + _jmi.getRelationInfoFullyQualified(ae, aeOpposite) +
               ", cloneEnvironment," + _jmi.getConstantFullyQualified(ae, aeOpposite) + ", sourceType, targetType)";
         sif(copyConditions);
            sif("!cloneEnvironment._onlyFillOpenAssociationSet && !cloneEnvironment.ignoreExternalRelation(" + _jmi.getConstantFullyQualified(ae, aeOpposite) + ")");
               //The current relation points to an object that is not located within the current metamodel-package
               //In this case no objects below (in composite relations) of the linked object are cloned
               sif("cloneEnvironment._foreignDestinationOutermostPackage");
                  line("clone = ((" + MDFObjectImpl.class.getCanonicalName() + ") element).internalCloneCompositeTree(cloneEnvironment);");
                  line("destination." + _jmi.setterName(_jmi.genName(aeOpposite)) + "((" + targetType + ") clone);");
               pelse();
                  // For ae with multiplicity one, the same-package case writes only a comment and
                  // makes no link; otherwise the destination is linked to the uncloned partner
                  // itself.
                  if (_jmi.isSingle(ae))
                     {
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
      pelse();
         if (createSourceRelationSide)
            line("destination." + _jmi.setterName(_jmi.genName(aeOpposite)) + "((" + targetType + ") clone);");
         else
            line("//relation will be set from other side to ensure order");
      eif();
      }

   /**
    * Does the same as the single variant, run per partner over the opposite list. For ends tagged
    * RU_CORE_AGGREGATION or RU_BOUNDARY_AGGREGATION, the copy branch is additionally wrapped in a
    * check of repository.isExecWithIgnoreDisabledReuseByBranching().
    */
   protected void internalGenCloneRelationMulti(AssociationEnd ae, AssociationEnd aeOpposite, String targetType, boolean createSourceRelationSide) throws GGenException
      {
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
                  line("destination." + _jmi.getter(_jmi.genName(aeOpposite)) + ".add((" + targetType + ") clone);");
               pelse();
                  // As in the single variant, ae with multiplicity one makes no link to an
                  // uncloned partner in the same package.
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
      // Written only with container support: mdfIsPossibleMDFContainerRoot returns true when the
      // class is root of at least one container. More than one container is recorded as an error,
      // but the method still returns true.
      if (_jmi.isGenerateContainerSupport())
         {

         line("public boolean mdfIsPossibleMDFContainerRoot()");
         sblock();
         Collection<MofContainer> mofContainer = (Collection<MofContainer>) _generator.getRootClassesToContainers().get(mc);
         if (mofContainer.size() == 0)
            line("return false;");
         else
            {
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

   /**
    * Writes mdfReplaceData, which after super moves data from srcarg into this object for each
    * class of the set. A class is applied when srcarg is of its type and base is assignable to it.
    * Non-internal, instance-level, non-volatile attributes and the attached ends are taken one by
    * one from the source.
    */
   private void generateMdfReplaceData(Set classes) {
      line("public void mdfReplaceData( "+MDFObject.class.getCanonicalName()+" srcarg, Class base)");
      sblock();
      line("super.mdfReplaceData(srcarg, base);");
      for (Iterator i = classes.iterator(); i.hasNext(); ) {
          MofClass mc = (MofClass)i.next();
          sif("srcarg instanceof "+_jmi.type(mc)+" && "+_jmi.type(mc)+".class.isAssignableFrom(base)");
          line(_jmi.implType(mc)+" src = ("+_jmi.implType(mc)+")srcarg;");
          for( Iterator ai = MOF.getAttributes( mc, false ).iterator(); ai.hasNext(); ) {
              Attribute attribute = (Attribute)ai.next();
              if( _generator.hasTag( attribute, MDFTag.INTERNAL ))
                  continue;
              if (ScopeKindEnum.CLASSIFIER_LEVEL == attribute.getScope())
                 continue;
              if (((MOFAttributeImpl)attribute).isVolatile())
                 continue;
              // A multi-valued attribute is copied into a new List or Set, the source collection
              // is cleared, and the copy is applied with collectionSetting. A single data value is
              // copied as is; a single class-typed value is read, nulled on the source, and then
              // set here.
              if( attribute.getType() instanceof DataType ) {
                  if( _jmi.isMultiple( attribute )) {
                     sblock();
                     if( _jmi.isList( attribute ))
                        line("List c = new ArrayList( src."+_jmi.accessor( attribute )+" );" );
                     else 
                        line("Set c = new HashSet( src."+_jmi.accessor( attribute )+" );" );
                     line("src."+_jmi.accessor( attribute )+".clear();" );
                     line("collectionSetting(" + _jmi.getter(_jmi.genName(attribute))+ ", c);" );
                     eblock();
                  } else 
                  line( _jmi.mutator( attribute, "src."+_jmi.accessor( attribute ) )+";");
               }
               if( attribute.getType() instanceof MofClass ) {
                  if( _jmi.isMultiple( attribute )) {
                     sblock();
                     if( _jmi.isList( attribute ))
                        line("List c = new ArrayList( src."+_jmi.accessor( attribute )+" );" );
                     else 
                        line("Set c = new HashSet( src."+_jmi.accessor( attribute )+" );" );
                     line("src."+_jmi.accessor( attribute )+".clear();" );
                     line("collectionSetting(" + _jmi.getter(_jmi.genName(attribute))+", c); // check if OK");
                     eblock();
                  } else {
                     String type = _jmi.type( attribute.getType());
                     sblock();
                     line(type+" c = src."+_jmi.accessor( attribute )+";");
                     sif("c != null");
                     line("src."+_jmi.mutator( attribute, "("+type+")null" )+";");
                     line("this."+_jmi.mutator( attribute, "c" )+";");
                     eif();
                     eblock();
                  }
               }
           }
           for( Iterator n = MOF.getAttachedEnds( mc, false ).iterator(); n.hasNext();) {
              AssociationEnd end = (AssociationEnd) n.next();
              AssociationEnd opend = _jmi.oppositeEnd( end );
              _jmi.implType(end.getType() );
              String type = _jmi.implType( opend.getType() );
              // For an ordered end with a multi-valued opposite, each partner c has src replaced
              // by this at the same index of c's list, so this object takes src's place in the
              // order; e.g. src at index 2 of c becomes this at index 2. Other ends are moved the
              // same way as attributes.
              if( _jmi.isOrdered( end )) {
                  if( _jmi.isMultiple( opend )) {
                     sforeach("src."+_jmi.getter(_jmi.genName(opend))+".toArray()", type, "c");
                     line("int pos = c."+_jmi.getter(_jmi.genName( end ))+".indexOf(src);" );
                     line("c."+_jmi.getter(_jmi.genName( end ))+".remove(pos);" );
                     line("c."+_jmi.getter(_jmi.genName( end ))+".add( pos, this );" );
                     eforeach();
                  } else {
                     sblock();
                     line(_jmi.type(opend.getType())+" c = src."+_jmi.getter( _jmi.genName(opend) )+";" );
                     sif("c != null");
                     line("src."+_jmi.setter( _jmi.genName( opend ), "("+_jmi.type( opend.getType() )+")null" )+";" );
                     line("this."+_jmi.setter( _jmi.genName( opend ), "c" )+";" );
                     eif();
                     eblock();
                  }
              } else {
                  if( _jmi.isMultiple( opend )) {
                     sblock();
                     if( _jmi.isOrdered( opend ))
                        line("List c = new ArrayList( src."+_jmi.getter( _jmi.genName( opend ))+" );" );
                     else 
                        line("Set c = new HashSet( src."+_jmi.getter( _jmi.genName( opend ))+" );" );
                     line("src."+_jmi.getter( _jmi.genName( opend ))+".clear();" );
                     line("collectionSetting(" + _jmi.getter(_jmi.genName(opend)) + ", c);" );
                     eblock();
                  } else {
                     sblock();
                     line(_jmi.type( opend.getType() )+" c = src."+_jmi.getter( _jmi.genName( opend ))+";" );
                     sif("c != null");
                     line("src."+_jmi.setter( _jmi.genName( opend ), "("+_jmi.type( opend.getType() )+")null" )+";" );
                     line("this."+_jmi.setter( _jmi.genName( opend ), "c" )+";" );
                     eif();
                     eblock();
                  }
              }
           }
          eif();
      }
      eblock();
   }
   
   private void generateInternalElementHandlers() {
       // walks the association ends of this class; the outcome is not used
       for( Iterator i = _jmi.elementsByType( thisCls ).iterator(); i.hasNext(); ) {
          TypedElement element = (TypedElement) i.next();
          if( !(element instanceof AssociationEnd ))
             continue;
          AssociationEnd end = (AssociationEnd) element;
          AssociationEnd opend = _jmi.oppositeEnd( end );
          if( !_jmi.isOrdered( opend ))
             break;
       }
       generateInternalElementAdded();
       generateInternalElementRemoved();
   }
   
   /**
    * Writes internalElementAdded, whose switch runs only when events or a change log are needed.
    * Each association end of a notImpl() class yields a case on its opposite's collection id. The
    * case logs the relation add with both ref names, documents the change and fires itemAdd under
    * the opposite role name; other ids go to super.
    */
   protected void generateInternalElementAdded() {
       sline("public void internalElementAdded( "+MDFListImpl.class.getCanonicalName()+" list, ");
       println("int collectionId, Object addedElement )");
       sblock();
       line("boolean needEvent = needEvent();");
       line("boolean needChangeLog = mdfNeedChangeLog();");
       sif("needEvent || needChangeLog");
       line("switch(collectionId) ");
       sblock();
       for( Iterator i = notImpl().iterator(); i.hasNext(); ) {
          MofClass compositeClass = (MofClass) i.next();
          for( Iterator n = _jmi.elementsByType( compositeClass ).iterator(); n.hasNext(); ) {
              TypedElement element = (TypedElement) n.next();
              if( !(element instanceof AssociationEnd ))
                  continue;
              AssociationEnd opend = (AssociationEnd) element;
              AssociationEnd end = _jmi.oppositeEnd( opend );
              _jmi.genName( end );
              line("case "+_jmi.genCollectionId(end)+" :");
              sif("needChangeLog");
              line("mdfChangeLogRelationAdd(this, \""+ getRefName(opend) +"\", \""+ getRefName(end) +"\", (" 
                    + MDFObject.class.getCanonicalName() + ") addedElement);");
              eif();
              generateModificationDocumentation(thisCls);
              sif("needEvent");
              line("fireItemAdd( \""+ getName(end) +"\", addedElement ); //fired rolename changed to other side");
              eif();
              line("break;");
          }
       }
       line("default: super.internalElementAdded(list, collectionId, addedElement);");
       eblock();
       eif();
       eblock();
   }

   /**
    * True only when both ends are sets.
    */
   public boolean isSetSetAssociation( AssociationEnd end, AssociationEnd opend ) {
	  if( _jmi.isSet( end ) && _jmi.isSet( opend ))
		  return true;
	  return false;
   }
   
   /**
    * Mirror of internalElementAdded for removals, writing mdfChangeLogRelationRemove and
    * fireItemRemove in the same per-end cases.
    */
   protected void generateInternalElementRemoved() {
       sline("public void internalElementRemoved(" +MDFListImpl.class.getCanonicalName()+" list, ");
       println("int collectionId, Object removedElement )");
       sblock();
       line("boolean needEvent = needEvent();");
       line("boolean needChangeLog = mdfNeedChangeLog();");
       sif("needEvent || needChangeLog");
       line("switch(collectionId) ");
       sblock();
       for( Iterator i = notImpl().iterator(); i.hasNext(); ) {
          MofClass compositeClass = (MofClass) i.next();
          for( Iterator n = _jmi.elementsByType( compositeClass ).iterator(); n.hasNext(); ) {
              TypedElement element = (TypedElement) n.next();
              if( !(element instanceof AssociationEnd ))
                  continue;
              AssociationEnd opend = (AssociationEnd) element;
              AssociationEnd end = _jmi.oppositeEnd( opend );
              _jmi.genName( end );
              line("case "+_jmi.genCollectionId(end)+" :");
              sif("needChangeLog");
              line("mdfChangeLogRelationRemove(this, \""+ getRefName(opend) +"\", \""+ getRefName(end) +"\", (" 
                    + MDFObject.class.getCanonicalName() + ") removedElement);");
              eif();
              generateModificationDocumentation(thisCls);
              sif("needEvent");
              line("fireItemRemove( \""+ getName(end) +"\", removedElement ); //fired rolename changed to other side");
              eif();
              line("break;");
          }
       }
       line("default: super.internalElementRemoved(list, collectionId, removedElement);");
       eblock();
       eif();
       eblock();
   }
   
   /**
    * True when both ends have upper bound one.
    */
   public boolean isRefRefAssociation(AssociationEnd end, AssociationEnd opend) {
      if( upper( end ) == 1 && upper( opend ) == 1 )
          return true;
      return false;
   }

   /**
    * True for a non-derived, instance-level Attribute; anything else gives false.
    */
   public boolean isInstanceLevelAttribute( Object f ) {
       if( f instanceof Attribute ) {
          Attribute attr = (Attribute) f;
          if( ScopeKindEnum.INSTANCE_LEVEL == attr.getScope() && !attr.isDerived() )
             return true;
       }
       return false;
   }
   
   /**
    * Writes cleanup. Class-typed attributes are reset: single ones to null, multi ones to a new
    * collection of the class JMIUtil picks for the multiplicity. Single data attributes return to
    * their default through generateDefaultValueAssignment, while volatile and multi-valued data
    * attributes are left as they are. All ends are cleared, and super.cleanup runs last.
    */
   private void generateCleanup() throws GGenException {
      line("public void cleanup()");
      sblock();
      for( Iterator i = instanceAttributes.iterator(); i.hasNext(); ) {
         Attribute attr = (Attribute) i.next();
         getName( attr );
         if( attr.getType() instanceof MofClass ) {
            if( upper( attr ) == 1 )
               line( _jmi.setter( getName( attr ), null )+ ";" );
            else {
               String collCls = _jmi.javaCollectionClass( attr.getMultiplicity());
               line( _jmi.setter( getName( attr ), "new " + collCls + "()" )+ ";" );
            }
         } else {
            if (attr.isVolatile()) {
               line("// Attribute (volatile) won't be cleaned up: "+attr.getName());
               continue;
            }
            if( upper( attr ) == 1 )
               generateDefaultValueAssignment( attr );
            else 
               line("// Attribute (array) won't be cleaned up: "+attr.getName());
         }
      }
      for( Iterator i = instanceOtherEnds.iterator(); i.hasNext(); ) {
         AssociationEnd end = (AssociationEnd) i.next();
         String name = _jmi.genName( end );
         getRefName( end );
         AssociationEnd opend = _jmi.oppositeEnd( end );
         // An end counts as aggregated when its opposite carries TYPE_OF or an RU aggregation tag.
         // For a single aggregated end, the current partner is reported if it is not checked out
         // before the end is cleared; for lists the flag goes into internalClear.
         boolean aggregated =
            _generator.hasTag( opend, MDFTag.TYPE_OF ) ||
            _generator.hasTag( opend, MDFTag.RU_BOUNDARY_AGGREGATION ) ||
            _generator.hasTag( opend, MDFTag.RU_CORE_AGGREGATION );
         if( upper( end ) == 1 ) {
            if (aggregated) {
               line( _jmi.type( end.getType() )+" current = "+_jmi.getter( name )+";" );
               sif("current != null && !current.mdfIsCheckedOut()");
               line("mdfReportMissingCheckOut(current);");
               eif();
            }
            line( _jmi.setter( name, "("+_jmi.type( end.getType() )+")null")+ ";" );
         } else { 
            line("((" + MDFListImpl.class.getCanonicalName() + ")" +
               _jmi.getter( _jmi.genName( end )) + ").internalClear(" + 
               Boolean.toString( aggregated ) + ");" );
         }
      }

      line( "super.cleanup();" );
      eblock();
   }

    /**
     * Writes a guarded reset for one single attribute, so the setter runs only when the field
     * differs from the initial value. A missing or blank initial value counts as zero for numbers.
     * Example: an int with initial "5" gives if (5 != field) set(5). Types without a branch raise
     * GGenException.
     */
    private void generateDefaultValueAssignment( Attribute a ) throws GGenException {
        if( _jmi.isBoolean( a.getType() ) ) {
			// A lazy boolean gets no reset.
			if( !_generator.isLazyFeature(a) ){
				boolean value = Boolean.valueOf( a.getInitialValue() );

				Pair bi = _generator.getBooleanAttributeBlockInfo(thisCls, a);
				// The boolean is packed as bit getValue2 of the flag block field numbered
				// getValue1; the test is negated when the default is true, so the setter runs
				// only when the stored bit differs from the default.
				sif(((value)?"!(":"(")+_jmi.getBooleanValueFromByte("_flagBlock"+bi.getValue1(), "(1<<"+bi.getValue2()+")", false)+")");
				line( _jmi.mutator( a, Boolean.toString( value ) ) + ';' );
				eif();
			}
        } else if( _jmi.isByte( a.getType() ) ) {
            byte value = 0;
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Byte.valueOf( a.getInitialValue() ).byteValue();
            }
            sif(value+" != "+vnameValue(a));
            line( _jmi.mutator( a, Byte.toString( value ) ) + ';' );
            eif();
        } else if( _jmi.isInteger( a.getType() ) ) {
            int value = 0;
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Integer.valueOf( a.getInitialValue() ).intValue();
            }
            sif(value+" != "+vnameValue(a));
            line( _jmi.mutator( a, Integer.toString( value ) ) + ';' );
            eif();
        } else if( _jmi.isLong( a.getType() ) ) {
            long value = 0;
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Long.valueOf( a.getInitialValue() ).longValue();
            }
            sif(value+" != "+vnameValue(a));
            line( _jmi.mutator( a, Long.toString( value ) ) + ';' );
            eif();
        } else if( _jmi.isFloat( a.getType() ) ) {
            float value = 0;
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Float.valueOf( a.getInitialValue() ).floatValue();
            }
            sif(value+" != "+vnameValue(a));
            // The f suffix makes the literal a float: initial "1.5" gives 1.5f.
            line( _jmi.mutator( a, Float.toString( value ) + 'f' ) + ';' );
            eif();
        } else if( _jmi.isDouble( a.getType() ) ) {
            double value = 0;
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Double.valueOf( a.getInitialValue() ).doubleValue();
            }
            sif(value+" != "+vnameValue(a));
            line( _jmi.mutator( a, Double.toString( value ) ) + ';' );
            eif();
        } else if( _jmi.isDate( a.getType() ) ) {
        	// A lazy date is compared by getTime, and an initial value that converts to null or to
        	// time zero means null. A non-lazy date is held in five byte fields _0 to _4: null is
        	// detected as all five being zero, and a default is compared byte by byte with the
        	// bytes getByteFromDate yields.
        	if( _generator.isLazyFeature(a) ){
	            Date date = MDFObjectUtil.convertToDate( a.getInitialValue() );
	            if( date == null || date.getTime() == 0L ){
	            	sif(vnameValue(a)+" != null");
	            	line( _jmi.mutator( a, "null" ) + ';' );
	            } else {
	            	sif(vnameValue(a)+" == null || "+vnameValue(a)+".getTime() != "+date.getTime()+"L");
	                line( _jmi.mutator( a, "new "+ Date.class.getCanonicalName() + '(' + date.getTime() + "L)" ) + ';' );
	            }
	            eif();
        	} else {
	            Date date = MDFObjectUtil.convertToDate( a.getInitialValue() );
	            if( date == null || date.getTime() == 0L ){
	            	sif(vname(a)+"_0 != 0 || "+vname(a)+"_1 != 0 || "+vname(a)+"_2 != 0 || "+vname(a)+"_3 != 0 || "+vname(a)+"_4 != 0");
		            line( _jmi.mutator( a, "null" ) + ';' );
	            } else {
	            	byte[] dt = MDFObjectUtil.getByteFromDate(date);
	            	sif(vname(a)+"_0 != "+dt[0]+" || "+vname(a)+"_1 != "+dt[1]+" || "+vname(a)+"_2 != "+dt[2]+" || "+vname(a)+"_3 != "+dt[3]+" || "+vname(a)+"_4 != "+dt[4]);
	            	line( _jmi.mutator( a, "new "+ Date.class.getCanonicalName() + '(' + date.getTime() + "l)" ) + ';' );
	            }
	            eif();
        	}
        } else if( _jmi.isSimpleDate( a.getType() ) ) {
            Date date = MDFObjectUtil.convertToDate( a.getInitialValue() );
            if( date == null || date.getTime() == 0L ){
            	sif(vnameValue(a)+" != null");
            	line( _jmi.mutator( a, "null" ) + ';' );
            } else {
            	sif(vnameValue(a)+" == null || "+vnameValue(a)+".getTime() != "+date.getTime()+"L");
                line( _jmi.mutator( a, "new " + SimpleDate.class.getCanonicalName() + '(' + date.getTime() + "L)" ) + ';' );
            }
            eif();
        } else if( _jmi.isStruct( a.getType() ) ){
        	sif(vname(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isString( a.getType() ) ) {
            // The initial string is placed between quotes as it is, and equals is called on the
            // literal, so a null field gives false rather than an exception.
            if ( a.getInitialValue() == null ) {
            	sif(vnameValue(a)+" != null");
                line( _jmi.mutator( a, "null" ) + ';' );
            } else {
            	sif("! \""+a.getInitialValue()+"\".equals("+vnameValue(a)+")");
                line( _jmi.mutator( a, '"' + a.getInitialValue() + '"' ) + ';' );
            }
            eif();
        } else if( _jmi.isBigDecimal( a.getType() ) ) {
        	sif(vnameValue(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isBigInteger( a.getType() ) ) {
        	sif(vnameValue(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isRichText( a.getType() ) ) {
        	sif(vnameValue(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isBoxed( a.getType() ) ) {
        	sif(vnameValue(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isEnum( a.getType() ) ) {
            // A blank initial value means null. Otherwise the trimmed value is matched, ignoring
            // case, against the enumeration's labels and turned into a constant of the interface's
            // Enum class; no match raises GGenException.
            if ( a.getInitialValue() == null || a.getInitialValue().trim().isEmpty() ) {
                sif(vnameValue(a)+" != null");
                line( _jmi.mutator( a, "null" ) + ';' );
            } else {
                String defValue = a.getInitialValue().trim();
                EnumerationType et = (EnumerationType) a.getType();
                String value = null;
                for ( String lb : (List<String>) et.getLabels() ) {
                    if ( lb.equalsIgnoreCase( defValue ) ) {
                        value = _jmi.javaInterfacePackage( et.getContainer() )+"."+_jmi.nameOfInterface(et)+"Enum" + '.' + NameUtil.getId3(_jmi.unprefixEnumLabel( et, lb ));
                        break;
                    }
                }
                
                if ( value == null )
                    throw new GGenException( "unable to match initial-value \"" + defValue +"\" as entry in enum " + et.getName() );
                
                sif(vnameValue(a)+" != "+value);
                line( _jmi.mutator( a, value ) + ';' );
            }
            eif();
        } else {
            throw new GGenException( "the default value could not not be assigned cause the type is not implemented here! attributeName="+a.getName()+" type="+a.getType().getName()  );
        }
    }
	    

	/**
	 * Writes detachModelReferences. Class-typed attribute fields and the fields of non-composite
	 * ends are set to null, lazy multi-valued ends are detached through the repository instead,
	 * and composite ends keep their values; super follows.
	 */
	private void generateDetachModelReferences() throws GGenException
	{
		line( "public void detachModelReferences()" );
		sblock();
		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				line( vnameAssignment( a, "null", false )+";" );
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			if( _generator.isLazyFeature(a) && _jmi.isMultiple(a) ){
				line("repository.detachLazyFeature(" + NameUtil.getConstantName(_jmi.getName(a)) + ", this);");
			} else if( !isComposite(a) ) {
				line( vnameAssignment( a, "null", false )+";" );
			}
		}
		//detach ancestor model references
		line("super.detachModelReferences();");
		eblock();
	}
	/**
	 * Writes mdfGetElementContents: super's set plus the values of class-typed attributes and of
	 * ends whose opposite is composite, i.e. the children. Single getters may return null, which
	 * is removed at the end.
	 */
	private void generateGetElementContents()
	{
		line("public Set mdfGetElementContents()");
		sblock();
		line("Set ret = super.mdfGetElementContents();");
		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				if( upper(a) == 1 ){
					line( "ret.add("+_jmi.getter( getName( a ) )+");" );
				} else {
					line( "ret.addAll("+_jmi.getter( getName( a ) )+");" );
				}
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd( a );
			if( AggregationKindEnum.COMPOSITE == oppositeEnd.getAggregation() ){
				String name = _jmi.genName(a);
				if( a.getMultiplicity().getUpper() == 1 ){
					line( "ret.add("+_jmi.getter( name )+");" );
				} else {
					line( "ret.addAll("+_jmi.getter( name )+");" );
				}
			}
		}
		line("ret.remove( null );");
		line("return ret;");
		eblock();
	}

	/**
	 * Uses the same selection as mdfGetElementContents, but passes each feature's field, not its
	 * getter, to mdfInternalAddLoadedArtifact or its list variant together with ret.
	 */
	private void generateGetLoadedElementContents() throws GGenException
	{
		line("public Set<" + MDFObject.class.getCanonicalName() + "> mdfGetLoadedElementContents()");
		sblock();
		line("Set<" + MDFObject.class.getCanonicalName() + "> ret = super.mdfGetLoadedElementContents();");
		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				if( upper(a) == 1 ){
					generateLoadedArtifactAdd(a);
				} else {
					generateLoadedArtifactListAdd(a);
				}
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd( a );
			if( AggregationKindEnum.COMPOSITE == oppositeEnd.getAggregation() ){
				if( a.getMultiplicity().getUpper() == 1 ){
					generateLoadedArtifactAdd(a);
				} else {
					generateLoadedArtifactListAdd(a);
				}
			}
		}
		
		line("ret.remove( null );");
		line("return ret;");
		eblock();
	}

	/**
	 * Uses the same selection again, read through getterInternal and each list's internalGetList,
	 * as the emitted doc comment describes.
	 */
	private void generateGetInternalElementContents()
	{
		line("/**");
		line("/* DO NOT USE!!! stictly internal method");
		line("/* these method is used to get children without dynamically loading the real artefacts");
		line("/* the returned list may contain @link MDFObjectProxy objects");
		line("*/");
		line("public Set mdfGetInternalElementContents()");
		sblock();
		line("Set ret = super.mdfGetInternalElementContents();");
		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				if( upper(a) == 1 ){
					line( "ret.add("+_jmi.getterInternal( getName( a ) )+");" );
				} else {
					line( "ret.addAll(((ru.jallezo.mdf.impl.MDFListImpl)"+_jmi.getter( getName( a ) )+").internalGetList());" );
				}
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd( a );
			if( AggregationKindEnum.COMPOSITE == oppositeEnd.getAggregation() ){
				if( a.getMultiplicity().getUpper() == 1 ){
					line( "ret.add("+_jmi.getterInternal( _jmi.genName(a) )+");" );
				} else {
					line( "ret.addAll(((ru.jallezo.mdf.impl.MDFListImpl)"+_jmi.getter( _jmi.genName(a) )+").internalGetList());" );
				}
			}
		}
		
		line("ret.remove( null );");
		line("return ret;");
		eblock();
	}
	
	/**
	 * Writes mdfContainsInvisbleElementContents over the same children. It returns true if super
	 * reports one, then at the first single child that is a not-visible proxy or an object without
	 * read access, or at the first list reporting invisible elements; otherwise it returns false.
	 */
	private void generateContainsInvisibleElementContents(){
		line("/**");
		line("/* This method is used to check if at least one of the direct children of this artifact is not visible for the user");
		line("*/");
		line("public boolean mdfContainsInvisbleElementContents()");
		sblock();

		sif("super.mdfContainsInvisbleElementContents()");
		line("return true;");
		eif();

		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				if( upper(a) == 1 ){
					String getter = _jmi.getterInternal( getName( a ) );
					line( "if("+getter+" instanceof "+MDF_NOT_VISIBLE_OBJECT_PROXY+" || ("+getter+" instanceof "+MDF_OBJECT+" && !(("+MDF_OBJECT+")"+getter+").hasReadAccess())) return true;" );
				} else {
					line("if((("+MDFListImpl.class.getCanonicalName()+")"+_jmi.getter(getName(a))+").containsInvisibleElements()) return true;");
				}
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd( a );
			if( AggregationKindEnum.COMPOSITE == oppositeEnd.getAggregation() ){
				if( a.getMultiplicity().getUpper() == 1 ){
					String getter = _jmi.getterInternal( _jmi.genName(a) );
					line( "if("+getter+" instanceof "+MDF_NOT_VISIBLE_OBJECT_PROXY+" || ("+getter+" instanceof "+MDF_OBJECT+" && !(("+MDF_OBJECT+")"+getter+").hasReadAccess())) return true;" );
				} else {
					line("if(((" + MDFListImpl.class.getCanonicalName() + ")" + _jmi.getter( _jmi.genName(a) )+").containsInvisibleElements()) return true;");
				}
			}
		}
		
		line("return false;");
		eblock();
	}

	/**
	 * Calls collectAssociationEnds itself, since it runs before the associationEnds field is set,
	 * and keeps the ends whose own aggregation is composite.
	 */
	private void collectCompositeEnds()
	{
		//keep only the composite association ends
		List<AssociationEnd> aes = collectAssociationEnds();
		_thisReuseAsssociationEnds = new ArrayList<AssociationEnd>();

		for( AssociationEnd aei : aes ){
			if( aei.getAggregation() == AggregationKindEnum.COMPOSITE ){
					_thisReuseAsssociationEnds.add( aei );
			}
		}
	}

	
	private void generateLoadedArtifactListAdd(ModelElement a) throws GGenException {
		// Association ends pass their internal field value, attributes their value field.
		line( "mdfInternalAddLoadedArtifactList("+(a instanceof AssociationEnd ? vnameInternalValue((AssociationEnd) a) : vnameValue((Attribute) a))+", ret);" );
	}
	
	private void generateLoadedArtifactAdd(ModelElement a) throws GGenException {
		line( "mdfInternalAddLoadedArtifact("+(a instanceof AssociationEnd ? vnameInternalValue((AssociationEnd) a) : vnameValue((Attribute) a))+", ret);" );
	}
	
	//evaluates whether the given pair of association ends represent a ref-set association
	public boolean isRefSetAssociation( AssociationEnd a1, AssociationEnd a2 )
	{
		// True when one end has upper bound one and the other is a set; e.g. a single end opposite
		// an unordered many end.
		boolean a1a = upper(a1) == 1 && _jmi.isSet(a2);
		boolean a2a = upper(a2) == 1 && _jmi.isSet(a1);
		if( a1a || a2a )
			return true;
		else
			return false;
	}
	
	//evaluates whether the given pair of association ends represent a list-set association
	public boolean isListSetAssociation( AssociationEnd a1, AssociationEnd a2 )
	{
		// True when both ends are multi-valued and exactly one is ordered; e.g. an ordered list
		// against a set gives true, and two lists or two sets give false.
		boolean a1a = _jmi.isMultiple(a1) && _jmi.isMultiple(a2);
		boolean a1b = !isOrdered(a2) && isOrdered(a1) && a1a;
		boolean a2b = !isOrdered(a1) && isOrdered(a2) && a1a;
		if( a1b || a2b )
			return true;
		else
			return false;
	}
	
	//evaluates whether the given pair of association ends represent a ref-list association
	public boolean isRefListAssociation( AssociationEnd a1, AssociationEnd a2 )
	{
		// True when one end is a list and the other has upper bound one.
		boolean a1b = _jmi.isList(a1) && upper(a2) == 1;
		boolean a2b = _jmi.isList(a2) && upper(a1) == 1;
		if( a1b || a2b )
			return true;
		else
			return false;
	}
	
	
	

	/**
     * Collects the generation model instance attributes.
     */
    private void collectInstanceFeatures() {
        //collect features into instanceAttributes and instanceOtherEnds
        //so that similar things are only done once

        for( MofClass mci : notImpl() ){
            collectInstanceAttributes( mci );
            collectInstanceOtherEnds( mci );
        }

        //make immutable
        instanceAttributes = Collections.unmodifiableSet( instanceAttributes );
        instanceOtherEnds = Collections.unmodifiableSet( instanceOtherEnds );
    }
    
    private void collectInstanceAttributes( MofClass mci ){
    	for( Object o : mci.getContents() ){
            if( o instanceof Attribute ){
                Attribute attr = (Attribute) o;
                if( !attr.isDerived() &&
                    ( ScopeKindEnum.INSTANCE_LEVEL == attr.getScope() ) &&
                        !_generator.hasTag(attr, MDFTag.INTERNAL) )
                    instanceAttributes.add( attr );
            }
        }
    }
    
    private void collectInstanceOtherEnds( MofClass mci ){
        // For each end elementsByType returns for the class, its opposite is added; ends comparing
        // equal under ModelElementComparator are kept once.
        for( TypedElement typedElem : (Collection<TypedElement>) _jmi.elementsByType( mci ) ){
            if (typedElem instanceof AssociationEnd) {
                AssociationEnd otherEnd = _jmi.oppositeEnd( (AssociationEnd ) typedElem );
                instanceOtherEnds.add( otherEnd );
            }
        }
    }
    
    
    class ContainedTypesFilter implements GenMMInterfaceWriter.ITypesFilter
    {
        private MofContainer container;
        ContainedTypesFilter(MofContainer container)
        {
            super();
            this.container = container;
        }
        @Override
        public boolean shouldAddType(MofClass mc)
        {
            // Accepts a class whose root containers include the given container; the map must hold
            // a collection for the class.
            Collection containers = (Collection)_generator.getRootClassesToContainers().get(mc);
            if(containers.contains(container))
                return true;
            else
                return false;
        }
    }

	/**
	 * Set when the first MODEL_ROOT class is met, so mdfIsModelRoot is written at most once per
	 * generated class.
	 */
	private boolean initialized = false;

	/**
	 * Rejects types whose root container is directly contained in the given container.
	 */
	class ContainedRootTypesFilter implements GenMMInterfaceWriter.ITypesFilter {
		private MofContainer container;

		ContainedRootTypesFilter(MofContainer container) {
			this.container = container;
		}

		@Override
		public boolean shouldAddType(MofClass cls) {
			// As in ContainedContainerTypesFilter, only the first root container is tested, and a
			// null or empty collection accepts.
			Collection rootContainers = (Collection) _generator.getRootClassesToContainers().get(cls);
			if (rootContainers != null && rootContainers.size() > 0
					&& container.getContainedMofContainers().contains(rootContainers.iterator().next())) {
				return false;
			}
			return true;
		}
	}

	/**
	 * For each notImpl() class this writes the model-root override, the public operations, a
	 * marker comment and the interface methods. Each attached end and its opposite then go to the
	 * four association generators, and with container support RU-tagged ends get accessors for the
	 * reuse-unit boundary or core. All ends seen are collected for mdfMorphRelatedObjectToInstance
	 * at the end.
	 */
	private void generateNotImplStructure() throws IOException, GGenException {
		List<AssociationEnd> trueContainerAssociations = new ArrayList<AssociationEnd>();
		for (MofClass cls : notImpl()) {
			generateModelRootOverride(cls);
			generateOperations(cls);
			line("// implementing: " + _jmi.type(cls) + " (generated by "
					+ this.getClass().getSimpleName() + "#generateNotImplStructure)");
			genImplInterface.generate(cls);

			for (Iterator iterator = _jmi.elementsByType(cls).iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				if (object instanceof AssociationEnd) {
					AssociationEnd end = (AssociationEnd) object;

					trueContainerAssociations.add(end);
					Association assoc = (Association) end.getContainer();
					assoc.getMofContainerOfExcluded();
					AssociationEnd otherEnd = _jmi.oppositeEnd(end);
					genRefList.generateAssociationEnd(end, otherEnd);
					genSetSet.generateAssociationEnd(end, otherEnd);
					genRefRef.generateAssociationEnd(end, otherEnd);
					genListSet.generateAssociationEnd(end, otherEnd);

					if (_jmi.isGenerateContainerSupport()) {
						if (_generator.hasTag(end,
								MDFTag.RU_BOUNDARY_AGGREGATION)) {
							override();
							line("public Collection<"+MDFReuseUnit.class.getCanonicalName()+"> mdfGetBoundaryOfReuseUnits()");
							sblock();
							// The accessor returns the opposite end's collection.
							line("return " + _jmi.getter(_jmi.genName(otherEnd))
									+ ";");
							eblock();
						}
						if (_generator.hasTag(end, MDFTag.RU_CORE_AGGREGATION)) {
							override();
							line("public Collection<"+MDFReuseUnit.class.getCanonicalName()+"> mdfGetCoreOfReuseUnits()");
							sblock();
							line("return " + _jmi.getter(_jmi.genName(otherEnd))
									+ ";");
							eblock();
						}
					}
				}
			}

		}
		if (_jmi.isGenerateContainerSupport()) {
			generateMorphRelatedToInstance(trueContainerAssociations);
		}
	}

	private void generateModelRootOverride(MofClass cls) {
		if (!initialized) {
			if (_generator.hasTag(cls, MDFTag.MODEL_ROOT, true)) {
				initialized = true;
				line("@Override");
				line("public boolean mdfIsModelRoot()");
				sblock();
				line("return true;");
				eblock();
			}
		}
	}

	/**
	 * All of these need container support. They run in this order:
	 * updateMDFContainerOfRelatedObjects and mdfUpdateMDFContainerFor from the container pairs,
	 * then mdfPrepareElementBeforeLink, then internalMorphReusedToRevisionBranch.
	 */
	private void generateContainerSupport() {
		if (_jmi.isGenerateContainerSupport()) {
			generateUpdateRelatedContainers(containerPairsByEnd);
			generateUpdateMDFContainerFor(containerPairsByEnd);
			generatePrepareElementBeforeLink();
			generateMorphReusedToRevisionBranch();
		}
	}

	/**
	 * Writes mdfIsPossibleElementOfMDFContainer, which the runtime answers with false: the generated
	 * method is true for a container whose type carries the name of one of the MOF containers this
	 * class may be an element of. The names are compared in a fixed order.
	 */
	private void generateContainerHelpers() {
		if (!_jmi.isGenerateContainerSupport()) {
			return;
		}
		Set<MofContainer> possibleContainers = new TreeSet<MofContainer>(new ModelElementComparator());
		Collection<MofContainer> containers = _generator.getClassToPossibleContainers().get(thisCls);
		if (containers != null) {
			possibleContainers.addAll(containers);
		}
		line("public boolean mdfIsPossibleElementOfMDFContainer(" + MContainer.class.getCanonicalName() + "<?> mdfContainer)");
		sblock();
		sif("mdfContainer == null");
		line("return false;");
		eif();
		// The name is taken from the container's type when it has one, so an instance is judged by
		// its type's name.
		line(MContainer.class.getCanonicalName() + "<?> containerType = mdfContainer.mdfGetContainerType() != null ? mdfContainer.mdfGetContainerType() : mdfContainer;");
		line("String containerName = containerType.mdfGetName();");
		for (MofContainer container : possibleContainers) {
			sif("\"" + container.getName() + "\".equals(containerName)");
			line("return true;");
			eif();
		}
		line("return false;");
		eblock();
	}

	/**
	 * Builds containerPairsByEnd. A composite end of associationEnds is skipped if its association
	 * excludes a container that this class may belong to. Otherwise the opposite type and then its
	 * subtypes are searched breadth-first for the first type whose possible containers intersect
	 * this class's, and that intersection and type are recorded. A composite end with no match
	 * gets an empty list paired with the end's own type.
	 */
	private Map<AssociationEnd, Pair<List<MofContainer>, MofClass>> computeContainerPairs() {

		Collection<MofContainer> localContainers = _generator.getClassToPossibleContainers().get(
				thisCls);

		Map<AssociationEnd, Pair<List<MofContainer>, MofClass>> simulatedPossibleContainers = new TreeMap<AssociationEnd, Pair<List<MofContainer>, MofClass>>(
				new ModelElementComparator());

		for (AssociationEnd end : associationEnds) {
			if (end.getAggregation() != AggregationKindEnum.COMPOSITE) {
				continue;
			}
			AssociationEnd firstEnd = end;
			AssociationEnd otherEnd = _jmi.oppositeEnd(end);

			Association assoc = (Association) end.getContainer();
			if (assoc.getMofContainerOfExcluded() != null
					&& localContainers.contains(assoc
							.getMofContainerOfExcluded())) {
				Log.trace(
						"Avoiding updates on association from {0} over {1} - {2} to {3}",
						firstEnd.getType().getName(), firstEnd.getName(),
						otherEnd.getName(), otherEnd.getType().getName());
				continue;
			}
			MofClass otherType = (MofClass) otherEnd.getType();

			// breadth-first search over the subtypes for the first one that fits a local container
			Set<MofClass> processed = new HashSet<MofClass>();
			LinkedList<MofClass> unprocessed = new LinkedList<MofClass>();
			unprocessed.add(otherType);
			while (unprocessed.size() > 0) {
				otherType = unprocessed.removeFirst();
				if (processed.add(otherType)) {
					Collection<MofContainer> possibleContainers = _generator.getClassToPossibleContainers().get(otherType);
					List<MofContainer> possibleLocalContainers = new ArrayList<MofContainer>(possibleContainers.size());
					for (MofContainer container : possibleContainers) {
						if(localContainers.contains(container)){
							possibleLocalContainers.add(container);
						}
					}
					if (possibleLocalContainers.size() > 0) {
						simulatedPossibleContainers.put(end, new Pair<List<MofContainer>, MofClass>(possibleLocalContainers,otherType));
						break;
					}
					unprocessed.addAll(otherType.getSubtypes());
				}
			}
			if (end.getAggregation() == AggregationKindEnum.COMPOSITE
					&& !simulatedPossibleContainers.containsKey(end)) {
				simulatedPossibleContainers.put(end,new Pair<List<MofContainer>, MofClass>(Collections.<MofContainer>emptyList(), (MofClass) end.getType()));
			}

		}
		return Collections.unmodifiableMap(simulatedPossibleContainers);
	}

	/**
	 * Walks thisCls and all its supertypes in comparator order and lists every AssociationEnd
	 * among their typed elements; the list is unmodifiable.
	 */
	private List<AssociationEnd> collectAssociationEnds() {
		List<AssociationEnd> associationEnds = new ArrayList<AssociationEnd>();

		Set<MofClass> supertypes = new TreeSet<MofClass>(
				new ModelElementComparator());
		GenMM.getAllSupertypes(thisCls, supertypes);
		supertypes.add(thisCls);
		Iterator<MofClass> iS = supertypes.iterator();

		while (iS.hasNext()) {
			MofClass mC = iS.next();
			Iterator<Object> elements = mC.getTypedElements().iterator();
			while (elements.hasNext()) {
				Object o = elements.next();
				if (o instanceof AssociationEnd) {
					associationEnds.add((AssociationEnd) o);
				}
			}
		}

		return Collections.unmodifiableList(associationEnds);
	}

	/**
	 * Writes mdfPrepareElementBeforeLink, which returns non-MDFObject elements unchanged. For each
	 * composite end of this class, a case on the opposite collection id lets certain elements
	 * through unchanged and passes the rest to internalPrepareElementBeforeLink. A null result
	 * returns the element as given.
	 */
	private void generatePrepareElementBeforeLink() {
		line("public Object mdfPrepareElementBeforeLink(Object element, int roleId, String roleName, int oppositeRoleId, String oppositeRoleName)");

		sblock();
		sif("!(element instanceof " + MDFObject.class.getCanonicalName() + ")");
		line("return element;");
		eif();
		if (_thisReuseAsssociationEnds.size() > 0) {
			line("Object result = null;");
			line("switch(roleId)");
			sblock();
			Collection<MofContainer> localContainers = _generator
					.getClassToPossibleContainers().get(thisCls);
			for (AssociationEnd end : _thisReuseAsssociationEnds) {
				AssociationEnd otherEnd = _jmi.oppositeEnd(end);

				line("// relation from " + end.getType().getName()
						+ " over " + end.getName() + " - " + otherEnd.getName() + " to "
						+ otherEnd.getType().getName());

				line("case " + _jmi.genCollectionId(otherEnd) + ":");

				sblock();
				// Subtypes of the opposite type with isAttribute set are removed from allsubs;
				// each concrete one gets a test that returns an element of exactly that interface
				// unchanged and breaks out of the switch.
				Set<MofClass> allsubs = getAllSubTypes((MofClass) otherEnd.getType(), null);
				line(MDFObjectImpl.class.getCanonicalName()+" mdfObject = (" + MDFObjectImpl.class.getCanonicalName() + ") element;");
				Iterator<MofClass> it = allsubs.iterator();
				while(it.hasNext()){
					MofClass cls = it.next();
					if (cls.isAttribute()) {
						it.remove();
						if (!cls.isAbstract()) {
							line("// skip types with flag \"isAttribute\"");
							sif("mdfObject != null && " + _jmi.getFullQualifiedInterfaceName(cls)
									+ ".class.equals(mdfObject.mdfGetInterfaceClass())");

							line("result = mdfObject;");
							line("break;");
							eif();
						}
					}
				}
				// This applies inside a container that has a type, for each local container tagged
				// FORCE_CONTAINED_TO_NON_VERSION_OBJECT. Contained classes that are not subtypes
				// of its root contribute their subtypes, excluding those rooted in a container it
				// contains and the root's subtypes. Those in allsubs that are concrete and not yet
				// seen pass through unchanged when this container's type carries that container's
				// name.
				sif("mdfGetMDFContainer() != null && mdfGetMDFContainer().mdfGetContainerType() != null");
				for(MofContainer container :  localContainers){
					if(isContainerForcingNonVersionObjects(container)){
						List containerElements = container.getMofContainedElement();
						Set<MofClass> containerSubTypes = getAllSubTypes(container.getMofContainerRoot(), null);
						// skip_head opens the name guard before the first matching subtype only,
						// and the guard is closed after the loop only if it was opened.
						boolean skip_head = true;
						Set<MofClass> processed = new vellavex.utilities.collections.HashSet();
						for (Iterator iterator = containerElements.iterator(); iterator.hasNext();) {
							Object object = iterator.next();
							if (object instanceof MofClass) {
								MofClass cls = (MofClass) object;
								if(!containerSubTypes.contains(cls)){
									Set<MofClass> unprocessedSubTypes = getAllSubTypes(cls, new ContainedRootTypesFilter(container));
									unprocessedSubTypes.removeAll(containerSubTypes);
									for(MofClass otherCls : unprocessedSubTypes){
										if (allsubs.contains(otherCls) && processed.add(otherCls) && !otherCls.isAbstract()) {
											if(skip_head){
												skip_head = false;
												line("// skip types contained as non-version-object in "+container.getName());
												sif("\""+container.getName()+"\".equals(mdfGetMDFContainer().mdfGetContainerType().mdfGetName())");
											}
											sif("mdfObject != null && " + _jmi.getFullQualifiedInterfaceName(otherCls)
													+ ".class.equals(mdfObject.mdfGetInterfaceClass())");

											line("result = mdfObject;");
											line("break;");
											eif();
										}
									}
								}
							}
						}
						if(!skip_head){
							eif();
						}
					}
				}

				line("result = internalPrepareElementBeforeLink(mdfObject);");
				line("break;");
				eif();

				// Reached when this object has no container type: result stays null and the
				// element is returned as given.
				line("break;");
				eblock();
			}
			eblock();
			sif("result != null");
			line("return result;");
			eif();
		}

		line("return element;");
		eblock();
	}

	protected boolean isContainerForcingNonVersionObjects(MofContainer container) {
		return _generator.hasTag(container, MDFTag.FORCE_CONTAINED_TO_NON_VERSION_OBJECT);
	}

	private void generateMorphReusedToRevisionBranch() {
		// Writes internalMorphReusedToRevisionBranch, which hands each composite child field to
		// the collection or single-element morph helper; without composite ends the body is empty.
		line("protected void internalMorphReusedToRevisionBranch(IRevisionIncrementor revisionIncrementor, String destinationBranch)");
		sblock();
		if (_thisReuseAsssociationEnds.size() > 0) {
			for (AssociationEnd end : _thisReuseAsssociationEnds) {

				AssociationEnd otherEnd = _jmi.oppositeEnd(end);

				line("// relation from " + end.getType().getName()
						+ " over " + end.getName() + " - " + otherEnd.getName() + " to "
						+ otherEnd.getType().getName());
				if (_jmi.isMulti(otherEnd)) {
					line("internalMorphCollectionToRevisionBranch(" + vnameInternalValue(otherEnd)
							+ ", revisionIncrementor, "
							+ "destinationBranch);");
				} else {
					line("internalMorphSingleElementToRevisionBranch(" + vnameInternalValue(otherEnd)
							+ ", revisionIncrementor, "
							+ "destinationBranch);");
				}
			}
		}
		eblock();
	}

	private void generateUpdateMDFContainerFor(Map<AssociationEnd, Pair<List<MofContainer>, MofClass>> pairs) {

		// Writes mdfUpdateMDFContainerFor. thisContainerName is declared for the cases, which
		// compare it to container names, and without container pairs the method has no switch.
		// Each pair is offered to all four association generators.
		line("public void mdfUpdateMDFContainerFor(int roleId, "+MDFObject.class.getCanonicalName()+" mdfObject, "+MContainer.class.getCanonicalName()+"<?> containerToBeReplaced)");
		sblock();
		line("String thisContainerName = this._mdfContainer == null ? null : _mdfContainer.mdfGetName();");

		if (pairs.size() > 0) {
			line("switch(roleId)");
			sblock();
			for (AssociationEnd end : pairs.keySet()) {
				AssociationEnd otherEnd = _jmi.oppositeEnd(end);
				Pair<List<MofContainer>, MofClass> pair = pairs.get(end);
				genRefList.generateCaseUpdateMDFContainerFor(end, otherEnd,pair);
				genSetSet.generateCaseUpdateMDFContainerFor(end, otherEnd,pair);
				genRefRef.generateCaseUpdateMDFContainerFor(end, otherEnd,pair);
				genListSet.generateCaseUpdateMDFContainerFor(end, otherEnd,pair);
			}

			eblock();
		}

		eblock();
	}

	/**
	 * The method header is written at the first composite end, so a class without any gets no
	 * mdfMorphRelatedObjectToInstance. super is called at the end when the impl hierarchy is
	 * enabled and an extended class exists.
	 */
	private void generateMorphRelatedToInstance(List<AssociationEnd> associationEnds) {
		boolean header_generated = false;
		for (AssociationEnd end : associationEnds) {
			AssociationEnd otherEnd = _jmi.oppositeEnd(end);
			if (isComposite(end)) {
				if (!header_generated) {
					line("protected void mdfMorphRelatedObjectToInstance()");
					sblock();
					header_generated = true;
				}
				genRefList.generateMorphRelated(end, otherEnd);
				genSetSet.generateMorphRelated(end, otherEnd);
				genRefRef.generateMorphRelated(end, otherEnd);
				genListSet.generateMorphRelated(end, otherEnd);
			}
		}
		if (header_generated) {
			if (_jmi.isImplHierarchieEnabled() && extendedClass(thisCls) != null) {
				line("super.mdfMorphRelatedObjectToInstance();");
			}
			eblock();
		}
	}

	private void generateUpdateRelatedContainers(Map<AssociationEnd, Pair<List<MofContainer>, MofClass>> pairs) {
		// Writes updateMDFContainerOfRelatedObjects, offering every container pair to the four
		// association generators within one method body.
		line("public void updateMDFContainerOfRelatedObjects(" + MContainer.class.getCanonicalName() + "<?> containerToBeReplaced)");
		sblock();
		line("String thisContainerName = this._mdfContainer == null ? null : _mdfContainer.mdfGetName();");
		for (AssociationEnd end : pairs.keySet()) {
			AssociationEnd otherEnd = _jmi.oppositeEnd(end);
			Pair<List<MofContainer>, MofClass> pair = pairs.get(end);
			genRefList.generateUpdateMDFContainerOfRelatedObjects(end, otherEnd, pair);
			genSetSet.generateUpdateMDFContainerOfRelatedObjects(end, otherEnd, pair);
			genRefRef.generateUpdateMDFContainerOfRelatedObjects(end, otherEnd, pair);
			genListSet.generateUpdateMDFContainerOfRelatedObjects(end, otherEnd, pair);
		}
		eblock();
	}

	protected Set<MofClass> notImpl() {
		// Delegates to utilNotImpl with thisCls and its extended class; most sections walk this
		// set of classes for attributes and association ends.
		return utilNotImpl(thisCls, extendedClass(thisCls));
	}

	/**
	 * Builds the declaration line. Without an extended class the base comes from a generator
	 * property; with one, it is the extended class's behavior hook class when
	 * simpleBehaviorHook.generate is "true", else its generated implementation class. The
	 * implemented interfaces are thisCls's type, implType of each notImpl() class needing a
	 * helper, and one reuse-unit interface per RU tag; e.g. RU_TAG adds MDFReuseUnit.
	 */
	private void generateClassHeader() {
		generatePackageAndImports();

		StringBuffer str = new StringBuffer();
		str.append("public ");
		if (thisCls.isAbstract())
			str.append("abstract ");
		str.append("class ");
		str.append(_jmi.nameOfClass(getName(thisCls)));
		str.append(" extends ");
		if (extendedClass(thisCls) == null) {
			if (fileImplMode) {
				str.append((String)getGenerator().getProperties().get(
						"gen.name.impl.file"));
			} else {
				str.append((String)getGenerator().getProperties().get(
						"gen.name.impl.object"));
			}
		} else {
			MofClass excl = extendedClass(thisCls);
			if ("true".equals(_generator.getProperty("simpleBehaviorHook.generate"))) {
				str
						.append(_jmi.getPackageOfBehaviorHookClass(excl, true))
						.append(
								".")
						.append(
								_jmi.getNameOfBehaviorHookClass(excl, true));

			} else {
				str
						.append(
								_jmi.javaClassPackage(excl
										.getContainer())).append(".").append(_jmi.nameOfClass(getName(excl)));
			}
		}
		str.append(" implements ");
		str.append(type(thisCls));

		Set<MofClass> notImp = notImpl();
		Iterator<MofClass> i = notImp.iterator();
		while (i.hasNext()) {
			MofClass c = i.next();
			if (getGenerator().needGenerateHelper(c)) {
				str.append(", ");
				str.append(_jmi.implType(c));
			}
		}

		for (MDFTag tag : MDFObjectUtil.getMDFTags(thisCls)) {
			switch (tag) {
			case RU_BOUNDARY_INTEGRATION:
				str.append(", " + MDFReuseUnitBoundaryIntegration.class.getCanonicalName());
				break;
			case RU_CORE_INTEGRATION:
				str.append(", " + MDFReuseUnitCoreIntegration.class.getCanonicalName());
				break;
			case RU_CORE_AGGREGATION:
				str.append(", " + MDFReuseUnitCoreIntegrationOwner.class.getCanonicalName());
				break;
			case RU_BOUNDARY_AGGREGATION:
				str.append(", " + MDFReuseUnitBoundaryIntegrationOwner.class.getCanonicalName());
				break;
			case RU_TAG:
				str.append(", " + MDFReuseUnit.class.getCanonicalName());
				break;
			default:
				break;
			}
		}
		line(str);
	}

	/**
	 * Writes the package line and two imports; java.util.* lets the emitted code use Set, Map,
	 * List, Collection and HashSet unqualified.
	 */
	private void generatePackageAndImports() {
		StringBuffer str = new StringBuffer();
		str.append("package ");
		str.append(_jmi.javaClassPackage(container(thisCls)));
		str.append(";");
		line(str);

		line("import java.lang.reflect.Method;");
		line("import java.util.*;");
		println();
	}

	/**
	 * Writes a final getter that checks existence and returns the field as is.
	 */
	protected void generateGetterOrg(AssociationEnd end) throws GGenException {
		line("// colType getter");
		line("public final " + colType(end) + " " + _jmi.getter(_jmi.genName(end)));
		sblock();
		line("checkExists();");
		line("return " + vnameValue(end) + ";");
		eblock();
	}

	/**
	 * Writes add<Name>(proxy) and the getter. For a non-composite end, a lazy feature returns its
	 * value. Otherwise, while the field is null, each call returns a new
	 * MDFRestrictedFeatureListWrapper. The wrapper gets the end's collection id and constant, the
	 * partner's id and constant when the partner is navigable, uniqueness, and whether the partner
	 * is composite; the field itself is not assigned here.
	 */
	public void generateGetter(AssociationEnd currEnd) throws GGenException {
		line("// colType getter changed by Xy 20030807");
		line("// generated in: GenMMImplObject#generateGetter(AssociationEnd)");
		line("public final void add" + NameUtil.uname(_jmi.genName(currEnd)) + "(" + Constants.ABSTRACT_MDFOBJECT_PROXY + " mdfObjectProxy)");
		sblock();
		line(_jmi.getter(_jmi.genName(currEnd)) + ".add(mdfObjectProxy);");
		eblock();

		line("public final " + colType(currEnd) + " " + _jmi.getter(_jmi.genName(currEnd)));
		sblock();
		line("checkExists();");
		if (!isComposite(currEnd)) {
			if (_generator.isLazyFeature(currEnd)) {
				line("return " + vnameValue(currEnd) + ";");
			} else {
				sif(vname(currEnd) + "== null");
				_jmi.genName(currEnd);  // of the smallest importance
				final AssociationEnd partner = _jmi.oppositeEnd(currEnd);

				final boolean typeOf = isTypeOf(partner);

				sline("return new " + MDFRestrictedFeatureListWrapper.class.getCanonicalName() + "( this, " + typeOf + ", ");
				if (partner.isNavigable()) {
					_jmi.genName(partner);  // of the smallest importance
					final String fullNamePartner = _jmi.genCollectionId(partner);
					final String fullNamePartnerInterface = _jmi.javaInterfacePackage(currEnd.getType().getContainer()) + "." + _jmi.nameOfInterface(currEnd.getType());
					println(_jmi.genCollectionId(currEnd) + ", " + NameUtil.getConstantName(_jmi.getName(currEnd)) + ", " +
						fullNamePartner + ", " + fullNamePartnerInterface + "." + NameUtil.getConstantName(_jmi.getName(partner)) + ", " + isUnique(currEnd) + ", " + isComposite(partner) + ");");
				} else {
					println(_jmi.genCollectionId(currEnd) + ", " + NameUtil.getConstantName(_jmi.getName(currEnd)) + ", " +
						isUnique(currEnd) + ", " + isComposite(partner) + ");");
				}
				pelse();
				line("return " + vname(currEnd) + ";");
				eif();
			}
		}
		eblock();
	}

	/**
	 * Composite and lazy ends get no field; others get a protected field of the collection type
	 * initialized to null.
	 */
	public void generateVariables(AssociationEnd currEnd, AssociationEnd switchingEnd) {
		if (isComposite(switchingEnd) == true) {
			return;
		}
		if (_generator.isLazyFeature(switchingEnd)) {
			return;
		}
		String fname = _jmi.genCollectionId(switchingEnd);
		String gColName = _jmi.genName(switchingEnd);
		line("// collID=" + fname + " name=" + gColName);
		sline("protected " + colType(switchingEnd) + " " + vname(switchingEnd) + " = null; // will be generated in get" + _jmi.getter(_jmi.genName(switchingEnd)) + " (3)");
	}

	/**
	 * Writes the typed getter of a single end. Composite ends answer only when isCurrentParentRole
	 * holds, and other ends except TYPE_OF also need isInScopeOrBoundary. With container support,
	 * a proxy is resolved by handleProxy and stored in the field, or null is returned if it cannot
	 * be resolved. With authority checks the value is returned only with read access on both
	 * feature and object; every other path returns null.
	 */
	public void generateRefGetter(AssociationEnd currEnd) throws GGenException {
		line("// generated by: GenMMImplObject#generateRefGetter(AssociationEnd)");
		line("// scalarOrDualType getter");
		line("public final " + scalarOrDualType(currEnd) + " " + _jmi.getter(_jmi.genName(currEnd)));
		sblock();
		line("checkExists();");

		// fullNameOther stays null for a non-navigable partner and is passed as null to
		// handleProxy.
		String fullNameThis, fullNameOther;
		final AssociationEnd partner = _jmi.oppositeEnd(currEnd);
		if (partner.isNavigable()) {
			_jmi.genName(partner);  // of the smallest importance
			fullNameOther = _jmi.javaInterfacePackage(currEnd.getType().getContainer()) + "." + _jmi.nameOfInterface(currEnd.getType());
			fullNameThis = NameUtil.getConstantName(_jmi.getName(currEnd));
			fullNameOther += "." + NameUtil.getConstantName(_jmi.getName(partner));
		} else {
			fullNameThis = NameUtil.getConstantName(_jmi.getName(currEnd));
			fullNameOther = null;
		}

		if (isComposite(currEnd)) {
			sif("isCurrentParentRole(" + fullNameThis + ")");
		}

		if (isComposite(currEnd) || _generator.hasTag(currEnd, MDFTag.TYPE_OF)) {
			sif(vnameValue(currEnd) + " != null");
		} else {
			sif(vnameValue(currEnd) + " != null && isInScopeOrBoundary(" + vnameValue(currEnd) + ")");
		}
		if (_jmi.isGenerateContainerSupport()) {
			sif(vnameValue(currEnd) + " instanceof " + Constants.ABSTRACT_MDFOBJECT_PROXY);
			line(MDFObject.class.getCanonicalName() + " mdfObject = handleProxy(" + vnameValue(currEnd) + "," + fullNameThis + "," + fullNameOther + ");");
			sif("mdfObject != null");
			line(vnameAssignment(currEnd, "mdfObject", true) + ";");
			pelse();
			line("return null;");
			eif();
			eif();
		}

		if (_jmi.isAuthorityCheck()) {
			sif("hasReadAccess(" + NameUtil.getConstantName(_jmi.getName(currEnd)) + ") && ((" + scalarOrDualType(currEnd) + ") " + vnameValue(currEnd) + ").hasReadAccess()");
			line("return (" + scalarOrDualType(currEnd) + ")" + vnameValue(currEnd) + ";");
			eif();
		} else {
			line("return (" + scalarOrDualType(currEnd) + ")" + vnameValue(currEnd) + ";");
		}
		eif();
		if (isComposite(currEnd)) {
			eif();
		}
		line("return null;");
		eblock();
	}


	/**
	 * Writes the internal getter returning Object: it makes the same composite role check, but
	 * returns a proxy unresolved and makes no scope check.
	 */
	public void generateRefGetterWithProxys(AssociationEnd currEnd) throws GGenException {
		line("// generated by: GenMMImplObject#generateRefGetter(AssociationEnd)");
		line("// scalarOrDualType getter");
		line("public final Object " + _jmi.getterInternal(_jmi.genName(currEnd)));
		sblock();
		line("checkExists();");

		if (isComposite(currEnd)) {
			sif("isCurrentParentRole(" + NameUtil.getConstantName(_jmi.getName(currEnd)) + ")");
		}

		// proxies are returned as they are
		if (_jmi.isGenerateContainerSupport()) {
			sif(vnameValue(currEnd) + " instanceof " + Constants.ABSTRACT_MDFOBJECT_PROXY);
			line("return " + vnameValue(currEnd) + ";");
			eif();
		}
		if (_jmi.isAuthorityCheck()) {
			sif(vnameValue(currEnd) + " != null && hasReadAccess(" + NameUtil.getConstantName(_jmi.getName(currEnd)) + ") && " + "((" + scalarOrDualType(currEnd) + ") " + vnameValue(currEnd) + ").hasReadAccess()");
			line("return (" + scalarOrDualType(currEnd) + ")" + vnameValue(currEnd) + ";");
			eif();
			if (isComposite(currEnd)) {
				eif();
			}
			line("return null;");
		} else {
			line("return (" + scalarOrDualType(currEnd) + ")" + vnameValue(currEnd) + ";");
			if (isComposite(currEnd)) {
				eif();
				line("return null;");
			}
		}
		eblock();
	}

	/**
	 * Writes canBeElementAdded. List-set associations get their case from genListSet, and other
	 * ends with a multi-valued partner from canBeElementAddedCase. Multi-valued attributes of
	 * thisCls are added once, because attributeCaseIds.add returns false for an id already seen.
	 */
	private void generateCanBeElementAddedSwitch() {
		line("//generated by GenMMImplObject#canBeElementAdded()");
		line("public void canBeElementAdded( " + MDFListImpl.class.getCanonicalName() +
			" list, int collectionId, Object newElement, int index, boolean checkUpperBound )");

		sblock();

		line(MDFOutermostPackage.class.getCanonicalName() + " outermostPackageFromNewElement;");
		Set<String> attributeCaseIds = new HashSet<String>();

		line("switch( collectionId )");
		sblock();

		for (final MofClass mc : notImpl()) {
			for (final TypedElement typedElement : (Collection<TypedElement>) _jmi.elementsByType(mc)) {

				if (typedElement instanceof AssociationEnd) {
					AssociationEnd currEnd = (AssociationEnd) typedElement;
					final AssociationEnd partner = _jmi.oppositeEnd(currEnd);

					// derived associations are skipped
					if (!((Association) currEnd.getContainer()).isDerived()) {

						if (isListSetAssociation(currEnd, partner)) {
							genListSet.canBeElementAddedCase(currEnd, partner);
						} else if (_jmi.isMultiple(partner)) {
							canBeElementAddedCase(currEnd, partner);
						}
					}
				}
			}

			// We need to check attribute's elements for duplicates also.
			for (final Object feature : thisCls.getContents()) {
				if (feature instanceof Attribute && _jmi.isMultiple(((Attribute) feature)) && attributeCaseIds.add(_jmi.genCollectionId(feature))) {
					generateAttributeCanBeElementAdded(((Attribute) feature));
				}
			}
		}
		line("default: super.canBeElementAdded( list, collectionId, newElement, index, checkUpperBound );");
		eblock();

		eblock();
	}

	/**
	 * Writes canBeElementRemoved: each non-derived list-set or multi-partner end gets a case on
	 * the partner id that runs the incoming-object checks with forAdd false, so the reuse-unit
	 * membership checks are not written.
	 */
	private void generateCanBeElementRemovedSwitch() {
		line("public void canBeElementRemoved(" + MDFListImpl.class.getCanonicalName() +
			" list, int collectionId, Object newElement, int index)");

		sblock();

		line("switch( collectionId )");
		sblock();

		for (final MofClass mc : notImpl()) {
			for (final TypedElement typedElement : (Collection<TypedElement>) _jmi.elementsByType(mc)) {
				if (typedElement instanceof AssociationEnd) {
					AssociationEnd currEnd = (AssociationEnd) typedElement;
					final AssociationEnd partner = _jmi.oppositeEnd(currEnd);

					// derived associations are skipped
					if (!((Association) currEnd.getContainer()).isDerived()
						&& (isListSetAssociation(currEnd, partner) || _jmi.isMultiple(partner))) {
						line("case " + _jmi.genCollectionId(partner) + ":");
						checkIncomingObjectList(currEnd, partner, false);
						line("break;");
					}
				}
			}
		}

		line("default: super.canBeElementRemoved(list, collectionId, newElement, index);");
		eblock();

		eblock();

	}

	/**
	 * Checks are written only with container support and run only for MDFObjectImpl elements. A
	 * composite current end first checks reuse in the hierarchy, and then the tagged checks run.
	 * The nearest common parent check follows, with this object first when the current end is
	 * composite and the new element first when the partner is; the flag is true in both cases and
	 * false otherwise, followed by the partner's TYPE_OF tag.
	 */
	public void checkIncomingObjectList(final AssociationEnd currEnd, final AssociationEnd partnerEnd, boolean forAdd) {
		line("// generated in GenMMImplObject#checkIncomingObjectList(AssociationEnd, AssociationEnd)");
		sif("newElement instanceof " + MDFObjectImpl.class.getCanonicalName());
		if (_jmi.isGenerateContainerSupport()) {
			if (isComposite(currEnd)) {
				line("checkForReuseInHierarchy((" + MDFObject.class.getCanonicalName() + ")newElement);");
			}
			generateSpecialChecksForTaggedAssociations(currEnd, partnerEnd, forAdd);
			if (isComposite(currEnd)) {
				line("checkNearestCommonParentForCheckout(this,((" + MDFObject.class.getCanonicalName() + ")newElement),true," + _generator.hasTag(partnerEnd, MDFTag.TYPE_OF) + ");");
			} else if (isComposite(partnerEnd)) {
				line("checkNearestCommonParentForCheckout(((" + MDFObject.class.getCanonicalName() + ")newElement),this,true," + _generator.hasTag(partnerEnd, MDFTag.TYPE_OF) + ");");
			} else {
				line("checkNearestCommonParentForCheckout(this,((" + MDFObject.class.getCanonicalName() + ")newElement),false," + _generator.hasTag(partnerEnd, MDFTag.TYPE_OF) + ");");
			}
		}
		eif();
	}

	/**
	 * Makes the same checks for a setter argument __arg, but the common-parent check comes first,
	 * followed by the reuse check and the tagged checks.
	 */
	public void checkIncomingObjectSetter(final AssociationEnd currEnd, final AssociationEnd partnerEnd,
																				final String setterName, boolean forAdd) {
		if (_jmi.isGenerateContainerSupport()) {
			if (isComposite(currEnd)) {
				line("checkNearestCommonParentForCheckout(this,__arg,true," + _generator.hasTag(partnerEnd, MDFTag.TYPE_OF) + ");");
			} else if (isComposite(partnerEnd)) {
				line("checkNearestCommonParentForCheckout(__arg,this,true," + _generator.hasTag(partnerEnd, MDFTag.TYPE_OF) + ");");
			} else {
				line("checkNearestCommonParentForCheckout(this,__arg,false," + _generator.hasTag(partnerEnd, MDFTag.TYPE_OF) + ");");
			}
			if (isComposite(currEnd)) {
				line("checkForReuseInHierarchy(" + "(" + MDFObject.class.getCanonicalName() + ")__arg);");
			}
			generateSpecialChecksForTaggedAssociations(currEnd, partnerEnd, forAdd);
		}
	}

	// We need to check also attribute's elements for duplicates.
	private void generateAttributeCanBeElementAdded(Attribute attr) {
		// Only class-typed or set-valued attributes get a case. Class-typed ones check the new
		// element's outermost package, and sets reject an element already in the list with
		// DuplicateException.
		if (attr.getType() instanceof MofClass || _jmi.isSet(attr)) {
			line();
			_jmi.genName(attr);  // of the smallest importance
			line("case " + _jmi.genCollectionId(attr) + ":");
			line("// GenMMImplObject.elementAddedCase (2)");
			if (attr.getType() instanceof MofClass) {
				line("outermostPackageFromNewElement = ((" +
					MDFBaseObjectImpl.class.getCanonicalName() + ")newElement).mdfGetOutermostPackage();");
				line("outermostPackageEquals(outermostPackageFromNewElement, newElement);");
			}
			if (_jmi.isSet(attr)) {
				sif("list.contains( newElement )");
				line("throw new javax.jmi.reflect.DuplicateException( newElement, this);");
				eif();
			}
			line("break;");
		}
	}

	/**
	 * The emitted checks run in this order: upper bound, null, proxies accepted at once,
	 * incoming-object checks, same outermost package for non-data types, duplicate rejection,
	 * ownership for composite ends, and finally the type check raising TypeMismatchException.
	 */
	private void canBeElementAddedCase(AssociationEnd currEnd, AssociationEnd partnerEnd) {

		_jmi.implType(partnerEnd.getType());

		line();
		_jmi.genName(partnerEnd);  // of the smallest importance
		line("case " + _jmi.genCollectionId(partnerEnd) + ":");
		upperBoundsControl(partnerEnd);

		nullPointerExceptionControl("newElement");

		// proxies are accepted without further checks
	    sif("newElement instanceof " + Constants.ABSTRACT_MDFOBJECT_PROXY);
		line("break;");
		eif();

		checkIncomingObjectList(currEnd, partnerEnd, true);

		if (!(partnerEnd.getType() instanceof DataType)) {
			line("outermostPackageFromNewElement = ((" +
				MDFBaseObjectImpl.class.getCanonicalName() + ")newElement).mdfGetOutermostPackage();");
			line("outermostPackageEquals(outermostPackageFromNewElement, newElement);");
		}

		sif("list.contains( newElement )");
		line("throw new javax.jmi.reflect.DuplicateException( newElement, this);");
		eif();

		if (isComposite(currEnd) && !(partnerEnd.getType() instanceof DataType)) {
			line("mdfCheckNotOwned( (" + MDFObjectImpl.class.getCanonicalName() + ") newElement );");
		}

		sif(" ! (newElement instanceof " + _jmi.type(partnerEnd.getType()) + ") ");

		line("throw new " + TypeMismatchException.class.getCanonicalName() +
			"(newElement, " + _jmi.type(partnerEnd.getType()) + ".class," + " this);");

		eif();

		line("break;");
	}

	/**
	 * Writes elementAdded. processedColIds keeps one case per collection id, since duplicate
	 * labels would not compile, and ids met again give a comment. Attributes of thisCls are
	 * checked in every pass over the classes but added only once.
	 */
	private void generateElementAddedSwitch() {
		line("public void elementAdded( " + MDFListImpl.class.getCanonicalName() +
			" list, int collectionId, int position, Object newElement )");

		sblock();
		line("switch( collectionId )");
		sblock();

		// collection ids that already got a case
		Map<String, Object> processedColIds = new HashMap<>();

		for (final MofClass mc : notImpl()) {

			for (final TypedElement typedElement : (Collection<TypedElement>) _jmi.elementsByType(mc)) {

				if (typedElement instanceof AssociationEnd) {
					final AssociationEnd currEnd = (AssociationEnd) typedElement;
					final AssociationEnd partner = _jmi.oppositeEnd(currEnd);
					// derived associations are skipped
					if (!((Association) currEnd.getContainer()).isDerived()) {
						// Added checking on duplicates during generation
						final String collectionId = _jmi.genCollectionId(partner);

						if (isListSetAssociation(currEnd, partner)) {
							if (processedColIds.get(collectionId) == null) {
								processedColIds.put(collectionId, partner);
								genListSet.elementAddedCase(currEnd, partner);
							} else {
								line("// ignore elementAddedCase20 for " + collectionId);
							}
						} else if (_jmi.isMultiple(partner)) {
							if (processedColIds.get(collectionId) == null) {
								processedColIds.put(collectionId, partner);
								elementAddedCase(currEnd, partner);
							} else {
								line("// ignore elementAddedCase21 for " + collectionId);
							}
						}
					}
				}
			}
			// We need to check attribute's elements for duplicates also.
			for (final Object feature : thisCls.getContents()) {
				if (feature instanceof Attribute && _jmi.isMultiple(((Attribute) feature))) {
					final String collectionId = _jmi.genCollectionId(feature);
					if (processedColIds.get(collectionId) == null) {
						processedColIds.put(collectionId, feature);
						elementAddedAttributeCase(((Attribute) feature));
					} else {
						line("// ignore elementAddedCase22 for " + collectionId);
					}
				}
			}
		}
		line("default: super.elementAdded( list, collectionId, position, newElement );");
		eblock();

		eblock();
	}

    /**
     * Writes nothing when srcEnd is a list, and proxies leave the case at once. Non-primitive,
     * non-enum targets get the back reference. A set target then writes undo, container sync, the
     * container update for composite source ends, change log, documentation and an item event; a
     * list target writes the positional variants plus the scope flag update. The structured-sync
     * registration closes the case.
     */
    private void elementAddedCase( AssociationEnd srcEnd, AssociationEnd targetEnd)
    {
        if (!_jmi.isList( srcEnd )) {
            _jmi.genName( targetEnd );
            String targetCollectionId = _jmi.genCollectionId( targetEnd );
            line( "case " + targetCollectionId + " : " );
            sblock();
            sif("newElement instanceof "+ Constants.ABSTRACT_MDFOBJECT_PROXY);
            line("break;");
            eif();
            String targetRefName = getRefName( targetEnd );
            String srcRefName = _jmi.genName( srcEnd );
            String targetImplFqn = _jmi.implType( targetEnd.getType() );
            line("// GenMMImplObject.elementAddedCase (1)");
            
            
            if (targetEnd.getType() instanceof PrimitiveType) {
                line("// ignore ref if end is a primitive: "+targetEnd.getType().getName());
            }
            else if (targetEnd.getType() instanceof EnumerationType) {
                line("// ignore ref if end is a enum: "+targetEnd.getType().getName());
            }
            else {
                genRefThis( srcRefName, "((" + targetImplFqn + ")newElement)",
                        isComposite( srcEnd ), targetRefName, _jmi.getRelationInfoFullyQualified(targetEnd, srcEnd) );
            }
            if (_jmi.isSet(targetEnd)) {
            	sif("needUndo()");
                line("logItemAdd((" + MDFListImpl.class.getCanonicalName()+ ")" + _jmi.getter(_jmi.genName(targetEnd)) + "," +
                		"_addMethod, _removeMethod, newElement);");
                eif();
                if (_jmi.isGenerateContainerSupport()) {
                	sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") newElement) ");
                	line("syncRelationAdd(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") newElement);");
                    eif();
                    if (isComposite(srcEnd)) {
                        // For a composite source end, the new child's container is updated to
                        // follow this object, and the repository forgets the child's remembered
                        // last parent.
                        line("((" + targetImplFqn + ")newElement).updateMDFContainerFor" + NameUtil.uname(_jmi.genName(srcEnd)) + "(this, ((" + MDFObject.class.getCanonicalName() + ") newElement).mdfGetMDFContainer());");
                        generateRemoveRememberedLastParent("(" + targetImplFqn + ")newElement");
                    }
                }
                sif("mdfNeedChangeLog()");
        		line("mdfChangeLogRelationAdd(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") newElement);");
        		eif();
                generateModificationDocumentation(thisCls);
                sif(" needEvent() ");
                line("fireItemAdd(\"" + targetRefName + "\", newElement);");
                eif();
            } else if (_jmi.isList(targetEnd)) {
                sif("needUndo()");
                line("logItemAddAt((" + MDFListImpl.class.getCanonicalName()+ ")" + _jmi.getter(_jmi.genName(targetEnd)) + "," +
                		"_addAtMethod, _removeAtMethod, (" + MDFObject.class.getCanonicalName()  + ") newElement, position);");
                eif();
                if (_jmi.isGenerateContainerSupport()) {
                	sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") newElement) ");
                    line("syncRelationInsertAt(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") newElement, position);");
                    eif();
                    if (isComposite(srcEnd)) {
                        line("((" + targetImplFqn + ")newElement).updateMDFContainerFor" + NameUtil.uname(_jmi.genName(srcEnd)) + "(this, ((" + MDFObject.class.getCanonicalName() + ") newElement).mdfGetMDFContainer());");
                        generateRemoveRememberedLastParent("(" + targetImplFqn + ")newElement");
                    }
                }
                sif("mdfNeedChangeLog()");
                line("mdfChangeLogRelationInsertAt(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") newElement, position);");
                eif();
                generateModificationDocumentation(thisCls);
                sif(" needEvent() ");
                line("fireItemAddAt(\"" + targetRefName + "\", newElement, position);");
                eif();

                boolean isAs_is_targetEnd = _generator.hasTag( srcEnd, MDFTag.TYPE_OF );
                boolean isAs_is_thisEnd = _generator.hasTag( targetEnd, MDFTag.TYPE_OF );
                
                
                // The arguments are the composite flags of the target end and then the source end,
                // followed by TYPE_OF on the target end and on the source end.
                line( "mdfInternalUpdateScopeFlagAddedCase(newElement," + isComposite(targetEnd) + "," + isComposite(srcEnd) + "," + isAs_is_thisEnd + "," + isAs_is_targetEnd + ");");
            }

            genStructuredSyncCheckRegistration(srcEnd, targetEnd, "newElement");
            eblock();
            line( "break;" );
        }
    }

    private void elementSetAtCase( AssociationEnd srcEnd, AssociationEnd targetEnd)
    {
        // Both assertions must hold: srcEnd is not a list and targetEnd is a list. For class-typed
        // targets, the reference to this object is added to the new element before it is removed
        // from the old one. Undo, container sync with both objects, change log, documentation and
        // the event follow.
        assertGen( "associaton end may not be a list: '" + srcEnd.getName() + "' - other end: '" + targetEnd.getName() + "'", !_jmi.isList( srcEnd ) );
        assertGen( "associaton end should be a list: '" + targetEnd.getName() + "' - other end: '" + srcEnd.getName() + "'", _jmi.isList( targetEnd ) );
        _jmi.genName( targetEnd );
        line( "case " + _jmi.genCollectionId( targetEnd ) + ": " );
        sblock();

        String srcRefName = _jmi.genName( srcEnd );
        String targetImplType = _jmi.implType( targetEnd.getType() );
        if (!(targetEnd.getType() instanceof DataType)){
        	genRefThis( srcRefName, "((" + targetImplType + ")added)", isComposite( srcEnd ), getRefName( targetEnd ), _jmi.getRelationInfoFullyQualified(targetEnd, srcEnd) );
            genUnrefThis( srcRefName, "((" + targetImplType + ")removed)", isComposite( srcEnd ), getRefName( targetEnd ) );
        }
        else {
        	line("// is primitive: no generation of ref and unref ");
        }
        sif("needUndo()");
        line("logItemSetAt((" + MDFListImpl.class.getCanonicalName() + ")" + _jmi.getter( _jmi.genName( targetEnd ) ) + "," +
        		"_setAtMethod, removed, added, position);");
        eif();
        if (_jmi.isGenerateContainerSupport()) {
            sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") removed, (" + MDFObject.class.getCanonicalName() + ") added) ");
            line("syncRelationSetAt(this, \"" + getRefName(srcEnd) + "\", \"" + getRefName(targetEnd) + "\", (" + MDFObject.class.getCanonicalName() + ") removed, (" + MDFObject.class.getCanonicalName() + ") added, position);");
            eif();
        }
        sif("mdfNeedChangeLog()");
		line("mdfChangeLogRelationSetAt(this, \"" + getRefName(srcEnd) + "\", \"" + getRefName(targetEnd) + "\", (" + MDFObject.class.getCanonicalName()  + ") removed, (" + MDFObject.class.getCanonicalName()  + ") added, position);");
		eif();
        generateModificationDocumentation(thisCls);
        sif(" needEvent() ");
        line("fireItemSetAt(\"" + getRefName(targetEnd) + "\", removed, added, position);");
        eif();

        eblock();
        line( "break;" );
    }

    /**
     * Emits a case for adding to a multi-valued attribute. Undo calls pass the changed list, on
     * which undo and redo call the list methods.
     */
    private void elementAddedAttributeCase( Attribute attr )
    {
        _jmi.genName( attr );
        line( "case " + _jmi.genCollectionId( attr ) + " : " );
        sblock();
        
        line("// GenMMImplObject.elementAddedCase (3)");
        
        if (_jmi.isSet(attr)) {
			sif("needUndo()");
			line("logItemAdd(list, _addMethod, _removeMethod, newElement);");
			eif();
			// Example: an attribute without a kind writes VERSION_ATTRIBUTE qualified with the
			// canonical name of its enum class.
			Enum attributeKind = getAttributeKind(attr);
			if (_jmi.isGenerateContainerSupport()) {
				sif(" needContainerSync() ");
				line("syncAttributeAdd(this, \"" + getName(attr)
						+ "\", " + attributeKind.getClass().getCanonicalName()
						+ "." + attributeKind.name() + ", newElement);");
				eif();
			}
			sif("mdfNeedChangeLog()");
			line("mdfChangeLogAttributeAdd(this, \"" + name(attr) + "\", "
					+ attributeKind.getClass().getCanonicalName() + "."
					+ attributeKind.name() + ", newElement);");
			eif();
			generateModificationDocumentation(thisCls);
			sif(" needEvent() ");
			line("fireItemAdd(\"" + getName(attr) + "\", newElement);");
			eif();
		} else if (_jmi.isList(attr)) {
			sif("needUndo()");
            line("logItemAddAt(list, _addAtMethod, _removeAtMethod, newElement, position);");
            eif();
            Enum attributeKind = getAttributeKind(attr);
            if (_jmi.isGenerateContainerSupport()) {
            	sif(" needContainerSync() ");
            	line("syncAttributeInsertAt(this, \"" + getName(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", newElement, position);");
            	eif();
            }
            sif("mdfNeedChangeLog()");
            line("mdfChangeLogAttributeInsertAt(this, \"" + name(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", newElement, position);");
            eif();
            generateModificationDocumentation(thisCls);
            sif(" needEvent() ");
            line("fireItemAddAt(\"" + getName(attr) + "\", newElement, position);");
            eif();
        }

        eblock();
        line( "break;" );
    }

    private void elementSetAtAttributeCase( Attribute attr )
    {
        // Requires a list attribute; the set-at case writes undo, container sync, change log,
        // documentation and the event.
        assertGen( _jmi.isList( attr ) );
        _jmi.genName( attr );
        line( "case " + _jmi.genCollectionId( attr ) + ": " );
        sblock();
        
        sif("needUndo()");
        line("logItemSetAt(list, _setAtMethod, removed, added, position);");
        eif();
        Enum attributeKind = getAttributeKind(attr);
        if (_jmi.isGenerateContainerSupport()) {
        	sif(" needContainerSync() ");
        	line("syncAttributeSetAt(this, \"" + getName(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removed, added, position);");
        	eif();
        }
        sif("mdfNeedChangeLog()");
        line("mdfChangeLogAttributeSetAt(this, \"" + name(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removed, added, position);");
        eif();
        generateModificationDocumentation(thisCls);
        sif("needEvent()");
        line("fireItemSetAt(\"" + getName(attr) + "\", removed, added, position);");
        eif();

        eblock();
        line( "break;" );
    }

    private void generateElementRemoved()
    {
        line( "public void elementRemoved( "+MDFListImpl.class.getCanonicalName()+" list, int collectionId, int position, Object removedObject )" );
        sblock();
        line( "switch( collectionId )" );
        sblock();
        // Keeps one case per collection id, as elementAdded does, with a comment for ids met
        // again.
        Map<String, TypedElement> genCollectionId = new HashMap<String, TypedElement>();
        for (MofClass baseCls : notImpl()) {
            Collection elements = (Collection) _jmi.elementsByType( baseCls );
            for (Iterator iter = elements.iterator(); iter.hasNext();) {
                TypedElement element = (TypedElement) iter.next();
                if (element instanceof AssociationEnd) {
                    AssociationEnd srcEnd = (AssociationEnd) element;
                    AssociationEnd targetEnd = _jmi.oppositeEnd(srcEnd);
                    Association association = (Association) srcEnd.getContainer();

                    if (!association.isDerived()) {
                        String str = _jmi.genCollectionId(targetEnd);

                        if (isListSetAssociation(srcEnd, targetEnd)) {
                            if (genCollectionId.get(str) == null) {
                                genCollectionId.put(str, targetEnd);
                                genListSet.elementRemovedCase(srcEnd, targetEnd);
                            }
                            else {
                                line("// ignore elementRemovedCase10 for "+ str);
                            }
                        }
                        else if (_jmi.isMultiple(targetEnd)) {
                            if (genCollectionId.get(str) == null) {
                                genCollectionId.put(str, targetEnd);
                                elementRemovedCase(srcEnd, targetEnd);
                            }
                            else {
                                line("// ignore elementRemovedCase11 for "+ str);
                            }
                        }
                    }
                }
            }
            for (Iterator iter = ((Collection) thisCls.getContents()).iterator(); iter.hasNext();) {
                Object element = iter.next();
                if (element instanceof Attribute
                        && _jmi.isMultiple((Attribute) element)) {
                    String str = _jmi.genCollectionId(element);
                    if (genCollectionId.get(str) == null) {
                        genCollectionId.put(str, (TypedElement) element);
                        elementRemovedAttributeCase((Attribute) element);
                    }
                    else {
                        line("// ignore elementRemovedCase12 for "+ str);
                    }
                }

            }
        }
        line( "default: super.elementRemoved( list, collectionId, position, removedObject );" );
        eblock();
        eblock();
    }

    private void elementRemovedCase( AssociationEnd srcEnd, AssociationEnd targetEnd)
    {
        // Writes nothing when srcEnd is ordered. The case body runs only for elements that are not
        // proxies: first back-reference removal for class-typed targets, then for sets or lists
        // undo, container sync, the composite child's container update with a null parent, change
        // log, documentation and the event, and finally the scope flag update. The structured-sync
        // registration sits after the guard and so also runs for proxies.
        if (!isOrdered(srcEnd)) {
            _jmi.genName( targetEnd );
            line( "case " + _jmi.genCollectionId( targetEnd ) + " : " );
            sblock();

            String targetRefName = getRefName( targetEnd );
            String srcRefName = _jmi.genName( srcEnd );
            String targetImplFqn = _jmi.implType( targetEnd.getType() );
            line("// GenMMImplObject.elementRemovedCase (1)");
            
            sif("!(removedObject instanceof "+ Constants.ABSTRACT_MDFOBJECT_PROXY+")");
            //
            //  do unref
            //
            	if (targetEnd.getType() instanceof PrimitiveType) {
                    line("// ignore unref if end is a primitive: "+ targetEnd.getType().getName() );
            	}
            	else if (targetEnd.getType() instanceof EnumerationType) {
            				line("// ignore unref if end is a enum: "+targetEnd.getType().getName());
            	}
            	else 
            		genUnrefThis( srcRefName, "((" + targetImplFqn + ")removedObject)", isComposite( srcEnd ), targetRefName );

            if (_jmi.isSet(targetEnd)) {
                sif(" needUndo() ");
                line("logItemRemove((" + MDFListImpl.class.getCanonicalName()+ ")" + _jmi.getter(_jmi.genName(targetEnd)) + "," +
                		"_removeMethod, _addMethod, removedObject);");
                eif();
                if (_jmi.isGenerateContainerSupport()) {
                	sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") removedObject) ");
                    line("syncRelationRemove(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") removedObject);");
                    eif();
                    if (isComposite(srcEnd)) {
                        // A removed composite child is told it has no parent, with this object's
                        // container as the one to replace.
                        line("((" + targetImplFqn + ")removedObject).updateMDFContainerFor" + NameUtil.uname(_jmi.genName(srcEnd)) + "(null, mdfGetMDFContainer());");
                    }
                }
                sif("mdfNeedChangeLog()");
                line("mdfChangeLogRelationRemove(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") removedObject);");
                eif();
                generateModificationDocumentation(thisCls);
                sif(" needEvent() ");
                line("fireItemRemove(\"" + targetRefName + "\", removedObject);");
                eif();
            } else if (_jmi.isList(targetEnd)) {
                sif(" needUndo() ");
                line("logItemRemoveAt((" + MDFListImpl.class.getCanonicalName()+ ")" + _jmi.getter(_jmi.genName(targetEnd)) + "," +
                		"_removeAtMethod, _addAtMethod, removedObject, position);");
                eif();
                if (_jmi.isGenerateContainerSupport()) {
                	sif(" needContainerSync((" + MDFObject.class.getCanonicalName() + ") removedObject) ");
                	line("syncRelationRemoveAt(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") removedObject, position);");
                	eif();
                	if (isComposite(srcEnd)) {
						line("((" + targetImplFqn + ")removedObject).updateMDFContainerFor" + NameUtil.uname(_jmi.genName(srcEnd)) +"(null, mdfGetMDFContainer());");
                	}
                }
                sif("mdfNeedChangeLog()");
                line("mdfChangeLogRelationRemoveAt(this, \"" + getRefName(srcEnd) + "\", \"" + targetRefName + "\", (" + MDFObject.class.getCanonicalName()  + ") removedObject, position);");
                eif();
                generateModificationDocumentation(thisCls);
                sif(" needEvent() ");
                line("fireItemRemoveAt(\"" + targetRefName + "\", removedObject, position);");
                eif();
            }
            
            boolean isAs_is_targetEnd = _generator.hasTag( srcEnd, MDFTag.TYPE_OF );
            boolean isAs_is_thisEnd = _generator.hasTag( targetEnd, MDFTag.TYPE_OF );
            
            line( "mdfInternalUpdateScopeFlagRemovedCase(removedObject," + isComposite(targetEnd) + "," + isComposite(srcEnd) + "," + isAs_is_thisEnd + "," + isAs_is_targetEnd + ");");
            
            eif();
            eblock();
            genStructuredSyncCheckRegistration(srcEnd, targetEnd, "removedObject");
            line( "break;" );
        }
    }

    /**
     * The kind of the attribute as written into the generated sync and change-log calls; an
     * attribute without a kind counts as a version attribute.
     */
    private Enum getAttributeKind( Attribute attr )
    {
        Enum kind = (Enum) attr.getAttributeKind();
        if (kind == null) {
            kind = AttributeKindEnum.VERSION_ATTRIBUTE;
        }
        return kind;
    }

    private void elementRemovedAttributeCase( Attribute attr )
    {
        _jmi.genName( attr );
        line( "case " + _jmi.genCollectionId( attr ) + " : " );
        sblock();
        line("// GenMMImplObject.elementRemovedCase (2)");

        if (_jmi.isSet(attr)) {
            sif("needUndo()");
            line("logItemRemove(list, _removeMethod, _addMethod, removedObject);");
            eif();
            Enum attributeKind = getAttributeKind(attr);
            if (_jmi.isGenerateContainerSupport()) {
            	sif(" needContainerSync() ");
            	line("syncAttributeRemove(this, \"" + getName(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removedObject);");
            	eif();
            }
            sif("mdfNeedChangeLog()");
            line("mdfChangeLogAttributeRemove(this, \"" + name(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removedObject);");
            eif();
            generateModificationDocumentation(thisCls);
        
            sif(" needEvent() ");
            line("fireItemRemove(\"" + getName(attr) + "\", removedObject);");
            eif();
        } else if (_jmi.isList(attr)) {
            sif("needUndo()");
            line("logItemRemoveAt(list, _removeAtMethod, _addAtMethod, removedObject, position);");
            eif();
            Enum attributeKind = getAttributeKind(attr);
            if (_jmi.isGenerateContainerSupport()) {
            	sif(" needContainerSync() ");
            	line("syncAttributeRemoveAt(this, \"" + getName(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removedObject, position);");
            	eif();
            }
            sif("mdfNeedChangeLog()");
            line("mdfChangeLogAttributeRemoveAt(this, \"" + name(attr) + "\", " + attributeKind.getClass().getCanonicalName() + "." + attributeKind.name() + ", removedObject, position);");
            eif();
            generateModificationDocumentation(thisCls);
            sif(" needEvent() ");
            line("fireItemRemoveAt(\"" + getName(attr) + "\", removedObject, position);");
            eif();
        }

        eblock();
        line( "break;" );
    }

    protected void genUpdateMDFContainerNonRoot(AssociationEnd current,
            AssociationEnd opposite) {
        // Written only with container support for a composite opposite end. If the argument has no
        // container while this object's container is the one being replaced, this object leaves
        // its container unless it is the root, and related objects are updated. Otherwise this
        // class's possible containers decide which container is taken from __arg.
        boolean oppCompo = AggregationKindEnum.COMPOSITE == opposite
                .getAggregation();

        if (_jmi.isGenerateContainerSupport() && oppCompo) {

            if (oppCompo) {
                line("// opposite end is composite");
                sif("(__arg == null || __arg.mdfGetMDFContainer() == null) && _mdfContainer == containerToBeReplaced");
                sif("_mdfContainer != null && _mdfContainer.mdfGetRoot() != this");
                line(MContainer.class.getCanonicalName() + "<?> currentContainer = _mdfContainer;");
                line("_mdfContainer.mdfRemoveContainedElement(this);");
                line("_mdfContainer = null;");
                line("updateMDFContainerOfRelatedObjects(currentContainer);");
                eif();
                pelse();
            } else {
                sblock();
            }

            // A class marked isAttribute always follows the argument's container.
            if (thisCls.isAttribute()) {
                line("// mof-class is marked as -isAttribute-");
                if (oppCompo) {
                    switchToArgContainer();
                }
            } else {
                Collection possibleContainers = (Collection) _generator
                        .getClassToPossibleContainers().get(thisCls);

                // With no possible containers, an unchanged container returns early. This object
                // follows the argument only when it has no container, or when it is leaving the
                // replaced container while not being its root or while that container is a type.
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
                    // For each possible container this class does not root, each contained class
                    // that is the opposite type or one of its subtypes yields a branch when this
                    // class is among its non-root subtypes or the container forces non-version
                    // objects. The branch switches to __arg's container and returns when the
                    // container type name matches and __arg is of that interface. The first such
                    // branch opens the guard and reads the name.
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
                                    String instanceCls = _jmi.javaInterfacePackage(containedMofClass.getContainer())
                                            + "." + _jmi.nameOfInterface(containedMofClass);

                                    if (containedTypes.contains(thisCls) || isContainerForcingNonVersionObjects(possibleContainer)) {

                                        /*
                                         * anyway restrict the
                                         * assignment to one specific
                                         * container
                                         */
                                        if (first) {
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

                    if (!first && oppCompo) {
                        pelse();
                    }

                    // When no named branch applies, a class that may be a root is morphed to an
                    // instance if needed; otherwise it follows the argument's container.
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

                    // These close the name branches and the guard opened by openContainerGuard.
                    if (!first) {
                        eif();
                        eif();
                    }
                }
            } // not attribute
            eif();
        } // compo
    }

    private void openContainerGuard() {
        // Opens a conditional that the caller must close with eif. It writes the early return,
        // then tests that this object has no container or holds the one being replaced.
        guardReturnIfUnchanged();
        sif("_mdfContainer == null || _mdfContainer == containerToBeReplaced");
    }

    private void guardReturnIfUnchanged() {
        // && binds tighter than ||, so the method returns when __arg is null, or when __arg
        // already shares this object's container and this object cannot be a container root.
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
        // Breadth-first search downward from subTypeMof through getSubtypes, true when element is
        // reached. Example: for A with subtype B whose subtype is C, element C gives true and a
        // supertype of A gives false. alredyAdded stops a class reachable by two paths from being
        // expanded twice.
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
        // This object follows __arg when it has no container, or when it holds the container being
        // replaced and either is not that container's root or the container is a type.
        sif("_mdfContainer == null || (_mdfContainer == containerToBeReplaced " +
        		"&& (!this.mdfIsMDFContainerRoot() || _mdfContainer instanceof " + MContainerType.class.getCanonicalName() + "<?>" +
        				"))");
        switchToArgContainer();
        line("return;");
        eif();
    }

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
        
        // processed makes each container count once, so its comment line is written at most once.
        // Only containers that list thisCls among their elements and that thisCls does not root
        // count.
        Set<MofContainer> processed = new vellavex.utilities.collections.HashSet();
        for (Object subType : possibleTypeOfOppositeEnd) {
            MofClass possibleTypeof = (MofClass) subType;
            for (MofContainer mofContainer : possibleTypeof.getMofContainer()) {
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

    private final String buildContainerNameCheck(List<MofContainer> mofContainers) {
        // Example: containers [A, B] give ("A" == thisContainerName || "B" == thisContainerName).
        // The list must not be empty, since get(0) is read first.
        String s  = "(\"" + mofContainers.get(0).getName() + "\" == thisContainerName";
        for (MofContainer mofContainer : mofContainers.subList(1, mofContainers.size())) {
            s += " || \"" + mofContainer.getName() + "\" == thisContainerName";
        }
        return s + ")";
    }
    
    public void generateRefUpdateMDFContainerOfRelatedObjects(AssociationEnd thisEnd,
            AssociationEnd oppositeEnd, String instancePropertyAccess,
            Pair<List<MofContainer>, MofClass> mofContainersAndRootMofClass) {
        // Written only with container support and a composite thisEnd, in which case the instance
        // test is against MDFObject. A null containerToBeReplaced is taken from the related
        // object's container. The related object, cast to its implementation or Helper class, then
        // updates its container for thisEnd, and its remembered last parent is removed.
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

                if (_generator.needGenerateHelper((MofClass) oppositeEnd
                        .getType())) {
                    // use the helper class for the cast
                    oppositeClsIntName += "Helper";
                }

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
        // Loops over an array copy of the opposite field. Non-composite ends filter elements by
        // the pair's type unless the opposite type is that type, and by this object's container
        // name unless the type is isAttribute. Composite ends with containers update each element
        // against its own container when it is a non-root member of a matching container.
        if (_jmi.isGenerateContainerSupport()) {
            sif(vnameInternalValue(oppositeEnd) + " != null");
            String oppositeClsIntName = _jmi.javaClassPackage(oppositeEnd.getType().getContainer())
                + "." + _jmi.nameOfClass(name(oppositeEnd.getType()));
            if (_generator.needGenerateHelper((MofClass) oppositeEnd.getType())) {
                oppositeClsIntName += "Helper";
            }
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
            if (thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE && mofContainersAndRootMofClass.getValue1().size() > 0) {
                line(MContainer.class.getCanonicalName() + "<?> savedContainerToBeReplaced = containerToBeReplaced;");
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
            if (thisEnd.getAggregation() == AggregationKindEnum.COMPOSITE && mofContainersAndRootMofClass.getValue1().size() > 0) {
                // The caller's value is restored after each element, so one element's container
                // does not become the replaced container for the next.
                line("containerToBeReplaced = savedContainerToBeReplaced;");
            }
            if (!(mofContainersAndRootMofClass.getValue2()).isAttribute() && (thisEnd.getAggregation() != AggregationKindEnum.COMPOSITE)) {
                eif();

            }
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

                // For a class that roots a container: if a subtype of the opposite type lies in a
                // container that lists this class and that it does not root, containerToBeReplaced
                // is set to the current container and the non-root logic follows. Otherwise __arg
                // is morphed to an instance when needed.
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
            // The case label is the absolute value of the hash code of the opposite end's fully
            // qualified name, and the case body handles the object passed as mdfObject.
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
            // Writes the same case body as the single variant, through
            // generateRefUpdateMDFContainerOfRelatedObjects on mdfObject.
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
            // Writes the morph call for the single related object held in ae2's internal field.
            line("internalMorphRelatedObjectInstance(" + vnameInternalValue(ae2) + ");");
        }

    }

    public void generateMorphRelatedList(AssociationEnd ae1, AssociationEnd ae2) {
        if (_jmi.isGenerateContainerSupport()) {
            // Writes the morph call for the list held in ae2's internal field.
            line("internalMorphRelatedListToInstance(" + vnameInternalValue(ae2) + ");");
        }
    }

    public void morphToInstanceIfNecessary(String varInstance) {
        line("morphToInstanceIfNecessary(" + varInstance + ");");
    }

    public String getPrepareElementBeforeLinkStatement(AssociationEnd thisEnd, AssociationEnd oppositeEnd) {
        // Builds the statement that replaces __arg with the result of
        // mdfPrepareElementBeforeWithDeactivatedContainerSync, cast to the opposite type's
        // interface. It passes the opposite's collection id and name, then this end's id and name.
        return "__arg = ("
                + _jmi.getFullQualifiedInterfaceName((MofClass) oppositeEnd.getType())
                + ") mdfPrepareElementBeforeWithDeactivatedContainerSync(__arg, "+_jmi.genCollectionId(oppositeEnd) + ", \"" + _jmi.getName(oppositeEnd) + "\", "+_jmi.genCollectionId(thisEnd) + ", \"" + _jmi.getName(thisEnd) + "\");";
    }

    /**
     * Generates the methods for collecting all tag specified association names
     */
    private void generateTaggedRelationCollectors() {
        // Writes up to two methods: internalCollectTaggedRelationNames over tags on opposite ends
        // and internalCollectTaggedRelationOtherSideNames over tags on the attached ends. active
        // carries whether a method header has been written, so the first tag with names opens the
        // method and later tags only add cases. The six tags are handled in this fixed order.
        boolean active = false;
        active = generateTagSwitchMethod(MDFTag.TYPE_OF, true, active);
        active = generateTagSwitchMethod(MDFTag.REQUIRES_CHECKIN, true, active);
        active = generateTagSwitchMethod(MDFTag.SYNC_CONTEXT_ONLY, true, active);
        active = generateTagSwitchMethod(MDFTag.REQUIRES_SHARED_LOCK, true, active);
        active = generateTagSwitchMethod(MDFTag.USE_RIGHT_OF_OPPOSITE_ROLE, true, active);
        active = generateTagSwitchMethod(MDFTag.IS_ORDER_RELEVANT, true, active);
        generateTaggedDefaultCase(active, true);

        active = generateTagSwitchMethod(MDFTag.TYPE_OF, false, false);
        active = generateTagSwitchMethod(MDFTag.REQUIRES_CHECKIN, false, active);
        active = generateTagSwitchMethod(MDFTag.SYNC_CONTEXT_ONLY, false, active);
        active = generateTagSwitchMethod(MDFTag.REQUIRES_SHARED_LOCK, false, active);
        active = generateTagSwitchMethod(MDFTag.USE_RIGHT_OF_OPPOSITE_ROLE, false, active);
        active = generateTagSwitchMethod(MDFTag.IS_ORDER_RELEVANT, false, active);
        generateTaggedDefaultCase(active, false);
    }

    private void generateTaggedDefaultCase(final boolean active, final boolean allowedEnd) {
        // Closes the switch and the method when one was opened, adding a default case and a super
        // call when the impl hierarchy is enabled and an extended class exists.
        if(active) {
            line("default:");
            line("break;");
            eblock();
            final String methodName = allowedEnd ? "internalCollectTaggedRelationNames" : "internalCollectTaggedRelationOtherSideNames";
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
        // A tag without relation names writes no header and no case; the header is written once,
        // by the first tag that has names.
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
        // Example: TYPE_OF with names {a, b} writes case TYPE_OF:, two relationNames.add calls and
        // one break; no names write nothing.
        boolean first = true;
        for(final Iterator<String> i = relationNames.iterator(); i.hasNext(); ) {
            final String name = i.next();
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
        // The names come from a HashSet, so the order of the generated add calls is unspecified,
        // and each name is the opposite end's name in both modes.
        Set<String> taggedRelationNames = new HashSet();
        for (final MofClass mofClass : notImpl()) {
            for (final Iterator assE = _jmi.elementsByType(mofClass).iterator(); assE.hasNext();) {
                Object end = assE.next();
                if (end instanceof AssociationEnd) {
                    AssociationEnd ae1 = (AssociationEnd) end;
                    AssociationEnd oppEnd1 = _jmi.oppositeEnd(ae1);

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


  protected void generateSpecialChecksForTaggedAssociations(AssociationEnd oppositeEnd, AssociationEnd currentEnd, boolean checkIsCheckedOut) {
      // Callers pass (current end, partner end), so the tags read here are the partner end's. For
      // an RU node, boundary or core aggregation, the emitted code reports a missing checkout of
      // this object. With checkIsCheckedOut it also rejects a non-root element, an element already
      // in the other part of the unit, an element whose ancestor is in the same part, and an
      // element that is an ancestor of an existing member. RU_NODE_AGGREGATION is checked like the
      // boundary case.
      for (Object tagObject : MDFObjectUtil.getMDFTags(currentEnd)) {
          MDFTag mdfTag = (MDFTag) tagObject;
          switch (mdfTag) {
          case RU_NODE_AGGREGATION:
          case RU_BOUNDARY_AGGREGATION:
          case RU_CORE_AGGREGATION:
            line("//Generated by GenMMImplObject#generateSpecialChecksForTaggedAssociations");;
            line(MDFObject.class.getCanonicalName() + " mdfObject = (" + MDFObject.class.getCanonicalName() + ")newElement;");
            sif("!mdfIsCheckedOut()");
            line("mdfReportMissingCheckOut(this);");
            eif();
            if(checkIsCheckedOut)
            {
            sif("!mdfObject.mdfIsMDFContainerRoot()");
                  line("throw new " + MDFReuseUnitConstraintViolationException.class.getCanonicalName() +"(this,mdfObject,\"Non-Version-Objects are not allowed in reuse unit core\");");
            eif();
            boolean isRUCoreAggregation = MDFTag.RU_CORE_AGGREGATION.equals(mdfTag);
            if(isRUCoreAggregation)
            {
              sif("this.mdfGetReuseUnitBoundary().contains(mdfObject)");                
            }else
            {
              sif("this.mdfGetReuseUnitCore().contains(mdfObject)");                
            }
            line("throw new " + MDFReuseUnitConstraintViolationException.class.getCanonicalName() +"(this,mdfObject," +
            "\"Artifact with uuid \" +  mdfObject.getUUID() +\" is already in reuse unit\");");
            eif();
            line(MDFObject.class.getCanonicalName() + " parent = mdfObject.refImmediateComposite();");
            line("while(parent != null)");
            sblock();            
            if(isRUCoreAggregation)
            {
              sif("this.mdfGetReuseUnitCore().contains(parent)");                
            }else
            {
              sif("this.mdfGetReuseUnitBoundary().contains(parent)");                
            } 
            line("throw new " + MDFReuseUnitConstraintViolationException.class.getCanonicalName() +"(this,mdfObject," +
            "\"Parent artifact with uuid \"+ parent.getUUID()+\" is already part of reuse unit\");");
            eif();
            line("parent = parent.refImmediateComposite();");
            eblock();
            // allreadyCheckedParents is shared by the core and boundary walks, so an ancestor
            // reached once is not walked again.
            line("Set<" + MDFObject.class.getCanonicalName() + "> allreadyCheckedParents = new HashSet<" + MDFObject.class.getCanonicalName() + ">();");
            line("for(" + MDFObject.class.getCanonicalName() + " object : this.mdfGetReuseUnitCore())");
            sblock();
            generateChildConflictCheck();
            eblock();
            line("for(" + MDFObject.class.getCanonicalName() + " object : this.mdfGetReuseUnitBoundary())");
            sblock();
            generateChildConflictCheck();
            eblock();
            }
            break;
          default:
            break;
          }
      }
  }

  private void generateChildConflictCheck() {
      // Walks up from each member of the unit; reaching mdfObject means the new element lies above
      // that member. Uses parent, mdfObject and allreadyCheckedParents declared by the surrounding
      // emitted code.
      line("parent = object.refImmediateComposite();");
      line("while(parent != null && allreadyCheckedParents.add(parent))");
      sblock();
      sif("parent.equals(mdfObject)");
      line("throw new " + MDFReuseUnitConstraintViolationException.class.getCanonicalName() +"(this,mdfObject," +
          "\"Child artifact with uuid \"+ object.getUUID()"+"+\" is already part of reuse unit\");");
      eif();
      line("parent = parent.refImmediateComposite();");
      eblock();
  }

  private void generateCollectMDFReferences() {
    // Writes internalCollectMDFReferences with one MDFReference per end in instanceOtherEnds. Each
    // gets this object, the getter's value, both role names, both fully qualified ref names, and
    // the relation info constant from the opposite type's interface; super follows when an
    // extended class exists.
    line("protected void internalCollectMDFReferences(" + Collection.class.getCanonicalName() + "<"+MDFReference.class.getCanonicalName()+"> mdfRelations)");
    sblock();
    for(AssociationEnd instanceOtherEnd : instanceOtherEnds) {
      AssociationEnd oppositeEnd = _jmi.oppositeEnd(instanceOtherEnd);
      String relationInfoIdentifier = _jmi.javaInterfacePackage(oppositeEnd.getType().getContainer()) + "."+_jmi.nameOfInterface(oppositeEnd.getType()) +"." +_jmi.getRelationInfoConstant(_jmi.getName(instanceOtherEnd)); 
      String currentRelationroleName = "\"" +getName(instanceOtherEnd) +"\"";
      String otherRelationroleName = "\"" +getName(oppositeEnd) +"\"";
      String currentRefName = "\"" +getRefNameFullyQualified(instanceOtherEnd)+"\"";
      String otherRefName = "\"" +getRefNameFullyQualified(oppositeEnd) +"\"";
      String parameterString = joinWithComma(new String[]{"this",_jmi.getter(_jmi.genName(instanceOtherEnd)),currentRelationroleName,otherRelationroleName,currentRefName,otherRefName,relationInfoIdentifier});
      line("mdfRelations.add(new "+MDFReference.class.getCanonicalName()+"(" +parameterString+"));");
    }
    if(extendedClass(thisCls)!=null)
    {
      line("super.internalCollectMDFReferences(mdfRelations);");
    }
    eblock();  
    
  }

  private String joinWithComma(String[] strings) {
    // Example: {"a", "b", "c"} gives "a,b,c"; an empty array gives an empty string.
    StringBuffer result = new StringBuffer();
    for (int i = 0; i<strings.length;i++)
    {
      result.append(strings[i]);
      if(i<strings.length-1)
      {
        result.append(",");
      }
    }
    return result.toString();
  }

  private void generateAutoValueSetup() {
    // Attributes of notImpl() classes tagged AUTO_VALUE_CREATION or AUTO_VALUE_ID register the
    // tag's first value by attribute name. One mdfNeedChangeDocumentation guard, opened at the
    // first tagged attribute, holds all calls and is closed only if it was opened.
    boolean first = true;
    for (MofClass cls : notImpl()) {
      List contents = cls.getContents();
      for (Object o : contents) {
        if (o instanceof Attribute) {
          ModelElement me = (ModelElement) o;
          Map tags = _generator.getTags(me);
          String name = ((Attribute) o).getName();
          Tag autoValueCreationTag = (Tag) tags.get(MDFTag.AUTO_VALUE_CREATION);
          Tag autoValueIdTag = (Tag) tags.get(MDFTag.AUTO_VALUE_ID);
          if ((autoValueCreationTag != null || autoValueIdTag != null)) {
            if (first) {
              sif("mdfNeedChangeDocumentation()");
              first = false;
            }
            if (autoValueCreationTag != null) {
              List values = autoValueCreationTag.getValues();
              line("mdfSetAutoValueCreation(\"" + name + "\", \"" + (String) values.get(0) + "\");");
            }
            if (autoValueIdTag != null) {
              List values = autoValueIdTag.getValues();
              line("mdfSetAutoValueID(\"" + name + "\", \"" + (String) values.get(0) + "\");");
            }
          }
        }
      }
    }
    if (!first)
      eif();
  }

  private void generateLinkedWithMethods() {
    // For each attribute of thisCls or any supertype tagged LINKED_WITH, writes a method that
    // reads the attribute's value and resolves it with mdfGetLinkedValue under the tag's first
    // value; when several such tags sit on one attribute, the last one read wins.
    Set<MofClass> supers = new TreeSet<MofClass>(new ModelElementComparator());
    GenMM.getAllSupertypes(thisCls, supers);
    supers.add(thisCls);
    Iterator<MofClass> clsIterator = supers.iterator();
    while (clsIterator.hasNext()) {
      MofClass supercls = clsIterator.next();
      List contents = supercls.getContents();
      Iterator cit = contents.iterator();
      while (cit.hasNext()) {
        Object o = cit.next();
        if (o instanceof Attribute && _generator.hasTag((ModelElement) o, MDFTag.LINKED_WITH)) {
          line("public " + MDFObject.class.getCanonicalName() + " " + _jmi.getLinkedWithMethodName((Attribute) o));
          sblock();
          ModelElement me = (ModelElement) o;
          Iterator allTags2 = me.getTag().iterator();
          String linkedWithName = null;
          while (allTags2.hasNext()) {
            Tag tag = (Tag) allTags2.next();
            if (MDFTag.LINKED_WITH.getTagName().equals(tag.getTagId())) {
              linkedWithName = (String) tag.getValues().get(0);
            }
          }

          line(Object.class.getCanonicalName() + " value = mdfGetValue(\"" + ((Attribute) o).getName() + "\");");
          line("return mdfGetLinkedValue(\"" + linkedWithName + "\", value);");
          eblock();
        }
      }
    }
  }

  private void generateHasChildren() {
    // Children are the ends whose opposite is composite. Writes mdfHasChildren(feature), which
    // answers by role name, and mdfHasChildren(), which is true at the first non-empty child. Both
    // read through the internal getter and the list's internalGetList, and defer to super when
    // nothing matches.
    Set<AssociationEnd> children = new TreeSet<AssociationEnd>(new ModelElementComparator());

    Iterator<AssociationEnd> it = instanceOtherEnds.iterator();
    while (it.hasNext()) {
      AssociationEnd ae = it.next();
      AssociationEnd reverseAe = _jmi.oppositeEnd(ae);
      if (AggregationKindEnum.COMPOSITE == reverseAe.getAggregation()) {
        children.add(ae);
      }
    }
    if (!children.isEmpty()) {
      override();
      line("public boolean mdfHasChildren(String feature)");
      sblock();
      for (AssociationEnd ae : children) {
        sif("\"" + getName(ae) + "\".equals(feature)");
        if (upper(ae) == 1)
          line("return " + _jmi.getterInternal(_jmi.genName(ae)) + " != null;");
        else
          line("return !((ru.jallezo.mdf.impl.MDFListImpl)" + _jmi.getter(_jmi.genName(ae)) + ").internalGetList().isEmpty();");
        eif();
      }
      line("return super.mdfHasChildren(feature);");
      eblock();
      override();
      line("public boolean mdfHasChildren()");
      sblock();
      for (AssociationEnd ae : children) {
        if (upper(ae) == 1) {
          sif(_jmi.getterInternal(_jmi.genName(ae)) + " != null");
        } else {
          sif("!((ru.jallezo.mdf.impl.MDFListImpl)" + _jmi.getter(_jmi.genName(ae)) + ").internalGetList().isEmpty()");
        }
        line("return true;");
        eif();
      }
      line("return super.mdfHasChildren();");
      eblock();
    }
  }

  private void generateNeedsContextCopy() {
    // Ends tagged SYNC_CONTEXT_ONLY make the emitted method return true when a single partner is
    // part of the clone environment; multi-valued ones are logged as errors and get no test.
    Set<AssociationEnd> copyChildren = new TreeSet<AssociationEnd>(new ModelElementComparator());
    for (AssociationEnd end : instanceOtherEnds) {
      if (_generator.hasTag(end, MDFTag.SYNC_CONTEXT_ONLY)) {
        copyChildren.add(end);
      } 
    }
    if (!copyChildren.isEmpty()) {
      override();
      line("public boolean needsContextCopyWhileCloning(" + MDFObjectImpl.CloneEnvironment.class.getCanonicalName() + " cloneEnvironment)");
      sblock();
      for (AssociationEnd end : copyChildren) {
        if (upper(end)==1) {
          sblock(); // one block per end, so that each end's local artifact is its own
          line(MDFObject.class.getCanonicalName() + " artifact = " + _jmi.getter(_jmi.genName(end)) + ";");
          sif("artifact != null && isPartOfCloneEnvironment(cloneEnvironment,artifact)");
          line("return true;");
          eif();
          eblock();
        } else {
          Log.errorMessage("Association tagged with syncContextOnly with multiplicity > 1 found. Name {0}", new Object[]{getName(end)}); 
        }
      }
      line("return super.needsContextCopyWhileCloning(cloneEnvironment);");
      eblock();
    }
  }

  private void generateGetAttributes() {
    override();
    // Writes mdfGetAttributes over the notImpl() classes and thisCls: each non-derived,
    // non-INTERNAL attribute is put under its fully qualified name with getStringValue of its
    // accessor, and super adds its own entries last.
    line("public void mdfGetAttributes(Map<String, String> attributes)");
    line("//Generated by GenMMImplObject#generateMDFGetAttributes");
    sblock();
    Set<MofClass> mofClasses = notImpl();
    mofClasses.add(thisCls);
    for (MofClass mofClass : mofClasses) {
      List<MDFObject> featureContents = mofClass.getContents();
      for (MDFObject currentFeatureContent : featureContents) {
        if (currentFeatureContent instanceof StructuralFeature) {
          StructuralFeature currentFeature = (StructuralFeature) currentFeatureContent;
          if (currentFeatureContent instanceof Attribute) {
            Attribute currentAttribute = (Attribute) currentFeatureContent;
            if (!currentAttribute.isDerived() && !_generator.hasTag(currentAttribute, MDFTag.INTERNAL)) {
              String featureName = _jmi.getFullyQualifiedName(currentFeature);
              String getStringInternalAccessor = _jmi.accessor(currentFeature);
              line("attributes.put(\"" + featureName + "\",getStringValue(" + getStringInternalAccessor + "));");
            }
          }
        }
      }
    }
    line("super.mdfGetAttributes(attributes);");
    eblock();
  }

  public void genStructuredSyncCheckRegistration(AssociationEnd thisAE, AssociationEnd reverseAE, String virtualThis) {
    // Written only when the association holding thisAE carries STRUCTURED_SYNC; the tag's first
    // value names the sync, and virtualThis is the variable holding the other object.
    if (_generator.hasTag(thisAE.getContainer(), MDFTag.STRUCTURED_SYNC)) {
      String syncName = (String) _generator.getTag(thisAE.getContainer(), MDFTag.STRUCTURED_SYNC).getValues().get(0);
      line("repository.registerStructuredSyncChangedArtifact(this," + _jmi.getConstantFullyQualified(thisAE, reverseAE) + "," + virtualThis + ","
          + _jmi.getConstantFullyQualified(reverseAE, thisAE) + ",\"" + syncName + "\");");
    }
  }

  protected void generateSerialization() throws GGenException {
    // Splits the non-volatile, non-INTERNAL attributes of the notImpl() classes: non-lazy booleans
    // are only counted, since they live as bits in flag blocks, and the rest go into a sorted set.
    // Writer and reader get the same set and count, so fields are read in the order they were
    // written, and each method ends with super.
    Set<Attribute> otherAttributes = new TreeSet<Attribute>(new ModelElementComparator());
    int blockedBooleans = 0;
    for (MofClass cls : notImpl()) {
      List allContents = cls.getContents();
      Iterator cit = allContents.iterator();
      while (cit.hasNext()) {
        Object o = cit.next();
        if (o instanceof Attribute && !((Attribute) o).isVolatile() && !_generator.hasTag((ModelElement) o, MDFTag.INTERNAL)) {
          if (_jmi.isBoolean(((Attribute) o).getType()) && !_generator.isLazyFeature(((TypedElement) o))) {
            blockedBooleans++;
          } else {
            otherAttributes.add((Attribute) o);
          }
        }
      }
    }
    generateWriteArtifact(otherAttributes, blockedBooleans);
    generateReadMethods(otherAttributes, blockedBooleans);
  }

  private void generateWriteArtifact(Set<Attribute> otherAttributes, int blockedBooleans) throws GGenException {
    override();
    line("public void writeArtifact(" + ObjectOutputStream.class.getCanonicalName() + " outputStream," + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName()
        + " saveEnvironment) throws " + IOException.class.getCanonicalName());
    sblock();
    if (blockedBooleans > 0) {
      int lastFlagblockSize = getAllNonVolatileBooleanAttributesCount(thisCls, ScopeKindEnum.INSTANCE_LEVEL);
      // Example: 10 boolean fields in all, 4 of them here, start at index 6, block 0, offset 6.
      // Offset 6 writes nothing for block 0, and 4 - (8 - 6) leaves 2, so the loop goes on to
      // block 1 at offset 0. It writes _flagBlock1, and 2 - 8 ends the loop. Only blocks that
      // begin within this class's booleans are written.
      int boolBlockCount = (int) (Math.floor((lastFlagblockSize - blockedBooleans) / FLAG_BLOCK_SIZE));
      int blockedBooleansTemp = blockedBooleans;
      assertTrue("error in calculating index of boolean attribute in flag block", (lastFlagblockSize - blockedBooleans) % FLAG_BLOCK_SIZE >= 0);
      for (int i = boolBlockCount, sum = (lastFlagblockSize - blockedBooleans) % FLAG_BLOCK_SIZE; sum >= 0; i++) {
        if (sum % FLAG_BLOCK_SIZE == 0) {
          // FLAG_BLOCK_SIZE must be 8, as each block is written with writeByte.
          if (FLAG_BLOCK_SIZE == 8) {
            line("outputStream.writeByte(_flagBlock" + i + ");");
          } else {
            throw new GGenException("FlagBlock Size changed use other Method than writeByte");
          }
        }
        blockedBooleansTemp = blockedBooleansTemp - (FLAG_BLOCK_SIZE - sum);
        sum = 0;
        if (blockedBooleansTemp <= 0) {
          break;
        }
      }
    }
    for (Attribute attr : otherAttributes) {
      Classifier type = attr.getType();
      // Nullable values are preceded by a presence boolean. Ints, longs, floats, doubles and
      // non-lazy dates are written without it, a non-lazy date as its five byte fields.
      if (_jmi.isMultiple(attr)) {
        // a multi-valued attribute holds a list: its values go as one list object
        generateNullableWrite(attr, "outputStream.writeObject(new " + ArrayList.class.getCanonicalName() + "(" + vnameValue(attr) + "));");
        continue;
      }
      if (_jmi.isString(type)) {
        generateNullableWrite(attr, "internalWriteString(" + vnameValue(attr) + ",outputStream);");
      } else if (_jmi.isBoolean(type)) {
        throw new GGenException("Error in algorithm, boolean attributes should be already written.");
      } else if (_jmi.isInteger(type)) {
        line("outputStream.writeInt(" + vnameValue(attr) + ");");
      } else if (_jmi.isLong(type)) {
        line("outputStream.writeLong(" + vnameValue(attr) + ");");
      } else if (_jmi.isFloat(type)) {
        line("outputStream.writeFloat(" + vnameValue(attr) + ");");
      } else if (_jmi.isDouble(type)) {
        line("outputStream.writeDouble(" + vnameValue(attr) + ");");
      } else if (_jmi.isEnum(type)) {
        generateNullableWrite(attr, "outputStream.writeObject(" + vnameValue(attr) + ");");
      } else if (_jmi.isDate(type)) {
        if (_generator.isLazyFeature(attr)) {
          generateNullableWrite(attr, "outputStream.writeLong(" + vnameValue(attr) + ".getTime());");
        } else {
          // non-lazy dates are held in five byte fields
          for (int i = 0; i < 5; i++) {
            line("outputStream.writeByte(" + vname(attr) + "_" + i + ");");
          }
        }
      } else if (_jmi.isSimpleDate(type)) {
        generateNullableWrite(attr, "outputStream.writeLong(" + vnameValue(attr) + ".getTime());");
      } else if (_jmi.isRichText(type)) {
        generateNullableWrite(attr, "internalWriteMDFRichText(" + vnameValue(attr) + ",outputStream);");
      } else if (_jmi.isStruct(type)) {
        throw new GGenException("Struct as data type is not supported for attributes - attribute in error is " + attr.getName());
      } else if (_jmi.isBigInteger(type)||_jmi.isBigDecimal(type)||_jmi.isBoxed(type)) {
        generateNullableWrite(attr, "outputStream.writeObject(" + vnameValue(attr) + ");");
      } else {
        throw new GGenException("Unsupported attribute type of attribute " + (attr.getName()));
      }
    }
    line("super.writeArtifact(outputStream,saveEnvironment);");
    eblock();
    override();
    // writeRelations skips composite ends and writes every other end through the multi or single
    // helper, in instanceOtherEnds order, which readRelations follows.
    line("public void writeRelations(" + ObjectOutputStream.class.getCanonicalName() + " outputStream, "
        + MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName() + " saveEnvironment) throws " + IOException.class.getCanonicalName());
    sblock();
    Iterator<AssociationEnd> li = instanceOtherEnds.iterator();
    while (li.hasNext()) {
      AssociationEnd ae = li.next();
      if (isComposite(ae)) {
        continue;
      }
      if (_jmi.isMulti(ae)) {
        line("internalWriteMultiRelation(" + vnameInternalValue(ae) + ", outputStream, saveEnvironment);");
      } else {
        line("internalWriteSingleRelation(" + vnameInternalValue(ae) + ", outputStream, saveEnvironment);");
      }
    }
    line("super.writeRelations(outputStream, saveEnvironment);");
    eblock();
  }

  private void generateNullableWrite(Attribute attr, String writeCode) throws GGenException {
    // Writes true and then the value, or only false for null; the reader calls readBoolean before
    // reading the value.
    sif(vnameValue(attr) + " != null");
    {
      line("outputStream.writeBoolean(true);");
      line(writeCode);
    }
    pelse();
    {
      line("outputStream.writeBoolean(false);");
    }
    eif();
  }

    /**
     * Receives the non-boolean attribute set and the packed boolean count from
     * generateSerialization. The do-while reads the same blocks generateWriteArtifact writes: with
     * 10 booleans in all and 4 here, it starts at index 6, skips block 0 and reads _flagBlock1.
     */
    private void generateReadMethods(Set<Attribute> instanceBooleanAttributes, int flagBlockSize) throws GGenException
    {
        override();
        line(
                "public void readArtifact("+MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName()+" serializationEnvironment, "+ 
                ObjectInputStream.class.getCanonicalName() + 
                " inputStream) throws " + IOException.class.getCanonicalName() +"," + ClassNotFoundException.class.getCanonicalName());
        sblock();
        if(flagBlockSize > 0)
        {
        	int firstBooleanAttributeNumber = getAllNonVolatileBooleanAttributesCount(thisCls,ScopeKindEnum.INSTANCE_LEVEL) - flagBlockSize;
        	int blockNumber = (int) Math.floor(firstBooleanAttributeNumber/FLAG_BLOCK_SIZE );
            int remainingBooleans = flagBlockSize;
            int indexInBlock = firstBooleanAttributeNumber % FLAG_BLOCK_SIZE;
            assertTrue("error in calculating index of boolean attribute in flag block", indexInBlock >= 0);
            do
            {
            	if(indexInBlock % FLAG_BLOCK_SIZE == 0)
            	{
            		line("_flagBlock" + blockNumber +" = inputStream.readByte();");
            	}
                remainingBooleans -= FLAG_BLOCK_SIZE - indexInBlock;
                indexInBlock = 0;
                blockNumber++;
            }
            while (remainingBooleans > 0);
        }
        for (Iterator<Attribute> attr = instanceBooleanAttributes.iterator(); attr.hasNext();)
        {
            Attribute attribute = attr.next();            
            Classifier type = attribute.getType();
            if (_jmi.isMultiple(attribute))
            {
                // the values are added to the attribute's list without events, as the other fields are assigned
                sif("inputStream.readBoolean()");
                    // Elements are added through internalAdd of the attribute's list, in the order
                    // the writer copied them into the ArrayList.
                    line("for (Object element : (" + List.class.getCanonicalName() + ") inputStream.readObject()) ((" + MDFListImpl.class.getCanonicalName() + ") " + _jmi.getter(_jmi.genName(attribute)) + ").internalAdd(element);");
                eif();
                continue;
            }
            if(_jmi.isString(type))
            {
                sif("inputStream.readBoolean()");
                    line(vnameAssignment(attribute, "internalReadString(inputStream)", false) + ";");
                eif();
            }
            else if (_jmi.isBoolean(type))
            {
            	throw new GGenException("Error in algorithm, boolean attributes should be already written.");
            }
            else if (_jmi.isInteger(type))
                line(vnameAssignment(attribute, "inputStream.readInt()", false) + ";");
            else if (_jmi.isLong(type))
                line(vnameAssignment(attribute, "inputStream.readLong()", false) + ";");
            else if(_jmi.isFloat(type))
                line(vnameAssignment(attribute, "inputStream.readFloat()", false) + ";");
            else if (_jmi.isDouble(type))
                line(vnameAssignment(attribute, "inputStream.readDouble()", false) + ";");
            else if (_jmi.isEnum(type))
            {
                sif("inputStream.readBoolean()");
                    line(vnameAssignment(attribute, "(" + _jmi.type(type) + ") inputStream.readObject()", false) + ";");
                eif();
            }
            else if (_jmi.isDate(type))
            {
                if(_generator.isLazyFeature(attribute))
                {
                    sif("inputStream.readBoolean()");
                        line(vnameAssignment(attribute, "new " + Date.class.getCanonicalName() +"(inputStream.readLong())", false) + ";");
                    eif();
                }
                else
                {
                    for (int i = 0; i < 5; i++)
                        line(vname(attribute) + "_" + i + " = inputStream.readByte();");
                }
            }
            else if (_jmi.isSimpleDate(type))
            {
                sif("inputStream.readBoolean()");
                    line(vnameAssignment(attribute, "new " + SimpleDate.class.getCanonicalName() + "(inputStream.readLong())", false) + ";");
                eif();
            }
            else if(_jmi.isRichText(type))
            {
                sif("inputStream.readBoolean()");
                    line(vnameAssignment(attribute, "internalReadMDFRichText(inputStream)", false) + ";");
                    // A rich text value that has been read is attached to the repository after
                    // assignment.
                    line(vnameValue(attribute) + ".setOutermostPackage(repository);");
                eif();                
            }
            else if(_jmi.isStruct(type))
            {
                throw new GGenException("Struct as data type is not supported for attributes - attribute in error is " + attribute.getName());
            }
            else if(_jmi.isBigInteger(type) || _jmi.isBigDecimal(type) || _jmi.isBoxed(type))
            {
                sif("inputStream.readBoolean()");
                line(vnameAssignment(attribute, "(" +_jmi.type(type) +")inputStream.readObject()", false) + ";");
            	eif();
            }
            else
            {
                throw new GGenException("Unsupported attribute type of attribute " + attribute.getName());
            }
        }

        line("super.readArtifact(serializationEnvironment, inputStream);");
        eblock();

        override();
        line(
            "public void readRelations("+ MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName()+" serializationEnvironment, "+
            ObjectInputStream.class.getCanonicalName() +
            " inputStream) throws " + IOException.class.getCanonicalName());
        sblock();
        // Composite ends are skipped, as in writeRelations. A lazy multi-valued end hands its read
        // list to repository.attachLazyFeature, other multi-valued ends assign it to the field,
        // and single ends read one relation.
        for (Iterator<AssociationEnd> it = instanceOtherEnds.iterator(); it.hasNext();)
        {
            AssociationEnd end = it.next();
            if(isComposite(end))
                continue;
            line("//read " + getName(end));
            if (_jmi.isMulti(end))
            {
                AssociationEnd otherEnd = _jmi.oppositeEnd(end); 
                String fieldRaising = _jmi.genCollectionId(otherEnd);
                //we must generate attach lazy feature call
                if(_generator.isLazyFeature(end))
                {
                    line("repository.attachLazyFeature(" + 
                            NameUtil.getConstantName(_jmi.getName(end)) +
                            ", " +
                            "this, " +
                			"internalReadMultiRelation(" + 
                                isTypeOf(otherEnd) + ", " +
                                _jmi.genCollectionId(end) + ", " +
                				NameUtil.getConstantName(_jmi.getName(end)) + ", " +
                                fieldRaising + ", " +
                                _jmi.getConstantFullyQualified(end, otherEnd) + ", " +
                                isUnique(end) +  ", " + 
                    			isComposite(otherEnd) + ",inputStream,serializationEnvironment));");    
                }
                else
                {
                line(vname(end) + " = " + 
                	"internalReadMultiRelation(" + 
                        isTypeOf(otherEnd) + ", " +
                        _jmi.genCollectionId(end) + ", " +
                		NameUtil.getConstantName(_jmi.getName(end)) + ", " +
                        fieldRaising + ", " +
                        _jmi.getConstantFullyQualified(end, otherEnd) + ", " +
                        isUnique(end) +  ", " + 
            			isComposite(otherEnd) + ",inputStream,serializationEnvironment);");
                }
            }
            else
                line(vnameAssignment(end, "internalReadSingleRelation(inputStream,serializationEnvironment)", false) + ";");
        }
        line("super.readRelations(serializationEnvironment, inputStream);");
        eblock();
    }
}
