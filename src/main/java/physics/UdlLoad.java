package physics;

import elements.LinearElement;

import solnoRel.GUI;

import geometry.Vector3D;

import processing.core.PApplet;
import processing.core.PMatrix3D;
import processing.core.PVector;

import remixlab.dandelion.constraint.AxisPlaneConstraint;
import remixlab.dandelion.constraint.WorldConstraint;
import remixlab.dandelion.core.Frame;
import remixlab.dandelion.core.InteractiveFrame;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

/**
 * Uniformly distributed force acting on a Linear Element.
 * 
 */

public class UdlLoad implements Force {
	/**
	 * Refreshed from the element midpoint by getApplicationPoint(); the frame position and the
	 * magnitude are both measured from it.
	 */
	Vector3D				applicationPoint	= new Vector3D();
	float					damping;
	public Vector3D			dir;
	public LinearElement	element;
	float					forceConstant;
	GUI						gui;
	public InteractiveFrame	iFrame;
	public float			magnitude;
	PMatrix3D				matrix;
	boolean					on;
	PApplet					parent;
	WorldConstraint			planeConstraint;
	Quat					q					= new Quat();
	AxisPlaneConstraint.Type	rType;

	Scene					scene;

	Frame	frame;
	float	targetSubd;
	float	subd;
	int		nDiv;

	private Vector3D	xAxis		= new Vector3D(1, 0, 0);
	private Vector3D	yAxis		= new Vector3D(0, 1, 0);
	private Vector3D	zAxis		= new Vector3D(0, 0, 1);
	public boolean		insideBoxSelection;

	/**
	 * Position of the arrow currently drawn along the element.
	 */

	private Vector3D	v0Current			= new Vector3D();
	public float		totalForcea;
	public float		totalForceb;
	public float		totalForce;

	public UdlLoad(LinearElement e, float ks, float damping, PApplet p,
			GUI gUI) {
		element = e;
		parent = p;
		scene = gUI.mainScene;
		gui = gUI;
		iFrame = new InteractiveFrame(scene);
		// Zero wheel and rotation sensitivity leave dragging as the only way to move the handle.
		iFrame.setWheelSensitivity(0);
		iFrame.setRotationSensitivity(0);
		iFrame.addInAgentPool(scene.motionAgent());

		// The handle starts one unit along dir from the midpoint, because setFramePosition() below
		// uses this value.
		magnitude = 1;

		this.damping = damping;

		// Load direction is the element's local y axis
		element.computeLocalAxis();
		dir = element.localy;

		getApplicationPoint();
		// Needs dir and magnitude set first, since the position is applicationPoint + dir *
		// magnitude.
		setFramePosition();

		planeConstraint = new WorldConstraint();
		rType = AxisPlaneConstraint.Type.PLANE;

		// PLANE limits dragging to the plane whose normal is the element axis, so the handle moves
		// crosswise to the element.
		planeConstraint.setTranslationConstraint(rType,
				element.orientationVectorU.toVec());
		iFrame.setConstraint(planeConstraint);

		forceConstant = ks;

		// Subdivide the element for drawing, using the minimum element length
		targetSubd = gui.getSlider("element_length").min;
		// Rounding the count up keeps every segment no longer than the slider minimum. For
		// example, length 10 and minimum 3 give nDiv 4 and subd 2.5.
		nDiv = PApplet.ceil(element.getCurrentLength() / targetSubd);
		subd = element.getCurrentLength() / nDiv;

		on = true;
	}

	/**
	 * Compute the Distributed Linear Load and apply half of it, with
	 * damping, to each end of the Linear Element.<br>
	 */

	@Override
	public final void apply() {
		if (on) {
			// Apply damping only along the load direction
			float velX = element.getOneEnd().velocity.x;
			float velY = element.getOneEnd().velocity.y;
			float velZ = element.getOneEnd().velocity.z;
			// Only the end velocity along dir is damped: -damping * (dir . velocity).
			float dampingForcea = -1 * damping
					* (dir.x * velX + dir.y * velY + dir.z * velZ);

			velX = element.getTheOtherEnd().velocity.x;
			velY = element.getTheOtherEnd().velocity.y;
			velZ = element.getTheOtherEnd().velocity.z;
			float dampingForceb = -1 * damping
					* (dir.x * velX + dir.y * velY + dir.z * velZ);

			// The target net load
			totalForcea = (-1 * totalForce + dampingForcea) * 0.5f;

			element.getOneEnd().force().add(
					dir.x * totalForcea, dir.y * totalForcea,
							dir.z * totalForcea);

			totalForceb = (-1 * totalForce + dampingForceb) * 0.5f;

			element.getTheOtherEnd()
					.force()
					.add(dir.x * totalForceb, dir.y
							* totalForceb, dir.z * totalForceb);
		}
	}

	/**
	 * Draws the load as a row of arrows along the element.
	 */

	public void draw(boolean drawAxis) {
		magnitude = getMagnitude();
		// apply() reads this value, so the load only changes after a draw. Before the first draw
		// it is 0. For example, magnitude 20 and ks 5 give 10.
		totalForce = magnitude * forceConstant * 0.1f;
		// Re-applied every frame because the element axis moves with the simulation.
		setIFrameTranslationConstraintDirection();

		Vector3D v0 = element.getOneEnd().position;
		Vector3D newX = element.restOrientationVector.cross(dir);
		gui.mainCanvas.pushStyle();
		Quat q = new Quat();
		// Basis columns are newX, dir and newX x dir, so the arrows' local Y follows dir.
		q.fromRotatedBasis(newX.toVec(), dir.toVec(), newX.cross(dir).toVec());
		// The bound is <= so that nDiv + 1 arrows are drawn, one at each end included.
		for (int i = 0; i <= nDiv; i++) {
			gui.mainCanvas.pushMatrix();
			gui.mainCanvas.stroke(139, 0, 139);
			gui.mainCanvas.strokeWeight(2);

			v0Current.set(v0.addTo(element.orientationVectorU.multiply(i
					* subd)));

			gui.mainCanvas.translate(v0Current.x, v0Current.y, v0Current.z);

			gui.mainScene.applyModelView(q.matrix());

			// rotate Y axis
			gui.mainCanvas.rotateY(PApplet.HALF_PI);

			gui.mainCanvas.line(0, 0, 0, 0, magnitude, 0);

			parent.noStroke();
			parent.fill(139, 0, 139);
			parent.triangle(0, 0, -4, 4, 4, 4);
			gui.mainCanvas.popMatrix();
		}
		gui.mainCanvas.popStyle();
	}

	/**
	 * Update the application point to the resultant point of the distributed
	 * load, the element midpoint.
	 * 
	 */

	public void getApplicationPoint() {
		applicationPoint = element.getMidPoint();
	}

	/**
	 * Get direction.
	 * 
	 * @return Vector3D
	 */
	public Vector3D getDirection() {
		float a2bX = (iFrame.position().x() - applicationPoint.x);
		float a2bY = (iFrame.position().y() - applicationPoint.y);
		float a2bZ = (iFrame.position().z() - applicationPoint.z);
		return Vector3D.normalize(new Vector3D(a2bX, a2bY, a2bZ));
	}

	/**
	 * Get element.
	 * 
	 * @return the LinearElement on which the load acts.
	 */
	public final LinearElement getElement() {
		return element;
	}

	/**
	 * The orientation of the InteractiveFrame
	 * 
	 * @return the Quat orientation
	 */
	public Quat getFrameOrientation() {
		return (Quat) iFrame.orientation();
	}

	/**
	 * The Vec position of the InteractiveFrame
	 * 
	 * @return the Vec position
	 */
	public Vec getFramePosition() {
		return iFrame.position();
	}

	/**
	 * Return the Distributed Load magnitude that is the InteractiveFrame
	 * distance to applicationPoint
	 * 
	 * @return Magnitude strength of the Force
	 */
	public final float getMagnitude() {
		// A distance, so it is never negative; the drag side is not taken into account.
		return applicationPoint
				.distanceTo(new Vector3D(iFrame.position().x(), iFrame
						.position().y(), iFrame.position().z()));
	}

	/**
	 * Get the strength of the Distributed Load.
	 * 
	 * @return float
	 */
	public final float getStrength() {
		return forceConstant;
	}

	/**
	 * @return true if the force is off, false otherwise
	 */
	@Override
	public final boolean isOff() {
		return !on;
	}

	/**
	 * @return true if the force is on, false otherwise
	 */
	@Override
	public final boolean isOn() {
		return on;
	}

	/**
	 * Returns true if the InteractiveFrame grabs input from the scene's
	 * motion agent.
	 */
	public boolean isSelected() {
		if (iFrame.grabsInput(scene.motionAgent())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Set direction.
	 * 
	 * @param dir
	 *            Vector3D
	 */
	public void setDirection(Vector3D dir) {
		this.dir = dir;
	}

	/**
	 * Set the Element on which the load acts.
	 */
	protected void setElement(LinearElement e) {
		element = e;
	}

	/**
	 * Orient the InteractiveFrame's Y axis towards the given point.
	 */
	public void setFrameOrientation(Vec v) {
		Vec to = Vec.subtract(v, iFrame.position());
		// Rotates the frame's Y axis onto the vector from the frame to v.
		iFrame.setOrientation(new Quat(new Vec(0, 1, 0), to));
	}

	/**
	 * Set the internal position of this iFrame.
	 */
	public void setFramePosition() {
		// The midpoint is refreshed first, unlike the overload that takes dir and magnitude.
		getApplicationPoint();
		iFrame.setPosition(new Vec(applicationPoint.x()
				+ (dir.x * magnitude), applicationPoint.y()
				+ (dir.y * magnitude), applicationPoint.z() + (dir.z * magnitude)));
	}

	/**
	 * Set the given position of the Force InteractiveFrame.
	 */
	public void setFramePosition(PVector pos) {
		iFrame.setPosition(Scene.toVec(pos));
	}

	/**
	 * Set the given position of the Force InteractiveFrame.
	 */
	public void setFramePosition(Vector3D dir, float magnitude) {
		// Uses the stored applicationPoint as it is, without recomputing the midpoint.
		iFrame.setPosition(new Vec(applicationPoint.x()
				+ (dir.x * magnitude), applicationPoint.y()
				+ (dir.y * magnitude), applicationPoint.z() + (dir.z * magnitude)));
	}

	/**
	 * Constrain the InteractiveFrame translation to the plane defined by the
	 * element direction.
	 */

	public void setIFrameTranslationConstraintDirection() {
		planeConstraint.setTranslationConstraint(rType,
				element.orientationVectorU.toVec());
		iFrame.setConstraint(planeConstraint);
	}

	/**
	 * Set the Magnitude of this Force.
	 * 
	 * @param mag
	 * 
	 */
	public void setMagnitude(float mag) {
		magnitude = mag;
	}

	/**
	 * Set the strength of the Distributed Load.
	 */
	public final void setStrength(float ks) {
		forceConstant = ks;
	}

	/**
	 * Turns the force off.
	 */
	@Override
	public final void turnOff() {
		on = false;
	}

	/**
	 * Turns the force on.
	 */
	@Override
	public final void turnOn() {
		on = true;
	}
}
