/*
 * Picks a particle with a screen-space selection box: setBoxExtreme stores two corners, then
 * checkIfGrabsInput projects the particle position through the camera and tests it against them,
 * so setBoxExtreme must run first.
 */
package camera3D;

import physics.Particle;

import processing.core.PVector;

import remixlab.bias.core.BogusEvent;
import remixlab.bias.core.GrabberObject;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

public class MouseGrabberParticle extends GrabberObject {

	public Scene scene;
	Particle p;
	float pickTolerance;
	PVector pIntersect = new PVector();
	Vec boxStart;
	Vec boxEnd;

	public MouseGrabberParticle(Scene scn, Particle p, float tol) {
		scene = scn;
		this.p = p;
		pickTolerance = tol;
	}

	public void addInMouseGrabberPool() {
		scene.motionAgent().addInPool(this);
	}

	public void removeFromMouseGrabberPool() {
		scene.motionAgent().removeFromPool(this);
	}

	public void setBoxExtreme(PVector boxStartIn, PVector boxEndIn) {
		boxStart = Scene.toVec(boxStartIn);
		boxEnd = Scene.toVec(boxEndIn);
	}

	public boolean checkIfGrabsInput(BogusEvent event) {
		boolean inside = false;
		Vec pos = scene.camera().projectedCoordinatesOf(p.position().toVec());
		// Bounds are strict and y is reversed, so boxStart holds the larger y: start (10,200) and
		// end (100,50) accept a point at (50,120).
		if (pos.x() < boxEnd.x() && pos.y() > boxEnd.y() && pos.x() > boxStart.x() && pos.y() < boxStart.y())
			inside = true;
		return inside;

	}

	public void performInteraction(BogusEvent event) {
	}

}
