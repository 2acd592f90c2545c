// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.bias.event;

import remixlab.bias.core.BogusEvent;
import remixlab.dandelion.core.Constants.DOF2Action;

/**
 * A two-degrees-of-freedom pointer event: absolute screen position (x right, y down, in pixels), plus, when the
 * agent sends it to a grabber, the drag delta and bound action, or the wheel count.
 */
public class DOF2Event extends BogusEvent {
	protected float x, y, dx, dy, wheel;
	protected DOF2Action action;

	public DOF2Event(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public DOF2Event(float x, float y, float dx, float dy, DOF2Action action, float wheel) {
		this(x, y);
		this.dx = dx;
		this.dy = dy;
		this.action = action;
		this.wheel = wheel;
	}

	public float x() {
		return x;
	}

	public float y() {
		return y;
	}

	public float dx() {
		return dx;
	}

	public float dy() {
		return dy;
	}

	/** The drag action bound to the button and modifiers, or null. */
	public DOF2Action action() {
		return action;
	}

	/** Wheel count (0 for moves and drags). */
	public float wheel() {
		return wheel;
	}
}
