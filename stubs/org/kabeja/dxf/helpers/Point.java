// Stand-in for Kabeja's Point: written from PushMePullMe's calls, not Kabeja's code.
package org.kabeja.dxf.helpers;

/** A point in DXF world coordinates. */
public class Point {
	private final double x, y, z;

	public Point(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
