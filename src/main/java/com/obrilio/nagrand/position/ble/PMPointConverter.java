package com.obrilio.nagrand.position.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the point held in a beacon table's geom column: a well-known-binary (WKB) point, 2D or
 * with Z (ISO type 1001 or the EWKB Z flag), in either byte order; an EWKB SRID is skipped.
 */
public class PMPointConverter {

    public static Point3D pointFromData(byte[] geom) {
        ByteBuffer b = ByteBuffer.wrap(geom);
        b.order(b.get() == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        int type = b.getInt();
        if ((type & 0x20000000) != 0) {
            b.getInt();
        }
        boolean hasZ = (type & 0x80000000) != 0 || (type & 0xFFFF) / 1000 == 1;
        if ((type & 0xFFFF) % 1000 != 1) {
            throw new IllegalArgumentException("not a point: type " + type);
        }
        double x = b.getDouble();
        double y = b.getDouble();
        return new Point3D(x, y, hasZ ? b.getDouble() : 0.0);
    }
}
