/*
 * Declares what one connected beacon's GATT data offers. processGattServices takes the discovered
 * services, update takes a characteristic that was read, and the getters give decoded values. Many
 * values come both as a number and as raw bytes, and characteristics can be looked up by UUID.
 */
package com.zalvania.sdk.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Collection;
import java.util.UUID;

/**
 * The GATT characteristics of one connected beacon, cached by UUID, with their decoded values.
 */
public interface BluetoothService {
  void processGattServices(BluetoothGatt gatt);
  String getUidorUrl();
  byte[] getVer();
  String getVersion();
  int getHardwareType();
  int getFirmwareNum();
  String getUUID();
  byte[] getUuidAsBytes();
  /**
   * As an Integer, this result can be null, so unboxing it into an int needs a check; the same
   * holds for every Integer getter here.
   */
  Integer getMajor();
  byte[] getMajorAsBytes();
  Integer getMinor();
  byte[] getMinorAsBytes();
  String getName();
  int getBattery();
  int getTemperature();
  int getBatteryIntervalMillis();
  int getAdvertisingIntervalMillis();
  byte[] getAdvertisingIntervalMillisAsBytes();
  byte[] getBatteryIntervalMillisAsBytes();
  int getTemperatureIntervalMillis();
  byte[] getTemperatureIntervalMillisAsBytes();
  void getBatteryNow(BluetoothGatt bluetoothGatt);
  void getTemperatureNow(BluetoothGatt bluetoothGatt);
  Integer getPMode();
  byte getModeByte();
  byte getModeHigh();
  Integer getMeasuredPower();
  byte[] getMeasuredPowerAsBytes();
  Integer getTXPower();
  byte[] getTXPowerAsBytes();
  void update(BluetoothGattCharacteristic characteristic);
  Collection<BluetoothGattCharacteristic> getAvailableCharacteristics();
  boolean hasCharacteristic(UUID uuid);
  /**
   * Takes the UUID and the WriteCallback together and returns a characteristic.
   * onCharacteristicWrite receives a characteristic with the status of its write.
   */
  BluetoothGattCharacteristic beforeCharacteristicWrite(UUID uuid, WriteCallback callback);
  BluetoothGattCharacteristic getBluetoothGattCharacteristic(UUID uuid);
  void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);
  boolean isAuthSeedCharacteristic(BluetoothGattCharacteristic characteristic);
  byte[] getValue(UUID uuid);
  String getMacAddress();
  Integer getLED();
  int getLightIntervalMillis();
  int getAutoSleepEnable();
  byte[] getLightIntervalMillisAsBytes();
  int getAdvMode();
}
