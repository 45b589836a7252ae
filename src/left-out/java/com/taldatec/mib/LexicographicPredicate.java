package com.taldatec.mib;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Orders strings for JGL containers by String.compareTo. Both arguments must be Strings.
 */
public class LexicographicPredicate implements BinaryPredicate {
    public static LexicographicPredicate instance = new LexicographicPredicate();

    public boolean execute(Object o, Object o1) {
        String str1 = (String) o;
        String str2 = (String) o1;
        // Strict less-than by UTF-16 code units and case-sensitive, so "Z" sorts before "a".
        return str1.compareTo(str2) < 0;
    }
}
