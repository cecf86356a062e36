package com.elvovik.peoplbrain.util;

/**
 * Contains compare methods, mostly to ignore NullPointerExceptions.
 * 
 * 
 */
public abstract class CompareUtils {

    @SuppressWarnings("unchecked")
    public static int compare(final Object c1, final Object c2) {
        // Null ranks before everything; two nulls compare as equal. The results are MIN_VALUE and
        // MAX_VALUE, not -1 and 1, so negating them overflows. A value that is not Comparable
        // compares as equal.
        if (c1 == null && c2 == null) {
            return 0;
        } else if (c1 == null) {
            return Integer.MIN_VALUE;
        } else if (c2 == null) {
            return Integer.MAX_VALUE;
        } else {
            if (c1 instanceof Comparable) {
                return ((Comparable<Object>) c1).compareTo(c2);
            } else {
                return 0;
            }
        }
    }

}
