/*
 * Holds string constants for code generation: Java collection interface and implementation names,
 * expressions for empty collections, fully qualified names of runtime proxy and container classes,
 * and tag and name fragments. The class names are read from class literals, so the generated text
 * follows those classes if they are renamed or moved.
 */
package ru.jallezo.mdf.generator.jmi;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerInstance;
import vellavex.core.mm.container.MContainerType;
import vellavex.mdf.AbstractMDFObjectProxy;
import vellavex.mdf.MDFNoReadAccessProxy;
import vellavex.mdf.MDFObjectProxy;

/**
 * Набор констант для кодогенерации.
 */
public interface Constants {
  /**
   * Collection interface names used for bag, set and list multiplicities.
   */
  public static final String BAG="java.util.Collection";
  public static final String SET="java.util.Set";
  public static final String LIST="java.util.List";

  /**
   * Sets are created as HashSet; bags and lists both as ArrayList.
   */
  public static final String ISET="java.util.HashSet";
  public static final String IBAG="java.util.ArrayList";
  public static final String ILIST="java.util.ArrayList";
  public static final String EMPTY_LIST="java.util.Collections.EMPTY_LIST";
  public static final String EMPTY_SET="java.util.Collections.EMPTY_SET";
  /**
   * A bag's empty value is the same expression as a list's.
   */
  public static final String EMPTY_BAG="java.util.Collections.EMPTY_LIST";

  /**
   * getCanonicalName yields the dotted source name, which is the form generated code needs.
   */
  public static final String ABSTRACT_MDFOBJECT_PROXY = AbstractMDFObjectProxy.class.getCanonicalName();
  public static final String MDFOBJECT_PROXY = MDFObjectProxy.class.getCanonicalName();
  public static final String MDF_NOT_VISIBLE_OBJECT_PROXY = MDFNoReadAccessProxy.class.getCanonicalName();
  public static final String CONTAINER_INSTANCE = MContainerInstance.class.getCanonicalName();
  public static final String CONTAINER_TYPE = MContainerType.class.getCanonicalName();
  public static final String CONTAINER = MContainer.class.getCanonicalName();

  public static final String UNIT_TAG_ID="unit";
  public static final String UNIT_RELATION_TAG_ID="unitRelation";
  public static final String NAME_ATTRIBUTE_TAG_ID="IsNameAttribute";
  public static final String RELATION_INFO_SUFFIX="_RELATION_INFO";

  public static final String PRIMITIVE_TYPES="PrimitiveTypes";
}
