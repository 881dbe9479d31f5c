package ru.jallezo.mdf.ext;

import javax.jmi.reflect.RefAssociation;

/**
 *
 * @see javax.jmi.reflect.RefAssociation
 */
public interface MDFAssociation
    extends MDFBaseObject, RefAssociation
{
    
}// MDFAssociation
