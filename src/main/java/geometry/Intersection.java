package geometry;

import remixlab.dandelion.geom.Vec;

/**
 * Intersections of lines and segments.
 */

public class Intersection {

	/**
	 * Screen-space pick: intersects the line through (x1, y1) and (x2, y2)
	 * with the segment from (x3, y3) to (x4, y4) and writes the intersection
	 * (z = 0) into out.
	 * 
	 * @return true if the intersection lies on the segment and at most tol
	 *         from (x1, y1); false otherwise, or when the two are parallel
	 */
	public static boolean segIntersection2D(float x1, float y1, float x2,
			float y2, float x3, float y3, float x4, float y4, Vec out,
			float tol) {
		float d1x = x2 - x1;
		float d1y = y2 - y1;
		float d2x = x4 - x3;
		float d2y = y4 - y3;
		float denom = d1x * d2y - d1y * d2x;
		if (!(Math.abs(denom) > 1e-9f)) {
			return false;
		}
		// parameter of the intersection along the segment
		float u = ((x3 - x1) * d1y - (y3 - y1) * d1x) / denom;
		float px = x3 + u * d2x;
		float py = y3 + u * d2y;
		out.set(px, py, 0);
		return u >= 0 && u <= 1
				&& (float) Math.hypot(px - x1, py - y1) <= tol;
	}

	/**
	 * Closest points of two 3D lines (Paul Bourke): out1 on the line through
	 * l1a and l1b, out2 on the line through l2a and l2b.
	 * 
	 * @return false if a line is degenerate or the lines are parallel
	 */
	public static boolean CalculateLineLineIntersection(Vector3D l1a,
			Vector3D l1b, Vector3D l2a, Vector3D l2b, Vector3D out1,
			Vector3D out2) {
		Vector3D p13 = l1a.subtractFrom(l2a);
		Vector3D p43 = l2b.subtractFrom(l2a);
		Vector3D p21 = l1b.subtractFrom(l1a);
		double d4343 = p43.dot(p43);
		double d2121 = p21.dot(p21);
		if (d4343 < 1e-12 || d2121 < 1e-12) {
			return false;
		}
		double d1343 = p13.dot(p43);
		double d4321 = p43.dot(p21);
		double d1321 = p13.dot(p21);
		double denom = d2121 * d4343 - d4321 * d4321;
		if (Math.abs(denom) < 1e-12 * d2121 * d4343) {
			return false;
		}
		double mua = (d1343 * d4321 - d1321 * d4343) / denom;
		double mub = (d1343 + d4321 * mua) / d4343;
		out1.set(l1a.addTo(p21.multiply((float) mua)));
		out2.set(l2a.addTo(p43.multiply((float) mub)));
		return true;
	}
}
