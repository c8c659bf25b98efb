package com.zalvania.sdk.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import com.zalvania.sdk.internal.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Utils for Eddystone Url scheme
 */
@SuppressLint("NewApi")
public class EddystoneUtils {

    /**
     * The Eddystone service UUID. It is used both to recognise the frame and to fetch its service
     * data.
     */
    private static final ParcelUuid EDDYSTONE_SERVICE_UUID =
            new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    /**
     * Common url expansions as described in the Eddystone specification
     */
    public static final Map<Byte, String> BYTE_EXPANSIONS;

    static {
        // Codes 0x00 to 0x06 carry a trailing '/'. Codes 0x07 to 0x0d are the same suffixes
        // without it.
        HashMap<Byte, String> byteExpansions = new HashMap<>();
        byteExpansions.put((byte) 0x00, ".com/");
        byteExpansions.put((byte) 0x01, ".org/");
        byteExpansions.put((byte) 0x02, ".edu/");
        byteExpansions.put((byte) 0x03, ".net/");
        byteExpansions.put((byte) 0x04, ".info/");
        byteExpansions.put((byte) 0x05, ".biz/");
        byteExpansions.put((byte) 0x06, ".gov/");
        byteExpansions.put((byte) 0x07, ".com");
        byteExpansions.put((byte) 0x08, ".org");
        byteExpansions.put((byte) 0x09, ".edu");
        byteExpansions.put((byte) 0x0a, ".net");
        byteExpansions.put((byte) 0x0b, ".info");
        byteExpansions.put((byte) 0x0c, ".biz");
        byteExpansions.put((byte) 0x0d, ".gov");
        BYTE_EXPANSIONS = Collections.unmodifiableMap(byteExpansions);
    }

    /**
     * URL_SCHEMES is a read-only view over this map, so entries put here still show through it.
     */
    static HashMap<Byte, String> urlSchemes = new HashMap<>();

    static {
        urlSchemes.put((byte) 0x00, "http://www.");
        urlSchemes.put((byte) 0x01, "https://www.");
        urlSchemes.put((byte) 0x02, "http://");
        urlSchemes.put((byte) 0x03, "https://");
    }

    public static final Map<Byte, String> URL_SCHEMES = Collections.unmodifiableMap(urlSchemes);


    /**
     * Parses a scan record into an {@link Eddystone} for uid, url or telemetry frames.
     *
     * @return The parsed beacon, or null if the record is not a known Eddystone frame
     */

    public static Eddystone parseEddystone(final BluetoothDevice device, int rssi,
                                           final ScanRecord scanRecord, long timestamp) {
        // Checked first, so the later getBytes() and getServiceData() calls see an Eddystone
        // record.
        if (!isEddystone(scanRecord)) {
            return null;
        }

        byte[] bytes = scanRecord.getBytes();
        if (bytes == null || bytes.length <= 12) {
            return null;
        }

        // Indexes below point into the raw record, not the service data. Byte 12 is read as a
        // signed tx power.
        int txPower = bytes[12];

        // The high nibble of byte 11 selects the frame: 0x00 UID, 0x10 URL, 0x20 telemetry. Any
        // other value returns null.
        if (isUidPacket(scanRecord)) {
            // Namespace is bytes 13 to 22 and instance is 23 to 28, so 13 + 10 + 6 = 29 bytes are
            // needed.
            if (bytes.length < 29) {
                return null;
            }
            String namespace = ByteString.of(scanRecord.getBytes(), 13, 10).hex();
            String instance = ByteString.of(scanRecord.getBytes(), 23, 6).hex();

            return new Eddystone(device.getAddress(), txPower, rssi, namespace, instance, null, null, null);
        } else if (isUrlPacket(scanRecord)) {
            String url = url(scanRecord);
            if (url == null) {
                return null;
            }

            return new Eddystone(device.getAddress(), txPower, rssi, null, null, url, null, null);
        } else if (isTelemetryPacket(scanRecord)) {
            // The last telemetry value is 4 bytes at index 21, so 21 + 4 = 25 bytes are needed. Tx
            // power is passed as 0, and the scan timestamp becomes telemetryLastSeenMillis.
            if (bytes.length < 25) {
                return null;
            }
            EddystoneTelemetry telemetry = extractTelemetry(scanRecord);
            return new Eddystone(device.getAddress(), 0, rssi, null, null, null, timestamp, telemetry);
        }

        return null;
    }

    /**
     * Checks a scan record contains eddystone data
     *
     * @param scanRecord The scan record
     * @return True if the scan record is eddystone data
     */
    static boolean isEddystone(ScanRecord scanRecord) {
        // getServiceUuids() may be null when the record lists none. Requiring service data here
        // lets url() read it without a null check.
        return (scanRecord != null
                && (scanRecord.getServiceUuids() != null)
                && scanRecord.getServiceUuids().contains(EDDYSTONE_SERVICE_UUID)
                && scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null);
    }

    static boolean isTelemetryPacket(ScanRecord scanRecord) {
        byte[] bytes = scanRecord.getBytes();
        return bytes != null && bytes.length > 11 && ((bytes[11] & 0xF0) == 0x20);
    }

    /**
     * Checks a scan record contains eddystone uid data
     *
     * @param scanRecord The scan record
     * @return True if the scan record is eddystone uid data
     */
    static boolean isUidPacket(ScanRecord scanRecord) {
        byte[] bytes = scanRecord.getBytes();
        return bytes != null && bytes.length > 11 && ((bytes[11] & 0xF0) == 0x00);
    }

    /**
     * Checks a scan record contains eddystone url data
     *
     * @param scanRecord The scan record
     * @return True if the scan record is eddystone url data
     */
    static boolean isUrlPacket(ScanRecord scanRecord) {
        byte[] bytes = scanRecord.getBytes();
        return bytes != null && bytes.length > 11 && ((bytes[11] & 0xF0) == 0x10);
    }

    static String url(ScanRecord scanRecord) {
        // Service data holds frame type, tx power and scheme code in bytes 0 to 2. Shorter data
        // yields an empty url with no scheme.
        if (scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).length < 3) {
            return "";
        }

        // Only the low nibble picks the scheme. Codes above 0x03 are unknown, and give null.
        byte schemeByte = (byte) (scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)[2] & 0x0f);
        if (!URL_SCHEMES.containsKey(schemeByte)) {
            return null;
        }
        String scheme = urlScheme(schemeByte);
        String url = encodedUrl(scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID), 3);
        return scheme + url;
    }

    public static String urlScheme(byte schemeByte) {
        Preconditions.checkArgument(URL_SCHEMES.containsKey(schemeByte), String.format("Unknown url scheme, byte: %X", schemeByte));
        return URL_SCHEMES.get(schemeByte);
    }

    /**
     * Returns expanded Url, with expansions as defined by the Url spec.
     *
     * @param serviceData Url encoded service data.
     * @return Decoded/expanded url.
     */
    public static String encodedUrl(byte[] serviceData, int startIndex) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = startIndex; i < serviceData.length; i++) {
            String expansion = urlExpansionsForByte(serviceData[i]);
            if (expansion != null) {
                stringBuilder.append(expansion);
            } else {
                stringBuilder.append((char) serviceData[i]);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Converts URL to byte array using the assigned codes for compression.
     *
     * @param url URL to compress.
     * @return Compressed URL in byte array representation.
     */
    public static byte[] urlToBytes(String url) {
        Preconditions.checkNotNull(url, "Url cannot be null");
        Preconditions.checkArgument(doesStartWithValidScheme(url), "URL needs to start with " + URL_SCHEMES.values());

        for (Map.Entry<Byte, String> urlScheme : URL_SCHEMES.entrySet())
            if (url.startsWith(urlScheme.getValue()))
                url = url.replace(urlScheme.getValue(), String.valueOf((char) urlScheme.getKey().byteValue()));

        // Each '/' form has to be replaced before its bare form, or ".com/" would become the .com
        // code followed by '/'.
        for (Map.Entry<Byte, String> byteExpansion : BYTE_EXPANSIONS.entrySet())
            url = url.replace(byteExpansion.getValue(), String.valueOf((char) byteExpansion.getKey().byteValue()));

        Preconditions.checkArgument(url.length() <= 17, "URL cannot be bigger than 17 bytes.");
        byte[] byteArray = new byte[url.length()];

        for (int i = 0; i < url.length(); i++)
            byteArray[i] = (byte) url.charAt(i);

        return byteArray;
    }

    private static boolean doesStartWithValidScheme(String s) {
        for (String scheme : URL_SCHEMES.values()) {
            if (s.startsWith(scheme))
                return true;
        }

        return false;
    }

    private static String urlExpansionsForByte(byte urlCharacter) {
        return BYTE_EXPANSIONS.get(urlCharacter);
    }

    private static EddystoneTelemetry extractTelemetry(ScanRecord scanRecord) {
        // Layout from record byte 13: voltage (2 bytes), temperature in 8.8 fixed point (2),
        // packet counter (4), uptime (4). Temperature bytes {0x19, 0x80} give 6528 / 256 = 25.5.
        // Uptime is multiplied by 100L so the product is computed in long.
        return new EddystoneTelemetry(
                signedInt16(scanRecord.getBytes(), 13),
                signedInt16(scanRecord.getBytes(), 15) / 256.0,
                signedInt32(scanRecord.getBytes(), 17),
                signedInt32(scanRecord.getBytes(), 21) * 100L);
    }

    // Big-endian 32-bit value from four bytes
    private static int signedInt32(byte[] bytes, int startIndex) {
        // High byte first, so {0x00, 0x00, 0x01, 0x00} gives 256.
        return (unsignedByteToInt(bytes[startIndex]) << 24)
                + (unsignedByteToInt(bytes[startIndex + 1]) << 16)
                + (unsignedByteToInt(bytes[startIndex + 2]) << 8)
                + unsignedByteToInt(bytes[startIndex + 3]);
    }


    // Big-endian signed 16-bit value from two bytes
    private static int signedInt16(byte[] bytes, int firstByteIndex) {
        // High byte first, so {0x0B, (byte) 0xB8} gives 3000 and {(byte) 0xFF, (byte) 0x80} gives -128.
        return (short) (unsignedByteToInt(bytes[firstByteIndex + 1]) + (unsignedByteToInt(bytes[firstByteIndex]) << 8));
    }

    private static int unsignedByteToInt(byte b) {
        // The mask drops sign extension, so (byte) 0xB8 gives 184, not -72.
        return b & 0xFF;
    }

}
