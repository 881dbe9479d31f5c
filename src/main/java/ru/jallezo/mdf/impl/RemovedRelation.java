package ru.jallezo.mdf.impl;

import ru.jallezo.mdf.ext.IRemovedRelation;
import ru.jallezo.mdf.ext.MDFObjectWrapper;

/**
 * A relation change that removed the target from the index, recorded while check-in states and
 * locks are ignored.
 */
public class RemovedRelation extends AbstractRelationChange implements IRemovedRelation {

    public RemovedRelation(int index, MDFObjectWrapper target) {
        super(index, target);
    }

    @Override
    public String toString() {
        // The index is the position the target was removed from.
        return "removed " + getTarget() + " at " + getIndex();
    }
}
