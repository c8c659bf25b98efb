package com.obrilio.nagrand.position.ble;

/**
 * The beacons to range: a proximity UUID (dashes and case ignored) and, where not null, a major
 * and a minor.
 */
public class Region {
    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = normalize(proximityUUID);
        this.major = major;
        this.minor = minor;
    }

    boolean matches(String uuid, int major, int minor) {
        return proximityUUID.equals(normalize(uuid)) && (this.major == null || this.major == major)
                && (this.minor == null || this.minor == minor);
    }

    private static String normalize(String uuid) {
        return uuid == null ? "" : uuid.replace("-", "").toLowerCase();
    }
}
