package physics;

/**
 * Attraction between two particles, after Traer physics: an inverse-square
 * pull k * ma * mb / d^2, with the distance d taken as no less than
 * minDistance. The particle system keeps its attractions but does not apply
 * them.
 */

public class Attraction {
	Particle	a;
	Particle	b;
	float		k;
	float		minDistance;

	public Attraction(Particle a, Particle b, float k, float minDistance) {
		this.a = a;
		this.b = b;
		this.k = k;
		this.minDistance = minDistance;
	}
}
