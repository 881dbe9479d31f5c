package javax.jmi.model;

import javax.jmi.reflect.RefEnum;

/**
 * When a constraint is evaluated (enumeration type Model::EvaluationKind); its values are the
 * constants of EvaluationKindEnum.
 */
public interface EvaluationKind
                extends RefEnum
{

}
