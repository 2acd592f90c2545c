// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.geom;

/** Mutable rotation quaternion (x, y, z) + w, w being the scalar part. */
public class Quat {
	protected float x, y, z, w;

	/** Identity. */
	public Quat() {
		w = 1;
	}

	public Quat(float x, float y, float z, float w) {
		this(x, y, z, w, true);
	}

	public Quat(float x, float y, float z, float w, boolean normalize) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		if (normalize)
			normalize();
	}

	/** The rotation that turns direction from into direction to. */
	public Quat(Vec from, Vec to) {
		fromTo(from, to);
	}

	public Quat(Vec axis, float angle) {
		fromAxisAngle(axis, angle);
	}

	public Quat get() {
		return new Quat(x, y, z, w, false);
	}

	/** Normalises in place (a zero quaternion becomes the identity) and returns the former norm. */
	public float normalize() {
		float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
		if (n > 0) {
			x /= n;
			y /= n;
			z /= n;
			w /= n;
		} else {
			w = 1;
		}
		return n;
	}

	public Quat inverse() {
		return new Quat(-x, -y, -z, w, false);
	}

	/** Angle in radians. A zero axis gives the identity. */
	public void fromAxisAngle(Vec axis, float angle) {
		float n = axis.magnitude();
		if (n == 0) {
			x = y = z = 0;
			w = 1;
			return;
		}
		float s = (float) Math.sin(angle / 2) / n;
		x = axis.x() * s;
		y = axis.y() * s;
		z = axis.z() * s;
		w = (float) Math.cos(angle / 2);
	}

	/** The shortest rotation that turns direction from into direction to. */
	public void fromTo(Vec from, Vec to) {
		Vec f = from.get(), t = to.get();
		if (f.normalize() == 0 || t.normalize() == 0) {
			fromAxisAngle(new Vec(), 0);
			return;
		}
		Vec axis = f.cross(t);
		float s = axis.magnitude(), c = f.dot(t);
		if (s < 1e-6f && c < 0) { // opposite: half turn about any axis orthogonal to from
			axis = f.cross(new Vec(1, 0, 0));
			if (axis.magnitude() < 1e-3f)
				axis = f.cross(new Vec(0, 1, 0));
		}
		fromAxisAngle(axis, (float) Math.atan2(s, c));
	}

	/** The rotation that maps the canonical axes onto X, Y, Z (orthonormalised, Z taken as X x Y). */
	public void fromRotatedBasis(Vec X, Vec Y, Vec Z) {
		Vec a = X.get(), b = Y.get();
		if (a.normalize() == 0)
			a = b.cross(Z);
		a.normalize();
		b = Vec.subtract(b, Vec.multiply(a, a.dot(b)));
		if (b.normalize() == 0) {
			b = Z.cross(a);
			b.normalize();
		}
		Vec c = a.cross(b);
		fromRotationMatrix(a.x(), b.x(), c.x(), a.y(), b.y(), c.y(), a.z(), b.z(), c.z());
	}

	protected void fromRotationMatrix(float m00, float m01, float m02, float m10, float m11, float m12, float m20,
			float m21, float m22) {
		float t = m00 + m11 + m22;
		if (t > 0) {
			float s = 0.5f / (float) Math.sqrt(t + 1);
			w = 0.25f / s;
			x = (m21 - m12) * s;
			y = (m02 - m20) * s;
			z = (m10 - m01) * s;
		} else if (m00 > m11 && m00 > m22) {
			float s = 2 * (float) Math.sqrt(1 + m00 - m11 - m22);
			w = (m21 - m12) / s;
			x = 0.25f * s;
			y = (m01 + m10) / s;
			z = (m02 + m20) / s;
		} else if (m11 > m22) {
			float s = 2 * (float) Math.sqrt(1 + m11 - m00 - m22);
			w = (m02 - m20) / s;
			x = (m01 + m10) / s;
			y = 0.25f * s;
			z = (m12 + m21) / s;
		} else {
			float s = 2 * (float) Math.sqrt(1 + m22 - m00 - m11);
			w = (m10 - m01) / s;
			x = (m02 + m20) / s;
			y = (m12 + m21) / s;
			z = 0.25f * s;
		}
		normalize();
	}

	/** Returns a * b: the rotation b followed by a. */
	public static Quat multiply(Quat a, Quat b) {
		return new Quat(a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y, a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
				a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w, a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z, false);
	}

	/** Returns v rotated by this quaternion, as a new Vec. */
	public Vec rotate(Vec v) {
		// v' = v + 2w (q x v) + 2 q x (q x v), q = (x, y, z)
		Vec q = new Vec(x, y, z);
		Vec t = Vec.multiply(q.cross(v), 2);
		return Vec.add(Vec.add(v, Vec.multiply(t, w)), q.cross(t));
	}

	public Vec inverseRotate(Vec v) {
		return inverse().rotate(v);
	}

	/** The 4x4 rotation matrix. */
	public Mat matrix() {
		Mat m = new Mat();
		float[] a = m.mat;
		a[0] = 1 - 2 * (y * y + z * z);
		a[1] = 2 * (x * y - z * w);
		a[2] = 2 * (x * z + y * w);
		a[4] = 2 * (x * y + z * w);
		a[5] = 1 - 2 * (x * x + z * z);
		a[6] = 2 * (y * z - x * w);
		a[8] = 2 * (x * z - y * w);
		a[9] = 2 * (y * z + x * w);
		a[10] = 1 - 2 * (x * x + y * y);
		return m;
	}

	public String toString() {
		return "[ " + x + ", " + y + ", " + z + ", " + w + " ]";
	}
}
