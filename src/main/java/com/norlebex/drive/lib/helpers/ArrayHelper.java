/*
 * Static helpers for comparing, filtering, printing and converting arrays, lists and sets.
 */
package com.norlebex.drive.lib.helpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ArrayHelper {
    private ArrayHelper() {
    }

    /**
     * The arrays are equal when both are null, or when they have the same length and each pair of
     * elements at the same index is equal by equals(). One null and one non-null array are
     * unequal.
     */
    public static boolean equals(Object[] first, Object[] second) {
        if (first == null && second == null)
            return true;

        if (first != null && second == null)
            return false;

        if (first == null)
            return false;

        if (first.length != second.length)
            return false;

        for (int ii = 0; ii < first.length; ii++) {
            if (!(first[ii].equals(second[ii])))
                return false;
        }

        return true;
    }

    /**
     * Removes duplicates from a list.
     *
     * @return a new array
     */
    public static String[] removeDuplicates(List<String> list) {
        // A HashSet keeps one copy of each string, so the returned order is unspecified and need
        // not match the list.
        Set<String> hashSet = new HashSet<String>(list);
        String[] array = hashSet.toArray(new String[(hashSet.size())]);

        return array;
    }

    /**
     * Removes 'removes' from 'list'
     */
    public static String[] remove(String[] list, Set<String> removes) {
        // Keeps the original order of the surviving items; duplicates that are not in removes are
        // kept.
        List<String> output = new ArrayList<String>();

        for (String item : list) {
            if (!removes.contains(item))
                output.add(item);
        }

        return output.toArray(new String[(output.size())]);
    }

    public static String toString(Object[] data) {
        return toString(data, ", ");
    }

    /**
     * A null array prints as "null" and elements use their toString; for example, {1, 2, 3} with
     * the default separator gives "1, 2, 3".
     */
    public static String toString(Object[] data, String separator) {
        if (data == null)
            return "null";

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }

            sb.append(data[i]);
        }

        return sb.toString();
    }

    public static <T> List<T> arrayToList(T[] array) {
        // A null array becomes an empty, modifiable list rather than null.
        if (array == null)
            return new ArrayList<T>();

        List<T> list = new ArrayList<T>(array.length);
        addAllToCollection(list, array);
        return list;
    }

    public static <T> Set<T> arrayToSet(T[] array) {
        if (array == null)
            return new HashSet<T>();

        // Duplicate elements collapse into one.
        return new HashSet<T>(arrayToList(array));
    }

    public static <T> void addAllToCollection(List<T> collection, T[] list) {
        for (int ii = 0; ii < list.length; ii++) {
            collection.add(list[ii]);
        }
    }
}
