package vellavex.core.mm.container;

import java.text.MessageFormat;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * Represents a change on a relation.
 * 
 * @param <T_Trigger>
 *            the type of an additional trigger.
 */
public class MDFRelationChange<T_Trigger> extends
		AbstractMDFModelChange<T_Trigger> {

	/**
	 * The object on the old side of this relation change.
	 */
	public MDFObject _oldOpposite;

	/**
	 * The uuid of the {@link #_oldOpposite object}.
	 */
	public String _oldOppositeUUID;

	/**
	 * The object on the new side of this relation change.
	 */
	public MDFObject _newOpposite;

	/**
	 * The uuid of the {@link #_newOpposite object}.
	 */
	public String _newOppositeUUID;

	/**
	 * The name of the role at the source that has changed.
	 */
	public String _sourceRoleName;

	/**
	 * The name of the role at the opposite
	 */
	public String _oppositeRoleName;

	/**
	 * The position in an optional list
	 */
	public int _position = -1;

	/**
	 * Relation changes are dispatched to handleRelationChange, passing the trigger through
	 * unchanged.
	 */
	@Override
	public void accept(T_Trigger modelTrigger,
			ModelChangeVisitor<T_Trigger> visitor) {
		visitor.handleRelationChange(modelTrigger, this);
	}

	@Override
	public String toString() {
		return MessageFormat
				.format(
						"MDFRelationChange: source = {0}, source-UUID = {1} over {2} to {3} old({4}:{5}), new({6}:{7})", //$NON-NLS-1$
						_source, _uuid, _sourceRoleName, _oppositeRoleName,
						_oldOpposite, _oldOppositeUUID, _newOpposite,
						_newOppositeUUID);
	}

	
	/**
	 * Is the given change an opposite change to this one
	 * 
	 * @param otherChange
	 *            the change to compare with
	 * @return true, if the given change is the opposite of this one
	 */
	public boolean isOppositeOf(MDFRelationChange<?> otherChange) {
			// Role names must be mirrored: this source role equals the other's opposite role and
			// vice versa. A null role name on this change throws a NullPointerException.
			if (_sourceRoleName.equals(otherChange._oppositeRoleName)
					&& _oppositeRoleName.equals(otherChange._sourceRoleName)) {
				// A non-null old opposite makes this change count as a removal, matched against
				// the other change's old side. Otherwise the new sides are compared.
				if (_oldOpposite != null) {
					// Objects are compared by identity, not equals, so both changes must refer to
					// the same loaded instances.
					if (_oldOpposite == otherChange._source
							&& _source == otherChange._oldOpposite) {
						return true;
					} else {
						return false;
					}
				} else {
					if (_newOpposite == otherChange._source
							&& _source == otherChange._newOpposite) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
	}
}
