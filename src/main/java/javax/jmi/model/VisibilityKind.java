package javax.jmi.model;

import javax.jmi.reflect.RefEnum;

/**
 * The visibility of a model element (enumeration type Model::VisibilityKind); its values are the
 * constants of VisibilityKindEnum.
 */
public interface VisibilityKind
                extends RefEnum
{

}
