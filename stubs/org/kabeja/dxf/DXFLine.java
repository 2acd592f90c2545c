// Stand-in for Kabeja's DXFLine: written from PushMePullMe's calls, not Kabeja's code.
package org.kabeja.dxf;

import org.kabeja.dxf.helpers.Point;

/** A LINE entity: a segment between two points. */
public class DXFLine {
	private Point start = new Point(0, 0, 0);
	private Point end = new Point(0, 0, 0);

	public DXFLine() {
	}

	public Point getStartPoint() {
		return start;
	}

	public void setStartPoint(Point start) {
		this.start = start;
	}

	public Point getEndPoint() {
		return end;
	}

	public void setEndPoint(Point end) {
		this.end = end;
	}

	/** The distance from the start point to the end point. */
	public double getLength() {
		double dx = end.getX() - start.getX();
		double dy = end.getY() - start.getY();
		double dz = end.getZ() - start.getZ();
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
