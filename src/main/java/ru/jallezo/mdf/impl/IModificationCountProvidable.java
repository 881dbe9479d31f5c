/*
 * Combines a List with trimming and an int modification count from getModCount.
 */
package ru.jallezo.mdf.impl;

import java.util.List;

import ru.jallezo.mdf.ext.ITrimmable;

public interface IModificationCountProvidable<T_Element> extends List<T_Element>, ITrimmable {
    public int getModCount();
}
