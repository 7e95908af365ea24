package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

/**
 * Methods to compare version string (similar syntax to semantic version
 * strings, consisting only of dot separated integers).
 */
public class VersionComparer {

    /**
     * @param versionA One version.
     * @param versionB Another version.
     * @return The version of both with the higher version number.
     */
    public static String getMaxOfVersions(final String versionA, final String versionB) {
        checkIsValidVersion(versionA);
        checkIsValidVersion(versionB);
        final int comparisonResult = compareVersions(versionA, versionB);
        return comparisonResult >= 0 ? versionA : versionB;
    }


    /**
     * Compares two version strings, using a dot separated notation.
     *
     * @param versionA A version consisting only of digits and dots, in dotted
     *                 notation.
     * @param versionB A version consisting only of digits and dots, in dotted
     *                 notation.
     * @return a negative integer, zero, or a positive integer as 'versionA' is
     *         less than, equal to, greater than 'versionB'.
     */
    public static int compareVersions(final String versionA, final String versionB) {
        checkIsValidVersion(versionA);
        checkIsValidVersion(versionB);

        final String[] versionAArr = versionA.split("\\.");
        final String[] versionBArr = versionB.split("\\.");
        final int longestVersionLength = Math.max(versionAArr.length, versionBArr.length);

        // If there is no '.' character in the version string, the version part array is of size 1.
        for (int i = 0; i < longestVersionLength; i++) {
            final int versionABit = i < versionAArr.length ? Integer.parseInt(versionAArr[i]) : 0;
            final int versionBBit = i < versionBArr.length ? Integer.parseInt(versionBArr[i]) : 0;
            if (versionABit < versionBBit) {
                return -1;
            } else if (versionABit > versionBBit) {
                return 1;
            }
        }
        return 0;
    }

    private static void checkIsValidVersion(final String version) {
        if (!isValidVersion(version)) {
            throw new IllegalArgumentException("Invalid version string: " + version);
        }
    }

    /**
     * @param version A version string.
     * @return True, if the passed in version string contains only dot separated
     *         integers.
     */
    public static boolean isValidVersion(final String version) {
        if (version == null) {
            return false;
        }

        return version.matches("[0-9]+(\\.[0-9]+)*");
    }
}
