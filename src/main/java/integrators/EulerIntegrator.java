package integrators;

import physics.Particle;
import physics.ParticleSystem;

/**
 * Explicit Euler: x += v dt with the old velocity, then v += a dt.
 */

public class EulerIntegrator extends Integrator {

	public EulerIntegrator(ParticleSystem s, float tSubdivision) {
		super(s, tSubdivision);
	}

	@Override
	protected void subStep() {
		computeForces(true);
		for (Particle p : s.particles) {
			// Position moves with the velocity of the previous substep; updating velocity first
			// would turn this into semi-implicit Euler.
			p.position.add(p.velocity.multiply(dt));
			p.velocity.add(acceleration(p).multiply(dt));
			rotate(p);
		}
	}
}
