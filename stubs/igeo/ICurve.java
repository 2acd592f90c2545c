// Stand-in for iGeo's ICurve: written from PushMePullMe's calls, not iGeo's code.
package igeo;

/** A straight line segment from start() to end(). */
public class ICurve extends IObject {
	final IVec start, end;

	public ICurve(double x1, double y1, double z1, double x2, double y2, double z2) {
		start = new IVec(x1, y1, z1);
		end = new IVec(x2, y2, z2);
	}

	public IVec start() {
		return start;
	}

	public IVec end() {
		return end;
	}

	public double len() {
		double dx = end.x - start.x, dy = end.y - start.y, dz = end.z - start.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** The midpoint (a circle's centre for ICircle). */
	public IVec center() {
		return new IVec((start.x + end.x) / 2, (start.y + end.y) / 2, (start.z + end.z) / 2);
	}
}
