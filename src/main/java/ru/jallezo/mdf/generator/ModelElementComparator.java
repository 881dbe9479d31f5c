package ru.jallezo.mdf.generator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.jmi.model.ModelElement;

/**
 * Orders model elements by their qualified name (the names of the containers from the outermost
 * one down to the element itself, compared name by name), so that the sets of the generator are
 * walked, and the files and members generated, in the same order on every run. Elements with the
 * same qualified name are told apart by their XMI id; only the same element compares as equal.
 */
public class ModelElementComparator implements Comparator<Object> {

    @Override
    public int compare(final Object o1, final Object o2) {
        if (o1 == o2) {
            return 0;
        }
        final ModelElement e1 = (ModelElement) o1;
        final ModelElement e2 = (ModelElement) o2;

        final List<String> name1 = qualifiedName(e1);
        final List<String> name2 = qualifiedName(e2);
        final int common = Math.min(name1.size(), name2.size());
        for (int i = 0; i < common; i++) {
            final int result = compareStrings(name1.get(i), name2.get(i));
            if (result != 0) {
                return result;
            }
        }
        if (name1.size() != name2.size()) {
            // an element comes before the elements it contains
            return name1.size() < name2.size() ? -1 : 1;
        }

        int result = compareStrings(xmiId(e1), xmiId(e2));
        if (result == 0) {
            // different kinds of elements with the same name and no XMI id
            result = compareStrings(e1.getClass().getName(), e2.getClass().getName());
        }
        if (result == 0) {
            result = Integer.compare(System.identityHashCode(e1), System.identityHashCode(e2));
        }
        return result;
    }

    /**
     * Names from the outermost container down to the element.
     */
    private static List<String> qualifiedName(final ModelElement element) {
        final List<String> names = new ArrayList<String>();
        for (ModelElement current = element; current != null; current = current.getContainer()) {
            names.add(0, current.getName());
        }
        return names;
    }

    private static String xmiId(final ModelElement element) {
        return element.getXMIID();
    }

    /** null sorts first. */
    private static int compareStrings(final String s1, final String s2) {
        if (s1 == null) {
            return s2 == null ? 0 : -1;
        }
        if (s2 == null) {
            return 1;
        }
        return s1.compareTo(s2);
    }
}
