package ru.jallezo.mdf.ext;

/**
 * One change of a relation found while check-in states and locks were ignored: the position in
 * the relation and the wrapped target artifact. See {@link IAddedRelation} and
 * {@link IRemovedRelation} for its two kinds.
 */
public interface IRelationChange
{
	/**
	 * Position in the relation where the target was added or removed.
	 */
	public int getIndex();

	public MDFObjectWrapper getTarget();
}
