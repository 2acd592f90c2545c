/*
 * Lets a frame on a linear element be picked with the mouse by testing the click ray against three
 * planes, each built from one axis and the frame position. update sets the position and axes and
 * must run before checkIfGrabsInput. That check records every per-axis hit in intersect and the
 * hit nearest the camera in index, both public for later readers.
 */
package camera3D;

import elements.LinearElement;

import solnoRel.GUI;

import geometry.Vector3D;

import remixlab.bias.core.BogusEvent;
import remixlab.bias.event.DOF2Event;
import remixlab.dandelion.core.InteractiveFrame;
import remixlab.dandelion.geom.Point;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

public class MouseGrabberLinElEdof extends InteractiveFrame {

	LinearElement e;
	Vector3D[] axis = new Vector3D[3];
	GUI gui;
	Vector3D[] pIntersect = new Vector3D[3];
	float[] dist = new float[3];
	public int index;
	public boolean[] intersect = new boolean[3];

	public MouseGrabberLinElEdof(Scene scn, LinearElement e) {
		super(scn);
		this.e = e;
		axis[0] = new Vector3D();
		axis[1] = new Vector3D();
		axis[2] = new Vector3D();
	}

	public void addInMouseGrabberPool() {
		scene.motionAgent().addInPool(this);
	}

	public void removeFromMouseGrabberPool() {
		scene.motionAgent().removeFromPool(this);
	}

	public void update(Vector3D position, Vector3D axisX, Vector3D axisY, Vector3D axisZ) {
		setPosition(position.toVec());
		axis[0] = axisX;
		axis[1] = axisY;
		axis[2] = axisZ;

	}

	public boolean checkIfGrabsInput(BogusEvent event) {

		boolean edofIntersect = false;
		// The event is cast to DOF2Event without a check, so any other event type throws
		// ClassCastException.
		float x = ((DOF2Event) event).x();
		float y = ((DOF2Event) event).y();

		intersect[0] = false;
		intersect[1] = false;
		intersect[2] = false;

		e.setLocalPlotAxis();
		float min = 1e8f;
		Vec[] pIntersectLocal = new Vec[3];
		// 3 means no axis was hit; index only changes when a hit is closer than the 1e8 start
		// value.
		index = 3;

		Vec orig = new Vec();
		Vec dir = new Vec();
		scene.camera().convertClickToLine(new Point(x, y), orig, dir);
		Vector3D clickDir = Vector3D.toVector3D(dir);
		Vector3D clickOrig = Vector3D.toVector3D(orig);
		for (int i = 0; i < axis.length; i++) {

			pIntersect[i] = Vector3D.intersectWithPlane(clickDir, clickOrig, axis[i],
					Vector3D.toVector3D(position()));
			// The frame's Y axis is turned to each axis before coordinatesOf, so each local point
			// is measured in that orientation; after the loop the frame keeps axis[2] as Y.
			setYAxis(axis[i].toVec());
			pIntersectLocal[i] = coordinatesOf(pIntersect[i].toVec());
			dist[i] = pIntersect[i].distanceTo(Vector3D.toVector3D(scene.camera().position()));
		}

		for (int i = 0; i < axis.length; i++) {

			if (pIntersectLocal[i].magnitude() < e.eDofCenterDist) {
				// Among hits the one nearest the camera wins, e.g. hits on axes 0 and 1 at
				// distances 5 and 3 give index 1.
				if (dist[i] < min) {
					min = dist[i];
					index = i;
				}

				intersect[i] = true;
			} else {
				intersect[i] = false;
			}
		}

		// index is below 3 only after a hit, so intersect[index] is then true.
		if (index < 3)
			edofIntersect = intersect[index];

		return edofIntersect;

	}

}
