package ru.jallezo.mdf.impl;

import ru.jallezo.mdf.ext.IAddedRelation;
import ru.jallezo.mdf.ext.MDFObjectWrapper;

/**
 * A relation change that added the target at the index, recorded while check-in states and locks
 * are ignored.
 */
public class AddedRelation extends AbstractRelationChange implements IAddedRelation {

    public AddedRelation(int index, MDFObjectWrapper target) {
        super(index, target);
    }

    @Override
    public String toString() {
        // Debug text such as "added <target> at 3", built from the index and target kept in
        // AbstractRelationChange.
        return "added " + getTarget() + " at " + getIndex();
    }
}
