/*
 * Checks the model a fresh sketch starts with: four particles chained in order by three beams, the
 * two end particles fully constrained at y 0 and the middle two at y -300; after three more frames
 * the system must not be unstable and the navigator must exist.
 */
package sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import elements.LinearElement;

import physics.Particle;
import physics.ParticleSystem;

import org.junit.Test;

public class StartTest {

	/** The GUI and the default model, a portal frame of three beams on two encastre supports. */
	@Test
	public void startsWithTheDefaultPortalFrame() {
		MainSketch s = TestSketch.start();
		ParticleSystem ps = s.particleSystem;
		assertEquals(4, ps.getNumberOfParticles());
		assertEquals(3, ps.getNumberOfLinearElements());
		for (int k = 0; k < 3; k++) {
			LinearElement e = ps.getLinearElement(k);
			assertEquals("beam", e.type);
			// Element k joins particle k to particle k + 1, so the beams run 0-1-2-3 without a
			// gap.
			assertEquals(k, ps.particleIndex.getKey(e.getOneEnd()));
			assertEquals(k + 1, ps.particleIndex.getKey(e.getTheOtherEnd()));
		}
		for (int k = 0; k < 4; k++) {
			Particle p = ps.getParticle(k);
			boolean support = k == 0 || k == 3;
			assertEquals(support, p.fullyConstrained);
			assertEquals(support ? 0 : -300, p.position.y, 1e-3);
		}
		// The columns stand upright, above the floor:
		assertEquals(ps.getParticle(0).position.x, ps.getParticle(1).position.x, 1e-3);

		// The unstable flag is read only after three frames have gone through the sketch's draw
		// cycle.
		TestSketch.frames(s, 3);
		assertFalse(ps.unstable);
		assertTrue(s.gui.mainScene.navigator != null);
	}
}
