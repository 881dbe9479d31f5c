package vellavex.mdf.bridge;

import vellavex.utilities.Pair;

import com.elredor.generalStore.model.IMetaModelInfo;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.jmi.model.AssociationEnd;
import javax.jmi.model.MofClass;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Interface that describes the functionality of an object that holds all
 * metamodel dependencies. To get access to an object that holds this info,
 * {@link IMDFModelBridge#getMetamodelDependantStorage()} must be used.
 */
public interface IMDFMetaModelInfo extends IMetaModelInfo {

	/**
	 * Gets whether a relation is multiple.
	 *
	 * @param pRelationName
	 *            the relation name
	 * @return true if multiple, false otherwise
	 */
	@Override
	boolean isRelationMultiple(final String pRelationName);

	/**
	 * Gets whether a relation is multiple.
	 *
	 * @param pMofClass
	 *            the class definition to fetch data from
	 * @param pRelationName
	 *            relation name
	 * @return true if multiple, false otherwise
	 */
	boolean isRelationMultiple(final MofClass pMofClass,
			final String pRelationName);

	/**
	 * Gets whether a relation is multiple.
	 *
	 * @param pTypeName
	 *            the class name to fetch data from
	 * @param pRelationName
	 *            relation name
	 * @return true if multiple, false otherwise
	 */
	boolean isRelationMultiple(final String pTypeName,
			final String pRelationName);

	/**
	 * Gets whether a relation is multiple.
	 *
	 * @param pClass
	 *            the object to fetch data from
	 * @param pRelationName
	 *            relation name
	 * @return true if multiple, false otherwise
	 */
	boolean isRelationMultiple(final MDFObject pClass,
			final String pRelationName);

	/**
	 * Checks if a type is an "Type of" or "Type of and runs checkin" class.
	 *
	 * @param pStrTypeName
	 *            the type to check
	 * @return true if the class is a "type of"
	 */
	boolean isTypeOfEnd(final String pStrTypeName);

	/**
	 * Checks either if a type class is a type of relation or a class with
	 * requires checkin.
	 *
	 * @param pStrTypeName
	 *            the type to check
	 * @return true if it is a type of or a "requires checkin"
	 */
	boolean isTypeOfEndOrRequiresCheckin(final String pStrTypeName);

	/**
	 * Gets both type ofs and requires checkins at once.
	 *
	 * @return the set of both types
	 */
	Set<String> getTypeOfEndsOrRequiresCheckins();

	/**
	 * Gets the list of type ofs.
	 *
	 * @return the list of defined type ofs
	 */
	Set<String> getTypeOfEnds();

	/**
	 * Gets whether an end is a "TypeOf" end.
	 *
	 * @param pMofClass
	 *            the class definition to fetch data from
	 * @param pStrTypeName
	 *            relation name
	 * @return true if type of, false otherwise
	 */
	boolean isTypeOfEnd(final MofClass pMofClass, final String pStrTypeName);

	/**
	 * Gets whether an end is a "TypeOf" end.
	 *
	 * @param pClassName
	 *            the class name to fetch data from
	 * @param pStrTypeName
	 *            relation name
	 * @return true if type of, false otherwise
	 */
	boolean isTypeOfEnd(final String pClassName, final String pStrTypeName);

	/**
	 * Gets whether a end is a "TypeOf" end.
	 *
	 * @param pClass
	 *            the class to fetch data from
	 * @param pTypeName
	 *            relation name
	 * @return true if type of, false otherwise
	 */
	boolean isTypeOfEnd(final MDFObject pClass, final String pTypeName);

	/**
	 * Gets the opposite relation name.
	 *
	 * @param pRelationName
	 *            the relation name
	 * @return The opposite role name
	 */
	@Override
	String getOppositeRelationName(final String pRelationName);

	/**
	 * Gets the opposite relation name.
	 *
	 * @param pMofClass
	 *            the class definition to fetch data from
	 * @param pRelationName
	 *            the relation name
	 * @return The opposite role name
	 */
	String getOppositeRelationName(final MofClass pMofClass,
			final String pRelationName);

	/**
	 * Gets the opposite relation name.
	 *
	 * @param pTypeName
	 *            the class name to fetch data from
	 * @param pRelationName
	 *            the relation name
	 * @return The opposite role name
	 */
	String getOppositeRelationName(final String pTypeName,
			final String pRelationName);

	/**
	 * Gets the opposite relation name.
	 *
	 * @param pClass
	 *            the object to fetch data from
	 * @param pRelationName
	 *            the relation name
	 * @return The opposite role name
	 */
	String getOppositeRelationName(final MDFObject pClass,
			final String pRelationName);

	/**
	 * Gets whether the relation is composite.
	 *
	 * @param pRelationName
	 *            the relation name
	 * @return whether this relation is composite or not
	 */
	boolean isRelationComposite(final String pRelationName);

	/**
	 * Gets whether the relation is composite.
	 *
	 * @param pMofClass
	 *            the class definition to fetch data from
	 * @param pRelationName
	 *            the relation name
	 * @return whether this relation is composite or not
	 */
	boolean isRelationComposite(final MofClass pMofClass,
			final String pRelationName);

	/**
	 * Gets whether the relation is composite from end perspective, not from
	 * object perspective.
	 *
	 * @param pRelationName
	 *            the relation name
	 * @return whether this relation is composite or not
	 */
	boolean isOppositeRelationComposite(final String pRelationName);

	/**
	 * Gets whether the relation is composite from end perspective, not from
	 * object perspective.
	 *
	 * @param pMofClass
	 *            the class definition to fetch data from
	 * @param pRelationName
	 *            the relation name
	 * @return whether this relation is composite or not
	 */
	boolean isOppositeRelationComposite(final MofClass pMofClass,
			final String pRelationName);

	/**
	 * Gets whether the relation is ordered.
	 *
	 * @param pMofClass
	 *            the class definition to fetch data from
	 * @param pRelationName
	 *            the relation name
	 * @return whether this relation is ordered or not
	 */
	boolean isRelationOrdered(final MofClass pMofClass,
			final String pRelationName);

	/**
	 * This method retrieves from JMI all the association ends from the given
	 * MOF Class.
	 *
	 * @param pMofClass
	 *            the class
	 * @return list of pair of AssociationEnd for each endpoint
	 */
	Collection<Pair<AssociationEnd, AssociationEnd>>
			getAssociationEnds(MofClass pMofClass);

	/**
	 * List of instance-of relations (from side of the instance).
	 *
	 * @param pMofClass
	 *            class to get relations from
	 * @return the instance-of relation list of this class
	 */
	List<String> getInstancesTypeOfRelationNames(MofClass pMofClass);

	/**
	 * List of requires-checkin relations (from instance side).
	 *
	 * @param pMofClass
	 *            class to get relations from
	 * @return the requires-checkin relation list of this class
	 */
	List<String> getInstancesRequiresCheckinRelationNames(MofClass pMofClass);

	/**
	 * Checks the requires-shared-lock attribute of a relation.
	 *
	 * @param pRel
	 *            The role name to check.
	 * @return true if relation requires shared lock.
	 */
	boolean isRelationRequiresSharedLock(String pRel);

	/**
	 * Checks the ignore-lock-state attribute of an association end.
	 *
	 * @param pAssociationEndName The association end to check by unscoped name.
	 * @return True if ignore-lock-state is set
	 */
	boolean isIgnoreLockStateEnd(String pAssociationEndName);
}
