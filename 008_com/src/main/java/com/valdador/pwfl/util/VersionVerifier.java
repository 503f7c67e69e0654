/*
 * Decides whether a dotted version string meets a required one by comparing segments left to right
 * as numbers; the first differing segment decides, and equal versions pass.
 */
package com.valdador.pwfl.util;

public class VersionVerifier {

    public static boolean isVersionSufficient(String requiredVersion, String version) {
        boolean isSystemSnapshot = version.contains("SNAPSHOT");
        if (isSystemSnapshot) {
            // Drops a trailing "-SNAPSHOT" (nine characters), so "1.2-SNAPSHOT" becomes "1.2".
            version = version.substring(0, version.length() - 9);
        }
        // SR marks vanish and RC becomes a minus sign, so segment "RC2" parses as -2 and ranks
        // below 0.
        version = version.replace("SR", "").replace("RC", "-");
        requiredVersion = requiredVersion.replace("SR", "").replace("RC", "-");
        String[] required = requiredVersion.split("\\.");
        String[] system = version.split("\\.");
        int length = required.length > system.length ? required.length : system.length;
        for (int i = 0; i < length; i++) {
            if (system.length < i + 1) {
                // The version is shorter: it passes when it was a snapshot or the next required
                // segment is negative.
                return isSystemSnapshot || parseNumber(required[i]) < 0;
            } else if (required.length < i + 1) {
                return parseNumber(system[i]) >= 0;
            }

            long requiredNumber = parseNumber(required[i]);
            long systemNumber = parseNumber(system[i]);

            // For two RC segments, both are negated so that RC2 beats RC1.
            if (systemNumber < 0 && requiredNumber < 0) {
                systemNumber = systemNumber * -1;
                requiredNumber = requiredNumber * -1;
            }

            if (systemNumber > requiredNumber) {
                return true;
            } else if (systemNumber < requiredNumber) {
                return false;
            }
        }
        return true;
    }

    private static long parseNumber(String number) {
        try {
            return Long.valueOf(number);
        } catch (Exception e) {
            return 0;
        }
    }
}
