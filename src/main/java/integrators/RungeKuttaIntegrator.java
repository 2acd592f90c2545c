package integrators;

import geometry.Vector3D;

import java.util.ArrayList;

import physics.Particle;
import physics.ParticleSystem;

/**
 * Classic fourth-order Runge-Kutta on positions and velocities, with four
 * force evaluations per sub-step. The first, at the actual state, is the
 * recorded one.
 */

public class RungeKuttaIntegrator extends Integrator {

	public RungeKuttaIntegrator(ParticleSystem s) {
		super(s, s.minTSubdivision);
	}

	@Override
	protected void subStep() {
		ArrayList<Particle> particles = s.particles;
		int n = particles.size();
		Vector3D[] x0 = new Vector3D[n];
		Vector3D[] v0 = new Vector3D[n];
		Vector3D[] dx = new Vector3D[n];
		Vector3D[] dv = new Vector3D[n];
		for (int i = 0; i < n; i++) {
			Particle p = particles.get(i);
			x0[i] = new Vector3D(p.position);
			v0[i] = new Vector3D(p.velocity);
			dx[i] = new Vector3D();
			dv[i] = new Vector3D();
		}

		// stage k is evaluated at the state offset[k - 1] along stage k - 1
		float[] weight = { 1, 2, 2, 1 };
		float[] offset = { 0.5f * dt, 0.5f * dt, dt };
		for (int k = 0; k < 4; k++) {
			computeForces(k == 0);
			for (int i = 0; i < n; i++) {
				Particle p = particles.get(i);
				Vector3D kx = new Vector3D(p.velocity);
				Vector3D kv = acceleration(p);
				dx[i].add(kx.multiply(weight[k]));
				dv[i].add(kv.multiply(weight[k]));
				if (k < 3) {
					p.position.set(x0[i].addTo(kx.multiply(offset[k])));
					p.velocity.set(v0[i].addTo(kv.multiply(offset[k])));
				}
			}
		}

		for (int i = 0; i < n; i++) {
			Particle p = particles.get(i);
			p.position.set(x0[i].addTo(dx[i].multiply(dt / 6)));
			p.velocity.set(v0[i].addTo(dv[i].multiply(dt / 6)));
			rotate(p);
		}
	}
}
