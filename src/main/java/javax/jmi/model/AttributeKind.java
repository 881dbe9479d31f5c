package javax.jmi.model;

import javax.jmi.reflect.RefEnum;

/**
 * Product extension: the kind of an attribute (configuration, version, element, ...), which
 * decides how changes of its values are tracked (enumeration type Model::AttributeKind); its values are the
 * constants of AttributeKindEnum.
 */
public interface AttributeKind
                extends RefEnum
{

}
