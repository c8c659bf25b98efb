/*
 * Static helper that builds an owning native Point from a Coordinate.
 */
package com.obrilio.nagrand.geos;

public class GeometryFactory {

    public static Point createPoint(Coordinate coordinate) {
        return new Point(coordinate);
    }
}
