/*
 * Base for relation changes that holds an index and a target wrapper. Both are set only by the
 * constructor and exposed read-only, and subclasses supply the rest of IRelationChange.
 */
package ru.jallezo.mdf.impl;

import ru.jallezo.mdf.ext.IRelationChange;
import ru.jallezo.mdf.ext.MDFObjectWrapper;

public abstract class AbstractRelationChange implements IRelationChange {
    private int                 _index;
    private MDFObjectWrapper    target;

    public AbstractRelationChange(int index, MDFObjectWrapper target) {
        _index = index;
        this.target = target;
    }

    public int getIndex() {
        return _index;
    }

    public MDFObjectWrapper getTarget() {
        return target;
    }
}
