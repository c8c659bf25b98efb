package com.zalvania.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.zalvania.sdk.service.RangingResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Ranges iBeacons through Android's Bluetooth LE scan. The managers of one application that range
 * share one scan, so every listener hears the same beacons; each gets, once per scan period, the
 * beacons heard in it. Runs on the main thread.
 */
public class ZalvaNiaManager {
  private static final Map<Context, SharedScan> SCANS = new HashMap<>();

  /** The application's scan and the managers ranging on it. */
  private static class SharedScan extends ScanCallback {
    final Set<ZalvaNiaManager> ranging = new LinkedHashSet<>();
    BluetoothLeScanner scanner;

    @Override public void onScanResult(int callbackType, ScanResult result) {
      ScanRecord record = result.getScanRecord();
      ZalvaNia beacon = record == null ? null
          : parse(result.getDevice().getAddress(), result.getRssi(), record.getBytes());
      if (beacon != null) {
        for (ZalvaNiaManager manager : ranging) {
          manager.heard.put(beacon.getMacAddress(), beacon);
        }
      }
    }
  }

  private final Context context;
  private final SharedScan scan;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Map<String, ZalvaNia> heard = new LinkedHashMap<>();
  private RangingListener rangingListener;
  private long periodMillis = 1000;
  private final Runnable tick = new Runnable() {
    @Override public void run() {
      startScan();
      RangingResult result = new RangingResult(new ArrayList<>(heard.values()));
      heard.clear();
      handler.postDelayed(this, periodMillis);
      if (rangingListener != null) {
        rangingListener.onBeaconsDiscovered(result);
      }
    }
  };

  public ZalvaNiaManager(Context context) {
    this.context = context.getApplicationContext();
    if (!SCANS.containsKey(this.context)) {
      SCANS.put(this.context, new SharedScan());
    }
    scan = SCANS.get(this.context);
  }

  public boolean hasBluetoothle() {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
  }

  public boolean isBluetoothEnabled() {
    BluetoothAdapter adapter = adapter(context);
    return adapter != null && adapter.isEnabled();
  }

  /** Sets the listener and starts ranging, if not yet started. */
  public void setRangingListener(RangingListener listener) {
    rangingListener = listener;
    if (scan.ranging.add(this)) {
      handler.postDelayed(tick, periodMillis);
    }
    startScan();
  }

  /** Beacons are reported every scan period plus wait time. */
  public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    periodMillis = Math.max(1, scanPeriodMillis + waitTimeMillis);
  }

  /** Stops this manager's ranging; the scan stops when no manager ranges any more. */
  public void disconnect() {
    scan.ranging.remove(this);
    handler.removeCallbacks(tick);
    heard.clear();
    if (scan.ranging.isEmpty() && scan.scanner != null) {
      try {
        scan.scanner.stopScan(scan);
      } catch (IllegalStateException e) {
        // Bluetooth already off: the scan ended with it
      }
      scan.scanner = null;
    }
  }

  private static BluetoothAdapter adapter(Context context) {
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    return manager == null ? null : manager.getAdapter();
  }

  /** Starts the shared scan unless it already runs on the current adapter (or Bluetooth is off). */
  private void startScan() {
    BluetoothAdapter adapter = adapter(context);
    BluetoothLeScanner current = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    if (current != null && current != scan.scanner) {
      scan.scanner = current;
      current.startScan(null, new ScanSettings.Builder()
          .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scan);
    }
  }

  /**
   * Finds the iBeacon frame among the record's advertising structures: manufacturer data (type
   * 0xFF) of any company holding 0x02 0x15, a 16-byte proximity UUID, major, minor (big-endian)
   * and the signed measured power. Returns null for other records.
   */
  private static ZalvaNia parse(String macAddress, int rssi, byte[] record) {
    for (int i = 0; record != null && i + 1 < record.length; ) {
      int len = record[i] & 0xFF;
      if (len == 0 || i + 1 + len > record.length) {
        break;
      }
      if ((record[i + 1] & 0xFF) == 0xFF && len >= 26 && record[i + 4] == 0x02 && record[i + 5] == 0x15) {
        ByteBuffer b = ByteBuffer.wrap(record, i + 6, 21);
        String uuid = new UUID(b.getLong(), b.getLong()).toString();
        int major = b.getShort() & 0xFFFF;
        int minor = b.getShort() & 0xFFFF;
        return new ZalvaNia(uuid, major, minor, b.get(), rssi, macAddress, 0, 0);
      }
      i += len + 1;
    }
    return null;
  }
}
