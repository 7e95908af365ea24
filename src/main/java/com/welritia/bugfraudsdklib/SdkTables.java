/*
 * Holds process-wide constant byte tables and an empty string array. Two tables are written
 * inline, and the rest are filled in the static block from helper classes. The block runs in
 * declaration order, once, when the class is first used. final fixes only the references, so any
 * code can write into the arrays themselves and every reader would see the change.
 */
package com.welritia.bugfraudsdklib;

public final class SdkTables {
    public static final byte[] keyBytes = new byte[]{16, -109, 8, -30, 23, -99, 34, -12, 101, -18, 36, 5, 120, -68, -128, -21, 59, -5, 124, -106, 103, -18, 24, -37, 74, -127, 84, 43, 26, -50, -17, -100, 72, -10, 122, -125, 121, -4, 78, -115, 17, -121, 71, 43, 27, -45, -19, -60};
    /**
     * Autoboxed, so this is an Integer object rather than a primitive int.
     */
    public static final Integer zeroValue = 0;
    public static final byte[][] keyTableOne = new byte[][]{new byte[]{12, -98, 77, -82, -2, -84, 121, -120, -14, -112, 114, -84, 62, -101, -90, 12}, new byte[]{111, -15, 32, -128, -107, -61, 12, -5, -102, -7, 25, -56, 75, -17, -46, 109, 34, -20, 34, -61, -109, -51, 23, -23, -107, -11, 0}, new byte[]{111, -15, 32, -128, -107, -61, 12, -5, -102, -7, 25, -56, 75, -17, -46, 109, 34, -20, 34, -61, -109, -51, 23, -23, -107, -11, 0, -126, 82, -14, -59, 105, 98, -19, 40}, new byte[]{111, -15, 32, -128, -102, -59, 20, -25, -100, -26, 27, -56, 91, -12, -120, 96, 121, -3, 38, -41, -114, -51, 13, -21, -102, -11, 0}, new byte[]{111, -15, 32, -128, -99, -60, 28, -28, -126, -27, 1, -126, 82, -6, -59, 103, 117, -18, 44, -38, -99, -60}, new byte[]{111, -15, 32, -128, -116, -51, 20, -20, -128, -1, 27, -56, 16, -6, -42, 124, 125, -21, 44, -36, -97, -62, 13, -31, -100, -11}, new byte[]{111, -15, 32, -128, -116, -51, 20, -20, -128, -1, 27, -56, 16, -6, -42, 124, 125, -21, 44, -36, -97, -62, 13, -31, -100, -11, 2, -34, 81}, new byte[]{111, -15, 32, -128, -97, -62, 29, -6, -99, -7, 22, -126, 72, -2, -56, 104, 101, -16, 42, -128, -100, -59, 21, -28, -101, -2, 21, -126, 119, -11, -25, 124, 124, -36, 36, -62, -110, -59, 23, -17, -95, -11, 0, -38, 87, -8, -61, 34, 79, -47, 4, -32}, new byte[]{111, -15, 32, -128, -99, -60, 28, -28, -126, -27, 1, -126, 82, -18, -59, 103, 117, -18, 44, -38, -99, -60, 28, -6}};
    public static final byte[][] keyTableTwo = new byte[][]{new byte[]{-107, -82, 55, -36, 126, 106, 90, -4, -3, -105, -23, 82, -54, -43, -6, 13}, new byte[]{-10, -63, 90, -14, 16, 5, 41, -108, -120, -15, -122, 39, -28, -76, -108, 105, -25, -63, 94, -72, 80, 25, 47}, new byte[]{-10, -63, 90, -14, 16, 5, 41, -108, -120, -15, -122, 39, -28, -76, -108, 105, -25, -63, 94, -72, 80, 25, 47, -46, -104, -5, -128, 38, -81}, new byte[]{-16, -37, 25, -65, 22, 11, 51, -110, -101, -2, -101, 55, -28, -90, -113, 125, -16, -36, 68, -87}, new byte[]{-10, -63, 90, -14, 21, 5, 47, -113, -107, -2, -126, 54, -65, -95, -114, 108, -69, -35, 66, -84, 27, 24, 47, -113, -104, -27}, new byte[]{-10, -63, 90, -14, 10, 2, 51, -114, -103, -25, -120, 32, -66, -84, -44, 126, -32, -34, 82, -82, 11, 25, 63, -114}, new byte[]{-10, -63, 90, -14, 7, 15, 54, -112, -110, -32, -116, 33, -28, -90, -113}, new byte[]{-10, -63, 90, -14, 10, 5, 42, -106, -110, -1, -121, 37, -65, -5, -105, 108, -14, -57, 68, -73}};
    /**
     * These are blank finals, so the static block must assign each one exactly once or the class
     * will not compile.
     */
    public static final byte[][] keyTableThree;
    public static final byte[] keyBlob;
    public static final String[] noStrings;
    public static final byte[][] keyTableFour;

    static {
        (new KeyTableAlpha()).getRows();
        // The helper object is discarded after the call, and only the returned rows are kept.
        keyTableThree = (new KeyTableBeta()).getRows();
        keyBlob = (new KeyBlobGamma()).getBytes();
        // BugFraudSdk.requiredPermissions points at this array, so its length of zero means start
        // checks no permissions.
        noStrings = new String[0];
        keyTableFour = (new KeyTableDelta()).getRows();
    }
}
