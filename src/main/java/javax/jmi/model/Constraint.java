package javax.jmi.model;

import java.util.Collection;

/**
 * A constraint on model elements, with its expression, language and evaluation policy.
 */
public interface Constraint
                extends ModelElement
{
   Collection getConstrainedElements();
   String getExpression();
   void setExpression(String value);
   String getLanguage();
   void setLanguage(String value);
   /**
    * Takes EvaluationKind values, that is IMMEDIATE or DEFERRED from EvaluationKindEnum.
    */
   EvaluationKind getEvaluationPolicy();
   void setEvaluationPolicy(EvaluationKind value);
}
