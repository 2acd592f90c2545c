package sketch;

import static org.junit.Assert.*;
import static sketch.TestSketch.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;
import processing.core.PImage;
import processing.event.KeyEvent;
import remixlab.dandelion.geom.Vec;
import solnoRel.Dropdown;
import solnoRel.GUI;
import solnoRel.Legend;
import solnoRel.Slider;
import solnoRel.State;
import solnoRel.Toolbar;
import solnoRel.Toolbox;

/** The keys and the GUI chrome, driven by keys and clicks where the GUI draws its parts. */
public class GuiTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A canvas that keeps the texts, the model lines (with their stroke colour) and the vertex counts of the 3D polygons drawn in a frame. */
	static class Canvas extends PGraphicsJava2D {
		List<String> texts = new ArrayList<String>();
		List<float[]> lines = new ArrayList<float[]>();
		List<Integer> shapes = new ArrayList<Integer>();
		int vertices;

		@Override
		public void vertex(float x, float y, float z) {
			// Counts the vertices of the shape being drawn; endShape records the count and resets
			// it.
			vertices++;
		}

		@Override
		public void endShape(int mode) {
			// Shapes of one or two vertices are points or lines, so only polygons are kept.
			if (vertices > 2) {
				shapes.add(vertices);
			}
			vertices = 0;
			super.endShape(mode);
		}

		@Override
		public void text(String str, float x, float y) {
			texts.add(str);
			super.text(str, x, y);
		}

		@Override
		public void text(String str, float x1, float y1, float x2, float y2) {
			texts.add(str);
			super.text(str, x1, y1, x2, y2);
		}

		@Override
		public void line(float x1, float y1, float z1, float x2, float y2, float z2) {
			// The stroke colour goes first, then both ends; the line itself is not drawn.
			lines.add(new float[] { strokeColor, x1, y1, z1, x2, y2, z2 });
		}

		/** Runs one frame and keeps what it draws. */
		void frame(MainSketch s) {
			texts.clear();
			lines.clear();
			shapes.clear();
			TestSketch.frames(s, 1);
		}
	}

	static void key(MainSketch s, char k) {
		// Posts a key press whose key and key code are both k.
		s.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, k, k));
	}

	static void framesFor(MainSketch s, long ms) {
		// Runs frames by wall-clock time, for behaviour that waits on real time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			TestSketch.frames(s, 1);
		}
	}

	/** The key p saves the screen, a saves a frame every 100 ms until s (paths as written, under the sketch path). */
	@Test
	public void keysSaveTheScreenAndAnimationFrames() {
		MainSketch s = start();
		File dir = tmp.getRoot();
		// Saves go under the sketch path, so pointing it at the temporary folder catches every
		// file.
		s.sketchPath = dir.getPath();
		key(s, 's'); // no animation yet: nothing to stop
		key(s, 'p');
		String[] saved = dir.list();
		assertEquals(1, saved.length);
		// %06d pads the frame count to six digits, as in 000042 for frame 42.
		assertTrue(saved[0].endsWith(String.format("Printscreen\\%06d.jpg", s.frameCount)));
		assertEquals(s.width, s.loadImage(new File(dir, saved[0]).getPath()).width);
		long t0 = System.currentTimeMillis();
		key(s, 'a');
		// Waits up to 5 s for the screenshot plus two animation frames.
		while (dir.list().length < 3 && System.currentTimeMillis() - t0 < 5000) {
			TestSketch.frames(s, 1);
		}
		assertEquals(3, dir.list().length);
		// Two frames spaced 100 ms apart after the key need at least 200 ms.
		assertTrue(System.currentTimeMillis() - t0 >= 200); // one frame per 100 ms
		key(s, 's');
		// 250 ms after s would allow two more frames, so the count must stay at 3.
		framesFor(s, 250);
		assertEquals(3, dir.list().length);
	}

	/** Tabs switch the toolbar; toolboxes pick one state or several; a title folds its dropdown. */
	@Test
	public void tabsSwitchToolbarsAndToolboxesPickStates() {
		Canvas c = new Canvas();
		MainSketch s = start(c);
		GUI gui = s.gui;
		open(s, 2);
		assertSame(gui.toolbar[2], gui.currentToolbar);
		c.frame(s);
		assertTrue(c.texts.contains("-  P L O T  -"));
		open(s, 0);
		Dropdown tools = gui.getDropdown("tools"), plane = gui.getDropdown("drawingplane");
		pick(s, 0, "tools", "select");
		pick(s, 0, "tools", "move");
		assertEquals("move", tools.getStateId());
		// Picking the active state again turns it off and leaves no state.
		pick(s, 0, "tools", "move"); // again: off
		assertNull(tools.getState());
		pick(s, 0, "drawingplane", "grid");
		pick(s, 0, "drawingplane", "ortho");
		// This toolbox keeps several states: grid goes off again while ortho stays on.
		pick(s, 0, "drawingplane", "grid");
		assertFalse(plane.isActive("grid"));
		assertTrue(plane.isActive("ortho"));
		Dropdown nodes = gui.getDropdown("nodes");
		int y = nodes.y;
		fold(s, 0, "drawingplane");
		// Folded, the dropdown is back to its default height and the next one moves up.
		assertEquals(plane.defaultH, plane.height);
		assertEquals(plane.y + 36 + gui.dropdownSpacing, nodes.y);
		assertTrue(nodes.y < y);
		fold(s, 0, "drawingplane");
		assertEquals(y, nodes.y);
	}

	/** The scroller brings the foot of a toolbar taller than the window into view, and back. */
	@Test
	public void scrollerMovesATallToolbar() {
		MainSketch s = start();
		GUI gui = s.gui;
		Toolbar t = gui.currentToolbar;
		Dropdown last = gui.getDropdown("reset");
		int bottom = s.height - gui.bottomMenuHeight;
		assertTrue(last.y + last.height > bottom);
		drag(s, gui.scroller_x + 3, (int) t.scroller_y + 10, gui.scroller_x + 3, s.height, 0);
		// 25 frames let the scroll animation settle within 1.5 pixels of the limit.
		TestSketch.frames(s, 25);
		assertEquals(gui.toolbar_max, t.y1, 1.5f);
		assertTrue(last.y + last.height <= bottom);
		drag(s, gui.scroller_x + 3, (int) t.scroller_y + 10, gui.scroller_x + 3, 0, 0);
		TestSketch.frames(s, 25);
		assertEquals(t.defaultY, t.y1, 1);
	}

	/** A slider's pin follows the mouse while pressed, within its range, and sets what it controls. */
	@Test
	public void sliderFollowsTheMouseWithinItsRange() {
		MainSketch s = start();
		pick(s, 2, "plottext", "show_plot_text");
		Slider size = s.gui.getSlider("plot_text_size");
		drag(s, size.x + 60, size.y, size.x + 400, size.y, 1);
		// Dragging past either end holds the pin at the range limit, 24 or 8.
		assertEquals(24, size.getValue(), 0);
		TestSketch.frames(s, 1);
		assertEquals(24, s.plotTextFontSize);
		hover(s, size.x + 10, size.y); // released: the pin stays
		assertEquals(24, size.getValue(), 0);
		drag(s, size.x + 150, size.y, 0, size.y, 1);
		assertEquals(8, size.getValue(), 0);
		slide(s, 2, "plot_text_size", 75);
		assertEquals(16, size.getValue(), 0);
	}

	/** Dropdowns take state ids by their text, not by the string object that holds it. */
	@Test
	public void dropdownsFindStatesByIdText() {
		MainSketch s = start();
		Dropdown tools = s.gui.getDropdown("tools");
		// new String makes a distinct object, so a lookup by identity would fail here.
		String select = new String("select");
		assertSame(tools.states[0], tools.getState(select));
		tools.setState(select);
		assertEquals("select", tools.getStateId());
		assertTrue(tools.isActive(select));
		assertFalse(tools.isInactive(select));
		tools.setInactive(select);
		assertNull(tools.getState());
	}

	/** A slider with decimals set by value shows that value; a toolbox of nine tools wraps to a third row. */
	@Test
	public void slidersTakeValuesAndToolboxesWrapTheirTools() {
		MainSketch s = start();
		Slider load = s.gui.getSlider("load_magnitude");
		load.setValue(5);
		// Slider steps round the value, so 5 is read back within 0.07.
		assertEquals(5, load.getValue(), 0.07f);
		String[] ids = new String[9];
		PImage[] thumbs = new PImage[9];
		for (int k = 0; k < 9; k++) {
			ids[k] = "tool" + k;
			thumbs[k] = s.createImage(46, 36, PApplet.RGB);
		}
		Toolbox box = new Toolbox(s, "many", "", 50, ids, thumbs);
		box.draw();
		// Four tools fit in a row, rows 50 apart, so tool 8 opens the third row at the box's x.
		assertEquals(box.x, box.states[8].x);
		assertEquals(box.states[4].y + 50, box.states[8].y);
		assertEquals(box.states[0].y + 50, box.states[4].y);
	}

	/** Hovering a tool shows its autotip after a delay; a click on the tip turns tips off, and on again. */
	@Test
	public void autotipShowsOnHoverAndTurnsOffAndOn() {
		Canvas c = new Canvas();
		MainSketch s = start(c);
		GUI gui = s.gui;
		State move = gui.getDropdown("tools").getState("move");
		hover(s, move.x + 25, move.y + 25);
		// The tip appears after a wall-clock delay, so this waits 1.7 s before the frames that
		// draw it.
		framesFor(s, 1700);
		TestSketch.frames(s, 20);
		c.frame(s);
		assertTrue(gui.autotip.showAutotip);
		assertTrue(c.texts.contains(move.autotip));
		// A click on the tip, near the bottom of the window, turns tips off.
		click(s, gui.autotip.x + 20, s.height - 20);
		TestSketch.frames(s, 1);
		assertFalse(gui.autotip.showAutotip);
		State select = gui.getDropdown("tools").getState("select");
		hover(s, select.x + 25, select.y + 25);
		framesFor(s, 1700);
		c.frame(s);
		assertFalse(gui.autotip.showAutotip);
		assertTrue(c.texts.contains("+ SHOW AUTO-TIP"));
		// The "+ SHOW AUTO-TIP" text near the bottom turns tips back on.
		click(s, 300, s.height - 15);
		assertTrue(gui.autotip.showAutotip);
		assertTrue(gui.autotip.infoToggle);
	}

	/** The instability alert slides in and stays until it is clicked. */
	@Test
	public void alertStaysUntilClicked() {
		MainSketch s = start();
		s.reset(true); // as ParticleSystem.tick() does on instability
		TestSketch.frames(s, 30);
		// After 30 frames the alert has slid down to y = 0.
		assertEquals(0, s.gui.alert.y, 1);
		// A click at (120, 80) leaves it up; only the click at (700, 30) closes it.
		click(s, 120, 80);
		assertTrue(s.gui.alert.showAlert);
		click(s, 700, 30);
		assertFalse(s.gui.alert.showAlert);
		TestSketch.frames(s, 30);
		// Once closed, it slides back above the window.
		assertTrue(s.gui.alert.y < -s.gui.alert.height);
	}

	/** The legend toggle shows and hides the legend; a drag on the legend leaves the camera alone. */
	@Test
	public void legendTogglesAndHoldsOffTheCamera() {
		Canvas c = new Canvas();
		MainSketch s = start(c);
		Legend legend = s.gui.legend;
		click(s, legend.x + legend.w - 20, legend.y + 5);
		TestSketch.frames(s, 60);
		c.frame(s);
		assertTrue(legend.showLegend);
		// Shown, the legend is 180 high and draws the ACTUATOR entry.
		assertEquals(180, legend.h);
		assertTrue(c.texts.contains("ACTUATOR"));
		Vec eye = s.gui.mainScene.camera().position();
		// A drag starting on the open legend must not move the camera.
		drag(s, legend.x + 50, legend.y + 100, legend.x - 200, legend.y, 0);
		assertEquals(0, eye.distance(s.gui.mainScene.camera().position()), 1e-3f);
		click(s, legend.x + legend.w - 20, legend.y + 5);
		TestSketch.frames(s, 60);
		assertFalse(legend.showLegend);
		assertEquals(legend.defaultH, legend.h);
		// A drag above the hidden legend turns the camera.
		drag(s, legend.x + 50, legend.y - 100, legend.x - 200, legend.y - 200, 0);
		assertTrue(eye.distance(s.gui.mainScene.camera().position()) > 1);
	}
}
