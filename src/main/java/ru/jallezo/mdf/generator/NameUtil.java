/*
 * Converts identifiers between naming styles using ASCII-only character tests. Two splitters feed
 * the public methods: splitCamelCase breaks a name at case changes and at non-alphanumeric
 * characters, dropping those characters, while splitOnSeparators breaks only at non-alphanumeric
 * characters and keeps empty pieces. getId1 joins the camel pieces capitalised, getId2 and
 * getConstantName join them with underscores in lower or upper case, and getId3 upper-cases the
 * separator pieces joined by underscores.
 */
package ru.jallezo.mdf.generator;

import java.util.ArrayList;
import java.util.List;

public class NameUtil {

    /**
     * Empty input is returned unchanged instead of failing on substring.
     */
    public static String uname(String name) {
        if (name.length() > 0) {
            return name.substring(0, 1).toUpperCase() + name.substring(1);
        }
        return name;
    }

    /**
     * For example, "fooBar" becomes "FOO_BAR".
     */
    public static String getConstantName(String s) {
        return getId2(s).toUpperCase();
    }

    /**
     * For example, "foo_bar" becomes "FooBar". Pieces are never empty, so charAt(0) always has a
     * character to read.
     */
    public static String getId1(String s) {
        List<String> components = splitCamelCase(s);
        StringBuffer sb = new StringBuffer();
        for (String comp : components) {
            sb.append(Character.toUpperCase(comp.charAt(0)));
            sb.append(comp.substring(1));
        }
        return sb.toString();
    }

    /**
     * For example, "abc2Def" splits into "abc2" and "Def", giving "abc2_def". An upper-case run
     * followed by lower case stays one piece, so "XMLFile" becomes "xmlfile".
     */
    public static String getId2(String s) {
        List<String> components = splitCamelCase(s);
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (String comp : components) {
            if (!first) {
                sb.append('_');
            } else {
                first = false;
            }
            sb.append(comp.toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Requires a non-empty s, because charAt(0) is read. "a-b" becomes "A_B", and consecutive
     * separators keep an empty piece, so "a--b" becomes "A__B". A first character that is not a
     * letter adds a leading underscore, so "2fast" becomes "_2FAST".
     */
    public static String getId3(String s) {
        List<String> components = splitOnSeparators(s);
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (String comp : components) {
            if (first) {
                first = false;
                if (!isLetter(s.charAt(0))) {
                    comp = '_' + comp;
                }
            } else {
                sb.append('_');
            }
            sb.append(comp);
        }
        return sb.toString().toUpperCase();
    }


    /**
     * Every separator closes the current piece, even an empty one, and the tail after the last
     * separator is always added. The result therefore has one more element than there are
     * separators.
     */
    private static List<String> splitOnSeparators(String s) {
        List<String> components = new ArrayList();

        final int n = s.length();
        int start = 0;
        for (int index = 0; index < n; ++index) {
            final char c = s.charAt(index);
            if (!(NameUtil.isLetter(c)) && !(NameUtil.isDigit(c))) {
                components.add(s.substring(start, index));
                start = index + 1;
            }
        }
        components.add(s.substring(start, s.length()));
        return components;
    }

    /**
     * Only ASCII letters count, so accented letters act as separators in getId3.
     */
    private static boolean isLetter(final char c) {
        return (NameUtil.isUpperLetter(c) || NameUtil.isLowerLetter(c));
    }

    private static boolean isLowerLetter(final char c) {
        if (c >= 'a' && c <= 'z') {
            return true;
        }
        return false;
    }

    private static boolean isUpperLetter(final char c) {
        if (c >= 'A' && c <= 'Z') {
            return true;
        }
        return false;
    }

    public static boolean isDigit(final char c) {
        if (c >= '0' && c <= '9') {
            return true;
        }
        return false;
    }

    /**
     * State 2 is between words, state 1 is inside a run begun by an upper-case letter or digit,
     * and state 0 is inside lower-case text. Any character that is not an ASCII letter or digit
     * ends the current word and is dropped.
     */
    private static List<String> splitCamelCase(String s) {
        List<String> components = new ArrayList();
        int state = 2;
        int startIndex = -1;
        final int n = s.length();
        for (int index = 0; index < n; ++index) {
            final char c = s.charAt(index);
            // a leading underscore is skipped
            if (index == 0 && c == '_') {
                continue;
            }

            switch (state) {
                case 2: {
                    if (NameUtil.isUpperLetter(c) || NameUtil.isDigit(c)) {
                        startIndex = index;
                        state = 1;
                    } else if (NameUtil.isLowerLetter(c)) {
                        startIndex = index;
                        state = 0;
                    }
                    break;
                }
                case 1: {
                    // An upper-case or digit run continues into following lower case as the same
                    // word; any other character closes it.
                    if (!NameUtil.isDigit(c) && !NameUtil.isUpperLetter(c)) {
                        if (NameUtil.isLowerLetter(c)) {
                            state = 0;
                        } else {
                            components.add(s.substring(startIndex, index));
                            startIndex = -1;
                            state = 2;
                        }
                        break;
                    }
                    break;
                }
                case 0: {
                    // An upper-case letter after lower case starts a new word, so "fooBar" splits
                    // at 'B'.
                    if (!NameUtil.isDigit(c) && !NameUtil.isLowerLetter(c)) {
                        components.add(s.substring(startIndex, index));
                        if (NameUtil.isUpperLetter(c)) {
                            startIndex = index;
                            state = 1;
                        } else {
                            startIndex = -1;
                            state = 2;
                        }
                    }
                    break;
                }
            }
        }
        // Closes a word that is still open at the end of the string.
        if (startIndex != -1) {
            components.add(s.substring(startIndex));
        }
        return components;
    }
}
