// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.core;

import remixlab.bias.core.Agent;
import remixlab.bias.core.BogusEvent;
import remixlab.bias.core.Grabber;
import remixlab.bias.event.DOF2Event;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

/**
 * A frame the mouse agent can pick and drag. It grabs the pointer when its projected position is within
 * grabsInputThreshold() pixels (a square) of the pointer. Drags (see Scene's mouse bindings): TRANSLATE keeps the
 * frame under the pointer in the screen plane, ROTATE/ROTATE_CAD turn it about its origin; both are scaled by the
 * sensitivities (0 disables) and filtered by the constraint. Plain frames ignore the wheel.
 */
public class InteractiveFrame extends Frame implements Grabber {
	protected float translationSensitivity = 1, rotationSensitivity = 1, spinningSensitivity = 0.3f,
			wheelSensitivity = 1, dampingFriction = 0.5f;

	public InteractiveFrame(Scene scn) {
		super(scn, new Vec(), new Quat());
	}

	public boolean checkIfGrabsInput(BogusEvent event) {
		if (!(event instanceof DOF2Event))
			return false;
		DOF2Event e = (DOF2Event) event;
		Vec p = scene.camera().projectedCoordinatesOf(position());
		float t = grabsInputThreshold();
		return p.z() > 0 && p.z() < 1 && Math.abs(p.x() - e.x()) <= t && Math.abs(p.y() - e.y()) <= t;
	}

	public boolean grabsInput(Agent agent) {
		return agent != null && agent.inputGrabber() == this;
	}

	public void performInteraction(BogusEvent event) {
		if (!(event instanceof DOF2Event))
			return;
		DOF2Event e = (DOF2Event) event;
		if (e.wheel() != 0)
			wheel(e.wheel());
		else if (e.action() != null)
			drag(e.action(), e.dx(), e.dy());
	}

	/** Half-size, in pixels, of the square pick area around the projected position. */
	public float grabsInputThreshold() {
		return 15;
	}

	/** Only keyframes of a camera path are in the eye path; this stand-in creates none. */
	public boolean isInEyePath() {
		return false;
	}

	public void addInAgentPool(Agent agent) {
		agent.addInPool(this);
	}

	public void removeFromAgentPool(Agent agent) {
		agent.removeFromPool(this);
	}

	public void setTranslationSensitivity(float s) {
		translationSensitivity = s;
	}

	public void setRotationSensitivity(float s) {
		rotationSensitivity = s;
	}

	/** Stored only: this stand-in has no spinning. */
	public void setSpinningSensitivity(float s) {
		spinningSensitivity = s;
	}

	public void setWheelSensitivity(float s) {
		wheelSensitivity = s;
	}

	/** Stored only: this stand-in has no inertia. */
	public void setDampingFriction(float f) {
		dampingFriction = f;
	}

	protected void drag(Constants.DOF2Action action, float dx, float dy) {
		if (action == Constants.DOF2Action.TRANSLATE)
			screenTranslate(dx, dy);
		else
			screenRotate(dx, dy);
	}

	protected void wheel(float count) {
	}

	/** Moves the frame by (dx, dy) pixels in the screen plane through its position. */
	protected void screenTranslate(float dx, float dy) {
		Camera c = scene.camera();
		float r = c.pixelSceneRatio(position()) * translationSensitivity;
		Vec t = c.frame().inverseTransformOf(new Vec(dx * r, dy * r, 0));
		if (constraint != null)
			t = constraint.constrainTranslation(t, this);
		translate(ref == null ? t : ref.transformOf(t));
	}

	/** Turns the frame about its origin, about the screen axis perpendicular to the drag. */
	protected void screenRotate(float dx, float dy) {
		Quat q = worldRotation(scene.camera().frame().inverseTransformOf(new Vec(-dy, dx, 0)),
				rotationAngle(dx, dy));
		setOrientation(Quat.multiply(q, orientation()));
	}

	protected float rotationAngle(float dx, float dy) {
		return (float) Math.sqrt(dx * dx + dy * dy) * 2 * rotationSensitivity / Math.max(1, scene.pg().height);
	}

	/** The rotation of angle about the world axis, filtered by the constraint. */
	protected Quat worldRotation(Vec axis, float angle) {
		Vec r = axis.get();
		r.normalize();
		r = Vec.multiply(r, angle);
		if (constraint != null)
			r = constraint.constrainRotation(r, this);
		return new Quat(r, r.magnitude());
	}
}
