package integrators;

import elements.LinearElement;

import physics.Particle;
import physics.ParticleSystem;

/**
 * Dynamic relaxation with kinetic damping (Barnes), integrated with Velocity
 * Verlet. Each node gets a fictitious mass dt^2 S / 2 from the axial
 * stiffness S of its elements (never less than its real mass), and all
 * velocities are zeroed when the total kinetic energy falls past a peak.
 */

public class VelocityVerletDR extends VelocityVerlet {
	private float	kineticEnergy;

	public VelocityVerletDR(ParticleSystem s) {
		super(s, s.minTSubdivision);
	}

	/**
	 * Also accumulate each node's share of the element axial stiffness.
	 */
	@Override
	protected void computeForces(boolean record) {
		super.computeForces(record);
		for (LinearElement e : s.linearElements) {
			float k = 0.5f * e.getStiffness() / e.getRestLength();
			e.getOneEnd().stiffness += k;
			e.getTheOtherEnd().stiffness += k;
		}
	}

	@Override
	protected float mass(Particle p) {
		return Math.max(p.mass, 0.5f * dt * dt * p.stiffness);
	}

	@Override
	protected void subStep() {
		super.subStep();
		float energy = 0;
		for (Particle p : s.particles) {
			energy += 0.5f * mass(p) * p.velocity.lengthSquared();
		}
		if (energy < kineticEnergy) {
			for (Particle p : s.particles) {
				p.velocity.clear();
			}
			energy = 0;
		}
		kineticEnergy = energy;
	}
}
