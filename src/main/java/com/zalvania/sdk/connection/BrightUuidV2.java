/*
 * Holds constant GATT UUIDs for second-generation hardware, parsed once when the class loads: a
 * settings service followed by six characteristics, and a firmware-update service followed by two.
 */
package com.zalvania.sdk.connection;

import java.util.UUID;

/**
 * GATT UUIDs of second-generation hardware: the beacon settings service and the firmware-update
 * service.
 */
public class BrightUuidV2 {
  public static final UUID RBL_IBSERVICE_SERVICE__UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
  public static final UUID RBL_CHARACTERISTIC_UUID_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
  public static final UUID RBL_CHARACTERISTIC_NAME_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
  public static final UUID RBL_CHARACTERISTIC_KEY_UUID = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
  public static final UUID RBL_CHARACTERISTIC_SENSOR_UUID = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
  public static final UUID RBL_CHARACTERISTIC_POWERANDINTERVAL_UUID = UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb");
  public static final UUID RBL_CHARACTERISTIC_DEFAULT_UUID = UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb");
  /**
   * These share their names with the first-generation firmware-update constants but have different
   * values, so code talking to a device must take the UUID from the class for its generation; this
   * class lists no version characteristic.
   */
  public static final UUID BRT_OAD_SERVICE_UUID = UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb");
  public static final UUID BRT_OAD_CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");
  public static final UUID BRT_OAD_CHARACTERISTIC_BLOCK_UUID = UUID.fromString("0000ffc2-0000-1000-8000-00805f9b34fb");
}
