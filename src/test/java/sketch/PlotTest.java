/*
 * Drives the sketch through TestSketch's user actions, records one frame on a GuiTest.Canvas and
 * compares the recorded texts and line colours with the values held by the particle system and its
 * elements. The first test loads the frame by gravity and checks reactions and axial stress, then
 * switches the legend to von Mises and back. The second test keeps pulling a node with the mouse
 * and checks displacement text, the grey undeformed shape, and the shear and moment texts and plot
 * points.
 */
package sketch;

import static org.junit.Assert.*;
import static sketch.TestSketch.*;

import org.junit.Test;

import elements.LinearElement;
import geometry.Vector3D;
import physics.Particle;
import processing.core.PApplet;
import processing.event.MouseEvent;
import solnoRel.Legend;

/** The plots, seen in what they draw (GuiTest.Canvas) and in the values they compute. */
public class PlotTest {

	/**
	 * Builds the expected on-screen text for one value, e.g. f("%.0fN", 12.4f) gives "12N".
	 */
	static String f(String format, float v) {
		return String.format(format, v);
	}

	/** The colour element e was drawn with in the recorded frame. */
	static int colour(GuiTest.Canvas c, LinearElement e) {
		// Each recorded line is {stroke colour, x1, y1, z1, x2, y2, z2}; the match uses exact
		// float equality on the first end's x and y and the other end's y only, and the first
		// match wins.
		for (float[] l : c.lines) {
			if (l[1] == e.getOneEnd().position.x && l[2] == e.getOneEnd().position.y && l[5] == e.getTheOtherEnd().position.y) {
				return (int) l[0];
			}
		}
		throw new AssertionError("not drawn");
	}

	/** Reactions and axial stress (colour, text) under gravity; the legend switches to von Mises and back. */
	@Test
	public void reactionsAndStressesInAxialAndVonMisesFromTheLegend() {
		GuiTest.Canvas c = new GuiTest.Canvas();
		MainSketch s = start(c);
		slide(s, 1, "gravity", 150); // factor 5
		pick(s, 1, "loads", "gravity");
		pick(s, 2, "plottext", "show_plot_text");
		pick(s, 2, "forces&deflection", "reactions");
		pick(s, 2, "forces&deflection", "stress");
		TestSketch.frames(s, 60); // the legend opens
		c.frame(s);
		// k is 0, then 3, so only particles 0 and 3 are checked.
		for (int k = 0; k < 4; k += 3) {
			Vector3D r = s.particleSystem.getParticle(k).netForce;
			assertTrue(r.y > 0.2f);
			assertTrue(c.texts.contains(f("%.1fkN", r.y)));
			assertTrue(c.texts.contains(f("%.1fkN", r.x)));
		}
		LinearElement column = s.particleSystem.getLinearElement(0);
		assertTrue(column.stress < 0); // compression
		assertTrue(c.texts.contains(f("%.1fMPa", column.stress)));
		assertTrue(c.texts.contains("COMPRESSION"));
		// In the ARGB int the low byte is blue and bits 16 to 23 are red, so this asks for strong
		// blue and little red.
		int blue = colour(c, column); // the compression end of the scale
		assertTrue((blue & 255) > 200 && (blue >> 16 & 255) < 50);

		Legend legend = s.gui.legend;
		click(s, legend.x + legend.w - 50, legend.y + 9 * legend.buffer - 4); // VON MISES
		TestSketch.frames(s, 1);
		c.frame(s);
		assertTrue(legend.showVonMises);
		assertTrue(c.texts.contains("MAX"));
		// A von Mises stress is never negative, so the sign shows which plot is active.
		assertTrue(column.stress > 0);
		assertTrue(c.texts.contains(f("%.1fMPa", column.stress)));
		assertNotEquals(blue, colour(c, column));
		click(s, legend.x + legend.w - 20, legend.y + 5); // hiding the legend goes back to axial
		TestSketch.frames(s, 2);
		assertFalse(legend.showVonMises);
		assertTrue(column.stress < 0);
	}

	/** A sideways pull: displacement text, the undeformed shape where the frame stood, shear and moment x/y. */
	@Test
	public void displacementsUndeformedShapeShearAndMomentsOfAPulledFrame() {
		GuiTest.Canvas c = new GuiTest.Canvas();
		MainSketch s = start(c);
		slide(s, 3, "damping", 15);
		pick(s, 1, "loads", "pull");
		pick(s, 2, "plottext", "show_plot_text");
		pick(s, 2, "forces&deflection", "undeformed_shape");
		fold(s, 2, "plottext");
		fold(s, 2, "forces&deflection");
		pick(s, 2, "shear", "shear-x");
		pick(s, 2, "shear", "shear-y");
		pick(s, 2, "moment", "moment-x");
		pick(s, 2, "moment", "moment-y");
		slide(s, 2, "moment_plot_scale", 150); // scale 10
		int[] q = at(s, -200, -300);
		// The press and drag are never released, so the pull goes on through the 40 frames that
		// follow.
		hover(s, q[0], q[1]);
		TestSketch.mouse(s, MouseEvent.PRESS, q[0], q[1], PApplet.LEFT);
		TestSketch.mouse(s, MouseEvent.DRAG, q[0] + 40, q[1], PApplet.LEFT);
		TestSketch.frames(s, 40);
		c.frame(s);
		Particle top = s.particleSystem.getParticle(1);
		Vector3D d = top.getDisplacement();
		assertTrue(d.x > 20);
		assertTrue(c.texts.contains(String.format("(%.0f,%.0f,%.0f)", d.x, d.y, d.z)));
		int grey = 0;
		for (float[] l : c.lines) {
			// Counts lines stroked in this opaque grey; three are expected below.
			if ((int) l[0] == 0xffdcdcdc) {
				grey++;
				if (l[1] == -200) { // the left column, where it stood
					// The column runs from y -300 to 0 but its grey line is 4 shorter at each end,
					// from -4 to -296.
					assertArrayEquals(new float[] { -200, -4, 0, -200, -296, 0 }, new float[] { l[1], l[2], l[3], l[4], l[5], l[6] }, 1e-3f);
				}
			}
		}
		assertEquals(3, grey);
		for (LinearElement e : s.particleSystem.linearElements) {
			assertTrue(Math.abs(e.EndShearForceX[0]) > 0.01f);
			// The shear is scaled by 1e3 for the N text, e.g. 0.0123 becomes "12N".
			assertTrue(c.texts.contains(f("%.0fN", e.EndShearForceX[0] * 1e3f)));
			assertTrue(c.texts.contains(f("%.0fN", e.EndShearForceY[0] * 1e3f)));
			for (int end = 0; end < 2; end++) {
				// Moments are shown as magnitudes scaled by 10, the factor the moment_plot_scale
				// slider was set to above.
				assertTrue(c.texts.contains(f("%.0fNm", Math.abs(e.bendingMomentXX[end] * 10))));
				assertTrue(c.texts.contains(f("%.0fNm", Math.abs(e.bendingMomentYY[end] * 10))));
				Particle p = end == 0 ? e.getOneEnd() : e.getTheOtherEnd();
				float off = p.position.distanceTo(e.momentPlotPointsX[end]);
				// The tolerance grows with the offset: for an offset of 50 it is 0.0501.
				assertEquals(Math.abs(e.bendingMomentXX[end]), off, 1e-3f * off + 1e-4f);
				off = p.position.distanceTo(e.shearPlotPointsX[end]);
				assertEquals(Math.abs(e.EndShearForceX[end]) * 10, off, 1e-3f * off + 1e-4f);
			}
		}
	}
}
