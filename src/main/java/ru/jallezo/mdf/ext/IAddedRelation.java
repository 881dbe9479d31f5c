package ru.jallezo.mdf.ext;

/**
 * A relation change that added the target at the index.
 */
public interface IAddedRelation extends IRelationChange
{
}
