package javax.jmi.model;

import javax.jmi.reflect.RefEnum;

/**
 * The scope of a feature: instance or classifier level (enumeration type Model::ScopeKind); its values are the
 * constants of ScopeKindEnum.
 */
public interface ScopeKind
                extends RefEnum
{

}
