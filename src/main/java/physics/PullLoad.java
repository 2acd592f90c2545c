package physics;

import solnoRel.GUI;

import geometry.Vector3D;

import processing.core.PApplet;

import remixlab.dandelion.core.InteractiveFrame;
import remixlab.proscene.Scene;

/**
 * Mouse pull on a Particle: a damped spring from the particle towards the
 * InteractiveFrame handle, which the mouse drags. When the pull is not
 * applied the handle rests on the particle.
 * 
 */

public class PullLoad {
	float					damping;
	float					forceConstant;
	GUI						gui;
	public InteractiveFrame	iFrame;
	Particle				particle;
	public float			pullForce;
	Scene					scene;

	public PullLoad(Particle p, float ks, float damping, PApplet parent,
			GUI gUI) {
		particle = p;
		scene = gUI.mainScene;
		gui = gUI;
		iFrame = new InteractiveFrame(scene);
		iFrame.setWheelSensitivity(0);
		iFrame.setRotationSensitivity(0);
		iFrame.setTranslationSensitivity(1);

		forceConstant = ks;
		this.damping = damping;
	}

	/**
	 * Apply the spring force ks * (handle - particle), damped by the particle
	 * velocity.
	 */
	public void apply() {
		Vector3D f = Vector3D.toVector3D(iFrame.position())
				.subtractFrom(particle.position).multiply(forceConstant);
		f.add(particle.velocity.multiply(-1 * damping));
		particle.force().add(f);
		pullForce = f.length();
	}

	/**
	 * Draws the pull as a line from the particle to the handle.
	 */
	public void draw(boolean drawAxis) {
		gui.mainCanvas.pushStyle();
		gui.mainCanvas.stroke(139, 0, 139);
		gui.mainCanvas.strokeWeight(2);
		gui.mainCanvas.line(particle.position.x, particle.position.y,
				particle.position.z, iFrame.position().x(), iFrame.position()
						.y(), iFrame.position().z());
		gui.mainCanvas.popStyle();
	}

	/**
	 * Get the particle on which the pull acts.
	 */
	public Particle getParticle() {
		return particle;
	}

	/**
	 * Returns true if the InteractiveFrame grabs input from the scene's
	 * motion agent.
	 */
	public boolean isSelected() {
		return iFrame.grabsInput(scene.motionAgent());
	}

	/**
	 * Puts the handle back on the particle.
	 */
	public void setFramePosition() {
		iFrame.setPosition(particle.position.toVec());
	}

	/**
	 * Set the spring constant of the pull.
	 */
	public void setStrength(float ks) {
		forceConstant = ks;
	}

	/**
	 * Get the spring constant of the pull.
	 * 
	 * @return float
	 */
	public float strength() {
		return forceConstant;
	}
}
