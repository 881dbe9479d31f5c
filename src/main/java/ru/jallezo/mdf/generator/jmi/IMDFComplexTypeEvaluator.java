package ru.jallezo.mdf.generator.jmi;

/**
 * Tells, by the name of its metaclass, whether an object at a type-of end of a relation is a
 * complex type. Generated relation-info constants (see GenMMInterfaceWriter#generateRelationInfo)
 * implement it for the complex types of their relation; MDFComplexTypeRelationInfo asks it.
 */
public interface IMDFComplexTypeEvaluator {

    /**
     * objectClass is the name of a metaclass; true if it names a complex type of the relation.
     */
    boolean isComplexType(String objectClass);
}
