package integrators;

import geometry.Vector3D;

import java.util.ArrayList;

import physics.Particle;
import physics.ParticleSystem;

/**
 * Velocity Verlet: x += v dt + a dt^2 / 2, the forces at the new positions
 * give aNew, then v += (a + aNew) dt / 2. The accelerations are evaluated
 * afresh at the start of each frame, as the state may have been reset in
 * between.
 */

public class VelocityVerlet extends Integrator {
	private Vector3D[]	acceleration;

	public VelocityVerlet(ParticleSystem s, float tSubdivision) {
		super(s, tSubdivision);
	}

	@Override
	protected void subStep() {
		ArrayList<Particle> particles = s.particles;
		if (getCurrentT() == 0) {
			computeForces(false);
			acceleration = new Vector3D[particles.size()];
			for (int i = 0; i < particles.size(); i++) {
				acceleration[i] = acceleration(particles.get(i));
			}
		}
		for (int i = 0; i < particles.size(); i++) {
			Particle p = particles.get(i);
			p.position.add(p.velocity.multiply(dt));
			p.position.add(acceleration[i].multiply(0.5f * dt * dt));
		}
		computeForces(true);
		for (int i = 0; i < particles.size(); i++) {
			Particle p = particles.get(i);
			Vector3D a = acceleration(p);
			p.velocity.add(a.addTo(acceleration[i]).multiply(0.5f * dt));
			acceleration[i] = a;
			rotate(p);
		}
	}
}
