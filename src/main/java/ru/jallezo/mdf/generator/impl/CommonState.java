package ru.jallezo.mdf.generator.impl;

import java.io.CharArrayWriter;

import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.jmi.JMIUtil;

/**
 * The writing state a writer hands to the helper generators that write parts of its file
 * (attribute API, association code, operation templates, ...): the generator, the naming utility,
 * and the text buffer, loop counter and indentation of the file, which the helpers share with it.
 */
public class CommonState {

    public final GenMM generator;

    public final JMIUtil jmi;

    public final CharArrayWriter charArray;

    public final int[] iterNum;

    public final int[] indentLevel;

    public CommonState(final GenMM generator, final JMIUtil jmi, final CharArrayWriter charArray, final int[] iterNum, final int[] indentLevel) {
        this.generator = generator;
        this.jmi = jmi;
        this.charArray = charArray;
        this.iterNum = iterNum;
        this.indentLevel = indentLevel;
    }
}
