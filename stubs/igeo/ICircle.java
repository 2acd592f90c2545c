// Stand-in for iGeo's ICircle: written from PushMePullMe's calls, not iGeo's code.
package igeo;

/** A circle in a plane parallel to XY; as a curve it starts and ends at centre + (radius, 0, 0). */
public class ICircle extends ICurve {
	final IVec center;
	final double radius;

	public ICircle(double x, double y, double z, double radius) {
		super(x + radius, y, z, x + radius, y, z);
		this.center = new IVec(x, y, z);
		this.radius = radius;
	}

	@Override
	public IVec center() {
		return center;
	}

	@Override
	public double len() {
		return 2 * Math.PI * radius;
	}
}
