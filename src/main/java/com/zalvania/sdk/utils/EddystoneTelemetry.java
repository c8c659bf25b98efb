/*
 * Immutable, parcelable set of Eddystone telemetry readings: battery voltage, temperature, packet
 * count and uptime. All four values take part in equals and hashCode. The parcel methods write and
 * read them in one fixed order that must stay aligned.
 */
package com.zalvania.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class EddystoneTelemetry implements Parcelable {

    /**
     * Creates a eddystone telemetry model
     */
    public EddystoneTelemetry(final int batteryVoltage,
                              final double temperature,
                              final long packetCounter,
                              final long uptimeMillis) {
        this.batteryVoltage = batteryVoltage;
        this.temperature = temperature;
        this.packetCounter = packetCounter;
        this.uptimeMillis = uptimeMillis;
    }

    /**
     * Battery voltage
     * millivolts
     */
    public final int batteryVoltage;

    /**
     * temperature
     * degrees centigrade, decoded from 8.8 fixed point format
     */
    public final double temperature;

    /**
     * Packet counter
     * Number of advertisement packets since boot
     */
    public final long packetCounter;

    /**
     * Uptime Milliseconds
     * Number of milliseconds since boot
     */
    public final long uptimeMillis;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneTelemetry telemetry = (EddystoneTelemetry) o;

        // Double.compare treats NaN as equal to itself and tells 0.0 apart from -0.0, unlike ==,
        // which keeps equals consistent with the bit-based hash below.
        return batteryVoltage == telemetry.batteryVoltage &&
                Double.compare(telemetry.temperature, temperature) == 0 &&
                packetCounter == telemetry.packetCounter &&
                uptimeMillis == telemetry.uptimeMillis;
    }

    @Override
    public int hashCode() {
        int result = batteryVoltage;
        long temp;
        temp = Double.doubleToLongBits(temperature);
        // Each 64-bit value is folded into an int by XOR-ing its high half onto its low half; the
        // temperature is first converted to its raw bits.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (packetCounter ^ (packetCounter >>> 32));
        result = 31 * result + (int) (uptimeMillis ^ (uptimeMillis >>> 32));
        return result;
    }

    // For Parcelable
    @Override
    public int describeContents() {
        // Returning 0 signals that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is int, double, long, long, and createFromParcel reads the same types in the
        // same order, so any added field must go in at the same position in both.
        dest.writeInt(this.batteryVoltage);
        dest.writeDouble(this.temperature);
        dest.writeLong(this.packetCounter);
        dest.writeLong(this.uptimeMillis);
    }

    public static final Creator<EddystoneTelemetry> CREATOR = new Creator<EddystoneTelemetry>() {
        @Override
        public EddystoneTelemetry createFromParcel(Parcel source) {
            return new EddystoneTelemetry(source.readInt(),
                    source.readDouble(),
                    source.readLong(),
                    source.readLong());
        }

        @Override
        public EddystoneTelemetry[] newArray(int size) {
            return new EddystoneTelemetry[size];
        }
    };

    @Override
    public String toString() {
        // The labels carry the units, mV and ms, that the field docs give.
        return "telemetry{" +
                "battery(mV)=" + batteryVoltage +
                ", temp=" + temperature +
                ", counter=" + packetCounter +
                ", uptime(ms)=" + uptimeMillis +
                '}';
    }
}
