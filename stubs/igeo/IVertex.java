// Stand-in for iGeo's IVertex: written from PushMePullMe's calls, not iGeo's code.
package igeo;

/** A mesh corner; set() moves it in place. */
public class IVertex {
	private double x, y, z;

	IVertex(double x, double y, double z) {
		set(x, y, z);
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public double z() {
		return z;
	}

	public void set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
