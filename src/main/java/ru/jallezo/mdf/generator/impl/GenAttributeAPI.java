/*
 * Emits Java source text for the attributes of one MOF class, at instance or classifier scope,
 * through the line and block writers inherited from GenMMInterfaceWriter. generate() chooses the
 * classes to walk and filters their contents by scope and the internal tag. It sends each
 * remaining attribute either straight to generateAttribute (field, accessors, mutators, name and
 * unit methods) or, for non-volatile non-lazy booleans, to generateFlagBlocks, which packs them as
 * bits into byte fields. Each mutator follows one sequence: guards, save the old value, compare,
 * assign, then undo log, container sync, change log and event. thisCls and scopeKind are fixed in
 * the constructor and read by most helpers.
 */
package ru.jallezo.mdf.generator.impl;

import vellavex.log.Log;
import vellavex.mdf.exception.InvisibleReuseException;
import vellavex.utilities.Pair;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.Attribute;
import javax.jmi.model.AttributeKindEnum;
import javax.jmi.model.Classifier;
import javax.jmi.model.DataType;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.Namespace;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.Tag;

import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.ext.MDFVolatileMap;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.impl.MDFFeatureListWrapper;
import ru.jallezo.mdf.impl.MDFRestrictedFeatureListWrapper;
import ru.jallezo.mdf.mof.impl.model.MOFAttributeImpl;

/**
 * Generates fields, accessors and mutators for the attributes of a MOF class.
 */
public class GenAttributeAPI extends GenMMInterfaceWriter {

  /**
   * Class whose attribute code is being written; also used for the class literal in _setMethod
   * fields, for tag lookups in findSetReturnExpression, and as the key for flag-bit bookkeeping.
   */
  private MofClass thisCls = null;
  /**
   * Chooses which attributes are emitted (those whose scope matches by identity) and which classes
   * are walked; CLASSIFIER_LEVEL also adds the "Class" suffix to the class literal in
   * classLiteralPrefix.
   */
  private ScopeKindEnum scopeKind = null;

  /**
   * Generates JMI information for a MOF class or interface
   * outputting it to out stream.
   * @param common common generation state
   * @param cls mof class for which JMI information is to be generated
   * @param scopeKind what attributes are to be generated (instance or classifier scoped)
   */
  public GenAttributeAPI(CommonState common, MofClass cls, ScopeKindEnum scopeKind)
    throws IOException
  {
    super(common);
    this.scopeKind = scopeKind;
    thisCls = cls;
  }

  /**
   * Generate JMI information for class.
   */
  public void generate() throws GGenException {

    /**
     * Non-volatile, non-lazy boolean attributes are gathered in this list
     * and generated afterwards as bits of flag blocks.
     */
    List flagAttributes = new ArrayList();

    // The comparator-ordered set fixes the walk order, so the emission order and the flag-bit
    // positions are repeatable, and it drops classes the comparator sees as equal.
    Set classes = new TreeSet(new ModelElementComparator());
    // At instance level only the classes returned by notImpl are walked; at classifier level it is
    // thisCls plus all its supertypes. Any other scopeKind leaves the set empty, and nothing is
    // emitted.
    if (ScopeKindEnum.INSTANCE_LEVEL == scopeKind) {
      classes.addAll(notImpl());
    } else if (ScopeKindEnum.CLASSIFIER_LEVEL == scopeKind) {
      GenMM.getAllSupertypes(thisCls, classes);
      classes.add(thisCls);
    }

    // Shared across all walked classes, so a second tagged attribute anywhere in the hierarchy
    // makes generation fail rather than emit duplicate override methods.
    boolean contextFreezingPointGenerated = false;
    for (Iterator it = classes.iterator(); it.hasNext(); ) {
      MofClass parent = (MofClass) it.next();
      for (Iterator i = parent.getContents().iterator(); i.hasNext(); ) {
        Object o = i.next();
        // Contents also hold references, operations and other elements; only attributes whose
        // scope is the same enum instance as scopeKind go on.
        if (!((o instanceof Attribute) && (scopeKind == ((Attribute) o).getScope()))) {
          // is not a matching attribute
          continue;
        }
        // Skipping here also skips the context-freezing-point check below, so an internal
        // attribute with that tag produces no freezing methods.
        if (_generator.hasTag((ModelElement) o, MDFTag.INTERNAL)) {
          // no accessors for "internal" attributes
          continue;
        }
        // Only booleans that are neither volatile nor lazy become flag bits; every other attribute
        // is written at once, so all flag blocks land after the other attributes' code.
        if (!_jmi.isBoolean(((Attribute) o).getType()) || ((Attribute) o).isVolatile()
                || _generator.isLazyFeature((Attribute) o)) {
          // if some attribute should be not converted into a booleanFlag..
          generateAttribute((Attribute) o);
        } else {
          // if the attribute is a boolean flag
          flagAttributes.add((Attribute) o);
        }
        // Checked for flag and non-flag attributes alike; the freezing methods call the
        // attribute's ordinary accessor and mutator.
        if (_generator.hasTag((ModelElement) o, MDFTag.CONTEXT_FREEZING_POINT)) {
          if (!contextFreezingPointGenerated) {
            generateContextFreezingPoint((Attribute) o);
            contextFreezingPointGenerated = true;
          } else {
            throw new GGenException("There is more than one attribute tagged as context freezing point");
          }
        }
      }
    }

    // generate the collected boolean attributes as flags
    if (!flagAttributes.isEmpty()) {
      // Deferred until the walk ends so that the bits of all collected booleans are numbered in
      // one run in walk order.
      generateFlagBlocks(flagAttributes);
    }
  }

  /**
   * Continues bit numbering after the booleans that supertypes already packed. For example, if
   * FLAG_BLOCK_SIZE were 8 and 10 bits were already taken, this class would start at _flagBlock1,
   * bit 2, and would emit no new byte field until it reached bit 0 of _flagBlock2.
   */
  private void generateFlagBlocks(List<Attribute> flagAttributes) throws GGenException {
    // generate blocks of boolean values i.e. "protected byte _flagBlock0  = 0;"
    int flagBlockCount = 0;
    int blockPosition = 0;

    // booleans already placed in flag blocks of the supertypes
    // calculate the block count
    // calculate the position inside the current block
    final int countAllNonVolatileBooleanAttributes = getAllNonVolatileBooleanAttributesCount(thisCls, scopeKind) - flagAttributes.size();
    // A negative difference would mean more booleans are collected here than the hierarchy count
    // holds, which would give negative block indices.
    assertTrue("More attributes will be created than are available.", countAllNonVolatileBooleanAttributes >= 0);

    // Both operands are ints, so this is the plain quotient: the index of the block that holds the
    // next free bit. The remainder below is the bit inside it.
    flagBlockCount = (int) Math.floor(countAllNonVolatileBooleanAttributes / FLAG_BLOCK_SIZE);
    blockPosition = countAllNonVolatileBooleanAttributes % FLAG_BLOCK_SIZE;

    for (Iterator boolAttrIt = flagAttributes.iterator(); boolAttrIt.hasNext(); ) {
      Attribute attr = (Attribute) boolAttrIt.next();
      // A byte field is declared only when a bit falls at position 0. A mid-block start writes
      // into an existing _flagBlock<n> that this loop does not declare.
      if (blockPosition == 0) {
        // new flag block
        final String intType = byte.class.getCanonicalName();
        line("protected " + intType + " " + "_flagBlock" + flagBlockCount + "  = 0;");
      }

      // Stores the (block, position) pair per class and attribute with the generator, so the bit
      // can be found again outside this method.
      _generator.putBooleanAttributeBlockInfo(thisCls, attr, new Pair(flagBlockCount, blockPosition));
      generateUnitOf(attr);
      // get the initial value from mof file (if necessary)
      String initial = attr.getInitialValue();
      line("// " + attr.getName());
      // Only the exact text "true" sets the bit. Null or any other initial value leaves it at the
      // field's 0. The statement sits in a bare block at class level, which Java runs as an
      // instance initializer.
      if (initial != null && initial.equals("true")) {
        sblock();
        // For bit 3 of block 0 this emits `_flagBlock0 |= (byte) (1 << 3);`.
        line("_flagBlock" + flagBlockCount + " |= (" + byte.class.getCanonicalName() + ") (1 << " + blockPosition + ");");
        eblock();
      }

      // generate the accessors for the flagblock (initialize the getter methods)
      generateFlagAccessors(attr, flagBlockCount, blockPosition);

      // generate the mutators for the flagblock
      if (upper(attr) == 1) {
        // Setters exist only for single-valued attributes. Multi-valued flags get accessors (if
        // any) but no mutator.
        generateSetter(attr, flagBlockCount, blockPosition);
      }

      // After the last bit of a block, the counter moves to the next block and resets to 0, so the
      // next attribute triggers a new field declaration.
      blockPosition++;
      if (blockPosition % FLAG_BLOCK_SIZE == 0) {
        flagBlockCount++;
        blockPosition = 0;
      }

      // These two are emitted here because flag attributes bypass generateAttribute, which
      // otherwise produces the name accessor and, through generateGetterAndField, the _setMethod
      // field.
      generateNameAccessor(attr);
      generateSetMethodField(attr);
    }
  }

  private void generateSetter(Attribute attr, int flagBlockCount, int blockPosition) {
    // Only single, dual-typed attributes get a primitive and an object mutator. A volatile one
    // gets two stubs that throw instead.
    if (_jmi.isSingle(attr) && _jmi.isDualType(attr.getType())) {
      if (((MOFAttributeImpl) attr).isVolatile()) {
        generateVolatileMutatorStub(attr);
        generateVolatileObjectMutatorStub(attr);
      } else {
        generateFlagSetter(attr, flagBlockCount, blockPosition);
        generateDualMutator(attr);
      }
    }
  }

  /**
   * Emits the primitive setter for a flag bit. It reads the current bit into __saved and writes
   * and reports only when newValue differs. sif(...) on the comparison is closed by the first of
   * the two final eif() calls, and smodifierAttribute by emodifier(), so the nesting must stay in
   * this order.
   */
  private void generateFlagSetter(Attribute attr, int flagBlockCount, int blockPosition) {
    String type = _jmi.scalarType((DataType) _jmi.dereference(attr.getType()));
    type += " newValue";

    // method header
    line("public void " + _jmi.mutator(attr, type) + "");
    sblock();
    // Context, checkout and ownership guards come before the write-access check, so a guard's
    // early return or exception takes precedence.
    generateAuthorityGuard(attr);

    if (_jmi.isAuthorityCheck()) {
      sif("!hasWriteAccess(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
      line("return;");
      eif();
    }

    String savedValue = "__saved";
    // The bit-read expression is reused in the struct branch below, where it reads the bit again
    // after the write.
    String getterExpression = _jmi.getBooleanValueFromByte("_flagBlock" + flagBlockCount, "(1<<" + blockPosition + ")");
    line(boolean.class.getCanonicalName() + " " + savedValue + " = " + getterExpression);
    smodifierAttribute(NameUtil.getConstantName(_jmi.getName(attr)), savedValue, "newValue");
    sif(savedValue + " != newValue");
    // The new byte value comes from _jmi.setFlags applied to the block, the bit mask and newValue.
    line("_flagBlock" + flagBlockCount + " = " + _jmi.setFlags("_flagBlock" + flagBlockCount, "(1<<" + blockPosition + ")", "newValue"));

    // Extra notification is emitted only for attributes that carry the auto-value-id tag.
    if (_generator.getTags(attr).get(MDFTag.AUTO_VALUE_ID) != null) {
      line("mdfAutoValueIdChanged(" + NameUtil.getConstantName(_jmi.getName(attr)) + ", newValue);");
    }

    // For struct types only a commented-out freeze call is written into the generated code.
    if (_jmi.isStruct(attr.getType())) {
      sif(getterExpression + " != newValue");
      line("// " + getterExpression + ".mdfFreeze();");
      eif();
    }

    sif("needUndo()");
    line("logPropertySet(" + vname(attr) + "_setMethod, " + savedValue + ", newValue);");
    eif();

    // An attribute without a kind is reported as a version attribute. The constant is written into
    // the generated calls as its class's canonical name, a dot and the constant name.
    Enum kind = (Enum) attr.getAttributeKind();
    if (kind == null) {
      kind = AttributeKindEnum.VERSION_ATTRIBUTE;
    }

    if (_jmi.isGenerateContainerSupport()) {
      sif(" needContainerSync() ");
      line("syncAttributeChange(this, \"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", " + savedValue + ", newValue);");
      eif();
    }

    sif("mdfNeedChangeLog()");
    line("mdfChangeLogAttributeChange(this, \"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", " + savedValue + ", newValue);");
    eif();

    // The modification documentation is placed inside the change branch, just before the property
    // event.
    generateModificationDocumentation(thisCls);
    sif("needEvent()");
    line("firePropertySet(\"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", " + savedValue + ", newValue);");
    eif();
    eif();
    emodifier();
    eblock();
  }

  /** Accessors for flag block are generated here.
   */
  private void generateFlagAccessors(Attribute attr, int flagBlockCount, int blockPosition) throws GGenException {
    // Only single attributes whose feature type is dual get accessors here. Any other flag
    // attribute gets no getter from this method.
    if (_jmi.isSingle(attr)) {
      if (_jmi.isDualFeatureType(attr)) {
        if (((MOFAttributeImpl) attr).isVolatile()) {
          generatePrimitiveAccessor(attr);
          generateVolatileFlagObjectAccessor(attr, flagBlockCount, blockPosition);
        } else {
          generatePrimitiveFlagAccessor(attr, flagBlockCount, blockPosition);
          generateDualObjectAccessor(attr, flagBlockCount, blockPosition);
        }
      }
    }
  }

  /**
   * The object accessor wraps a primitive value in the attribute's object type. Under authority
   * checks it calls the primitive accessor, so the read-access test there also applies; otherwise
   * it reads the bit directly.
   */
  private void generateDualObjectAccessor(Attribute attr, int flagBlockCount, int blockPosition) {
    StringBuffer buf = new StringBuffer();
    buf.append("public final ");
    buf.append(_jmi.type(attr.getType()));
    buf.append(" ");
    buf.append(_jmi.accessorObject(attr));
    line(buf);
    sblock();
    line("checkExists();");
    buf.append("return new ");
    buf.append(_jmi.type(attr.getType()));
    buf.append("(");
    if (_jmi.isAuthorityCheck()) {
      buf.append(_jmi.accessor(attr));
    } else {
      // This overload of getBooleanValueFromByte gets an extra false argument, unlike the
      // primitive accessor's read.
      buf.append(_jmi.getBooleanValueFromByte("_flagBlock" + flagBlockCount, "(1<<" + blockPosition + ")", false));
    }

    buf.append(");");
    line(buf);
    eblock();
  }

  /**
   * Primitive accessor is a method to get a value from a flag block
   */
  private void generatePrimitiveFlagAccessor(Attribute attr, int flagBlockCount, int blockPosition) throws GGenException {
    StringBuffer buf = new StringBuffer();
    buf.append("public final ");
    DataType dt = (DataType) _jmi.dereference(attr.getType());
    buf.append(_jmi.scalarType(dt));
    buf.append(" ");
    buf.append(_jmi.accessor(attr));
    line(buf);
    sblock();
    line("checkExists();");
    // A tag-defined return expression overrides everything. Next comes the authority-checked read,
    // falling back to the initial value. Otherwise the bit is read with no check.
    String expr = findSetReturnExpression(attr);
    if (expr != null) {
      line("return " + expr + ";");
    } else if (_jmi.isAuthorityCheck()) {
      sif("hasReadAccess(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
      line("return " + _jmi.getBooleanValueFromByte("_flagBlock" + flagBlockCount, "(1<<" + blockPosition + ")"));
      eif();

      String initialValue = attr.getInitialValue();
      StringBuffer initExpression = new StringBuffer();
      appendInitialValue(attr, initialValue, initExpression);
      // appendInitialValue gives " = <rhs>; // assign ...". Cutting after the first '=' keeps
      // "<rhs>; // assign ...", so this line ends with that semicolon and trailing comment. For
      // example " = false; // ..." yields "return  false; // ...".
      line("return " + initExpression.substring(initExpression.indexOf("=") + 1, initExpression.length()));
    } else {
      line("return " + _jmi.getBooleanValueFromByte("_flagBlock" + flagBlockCount, "(1<<" + blockPosition + ")"));
    }
    eblock();
  }

  /**
   * Reads the value from the repository's volatile map keyed by this object and falls back to
   * defaultValueExpression when no map exists or it has no entry. The map key constant is built
   * from attr.getName() directly.
   */
  private void generateVolatileFlagObjectAccessor(Attribute attr, int flagBlockCount, int blockPosition) throws GGenException {
    StringBuffer buf = new StringBuffer();
    buf.append("public final ");
    buf.append(_jmi.type(attr.getType()));

    buf.append(" ");
    buf.append(_jmi.accessorObject(attr));
    line(buf);
    sblock();
    line(_jmi.type(attr.getType()) + " res = null;");
    line(MDFVolatileMap.class.getCanonicalName() + " volatileMap = (" + MDFVolatileMap.class.getCanonicalName() + ")"
            + "repository.checkVolatileAttributeMap(" + NameUtil.getConstantName(attr.getName()) + ");");
    sif("volatileMap != null");
    line("res = (" + _jmi.type(attr.getType()) + ") volatileMap.get(this);");
    eif();
    sif("res == null");
    line("res = " + defaultValueExpression(attr) + ";");
    eif();
    line("return res;");
    eblock();
  }

  /** Generates the context freezing point methods backed by the given attribute.
   */
  private void generateContextFreezingPoint(Attribute attr) {
    // Writes four overrides. One reports that the class can be a freezing point, two delegate to
    // the attribute's accessor and mutator, and one matches the attribute name before deferring to
    // super. The _jmi.accessor and _jmi.mutator strings serve both as method headers elsewhere and
    // as calls here.
    override();
    line("public boolean mdfCanBeContextFreezingPoint()");
    sblock();
    line("return true;");
    eblock();

    override();
    line("public boolean mdfIsContextFreezingPoint()");
    sblock();
    line("return " + _jmi.accessor(attr) + ";");
    eblock();

    override();
    line("public void mdfSetContextFreezingPoint(boolean contextFreezingPoint)");
    sblock();
    line(_jmi.mutator(attr, "contextFreezingPoint") + ";");
    eblock();

    override();
    line("public boolean mdfIsContextFreezingPointAttribute(String attributeName)");
    sblock();
    sif("\"" + _jmi.getName(attr) + "\".equals(attributeName)");
    line("return true;");
    eif();
    line("return super.mdfIsContextFreezingPointAttribute(attributeName);");
    eblock();
  }


  private Set<MofClass> notImpl() {
    // The set depends on extendedClass(thisCls), so instance-level code is emitted only for the
    // classes that utilNotImpl returns for that pair.
    return utilNotImpl(thisCls, extendedClass(thisCls));
  }

  // ----------------------------------------------------------------------
  // attributes
  @Override
  public void generateAttribute(Attribute attr) throws GGenException {
    // Order of output per attribute: unit method, field (or collection getter), accessors,
    // mutators for single-valued attributes only, then name methods.
    generateUnitOf(attr);
    generateGetterAndField(attr);
    generateAccessors(attr);
    if (upper(attr) == 1) {
      generateMutators(attr);
    }
    generateNameAccessor(attr);
  }

  private void generateNameAccessor(Attribute attr) throws GGenException {
    // A multi-valued name attribute is logged and gets no name methods, because those methods
    // return a single String.
    if (_jmi.isMultiple(attr) && _generator.hasTag(attr, MDFTag.IS_NAME_ATTRIBUTE)) {
      Log.errorMessage("array-types cannot be used as of name-attribute {0}#{1}",
              new Object[]{attr.getContainer().getName(), attr.getName()});
      return;
    }
    if (_generator.hasTag(attr, MDFTag.IS_NAME_ATTRIBUTE)) {
      // Configuration attributes name the context; version attributes give the element name. A
      // null value is returned as "", and any other kind only logs an error.
      if (attr.getAttributeKind() == AttributeKindEnum.CONFIGURATION_ATTRIBUTE) {
        override();
        line("public String mdfGetFeatureOfContextNameAttribute()");
        sblock();
        line("return \"" + escapeToUnicode(attr.getName()) + "\";");
        eblock();

        override();
        line("public String mdfGetContextName()");
        sblock();
        // The cast to String assumes the stored value of a name attribute holds a String.
        line("return " + vnameValue(attr) + " == null ? \"\" : (String) " + vnameValue(attr) + ";");
        eblock();
      } else if (attr.getAttributeKind() == AttributeKindEnum.VERSION_ATTRIBUTE) {
        line("// generated by " + getClass().getSimpleName() + "#generateNameAccessor");
        line("public String refGetElementName()");
        sblock();
        line("return " + vnameValue(attr) + " == null ? \"\" : (String) " + vnameValue(attr) + ";");
        eblock();

        line("// generated by " + getClass().getSimpleName() + "#generateNameAccessor");
        line("public String mdfGetFeatureOfNameAttribute()");
        sblock();
        line("return \"" + escapeToUnicode(attr.getName()) + "\";");
        eblock();
      } else {
        Log.errorMessage("Could not generate name accessor for attribute {0} because attributeKind is not supported!",
                new Object[]{attr.getName()});
      }
    }
  }

  /**
   * Scans the tags until both "unit" and "unitRelation" have been seen, then stops. Before that, a
   * repeated tag replaces the earlier one. For example, tags [unit A, unit B, unitRelation R] end
   * with unit B and relation R. Only the first value of each tag is read.
   */
  private void generateUnitOf(Attribute attr) {
    Tag unitTag = null;
    Tag unitRelationTag = null;
    for (Iterator tags = attr.getTag().iterator(); tags.hasNext(); ) {
      Tag tag = (Tag) tags.next();
      if ("unit".equals(tag.getTagId())) {
        unitTag = tag;
        if (unitRelationTag == null) {
          continue;
        }
      } else if ("unitRelation".equals(tag.getTagId())) {
        unitRelationTag = tag;
        if (unitTag == null) {
          continue;
        }
      } else {
        continue;
      }
      break;
    }
    if (unitTag != null) {
      line("// generated by " + getClass().getSimpleName() + "#generateUnitAccessor");
      line("public final String unitOf" + NameUtil.uname(attr.getName()) + "()");
      sblock();
      String unitValue = (String) unitTag.getValues().get(0);
      if (unitRelationTag != null) {
        String unitRef = (String) unitRelationTag.getValues().get(0);
        // The relation value names a reference whose getter is called in the generated code. Its
        // target's getName() wins over the fixed unit text when it is non-null.
        String unitRefGetter = _jmi.getter(unitRef);
        Namespace classifier = attr.getContainer();
        if (classifier instanceof Classifier) {
          // The reference may be declared on the container or on any of its supertypes.
          Reference unitReference = findContentReference((Classifier) classifier, unitRef);
          if (unitReference != null) {
            line("String unitValueFromReference = null;");
            sif(unitRefGetter + " != null");
            line("unitValueFromReference = " + unitRefGetter + ".getName();");
            eif();
            line("return unitValueFromReference != null ? unitValueFromReference : \"" + escapeToUnicode(unitValue) + "\";");
          } else {
            Log.errorMessage("reference to unit is not found. Class {0}, attribute {1}, tag value {2}", new Object[]{attr.getContainer().getName(), attr.getName(), unitRef});
            line("// reference to unit can''t be found, return value from unit tag");
            line("return \"" + escapeToUnicode(unitValue) + "\";");
          }
        }
      } else {
        line("// relation to unit not defined, just return value from unit tag");
        line("return \"" + escapeToUnicode(unitValue) + "\";");
      }
      eblock();
    }
  }

  /**
   * Breadth-first search from the classifier through its supertypes, returning the first Reference
   * with the exact name, or null. Every visited element is cast to MofClass.
   */
  private Reference findContentReference(Classifier classifier, String name) {
    List generalizations = new LinkedList();
    generalizations.add(classifier);
    while (!generalizations.isEmpty()) {
      MofClass classif = (MofClass) generalizations.remove(0);
      generalizations.addAll(classif.getSupertypes());
      for (Iterator iterator = classif.getContents().iterator(); iterator.hasNext();) {
        Object content = iterator.next();
        if (content instanceof Reference) {
          if (name.equals(((Reference)content).getName())) {
            return (Reference) content;
          }
        }
      }
    }
    return null;
  }

  private String escapeToUnicode(String s) {
    StringBuffer result = new StringBuffer(s.length() + 10);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isLetterOrDigit(c)) {
        result.append(c);
      } else {
        String hexString = Integer.toHexString(c);
        result.append("\\u");
        result.append("0000".substring(hexString.length()));
        result.append(hexString);
      }
    }
    return result.toString();
  }

  private void generateMutators(Attribute attr) throws GGenException {
    // Optional attributes take precedence over the single and dual branches. Volatile attributes
    // get only stubs that throw at run time.
    if (_jmi.isOptional(attr)) {
      generateOptionalMutator(attr);
    } else if (_jmi.isSingle(attr)) {
      if (_jmi.isDualType(attr.getType())) {
        if (((MOFAttributeImpl) attr).isVolatile()) {
          generateVolatileMutatorStub(attr);
          generateVolatileObjectMutatorStub(attr);
        } else {
          generateScalarMutator(attr);
          generateDualMutator(attr);
        }
      } else {
        if (((MOFAttributeImpl) attr).isVolatile()) {
          generateVolatileObjectMutatorStub(attr);
        } else {
          generateObjectMutator(attr);
        }
      }
    }
  }

  private void generateAccessors(Attribute attr) throws GGenException {
    // generateGetterAndField has already thrown for upper bounds it does not recognize, so by this
    // point an attribute is either multiple or single-valued.
    if (_jmi.isMultiple(attr)) {
      generateCollectionAccessor(attr);
    } else if (upper(attr) == 1) {
      if (_jmi.isOptional(attr)) {
        generateOptionalAccessor(attr);
      } else if (_jmi.isSingle(attr)) {
        if (_jmi.isDualFeatureType(attr)) {
          if (((MOFAttributeImpl) attr).isVolatile()) {
            generatePrimitiveAccessor(attr);
            generateVolatileObjectAccessor(attr);
          } else {
            generateReferenceAccessor(attr);
            generateReferenceObjectAccessor(attr);
          }
        } else {
          if (((MOFAttributeImpl) attr).isVolatile()) {
            generateVolatileAccessor(attr);
          } else {
            generatePlainAccessor(attr);
          }
        }
      }
    }
  }

  /**
   * Same volatile-map lookup as generateVolatileFlagObjectAccessor, but under the plain accessor
   * name and for non-dual types.
   */
  private void generateVolatileAccessor(Attribute attr) throws GGenException {
    StringBuffer buf = new StringBuffer();
    buf.append("public final ");
    buf.append(_jmi.type(attr.getType()));

    buf.append(" ");
    buf.append(_jmi.accessor(attr));
    line(buf);
    sblock();
    line(_jmi.type(attr.getType()) + " res = null;");
    line(MDFVolatileMap.class.getCanonicalName() + " volatileMap = (" + MDFVolatileMap.class.getCanonicalName() + ")"
            + "repository.checkVolatileAttributeMap(" + NameUtil.getConstantName(attr.getName()) + ");");
    sif("volatileMap != null");
    line("res = (" + _jmi.type(attr.getType()) + ") volatileMap.get(this);");
    eif();
    sif("res == null");
    line("res = " + defaultValueExpression(attr) + ";");
    eif();
    line("return res;");
    eblock();
  }

  /**
   * Lazy and volatile single-valued attributes get no field. Non-lazy dates are split into five
   * byte fields. The _setMethod field, which the mutators use for undo logging, is left out for
   * volatile attributes, which have no real setter.
   */
  private void generateGetterAndField(Attribute attr) throws GGenException {
    if (_jmi.isMultiple(attr)) {
      generateAssociationField(attr);
      generateGetter(attr);
    } else if (upper(attr) == 1) {
      if (!_generator.isLazyFeature(attr) && !((MOFAttributeImpl) attr).isVolatile()) {
        if (_jmi.isDate(attr.getType())) {
          generateDateFieldDeclarations(attr);
        } else {
          generateFieldDeclaration(attr);
        }
      }
      if (!((MOFAttributeImpl) attr).isVolatile()) {
        generateSetMethodField(attr);
      }
    } else {
      // Reached when an attribute is neither multi-valued nor single-valued; the XMI id in the
      // message locates it in the model.
      throw new RuntimeException("unrecognized upper bound: " + upper(attr) + " xmi.id: " + attr.getXMIID());
    }
  }

  private void generateAssociationField(Attribute attr) {
    // declare field for caching multi-valued association end
    _jmi.genCollectionId(attr);
    _jmi.genName(attr);
    line("// generateAssociationEnd check when here ??? Re 20030807 (2)");
    // The collection field starts as null. The generated getter below returns it once something
    // else has filled it.
    sline("protected " + colType(attr) + " " + vname(attr) + " = null; // will be generated in get" + _jmi.getter(_jmi.genName(attr)) + " (4)");
  }

  /**
   * While the field is null, each call returns a new list wrapper over this object and the
   * collection id, which is not stored in the field. The restricted wrapper also gets the
   * attribute constant for access checks.
   */
  protected void generateGetter(Attribute attr) {
    line("// colType getter changed by Re 20030807");
    line("// generated in: GenAttributeAPI#generateGetter(Attribute)");
    line("public " + colType(attr) + " " +
            _jmi.getter(_jmi.genName(attr)));
    sblock();

    sif(vname(attr) + "== null");

    if (_jmi.isAuthorityCheck()) {
      sline("return new " + MDFRestrictedFeatureListWrapper.class.getCanonicalName() + "( this, ");
      println(_jmi.genCollectionId(attr) + ", " + NameUtil.getConstantName(_jmi.getName(attr))
              + ", " + isUnique(attr) + ");");
    } else {
      sline("return new " + MDFFeatureListWrapper.class.getCanonicalName() + "( this, ");
      println(_jmi.genCollectionId(attr) + ", " + isUnique(attr) + ");");
    }

    pelse();
    line("return " + vname(attr) + ";");
    eif();
    eblock();
  }

  private void generateCollectionAccessor(Attribute attr) {
    // The return type is the Java collection interface chosen for the element type and the
    // attribute's multiplicity settings.
    String t = _jmi.javaCollectionInterface(_jmi.type(attr.getType()), attr);
    line("public final " + t + " " + _jmi.accessor(attr));
    sblock();
    line("checkExists();");
    String expr = findSetReturnExpression(attr);
    if (expr != null) {
      line("return " + expr + ";");
    } else {
      line("return " + _jmi.getter(_jmi.genName(attr)) + ";");
    }
    eblock();
  }

  /**
   * Returns expression from set_attribute_return_value
   */
  private String findSetReturnExpression(Attribute attr) {
    Tag tag = _generator.getTag(attr, MDFTag.SET_ATTRIBUTE_RETURN_VALUE);
    if (tag != null) {
      List values = tag.getValues();
      if (values != null) {
        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
          String v = (String) iterator.next();
          String[] tokens = v.split(":");
          if (tokens.length == 2) {
            String tagId = tokens[0];
            String expr = tokens[1];
            MDFTag mmt = MDFTag.valueOfTagId(tagId);
            if (mmt != null) {
              if (_generator.hasTag(thisCls, mmt, true)) {
                return expr;
              }
            }
          }
        }
      }
    }
    return null;
  }

  private void generateOptionalAccessor(Attribute attr) throws GGenException {
    // a non-lazy date is kept in five byte fields, also when it is optional, and read as a 1..1 one
    if (_jmi.isDate(attr.getType()) && !_generator.isLazyFeature(attr)) {
      generatePlainAccessor(attr);
      return;
    }
    sline("public final ");
    // get type
    if (attr.getType() instanceof DataType) {
      DataType dt = (DataType) _jmi.dereference(attr.getType());
      // structs and enums use their declared type, other data types the scalar type
      if (_jmi.isStruct(dt) || _jmi.isEnum(dt)) {
        print(_jmi.type(dt));
      } else {
        print(_jmi.scalarType(dt));
      }
    } else {
      print(_jmi.type(attr.getType()));
    }
    // generate attributeName
    println(" " + _jmi.accessor(attr));
    sblock();
    line("checkExists();");

    String expr = findSetReturnExpression(attr);
    if (expr != null) {
      line("return " + expr + ";");
    } else if (_jmi.isAuthorityCheck()) {
      sif("hasReadAccess(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
      line("return " + vnameValue(attr) + ";");
      eif();

      String initialValue = attr.getInitialValue();
      StringBuffer initExpression = new StringBuffer();
      appendInitialValue(attr, initialValue, initExpression);
      line("return " + initExpression.substring(initExpression.indexOf("=") + 1, initExpression.length()));
    } else {
      line("return " + vnameValue(attr) + ";");
    }
    eblock();
  }

  /**
   * Primitive accessor is a method to get an primitive from a dual singleton
   */
  private void generatePrimitiveAccessor(Attribute attr) {
    // Unboxes the object accessor by appending the primitive type name and "Value()". A
    // tag-defined return expression takes its place when present.
    StringBuffer buf = new StringBuffer();
    buf.append("public final ");
    DataType dt = (DataType) _jmi.dereference(attr.getType());

    buf.append(_jmi.scalarType(dt));
    buf.append(" ");
    buf.append(_jmi.accessor(attr));
    line(buf);
    sblock();
    String expr = findSetReturnExpression(attr);
    if (expr != null) {
      line("return " + expr + ";");
    } else {
      line("return " + _jmi.accessorObject(attr) + "." + _jmi.primitiveType((DataType) attr.getType()) + "Value();");
    }
    eblock();
  }

  private void generateVolatileObjectAccessor(Attribute attr) throws GGenException {
    StringBuffer buf = new StringBuffer();
    buf.append("public final ");

    buf.append(_jmi.type(attr.getType()));

    buf.append(" ");
    buf.append(_jmi.accessorObject(attr));
    line(buf);
    sblock();
    line(_jmi.type(attr.getType()) + " res = null;");
    line(MDFVolatileMap.class.getCanonicalName() + " volatileMap = (" + MDFVolatileMap.class.getCanonicalName() + ")"
            + "repository.checkVolatileAttributeMap(" + NameUtil.getConstantName(attr.getName()) + ");");
    sif("volatileMap != null");
    line("res = (" + _jmi.type(attr.getType()) + ") volatileMap.get(this);");
    eif();
    sif("res == null");
    line("res = " + defaultValueExpression(attr) + ";");
    eif();
    line("return res;");
    eblock();
  }

  /**
   * With no initial value (null or ""), booleans default to Boolean.FALSE, numeric types to new
   * <type>(0), and others to null. With one, booleans use the text verbatim, dual types wrap it in
   * a constructor, and strings are quoted without escaping. For example "abc" becomes "\"abc\"".
   * Any other type with an initial value throws.
   */
  private String defaultValueExpression(Attribute attr) throws GGenException {
    String resulting = null;
    String initial = attr.getInitialValue();
    resulting = null;
    if (initial == null || initial.equals("")) {
      if (_jmi.isBoolean(attr.getType())) {
        resulting = "Boolean.FALSE";
      } else if (_jmi.isFloat(attr.getType()) || _jmi.isDouble(attr.getType())
              || _jmi.isLong(attr.getType()) || _jmi.isInteger(attr.getType())) {
        resulting = "new " + _jmi.type(attr.getType()) + "(0)";
      } else {
        resulting = "null";
      }
    } else { // initial != null
      if (_jmi.isBoolean(attr.getType())) {
        resulting = initial;
      } else if (_jmi.isDualType(attr.getType())) {
        resulting = "new " + _jmi.type(attr.getType()) + "(" + initial + ")";
      } else if (_jmi.isString(attr.getType())) {
        resulting = "\"" + initial + "\"";
      } else {
        throw new GGenException("the default value coulnd not be assigned cause the type is " +
                "not implemented here! attributeName=" + attr.getName() + " type=" + attr.getType().getName());
      }
    }
    return resulting;
  }

  /**
   * This method generates dual primitive accessors for non-optional attributes.
   */
  private void generateReferenceAccessor(Attribute attr) throws GGenException {
    StringBuffer buf = new StringBuffer();
    buf.append("public final ");
    DataType dt = (DataType) _jmi.dereference(attr.getType());
    buf.append(_jmi.scalarType(dt));
    buf.append(" ");
    buf.append(_jmi.accessor(attr));
    line(buf);
    sblock();
    line("checkExists();");
    String expr = findSetReturnExpression(attr);
    if (expr != null) {
      line("return " + expr + ";");
    } else if (_jmi.isAuthorityCheck()) {
      sif("hasReadAccess(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
      line("return " + vnameValue(attr) + ";");
      eif();

      String initialValue = attr.getInitialValue();
      StringBuffer initExpression = new StringBuffer();
      appendInitialValue(attr, initialValue, initExpression);
      line("return " + initExpression.substring(initExpression.indexOf("=") + 1, initExpression.length()));
    } else {
      line("return " + vnameValue(attr) + ";");
    }
    eblock();
  }

  /**
   * Builds the wrapper from the primitive accessor under authority checks, so its read-access test
   * applies; otherwise it builds it straight from the stored field value.
   */
  private void generateReferenceObjectAccessor(Attribute attr) throws GGenException {
    StringBuffer buf = new StringBuffer();
    buf.append("public final ");
    buf.append(_jmi.type(attr.getType()));

    buf.append(" ");
    buf.append(_jmi.accessorObject(attr));
    line(buf);
    sblock();
    line("checkExists();");

    // get as primitive
    buf.append("return new ");
    buf.append(_jmi.type(attr.getType()));
    buf.append("(");

    if (_jmi.isAuthorityCheck()) {
      buf.append(_jmi.accessor(attr));
    } else {
      buf.append(vnameValue(attr));
    }

    buf.append(");");
    line(buf);
    eblock();
  }

  private void generatePlainAccessor(Attribute attr) throws GGenException {
    // typed accessor
    Classifier t = attr.getType();
    StringBuffer buf = new StringBuffer();

    // make it possible to switch off final getters
    if ("false".equals(getGenerator().getProperty("generate.getter.final"))) {
      buf.append("public ");
    } else {
      buf.append("public final ");
    }

    // Inner data types are returned as a cast of the stored value. Other types go through
    // expandedConvertObjectToExpression, which also takes whether the attribute is lazy.
    if (isInnerDataType(attr)) {
      String innerDataType = _jmi.typeInnerDataType((DataType) t);
      buf.append(innerDataType);
      buf.append(" ");
      buf.append(_jmi.accessor(attr));
      line(buf);
      sblock();
      line("checkExists();");
      String expr = findSetReturnExpression(attr);
      if (expr != null) {
        line("return " + expr + ";");
      } else if (_jmi.isAuthorityCheck()) {
        sif("hasReadAccess(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
        line("return (" + innerDataType + ")" + vnameValue(attr) + ";");
        eif();

        String initialValue = attr.getInitialValue();
        StringBuffer initExpression = new StringBuffer();
        appendInitialValue(attr, initialValue, initExpression);
        line("return " + initExpression.substring(initExpression.indexOf("=") + 1, initExpression.length()));
      } else {
        line("return (" + innerDataType + ")" + vnameValue(attr) + ";");
      }
      eblock();
    } else {
      buf.append(_jmi.type(t));
      buf.append(" ");
      buf.append(_jmi.accessor(attr));
      line(buf);
      sblock();
      line("checkExists();");
      String expr = findSetReturnExpression(attr);
      if (expr != null) {
        line("return " + expr + ";");
      } else if (_jmi.isAuthorityCheck()) {
        sif("hasReadAccess(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
        line("return " + expandedConvertObjectToExpression(t, this.vnameValue(attr), _generator.isLazyFeature(attr)) + ";");
        eif();

        String initialValue = attr.getInitialValue();
        StringBuffer initExpression = new StringBuffer();
        appendInitialValue(attr, initialValue, initExpression);
        line("return " + initExpression.substring(initExpression.indexOf("=") + 1, initExpression.length()));
      } else {
        line("return " + expandedConvertObjectToExpression(t, this.vnameValue(attr), _generator.isLazyFeature(attr)) + ";");
      }

      eblock();
    }
  }

  /**
   * generating mutator which set the internal value if changed.
   * the changes will be synchronized with the repository and added to the ChangeLog.
   */
  private void generateOptionalMutator(Attribute attr) throws GGenException {
    // a non-lazy date is kept in five byte fields, also when it is optional, and set as a 1..1 one
    if (_jmi.isDate(attr.getType()) && !_generator.isLazyFeature(attr)) {
      generateObjectMutator(attr);
      return;
    }
    Classifier t = attr.getType();
    String paramValue = " value";
    String type = (isInnerDataType(attr) ? _jmi.typeInnerDataType((DataType) t) : _jmi.type(t)) + paramValue;
    line("public final void " + _jmi.mutator(attr, type));
    sblock();
    line((isInnerDataType(attr) ? _jmi.typeInnerDataType((DataType) t) : _jmi.type(t)) + " newValue = value;");
    generateAuthorityGuard(attr);
    if (_jmi.isAuthorityCheck()) {
      sif("!hasWriteAccess(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
      line("return;");
      eif();
    }

    String savedValue = "__saved";
    // The old value is captured before the modifier wrapper and the comparison, so it is available
    // to the unref, undo, sync, change-log and event calls.
    line(scalarOrDualType(attr) + " " + savedValue + " = " + vnameValue(attr) + ";");
    smodifierAttribute(NameUtil.getConstantName(_jmi.getName(attr)), savedValue, "value");

    // The stored value is compared with the converted new value. Strings, rich text and lazy dates
    // use equalsSafely; everything else uses !=.
    sif(buildInequalityCheck(vnameValue(attr), convertObjectToExpression(attr, "newValue"), attr.getType(), _generator.isLazyFeature(attr)));

    // A rich text from another outermost package is imported first, so the assignment and
    // comparisons below use the imported copy.
    importRichTextIfNeeded(attr);

    line(vnameAssignment(attr, convertObjectToExpression(attr, "newValue"), false) + ";");
    // The new rich text is attached to this object's package and stored. The replaced one is only
    // marked for cleanup.
    if (_jmi.isRichText(attr.getType())) {
      sif(vnameValue(attr) + " != null");
      line(vnameValue(attr) + ".setOutermostPackage(this.mdfGetOutermostPackage());");
      line(vnameValue(attr) + ".storeMDFRichText();");
      eif();
      sif(savedValue + " != null");
      line(savedValue + ".markRichTextAsCandidateForCleanup();");
      eif();
    }

    if (_jmi.isStruct(attr.getType())) {
      sif(vname(attr) + " != newValue");
      line("// " + vname(attr) + ".mdfFreeze();");
      eif();
    }

    // The old value is unreferenced before the new one is referenced, both cast to the attribute's
    // type, with the composite flag deciding the kind of link.
    genUnrefThis(null, "((" + castedType(attr) + ")" + savedValue + ")", isComposite(attr), name(attr), true);
    genRefThis(null, "((" + castedType(attr) + ")newValue)", isComposite(attr), name(attr), true, null, null);
    sif("needUndo()");
    line("logPropertySet(" + vname(attr) + "_setMethod, " + savedValue + ", " + convertObjectToExpression(attr, "newValue") + ");");
    eif();

    Enum kind = (Enum) attr.getAttributeKind();
    if (kind == null) {
      kind = AttributeKindEnum.VERSION_ATTRIBUTE;
    }

    if (_jmi.isGenerateContainerSupport()) {
      sif(" needContainerSync() ");
      line("syncAttributeChange(this, \"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", " + savedValue + ", " + convertObjectToExpression(attr, "newValue") + ");");
      eif();
    }

    sif("mdfNeedChangeLog()");
    line("mdfChangeLogAttributeChange(this, \"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", " + savedValue + ", " + convertObjectToExpression(attr, "newValue") + ");");
    eif();

    generateModificationDocumentation(thisCls);
    sif("needEvent()");
    line("firePropertySet(\"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", " + savedValue + ", " + convertObjectToExpression(attr, "newValue") + ");");
    eif();
    eif();
    emodifier();
    eblock();
  }

  /**
   * Unlike the object mutator, __saved is declared inside the change branch after the comparison,
   * so the guards and the modifier wrapper see vnameValue rather than a saved copy.
   */
  private void generateScalarMutator(Attribute attr) throws GGenException {
    // scalar mutator for value of a given dual type
    String type = _jmi.scalarType((DataType) _jmi.dereference(attr.getType())) + " newValue";

    line("public void " + _jmi.mutator(attr, type) + "");
    sblock();
    generateAuthorityGuard(attr);
    if (_jmi.isAuthorityCheck()) {
      sif("!hasWriteAccess(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
      line("return;");
      eif();
    }
    smodifierAttribute(NameUtil.getConstantName(_jmi.getName(attr)), vnameValue(attr), "newValue");

    sif(buildInequalityCheck(vnameValue(attr), "newValue", attr.getType(), _generator.isLazyFeature(attr)));
    line(scalarOrDualType(attr) + " __saved = " + vnameValue(attr) + ";");
    line(vnameAssignment(attr, "newValue", false) + ";");

    if (_generator.getTags(attr).get(MDFTag.AUTO_VALUE_ID) != null) {
      line("mdfAutoValueIdChanged(" + NameUtil.getConstantName(_jmi.getName(attr)) + ", newValue);");
    }

    if (_jmi.isStruct(attr.getType())) {
      sif(vname(attr) + " != newValue");
      line("// " + vname(attr) + ".mdfFreeze();");
      eif();
    }

    sif("needUndo()");
    line("logPropertySet(" + vname(attr) + "_setMethod, __saved, newValue" + ");");
    eif();

    Enum kind = (Enum) attr.getAttributeKind();
    if (kind == null) {
      kind = AttributeKindEnum.VERSION_ATTRIBUTE;
    }

    if (_jmi.isGenerateContainerSupport()) {
      sif(" needContainerSync() ");
      line("syncAttributeChange(this, \"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", __saved, newValue);");
      eif();
    }

    sif("mdfNeedChangeLog()");
    line("mdfChangeLogAttributeChange(this, \"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", __saved, newValue);");
    eif();

    generateModificationDocumentation(thisCls);
    sif("needEvent()");
    line("firePropertySet(\"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", __saved, newValue);");
    eif();
    eif();
    emodifier();
    eblock();
  }

  /**
   * Non-finalizable kinds skip the lock checks. Configuration attributes return unless context
   * attributes are changeable. All other kinds return unless checked out, and throw on invisible
   * reuse. Unless the object is scheduled for removal, the first two cases end the setter early.
   * The ownership check is always emitted and only reports, without returning.
   */
  private void generateAuthorityGuard(Attribute attr) {
    if (attr.getAttributeKind() == AttributeKindEnum.NON_FINALIZABLE_CONFIGURATION_ATTRIBUTE
            || attr.getAttributeKind() == AttributeKindEnum.NON_FINALIZABLE_VERSION_ATTRIBUTE) {
      ;//no context-locks for non-finalizable attributes
    } else if (attr.getAttributeKind() == AttributeKindEnum.CONFIGURATION_ATTRIBUTE) {
      sif("!mdfContextAttributesChangable(" + NameUtil.getConstantName(_jmi.getName(attr)) + ") && !isScheduledForRemove()");
      line("return;");
      eif();
    } else {
      sif("!mdfIsCheckedOut() && !isScheduledForRemove()");
      line("return;");
      eif();
      sif(MDFObjectUtil.class.getCanonicalName() + ".hasInvisibleReuse(this)");
      line("throw new " + InvisibleReuseException.class.getCanonicalName() + "(this);");
      eif();
    }
    sif("!mdfArtifactIsChangeableBecauseOfOwnership(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
    line("mdfReportMissingOwnership(this, " + NameUtil.getConstantName(_jmi.getName(attr)) + ");");
    eif();
  }

  /**
   * Both stub mutators exist so that volatile attributes still have the setter signatures and fail
   * at run time when called.
   */
  private void generateVolatileMutatorStub(Attribute attr) {
    // scalar mutator stub for value of a given dual type
    String type = _jmi.scalarType((DataType) _jmi.dereference(attr.getType())) + " newValue";

    line("public void " + _jmi.mutator(attr, type) + "");
    sblock();
    line("throw new RuntimeException(\"setter is not available for volatile Attributes!\");");
    eblock();
  }

  private void generateVolatileObjectMutatorStub(Attribute attr) {
    // object mutator stub for a volatile attribute
    String type = _jmi.type(attr.getType()) + " newValue";
    line("public final void " + _jmi.mutator(attr, type) + "");
    sblock();
    line("throw new RuntimeException(\"setter is not available for volatile Attributes!\");");
    eblock();
  }

  /**
   * Delegates to the primitive mutator. When methodJavaTypeValue returns a name m, the call passes
   * newValue.m; when it returns null, it passes newValue itself. The null-pointer control is
   * emitted before that unwrap.
   */
  private void generateDualMutator(Attribute attr) {
    // dual mutator for value of pseudo-primitive type
    String type = _jmi.type(attr.getType()) + " newValue";
    String t = methodJavaTypeValue(attr.getType());
    if (null == t) {
      t = "";
    } else {
      t = "." + t;
    }
    line("public final void " + _jmi.mutator(attr, type));
    sblock();
    nullPointerExceptionControl("newValue");
    line(_jmi.mutator(attr, "newValue" + t) + ";");
    eblock();
  }

  private void generateObjectMutator(Attribute attr) throws GGenException {
    line("//generateObjTypeUnDualAttrMutator");
    Classifier t = attr.getType();
    String paramValue = " value";
    String type = (isInnerDataType(attr) ? _jmi.typeInnerDataType((DataType) t) : _jmi.type(t)) + paramValue;
    line("public final void " + _jmi.mutator(attr, type));
    sblock();
    line((isInnerDataType(attr) ? _jmi.typeInnerDataType((DataType) t) : _jmi.type(t)) + " newValue = value;");

    generateAuthorityGuard(attr);
    if (_jmi.isAuthorityCheck()) {
      sif("!hasWriteAccess(" + NameUtil.getConstantName(_jmi.getName(attr)) + ")");
      line("return;");
      eif();
    }

    // store old value in variable '__saved'
    String savedValue = "__saved";
    // For non-lazy dates the old value is rebuilt from the five byte fields; other types read
    // vnameValue.
    if (_jmi.isDate(attr.getType()) && !_generator.isLazyFeature(attr)) {
      line(scalarOrDualType(attr) + " " + savedValue + " = getDateFromByte(" +
              vname(attr) + "_0, " + vname(attr) + "_1, " + vname(attr) + "_2, " + vname(attr) +
              "_3, " + vname(attr) + "_4);");
    } else {
      line(scalarOrDualType(attr) + " " + savedValue + " = " + vnameValue(attr) + ";");
    }
    smodifierAttribute(NameUtil.getConstantName(_jmi.getName(attr)), savedValue, "value");

    if (_jmi.isDate(attr.getType()) && !_generator.isLazyFeature(attr)) {
      // With param vname "x" this expands to "!compareDateWithByteDate(newValue, x_0, x_1, x_2,
      // x_3, x_4)". Only the byte fields are rewritten; there is no single date field.
      sif(buildInequalityCheck("newValue", vname(attr), attr.getType(), false));
      line("byte[] bytearr = getByteFromDate(newValue);");
      line(vname(attr) + "_0 = bytearr[0];");
      line(vname(attr) + "_1 = bytearr[1];");
      line(vname(attr) + "_2 = bytearr[2];");
      line(vname(attr) + "_3 = bytearr[3];");
      line(vname(attr) + "_4 = bytearr[4];");
    } else {
      importRichTextIfNeeded(attr);

      // The new value is converted to the stored object form both for the comparison and for the
      // assignment.
      sif(buildInequalityCheck(vnameValue(attr), convertExpressionToObject(attr.getType(), "newValue"), attr.getType(), _generator.isLazyFeature(attr)));
      line(vnameAssignment(attr, convertExpressionToObject(attr.getType(), "newValue"), false) + ";");
    }

    if (_jmi.isRichText(attr.getType())) {
      sif(vnameValue(attr) + " != null");
      line(vnameValue(attr) + ".setOutermostPackage(this.mdfGetOutermostPackage());");
      line(vnameValue(attr) + ".storeMDFRichText();");
      eif();
      sif(savedValue + " != null");
      line(savedValue + ".markRichTextAsCandidateForCleanup();");
      eif();
    }

    if (_jmi.isStruct(attr.getType())) {
      sif(vname(attr) + " != " + convertObjectToExpression(attr, "newValue"));
      line("// " + vname(attr) + ".mdfFreeze();");
      eif();
    }

    genUnrefThis(null, "((" + castedType(attr) + ")" + savedValue + ")", isComposite(attr), name(attr), true);
    genRefThis(null, "((" + castedType(attr) + ")newValue)", isComposite(attr), name(attr), true, null, null);
    sif("needUndo()");
    line("logPropertySet(" + vname(attr) + "_setMethod, " + savedValue + ", " + convertObjectToExpression(attr, "newValue") + ");");
    eif();

    Enum kind = (Enum) attr.getAttributeKind();
    if (kind == null) {
      kind = AttributeKindEnum.VERSION_ATTRIBUTE;
    }

    if (_jmi.isGenerateContainerSupport()) {
      sif(" needContainerSync() ");
      line("syncAttributeChange(this, \"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", " + savedValue + ", " + convertObjectToExpression(attr, "newValue") + ");");
      eif();
    }

    sif("mdfNeedChangeLog()");
    line("mdfChangeLogAttributeChange(this, \"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", " + savedValue + ", " + convertObjectToExpression(attr, "newValue") + ");");
    eif();

    generateModificationDocumentation(thisCls);
    sif("needEvent()");
    line("firePropertySet(\"" + name(attr) + "\", " + kind.getClass().getCanonicalName() + "." + kind.name() + ", " + savedValue + ", " + convertObjectToExpression(attr, "newValue") + ");");
    eif();
    eif();
    emodifier();
    eblock();
  }

  /**
   * Non-lazy dates are compared against the five byte fields named by paramExpression with
   * suffixes _0 to _4. Strings, rich text and lazy dates use equalsSafely. Everything else uses
   * reference or primitive !=.
   */
  private String buildInequalityCheck(String actualAttributeValue, String paramExpression, Classifier attributeType, boolean isLazy) {
    Classifier attributeTypeImpl = _jmi.dereference(attributeType);
    String inequalityCheck;
    if (_jmi.isDate(attributeTypeImpl) && !isLazy) {
      // non-lazy dates are stored as five byte fields
      inequalityCheck =
              "!compareDateWithByteDate(" + actualAttributeValue + ", " + paramExpression + "_0, " +
                      paramExpression + "_1, " + paramExpression + "_2, " + paramExpression + "_3, " +
                      paramExpression + "_4)";
    } else if (_jmi.isString(attributeTypeImpl) || _jmi.isRichText(attributeTypeImpl) ||
            _jmi.isDate(attributeTypeImpl)) {
      // attributes of type string require special handling for null values
      inequalityCheck = "!equalsSafely(" + actualAttributeValue + "," + paramExpression + ")";
    } else {
      // all other types are compared with !=
      inequalityCheck = actualAttributeValue + "!= " + paramExpression;
    }
    return inequalityCheck;
  }

  /**
   * Emitted inside the change branch of a setter. It reassigns the setter's local newValue, which
   * is why the mutators copy the parameter into newValue first.
   */
  private void importRichTextIfNeeded(Attribute attr) {
    if (_jmi.isRichText(attr.getType())) {
      sif("newValue != null && newValue.getOutermostPackage() != null && !this.mdfGetOutermostPackage().equals(newValue.getOutermostPackage())");
      line("newValue = importMDFRichText(newValue);");
      eif();
    }
  }

  /**
   * Create a field inside the artifact (i.e. String payload; )
   * <pre>
   * protected type varName = initialValue;
   * </pre>
   */

  private void generateFieldDeclaration(Attribute attr) throws GGenException {
    StringBuffer buf = new StringBuffer();
    buf.append("protected ");
    buf.append((isInnerDataType(attr)) ? _jmi.type(attr) : attributeTypeCreationType(attr));
    buf.append(" ");
    buf.append(vname(attr));
    appendInitialValue(attr, attr.getInitialValue(), buf);
    line(buf);
  }

  private void generateDateFieldDeclarations(Attribute attr) throws GGenException {
    // The initial text is converted to a date and split into bytes, which are written as the five
    // field initializers. The human-readable comment is added only for a non-null date with a
    // non-zero time. The loop reads exactly five entries of the byte array.
    Date d = MDFObjectUtil.convertToDate(attr.getInitialValue());
    byte[] bArr = MDFObjectUtil.getByteFromDate(d);
    if (d != null && d.getTime() != 0) {
      line("// initial value: " + MDFObjectUtil.convertToString(d));
    }
    for (int i = 0; i < 5; i++) {
      StringBuffer buf = new StringBuffer();
      buf.append("protected ");
      buf.append((isInnerDataType(attr)) ? _jmi.type(attr) : attributeTypeCreationType(attr));
      buf.append(" ");
      buf.append(vname(attr) + "_" + i);
      buf.append("=");
      buf.append(bArr[i]);
      buf.append(";");
      line(buf);
    }
  }

  /**
   * Callers that build return statements cut this text at the first '=', so the " = " prefix must
   * stay first.
   */
  private void appendInitialValue(Attribute attr, String initial, StringBuffer buf) throws GGenException {
    buf.append(" = ");
    buf.append(GenMM.getInitialValueAsAssignmentRHS(attr, initial, _jmi, this));
    buf.append("; // assign initial value from mof file attribute initialValue (Re 20041120)");
  }

  /**
   * This method generates the static _setMethod field holding the
   * attribute's mutator, which is passed to logPropertySet.
   */
  private void generateSetMethodField(Attribute attr) {
    StringBuffer buf = new StringBuffer();
    buf.append("private static final Method " + vname(attr));
    buf.append("_setMethod = mdfGetMethod1(");
    buf.append(classLiteralPrefix());
    buf.append(_jmi.nameOfMutator(attr));
    buf.append("\", ");
    buf.append(isInnerDataType(attr) ? _jmi.type(attr) : scalarOrDualType(attr));
    buf.append(".class);");
    line(buf);
  }

  /**
   * Returns the class literal followed by ", \"", leaving the quote open for the mutator name that
   * generateSetMethodField appends next. Classifier scope passes "Class" to nameOfClass.
   */
  private String classLiteralPrefix() {
    String append = "";
    if (scopeKind == ScopeKindEnum.CLASSIFIER_LEVEL) {
      append = "Class";
    }

    return _jmi.javaClassPackage(thisCls.getContainer()) + "." + _jmi.nameOfClass(getName(thisCls), append) + ".class, \"";
  }
}
