/*
 * Orders version strings for Changes by splitting them on dots, hyphens and underscores and
 * comparing them part by part.
 */
package com.valdador.upgrader.change;

import java.util.Comparator;

/**
 * Compares dotted versions part by part: numeric parts as numbers, others as text ("1.10" after "1.9").
 */
public class DefaultVersionComparator implements Comparator<String> {

    @Override
    public int compare(String v1, String v2) {
        String[] p1 = v1.split("[.\\-_]");
        String[] p2 = v2.split("[.\\-_]");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            // A missing part counts as "0", so "1.0" equals "1" and "1.0.1" comes after "1".
            String a = i < p1.length ? p1[i] : "0";
            String b = i < p2.length ? p2[i] : "0";
            // BigInteger keeps long numeric parts from overflowing. A pair with a non-digit part
            // compares as text, so "1.rc" comes after "1.9" because 'r' sorts after '9'.
            int result = a.matches("\\d+") && b.matches("\\d+")
                    ? new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b)) : a.compareTo(b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
