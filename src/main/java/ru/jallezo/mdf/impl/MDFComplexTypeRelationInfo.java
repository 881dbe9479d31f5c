/*
 * Relation info that hands complex-type checks to an evaluator, but only for the end of the
 * relation flagged as type-of. The other end always answers false without consulting the
 * evaluator.
 */
package ru.jallezo.mdf.impl;

import ru.jallezo.mdf.generator.jmi.IMDFComplexTypeEvaluator;

/**
 * Special relation info to handle relations with complex types.
 */
public class MDFComplexTypeRelationInfo extends MDFRelationInfo {

    private final IMDFComplexTypeEvaluator evaluator;

    /**
     * @deprecated
     * Use a constructor that also takes the relation name.
     */
    @Deprecated
    public MDFComplexTypeRelationInfo(short kind, IMDFComplexTypeEvaluator evaluator) {
        super(kind);
        this.evaluator = evaluator;
    }

    public MDFComplexTypeRelationInfo(short kind, String relationname, IMDFComplexTypeEvaluator evaluator) {
        super(kind, relationname);
        this.evaluator = evaluator;
    }


    public MDFComplexTypeRelationInfo(short kind, String relationname, String oppositerelationName, IMDFComplexTypeEvaluator evaluator) {
        super(kind, relationname,oppositerelationName);
        this.evaluator = evaluator;
    }


    @Override
    public boolean isTargetComplexType(String name) {

        // The evaluator is asked only when the target end is flagged as type-of; otherwise any
        // name is reported as not complex.
        if (isToTargetIsTypeOf()) {

            return this.evaluator.isComplexType(name);

        } else {
            return false;
        }
    }

    @Override
    public boolean isSourceComplexType(String name) {

        // Mirrors isTargetComplexType for the source end, keyed on the source type-of flag.
        if (isToSourceIsTypeOf()) {

            return this.evaluator.isComplexType(name);
        } else {
            return false;
        }
    }




}
