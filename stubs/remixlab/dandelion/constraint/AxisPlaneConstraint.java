// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.constraint;

import remixlab.dandelion.core.Frame;
import remixlab.dandelion.geom.Vec;

/**
 * Limits the mouse-driven motion of a frame: translation and rotation may each be FREE, restricted to an AXIS
 * (along the direction), to a PLANE (whose normal is the direction), or FORBIDDEN. Program calls such as
 * setPosition are not constrained.
 */
public abstract class AxisPlaneConstraint {
	public enum Type {
		FREE, AXIS, PLANE, FORBIDDEN
	}

	private Type tType = Type.FREE, rType = Type.FREE;
	private Vec tDir = new Vec(), rDir = new Vec();

	public Type translationConstraintType() {
		return tType;
	}

	public Type rotationConstraintType() {
		return rType;
	}

	public Vec translationConstraintDirection() {
		return tDir.get();
	}

	public Vec rotationConstraintDirection() {
		return rDir.get();
	}

	public void setTranslationConstraintType(Type type) {
		tType = type;
	}

	public void setTranslationConstraint(Type type, Vec direction) {
		tType = type;
		tDir = direction.get();
	}

	public void setRotationConstraint(Type type, Vec direction) {
		rType = type;
		rDir = direction.get();
	}

	/** Filters a world translation of frame f. */
	public abstract Vec constrainTranslation(Vec translation, Frame f);

	/** Filters a world rotation vector (axis times angle) of frame f. */
	public abstract Vec constrainRotation(Vec rotation, Frame f);

	/** Keeps the part of v allowed by type, dir being a world direction (a zero dir allows everything). */
	protected static Vec filter(Type type, Vec v, Vec dir) {
		Vec d = dir.get();
		if (type == Type.FORBIDDEN)
			return new Vec();
		if (type == Type.FREE || d.normalize() == 0)
			return v.get();
		Vec along = Vec.multiply(d, v.dot(d));
		return type == Type.AXIS ? along : Vec.subtract(v, along);
	}
}
