// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.core;

import remixlab.dandelion.constraint.AxisPlaneConstraint;
import remixlab.dandelion.geom.Mat;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

/**
 * A coordinate system: translation, rotation and uniform scale (magnitude) relative to a reference frame (the
 * world when null). position/orientation and the axes are world quantities; translation/rotation are local.
 */
public class Frame {
	protected Scene scene;
	protected Vec trans;
	protected Quat rot;
	protected float mag = 1;
	protected Frame ref;
	protected AxisPlaneConstraint constraint;

	public Frame(Scene scn, Vec position, Quat rotation) {
		scene = scn;
		trans = position.get();
		rot = rotation.get();
	}

	// Local transform

	public Quat rotation() {
		return rot.get();
	}

	/** Sets the local rotation (not composed). */
	public void setRotation(Quat q) {
		rot = q.get();
		rot.normalize();
	}

	/** Uniform scale of this frame (applied by applyTransformation and the coordinate conversions). */
	public void setMagnitude(float m) {
		if (m > 0)
			mag = m;
	}

	/** Composes q, expressed in local coordinates, onto the rotation. */
	public void rotate(Quat q) {
		rot = Quat.multiply(rot, q);
		rot.normalize();
	}

	/** Adds t, expressed in reference-frame coordinates. */
	public void translate(Vec t) {
		trans = Vec.add(trans, t);
	}

	public void translate(float x, float y, float z) {
		translate(new Vec(x, y, z));
	}

	public Frame referenceFrame() {
		return ref;
	}

	/** Keeps the local transform. A frame that would become its own ancestor is ignored. */
	public void setReferenceFrame(Frame f) {
		for (Frame a = f; a != null; a = a.ref)
			if (a == this)
				return;
		ref = f;
	}

	/** The constraint applies to mouse-driven motion only. */
	public void setConstraint(AxisPlaneConstraint c) {
		constraint = c;
	}

	// World pose

	public Vec position() {
		return inverseCoordinatesOf(new Vec());
	}

	public void setPosition(Vec p) {
		trans = ref == null ? p.get() : ref.coordinatesOf(p);
	}

	public void setPosition(float x, float y, float z) {
		setPosition(new Vec(x, y, z));
	}

	public Quat orientation() {
		return ref == null ? rot.get() : Quat.multiply(ref.orientation(), rot);
	}

	public void setOrientation(Quat q) {
		setRotation(ref == null ? q : Quat.multiply(ref.orientation().inverse(), q));
	}

	public Vec xAxis() {
		return orientation().rotate(new Vec(1, 0, 0));
	}

	public Vec yAxis() {
		return orientation().rotate(new Vec(0, 1, 0));
	}

	public Vec zAxis() {
		return orientation().rotate(new Vec(0, 0, 1));
	}

	/** Turns the frame (shortest rotation, position kept) so that its x axis points along world v. */
	public void setXAxis(Vec v) {
		turn(xAxis(), v);
	}

	public void setYAxis(Vec v) {
		turn(yAxis(), v);
	}

	public void setZAxis(Vec v) {
		turn(zAxis(), v);
	}

	protected void turn(Vec from, Vec to) {
		setOrientation(Quat.multiply(new Quat(from, to), orientation()));
	}

	/**
	 * Turns the frame (position kept) so that its axes lie along the nearest axes (either sign) of f, or of the
	 * world when f is null.
	 */
	public void alignWithFrame(Frame f) {
		Vec[] mine = { xAxis(), yAxis(), zAxis() };
		Vec[] its = f == null ? new Vec[] { new Vec(1, 0, 0), new Vec(0, 1, 0), new Vec(0, 0, 1) }
				: new Vec[] { f.xAxis(), f.yAxis(), f.zAxis() };
		Vec[] target = new Vec[3];
		int usedMine = -1, usedIts = -1;
		for (int pass = 0; pass < 2; pass++) {
			int bi = 0, bj = 0;
			float best = -1;
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++) {
					float d = Math.abs(mine[i].dot(its[j]));
					if (i != usedMine && j != usedIts && d > best) {
						best = d;
						bi = i;
						bj = j;
					}
				}
			target[bi] = Vec.multiply(its[bj], mine[bi].dot(its[bj]) < 0 ? -1 : 1);
			usedMine = bi;
			usedIts = bj;
		}
		for (int k = 0; k < 3; k++)
			if (target[k] == null)
				target[k] = target[(k + 1) % 3].cross(target[(k + 2) % 3]);
		Quat q = new Quat();
		q.fromRotatedBasis(target[0], target[1], target[2]);
		setOrientation(q);
	}

	// Conversions

	/** World point to local coordinates. */
	public Vec coordinatesOf(Vec v) {
		return localCoordinatesOf(ref == null ? v : ref.coordinatesOf(v));
	}

	/** Local point to world coordinates. */
	public Vec inverseCoordinatesOf(Vec v) {
		Vec w = localInverseCoordinatesOf(v);
		return ref == null ? w : ref.inverseCoordinatesOf(w);
	}

	/** World direction to local coordinates (no translation). */
	public Vec transformOf(Vec v) {
		return localTransformOf(ref == null ? v : ref.transformOf(v));
	}

	/** Local direction to world coordinates (no translation). */
	public Vec inverseTransformOf(Vec v) {
		Vec w = localInverseTransformOf(v);
		return ref == null ? w : ref.inverseTransformOf(w);
	}

	/** Reference-frame point to local coordinates. */
	public Vec localCoordinatesOf(Vec v) {
		return localTransformOf(Vec.subtract(v, trans));
	}

	public Vec localInverseCoordinatesOf(Vec v) {
		return Vec.add(localInverseTransformOf(v), trans);
	}

	public Vec localTransformOf(Vec v) {
		return Vec.multiply(rot.inverseRotate(v), 1 / mag);
	}

	public Vec localInverseTransformOf(Vec v) {
		return rot.rotate(Vec.multiply(v, mag));
	}

	// Drawing

	/** The local transform (translation * rotation * scale) as a matrix. */
	public Mat matrix() {
		Mat m = rot.matrix();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++)
				m.mat[4 * r + c] *= mag;
			m.mat[4 * r + 3] = trans.vec[r];
		}
		return m;
	}

	/** Multiplies the local transform onto s.pg()'s modelview. */
	public void applyTransformation(Scene s) {
		s.applyModelView(matrix());
	}

	public void applyTransformation() {
		applyTransformation(scene);
	}
}
