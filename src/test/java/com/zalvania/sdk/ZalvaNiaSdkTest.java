/*
 * Tests the beacon SDK under Robolectric. ZalvaNiaManager ranging is fed advertisements from
 * TestAir. The tests also cover the BRTBeacons record classifiers, the Eddystone frame and URL
 * codecs, and BrightServiceV2's decoding of GATT characteristic values and its write callbacks.
 * Expected values come from hand-built byte arrays, so each test pins the byte layout it relies
 * on.
 */
package com.zalvania.sdk;

import static com.zalvania.sdk.TestAir.hear;
import static com.zalvania.sdk.TestAir.iBeacon;
import static com.zalvania.sdk.TestAir.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;

import com.zalvania.sdk.connection.BrightServiceV2;
import com.zalvania.sdk.connection.BrightUuidV2;
import com.zalvania.sdk.connection.WriteCallback;
import com.zalvania.sdk.service.RangingResult;
import com.zalvania.sdk.utils.BRTBeacons;
import com.zalvania.sdk.utils.Eddystone;
import com.zalvania.sdk.utils.EddystoneUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class ZalvaNiaSdkTest {
    static final String UUID1 = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    // One shared scan; each listener gets the period's beacons; distance; checks; disconnect.
    @Test
    public void rangingSharesOneScanAndReportsEachPeriod() {
        TestAir.bluetoothOn();
        ZalvaNiaManager a = new ZalvaNiaManager(RuntimeEnvironment.getApplication());
        ZalvaNiaManager b = new ZalvaNiaManager(RuntimeEnvironment.getApplication());
        assertTrue(a.hasBluetoothle() && a.isBluetoothEnabled());
        final List<RangingResult> gotA = new ArrayList<>(), gotB = new ArrayList<>();
        a.setRangingListener(gotA::add);
        b.setRangingListener(gotB::add);
        assertEquals(1, TestAir.scans().size());

        // The same device is heard twice in one period. The report is expected to keep one entry
        // for it, with the later rssi of -79.
        hear("00:11:22:33:44:55", iBeacon(UUID1, 10001, 7, -59), -59);
        hear("00:11:22:33:44:55", iBeacon(UUID1, 10001, 7, -59), -79);
        // A different company id (0x0059) is still accepted. Minor 65535 is written as 0xFFFF and
        // is expected to read back unsigned.
        hear("00:11:22:33:44:66", iBeacon(0x0059, UUID1, 2, 65535, -65), -65);
        // This manufacturer structure of length 5 ends right after the 2, 0x15 prefix, with no
        // UUID or numbers. It is expected to be dropped, leaving two beacons.
        hear("00:11:22:33:44:77", new byte[] {2, 1, 6, 5, (byte) 0xFF, 0x4C, 0, 2, 0x15}, -40);
        idle(1000);
        assertEquals(1, gotA.size());
        List<ZalvaNia> heard = gotB.get(0).beacons;
        assertEquals(2, heard.size());
        ZalvaNia z = heard.get(0);
        assertEquals(UUID1, z.getUuid());
        assertEquals(10001, z.getMajor());
        assertEquals(7, z.getMinor());
        assertEquals(-59, z.getMeasuredPower());
        assertEquals(-79, z.getRssi());
        // The expected distances fit 10^((power - rssi) / 20). Here (-59 + 79) / 20 = 1 gives 10
        // m, and equal power and rssi give 1 m.
        assertEquals(10.0, Utils.computeAccuracy(z), 1e-9);
        assertEquals(65535, heard.get(1).getMinor());
        assertEquals(1.0, Utils.computeAccuracy(heard.get(1)), 1e-9);

        // A period with nothing heard still reports, with an empty list.
        idle(1000);
        assertTrue(gotA.get(1).beacons.isEmpty());
        // The shared scan is expected to stop only when its last manager disconnects.
        a.disconnect();
        assertEquals(1, TestAir.scans().size());
        b.disconnect();
        assertTrue(TestAir.scans().isEmpty());
        // After disconnect, no further periods reach a's listener.
        idle(3000);
        assertEquals(2, gotA.size());
    }

    @Test
    public void scanStartsOnceBluetoothIsOn() {
        ZalvaNiaManager m = new ZalvaNiaManager(RuntimeEnvironment.getApplication());
        // When the manager is made, Bluetooth is off and BLE is not declared.
        assertFalse(m.isBluetoothEnabled() || m.hasBluetoothle());
        final List<RangingResult> got = new ArrayList<>();
        m.setRangingListener(got::add);
        TestAir.bluetoothOn();
        // Turning Bluetooth on does not start the scan at once. It starts within the next 1000 ms
        // period, which also delivers the first result.
        assertTrue(TestAir.scans().isEmpty());
        idle(1000);
        assertEquals(1, TestAir.scans().size());
        assertEquals(1, got.size());
        m.disconnect();
    }

    @Test
    public void scanRecordsAreClassified() {
        // All 62 bytes are zero except the two indexes set below. The classifiers are expected to
        // decide from the values at those fixed positions.
        byte[] v2 = new byte[62];
        v2[45] = 0x42;
        assertTrue(BRTBeacons.isBrightBeaconV2(v2));
        assertFalse(BRTBeacons.isBrightBeaconV1(v2));
        v2[59] = (byte) 0xBB;
        assertTrue(BRTBeacons.isBrightBeaconBase3_3(v2));
        assertTrue(BRTBeacons.isBrightBeaconBase1(new byte[] {0, 0x1D, 0x03, (byte) 0xC5, (byte) 0xE2}));
        assertTrue(BRTBeacons.isAliAd(new byte[] {0, 0, 0, 0, 0, (byte) 0xA8, 1}));
        // The two beacons share UUID and numbers. Only the last two constructor values differ, and
        // they alone decide the firmware check.
        assertTrue(BRTBeacons.isBrightBeaconFirmwareV2(new ZalvaNia(UUID1, 1, 1, -59, -60, "m", 0x0304, 0)));
        assertFalse(BRTBeacons.isBrightBeaconFirmwareV2(new ZalvaNia(UUID1, 1, 1, -59, -60, "m", 0x0200, 1)));
        // The result is upper-case hex with no separators.
        assertEquals("0AFF", BRTBeacons.toString(new byte[] {0x0A, (byte) 0xFF}));
    }

    /**
     * There are 11 header bytes before the frame. They hold the flags, a 16-bit service UUID list
     * with 0xFEAA low byte first, and a service-data structure of length frame+3 for 0xFEAA. The
     * timestamp 42 passed here comes back as telemetryLastSeenMillis.
     */
    static Eddystone eddystone(int... frame) {
        byte[] record = new byte[11 + frame.length];
        System.arraycopy(new byte[] {2, 1, 6, 3, 3, (byte) 0xAA, (byte) 0xFE, (byte) (frame.length + 3), 0x16, (byte) 0xAA, (byte) 0xFE}, 0, record, 0, 11);
        for (int i = 0; i < frame.length; i++) record[11 + i] = (byte) frame[i];
        return EddystoneUtils.parseEddystone(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"), -70, ScanRecord.parseFromBytes(record), 42L);
    }

    @Test
    public void eddystoneFramesAndUrls() {
        Eddystone url = eddystone(0x10, 0xEB, 0x01, 'a', 'b', 0x07, '/', 'x');
        assertEquals("https://www.ab.com/x", url.url);
        assertEquals(-21, url.calibratedTxPower);
        // The UID frame holds ten namespace bytes then six instance bytes, each rendered as
        // lower-case hex. No trailing reserved bytes are supplied.
        Eddystone uid = eddystone(0x00, 0xEB, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0xA, 0xB, 0xC, 0xD, 0xE, 0xF);
        assertEquals("0102030405060708090a", uid.namespace);
        assertEquals("0a0b0c0d0e0f", uid.instance);
        // This TLM frame is version 0. Battery 0x0BB8 is 3000 mV, and temperature 0xFF80 in 8.8
        // fixed point is -128/256 = -0.5. The packet counter 0x00000100 is 256, and an uptime of
        // 10 tenths of a second is 1000 ms.
        Eddystone tlm = eddystone(0x20, 0, 0x0B, 0xB8, 0xFF, 0x80, 0, 0, 1, 0, 0, 0, 0, 10);
        assertEquals(3000, tlm.telemetry.batteryVoltage);
        assertEquals(-0.5, tlm.telemetry.temperature, 0);
        assertEquals(256, tlm.telemetry.packetCounter);
        assertEquals(1000, tlm.telemetry.uptimeMillis);
        assertEquals(Long.valueOf(42), tlm.telemetryLastSeenMillis);
        // An unknown frame type 0x30 gives null, and so does URL scheme 0x04, which lies outside
        // the four defined schemes.
        assertNull(eddystone(0x30, 0));
        assertNull(eddystone(0x10, 0xEB, 0x04, 'a'));

        byte[] bytes = EddystoneUtils.urlToBytes("http://www.example.com/a");
        assertArrayEquals(new byte[] {0, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 0, 'a'}, bytes);
        assertEquals("http://www.example.com/a", Utils.encodedUrl(bytes));
    }

    /**
     * Builds a readable characteristic whose value keeps the low byte of each int. Adding it to a
     * service sets its getService().
     */
    static BluetoothGattCharacteristic value(UUID uuid, int... bytes) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        new BluetoothGattService(BrightUuidV2.RBL_IBSERVICE_SERVICE__UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(c);
        byte[] v = new byte[bytes.length];
        for (int i = 0; i < v.length; i++) v[i] = (byte) bytes[i];
        c.setValue(v);
        return c;
    }

    @Test
    public void gattValuesAreDecodedAndWritesReported() {
        BrightServiceV2 s = new BrightServiceV2(new ZalvaNia(UUID1, 1, 2, -59, -60, "00:11:22:33:44:55", 0x0304, 1));
        // The bytes 0x03 0x04 are hardware type 0x0304, and 0x0087 = 135 follows the dash in the
        // version.
        s.update(value(BrightUuidV2.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID, 0x03, 0x04, 0x00, 0x87));
        // 80 is the battery level, and 0xF6 read signed gives -10.
        s.update(value(BrightUuidV2.RBL_CHARACTERISTIC_SENSOR_UUID, 80, 0xF6));
        // 0xC5 read signed gives -59, and 0x03 0x20 gives 800 ms.
        s.update(value(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID, 0, 0x0E, 4, 0xC5, 0x03, 0x20, 0, 60, 0, 30, 0, 0));
        // The 16 UUID bytes come back as upper-case hex without dashes. 0x27 0x11 is major 10001.
        s.update(value(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID, 0xE2, 0xC5, 0x6D, 0xB5, 0xDF, 0xFB, 0x48, 0xD2, 0xB0, 0x60, 0xD0, 0xF5, 0xA7, 0x10, 0x96, 0xE0, 0x27, 0x11, 0, 7));
        // Expected to give BRT, so the zero byte is dropped and the trailing space trimmed.
        s.update(value(BrightUuidV2.RBL_CHARACTERISTIC_NAME_UUID, 'B', 'R', 0, 'T', ' '));
        assertEquals("0304-135", s.getVersion());
        assertEquals(0x0304, s.getHardwareType());
        assertEquals(-10, s.getTemperature());
        assertEquals(80, s.getBattery());
        assertEquals(-59, (int) s.getMeasuredPower());
        assertEquals(800, s.getAdvertisingIntervalMillis());
        assertEquals(5, s.getAdvMode());
        assertEquals("E2C56DB5DFFB48D2B060D0F5A71096E0", s.getUUID());
        assertEquals(10001, (int) s.getMajor());
        assertEquals("BRT", s.getName());

        final List<UUID> read = new ArrayList<>();
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        Shadows.shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) { read.add(c.getUuid()); }
        });
        // Both calls are expected to read the same sensor characteristic, which also holds both
        // values decoded above.
        s.getBatteryNow(gatt);
        s.getTemperatureNow(gatt);
        assertEquals(Arrays.asList(BrightUuidV2.RBL_CHARACTERISTIC_SENSOR_UUID, BrightUuidV2.RBL_CHARACTERISTIC_SENSOR_UUID), read);

        final List<String> events = new ArrayList<>();
        WriteCallback cb = new WriteCallback() {
            public void onSuccess() { events.add("ok"); }
            public void onError(BRTThrowable t) { events.add(t.getMessage()); }
        };
        // The first failure reports an error naming the name characteristic's UUID. The success
        // right after it is not reported, so each registration gets exactly one result.
        BluetoothGattCharacteristic name = s.beforeCharacteristicWrite(BrightUuidV2.RBL_CHARACTERISTIC_NAME_UUID, cb);
        s.onCharacteristicWrite(name, BluetoothGatt.GATT_FAILURE);
        s.onCharacteristicWrite(name, BluetoothGatt.GATT_SUCCESS);
        // A fresh registration receives the next success as ok.
        s.beforeCharacteristicWrite(BrightUuidV2.RBL_CHARACTERISTIC_NAME_UUID, cb);
        s.onCharacteristicWrite(name, BluetoothGatt.GATT_SUCCESS);
        assertEquals(2, events.size());
        assertTrue(events.get(0).contains(BrightUuidV2.RBL_CHARACTERISTIC_NAME_UUID.toString()));
        assertEquals("ok", events.get(1));
    }
}
