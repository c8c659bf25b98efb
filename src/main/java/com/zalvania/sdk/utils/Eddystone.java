/*
 * Immutable, parcelable record of one Eddystone frame seen from a device address, carrying uid
 * fields, a url, or telemetry with the time it was seen. Which kind it is follows from which
 * fields are non-null, as isUid and isUrl test. Equality and hashing use only the address,
 * namespace, instance and url, so readings that differ in tx power, rssi or telemetry compare
 * equal. writeToParcel and CREATOR must keep the same field order for a round trip to work.
 */
package com.zalvania.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvania.sdk.internal.Preconditions;

/**
 * Information about Eddystone beacons
 */
public class Eddystone implements Parcelable {

    /**
     * Creates a eddystone model
     */
    public Eddystone(final String macAddress,
                     final int calibratedTxPower,
                     final int rssi,
                     final String namespace,
                     final String instance,
                     final String url,
                     final Long telemetryLastSeenMillis,
                     final EddystoneTelemetry telemetry) {
        // Only the address goes through Preconditions; every other reference may be null, and the
        // nullable fields are what mark the frame kind.
        this.macAddress = Preconditions.checkNotNull(macAddress, "macAddress == null");
        this.calibratedTxPower = calibratedTxPower;
        this.rssi = rssi;
        this.namespace = namespace;
        this.instance = instance;
        this.url = url;
        this.telemetryLastSeenMillis = telemetryLastSeenMillis;
        this.telemetry = telemetry;
    }

    public final String macAddress;
    public final int calibratedTxPower;
    public final int rssi;
    public final String namespace;
    public final String instance;
    public final String url;
    public final Long telemetryLastSeenMillis;
    public final EddystoneTelemetry telemetry;

    /**
     * Checks if this is a uid packet
     *
     * @return True if this packet is a uid type
     */
    public boolean isUid() {
        // Only a uid frame supplies a namespace, so url and telemetry instances report false.
        return (namespace != null);
    }

    /**
     * Checks if this is a url packet
     *
     * @return True if this packet is a url type
     */
    public boolean isUrl() {
        // The result depends only on url being non-null, so an instance built with both namespace
        // and url reports true for both checks.
        return (url != null);
    }

    /**
     * Overrides equals implementation to compare macAddress, namespace, instance and url
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Eddystone eddystone = (Eddystone) o;

        if (!macAddress.equals(eddystone.macAddress)) return false;
        // The remaining three fields may be null, so each is compared null-safely: two nulls
        // match, while a null against a value does not.
        if (namespace != null ? !namespace.equals(eddystone.namespace) : eddystone.namespace != null)
            return false;
        if (instance != null ? !instance.equals(eddystone.instance) : eddystone.instance != null)
            return false;
        return (url != null ? url.equals(eddystone.url) : eddystone.url == null);

    }

    @Override
    public int hashCode() {
        // The hash combines the same four fields as equals with the usual 31 multiplier, and nulls
        // count as 0, so equal objects hash equally.
        int result = macAddress.hashCode();
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        result = 31 * result + (instance != null ? instance.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The telemetry and its timestamp are left out of this text.
        return "Eddystone{" +
                "macAddress='" + macAddress + '\'' +
                ", calibratedTxPower=" + calibratedTxPower +
                ", rssi=" + rssi +
                ", namespace='" + namespace + '\'' +
                ", instance='" + instance + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    //For parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.macAddress);
        dest.writeInt(this.calibratedTxPower);
        dest.writeInt(this.rssi);
        dest.writeString(this.namespace);
        dest.writeString(this.instance);
        dest.writeString(this.url);
        // writeSerializable keeps the boxed Long, so a null timestamp survives the round trip,
        // which writeLong could not do.
        dest.writeSerializable(this.telemetryLastSeenMillis);
        dest.writeParcelable(this.telemetry, flags);
    }

    public static final Creator<Eddystone> CREATOR = new Creator<Eddystone>() {
        @Override
        public Eddystone createFromParcel(Parcel source) {
            // Inside the anonymous Creator, getClass() refers to that anonymous class, and its
            // loader is used to rebuild the nested telemetry Parcelable.
            ClassLoader classLoader = getClass().getClassLoader();
            // Java evaluates arguments left to right, so these reads run in the same order in
            // which writeToParcel wrote the fields.
            return new Eddystone(source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    (Long) source.readSerializable(),
                    (EddystoneTelemetry) source.readParcelable(classLoader));
        }

        @Override
        public Eddystone[] newArray(int size) {
            return new Eddystone[size];
        }
    };
}
