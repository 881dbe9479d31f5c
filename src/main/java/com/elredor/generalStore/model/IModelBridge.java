package com.elredor.generalStore.model;

import vellavex.mm.impl.m2m.rm3.core.IOutermostPackage;
import vellavex.mmregistry.IMetamodelIdentifier;

import java.util.Collection;
import java.util.List;

/**
 * Bridge between the generic model store and the model of one metamodel: it creates elements by
 * name, reads and sets element names and describes the metamodel.
 * 
 * @param <T_Element> type of the model elements in the store
 * @param <T_Object> representation of objects exposed to callers
 * @param <T_Attribute> representation of attributes exposed to callers
 * @param <T_Relation> representation of relations exposed to callers
 */
public interface IModelBridge<T_Element, T_Object, T_Attribute, T_Relation> {

    /**
     * @return the outermost package of the bridged model.
     */
    IOutermostPackage<T_Element> getGenericExtend();

    /**
     * Creates an element of the class with the given (fully qualified or short) name.
     */
    T_Element createMDFObjectByName(String pFullQualifiedName) throws GModelBridgeException;

    /**
     * @return the interface class of the metamodel class with the given local name.
     */
    Class<?> getClassFromLocalName(String localName);

    /**
     * @return the interface class of the metamodel class with the given local name in the
     *         namespace with the given URI.
     */
    Class<?> getClassFromLocalName(String localName, String nsURI);

    /**
     * Creates a value of the data type with the given name from its string form.
     */
    Object createKindMDFObject(String typeName, String value);

    /**
     * @return true if the named relation end ("ClassName.roleName") holds its elements as
     *         composite.
     */
    boolean isComposite(String relationName);

    /**
     * @return true if the opposite end of the named relation ("ClassName.roleName") is the
     *         composite.
     */
    boolean isOppositeComposite(String relationName);

    /**
     * @return the name of the element as the metamodel defines it.
     */
    String getNameOfElement(T_Element element);

    /**
     * Sets the name of the element as the metamodel defines it.
     */
    void setNameOfElement(T_Element element, String name);

    /**
     * @return true if the attribute with the given name is volatile, i.e. not stored.
     */
    boolean isVolatileAttribute(String attributeName);

    /**
     * @return all enumeration types of the metamodel.
     */
    List<?> getAllEnumerations();

    /**
     * @return the class proxies of all classes of the metamodel.
     */
    Collection<?> getAllUMLClasses();

    /**
     * @return the name of the metamodel definition.
     */
    String getMetaModelDefinition();

    /**
     * @return the identifier (name and version) of the metamodel.
     */
    IMetamodelIdentifier getMetamodelIdentifier();

    /**
     * @return the relation information of the metamodel.
     */
    IMetaModelInfo getMetamodelInfo();
}
