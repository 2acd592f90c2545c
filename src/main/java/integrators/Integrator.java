package integrators;

import geometry.Vector3D;

import physics.Particle;
import physics.ParticleSystem;

/**
 * Time integration of the particle system. One step() is one frame, split
 * into a whole number of sub-steps; each scheme defines its sub-step.
 * <br>
 * The forces come from ParticleSystem.applyForces(), which has already masked
 * them by the particle degrees of freedom, added the damping and handled the
 * floor. It records strains, stresses, rotations and reactions when
 * getCurrentT() equals getTsubDivision() - 1, so each sub-step lets only one
 * of its force evaluations be recorded. The previous (stable) state of the
 * particles is left to ParticleSystem.setStableState() and
 * resetToStableState().
 */

public abstract class Integrator {
	/**
	 * Time of one frame.
	 */
	static final float				FRAME_TIME		= 1;

	/**
	 * Zero for all schemes: elements compute their stresses only then.
	 */
	public float					dampingRatio	= 0;

	/**
	 * Time increment of one sub-step.
	 */
	protected float					dt;
	protected final ParticleSystem	s;
	private int						currentT;
	private int						tSubdivision;

	protected Integrator(ParticleSystem s, float tSubdivision) {
		this.s = s;
		setTSub(tSubdivision);
	}

	/**
	 * Advance the system by one frame of getTsubDivision() sub-steps.
	 */
	public final void step() {
		dt = FRAME_TIME / tSubdivision;
		for (currentT = 0; currentT < tSubdivision; currentT++) {
			subStep();
		}
	}

	/**
	 * Advance the system by dt.
	 */
	protected abstract void subStep();

	/**
	 * Acceleration of the particle under its current force.
	 */
	protected Vector3D acceleration(Particle p) {
		return p.force.multiply(1 / mass(p));
	}

	/**
	 * Clear the forces and apply them again at the current state. An
	 * evaluation that is not recorded is made with getCurrentT() = -1.
	 */
	protected void computeForces(boolean record) {
		int t = currentT;
		if (!record) {
			currentT = -1;
		}
		s.clearForces();
		s.applyForces();
		currentT = t;
	}

	/**
	 * Index of the current sub-step, from 0 to getTsubDivision() - 1.
	 */
	public int getCurrentT() {
		return currentT;
	}

	/**
	 * Number of sub-steps in one frame.
	 */
	public int getTsubDivision() {
		return tSubdivision;
	}

	/**
	 * The mass that turns force into acceleration.
	 */
	protected float mass(Particle p) {
		return p.mass;
	}

	/**
	 * Turn the particle over dt: H += M dt, w = H / I, and the orientation
	 * rotates by w dt.
	 */
	protected void rotate(Particle p) {
		p.angularMomentum.add(p.moment.multiply(dt));
		p.angularVelocity.set(p.angularMomentum.multiply(1 / p.rotInertia));
		p.updateOrientation(p.angularVelocity, dt);
	}

	/**
	 * Set the number of sub-steps in one frame, rounded to a whole number.
	 */
	public void setTSub(float tSubdivision) {
		this.tSubdivision = Math.max(1, Math.round(tSubdivision));
	}
}
