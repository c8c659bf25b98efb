/*
 * Caches a connected beacon's GATT characteristics by UUID and decodes their raw bytes into beacon
 * settings such as UUID, major, minor, intervals, power, version and frame mode.
 * processGattServices must run first: it fills the cache from the main configuration service and
 * from an OAD service whose UUID set depends on the beacon's hardware type. update and
 * onCharacteristicWrite later replace cached entries, so the getters always decode the most
 * recently stored characteristic object. Write callbacks are parked per UUID in
 * beforeCharacteristicWrite and consumed once in onCharacteristicWrite.
 */
package com.zalvania.sdk.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.BRTThrowable;
import com.zalvania.sdk.Utils;
import com.zalvania.sdk.utils.BRTBeacons;
import com.zalvania.sdk.utils.L;
import com.zalvania.sdk.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Both maps are plain HashMaps with no locking, so calls from more than one thread need outside
 * synchronization.
 */
@SuppressLint("NewApi") public class BrightServiceV2 implements BluetoothService {

  /**
   * Entries can hold null values, since processGattServices stores whatever getCharacteristic
   * returns; hasCharacteristic then still reports true, while getValue yields null.
   */
  private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
  /**
   * At most one pending callback per UUID; a second beforeCharacteristicWrite for the same UUID
   * replaces the first before it fires.
   */
  private final HashMap<UUID, WriteCallback> writeCallbacks = new HashMap<>();

  private ZalvaNia beacon;

  /**
   * getMacAddress allows a null beacon, but processGattServices and getVer call
   * beacon.getHardwareType(), so those need a non-null one.
   */
  public BrightServiceV2(ZalvaNia beacon) {
    this.beacon = beacon;
  }

  @Override public void processGattServices(BluetoothGatt gatt) {
    BluetoothGattService service = gatt.getService(BrightUuidV2.RBL_IBSERVICE_SERVICE__UUID);

    BluetoothGattService serviceOAD;
    // Base1 hardware uses the BrightUuid OAD constants and also gets a version characteristic;
    // other hardware uses BrightUuidV2 and has no version entry, which is why getVer reads the
    // notify characteristic for it.
    if (BRTBeacons.isBrightBeaconBase1(beacon.getHardwareType())) {
      serviceOAD =gatt.getService(BrightUuid.BRT_OAD_SERVICE_UUID);
    } else {
      serviceOAD =gatt.getService(BrightUuidV2.BRT_OAD_SERVICE_UUID);
    }

    // Without this service none of the configuration entries exist, and the getters that index
    // into getValue's result without a null check can't work.
    if (service != null) {
      characteristics.put(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID, service.getCharacteristic(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID));
      characteristics.put(BrightUuidV2.RBL_CHARACTERISTIC_NAME_UUID, service.getCharacteristic(BrightUuidV2.RBL_CHARACTERISTIC_NAME_UUID));
      characteristics.put(BrightUuidV2.RBL_CHARACTERISTIC_KEY_UUID, service.getCharacteristic(BrightUuidV2.RBL_CHARACTERISTIC_KEY_UUID));
      characteristics.put(BrightUuidV2.RBL_CHARACTERISTIC_SENSOR_UUID, service.getCharacteristic(BrightUuidV2.RBL_CHARACTERISTIC_SENSOR_UUID));
      characteristics.put(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID, service.getCharacteristic(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID));
      characteristics.put(BrightUuidV2.RBL_CHARACTERISTIC_DEFAULT_UUID, service.getCharacteristic(BrightUuidV2.RBL_CHARACTERISTIC_DEFAULT_UUID));
    }
    if (serviceOAD != null) {
      if (BRTBeacons.isBrightBeaconBase1(beacon.getHardwareType())) {
        characteristics.put(BrightUuid.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID,
            serviceOAD.getCharacteristic(BrightUuid.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID));
        characteristics.put(BrightUuid.BRT_OAD_CHARACTERISTIC_BLOCK_UUID,
            serviceOAD.getCharacteristic(BrightUuid.BRT_OAD_CHARACTERISTIC_BLOCK_UUID));
        characteristics.put(BrightUuid.BRT_OAD_CHARACTERISTIC_VERSION_UUID,
            serviceOAD.getCharacteristic(BrightUuid.BRT_OAD_CHARACTERISTIC_VERSION_UUID));
      } else {
        characteristics.put(BrightUuidV2.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID,
            serviceOAD.getCharacteristic(BrightUuidV2.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID));
        characteristics.put(BrightUuidV2.BRT_OAD_CHARACTERISTIC_BLOCK_UUID,
            serviceOAD.getCharacteristic(BrightUuidV2.BRT_OAD_CHARACTERISTIC_BLOCK_UUID));
      }
    }
  }

  @Override
  public String getUidorUrl() {
    byte[] buffer = getValue(BrightUuidV2.RBL_CHARACTERISTIC_DEFAULT_UUID);
    // byte 18 holds the length of the encoded payload
    if (buffer == null || buffer.length<19)
      return null;
    // Example: a 20-byte buffer whose byte 18 is 0x0C gives realLen 12, so bytes 0..11 are copied
    // and encoded; a length equal to the buffer size is still accepted, only a larger one returns
    // null.
    int realLen = buffer[18] & 0xff;
    if (realLen > buffer.length)
      return null;
    byte[] value = new byte[realLen];
    System.arraycopy(buffer, 0, value, 0, realLen);
    return Utils.encodedUrl(value);
  }

  @Override public byte[] getVer() {
    return BRTBeacons.isBrightBeaconBase1(beacon.getHardwareType()) ?
        getValue(BrightUuid.BRT_OAD_CHARACTERISTIC_VERSION_UUID)
        : getValue(BrightUuidV2.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID);
  }

  @Override public String getVersion() {
    byte[] value = getVer();
    if (value == null) {
      return null;
    }

    // Short values are shown as plain hex, e.g. {0x01, 0x02} becomes "0102".
    if (value.length < 4) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < value.length; i++) {
        sb.append(String.format("%02X", value[i]));
      }
      return sb.toString();
    }

    final int hdwType = getHardwareType();
    // Bytes 2-3 form an unsigned big-endian version code, the same number getFirmwareNum returns.
    final int verCode = (value[2] & 0xFF) << 8 | (value[3] & 0xFF);
    if (BRTBeacons.isBrightBeaconBase1(hdwType)) {
      // Base1 splits the code into a number and a letter: bytes 01 02 00 07 give verCode 7, so
      // "0102-3B"; an even code such as 6 gives "0102-3A".
      return String.format("%02X%02X-%d%s", value[0], value[1], verCode / 2, (verCode % 2 == 0) ? "A" : "B");
    } else {
      return String.format("%02X%02X-%d", value[0], value[1], verCode);
    }
  }

  @Override public int getHardwareType() {
    byte[] value = getVer();
    if (value == null) {
      return  0;
    }
    // Bytes 0-1 big-endian, e.g. 0x12 0x34 gives 0x1234 = 4660; the value needs at least two
    // bytes.
    int higher = (value[0] << 8) & 0xFF00;
    int lower = value[1] & 0xFF;
    return higher | lower;

  }

  public String getHardwareTypeVer() {
    byte[] value = getVer();
    if (value == null) {
      return null;
    }
    // Same two bytes as getHardwareType, but as four hex digits, e.g. "1234".
    return String.format("%02X%02X", value[0], value[1]);

  }

  @Override public int getFirmwareNum() {
    byte[] value = getVer();
    if (value == null) {
      return  0;
    }
    int higher = (value[2] << 8) & 0xFF00;
    int lower = value[3] & 0xFF;
    return higher | lower;
  }

  @Override public String getUUID() {
    byte[] buffer = getValue(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID);
    if (buffer == null || buffer.length < 16)
      return null;
    // Bytes 0-15 of this characteristic hold the proximity UUID, rendered as 32 hex digits.
    byte[] value = new byte[16];
    System.arraycopy(buffer, 0, value, 0, 16);
    String hex = byte2HexStr(value);
    return hex == null ? null : hex.toUpperCase();
  }

  @Override
  public byte[] getUuidAsBytes() {
    byte[] buffer = getValue(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID);
    // Unlike getUUID there is no length check, so the cached value must exist and hold at least 16
    // bytes or arraycopy throws.
    byte[] value = new byte[16];
    System.arraycopy(buffer, 0, value, 0, 16);
    return value;
  }

  @Override public Integer getMajor() {
    byte[] buffer = getValue(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID);
    byte[] value = new byte[2];
    // Bytes 16-17 hold the major, big-endian unsigned: 0x27 0x11 gives 10001; the value needs at
    // least 18 bytes.
    System.arraycopy(buffer, 16, value, 0, 2);
    return byte2Int(value);
  }

  @Override
  public byte[] getMajorAsBytes() {
    byte[] buffer = getValue(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID);
    byte[] value = new byte[2];
    System.arraycopy(buffer, 16, value, 0, 2);
    return value;
  }

  @Override public Integer getMinor() {
    byte[] buffer = getValue(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID);
    byte[] value = new byte[2];
    // Bytes 18-19 hold the minor in the same encoding, so the value needs at least 20 bytes.
    System.arraycopy(buffer, 18, value, 0, 2);
    return byte2Int(value);
  }

  @Override
  public byte[] getMinorAsBytes() {
    byte[] buffer = getValue(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID);
    byte[] value = new byte[2];
    System.arraycopy(buffer, 18, value, 0, 2);
    return value;
  }

  @Override public String getName() {
    // Bytes are decoded with the platform default charset and trimmed before Util.MatchCode is
    // applied; a missing value returns null.
    String name = byte2Str(getValue(BrightUuidV2.RBL_CHARACTERISTIC_NAME_UUID));
    if (name != null) {
      name = Util.MatchCode(name.trim());
    }
    return name;
  }

  @Override public int getBattery() {
    // Requires the sensor value to be read. Byte 0 is the battery, unsigned 0..255, and byte 1 the
    // temperature.
    byte[] v = new byte[] { getValue(BrightUuidV2.RBL_CHARACTERISTIC_SENSOR_UUID)[0] };
    return byte2Int(v);
  }

  @Override public int getTemperature() {
    byte[] v = new byte[] { getValue(BrightUuidV2.RBL_CHARACTERISTIC_SENSOR_UUID)[1] };
    // The byte is signed, -128..127, and clamped to -40..100, so 0xF6 returns -10 and 0x96 (-106)
    // returns -40.
    int t = v[0];
    if (t < -40) t = -40;
    if (t > 100) t = 100;
    return t;
  }

  @Override public int getBatteryIntervalMillis() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    // Bytes 6-7 of the power-and-interval value are a big-endian unsigned interval, 0..65535, e.g.
    // 0x01 0xF4 gives 500.
    byte[] intervalb = new byte[]{
        v[6], v[7]
    };
    return (byte2Int(intervalb));
  }

  @Override public int getAdvertisingIntervalMillis() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    // Bytes 4-5 hold the advertising interval in the same big-endian form.
    byte[] intervalb = new byte[]{
        v[4], v[5]
    };
    return (byte2Int(intervalb));
  }

  @Override public byte[] getAdvertisingIntervalMillisAsBytes() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    byte[] intervalb = new byte[]{
        v[4], v[5]
    };
    return intervalb;
  }

  @Override public byte[] getBatteryIntervalMillisAsBytes() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    byte[] intervalb = new byte[]{
        v[6], v[7]
    };
    return intervalb;
  }

  @Override public int getTemperatureIntervalMillis() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    // Bytes 8-9 hold the temperature interval in the same form.
    byte[] intervalb = new byte[]{
        v[8], v[9]
    };
    return (byte2Int(intervalb));
  }

  @Override public byte[] getTemperatureIntervalMillisAsBytes() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    byte[] intervalb = new byte[]{
        v[8], v[9]
    };
    return intervalb;
  }

  @Override public void getBatteryNow(BluetoothGatt bluetoothGatt) {
    // Both this method and getTemperatureNow read the sensor characteristic, from which getBattery
    // and getTemperature decode. The new value arrives through update().
    BluetoothGattCharacteristic c = getBluetoothGattCharacteristic(BrightUuidV2.RBL_CHARACTERISTIC_SENSOR_UUID);
    if (c != null) {
      bluetoothGatt.readCharacteristic(c);
    }
  }

  @Override public void getTemperatureNow(BluetoothGatt bluetoothGatt) {
    BluetoothGattCharacteristic c = getBluetoothGattCharacteristic(BrightUuidV2.RBL_CHARACTERISTIC_SENSOR_UUID);
    if (c != null) {
      bluetoothGatt.readCharacteristic(c);
    }
  }

  @Override
  public Integer getPMode() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    // Bit 0 of byte 1, so the result is only 0 or 1.
    return ((v[1] & 0x01) >> 0);
  }

  @Override
  public byte getModeByte() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    // Byte 1 is the mode flags byte that getPMode, getAutoSleepEnable and getAdvMode mask.
    return v[1];
  }

  @Override
  public byte getModeHigh() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    return v[0];
  }

  @Override public Integer getMeasuredPower() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    byte[] mpower = new byte[]{v[3]};
    // The byte is read unsigned, 0..255, then shifted down by 256, so 0xC5 (197) gives -59 and the
    // range is -256..-1.
    return byte2Int(mpower) - 256;
  }
  @Override public byte[] getMeasuredPowerAsBytes() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    byte[] mpower = new byte[]{v[3]};
    return mpower;
  }

  @Override public Integer getTXPower() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    byte[] txPower = new byte[]{v[2]};
    // Byte 2 is returned unsigned, 0..255, with no offset applied.
    return byte2Int(txPower);
  }

  @Override public byte[] getTXPowerAsBytes() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    byte[] txPower = new byte[]{v[2]};
    return txPower;
  }

  @Override public void update(BluetoothGattCharacteristic characteristic) {
    // Replaces the entry for this UUID, so later getters decode this object's value.
    this.characteristics.put(characteristic.getUuid(), characteristic);
  }

  @Override public Collection<BluetoothGattCharacteristic> getAvailableCharacteristics() {
    List<BluetoothGattCharacteristic> chars = new ArrayList<>(characteristics.values());
    // Drops every null left by characteristics the device lacked, before the key characteristic is
    // removed.
    chars.removeAll(Collections.singleton(null));
    return del(chars);
  }

  private List<BluetoothGattCharacteristic> del(List<BluetoothGattCharacteristic> chars) {
    // If the key characteristic isn't cached, this passes null, and as the nulls are already gone
    // nothing changes.
    chars.remove(getBluetoothGattCharacteristic(BrightUuidV2.RBL_CHARACTERISTIC_KEY_UUID));
    return chars;
  }

  @Override
  public boolean hasCharacteristic(UUID uuid) {
    return characteristics.containsKey(uuid);
  }

  @Override public BluetoothGattCharacteristic beforeCharacteristicWrite(UUID uuid, WriteCallback callback) {
    // The callback is stored before the lookup, so it stays registered even when null is returned
    // for an unknown UUID.
    writeCallbacks.put(uuid, callback);
    return !characteristics.containsKey(uuid) ? null : characteristics.get(uuid);
  }

  @Override public BluetoothGattCharacteristic getBluetoothGattCharacteristic(UUID uuid) {
    return !characteristics.containsKey(uuid) ? null : characteristics.get(uuid);
  }

  private static int byte2Int(byte[] res) {
    // big-endian, using at most the first four bytes
    int mRes = 0x00;
    // Null and empty arrays give 0; a fourth byte with its top bit set makes the result negative.
    if (res == null) return mRes;

    if (res.length == 1) {
      mRes = (res[0] & 0xff);
    } else if (res.length == 2) {
      mRes = (res[0] & 0xff) << 8 | (res[1] & 0xff);
    } else if (res.length == 3) {
      mRes = (res[0] & 0xff) << 16 | (res[1] & 0xff) << 8 | (res[2] & 0xff);
    } else if (res.length >= 4) {
      mRes = (res[0] & 0xff) << 24 | (res[1] & 0xff) << 16 | (res[2] & 0xff) << 8 | (res[3] & 0xff);
    }
    return mRes;
  }

  private String byte2Str(byte[] b) {
    return b == null ? null : new String(b);
  }

  private static int str2Int(String s) {
    // Parses hexadecimal, e.g. "1F" gives 31; empty, null or unparsable text gives 0.
    if (!TextUtils.isEmpty(s)) {
      try {
        return Integer.valueOf(s, 16);
      } catch (Exception e) {
        L.e("BrightService ReadCharacteristics str2Int");
        return 0;
      }
    }
    return 0;
  }

  private static String byte2HexStr(byte[] b) {
    // Null or empty input gives null; otherwise each byte becomes two uppercase hex digits, e.g.
    // {0x0A, (byte) 0xFF} gives "0AFF".
    if (b != null && b.length > 0) {
      StringBuilder stringBuilder = new StringBuilder(b.length);
      for (byte byteChar : b) {
        stringBuilder.append(String.format("%02X", byteChar));
      }
      return stringBuilder.toString();
    } else {
      return null;
    }
  }

  @Override
  public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
    // Removing first means each callback fires at most once; the characteristic is cached whatever
    // the status.
    WriteCallback writeCallback = writeCallbacks.remove(characteristic.getUuid());
    characteristics.put(characteristic.getUuid(), characteristic);
    if (writeCallback != null) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        writeCallback.onSuccess();
      } else {
        L.w("Failed to write characteristic " + characteristic.getUuid() + ",status:" + status);
        // The error carries the characteristic UUID string and the GATT status code.
        writeCallback.onError(new BRTThrowable(characteristic.getUuid().toString(), status));
      }
    }
  }

  public BluetoothGattCharacteristic getAuthSeedCharacteristic() {
    return characteristics.get(BrightUuidV2.RBL_CHARACTERISTIC_KEY_UUID);
  }
  public BluetoothGattCharacteristic getUUIDCharacteristic(){
    return characteristics.get(BrightUuidV2.RBL_CHARACTERISTIC_UUID_UUID);
  }
  @Override public boolean isAuthSeedCharacteristic(BluetoothGattCharacteristic characteristic) {
    return characteristic.getUuid().equals(BrightUuidV2.RBL_CHARACTERISTIC_KEY_UUID);
  }

  public boolean isNotifyCharacteristic(BluetoothGattCharacteristic characteristic) {
    // Compares only against the BrightUuidV2 constant, as does isUpdateCharacteristic below.
    return characteristic.getUuid().equals(BrightUuidV2.BRT_OAD_CHARACTERISTIC_NOTIFY_UUID);
  }

  public boolean isUpdateCharacteristic(BluetoothGattCharacteristic characteristic) {
    return characteristic.getUuid().equals(BrightUuidV2.BRT_OAD_CHARACTERISTIC_BLOCK_UUID);
  }

  @Override
  public byte[] getValue(UUID uuid) {
    // Null when the UUID was never cached or was cached as null.
    return getBluetoothGattCharacteristic(uuid) == null
        ? null
        : getBluetoothGattCharacteristic(uuid).getValue();
  }

  @Override
  public String getMacAddress() {
    return beacon == null ? null : beacon.getMacAddress();
  }

  @Override
  public Integer getLED() {
    return 0;
  }

  @Override
  public int getLightIntervalMillis() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    // Bytes 10-11 hold the light interval, big-endian unsigned, so the value needs at least 12
    // bytes.
    byte[] intervalb = new byte[]{
        v[10], v[11]
    };
    return (byte2Int(intervalb));
  }


  @Override
  public int getAutoSleepEnable() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    // Masks bit 1 without shifting, so the result is 0 or 2, not 0 or 1.
    return v[1] & 0x02;
  }

  @Override
  public byte[] getLightIntervalMillisAsBytes() {
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);
    byte[] intervalb = new byte[]{
        v[10], v[11]
    };
    return intervalb;
  }

  @Override
  public int getAdvMode() {
    int i = 0;
    byte[] v = getValue(BrightUuidV2.RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID);

    // bits 2-4 of the mode byte select the advertised frame types
    int ibeacon = v[1] & 0x04;
    int eddystoneuid = v[1] & 0x08;
    int eddystoneurl = v[1] & 0x10;
    // With neither iBeacon nor Eddystone UID set the result stays 0, even when the URL bit is on.
    if(ibeacon!=0x00 || eddystoneuid!=0x00) {
      // Mapping: iBeacon alone 1, iBeacon+URL 2, UID alone 3, UID+URL 4, iBeacon+UID 5 whatever
      // the URL bit; e.g. a mode byte of 0x14 sets iBeacon and URL, giving 2.
      if(ibeacon!=0x00 && eddystoneuid==0x00 && eddystoneurl==0x00) {
        i = 1;
      }else if(ibeacon!=0x00 && eddystoneuid==0x00 && eddystoneurl!=0x00){
        i = 2;
      }else if(ibeacon==0x00 && eddystoneuid!=0x00 && eddystoneurl==0x00){
        i = 3;
      }else if(ibeacon==0x00 && eddystoneuid!=0x00 && eddystoneurl!=0x00){
        i=4;
      }else if(ibeacon!=0x00 && eddystoneuid!=0x00 ){
        i=5;
      }
    }

    return i;
  }
}
