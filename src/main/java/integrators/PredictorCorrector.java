/*
 * Advances the particles by one sub-step of Heun's method. It saves each particle's start
 * position, velocity and acceleration and moves it by an explicit Euler step. It then evaluates
 * the forces again at that predicted state and resets velocity, then position, from averaged
 * slopes. Only the first force evaluation is recorded, and rotation follows the corrected
 * translation.
 */
package integrators;

import geometry.Vector3D;

import java.util.ArrayList;

import physics.Particle;
import physics.ParticleSystem;

/**
 * Predictor-corrector (Heun): an explicit Euler prediction, then the
 * trapezoidal correction with the forces at the predicted state.
 */

public class PredictorCorrector extends Integrator {

	public PredictorCorrector(ParticleSystem s, float tSubdivision) {
		super(s, tSubdivision);
	}

	@Override
	protected void subStep() {
		ArrayList<Particle> particles = s.particles;
		int n = particles.size();
		Vector3D[] x0 = new Vector3D[n];
		Vector3D[] v0 = new Vector3D[n];
		Vector3D[] a0 = new Vector3D[n];

		// predict
		computeForces(true);
		for (int i = 0; i < n; i++) {
			Particle p = particles.get(i);
			x0[i] = new Vector3D(p.position);
			v0[i] = new Vector3D(p.velocity);
			a0[i] = acceleration(p);
			p.position.add(v0[i].multiply(dt));
			p.velocity.add(a0[i].multiply(dt));
		}

		// correct
		computeForces(false);
		for (int i = 0; i < n; i++) {
			Particle p = particles.get(i);
			p.velocity.set(v0[i].addTo(a0[i].addTo(acceleration(p)).multiply(
					0.5f * dt)));
			// The corrected velocity set just above is averaged with v0 here, so velocity must be
			// updated before position.
			p.position.set(x0[i].addTo(v0[i].addTo(p.velocity).multiply(
					0.5f * dt)));
			rotate(p);
		}
	}
}
