/*
 * Holds constant GATT UUIDs for first-generation hardware, parsed once when the class loads: one
 * firmware-update service and three characteristics under it, named for notify, block and version.
 */
package com.zalvania.sdk.connection;

import java.util.UUID;

/**
 * GATT UUIDs of first-generation (Base1) hardware: its firmware-update service.
 */
public class BrightUuid {
  public static final UUID BRT_OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
  public static final UUID BRT_OAD_CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
  public static final UUID BRT_OAD_CHARACTERISTIC_BLOCK_UUID = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
  public static final UUID BRT_OAD_CHARACTERISTIC_VERSION_UUID = UUID.fromString("f000ffc3-0451-4000-b000-000000000000");
}
