// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.geom;

/**
 * Mutable 3D vector. {@code vec} is the live backing array: vec[0] = x, vec[1] = y, vec[2] = z.
 */
public class Vec {
	public float[] vec = new float[3];

	public Vec() {
	}

	public Vec(float x, float y, float z) {
		set(x, y, z);
	}

	public float x() {
		return vec[0];
	}

	public float y() {
		return vec[1];
	}

	public float z() {
		return vec[2];
	}

	public void setY(float y) {
		vec[1] = y;
	}

	public void set(float x, float y, float z) {
		vec[0] = x;
		vec[1] = y;
		vec[2] = z;
	}

	public void set(Vec v) {
		set(v.vec[0], v.vec[1], v.vec[2]);
	}

	/** Returns a copy. */
	public Vec get() {
		return new Vec(vec[0], vec[1], vec[2]);
	}

	public float magnitude() {
		return (float) Math.sqrt(dot(this));
	}

	/** Normalises in place (a zero vector is left as is) and returns the former length. */
	public float normalize() {
		float m = magnitude();
		if (m > 0)
			set(vec[0] / m, vec[1] / m, vec[2] / m);
		return m;
	}

	/** Rotates the (x, y) part in place by angle radians about the z axis. */
	public void rotate(float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		set(c * vec[0] - s * vec[1], s * vec[0] + c * vec[1], vec[2]);
	}

	public float dot(Vec v) {
		return vec[0] * v.vec[0] + vec[1] * v.vec[1] + vec[2] * v.vec[2];
	}

	/** Returns this x v as a new vector. */
	public Vec cross(Vec v) {
		return new Vec(vec[1] * v.vec[2] - vec[2] * v.vec[1], vec[2] * v.vec[0] - vec[0] * v.vec[2],
				vec[0] * v.vec[1] - vec[1] * v.vec[0]);
	}

	public float distance(Vec v) {
		return subtract(this, v).magnitude();
	}

	public static Vec add(Vec a, Vec b) {
		return new Vec(a.vec[0] + b.vec[0], a.vec[1] + b.vec[1], a.vec[2] + b.vec[2]);
	}

	public static Vec subtract(Vec a, Vec b) {
		return new Vec(a.vec[0] - b.vec[0], a.vec[1] - b.vec[1], a.vec[2] - b.vec[2]);
	}

	public static Vec multiply(Vec a, float s) {
		return new Vec(a.vec[0] * s, a.vec[1] * s, a.vec[2] * s);
	}

	public String toString() {
		return "[ " + vec[0] + ", " + vec[1] + ", " + vec[2] + " ]";
	}
}
