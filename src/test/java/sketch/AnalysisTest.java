/*
 * Each test builds the starting model with start(), drives the GUI through the shared TestSketch
 * helpers, runs whole frames, and then checks the ParticleSystem's particles, elements, loads and
 * reactions. at(s, x, y) turns a model point into the pixel where it is drawn, so clicks and drags
 * land on the nodes and elements seen on screen. Judging from the coordinates used, the model is a
 * frame of four nodes: supports at (-200, 0) and (200, 0), joints at (-200, -300) and (200, -300),
 * and elements 0 to 2 running column, beam, column. The y axis points down, so a load that sags
 * the model gives a positive y displacement.
 */
package sketch;

import static org.junit.Assert.*;
import static sketch.TestSketch.*;

import java.util.Arrays;

import org.junit.Test;

import elements.LinearElement;
import geometry.Vector3D;
import physics.Particle;
import physics.ParticleSystem;
import processing.core.PApplet;
import processing.event.MouseEvent;

/**
 * Loads, engines, load factors and properties (the data log is in LogDataTest) driven as a user does: toolbar
 * tabs, toolbox states and sliders are clicked where they are drawn, model
 * items are picked and dragged where they are seen.
 */
public class AnalysisTest {

	@Test
	public void gravityBringsTheModelToRestOnItsSupports() {
		MainSketch s = start();
		slide(s, 3, "damping", 15); // damping 1: the default rings for long
		pick(s, 1, "loads", "gravity");
		// Choosing the gravity load switches on the apply_loads engine by itself.
		assertTrue(s.gui.getDropdown("engine").isActive("apply_loads"));
		TestSketch.frames(s, 60);
		ParticleSystem ps = s.particleSystem;
		float weight = 0;
		for (Particle p : ps.particles) {
			weight += p.mass * ps.gravity.y;
			// Free nodes must have sagged and come to rest; supports must not have moved at all,
			// hence the zero tolerance.
			if (p.isFree()) {
				assertTrue(p.getDisplacement().y > 0.05f);
				assertEquals(0, p.velocity.length(), 0.01f);
			} else {
				assertEquals(0, p.getDisplacement().length(), 0);
			}
		}
		Vector3D r = reactions(ps);
		// Equilibrium: the support reactions must add up to the total weight, within 2 %, with no
		// horizontal part.
		assertEquals(weight, r.y, 0.02f * weight);
		assertEquals(0, r.x, 0.01f * weight);
		slide(s, 1, "gravity", 120); // load factor 1 to 3
		TestSketch.frames(s, 60);
		assertEquals(3 * weight, reactions(ps).y, 0.02f * weight);
	}

	@Test
	public void pointLoadAndUdlPushTheirNodesAndReachTheSupports() {
		MainSketch s = start();
		slide(s, 3, "damping", 15);
		ParticleSystem ps = s.particleSystem;
		pick(s, 1, "loads", "point_load");
		// Picking the point load arms a tool, and the next click on a node places the load there.
		int[] q = at(s, -200, -300);
		click(s, q[0], q[1]); // on node 1
		pick(s, 1, "loads", "udl");
		q = at(s, 0, -300);
		click(s, q[0], q[1]); // on beam 1-2
		assertEquals(1, ps.pointLoads.size());
		assertEquals(ps.getParticle(1), ps.pointLoads.get(0).getParticle());
		assertEquals(ps.getLinearElement(1), ps.udlLoads.get(0).element);
		slide(s, 1, "load_magnitude", 150); // 0.1 to 10
		pick(s, 1, "engine", "apply_loads");
		TestSketch.frames(s, 50);
		// totalForce is refreshed by each load's draw(), from the handle distance times the load
		// strength.
		float load = ps.pointLoads.get(0).totalForce + ps.udlLoads.get(0).totalForce;
		assertEquals(2, load, 0.1f);
		Vector3D d1 = ps.getParticle(1).getDisplacement(), d2 = ps.getParticle(2).getDisplacement();
		// PointLoad.apply pushes away from its handle, which starts straight above the node, so
		// node 1 moves down (+y) far more than sideways.
		assertTrue(d1.y > 1 && d1.y > 10 * Math.abs(d1.x) && d2.y > 0.3f);
		assertEquals(load, reactions(ps).y, 0.01f * load);
	}

	@Test
	public void cableTakesNoCompression() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		retype(s, "cable", -200, -150); // column 0-1
		LinearElement cable = ps.getLinearElement(0);
		assertTrue(cable.isCable);
		pick(s, 1, "loads", "gravity");
		TestSketch.frames(s, 20);
		Particle foot = ps.getParticle(0);
		// Gravity has shortened the cable by more than half a unit, yet the foot's net force is
		// its own weight alone, so the cable passed on no compression.
		assertTrue(cable.getCurrentLength() < cable.restLength - 0.5f);
		// the support under the cable carries only its own weight
		assertEquals(foot.mass * ps.gravity.y, foot.netForce.y, 1e-6f);
		assertEquals(0, foot.netForce.x, 1e-6f);
		// stretched, then slack again: a slack cable has no stress
		Particle top = ps.getParticle(1);
		// Moving the top node up by 20 lengthens the cable; moving it down by 40 leaves it shorter
		// than at the start, and then its stress must be exactly zero.
		top.position.y -= 20;
		cable.apply();
		assertTrue(cable.computeAxialStress() > 0);
		top.position.y += 40;
		cable.apply();
		assertEquals(0, cable.computeAxialStress(), 0);
	}

	/** A node or an element takes one load, whatever loads came and went before. */
	@Test
	public void loadsStayOneToANodeOrElementAfterRemovals() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		ps.makePointLoad(ps.getParticle(1), 1);
		ps.makePointLoad(ps.getParticle(2), 1);
		ps.removePointLoad(ps.getParticle(1)); // as deleting the node does
		ps.makePointLoad(ps.getParticle(3), 1);
		// makePointLoad returns null for a node that already carries a load, even after other
		// loads were removed and the list shifted.
		assertNull(ps.makePointLoad(ps.getParticle(2), 1));
		ps.removePointLoad(ps.getParticle(2));
		assertEquals(1, ps.pointLoads.size());
		assertSame(ps.getParticle(3), ps.pointLoads.get(0).getParticle());
		ps.makeUdlLoad(ps.getLinearElement(0), 1);
		ps.makeUdlLoad(ps.getLinearElement(1), 1);
		ps.removeUdlLoad(ps.getLinearElement(0));
		ps.makeUdlLoad(ps.getLinearElement(2), 1);
		assertNull(ps.makeUdlLoad(ps.getLinearElement(1), 1));
	}

	/** A released beam end drops that beam's moments at the joint, not those of the other elements there. */
	@Test
	public void releasedEndKeepsTheOtherElementsMomentsAtTheJoint() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		LinearElement column = ps.getLinearElement(0), beam = ps.getLinearElement(1);
		Particle joint = ps.getParticle(1);
		// A 0.01 rad turn of the joint about x makes the column bend, so it gives a moment at the
		// joint.
		float c = (float) Math.cos(0.01), sn = (float) Math.sin(0.01);
		joint.rotationMatrixf = new float[][] { { 1, 0, 0 }, { 0, c, -sn }, { 0, sn, c } }; // turned about x
		ps.clearForces();
		column.apply();
		float columnMoment = joint.moment.x;
		assertTrue(Math.abs(columnMoment) > 1e-3f);
		// The first entry of eDof0 is set to 0 to release the beam's rotation at that end; the
		// joint moment must then still equal the column's share alone.
		beam.eDof0 = new int[] { 0, 1, 1 };
		ps.clearForces();
		column.apply();
		beam.apply();
		assertEquals(columnMoment, joint.moment.x, 1e-6f);
	}

	@Test
	public void anElementAndACableBreakInTheSameStep() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		retype(s, "cable", 200, -150); // column 2-3
		LinearElement beam = ps.getLinearElement(1);
		ps.getLinearElement(0).setOriginalRestLength(300 / 1.25f); // strain 0.28: a quarter of the limit
		ps.getLinearElement(2).setOriginalRestLength(300 / 1.8f); // strain 1.12: half of the cable limit
		pick(s, 1, "engine", "apply_loads");
		// One frame is enough for both overstrained members to go, leaving only the beam.
		TestSketch.frames(s, 1);
		assertEquals(Arrays.asList(beam), ps.linearElements);
	}

	@Test
	public void mousePullStaysInThePlaneOnlyWithThe2dEngine() {
		MainSketch s = start();
		Particle p = s.particleSystem.getParticle(1);
		pick(s, 1, "loads", "pull");
		assertTrue(s.gui.getDropdown("engine").isActive("apply_loads"));
		// With the view turned, a screen drag has a depth component, so z stays at exactly 0 only
		// while the 2d engine is on.
		drag(s, 1000, 650, 900, 650, 0); // turns the view about the vertical
		pick(s, 1, "engine", "2d_engine");
		int[] q = at(s, -200, -300);
		drag(s, q[0], q[1], q[0] + 100, q[1] - 40, 10);
		assertTrue(p.getDisplacement().x > 20);
		assertEquals(0, p.position.z, 0);
		pick(s, 1, "engine", "2d_engine"); // off
		q = at(s, p.position.x, p.position.y);
		drag(s, q[0], q[1], q[0] + 100, q[1] - 40, 10);
		assertTrue(Math.abs(p.position.z) > 20);
	}

	@Test
	public void overstrainBreaksAnElementAndInstabilityResetsTheModel() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		LinearElement column = ps.getLinearElement(0);
		pick(s, 1, "loads", "pull");
		int[] q = at(s, -200, -300);
		// The pull breaks column 0, and its support, which no other element used, is deleted with
		// it.
		drag(s, q[0], q[1], q[0], q[1] - 300, 10); // node 1 pulled up
		assertFalse(ps.linearElements.contains(column));
		assertEquals(3, ps.getNumberOfParticles()); // its lone support went with it
		assertFalse(s.gui.alert.showAlert);
		slide(s, 1, "load_magnitude", 150); // the pull gets 100 times stiffer
		Particle p = ps.getParticle(1);
		q = at(s, p.position.x, p.position.y);
		hover(s, q[0], q[1]);
		TestSketch.mouse(s, MouseEvent.PRESS, q[0], q[1], PApplet.LEFT);
		TestSketch.mouse(s, MouseEvent.DRAG, q[0], q[1] - 300, PApplet.LEFT); // a jerk
		TestSketch.frames(s, 1);
		TestSketch.mouse(s, MouseEvent.RELEASE, q[0], q[1] - 300, PApplet.LEFT);
		// The jerk makes the step unstable: an alert shows and the system is replaced by a new one
		// rebuilt in the original form, with three elements and node 1 back at y = -300.
		assertTrue(s.gui.alert.showAlert);
		assertNotSame(ps, s.particleSystem);
		assertEquals(3, s.particleSystem.getNumberOfLinearElements());
		assertEquals(-300, s.particleSystem.getParticle(1).position.y, 0);
	}

	@Test
	public void relaxKeepsTheSupportsAndFreesTheStresses() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		retype(s, "actuator", 0, -300); // beam 1-2
		slide(s, 1, "actuation", 90); // 100 % to 110 %
		pick(s, 1, "engine", "apply_loads");
		TestSketch.frames(s, 30);
		Particle left = ps.getParticle(1);
		// Taken while the actuator still loads the frame, for comparison after relaxing.
		float stressed = ps.maxStress;
		assertTrue(left.position.x < -220); // the actuator pushes the columns apart
		pick(s, 1, "engine", "relax");
		TestSketch.frames(s, 40);
		pick(s, 1, "engine", "relax"); // off: the form found is the new rest state
		pick(s, 1, "engine", "apply_loads");
		TestSketch.frames(s, 10);
		// After relaxing, the found form becomes the rest state, so reapplying loads leaves less
		// than a tenth of the stress while the columns stay spread.
		assertTrue(ps.maxStress < stressed / 10);
		assertTrue(left.position.x < -220);
		// k takes 0 and then 3, the two supports, which must stay fixed at exactly (-200, 0) and
		// (200, 0).
		for (int k = 0; k < 4; k += 3) {
			Particle p = ps.getParticle(k);
			assertFalse(p.isFree());
			assertEquals(0, p.position.distanceTo(k == 0 ? -200 : 200, 0, 0), 0);
		}
	}

	@Test
	public void prestressShortensTheCables() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		retype(s, "cable", 0, -300); // beam 1-2
		LinearElement cable = ps.getLinearElement(1);
		slide(s, 1, "prestress", 17); // rest length 100 % to 90 %
		// Beam 1-2 is 400 long, and 90 % of that gives a rest length of 360.
		assertEquals(360, cable.restLength, 0.5f);
		pick(s, 1, "engine", "apply_loads");
		TestSketch.frames(s, 20);
		// The shortened cable pulls the two joints towards each other: node 1 moves to +x and node
		// 2 to -x.
		assertTrue(ps.getParticle(1).getDisplacement().x > 5);
		assertTrue(ps.getParticle(2).getDisplacement().x < -5);
	}

	@Test
	public void propertiesChangeTheSelectedElementsAndTheTimeStep() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		fold(s, 0, "drawingplane");
		fold(s, 0, "nodes");
		pick(s, 0, "tools", "select");
		int[] q = at(s, -200, -150);
		click(s, q[0], q[1]); // column 0-1
		LinearElement column = ps.getLinearElement(0), beam = ps.getLinearElement(1), other = ps.getLinearElement(2);
		slide(s, 3, "section_radius", 14);
		slide(s, 3, "elastic_modulus", 0);
		slide(s, 3, "time_step_subdivision", 75);
		float r = s.gui.getSliderValue("section_radius");
		assertEquals(r, column.getSecRadius(), 0);
		assertEquals(1, other.getSecRadius(), 0);
		// Node 1 weighs 0.01 plus half the mass of each element attached to it, the column and the
		// beam.
		assertEquals(0.01f + (column.mass + beam.mass) / 2, ps.getParticle(1).mass, 1e-4f);
		// The asserted ratio is the modulus ratio 1000 / 21000 times the area ratio r^2 / 1^2
		// against the untouched column of radius 1.
		assertEquals(1000 / 21000f * r * r, column.stiffness / other.stiffness, 0.01f);
		assertEquals(s.gui.getSliderValue("time_step_subdivision"), ps.integrator.getTsubDivision(), 0);
		pick(s, 1, "loads", "gravity");
		TestSketch.frames(s, 20);
		// The softer column lets node 1 sag more than three times as far as node 2.
		assertTrue(ps.getParticle(1).getDisplacement().y > 3 * ps.getParticle(2).getDisplacement().y);
	}
}
