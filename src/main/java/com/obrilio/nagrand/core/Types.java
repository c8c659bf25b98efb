/*
 * A mutable 3D point whose fields start at 0 and are filled in by whoever uses it.
 */
package com.obrilio.nagrand.core;

public class Types {

	public static class Point {
		public double x;
		public double y;
		public double z;
	}
}
