/*
 * Feeds fake Bluetooth LE advertisements to the code under test. bluetoothOn declares BLE and
 * enables Robolectric's adapter, and iBeacon builds raw advertising records. hear hands a record
 * to the callback of each scan registered with the shadow scanner. idle and waitFor advance the
 * main looper so periodic ranging and posted HTTP results run.
 */
package com.zalvania.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Test helper: beacons advertised through Robolectric's Bluetooth LE scan shadows. */
public class TestAir {

    /**
     * scans() calls this again, so hear also turns Bluetooth on.
     */
    public static BluetoothAdapter bluetoothOn() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The callbacks of the scans running now. */
    public static Set<ScanCallback> scans() {
        BluetoothLeScanner scanner = bluetoothOn().getBluetoothLeScanner();
        return shadowOf(scanner).getScanCallbacks();
    }

    /** Flags, then an iBeacon frame of the given company. */
    public static byte[] iBeacon(int company, String uuid, int major, int minor, int power) {
        UUID u = UUID.fromString(uuid);
        // The record is 30 bytes. First come the flags structure (2, 1, 6), then one 26-byte
        // manufacturer structure: 0xFF, the company id low byte first, the prefix 2, 0x15 (21
        // bytes follow), 16 UUID bytes, major and minor big-endian, and the signed power byte. For
        // example, major 10001 is written as 0x27 0x11.
        return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xFF, (byte) company, (byte) (company >> 8), 2, 0x15})
                .putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) power).array();
    }

    public static byte[] iBeacon(String uuid, int major, int minor, int power) {
        return iBeacon(0x004C, uuid, major, minor, power);
    }

    /** Every running scan hears the record from the device at rssi. */
    public static void hear(String mac, byte[] record, int rssi) {
        // The timestamp is 0. When no scan is registered, the loop below delivers nothing.
        ScanResult result = new ScanResult(ShadowBluetoothDevice.newInstance(mac), ScanRecord.parseFromBytes(record), rssi, 0);
        for (ScanCallback callback : scans()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background work such as HTTP may feed it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of about 20 ms, roughly ten seconds in all. The sleep gives
        // background threads time to post their results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
