package sketch;

import static org.junit.Assert.*;
import static sketch.TestSketch.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import elements.LinearElement;
import physics.Particle;
import physics.ParticleSystem;
import physics.PointLoad;
import processing.core.PApplet;
import processing.event.MouseEvent;
import remixlab.dandelion.geom.Vec;
import solnoRel.State;

/** Drawing, supports, selection, moving and deleting, as a user clicks and drags them. */
public class DrawingTest {

	/** A press held for a frame (the program reads mousePressed while drawing), then release and click. */
	static void press(MainSketch s, int x, int y, int button) {
		hover(s, x, y);
		TestSketch.mouse(s, MouseEvent.PRESS, x, y, button);
		TestSketch.frames(s, 1);
		TestSketch.mouse(s, MouseEvent.RELEASE, x, y, button);
		TestSketch.mouse(s, MouseEvent.CLICK, x, y, button);
		// A frame after the click lets the program act on it before the caller checks.
		TestSketch.frames(s, 1);
	}

	static void tap(MainSketch s, float x, float y, int button) {
		int[] q = at(s, x, y);
		press(s, q[0], q[1], button);
	}

	/** Drags a toolbox state of the DRAW tab onto the model point (x, y). */
	static void put(MainSketch s, String dropdown, String state, float x, float y) {
		open(s, 0);
		State st = s.gui.getDropdown(dropdown).getState(state);
		int[] q = at(s, x, y);
		// The +25 offset aims inside the tool icon, away from its edges.
		drag(s, st.x + 25, st.y + 25, q[0], q[1], 0);
		TestSketch.frames(s, 1);
	}

	/** A click adds one node or support on the grid point under the pixel. */
	@Test
	public void nodeToolsAddANodeOnTheGridPointUnderTheClick() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		// 1000 model units are 100 grid steps of 10, so this gives the pixel width of one step.
		float step = (at(s, 1000, 0)[0] - at(s, 0, 0)[0]) / 100f; // pixels per grid step of 10
		String[] tools = { "node", "pin", "roller", "encastre" };
		for (int k = 0; k < 4; k++) {
			pick(s, 0, "nodes", tools[k]);
			assertTrue(s.gui.getDropdown("drawingplane").isActive("grid"));
			// Offsets of 83 and 37 pixels are not whole grid steps, so each click has to be
			// snapped.
			int x = 700 + 83 * k, y = 300 + 37 * k;
			click(s, x, y);
			// The starting model has 4 nodes, and each tool adds exactly one.
			assertEquals(5 + k, ps.getNumberOfParticles());
			Vec p = ps.getParticle(4 + k).position.toVec();
			assertEquals(0, p.z(), 1e-3f); // on the drawing plane
			// An IEEEremainder near 0 means a multiple of 10, for negative coordinates as well.
			assertEquals(0, Math.IEEEremainder(p.x(), 10), 1e-3f);
			assertEquals(0, Math.IEEEremainder(p.y(), 10), 1e-3f);
			Vec v = s.gui.mainScene.camera().projectedCoordinatesOf(p);
			// The snapped point projects back to within one grid step of the clicked pixel.
			assertTrue(Math.hypot(v.x() - x, v.y() - y) < step);
		}
		assertTrue(ps.getParticle(4).isFree());
		assertTrue(ps.getParticle(5).isPinned());
		Particle roller = ps.getParticle(6);
		assertTrue(roller.isOnRollerX() && roller.isOnRollerZ() && !roller.isOnRollerY());
		assertTrue(ps.getParticle(7).isFullyConstrained());
	}

	/** A polyline from node 1, cut to the element length; right clicks end it, then drop the tool. */
	@Test
	public void elementToolDrawsSubdividedPolylinesUntilRightClick() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		slide(s, 0, "element_length", 20);
		float len = s.gui.getSliderValue("element_length");
		// A length between 67 and 133 cuts a 200 run into 2 pieces of 100.
		assertTrue(len > 67 && len < 133); // 200 splits in 2
		pick(s, 0, "elements", "cable");
		tap(s, -200, -300, PApplet.LEFT); // on node 1
		tap(s, -400, -300, PApplet.LEFT);
		tap(s, -400, -100, PApplet.LEFT);
		press(s, 900, 650, PApplet.RIGHT);
		// Each 200 run becomes 2 elements and 2 new nodes, so the two runs add 4 of each.
		assertEquals(4 + 4, ps.getNumberOfParticles());
		assertEquals(3 + 4, ps.getNumberOfLinearElements());
		Particle p = ps.getParticle(1);
		// The new elements are 3 to 6, chained end to end from node 1.
		for (int k = 3; k < 7; k++) {
			LinearElement e = ps.getLinearElement(k);
			assertEquals("cable", e.type);
			assertSame(p, e.getOneEnd());
			assertEquals(100, e.restLength, 1e-3f);
			p = e.getTheOtherEnd();
		}
		assertEquals(0, p.position.distanceTo(-400, -100, 0), 1e-3f);
		// Node 1 now holds the column, the beam and the first cable.
		assertEquals(3, ps.getParticle(1).nElementsAttached);
		tap(s, 300, -100, PApplet.LEFT);
		press(s, 900, 650, PApplet.RIGHT); // a lone first point is taken back
		assertEquals(8, ps.getNumberOfParticles());
		assertEquals("cable", s.gui.getDropdown("elements").getStateId());
		press(s, 900, 650, PApplet.RIGHT);
		// A second right click, with no polyline open, drops the tool, and its id then reads
		// "null".
		assertEquals("null", s.gui.getDropdown("elements").getStateId());
	}

	/** Edof circles release and fix an end rotation at the joint; supports dropped on nodes; roller arrows. */
	@Test
	public void toolboxDropsSetEndReleasesAndSupports() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		LinearElement column = ps.getLinearElement(0), beam = ps.getLinearElement(1);
		put(s, "elements", "edof", 0, -300);
		int[] q = at(s, -200, -300); // node 1; its end circle, off both elements:
		press(s, q[0] - 2, q[1] - 2, PApplet.LEFT);
		// Both element ends meeting at node 1 are released: end 0 of the beam and end 1 of the
		// column.
		assertEquals("[0, 1, 1]", Arrays.toString(beam.eDof0));
		assertEquals("[0, 1, 1]", Arrays.toString(column.eDof1));
		press(s, q[0] - 2, q[1] - 2, PApplet.RIGHT);
		assertEquals("[1, 1, 1]", Arrays.toString(beam.eDof0));
		assertEquals("[1, 1, 1]", Arrays.toString(column.eDof1));

		put(s, "nodes", "pin", -200, 0);
		assertTrue(ps.getParticle(0).isPinned());
		// Dropping a support clears the nodes tool and the selection.
		assertEquals("null", s.gui.getDropdown("nodes").getStateId());
		assertTrue(ps.selectedParticles.isEmpty());

		// Zoom in: at first the arrows lie within the pick square of their node.
		hover(s, 900, 300);
		s.postEvent(new MouseEvent(null, 0, MouseEvent.WHEEL, 0, 900, 300, 0, -10));
		TestSketch.frames(s, 1);
		put(s, "nodes", "roller", 200, -300);
		Particle p = ps.getParticle(2);
		assertTrue(p.isFree()); // until an arrow is picked
		// Taps 20 units right of the node and 20 above it pick the x and y arrows; a right tap
		// releases one.
		tap(s, 220, -300, PApplet.LEFT);
		assertTrue(p.isOnRollerX() && !p.isOnRollerY() && !p.isOnRollerZ());
		tap(s, 200, -320, PApplet.LEFT);
		assertTrue(p.isOnRollerX() && p.isOnRollerY());
		tap(s, 220, -300, PApplet.RIGHT);
		assertTrue(!p.isOnRollerX() && p.isOnRollerY() && !p.isOnRollerZ());
		assertEquals(0, p.dofTran.x + p.dofTran.z, 0);
	}

	/** A box selects exactly the nodes and elements inside; the delete icon removes them. */
	@Test
	public void boxSelectsExactlyWhatIsInsideAndDeleteRemovesIt() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		pick(s, 0, "tools", "select");
		int[] a = at(s, -250, -350), b = at(s, 250, -250);
		// Two clicks set opposite corners of the box, which holds nodes 1 and 2 and only the beam.
		click(s, a[0], a[1]);
		click(s, b[0], b[1]);
		assertEquals(new HashSet<Object>(Arrays.asList(ps.getParticle(1), ps.getParticle(2))),
				new HashSet<Object>(ps.selectedParticles.values()));
		LinearElement beam = ps.getLinearElement(1);
		assertEquals(Arrays.asList(beam), new ArrayList<Object>(ps.selectedElements.values()));
		pick(s, 0, "tools", "delete");
		assertFalse(ps.linearElements.contains(beam));
		assertEquals(2, ps.getNumberOfLinearElements());
		assertEquals(4, ps.getNumberOfParticles()); // the columns keep their free ends
		assertEquals("select", s.gui.getDropdown("tools").getStateId());
	}

	/** A type applies to the selection left after a right click takes one element out, or after a node button cleared it. */
	@Test
	public void typeAppliesToWhatIsLeftSelected() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		LinearElement column = ps.getLinearElement(0), beam = ps.getLinearElement(1), other = ps.getLinearElement(2);
		pick(s, 0, "tools", "select");
		tap(s, -200, -150, PApplet.LEFT);
		tap(s, 0, -300, PApplet.LEFT);
		tap(s, -200, -150, PApplet.RIGHT); // the column leaves the selection
		assertEquals(Arrays.asList(beam), new ArrayList<Object>(ps.selectedElements.values()));
		pick(s, 0, "elements", "cable");
		assertEquals("beam", column.type);
		assertEquals("cable", beam.type);
		assertEquals("select", s.gui.getDropdown("tools").getStateId());

		tap(s, -200, -150, PApplet.LEFT);
		tap(s, 0, -300, PApplet.LEFT);
		pick(s, 0, "nodes", "node"); // clears the selection
		pick(s, 0, "nodes", "node");
		pick(s, 0, "tools", "select");
		tap(s, 200, -150, PApplet.LEFT);
		pick(s, 0, "elements", "bar");
		assertEquals("bar", other.type);
		assertEquals("beam", column.type);
	}

	/** With ortho on, the node tool snaps to the last node, and draws the first node of an empty model. */
	@Test
	public void orthoNodeToolOnAnEmptyModel() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		pick(s, 0, "tools", "select");
		int[] a = at(s, -300, -400), b = at(s, 300, 50);
		for (int k = 0; k < 2; k++) { // the elements, then the nodes they leave
			click(s, a[0], a[1]);
			click(s, b[0], b[1]);
			pick(s, 0, "tools", "delete");
		}
		assertEquals(0, ps.getNumberOfParticles());
		pick(s, 0, "drawingplane", "ortho");
		pick(s, 0, "nodes", "node");
		click(s, 800, 300);
		click(s, 900, 330);
		assertEquals(2, ps.getNumberOfParticles());
		// Ortho puts the second node level with the first, even though the clicks differ by 30
		// pixels in y.
		assertEquals(ps.getParticle(0).position.y, ps.getParticle(1).position.y, 1e-3f);
	}

	/** Move drags a node and its elements take the new length as rest length. */
	@Test
	public void moveToolDragsANode() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		pick(s, 0, "tools", "move");
		int[] a = at(s, -200, -300), b = at(s, -100, -400);
		drag(s, a[0], a[1], b[0], b[1], 2);
		Particle p = ps.getParticle(1);
		// A two-step drag lands within 3 units of the target.
		assertEquals(0, p.position.distanceTo(-100, -400, 0), 3);
		// Moving one node leaves the column's other end in place.
		assertEquals(0, ps.getParticle(0).position.distanceTo(-200, 0, 0), 0);
		LinearElement column = ps.getLinearElement(0);
		assertEquals(column.getCurrentLength(), column.restLength, 1e-3f);
		// From (-200, 0) to (-100, -400) the column is about 412 long, so its rest length grows
		// past 400.
		assertTrue(column.restLength > 400);
	}

	/** Delete by click (an element, a support, a joint) and by dragging the delete icon across elements. */
	@Test
	public void deleteByClickAndByDraggingTheIcon() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		LinearElement beam = ps.getLinearElement(1), column = ps.getLinearElement(2);
		pick(s, 0, "tools", "delete");
		tap(s, -200, -150, PApplet.LEFT); // column 0-1, and its lone support with it
		assertEquals(Arrays.asList(beam, column), ps.linearElements);
		assertEquals(3, ps.getNumberOfParticles());
		tap(s, 200, 0, PApplet.LEFT); // the support under column 2-3 is taken away
		Particle foot = column.getTheOtherEnd();
		assertTrue(foot.isFree() && ps.particles.contains(foot));
		tap(s, 200, -300, PApplet.LEFT); // the joint splits: one node per element end
		assertEquals(4, ps.getNumberOfParticles());
		assertNotSame(beam.getTheOtherEnd(), column.getOneEnd());
		assertTrue(ps.particles.containsAll(Arrays.asList(beam.getTheOtherEnd(), column.getOneEnd())));

		s = start();
		ps = s.particleSystem;
		State d = s.gui.getDropdown("tools").getState("delete");
		int[] a = at(s, 0, -300), b = at(s, 200, -150);
		hover(s, d.x + 25, d.y + 25);
		TestSketch.mouse(s, MouseEvent.PRESS, d.x + 25, d.y + 25, PApplet.LEFT);
		for (int k = 1; k <= 8; k++) {
			// Steps 1 to 4 go from the icon to the beam and steps 5 to 8 from the beam to column
			// 2-3; integer division keeps the pixels whole.
			int x = k <= 4 ? d.x + 25 + (a[0] - d.x - 25) * k / 4 : a[0] + (b[0] - a[0]) * (k - 4) / 4;
			int y = k <= 4 ? d.y + 25 + (a[1] - d.y - 25) * k / 4 : a[1] + (b[1] - a[1]) * (k - 4) / 4;
			TestSketch.mouse(s, MouseEvent.DRAG, x, y, PApplet.LEFT);
			TestSketch.frames(s, 1);
		}
		TestSketch.mouse(s, MouseEvent.RELEASE, b[0], b[1], PApplet.LEFT);
		// Only column 0-1, which the path does not cross, is left, and the tool is dropped.
		assertEquals(Arrays.asList(ps.getLinearElement(0)), ps.linearElements);
		assertEquals("null", s.gui.getDropdown("tools").getStateId());
	}

	/** Dragging a point-load handle sets the load's direction and magnitude; delete removes the load. */
	@Test
	public void pointLoadHandleDragSetsDirectionAndMagnitude() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		pick(s, 1, "loads", "point_load");
		tap(s, 200, -300, PApplet.LEFT); // node 2
		PointLoad load = ps.pointLoads.get(0);
		assertEquals(1, load.getMagnitude(), 1e-3f);
		click(s, 900, 650); // presses rebuild the pick pool with the handles before the nodes
		int[] a = at(s, 200, -300), b = at(s, 260, -380);
		drag(s, a[0], a[1], b[0], b[1], 1);
		// The handle moves by (60, -80), which is 100 long, so the direction is (0.6, -0.8) and
		// the magnitude 100.
		assertEquals(0.6f, load.getDirection().x, 0.02f);
		assertEquals(-0.8f, load.getDirection().y, 0.02f);
		assertEquals(100, load.getMagnitude(), 2);
		// totalForce is the magnitude times 0.01, so 100 gives 1.
		assertEquals(load.getMagnitude() * 0.1f * 0.1f, load.totalForce, 1e-4f);
		// Dragging the handle never moves the node.
		assertEquals(0, ps.getParticle(2).position.distanceTo(200, -300, 0), 0);

		pick(s, 0, "tools", "select");
		a = at(s, 200, -420); // corners off the handle (a click on it would not start a box)
		b = at(s, 320, -340);
		click(s, a[0], a[1]);
		click(s, b[0], b[1]);
		// The box catches the load but neither the node nor an element.
		assertEquals(Arrays.asList(load), ps.selectedPointLoads);
		pick(s, 0, "tools", "delete");
		assertTrue(ps.pointLoads.isEmpty());
	}
}
