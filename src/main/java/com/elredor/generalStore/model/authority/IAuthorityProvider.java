package com.elredor.generalStore.model.authority;

import vellavex.authentication.ILogin;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefEnum;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFClass;
import ru.jallezo.mdf.ext.MDFObject;

/**
 * {@link IAuthorityProvider} provides an interface for the actual permission system.
 *
 * @param <T_AuthorityEnum> the authority enum used by this authority provider (always of type {@link RefEnum}).
 * @param <T_LifeCycleOwner> the life cycle owner for the current model
 * @param <T_Role> the role used by the authority provider
 */
public interface IAuthorityProvider<T_AuthorityEnum extends RefEnum, T_LifeCycleOwner extends MDFObject, T_Role extends MDFObject> {

    /**
     * Returns the authority for the passed metaclass.
     * @param refClass the metaclass to check for
     * @return the authority of the metaclass
     */
    T_AuthorityEnum getMetaClassAuthority(RefClass refClass);

    /**
     * @param refClass the metaclass to check for
     * @param attributeName the name of the attributte to check
     * @return the authority of the attribute of the metaclass
     */
    T_AuthorityEnum getMetaAttributeAuthority(RefClass refClass, String attributeName);
    
    /**
     * Returns the metaclasses whose authority under the given name is one of the passed values.
     */
    Set<RefObject> getMetaClassesByAuthority(String name , Set<? extends T_AuthorityEnum> access);

    /**
     * Returns the authority info for the passed object
     * @param refObject the Object to retrieve authority for
     * @return the authority of the passed object
     */
    T_AuthorityEnum getObjectAuthority(RefObject refObject, Map<String, RefEnum> lifeCycleOwnerStates);

    /**
     * Checks the login against the primary model and reports the result instead of throwing.
     */
    DBAuthorityCheckResult loginPrimaryModel(ILogin login);
    
    /**
     * Restriction imposed on the object by its life cycle owner's state, given the same state map
     * as getObjectAuthority.
     */
    T_AuthorityEnum getLifecycleAuthorityRestriction(T_LifeCycleOwner lifeCycleOwner, MDFObject object, Map<String, RefEnum> lifeCycleOwnerStates);
    
    /**
     * checkout-branch privilege
     */
    boolean isCheckoutBranchDenied(RefObject object);
    boolean isCheckoutRevisionDenied(RefObject object);
    boolean isReuseDenied(RefObject object);
    
    boolean isCheckinDenied(RefObject refObject);

    boolean isReuseDenied(MDFClass mdfClass);
    
    /** returns whether an attribute is writeable without lock */
    boolean isWriteWithoutLock(RefClass refClass, String attributeName);

    /**
     * Determines whether the currently logged in user has the authorities of
     * an admin.
     * <p>
     * The check is used to allow specific operations for admins only.
     * 
     * @return tells if the current user has authorities of an admin user.
     */
    boolean hasAdminObjectAuthority();

    /**
     * Returns the current user role.
     */
    T_Role getCurrentUserRole();

    // TODO: clean up these methods!
    EnumSet<? extends RefEnum> getReadAccessEnumSet();
    /**
     * Authority values granting write access; together with the read set these define which enum
     * values count as access.
     */
    EnumSet<? extends RefEnum> getWriteAccessEnumSet();
    RefEnum getCreationAuthorityEnum();
    RefEnum getCreationWithoutLockAuthorityEnum();
    /**
     * Returns the artefact whose protection applies to the given authority assignment object.
     */
    MDFObject getProtectedArtefactOfAuthorityAssignment(MDFObject diSObject);
    
    /**
     * Returns a flag telling whether the specified metaclass or the specified relation of the metaclass (if the metaclass has the relation) can be changed.
     * 
     * @param mdfClass the metaclass whose relation is changed
     * @param relationName name of the relation which is changed 
     * @return {@code true} if the metaclass or the relation can be changed 
     */
    boolean isMetaclassWithRelationWritable(MDFClass mdfClass, String relationName);
    /** Returns a flag telling whether the specified metaclass can be changed.
     * 
     * @param mdfClass the metaclass which can be changed 
     * @return {@code true} if the metaclass can be changed 
     */
    boolean isMetaclassWritable(MDFClass mdfClass);
}
