// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.core;

/** Binding targets and actions. */
public interface Constants {
	/** Which grabbers a mouse binding applies to: the eye (camera) frame or the other interactive frames. */
	enum Target {
		EYE, FRAME
	}

	/** Drag actions. */
	enum DOF2Action {
		ROTATE, ROTATE_CAD, TRANSLATE
	}

	/** Click actions (stored by the scene, not performed). */
	enum ClickAction {
		ALIGN_FRAME, ANCHOR_FROM_PIXEL, RESET_ANCHOR, ZOOM_ON_PIXEL
	}
}
