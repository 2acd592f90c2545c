// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.constraint;

import remixlab.dandelion.core.Frame;
import remixlab.dandelion.geom.Vec;

/** An AxisPlaneConstraint whose directions are world directions. */
public class WorldConstraint extends AxisPlaneConstraint {
	public Vec constrainTranslation(Vec translation, Frame f) {
		return filter(translationConstraintType(), translation, translationConstraintDirection());
	}

	public Vec constrainRotation(Vec rotation, Frame f) {
		return filter(rotationConstraintType(), rotation, rotationConstraintDirection());
	}
}
