package ru.jallezo.mdf.generator;

import vellavex.log.Log;
import vellavex.utilities.Pair;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.jmi.model.Association;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.DataType;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.Import;
import javax.jmi.model.ModelElement;
import javax.jmi.model.ModelPackage;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.MofFile;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Namespace;
import javax.jmi.model.StructureType;
import javax.jmi.model.Tag;
import javax.jmi.model.TypedElement;
import javax.jmi.model.VisibilityKindEnum;
import javax.jmi.reflect.RefPackage;

import org.eclipse.core.runtime.Assert;

import ru.jallezo.mdf.ext.MDFFile2;
import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.generator.impl.GenMMBehaviorHook;
import ru.jallezo.mdf.generator.impl.GenMMImplAssociation;
import ru.jallezo.mdf.generator.impl.GenMMImplClassProxy;
import ru.jallezo.mdf.generator.impl.GenMMImplHelper;
import ru.jallezo.mdf.generator.impl.GenMMImplObject;
import ru.jallezo.mdf.generator.impl.GenMMImplPackage;
import ru.jallezo.mdf.generator.impl.GenMMImplStruct;
import ru.jallezo.mdf.generator.impl.GenMMImplXMIReaderSAX2;
import ru.jallezo.mdf.generator.impl.GenMMImplXMIWriterSAX2;
import ru.jallezo.mdf.generator.jmi.GenMMAssociation;
import ru.jallezo.mdf.generator.jmi.GenMMClassProxy;
import ru.jallezo.mdf.generator.jmi.GenMMEnum;
import ru.jallezo.mdf.generator.jmi.GenMMImplEnum;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.generator.jmi.GenMMObject;
import ru.jallezo.mdf.generator.jmi.GenMMPackage;
import ru.jallezo.mdf.generator.jmi.GenMMStruct;
import ru.jallezo.mdf.generator.jmi.GenTagInterface;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.impl.MDFFileImpl2;
import ru.jallezo.mdf.impl.MDFObjectImpl;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;
import ru.jallezo.mdf.impl.XMI11MOF13ReaderDOM;
import ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl;

/**
 * This generator generate an interface for each class of the meta-model. The
 * interface have an inherited relationship to the super class of a meta-class.
 * 
 * methods of an interface are: getXXX, setXXX for attribute addYYY, removeYYY,
 * get for association end
 * 
 * <p>
 * <b>NB!</b> class proxies are only generated for classes with public
 * visibility.
 * </p>
 */
public class GenMM {

  public Set<MDFObject> getRoots() {
    return this.outermostPackage.getRoots();
  }

  /**
   * Sets a static flag, so the choice outlives this call and is seen by every later GenMM in the
   * same JVM.
   */
  public static GenMM doJMILib(final Map<String, String> properties, final boolean skipBuildDirRename) throws Exception {
    GenMM.buildDirRenameSkipped = skipBuildDirRename;
    return GenMM.doJMILib(properties);
  }

  public static GenMM doJMILib(final Map<String, String> properties) throws Exception {

    // rename the output dir
    final String buildDir = "" + properties.get("build.dir");
    final File inputDir = new File(buildDir);
    boolean renameResult = true;
    // The build directory is moved aside only for non-plugin runs, unless renaming was set to be
    // skipped. The new name carries the
    // current time, e.g. "build" becomes "build_1700000000000", so earlier output is kept and not
    // overwritten.
    if (!GenMM.buildDirRenameSkipped && !Boolean.valueOf(properties.get("gen.plugin")) && inputDir.exists()) {
      renameResult = inputDir.renameTo(new File(buildDir + "_" + System.currentTimeMillis()));
    }

    // renameTo returns false on failure. When no rename was tried, the flag stays true and
    // generation goes ahead.
    if (renameResult) {
      return new GenMM(properties);
    }

    throw new GGenException("could not rename the build directory! " + buildDir);
  }

  /**
   * @param properties --
   *          build.dir --- base directory where all files (generated are in
   *          "src") will be put; gen.config.file --- the config file (showing
   *          which packagenames should be used); gen.metamodel.file --- the
   *          XMI metamodel; gen.plugin --- if true the plugin files will be
   *          generated additionally and the java sources will be put into the
   *          folder gen-src; gen.plugin.path --- the directory of the plugin
   *          which should be generated
   * @throws GGenException
   */
  public GenMM(final Map<String, String> properties) throws GGenException {
    // The caller's map is stored, not copied. The default implementation class names put below
    // therefore also appear in the caller's map.
    this._properties = properties;

    boolean isPlugin = Boolean.valueOf(properties.get("gen.plugin"));
    String outputDirectory = "";
    if (isPlugin) {
      this.buildDir = properties.get("gen.plugin.path");
      // With gen.plugin true, sources go to "<gen.plugin.path>/gen-src"; otherwise they go to
      // "<build.dir>/src".
      outputDirectory = this.buildDir + "/" + "gen-src";
      this.manageServiceLifeCycle = Boolean.parseBoolean(properties.get("isManageServiceLifeCycle"));
    } else {
      this.buildDir = properties.get("build.dir");
      outputDirectory = this.buildDir + "/" + "src";
    }

    // The "" + prefix turns a missing key into the text "null" rather than a null reference. A
    // missing file then fails when it is opened, not here.
    final String metaModelFile = "" + properties.get("gen.metamodel.file");
    final String configFileMMId = "" + properties.get("gen.config.file");
    final String mofVersion = "" + properties.get("gen.mof.version");

    // Boolean.valueOf is true only for "true", ignoring case. A missing key becomes "null" and
    // reads as false.
    final boolean authorityCheck = Boolean.valueOf("" + properties.get("gen.mof.authorityCheck"));
    final boolean authorityCheckEnabled = Boolean.valueOf("" + properties.get("gen.mof.authorityCheckEnabled"));
    final boolean containerSupport = Boolean.valueOf("" + properties.get("gen.mof.containerSupport"));
    final boolean containerSupportEnabled = Boolean.valueOf("" + properties.get("gen.mof.containerSupportEnabled"));

    final boolean implHierarchie = Boolean.valueOf("" + properties.get("gen.mof.implHierarchie"));
    // The option name and the property key differ. This value is passed to
    // setAssociationMetaAccess, and association interfaces are generated only when it is true.
    final boolean removeAssociations = Boolean.valueOf("" + properties.get("gen.mof.associationMetaAccess"));
    final boolean setLazyFeaturesAsDefault = Boolean.valueOf("" + properties.get("gen.mof.lazyFeaturesAsDefault"));
    final boolean namespaceSupport = Boolean.valueOf("" + properties.get("gen.mof.namespaceSupport"));

    // Defaults are filled in only when a key is absent, so a value given by the caller always
    // wins.
    if (!this._properties.containsKey("gen.name.impl.outermost")) {
      this._properties.put("gen.name.impl.outermost", MDFOutermostPackageImpl.class.getCanonicalName());
    }

    if (!this._properties.containsKey("gen.name.impl.file")) {
      this._properties.put("gen.name.impl.file", MDFFileImpl2.class.getCanonicalName());
    }

    if (!this._properties.containsKey("gen.name.interface.file")) {
      this._properties.put("gen.name.interface.file", MDFFile2.class.getCanonicalName());
    }

    if (!this._properties.containsKey("gen.name.impl.object")) {
      this._properties.put("gen.name.impl.object", MDFObjectImpl.class.getCanonicalName());
    }

    if (!this._properties.containsKey("gen.name.interface.object")) {
      this._properties.put("gen.name.interface.object", MDFObject.class.getCanonicalName());
    }

    // configure parses the model and runs generation, so a finished GenMM has already written all
    // its files when the constructor returns.
    configure(metaModelFile, outputDirectory, configFileMMId, mofVersion, containerSupport, implHierarchie, removeAssociations, authorityCheck, authorityCheckEnabled, containerSupportEnabled,
        setLazyFeaturesAsDefault, namespaceSupport);

    // The plugin files are built after generation, from this object's collected state. An
    // IOException there is logged and does not fail the constructor.
    if (isPlugin) {
      try {
        new GeneratePlugin(this);
      } catch (final IOException e) {
        Log.logException("", e);
      }
    }
  }

  public GenMM(final String metaModelFile, final String outputDirectory, final String configFileMMId, final String mofVersion) throws GGenException {
    // Every optional feature is off in this constructor. The string arguments are used as given,
    // so null values reach loadConfigFile and loadModelFile.
    // The default implementation class names are set as the Map constructor sets them.
    this._properties = new HashMap<String, String>();
    this._properties.put("gen.name.impl.outermost", MDFOutermostPackageImpl.class.getCanonicalName());
    this._properties.put("gen.name.impl.file", MDFFileImpl2.class.getCanonicalName());
    this._properties.put("gen.name.interface.file", MDFFile2.class.getCanonicalName());
    this._properties.put("gen.name.impl.object", MDFObjectImpl.class.getCanonicalName());
    this._properties.put("gen.name.interface.object", MDFObject.class.getCanonicalName());
    configure(metaModelFile, outputDirectory, configFileMMId, mofVersion, false, false, false, false, false, false, false, false);
  }

  /**
   * Imports found in the packages of the model.
   */
  private final Set<Import> imports = new HashSet<Import>();

  /**
   * In this function the most important collection is initialised.
   * 
   * @throws GGenException
   */
  private void configure(final String metaModelFile, final String outputDirectory, final String mmIdMapping,
      final String mofVersion, final boolean containerSupport, final boolean implHierarchie,
      final boolean removeAssociations, final boolean authorityCheck, final boolean authorityCheckEnabled,
      final boolean containerSupportEnabled, final boolean setLazyFeaturesAsDefault,
      final boolean namespaceSupport) throws GGenException {
    Log.printInfoText("the output of the java files is at: {0}\n", outputDirectory);

    this.modelFile = metaModelFile;
    this.outputDirectory = outputDirectory;

    // The order below matters. The config must be loaded before the flags are read, and the model
    // must be loaded before JMIUtil is built from outermostPackage. All _jmi settings must be made
    // before collectInformation and generate use them.
    loadConfigFile(mmIdMapping);
    // These flags are true only for the exact, case-sensitive value "true".
    this.jmiInterfacesGenerate = "true".equals(this.properties.getProperty("jmi_interfaces.generate"));
    this.implGenerate = "true".equals(this.properties.getProperty("impl.generate"));
    this.generateBusinessHook = "true".equals(this.properties.getProperty("generateBuisinessHook"));
    if (this.generateBusinessHook) {
      this.hookPrefix = this.properties.getProperty("businessHookPrefix");
      // The prefix falls back to "G" when the hook is on but no prefix is given.
      if (this.hookPrefix == null) {
        this.hookPrefix = "G";
      }
    }
    this.simpleBehaviorHook = "true".equals(this.properties.getProperty("simpleBehaviorHook.generate"));
    this.generateAllHelpers = "true".equals(this.properties.getProperty("generateAllHelpers"));

    loadModelFile(mofVersion);

    this._jmi = new JMIUtil(this.outermostPackage, this.properties, this);

    this._jmi.setHookPrefix(this.hookPrefix);
    this._jmi.setGenerateContainerSupport(containerSupport);
    this._jmi.setContainerSupportInOutermostEnabled(containerSupportEnabled);
    this._jmi.setImplHierarchieEnabled(implHierarchie);
    this._jmi.setAssociationMetaAccess(removeAssociations);
    this._jmi.setNamespaceSupport(namespaceSupport);
    this._jmi.setAuthorityCheck(authorityCheck);
    this._jmi.setAuthorityCheckEnabled(authorityCheckEnabled);
    this._jmi.setLazyFeaturesAsDefault(setLazyFeaturesAsDefault);

    // collectInformation fills the class, package and type sets that generate() walks. It needs
    // _jmi to exist already, because collectHelperInfo calls _jmi.getName.
    collectInformation();

    // The outermost package name is resolved after all packages have been collected.
    this._jmi.resolveOutermostPackageName();

    String packagePrefix = this.properties.getProperty("jmi.packagePrefix");
    if (packagePrefix == null) {
      packagePrefix = "vellavex.mm";
    }

    this._jmi.setPackagePrefix(packagePrefix);

    this.generate();

    if (this._jmi.isAutoGeneratedPackagesUsed()) {
      Log.warning("some of the packagepaths were autogenerated!");
    }
    Log.printInfoText("generation of the JAVA files DONE.\n");
  }

  public Set<MofClass> getAllClasses() {
    return this.allClasses;
  }

  public Set<Tag> getAllTags() {
    return this.allTags;
  }

  public Set<MofPackage> getAllPackages() {
    return this.allPackages;
  }

  public Set getAllDataTypes() {
    return this.allDataTypes;
  }

  public Set getAllPrimitiveTypes() {
    return this.allPrimitiveTypes;
  }

  public Set getAllStructureTypes() {
    return this.allStructureTypes;
  }

  public Set<EnumerationType> getAllEnumerationTypes() {
    return this.allEnumerationTypes;
  }

  public Set getAllCollectionTypes() {
    return this.allCollectionTypes;
  }

  public Set getAllAliasTypes() {
    return this.allAliasTypes;
  }

  public Set getAllAssociations() {
    return this.allAssociations;
  }

  public Set<Import> getAllImports() {
    return this.imports;
  }

  /**
   * Shorthand that always resolves against the output directory.
   */
  public File getFileName(final String packagename, final String className) {
    return getFileName(packagename, className, true);
  }

  /**
   * return a File object for the packagename, className. The function create a
   * directory (if necessary) for the generated class
   * 
   * @param packageName
   *          package name
   * @param className
   * @param useOutputDirectory
   *          true for the output directory, false for the src directory of the
   *          build directory
   * 
   * @return File object for the packagename, className
   */
  public File getFileName(final String packageName, final String className, final boolean useOutputDirectory) {
    // Each dot-separated segment becomes a nested directory, e.g. "a.b" with class "X.java" gives
    // "<dir>/a/b/X.java". An empty package name yields the base directory itself.
    StringTokenizer st = new StringTokenizer(packageName, ".", false);
    File dir = null;
    if (useOutputDirectory) {
      dir = new File(getOutputDirectory());

    } else {
      // für services wird das src-verzeichnis verwendet, damit die implementierung
      // (MDFObjectImpl und MDFOutermostPackageImpl) zu finden ist.
      dir = new File(this.buildDir, "src");
    }

    while (st.hasMoreTokens()) {
      final String packageElement = st.nextToken();
      dir = new File(dir, packageElement);
    }
    // The result of mkdirs is not checked. If the directory cannot be created, the error shows up
    // only when the file is written.
    dir.mkdirs();
    return new File(dir, className);
  }

  public String getProperty(final String key) {
    return this.properties.getProperty(key);
  }

  public Map<String, String> getProperties() {
    return this._properties;
  }

  public void generate() throws GGenException {
    // This overwrites the impl.generate value read in configure, so implementation classes are
    // always generated from this point on. collectHelperInfo has already run with the configured
    // value.
    this.implGenerate = true;
    try {
      final Iterator<MofClass> c = this.allClasses.iterator();
      while (c.hasNext()) {
        final MofClass modelElement = c.next();

        // A class is filtered by its containing package's setting, not by its own.
        final boolean preventGeneration = preventGeneration(modelElement.getContainer());
        if (!preventGeneration && shouldGenerate(modelElement)) {
          new GenMMObject(this, modelElement, this._jmi);
          if (VisibilityKindEnum.PUBLIC_VIS == modelElement.getVisibility()) {
            new GenMMClassProxy(this, modelElement, this._jmi);
          }
        }
        // Implementation output does not depend on shouldGenerate. It is skipped only by
        // preventGeneration.
        if (this.implGenerate && !preventGeneration) {
          // The business hook takes precedence over the simple hook in choosing the
          // GenMMImplObject variant. The behavior hooks below, however, are generated for each
          // flag that is set.
          if (this.generateBusinessHook) {
            new GenMMImplObject(this, modelElement, this._jmi, true, false);

          } else if (this.simpleBehaviorHook) {
            new GenMMImplObject(this, modelElement, this._jmi, true, true);

          } else {
            new GenMMImplObject(this, modelElement, this._jmi, false, false);
          }

          if (this.generateBusinessHook) {
            new GenMMBehaviorHook(this, modelElement, this._jmi, false);
          }
          if (this.simpleBehaviorHook) {
            new GenMMBehaviorHook(this, modelElement, this._jmi, true);
          }

          if (needGenerateHelper(modelElement)) {
            new GenMMImplHelper(this, modelElement, this._jmi);
          }

          // Class proxies, both interface and implementation, exist only for public classes.
          if (VisibilityKindEnum.PUBLIC_VIS == modelElement.getVisibility()) {
            new GenMMImplClassProxy(this, modelElement, this._jmi);
          }

        }
      }

      final Iterator<MofPackage> i = this.allPackages.iterator();
      while (i.hasNext()) {
        final MofPackage modelElement = i.next();

        final boolean preventGeneration = preventGeneration(modelElement);
        if (!preventGeneration && shouldGenerate(modelElement)) {
          new GenMMPackage(this, modelElement, this._jmi);
        }
        if (!preventGeneration && this.implGenerate) {
          new GenMMImplPackage(this, modelElement, this._jmi);
        }

        // Tags sollen auch als Interface an das outermostpackage gebunden werden.
        if (this._jmi.isOutermostPackage(modelElement) && !this._jmi.getName(modelElement).equals(modelElement.getName())) {
          new GenTagInterface(this, this.allTags, modelElement, this._jmi);
        }
      }

      final Iterator<EnumerationType> k = this.allEnumerationTypes.iterator();
      while (k.hasNext()) {
        final EnumerationType modelElement = k.next();
        final boolean preventGeneration = preventGeneration(modelElement.getContainer());

        if (!preventGeneration && shouldGenerate(modelElement)) {
          new GenMMEnum(this, modelElement, this._jmi);
        }
        if (!preventGeneration && this.implGenerate) {
          new GenMMImplEnum(this, modelElement, this._jmi);
        }
      }

      final Iterator<StructureType> s = this.allStructureTypes.iterator();
      while (s.hasNext()) {
        final StructureType modelElement = s.next();
        final boolean preventGeneration = preventGeneration(modelElement.getContainer());
        if (!preventGeneration && shouldGenerate(modelElement)) {
          new GenMMStruct(this, modelElement, this._jmi);
        }
        if (!preventGeneration && this.implGenerate) {
          new GenMMImplStruct(this, modelElement, this._jmi);
        }
      }

      final Iterator<Association> a = this.allAssociations.iterator();
      while (a.hasNext()) {
        final Association modelElement = a.next();
        final boolean preventGeneration = preventGeneration(modelElement.getContainer());

        // Association artifacts are produced only when association meta access is enabled.
        // Otherwise the associations are collected but ignored.
        if (this._jmi.isAssociationMetaAccess()) {
          if (!preventGeneration && shouldGenerate(modelElement)) {
            new GenMMAssociation(this, modelElement, this._jmi);
          }
          if (!preventGeneration && this.implGenerate) {
            new GenMMImplAssociation(this, modelElement, this._jmi);
          }
        }
      }

      // innere Enums und Structs der Klassen

      final Iterator<MofClass> cls = this.allClasses.iterator();
      while (cls.hasNext()) {
        final MofClass modelElement = cls.next();

        final Iterator<?> itr = modelElement.getContents().iterator();
        while (itr.hasNext()) {
          final Object contentElement = itr.next();

          if (contentElement instanceof EnumerationType) {
            final EnumerationType entity = (EnumerationType) contentElement;
            final boolean preventGeneration = preventGeneration(entity.getContainer().getContainer());

            if (!preventGeneration && shouldGenerate(entity)) {
              new GenMMEnum(this, entity, this._jmi, true);
            }
            if (!preventGeneration && this.implGenerate) {
              new GenMMImplEnum(this, entity, this._jmi, true);
            }

          } else if (contentElement instanceof StructureType) {
            final StructureType entity = (StructureType) contentElement;
            final boolean preventGeneration = preventGeneration(entity.getContainer().getContainer());

            // For inner structs the implementation is generated before the interface, unlike the
            // order used for inner enums.
            if (!preventGeneration && this.implGenerate) {
              new GenMMImplStruct(this, entity, this._jmi, true);
            }
            if (!preventGeneration && shouldGenerate(entity)) {
              new GenMMStruct(this, entity, this._jmi, true);
            }
          }
        }
      }

      // The XMI reader and writer are generated once, after all model types.
      if (this.implGenerate) {
        new GenMMImplXMIWriterSAX2(this, this.outermostPackage, this._jmi);
        new GenMMImplXMIReaderSAX2(this, this._jmi);
      }
    } catch (final GGenException gEx) {
      Log.logException("Error while generating MM", gEx);
      throw gEx; // propagate.
    } catch (final Exception e) {
      e.printStackTrace(System.out);
      throw new GGenException("can't generate:" + e.toString(), e);
    }

    // Errors collected through addError make generation fail only after every file has been
    // written.
    if (this._errors.size() > 0) {
      throw new GGenException("Multiples errors occured while generating MM:", this._errors);
    }

  }

  /**
   * Check if the generation of a MOF-Element should be prevented
   * 
   * @param namespace
   * @return
   */
  public boolean preventGeneration(final Namespace namespace) {
    // Wenn das Property gesetzt ist, ist das das höchst priorisierte Kriterium,
    // danach kommt das Verhalten anhand der Metadaten.
    if ("false".equals(this.properties.getProperty("generate." + this._jmi.javaInterfacePackage(namespace)))) {
      return true;
    }

    final String preventGeneration = (String) this._jmi.tagValue(namespace, "preventGeneration");
    if (preventGeneration == null) {
      return false;
    }

    // The tag value is true only for "true", ignoring case. Any other text allows generation.
    return Boolean.valueOf(preventGeneration);

  }

  /**
   * Interfaces in packages starting with "javax.jmi." are only generated if
   * jmi_interfaces.generate is set.
   * 
   * @param modelElement
   * @return
   */
  private boolean shouldGenerate(final ModelElement modelElement) {
    // When jmi_interfaces.generate is set, every element passes, including those in javax.jmi
    // packages.
    if (this.jmiInterfacesGenerate) {
      return true;
    }

    String interfacePackageName = null;
    if (modelElement instanceof MofClass) {
      interfacePackageName = this._jmi.javaInterfacePackage(modelElement.getContainer());
    } else if (modelElement instanceof MofPackage) {
      interfacePackageName = this._jmi.javaInterfacePackage((MofPackage) modelElement);
    } else if (modelElement instanceof DataType) {
      // For data types the result of typeDataType is tested against the "javax.jmi." prefix.
      interfacePackageName = this._jmi.typeDataType((DataType) modelElement);
    } else if (modelElement instanceof Association) {
      interfacePackageName = this._jmi.javaInterfacePackage(modelElement.getContainer());
    }

    // For a ModelElement of any other kind, interfacePackageName stays null.
    if (interfacePackageName.startsWith("javax.jmi.")) {
      return false;
    }

    return true;
  }

  private final Map<MofClass, Boolean> helperRequired = new HashMap<MofClass, Boolean>();

  /**
   * Ob ein Helper für die Klasse generiert werden muss bzw. verlangt wird.
   * 
   * @param cls
   * @return
   */
  public boolean needGenerateHelper(final MofClass cls) {
    if (this.generateAllHelpers) {
      return true;
    }
    // A class with no entry, or a null value, needs no helper unless all helpers are forced.
    return Boolean.TRUE.equals(this.helperRequired.get(cls));
  }

  /**
   * this function prepare some data structure for generating. For example find
   * all packages in a model (the code containes some equivalent kind of
   * recursion). extract classes, interfaces and other information to make the
   * further code generation easier step.
   */
  public void collectInformation() {
    // Only MofPackage roots are registered. Any other root is logged with its XMI id and skipped.
    for (final Object element : this.outermostPackage.getRoots()) {
      try {
        final MofPackage pkg = (MofPackage) element;
        registerPackage(pkg);
        this.allPackages.add(pkg);
      } catch (final ClassCastException ex) {
        Log.errorMessage("ClassCastException for object with the XMI-Id " + ((MDFObject) element).getXMIID());
      }
    }
  }

  /**
   * add All classes (class of static meta model), associations,
   * structureType information of a package (and all inside packages) to some
   * collections.
   * 
   * @param pkg
   *          Package which are inspecting
   */
  private void registerPackage(final MofPackage pkg) {
    try {
      // A package's contents are sorted by kind into the collections. Nested packages are handled
      // recursively, with no guard against cycles.
      for (final Object element : pkg.getContents()) {
        if (element instanceof Import) {
          this.imports.add((Import) element);

        } else if (element instanceof EnumerationType) {
          registerEnumerationType((EnumerationType) element);
          this.allEnumerationTypes.add((EnumerationType) element);

        } else if (element instanceof StructureType) {
          registerStructureType((StructureType) element);
          this.allStructureTypes.add(element);

        } else if (element instanceof MofClass) {
          registerClass((MofClass) element);
          final MofClass cls = (MofClass) element;
          collectHelperInfo(cls);
          this.allClasses.add(cls);

        } else if (element instanceof Association) {
          registerAssociation((Association) element);
          this.allAssociations.add((Association) element);

        } else if (element instanceof MofPackage) {
          visitPackage((MofPackage) element);
          registerPackage((MofPackage) element);
          this.allPackages.add((MofPackage) element);
        } else if (element instanceof Tag) {
          this.allTags.add((Tag) element);
        }
      }
    } catch (final Exception e) {
      System.out.println("2 " + pkg.getName());
      e.printStackTrace(System.out);
    }
  }

  private void registerClass(final MofClass cls) {
    Collection<MofContainer> rootContainers = null;
    // Classes where isAttribute() is true get no root containers.
    if (cls.isAttribute()) {
      rootContainers = Collections.emptySet();
    } else {
      rootContainers = findAllContainersForRoot(cls);
    }
    this.rootClassesToContainers.put(cls, rootContainers);

    // This builds the inverse index, root container to classes, and creates each bucket on first
    // use.
    for (final MofContainer mofContainer : rootContainers) {
      Collection<MofClass> possibleRoots = this.containerToPossibleRootClasses.get(mofContainer);
      if (possibleRoots == null) {
        possibleRoots = new HashSet<MofClass>();
        this.containerToPossibleRootClasses.put(mofContainer, possibleRoots);
      }
      possibleRoots.add(cls);
    }

    // The possible containers include the root container and everything inherited from supertypes,
    // kept in a second inverse index.
    final Collection<MofContainer> possibleContainers = findPossibleMofContainer(cls);
    this.classToPossibleContainers.put(cls, possibleContainers);

    for (final MofContainer mofContainer : possibleContainers) {
      Collection<MofClass> classes = this.containerToPossibleClasses.get(mofContainer);
      if (classes == null) {
        classes = new HashSet<MofClass>();
        this.containerToPossibleClasses.put(mofContainer, classes);
      }
      classes.add(cls);
    }

  }

  /**
   * MDF-Spezifische Erweiterung um die Container, in denen ein Root-Element sein
   * darf zu verwalten.
   * 
   * @param cls
   * @return
   * @see MofClass#getMofContainerOfRoot() zum Verhalten von Klassen
   */
  public static final Collection<MofContainer> findAllContainersForRoot(final MofClass cls) {
    // This uses the nearest root container on each supertype path. A class with its own root
    // container does not inherit any.
    final Collection<MofContainer> result = new HashSet<MofContainer>();
    // Gibt es keinen direkten Container, wird in den Supertypen gesucht.
    final MofContainer mofC = cls.getMofContainerOfRoot();
    if (mofC == null) {
      for (final MofClass s : cls.getSupertypes()) {
        result.addAll(findAllContainersForRoot(s));
      }
    } else {
      result.add(mofC);
    }
    // The result is read-only, and callers share it through rootClassesToContainers.
    return Collections.unmodifiableCollection(result);
  }

  /**
   * Findet alle Container in denen die Klasse verwendet werden kann, inklusive
   * {@link MofClass#getMofContainerOfRoot()} und der Container der Supertypen.
   * 
   * @param cls
   * @return unmodifiable. set of containers in which this class is (or may be)
   *         used.
   */
  public static final Collection<MofContainer> findPossibleMofContainer(final MofClass cls) {
    // Containers are ordered by ModelElementComparator, so duplicates that arrive through several
    // supertypes collapse according to that comparator.
    final Collection<MofContainer> result = new TreeSet<MofContainer>(new ModelElementComparator());
    // Die Klasse selber kann mehreren Containern zugewiesen werden.
    final List<MofContainer> mofCList = cls.getMofContainer();
    if (mofCList != null) {
      result.addAll(mofCList);
    }

    final MofContainer mofC = cls.getMofContainerOfRoot();
    if (mofC != null) {
      result.add(mofC);
    }
    for (final MofClass s : cls.getSupertypes()) {
      result.addAll(findPossibleMofContainer(s));
    }
    return Collections.unmodifiableCollection(result);
  }

  private final void registerDataType(final DataType dataType) {
  }

  private final void registerEnumerationType(final EnumerationType enumerationType) {
  }

  private final void registerStructureType(final StructureType structureType) {
  }

  private void collectHelperInfo(final MofClass cls) {
    // Helper info is gathered only when implGenerate is set. During configure this is the config
    // value, before generate() forces it to true.
    if (this.implGenerate) {
      final List<MofClass> supertypes = cls.getSupertypes();
      // Helpers matter only for supertypes whose implementation a class does not inherit: with
      // multiple inheritance, the first supertype and all of its ancestors are taken as inherited
      // through the primary line; without an implementation hierarchy no supertype is.
      final boolean implHierarchie = this._jmi.isImplHierarchieEnabled();
      if (supertypes.size() > (implHierarchie ? 1 : 0)) {
        // Anhand der Liste der Supertypen, muss ermittelt werden,
        // welche Klassen nicht in allen Supertypen vorhanden sind
        // und nur dafür müssen Helper-Klassen generiert werden.
        final HashSet<MofClass> leafClasses = new HashSet<MofClass>();
        final Set<MofClass> inLeafClasses = new HashSet<MofClass>();

        final Iterator<MofClass> it = supertypes.iterator();
        // Example: for supertypes A and B, where B extends C and A extends C, the set is {B, C}
        // minus {C}, which leaves B needing a helper.
        if (implHierarchie) {
          getAllSupertypes(it.next(), leafClasses);
        }
        while (it.hasNext()) {
          final MofClass supertype = it.next();
          inLeafClasses.add(supertype);
          getAllSupertypes(supertype, inLeafClasses);
        }
        inLeafClasses.removeAll(leafClasses);
        // A class already decided for an earlier subclass is not checked again, so the first
        // result is kept.
        inLeafClasses.removeAll(this.helperRequired.keySet());

        for (final MofClass leafClass : inLeafClasses) {
          System.out.println("-- helper: " + this._jmi.getName(leafClass));
          final Boolean providesBehaviour = GenMMImplHelper.checkEmptyHelper(this, leafClass);
          this.helperRequired.put(leafClass, providesBehaviour);
        }
      }
    }
    // Tags inside classes are collected whether or not implementation generation is enabled.
    for (final Object element : cls.getContents()) {
      if (element instanceof Tag) {
        this.allTags.add((Tag) element);
      }
    }
  }

  private void registerAssociation(final Association association) {
  }

  private void visitPackage(final MofPackage pkg) {
  }

  /**
   * file dictionary reads the mapping of all metamodel model elements to Java
   * classes
   */
  private void loadConfigFile(final String mmIdMapping) throws GGenException {
    try {
      // If load throws, the stream is not closed. A missing file becomes a GGenException that
      // carries the path.
      final FileInputStream is = new FileInputStream(mmIdMapping);
      this.properties.load(is);
      is.close();
    } catch (final RuntimeException e) {
      throw e;
    } catch (final Exception e) {
      throw new GGenException("Map file for the names; config file not there. file:" + mmIdMapping, e);
    }
  }

  /**
   * reads the file with the metamodel
   */
  private void loadModelFile(final String mofVersion) throws GGenException {
    try {
      // The model package implementation is loaded by name through reflection, and a new instance
      // is made for each GenMM.
      this.outermostPackage = (MDFOutermostPackage) Class.forName(GenMM.modelPackageImplClassName).newInstance();

      // Only "mof14"/"1.4" and "mof13"/"1.3" are accepted. "1.4" reads XMI 1.1 directly into
      // ModelPackage, while "1.3" is converted through the DOM reader. Any other value, including
      // "null", is rejected.
      if ("mof14".equals(mofVersion) || "1.4".equals(mofVersion)) {
        // This stream is never closed here.
        final FileInputStream i = new FileInputStream(new File(this.modelFile));
        this.outermostPackage.getXMIReader("1.1")
            .read(i, (RefPackage) this.outermostPackage.getMetaObject_2(ModelPackage.class));
        // the model's name and version, from the XMI.model header
        this.xmiConverter = new XMI11MOF13ReaderDOM();
        this.xmiConverter.readModelInfo(this.modelFile);
      } else if ("mof13".equals(mofVersion) || "1.3".equals(mofVersion)) {
        this.xmiConverter = new XMI11MOF13ReaderDOM();
        System.out.println("modelFile is " + this.modelFile);
        this.xmiConverter.read((MOFModelPackageImpl) this.outermostPackage, this.modelFile);
        System.out.println("model \"" + this.modelFile + "\" is converted");
      } else {
        throw new GGenException("the XMI model version is not supported (should be: mof14, mof13). Version is:" + mofVersion);
      }
    } catch (final GGenException ex) {
      throw ex;
    } catch (final RuntimeException ex) {
      throw ex;
    } catch (final Exception ex) {
      throw new GGenException("can't read the MOF model", ex);
    }
  }

  /**
   * Fügt dem leaf-Set rekursiv alle Supertypen hinzu.
   * 
   * @param cls
   * @param leaf
   */
  public static void getAllSupertypes(final MofClass cls, final Set<MofClass> leaf) {
    // Ancestors are added depth first, with no guard against cycles. The class itself is not
    // added.
    for (final MofClass supertype : cls.getSupertypes()) {
      leaf.add(supertype);
      getAllSupertypes(supertype, leaf);
    }
  }

  public static void main(final String[] args) {
    try {
      String modelFile = null;
      String outputDirectory = null;
      String configFile = null;
      String mofVersion = null;

      final int lengthArgs = args.length;
      // A flag appearing twice, or a flag with no value after it, goes to usage(), which throws.
      // Unknown arguments are silently ignored.
      for (int i = 0; i < lengthArgs; i++) {
        if ("-model".equals(args[i])) {
          if (modelFile != null || i + 1 >= lengthArgs) {
            usage();
          }
          modelFile = args[i + 1];
          i++;
        }

        if ("-d".equals(args[i])) {
          if (outputDirectory != null || i + 1 >= lengthArgs) {
            usage();
          }
          outputDirectory = args[i + 1];
          i++;
        }

        if ("-config".equals(args[i])) {
          if (configFile != null || i + 1 >= lengthArgs) {
            usage();
          }
          configFile = args[i + 1];
          i++;
        }

        if ("-version".equals(args[i])) {
          if (mofVersion != null || i + 1 >= lengthArgs) {
            usage();
          }
          mofVersion = args[i + 1];
          i++;
        }
      }

      // Options that were not given stay null.
      new GenMM(modelFile, outputDirectory, configFile, mofVersion);

    } catch (final RuntimeException ex) {
      ex.printStackTrace(System.out);
      throw ex;
    } catch (final GGenException ex) {
      ex.printStackTrace();
    }
  }

  public static void usage() {
    System.out.println("GenMM: Jallezo Metadata Framework generator");
    System.out.println("usage:");
    System.out.println("GenMM -model <model file> -d <output directory> -config <config file>");
    System.out.println(" <model file> - file that contain metamodel which will be used for generation");
    System.out.println(" <output directory> - directory where files will be put");
    System.out.println(" <config file> - configuration file that tailorgeneration process");

    // usage() never returns normally, so callers rely on this throw to abort.
    throw new RuntimeException("command line is incorrect");
  }

  public XMI11MOF13ReaderDOM getConverter() {
    return this.xmiConverter;
  }

  private final Properties properties = new Properties();

  private boolean jmiInterfacesGenerate;

  private boolean implGenerate;

  /**
   * These sets are ordered by ModelElementComparator, which fixes the order in which files are
   * generated.
   */
  private Set<MofClass> allClasses = new TreeSet<MofClass>(new ModelElementComparator());
  private HashSet<Tag> allTags = new HashSet<Tag>();

  private Set<MofPackage> allPackages = new TreeSet<MofPackage>(new ModelElementComparator());

  private Set<Association> allAssociations = new TreeSet<Association>(new ModelElementComparator());

  private JMIUtil _jmi = null;

  private Set allDataTypes = new HashSet();

  private Set allPrimitiveTypes = new HashSet();

  private Set<EnumerationType> allEnumerationTypes = new TreeSet<EnumerationType>(new ModelElementComparator());

  private Set allStructureTypes = new HashSet();

  private Set allCollectionTypes = new HashSet();

  private Set allAliasTypes = new HashSet();

  private Map<MofClass, Collection<MofContainer>> rootClassesToContainers = new HashMap<MofClass, Collection<MofContainer>>();

  private Map<MofContainer, Collection<MofClass>> containerToPossibleRootClasses = new HashMap<MofContainer, Collection<MofClass>>();

  private Map<MofClass, Collection<MofContainer>> classToPossibleContainers = new HashMap<MofClass, Collection<MofContainer>>();

  private Map<MofContainer, Collection<MofClass>> containerToPossibleClasses = new HashMap<MofContainer, Collection<MofClass>>();

  /**
   * Alle Klassen, deren Container existiert.
   * 
   * @return
   */
  public Map<MofClass, Collection<MofContainer>> getRootClassesToContainers() {
    return this.rootClassesToContainers;
  }

  /**
   * Alle Container 1..* in denen eine Klasse existieren darf.
   * 
   * @return
   */
  public Map<MofContainer, Collection<MofClass>> getContainerToPossibleRootClasses() {
    return this.containerToPossibleRootClasses;
  }

  /**
   * Alle Klassen, denen ein Container zugeordnet werden kann.
   * 
   * @return
   */
  public Map<MofClass, Collection<MofContainer>> getClassToPossibleContainers() {
    return this.classToPossibleContainers;
  }

  /**
   * Alle Container mit ihren Klassen.
   * 
   * @return
   */
  public Map<MofContainer, Collection<MofClass>> getContainerToPossibleClasses() {
    return this.containerToPossibleClasses;
  }

  /**
   * Liefert den ersten Supertype einer Datei, der wieder eine Datei ist,
   * oder null.
   * 
   * @param xFile
   * @return
   */
  public static MofFile getAnyFileSuperType(final MofFile xFile) {
    for (final MofClass cls : xFile.getSupertypes()) {
      if (cls instanceof MofFile) {
        return (MofFile) cls;
      }
    }
    return null;
  }

  // -- old tags

  /** cache of the boolean tag values per tag and element. */
  private Map<MDFTag, Map<ModelElement, Boolean>> oldTagCache = new HashMap<MDFTag, Map<ModelElement, Boolean>>();

  /**
   * At most one comparison value may be given. With none, the call only tests that the tag is
   * present.
   */
  public boolean hasTagOld(final ModelElement me, final MDFTag mdfTag, final boolean... comparisonValue) {
    Assert.isTrue(comparisonValue.length < 2, "There can be a maximum of one value, currently only boolean values are supported");

    Map<ModelElement, Boolean> perTag = this.oldTagCache.get(mdfTag);
    if (perTag == null) {
      perTag = new HashMap<ModelElement, Boolean>();
      this.oldTagCache.put(mdfTag, perTag);
    }

    // A cached null means "looked up and absent". Only containsKey tells that apart from "not yet
    // looked up".
    if (perTag.containsKey(me)) {
      final Boolean cachedTagValue = perTag.get(me);
      // null marks an element without this tag
      if (cachedTagValue != null) {
        if (comparisonValue.length > 0) {
          // Boolean is unboxed here, so this compares values, not references.
          if (comparisonValue[0] == cachedTagValue) {
            return true;
          }
          return false;

        }
        return true;
      }
      return false;
    }

    // No cache hit, search the entity tag list
    for (final Object o : me.getTag()) {
      final Tag tag = (Tag) o;
      if (mdfTag.getTagName().equals(tag.getTagId())) {
        final List<String> values = tag.getValues();
        // A matching tag must have exactly one value. Unlike getTags, this lookup does not search
        // supertypes.
        Assert.isTrue(values.size() == 1);
        final Boolean value = Boolean.valueOf(values.get(0));
        perTag.put(me, value);
        if (comparisonValue.length > 0) {
          if (comparisonValue[0] == value) {
            return true;
          }
          return false;
        }
        return true;
      }
    }
    perTag.put(me, null);
    return false;
  }

  // -- optimized tag check

  /** cache of the tags per element, because searching a tag every time consumes a lot of time. */
  Map<ModelElement, Map<MDFTag, Tag>> tagsByElement = new HashMap<ModelElement, Map<MDFTag, Tag>>();

  public boolean hasTag(final ModelElement me, final MDFTag mdfTag, final boolean valueToMatch) {
    return hasTag(me, mdfTag, Boolean.toString(valueToMatch));
  }

  /**
   * @param me
   * @param mdfTag
   * @param values -
   *          values to match. if omitted or null only the existence of the tag is checked.
   * @return true if the tag exists for this element and, if values are given, the values of the tag have the same
   *         string representation (if you need another check use 'getTag()')!
   * @see #getTag(ModelElement, MDFTag)
   */
  public boolean hasTag(final ModelElement me, final MDFTag mdfTag, final String... values) {
    // Sonderfall: für das AssociationEnd "diRepresentation" wird der
    // Sperrzustand beim Entfernen immer ignoriert.
    if (MDFTag.IGNORE_LOCK_STATE_FOR_REMOVE.equals(mdfTag) && me instanceof AssociationEnd
        && me.getName().equals("diRepresentation")) {
      return true;
    }

    final Tag tag = getTag(me, mdfTag);
    if (tag != null) {
      // An empty or null varargs array checks only that the tag exists.
      if (values == null || values.length == 0) {
        return true;

      } else {
        final List<String> tagValues = tag.getValues();
        if (tagValues != null) {
          // Values must match in number, order and exact text, e.g. "true" does not match "TRUE".
          return Arrays.equals(values, tagValues.toArray());
        }
      }
    }
    return false;
  }

  /**
   * get a tag if it exists for this element
   * 
   * @param me
   * @param mdfTag
   * @return the tag or 'null' if not found
   */
  public Tag getTag(final ModelElement me, final MDFTag mdfTag) {
    return getTags(me).get(mdfTag);
  }

  /**
   * @param me
   *          Modell-Element, für das die Tags ermittelt werden sollen.
   * @return cached map which contains all tags of the element (including the
   *         supertypes of a meta model class)!!
   */
  public Map<MDFTag, Tag> getTags(final ModelElement me) {
    Map<MDFTag, Tag> elementMap = this.tagsByElement.get(me);
    if (elementMap == null) {
      elementMap = new HashMap<MDFTag, Tag>();
      // The map is cached before it is filled, so a repeated lookup of the same element during
      // recursion returns the partly filled map and does not loop.
      this.tagsByElement.put(me, elementMap);

      for (final Object tagObject : me.getTag()) {
        if (tagObject instanceof Tag) {
          final Tag tag = (Tag) tagObject;
          try {
            final MDFTag mdfTag = MDFTag.valueOfTagId(tag.getTagId());
            // The first tag with a given id wins on the element. Tag ids unknown to MDFTag are
            // logged and skipped.
            if (!elementMap.containsKey(mdfTag)) {
              elementMap.put(mdfTag, tag);
            }
          } catch (final IllegalArgumentException ex) {
            // Kann im Prinzip dgegen prüfen, ob alle
            // in der XMI als Tag enthaltenen DiagramConstants
            // im MDFTag verwendet werden
            Log.warning("MDFTag has no entry for this tag id: {0}", tag.getTagId());
          }
        }
      }
      // Tags from SuperTypes
      if (me instanceof MofClass) {
        final MofClass xClass = (MofClass) me;
        final Iterator<MofClass> it = xClass.getSupertypes().iterator();
        while (it.hasNext()) {
          // A supertype's tags fill in only ids the element lacks. Earlier supertypes take
          // priority over later ones.
          final Map<MDFTag, Tag> supertypeMap = getTags((MofClass) it.next());
          for (final Map.Entry<MDFTag, Tag> entry : supertypeMap.entrySet()) {
            if (!elementMap.containsKey(entry.getKey())) {
              elementMap.put(entry.getKey(), entry.getValue());
            }
          }
        }
      }
    }
    return elementMap;
  }

  private String modelFile;

  private XMI11MOF13ReaderDOM xmiConverter;

  /**
   * datastructure for collecting errors.
   */
  private List<Pair<String, Object[]>> _errors = new ArrayList<Pair<String, Object[]>>();

  private boolean generateBusinessHook = false;
  private boolean simpleBehaviorHook = false;

  private boolean generateAllHelpers = false;
  private String hookPrefix = "G";

  private MDFOutermostPackage outermostPackage;

  private String outputDirectory;

  private Map<String, String> _properties;

  private static boolean buildDirRenameSkipped = false;

  private static final String modelPackageImplClassName = "ru.jallezo.mdf.mof.impl.model.MOFModelPackageImpl";

  /**
   * Files generated so far. Every generator reports to this single set.
   */
  private Set<File> generatedFiles = new HashSet<File>();

  /**
   * Map zur Information, welche Boolean-Attribute einer Klasse zu einem Block
   * zusammengefasst wurden und an welcher Position. Der Index-Wert ist dabei
   * auf 0 basierend.
   */
  @SuppressWarnings("unchecked")
  private Map<Pair<MofClass, Attribute>, Pair<Integer, Integer>> booleanAttributeBlockInfo = new HashMap<Pair<MofClass, Attribute>, Pair<Integer, Integer>>();

  /**
   * @return the buildDir
   */
  public String getBuildDir() {
    return this.buildDir;
  }

  private String buildDir;

  private boolean manageServiceLifeCycle = false;

  /**
   * Gibt an, ob die generierten Funktionen zum Anmelden von Diensten mit Lebenszyklus ueberhaupt beruecksichtigt werden
   * sollen oder nicht.
   * 
   * @return true, wenn Verweise ueber Lebenszyklus in den generierten Funktionen beruecksichtigt werden sollen.
   */
  public boolean isManageServiceLifeCycle() {
    return this.manageServiceLifeCycle;
  }

  /**
   * Hilfsfunktion, die Fehler sammelt und als einen einzigen Fehler am Ende
   * auswirft.<br>
   * Eigentlich gedacht für "Kleinigkeiten", die einen Abbruch der Generierung
   * nicht unmittelbar erfordern.
   * <p>
   * Beispiel: addError("Wert zu klein: {0}", new Integer(3));
   * </p>
   * 
   * @param message
   *          Die Fehlermeldung
   * @param parameters
   *          Paramater, die in der Fehlermeldung eingesetzt werden sollen.
   */
  public void addError(final String message, final Object... parameters) {
    // The error is logged now, but generation fails only at the end of generate().
    Log.errorMessage(message, parameters);
    this._errors.add(new Pair<String, Object[]>(message, parameters));
  }

  public String getOutputDirectory() {
    return this.outputDirectory;
  }

  public JMIUtil getJMIUtil() {
    return this._jmi;
  }

  /**
   * Liste aller erzeugten Dateien, die über {@link #addGeneratedFile(File)}
   * gemeldet wurden.
   * 
   * @return Set mit den Dateien
   */
  public Set<File> getGeneratedFiles() {
    return this.generatedFiles;
  }

  /** Wird von den einzelnen Generatoren aufgerufen, wenn eine Datei erzeugt wurde. */
  public void addGeneratedFile(final File file) {
    this.generatedFiles.add(file);
  }

  /**
   * <p>
   * Speichert Info über XOR-Block für Boolean-Properties einer Klasse in einem
   * Container.
   * </p>
   * <p>
   * Diese Information ist erst im Laufe der Generierung von Code verfügbar!
   * </p>
   * 
   * @param container
   *          Container, z.B. eine Klasse
   * @param property
   *          Attribute, das bei zu setzen ist.
   * @param info
   *          Information über den Block. Die erste Zahl bezeichnet die
   *          Blocknummer, zweite Zahl gibt die Position im Block an. Positionen
   *          und Blöcke sind auf 0 basierend nummeriert (also erster Tag ist
   *          0).
   */
  public void putBooleanAttributeBlockInfo(final MofClass container, final Attribute property,
      final Pair<Integer, Integer> info) {
    this.booleanAttributeBlockInfo.put(new Pair<MofClass, Attribute>(container, property), info);
  }

  /**
   * Liefert die Info über Block und Position bei einem Attribute vom Typ
   * Boolean.
   * 
   * @param container
   *          Container, z.B. eine Klasse
   * @param property
   *          Attribute, das bei zu setzen ist.
   * @return Block-Infos falls vorhanden oder null sonst.
   */
  public Pair<Integer, Integer> getBooleanAttributeBlockInfo(final MofClass container, final Attribute property) {
    return this.booleanAttributeBlockInfo.get(new Pair<MofClass, Attribute>(container, property));
  }

  /**
   * @return true, wenn das Element per Tag oder per Voreinstellung als lazy
   *         markiert ist.
   */
  @SuppressWarnings("unchecked")
  public boolean isLazyFeature(final TypedElement element) {
    final Tag tag = getTag(element, MDFTag.LAZY_FEATURE);
    if (tag != null) {
      // The first value that reads "true" or "false" decides the result. Any other text is
      // ignored, and the global default applies.
      for (final Object value : tag.getValues()) {
        if (value != null) {
          if (Boolean.valueOf(value.toString())) {
            return true;
          }
          if ("false".equalsIgnoreCase(value.toString())) {
            return false;
          }
        }
      }
    }
    return this._jmi.isLazyFeaturesAsDefault();

  }

  /**
   * wird benötigt, um code zu generieren, der einem Attribute einen
   * Anfangswert zuweist!
   * 
   * @param attribute
   *          das Attribute
   * @param modelDefaultValueString
   *          Repräsentation der Zahl im Modell-Typ
   * @param namespace
   *          Namespace- bzw. Import-Verwaltung
   * @return Anfangswert, Visualisierung dieses Wertes in Java
   */
  public static CharSequence getInitialValueAsAssignmentRHS(final Attribute attribute, final String modelDefaultValueString, final JMIUtil namespace,
      final GenMMInterfaceWriter writer) throws GGenException {
    // With no default in the model, primitives get Java zero values and every other type gets
    // "null".
    if (modelDefaultValueString == null || modelDefaultValueString.equals("")) {
      if (namespace.isBoolean(attribute.getType())) {
        return "false";

      } else if (namespace.isFloat(attribute.getType()) || namespace.isDouble(attribute.getType()) || namespace.isLong(attribute.getType())
          || namespace.isInteger(attribute.getType()) || namespace.isByte(attribute.getType())) {
        return "0";

      }
      return "null";
    }

    // globale Typen zuerst
    if (namespace.isBoolean(attribute.getType())) {
      return modelDefaultValueString;

    } else if (namespace.isDouble(attribute.getType())) {
      // A type suffix is added so the literal has the right Java type, e.g. "1.5" becomes "1.5d"
      // and "7" becomes "7l". No suffix is added for byte.
      return modelDefaultValueString + "d";

    } else if (namespace.isEnum(attribute.getType())) {
      final StringBuilder sb = new StringBuilder();
      sb.append("(");
      // Inner enum types use namespace.type; all others use the writer's type name for the cast.
      final String classifierName = writer.isInnerDataType(attribute) ? namespace.type(attribute) : writer.scalarOrDualType(attribute);
      sb.append(classifierName);
      sb.append(")");
      // The generated code assumes a variable named repository is in scope where this expression
      // is placed.
      sb.append("repository.forName /* fix: forNameOld( */ (\"");

      sb.append(attribute.getType().getName());
      sb.append("\", \"");
      sb.append(modelDefaultValueString);
      sb.append("\")");

      return sb;

    } else if (namespace.isFloat(attribute.getType())) {
      return modelDefaultValueString + "f";

    } else if (namespace.isInteger(attribute.getType())) {
      return modelDefaultValueString;

    } else if (namespace.isLong(attribute.getType())) {
      return modelDefaultValueString + "l";

    } else if (namespace.isString(attribute.getType())) {
      // The text is put inside quotes as is, with no escaping, so quotes or backslashes in the
      // default value end up in the generated source unchanged.
      return "\"" + modelDefaultValueString + "\"";

    } else if (namespace.isStruct(attribute.getType())) {
      return "\"" + modelDefaultValueString + "\"";

    } else if (namespace.isDate(attribute.getType())) {
      // A date default that cannot be converted yields null instead of an error. A valid one is
      // stored as epoch milliseconds in a long literal.
      final Date date = MDFObjectUtil.convertToDate(modelDefaultValueString);

      if (date == null) {
        return "null";
      }

      return "new " + Date.class.getCanonicalName() + "(" + date.getTime() + "l)";

    } else if (namespace.isBigInteger(attribute.getType())) {
      // The returned text ends in a semicolon, unlike the other branches.
      return "new " + BigInteger.class.getCanonicalName() + "(\"" + modelDefaultValueString + "\");";
    } else {
      // Types not listed above fail only when a non-empty default is given. Without a default they
      // fall back to "null" above.
      throw new GGenException("the default value coulnd not be assigned cause the type is not implemented here! attributeName=" + attribute.getName() + " type=" + attribute.getType().getName());
    }
  }
}
