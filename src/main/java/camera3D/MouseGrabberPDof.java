/*
 * Picks which of a particle's three axis handles lies under the mouse. Each handle runs from the
 * particle to an end point given by update, and the ends are projected to the screen and tested
 * against the cursor. Among the handles that are hit, the one whose intersection lies nearest the
 * camera wins, and its position in endsPosition is stored in index. update must be called before
 * the first hit test, because endsPosition starts out holding nulls.
 */
package camera3D;

import geometry.Intersection;

import physics.Particle;

import remixlab.bias.core.BogusEvent;
import remixlab.bias.core.GrabberObject;
import remixlab.bias.event.DOF2Event;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

public class MouseGrabberPDof extends GrabberObject {

	public Scene scene;
	float pickTolerance;
	Particle p;
	public int index;
	/**
	 * Handle ends in X, Y, Z order, which is also the order of the intersect, dist and index
	 * values.
	 */
	public Vec[] endsPosition = new Vec[3];
	public Vec XendPos = new Vec();
	public Vec YendPos = new Vec();
	public Vec ZendPos = new Vec();
	public boolean[] intersect = new boolean[3];
	public Vec pIntersect = new Vec();
	float[] dist = new float[3];

	public MouseGrabberPDof(Scene scn, Particle particle, float tol) {
		scene = scn;
		p = particle;
		pickTolerance = tol;

	}

	public void addInMouseGrabberPool() {
		scene.motionAgent().addInPool(this);
	}

	public void removeFromMouseGrabberPool() {
		scene.motionAgent().removeFromPool(this);
	}

	public void update(Vec XendPos, Vec YendPos, Vec ZendPos) {
		this.XendPos = XendPos;
		this.YendPos = YendPos;
		this.ZendPos = ZendPos;
		endsPosition[0] = XendPos;
		endsPosition[1] = YendPos;
		endsPosition[2] = ZendPos;
	}

	public boolean checkIfGrabsInput(BogusEvent event) {
		boolean dofIntersect = false;
		float x = ((DOF2Event) event).x();
		float y = ((DOF2Event) event).y();
		intersect[0] = false;
		intersect[1] = false;
		intersect[2] = false;

		// Index 3 means no handle was hit, and the start value of min is larger than any distance
		// expected here.
		index = 3;
		float min = 1e8f;

		Vec start2 = scene.camera().projectedCoordinatesOf(p.position.toVec());
		for (int i = 0; i < endsPosition.length; i++) {

			// Applies the same perpendicular one-unit probe test used for a single element to the
			// handle from the particle to end i.
			Vec end2 = scene.camera().projectedCoordinatesOf(endsPosition[i]);
			Vec normDir = Vec.subtract(end2, start2);
			normDir.rotate((float) Math.PI / 2);
			normDir.normalize();
			Vec start1 = new Vec(x, y, 0);
			Vec end1 = Vec.add(start1, normDir);
			intersect[i] = Intersection.segIntersection2D(start1.x(), start1.y(), end1.x(), end1.y(), start2.x(),
					start2.y(), end2.x(), end2.y(), pIntersect, pickTolerance);
			// The screen hit point is unprojected back to world space so that depth to the camera
			// can be compared; a distance is stored even for a miss but is read only for hits.
			pIntersect = scene.camera().unprojectedCoordinatesOf(pIntersect);
			dist[i] = pIntersect.distance(scene.camera().position());
		}
		for (int i = 0; i < endsPosition.length; i++) {
			if (intersect[i]) {
				// The strict comparison means that on equal distances the earlier handle, X before
				// Y before Z, is kept.
				if (dist[i] < min) {
					min = dist[i];
					index = i;
				}

			}
		}

		if (index < 3)
			dofIntersect = intersect[index];

		return dofIntersect;

	}

	public void performInteraction(BogusEvent event) {
	}

}
