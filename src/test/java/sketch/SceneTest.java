package sketch;

import static org.junit.Assert.*;
import static sketch.TestSketch.*;

import org.junit.Test;

import physics.Particle;
import physics.ParticleSystem;
import processing.core.PApplet;
import processing.event.MouseEvent;
import remixlab.dandelion.geom.Vec;
import solnoRel.Slider;

/** The drawing plane, the view and the resets, driven from the DRAW toolbar and the navigator. */
public class SceneTest {

	static Particle last(MainSketch s) {
		return s.particleSystem.getParticle(s.particleSystem.getNumberOfParticles() - 1);
	}

	static Vec planeNormal(MainSketch s) {
		// The plane's normal is its frame's y axis, which starts as (0, 1, 0).
		return s.gui.mainScene.navigator.drawingPlaneFrame.yAxis();
	}

	static void assertDefaultView(MainSketch s) {
		Vec eye = s.gui.mainScene.camera().position(), x = s.gui.mainScene.camera().frame().xAxis();
		// This is the default view: eye at (0, -300, 1400), looking with the camera's x axis along
		// +x.
		assertEquals(0, eye.distance(new Vec(0, -300, 1400)), 0.01f);
		assertEquals(0, x.distance(new Vec(1, 0, 0)), 1e-4f);
	}

	/** The slider shifts the plane new nodes land on, the up arrow lays it flat, 3 picked nodes set it. */
	@Test
	public void drawingPlaneMovesTurnsAndFollowsThreeNodes() {
		MainSketch s = start();
		pick(s, 0, "nodes", "node");
		slide(s, 0, "translate_drawing_plane", 90);
		float t = s.gui.getSliderValue("translate_drawing_plane");
		assertTrue(t > 100);
		click(s, 800, 300);
		// A positive slider value moves the plane toward -z.
		assertEquals(-t, last(s).position.z, 1e-3f);

		click(s, (int) s.gui.arrowUpPos.x, (int) s.gui.arrowUpPos.y);
		// 4 default nodes plus the one placed before. The click on the arrow adds none.
		assertEquals(5, s.particleSystem.getNumberOfParticles()); // nothing drawn under the navigator
		click(s, 700, 650);
		assertEquals(0, last(s).position.y, 1e-3f); // on the floor
		assertTrue(last(s).position.z > 100);

		pick(s, 0, "drawingplane", "3-point_plane");
		// Nodes 0, 1 and 2 of the default frame lie at z = 0 and are picked where they appear on
		// screen.
		for (int k = 0; k < 3; k++) {
			Vec p = s.particleSystem.getParticle(k).position.toVec();
			int[] q = at(s, p.x(), p.y());
			click(s, q[0], q[1]);
		}
		TestSketch.frames(s, 1);
		assertEquals(1, Math.abs(planeNormal(s).z()), 1e-4f);
		// The origin is the centroid of the three nodes. ((-200 - 200 + 200) / 3, (0 - 300 - 300)
		// / 3) gives (-200/3, -200).
		assertEquals(0, s.gui.mainScene.navigator.drawingPlaneFrame.position().distance(new Vec(-200 / 3f, -200, 0)), 1e-3f);
		click(s, 850, 250);
		assertEquals(7, s.particleSystem.getNumberOfParticles());
		assertEquals(0, last(s).position.z, 1e-3f);
	}

	/** The plane follows the translate slider dragged in equal steps, frame by frame. */
	@Test
	public void drawingPlaneFollowsTheSliderStepByStep() {
		MainSketch s = start();
		Slider sl = s.gui.getSlider("translate_drawing_plane");
		hover(s, sl.x + 75, sl.y);
		TestSketch.mouse(s, MouseEvent.PRESS, sl.x + 75, sl.y, PApplet.LEFT);
		for (int k = 1; k <= 2; k++) {
			// 3 pixels make one step of 100, so 6 pixels give 200.
			TestSketch.mouse(s, MouseEvent.DRAG, sl.x + 75 + 3 * k, sl.y, PApplet.LEFT); // steps of 100
			TestSketch.frames(s, 1);
		}
		TestSketch.mouse(s, MouseEvent.RELEASE, sl.x + 81, sl.y, PApplet.LEFT);
		TestSketch.frames(s, 2);
		assertEquals(200, s.gui.getSliderValue("translate_drawing_plane"), 0);
		// The plane sits at z = -(slider value).
		assertEquals(-200, s.gui.mainScene.navigator.drawingPlaneFrame.position().z(), 1e-3f);
	}

	/** Ortho snap keeps each new point of a polyline in line with the last one. */
	@Test
	public void orthoSnapsToTheLastPoint() {
		MainSketch s = start();
		pick(s, 0, "drawingplane", "ortho");
		pick(s, 0, "elements", "beam");
		click(s, 800, 300);
		Vec a = s.draw.p1.position.toVec();
		click(s, 900, 330); // mostly to the right
		Vec b = s.draw.p1.position.toVec();
		// A mostly horizontal move keeps y, and a mostly vertical move keeps x.
		assertEquals(a.y(), b.y(), 1e-3f);
		assertTrue(b.x() > a.x() + 150);
		click(s, 930, 450); // mostly down
		Vec c = s.draw.p1.position.toVec();
		assertEquals(b.x(), c.x(), 1e-3f);
		assertTrue(c.y() > b.y() + 150);
	}

	/** Plane view squares the camera to the drawing plane and holds it there while active. */
	@Test
	public void planeViewAlignsAndLocksTheCamera() {
		MainSketch s = start();
		// This drag orbits the camera, which turns its x axis away from +x.
		drag(s, 1000, 650, 900, 600, 0);
		assertTrue(s.gui.mainScene.camera().frame().xAxis().x() < 0.9f);
		pick(s, 0, "drawingplane", "plane_view");
		assertDefaultView(s);
		drag(s, 1000, 650, 900, 600, 0);
		assertDefaultView(s);
		pick(s, 0, "drawingplane", "plane_view"); // off
		drag(s, 1000, 650, 900, 600, 0);
		assertTrue(s.gui.mainScene.camera().frame().xAxis().x() < 0.9f);
	}

	/** Reset camera restores the view and drawing plane but keeps the model; reset restores the model. */
	@Test
	public void resetCameraAndResetModel() {
		MainSketch s = start();
		ParticleSystem ps = s.particleSystem;
		pick(s, 0, "nodes", "node");
		click(s, 800, 300);
		slide(s, 0, "translate_drawing_plane", 90);
		slide(s, 0, "element_length", 20);
		click(s, (int) s.gui.arrowUpPos.x, (int) s.gui.arrowUpPos.y);
		drag(s, 1000, 650, 900, 600, 0);
		pick(s, 0, "reset", "reset_camera");
		assertDefaultView(s);
		assertEquals(1, planeNormal(s).z(), 1e-4f);
		assertEquals(0, s.gui.mainScene.navigator.drawingPlaneFrame.position().magnitude(), 1e-3f);
		assertEquals(0, s.gui.getSliderValue("translate_drawing_plane"), 0);
		// Reset camera also clears the drawing-plane modes, such as plane_view and ortho.
		assertTrue(s.gui.getDropdown("drawingplane").activeStates.isEmpty());
		assertSame(ps, s.particleSystem);
		assertEquals(5, ps.getNumberOfParticles());

		drag(s, 1000, 650, 900, 600, 0);
		pick(s, 0, "reset", "reset");
		TestSketch.frames(s, 1);
		// Reset builds a new ParticleSystem, so references kept from before still point at the old
		// one.
		assertNotSame(ps, s.particleSystem);
		assertEquals(4, s.particleSystem.getNumberOfParticles());
		assertEquals(3, s.particleSystem.getNumberOfLinearElements());
		assertEquals(50, s.gui.getSliderValue("element_length"), 0);
		// The reset dropdown keeps no state once it has acted.
		assertEquals("null", s.gui.getDropdown("reset").getStateId());
		assertDefaultView(s);
	}
}
