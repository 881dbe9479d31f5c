package ru.jallezo.mdf.ext;

import javax.jmi.reflect.RefStruct;

/**
 * A structure value of an MDF metamodel; generated struct classes implement it, and compare
 * with each other by their qualified type name (refTypeName) first.
 *
 * @see javax.jmi.reflect.RefStruct
 */
public interface MDFStruct
    extends RefStruct
{

}// MDFStruct
