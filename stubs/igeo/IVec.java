// Stand-in for iGeo's IVec: written from PushMePullMe's calls, not iGeo's code.
package igeo;

/** A point or vector. */
public class IVec {
	public double x, y, z;

	/**
	 * This constructor is package-private in the stub, unlike iGeo's IVec, whose (x, y, z)
	 * constructor is public.
	 */
	IVec(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
