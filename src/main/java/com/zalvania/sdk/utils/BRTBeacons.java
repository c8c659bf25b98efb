/*
 * Static checks that classify raw BLE advertisement bytes, or a ZalvaNia's hardware type, as
 * BrightBeacon formats. The byte checks either test bytes at fixed offsets or search a hex dump of
 * the whole record. Each fixed-offset check tests the array length first, so a short record yields
 * false instead of an index exception. The int-based lists are repeated inside
 * isBrightBeaconFirmwareV2, so a new hardware type must be added in both places.
 */
package com.zalvania.sdk.utils;

import com.zalvania.sdk.ZalvaNia;

public class BRTBeacons {

    public static boolean isValidName(String deviceName){
        // equalsIgnoreCase returns false for null, so a missing device name is simply not valid.
        return "BRT@BEACON".equalsIgnoreCase(deviceName);
    }

    //是否是第一代BrightBeacon广播数据
    public static boolean isBrightBeaconV1(byte[] scanRecord){
        // Index 52 only exists when the length is at least 53, so this guard keeps the read below
        // in bounds.
        if (scanRecord.length <= 52) {
            return false;
        }
        byte b = scanRecord[52];
        String hex = String.format("%02X", b);

        return "42".equals(hex);
    }

    //是否是第二代BrightBeacon广播数据
    public static boolean isBrightBeaconV2(byte[] scanRecord){
        if (scanRecord.length <= 45) {
            return false;
        }
        byte b = scanRecord[45];
        String hex = String.format("%02X", b);

        return "42".equals(hex);
    }

    //是否是第一代基站
    public static boolean isBrightBeaconBase1(byte[] scanRecord){
        StringBuffer sb = new StringBuffer();
        // The whole record becomes one hex string that is searched anywhere, so the marker may sit
        // at any offset, unlike the fixed-offset checks.
        for (byte aScanRecord : scanRecord) {
            sb.append(String.format("%02X", aScanRecord));
        }

        String hexStr = sb.toString();

        return hexStr.contains("1D03C5E2");
    }

    //是否是第二代基站
    public static boolean isBrightBeaconBase2(byte[] scanRecord){
        StringBuffer sb = new StringBuffer();
        for (byte aScanRecord : scanRecord) {
            sb.append(String.format("%02X", aScanRecord));
        }

        String hexStr = sb.toString();

        return hexStr.contains("1E160A18");
    }

    public static boolean isBrightBeaconBase3(byte[] scanRecord){
        return scanRecord.length > 61 && scanRecord[60] == (byte) 0x0A && scanRecord[61] == (byte) 0x18;
    }

    public static boolean isBrightBeaconBase3_2(byte[] scanRecord){
        return scanRecord.length > 60 && scanRecord[59] == (byte) 0x0A && scanRecord[60] == (byte) 0x18;
    }

    public static boolean isBrightBeaconBase3_3(byte[] scanRecord){
        // A non-negative byte plus 256 is at least 256, so this holds only when the signed byte is
        // -69, which is unsigned 187.
        return scanRecord.length > 59 && (scanRecord[59] + 256) == 187;
    }

    public static boolean isDeviceNameAd(byte[] scanRecord){
        // Each alternative checks its own length before indexing and || stops at the first match,
        // so a record of 31 bytes or fewer gives false.
        return (scanRecord.length > 31 && scanRecord[30] == (byte) 0x11 && scanRecord[31] == (byte) 0x09)
                || (scanRecord.length > 39 && scanRecord[38] == (byte) 0x15 && scanRecord[39] == (byte) 0x09)
                || (scanRecord.length > 40 && scanRecord[39] == (byte) 0x15 && scanRecord[40] == (byte) 0x09)
                || (scanRecord.length > 39 && scanRecord[38] == (byte) 0x16 && scanRecord[39] == (byte) 0x09);
    }

    public static boolean isAliAd(byte[] scanRecord){
        if (scanRecord.length <= 6) {
            return false;
        }
        // Byte 5 is printed before byte 6, so the comparison expects the bytes in that order.
        String hex = String.format("%02X%02X", scanRecord[5], scanRecord[6]);
        return hex.equals("A801");
    }

    public static boolean isBrightBeaconFirmwareV2(ZalvaNia zalvaNia){
        int hardwareType = zalvaNia.getHardwareType();

        // Any advMode above 1 qualifies whatever the hardware type; otherwise the accepted types
        // are the union of those in isBrightBeaconBase1(int) and isBrightBeaconBase2Update.
        return (zalvaNia.getAdvMode() > 1
                || hardwareType == 0x0100 || hardwareType == 0x0101 || hardwareType == 0x0102
                || hardwareType == 0x0304 || hardwareType == 0x0305 || hardwareType == 0x0306 || hardwareType == 0x0307
                || hardwareType == 0x0308 || hardwareType == 0x0309 || hardwareType == 0x030A
                || hardwareType == 0x0310 || hardwareType == 0x0311 || hardwareType == 0x0312
                || hardwareType == 0x0401);
    }

    public static boolean isBrightBeaconBase1(int hardwareType){
        return (hardwareType == 0x0100 || hardwareType == 0x0101 || hardwareType == 0x0102);
    }

    public static boolean isBrightBeaconBase2Update(int hardwareType){
        return (hardwareType == 0x0304 || hardwareType == 0x0305 || hardwareType == 0x0306
                || hardwareType == 0x0307 || hardwareType == 0x0308 || hardwareType == 0x0309
                || hardwareType == 0x030A || hardwareType == 0x0310 || hardwareType == 0x0311
                || hardwareType == 0x0312 || hardwareType == 0x0401);
    }

    /**
     * Gives the same hex form the base checks search; an empty array gives an empty string.
     */
    public static String toString(byte[] data){
        StringBuffer sb = new StringBuffer();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

}
