/*
 * Supplies a fixed table of byte rows of varying lengths. Each getRows call builds new arrays, so
 * SdkTables, which calls it once, keeps its own instance in keyTableThree.
 */
package com.welritia.bugfraudsdklib;

final class KeyTableBeta {
    public byte[][] getRows() {
        return new byte[][]{
                new byte[]{-100, -52, 35, 91, -120, -116, 61, -58, 58, -108, 24, -15, 96, 48, -42, 123},
                new byte[]{-77, -65, 90, 40, -4, -23, 80},
                new byte[]{-77, -65, 90, 40, -4, -23, 80, -23, 88, -3, 118},
                new byte[]{-77, -65, 90, 40, -4, -23, 80, -23, 73, -10, 113, -97},
                new byte[]{-77, -65, 90, 40, -4, -23, 80, -23, 66, -10, 113, -97},
                new byte[]{-77, -70, 70, 53, -20, -29, 79, -23, 88, -3, 118},
                new byte[]{-77, -65, 65, 50, -26},
                new byte[]{-77, -87, 87, 56}
        };
    }
}
