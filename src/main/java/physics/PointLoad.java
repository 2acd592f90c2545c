package physics;

import solnoRel.GUI;

import geometry.Vector3D;

import processing.core.PApplet;

import remixlab.dandelion.core.InteractiveFrame;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

/**
 * Force acting on a single Particle. The InteractiveFrame is the load's
 * handle: its distance from the particle is the load magnitude and its
 * direction from the particle is the load direction.
 * 
 */

public class PointLoad {
	float					damping;
	Vector3D				dir;
	float					forceConstant;
	GUI						gui;
	public InteractiveFrame	iFrame;
	public boolean			insideBoxSelection;
	float					magnitude;
	Particle				particle;
	Scene					scene;
	public float			totalForce;

	public PointLoad(Particle p, float ks, float damping, PApplet parent,
			GUI gUI) {
		particle = p;
		scene = gUI.mainScene;
		gui = gUI;
		iFrame = new InteractiveFrame(scene);
		iFrame.setWheelSensitivity(0);
		iFrame.setRotationSensitivity(0);
		iFrame.addInAgentPool(scene.motionAgent());

		magnitude = 1;
		forceConstant = ks;
		this.damping = damping;

		// The handle starts above the node (y points down), so the load
		// pushes down
		dir = new Vector3D(0, -1, 0);

		setFramePosition();
	}

	/**
	 * Apply the load, with damping along the load direction, to the
	 * particle. The load pushes the particle away from the handle.
	 */
	public void apply() {
		float dampingForce = -1 * damping * dir.dot(particle.velocity);
		float f = -1 * totalForce + dampingForce;
		particle.force().add(dir.x * f, dir.y * f, dir.z * f);
	}

	/**
	 * Draws the load as an arrow from the handle to the particle.
	 */
	public void draw(boolean drawAxis) {
		magnitude = getMagnitude();
		totalForce = magnitude * forceConstant * 0.1f;

		gui.mainCanvas.pushStyle();
		gui.mainCanvas.noStroke();
		gui.mainCanvas.fill(139, 0, 139);
		scene.drawArrow(iFrame.position(), particle.position.toVec(), 1);
		gui.mainCanvas.popStyle();
	}

	/**
	 * Get direction: the unit vector from the particle to the handle.
	 * 
	 * @return Vector3D
	 */
	public Vector3D getDirection() {
		return Vector3D.normalize(Vector3D.toVector3D(iFrame.position())
				.subtractFrom(particle.position));
	}

	/**
	 * Return the load magnitude that is the InteractiveFrame distance to the
	 * particle.
	 * 
	 * @return Magnitude of the load
	 */
	public float getMagnitude() {
		return particle.position.distanceTo(Vector3D.toVector3D(iFrame
				.position()));
	}

	/**
	 * Get the particle on which the load acts.
	 */
	public Particle getParticle() {
		return particle;
	}

	/**
	 * Get the strength of the load.
	 * 
	 * @return float
	 */
	public float getStrength() {
		return forceConstant;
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
	 * Set the position of the InteractiveFrame from the particle position,
	 * the load direction and the load magnitude.
	 */
	public void setFramePosition() {
		setFramePosition(dir, magnitude);
	}

	/**
	 * Set the position of the InteractiveFrame from the particle position and
	 * the given direction and magnitude.
	 */
	public void setFramePosition(Vector3D dir, float magnitude) {
		iFrame.setPosition(new Vec(particle.position.x + dir.x * magnitude,
				particle.position.y + dir.y * magnitude, particle.position.z
						+ dir.z * magnitude));
	}

	/**
	 * Set the strength of the load.
	 */
	public void setStrength(float ks) {
		forceConstant = ks;
	}
}
