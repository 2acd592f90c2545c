/*
 * Lets the mouse pick a linear element in a proscene scene by projecting both of its ends to
 * screen space and testing the cursor against that projected segment within a pick tolerance. The
 * two pool methods register and unregister the grabber with the scene's motion agent, and
 * checkIfGrabsInput does the hit test.
 */
package camera3D;

import elements.LinearElement;

import geometry.Intersection;

import remixlab.bias.core.BogusEvent;
import remixlab.bias.core.GrabberObject;
import remixlab.bias.event.DOF2Event;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

public class MouseGrabberLinEl extends GrabberObject {

	public Scene scene;
	LinearElement e;
	float pickTolerance;
	/**
	 * Receives the screen-space intersection point and is overwritten by each hit test.
	 */
	Vec pIntersect = new Vec();

	public MouseGrabberLinEl(Scene scn, LinearElement e, float tol) {
		scene = scn;
		this.e = e;
		pickTolerance = tol;
	}

	public void addInMouseGrabberPool() {
		scene.motionAgent().addInPool(this);
	}

	public void removeFromMouseGrabberPool() {
		scene.motionAgent().removeFromPool(this);
	}

	public boolean checkIfGrabsInput(BogusEvent event) {

		boolean intersect = false;
		// The event is cast to DOF2Event, so any other event type throws ClassCastException.
		float x = ((DOF2Event) event).x();
		float y = ((DOF2Event) event).y();

		Vec start2 = scene.camera().projectedCoordinatesOf(e.getOneEnd().position().toVec());
		Vec end2 = scene.camera().projectedCoordinatesOf(e.getTheOtherEnd().position().toVec());
		// Builds a one-unit probe from the cursor, perpendicular to the projected element; for
		// ends at (0,0) and (10,0) the direction becomes (0,1), so the probe runs from (x,y) to
		// (x,y+1).
		Vec normDir = Vec.subtract(end2, start2);
		normDir.rotate((float) Math.PI / 2);
		normDir.normalize();
		Vec start1 = new Vec(x, y, 0);
		Vec end1 = Vec.add(start1, normDir);
		intersect = Intersection.segIntersection2D(start1.x(), start1.y(), end1.x(), end1.y(), start2.x(), start2.y(),
				end2.x(), end2.y(), pIntersect, pickTolerance);

		return intersect;

	}

	public void performInteraction(BogusEvent event) {
	}

}
