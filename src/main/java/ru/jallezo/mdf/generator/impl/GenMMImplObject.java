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

/**
 * Generates the MDF implementation class for a given MOF class.
 */
public class GenMMImplObject extends GenMMInterfaceWriter {

    // accepts only types that are not the root of any container
    class NonRootTypesFilter implements GenMMInterfaceWriter.ITypesFilter {
        @Override
        public boolean shouldAddType(MofClass mc) {
            // Every class passed in must have an entry in the root-to-containers map, since the
            // entry is cast and sized directly. A class is rejected when that entry lists at least
            // one container.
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
            Collection containers = (Collection) GenMMImplObject.this._generator.getRootClassesToContainers().get(mc);
            // Only the first container listed for the class is tested. A class with no entry, or
            // an empty one, is always accepted.
            if (containers != null && containers.size() > 0
                    && container.getContainedMofContainers().contains(containers.iterator().next())) {
                return false;
            }
            return true;
        }
    }

    private static final boolean DEBUG = false;

    public MofClass thisCls;

    protected Set<AssociationEnd>  instanceOtherEnds     = new TreeSet<AssociationEnd >(new ModelElementComparator());
    protected Set<Attribute>       instanceAttributes    = new TreeSet <Attribute>(new ModelElementComparator());

    // generators of grouped methods
    protected GenImplRefRefAssociation genRefRef  = null;
    protected GenImplSetSetAssociation genSetSet  = null;
    protected GenImplRefListAssociation genRefList = null;
    protected GenImplListSetAssociation genListSet = null;
    protected GenImplInterface genImplInterface = null;
    
    private Map<AssociationEnd, Pair< List<MofContainer>, MofClass >> containerPairsByEnd;
    private List<AssociationEnd> associationEnds;
    
    private boolean behaviorHookFlag;
    private boolean hasBehaviorHook; 
    public List<AssociationEnd> _thisReuseAsssociationEnds;

    private boolean fileImplMode;

    private boolean processed = false;

    private static int[] switchTable;
    
	public GenMMImplObject(GenMM generator,
                           MofClass thisCls,
                           JMIUtil jmi,
                           boolean hasBehaviorHook,
                           boolean behaviorHookFlag) throws IOException, GGenException {
        super(generator, 
              jmi.javaClassPackage(container(thisCls)), 
              jmi.nameOfClass(getName(jmi, thisCls)) + ".java", 
              jmi);
        // The finally closes the output file even when a generation step throws.
        try {
          this.thisCls = thisCls;
          this.fileImplMode = this.thisCls instanceof MofFile;
          this.hasBehaviorHook = hasBehaviorHook;
          this.behaviorHookFlag = behaviorHookFlag;
          // The helper generators get this writer's char array, iteration counter and indent level
          // through one shared state object.
          CommonState state  = new CommonState(generator, jmi, _charArray, _iterNum, _indentLevel);
          GenMdfAPI   genMDF    = new GenMdfAPI(state, thisCls, instanceAttributes, instanceOtherEnds, false);
          GenMdfFileAPI   genMDFFile    = new GenMdfFileAPI(state, thisCls);
          GenAttributeAPI genAttr = new GenAttributeAPI(state, thisCls, ScopeKindEnum.INSTANCE_LEVEL);
          GenMDFReuseUnit genReuse= new GenMDFReuseUnit(state, thisCls);
          GenMMImplObjectRefAPI genRef = new GenMMImplObjectRefAPI(state, thisCls);
          // This must run before the four association generators below, because each one is given
          // _thisReuseAsssociationEnds.
          collectReuseAssociationEnds();
          genRefRef = new GenImplRefRefAssociation(state, thisCls, _thisReuseAsssociationEnds);
          genSetSet = new GenImplSetSetAssociation(state, thisCls, _thisReuseAsssociationEnds);
          genRefList = new GenImplRefListAssociation(state, thisCls, _thisReuseAsssociationEnds);
          genListSet = new GenImplListSetAssociation(state, thisCls, _thisReuseAsssociationEnds);
          genImplInterface = new GenImplInterface(state, thisCls);
          this.associationEnds = collectAssociationEnds();
          this.containerPairsByEnd = computeContainerPairs();
          // This fills instanceAttributes and instanceOtherEnds, which were handed to GenMdfAPI
          // above; genMDF.generate() runs only later, after they are filled.
          collectInstanceFeatures();
          prolog();
              
          // The order of the calls below sets the order of members in the generated class, between
          // the sblock that opens its body and the closing eblock.
          generateClassHeader();
          sblock();
          
          generateConstructors(this.thisCls, "");
  
          generateIsPossibleContainerRoot(this.thisCls);

          generateNotImplStructure(notImpl());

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
	private void generateCompositeContainerUpdates() { 
		// A class without supertypes gets no composite container updates.
		if (thisCls.getSupertypes().size() == 0){
			return;
		}
		// This works on a sorted copy, so the removals below leave this.associationEnds intact and
		// the output order stays stable.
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
		for (AssociationEnd associationEnd : associationEndsW){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd(associationEnd);
			// Only ends whose opposite end is composite are handled, i.e. ends where this class is
			// the contained part.
			if (oppositeEnd.getAggregation() != AggregationKindEnum.COMPOSITE) continue ;
			this.genUpdateMDFContainerForAssociationEnd(associationEnd, oppositeEnd, false);
		
		}
	}
	/**
	 * This constructor only collects instance features. It writes no file, and the group
	 * generators stay null.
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
        for (MofClass mofClass : utilNotImpl(mc, extendedClass(mc))) {
            for (TypedElement element : (Collection<TypedElement>)_jmi.elementsByType(mofClass))  {
                if (element instanceof AssociationEnd) {
                    AssociationEnd aend = (AssociationEnd)element;
                    AssociationEnd oend = _jmi.oppositeEnd(aend);
                    // Ends of derived associations are skipped; only a stored list on the opposite
                    // side counts.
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
        // With no list end on this class or its supertypes, no elementSetAt method is written at
        // all.
        if (!hasListEnd(thisCls)) {
            return;
        }
        line("public void elementSetAt(" +
        		MDFListImpl.class.getCanonicalName() + " list, int collectionId, int position, Object removed, Object added)");
        sblock();
        line("switch(collectionId)"); 
        sblock();
        // The map is keyed by collection id, so each id gets only one case label; a duplicate
        // label would not compile. The first end or attribute seen wins, and later ones leave only
        // a comment.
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
            // This attribute pass repeats for each class in notImpl(). Since the map holds ids
            // from earlier passes, only the first pass emits the attribute cases.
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
        boolean defaultNeeded = false;
        Set<MofClass> mcSet = notImpl();
        // Delegation to super is needed only when a class in notImpl() other than this one has
        // list ends.
        mcSet.remove(thisCls);
        for (MofClass mc : mcSet) {
            if (hasListEnd(mc)){
                defaultNeeded = true;
                break;
            }
        }
        // Without a default label, unknown collection ids fall through the switch and nothing
        // happens.
        if(defaultNeeded)
            line("default: super.elementSetAt(list, collectionId, position, removed, added);");
        eblock();
        eblock();
    }    
    
	private void generateOperations(MofClass cl) throws IOException {
		Collection operations = new ArrayList();
        for (Object element : cl.getContents()) {
			if (element instanceof Operation){
				Operation op = (Operation)element;
				// Only public, instance-level operations are passed on to the operation generator.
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
  protected void generateConstructors(ModelElement cls, String afterName) {
	    // Container constructors come first and only when container support is on. The two plain
	    // constructors are always written.
	    if( _jmi.isGenerateContainerSupport() ){
	    	generateContainerConstructors(cls, afterName);
	    }
	      line("public " + _jmi.nameOfClass(name(cls), afterName) + "(" +
	      		MDFOutermostPackageImpl.class.getCanonicalName() +" r)");
		  sblock();
		  line("super(r);");
		  // Only the public constructor runs the auto value setup; the protected uuid/xmiid
		  // constructor does not.
		  generateAutoValueSetup();
		  eblock();
		  
		  line("protected " + _jmi.nameOfClass(name(cls), afterName) + "(" +
		      		MDFOutermostPackageImpl.class.getCanonicalName() +" r, String uuid, String xmiid)");
		      sblock();
		  line("super(r,uuid,xmiid);");
		  eblock();
		  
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
		// The map must hold an entry for this class. An empty entry means the class roots no
		// container, and no handleMDFContainerCreation is written.
		Collection containers = (Collection) this._generator.getRootClassesToContainers().get(cls);
		String fullQualifiedInterfaceName = _jmi.getFullQualifiedInterfaceName((MofClass)root);
		if( containers.size() > 0 ){
			// Several containers are reported as an error, but generation goes on using whichever
			// container the iterator yields first.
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
			// In the generated code, nothing is created when createContainer is false.
			sif("!createContainer");
			line("return;");
			eif();
          // A model root always gets a new container type marked as a model root container. It is
          // given a fresh UUID when none is passed, so an instance is always made.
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
               // For a class that is not a model root, the container type passed in is reused,
               // cast to this interface; a new one is made only when it is null.
               line(MContainerType.class.getCanonicalName() +"<"+fullQualifiedInterfaceName+">"
                   + " mofContainerType = containerType != null ? containerType.castTo("+fullQualifiedInterfaceName+".class) : " 
                   + "new " + MContainerTypeImpl.class.getCanonicalName()+"<"+fullQualifiedInterfaceName+">"
                   + "(" + fullQualifiedInterfaceName + ".class, r);");
               generateSetContainerName(mofContainer);
               // With a context UUID, a container instance is created. Without one, the container
               // type itself becomes the root's container.
               sif("contextUUID != null");
               generateContainerInstance(fullQualifiedInterfaceName);
               pelse();
               line("mofContainerType.mdfSetRoot(this);");
               line("mofContainerType.mdfAddContainedElement(this);");
               line("_mdfContainer = mofContainerType;");
               eif();
                  
          } 
          // Both branches register the container type with the outermost package.
          line("r.addReusableContainer(mofContainerType);");
			eblock();
		} 
	}
    /**
     * The emitted lines use the generated locals r, contextUUID and mofContainerType, so they are
     * valid only inside handleMDFContainerCreation after mofContainerType is declared.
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
        // The name goes unescaped into a Java string literal, so it must not contain a quote or a
        // backslash.
        line("mofContainerType.mdfSetName(\"" + container.getName() + "\");");
    }

    private void generateContainerConstructors(ModelElement cls, String afterName) {
        line("// generated by "+getClass().getSimpleName()+"#generateConstructors");
        line("public " + _jmi.nameOfClass(name(cls), afterName) + "(" +
                MDFOutermostPackageImpl.class.getCanonicalName() +" r, " +
                MContainer.class.getCanonicalName()+" mdfContainer)");
        sblock();
        line("super(r);");
        // If super(r) already placed the element in a container, it leaves that container before
        // joining the given one. The mdfContainer argument must be non-null, because it is called
        // on directly.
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
        // The comment emitted above says the superclass constructor calls
        // handleMDFContainerCreation. The auto value setup runs after that.
        line("super(r, containerType, createContainer, contextUUID);");
        generateAutoValueSetup();
        eblock();
    }
}
