package integrators;

import physics.Particle;
import physics.ParticleSystem;

/**
 * Semi-implicit (symplectic) Euler: v += a dt, then x += v dt with the new
 * velocity.
 */

public class SymplecticEulerIntegrator extends Integrator {

	public SymplecticEulerIntegrator(ParticleSystem s, float tSubdivision) {
		super(s, tSubdivision);
	}

	@Override
	protected void subStep() {
		computeForces(true);
		for (Particle p : s.particles) {
			p.velocity.add(acceleration(p).multiply(dt));
			p.position.add(p.velocity.multiply(dt));
			rotate(p);
		}
	}
}
