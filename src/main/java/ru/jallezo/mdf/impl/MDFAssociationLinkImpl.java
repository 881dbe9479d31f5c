package ru.jallezo.mdf.impl;

import javax.jmi.reflect.RefAssociationLink;
import javax.jmi.reflect.RefObject;

/**
 * Link value holding two ends; ends are mutable through init, so a link used as a hash key must
 * not be re-initialised.
 */
public class MDFAssociationLinkImpl implements RefAssociationLink {

    private RefObject firstEnd;
    private RefObject secondEnd;

    /**
     * Creates a new instance of <tt>MDFAssociationLinkImpl</tt> with
     * the specified <tt>firstEnd</tt> and <tt>secondEnd</tt> ends.
     *
     * @param firstEnd  one end of the <tt>MDFAssociationLinkImpl</tt>.
     * @param secondEnd the other end of the <tt>MDFAssociationLinkImpl</tt>.
     */
    public MDFAssociationLinkImpl(RefObject firstEnd, RefObject secondEnd) {
        init(firstEnd, secondEnd);
    }
    
    /**
     * Public so a cached instance can be reused; it overwrites both ends with no checks.
     */
    public final void init(RefObject firstEnd, RefObject secondEnd) {
        this.firstEnd = firstEnd;
        this.secondEnd = secondEnd;
    }

    /**
     * Obtains the first end of this link.
     *
     * @return the first end of the link.
     */
    public RefObject refFirstEnd() {
        return firstEnd;
    }

    /**
     * Obtains the second end of this link.
     *
     * @return the second end of the link.
     */
    public RefObject refSecondEnd() {
        return secondEnd;
    }

    /**
     * Compares the specified object with this <tt>MDFAssociationLinkImpl</tt> 
     * for equality. Returns <tt>true</tt> if and only if the specified object
     * is also a <tt>MDFAssociationLinkImpl</tt> and both link instances have
     * the same ends.
     *
     * @return <tt>true</tt> if and only if the specified object is a
     *         <tt>MDFAssociationLinkImpl</tt> instance and has the same ends as
     *         this <tt>MDFAssociationLinkImpl</tt> instance.
     * @param o - the reference object with which to compare.
     */
    public boolean equals(Object o) {
        if (o instanceof MDFAssociationLinkImpl) {
            MDFAssociationLinkImpl rhs = (MDFAssociationLinkImpl) o;
            // Ends are compared by identity, not equals, so two links are equal only when they
            // hold the very same end objects.
            return ((firstEnd == rhs.firstEnd) && (secondEnd == rhs.secondEnd));
        } else {
            return super.equals(o);
        }
    }

    public int hashCode() {
        // Sum of the end hashes, so a link and its reversed twin hash alike though they are not
        // equal; throws NullPointerException if either end is null.
        return firstEnd.hashCode() + secondEnd.hashCode();
    }

}
