// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.core;

import remixlab.bias.core.BogusEvent;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;

/**
 * The camera's frame: its world pose is the eye pose (looking along -z, y drawn downwards). It never grabs the
 * pointer by itself. Drags move the camera: TRANSLATE pans, ROTATE orbits the anchor, ROTATE_CAD orbits the
 * anchor about the camera's up vector and its horizontal axis; the wheel moves the eye to or from the anchor
 * (wheel count times wheelSensitivity() times 0.2% of the distance, a positive product moving away).
 */
public class InteractiveEyeFrame extends InteractiveFrame {
	/** Point under pixel (kept for the project's hint hook; this stand-in does not update it). */
	public Vec pupVec = new Vec();
	protected Camera camera;

	public InteractiveEyeFrame(Camera c) {
		super(c.scene);
		camera = c;
	}

	public boolean checkIfGrabsInput(BogusEvent event) {
		return false;
	}

	/** A perspective eye is not scaled: ignored. */
	public void setMagnitude(float m) {
	}

	protected void drag(Constants.DOF2Action action, float dx, float dy) {
		if (action == Constants.DOF2Action.TRANSLATE) {
			float r = camera.pixelSceneRatio(camera.anchor()) * translationSensitivity;
			move(inverseTransformOf(new Vec(-dx * r, -dy * r, 0)));
		} else if (action == Constants.DOF2Action.ROTATE) {
			// the scene turns like a grabbed frame; the eye turns the other way round the anchor
			orbit(worldRotation(inverseTransformOf(new Vec(-dy, dx, 0)), rotationAngle(dx, dy)).inverse());
		} else {
			float k = rotationAngle(1, 0);
			orbit(Quat.multiply(worldRotation(camera.upVector(), -dx * k), worldRotation(xAxis(), dy * k)));
		}
	}

	protected void wheel(float count) {
		float d = Math.max(position().distance(camera.anchor()), camera.sceneRadius() * 1e-3f);
		move(inverseTransformOf(new Vec(0, 0, -count * wheelSensitivity * 0.002f * d)));
	}

	/** World translation, filtered by the constraint. */
	protected void move(Vec t) {
		if (constraint != null)
			t = constraint.constrainTranslation(t, this);
		translate(ref == null ? t : ref.transformOf(t));
	}

	/** Turns the eye by the world rotation q about the anchor. */
	protected void orbit(Quat q) {
		Vec a = camera.anchor();
		setPosition(Vec.add(a, q.rotate(Vec.subtract(position(), a))));
		setOrientation(Quat.multiply(q, orientation()));
	}
}
