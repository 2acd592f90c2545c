// Stand-in for Kabeja's DXFCircle: written from PushMePullMe's calls, not Kabeja's code.
package org.kabeja.dxf;

import org.kabeja.dxf.helpers.Point;

/** A CIRCLE entity; the project uses only its centre (the radius is not kept). */
public class DXFCircle {
	private final Point center;

	/** Made by the parser, with the centre already in world coordinates. */
	public DXFCircle(Point center) {
		this.center = center;
	}

	public Point getCenterPoint() {
		return center;
	}
}
