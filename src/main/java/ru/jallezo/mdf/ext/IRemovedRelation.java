package ru.jallezo.mdf.ext;

/**
 * A relation change that removed the target from the index.
 */
public interface IRemovedRelation extends IRelationChange
{
}
