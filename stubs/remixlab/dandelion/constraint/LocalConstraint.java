// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.constraint;

import remixlab.dandelion.core.Frame;
import remixlab.dandelion.geom.Vec;

/** An AxisPlaneConstraint whose directions are given in the constrained frame's own coordinates. */
public class LocalConstraint extends AxisPlaneConstraint {
	public Vec constrainTranslation(Vec translation, Frame f) {
		return filter(translationConstraintType(), translation, f.orientation().rotate(translationConstraintDirection()));
	}

	public Vec constrainRotation(Vec rotation, Frame f) {
		return filter(rotationConstraintType(), rotation, f.orientation().rotate(rotationConstraintDirection()));
	}
}
