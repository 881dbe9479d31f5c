package javax.jmi.model;

import javax.jmi.reflect.RefEnum;

/**
 * The direction of a parameter (enumeration type Model::DirectionKind); its values are the
 * constants of DirectionKindEnum.
 */
public interface DirectionKind
                extends RefEnum
{

}
