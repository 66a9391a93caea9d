/*
 * Null-tolerant equality helper. For a non-null o1 the result depends entirely on o1's equals, so
 * an asymmetric equals can make isEquals(a, b) differ from isEquals(b, a).
 */
package com.norlebex.drive.lib.helpers;

public final class ObjectHelper {
    private ObjectHelper() { }

    /**
     * Same as <code>o1.equals(o2)</code> but gracefully handles null objects,
     * if o1 is null, it returns <code>true</code> iff o2 is null.
     * @param o1 object to compare
     * @param o2 object to compare
     * @return true if objects are equal
     */
    public static <T> boolean isEquals(final T o1, final T o2) {
        if (o1 == null) {
            return o2 == null;
        }
        return o1.equals(o2);
    }
}
