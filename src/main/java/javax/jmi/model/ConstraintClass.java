package javax.jmi.model;

import javax.jmi.reflect.RefClass;

/**
 * Class proxy of Constraint: the class as a whole, and the factory of its instances.
 */
public interface ConstraintClass
                extends RefClass
{
   Constraint createConstraint();
   Constraint createConstraint(String name, String annotation, String expression, String language, EvaluationKind evaluationPolicy);
   /**
    * Expects a literal name such as "deferred", as EvaluationKindEnum.forName does.
    */
   EvaluationKind createEvaluationKind(String name);
}
