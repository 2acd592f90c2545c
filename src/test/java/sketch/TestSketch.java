package sketch;

import static org.junit.Assert.assertNotNull;

import geometry.Vector3D;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import physics.Particle;
import physics.ParticleSystem;

import solnoRel.Dropdown;
import solnoRel.GUI;
import solnoRel.Slider;
import solnoRel.State;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;
import processing.event.MouseEvent;

import remixlab.dandelion.geom.Vec;

/**
 * Builds the program the way MainSketch.setup() does, but on a JAVA2D canvas
 * instead of size(..., P3D), so that no test needs OpenGL; runs its frames
 * and feeds it mouse events as PApplet does; the user actions the tests share
 * click and drag the GUI and the model where they are drawn.
 */
class TestSketch {

	static MainSketch start() {
		return start(new PGraphicsJava2D());
	}

	/** As start(), drawing on the given canvas (e.g. one that records what is drawn). */
	static MainSketch start(PGraphicsJava2D g) {
		MainSketch s = new MainSketch();
		// width and height are set before the canvas, GUI and model read them.
		s.width = s.windowWidth;
		s.height = s.windowHeight;
		s.g = g;
		s.g.setParent(s);
		s.g.setPrimary(false);
		s.g.setSize(s.width, s.height);
		s.gui = new GUI(s);
		s.integrator = 1;
		// Draw, Plot and UpdateGUI are built after setModel, with the particleSystem it leaves.
		s.setModel(s.gui);
		s.draw = new Draw(s, s.gui, s.particleSystem);
		s.plot = new Plot(s, s.gui, s.particleSystem);
		s.updateGUI = new UpdateGUI(s, s.gui, s.particleSystem, s.sectionRadScaleFactor);
		s.updateGUI.updateMouseGrabberPool();
		s.defaultPlaneNormal = new Vector3D(0, 1, 0);
		s.defaultPlaneOrig = new Vector3D(0, 0, 0);
		s.frameCount = 1;
		frames(s, 25); // the toolbar unfolds
		return s;
	}

	/** Runs n frames: pre (the scene's camera), draw() and post. */
	static void frames(MainSketch s, int n) {
		for (int i = 0; i < n; i++) {
			// The sketch does not loop, and handleDraw() draws only after redraw() has asked for a
			// frame.
			s.redraw();
			s.handleDraw();
		}
	}

	/** Posts a mouse event at (x, y); the sketch handles it at once while not looping. */
	static void mouse(MainSketch s, int action, int x, int y, int button) {
		s.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, button, 1));
	}

	/** A left click at (x, y), as a window delivers it, after the mouse has come there. */
	static void click(MainSketch s, int x, int y) {
		// The move and its frame come first, so the GUI sees the mouse over the target before the
		// press.
		hover(s, x, y);
		mouse(s, MouseEvent.PRESS, x, y, PApplet.LEFT);
		mouse(s, MouseEvent.RELEASE, x, y, PApplet.LEFT);
		mouse(s, MouseEvent.CLICK, x, y, PApplet.LEFT);
	}

	static void hover(MainSketch s, int x, int y) {
		mouse(s, MouseEvent.MOVE, x, y, 0);
		frames(s, 1);
	}

	/** Tabs: 0 draw, 1 analyse, 2 plot, 3 properties. */
	static void open(MainSketch s, int tab) {
		if (s.gui.currentToolbar != s.gui.toolbar[tab]) {
			// The tab buttons sit 45 px apart at y = 183. The 25 frames let the toolbar finish
			// unfolding.
			click(s, 29 + 45 * tab, 183);
			frames(s, 25);
		}
	}

	static void pick(MainSketch s, int tab, String dropdown, String state) {
		open(s, tab);
		State st = s.gui.getDropdown(dropdown).getState(state);
		// The click lands at the centre of the state's box.
		click(s, st.x + st.width / 2, st.y + st.height / 2);
	}

	/** Folds a dropdown by its title bar, to bring the ones below into the window. */
	static void fold(MainSketch s, int tab, String dropdown) {
		open(s, tab);
		Dropdown d = s.gui.getDropdown(dropdown);
		click(s, d.x + 100, d.y + 18);
		frames(s, 25);
	}

	/** Presses a slider at px pixels (0 to 150) from its left end. */
	static void slide(MainSketch s, int tab, String id, int px) {
		open(s, tab);
		Slider sl = s.gui.getSlider(id);
		hover(s, sl.x + px, sl.y);
		mouse(s, MouseEvent.PRESS, sl.x + px, sl.y, PApplet.LEFT);
		// Two frames are drawn while the button is held, so the slider takes the value before the
		// release.
		frames(s, 2);
		mouse(s, MouseEvent.RELEASE, sl.x + px, sl.y, PApplet.LEFT);
	}

	static void drag(MainSketch s, int x0, int y0, int x1, int y1, int holdFrames) {
		hover(s, x0, y0);
		mouse(s, MouseEvent.PRESS, x0, y0, PApplet.LEFT);
		for (int k = 1; k <= 4; k++) {
			// The drag moves in four equal steps with a frame each. For example, 1000 to 900
			// passes 975, 950, 925 and 900.
			mouse(s, MouseEvent.DRAG, x0 + (x1 - x0) * k / 4, y0 + (y1 - y0) * k / 4, PApplet.LEFT);
			frames(s, 1);
		}
		frames(s, holdFrames);
		mouse(s, MouseEvent.RELEASE, x1, y1, PApplet.LEFT);
	}

	/** Answers the file chooser that the last click opened, as its Open/Save button (or Cancel, for null) does. */
	static void answer(MainSketch s, File f) throws Exception {
		answer(s, f, f != null);
	}

	/** Picks f in the chooser (unless null), then presses Open/Save, or Cancel. */
	static void answer(MainSketch s, File f, boolean approve) throws Exception {
		JFileChooser chooser = null;
		// The search is polled for up to 10 s. Each pass runs a frame, because the click that
		// opens the chooser is handled in a frame.
		for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end;) {
			frames(s, 1); // the click is handled in a frame once the sketch loops
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs are searched, and only the direct children of their
				// content pane.
				for (Component c : w instanceof JDialog && w.isShowing() ? ((JDialog) w).getContentPane().getComponents() : new Component[0]) {
					if (c instanceof JFileChooser) chooser = (JFileChooser) c;
				}
			}
		}
		assertNotNull("no file chooser", chooser);
		JFileChooser c = chooser;
		// Swing components are changed on the event dispatch thread.
		EventQueue.invokeAndWait(() -> {
			if (f != null) {
				c.setSelectedFile(f);
			}
			if (approve) {
				c.approveSelection();
			} else {
				c.cancelSelection();
			}
		});
		EventQueue.invokeAndWait(() -> {}); // the dialog has returned
		// One frame lets the sketch act on the answer, for example by writing the export.
		frames(s, 1);
	}

	/** Screen position of the model point (x, y, 0). */
	static int[] at(MainSketch s, float x, float y) {
		// The point is projected with the current camera and rounded to whole pixels.
		Vec v = s.gui.mainScene.camera().projectedCoordinatesOf(new Vec(x, y, 0));
		return new int[] { Math.round(v.x()), Math.round(v.y()) };
	}

	/** Drags an element type from the DRAW toolbox onto the element seen at (x, y). */
	static void retype(MainSketch s, String type, float x, float y) {
		open(s, 0);
		State st = s.gui.getDropdown("elements").getState(type);
		int[] q = at(s, x, y);
		drag(s, st.x + 25, st.y + 25, q[0], q[1], 0);
	}

	/** Sum of the reactions (net forces of the supports). */
	static Vector3D reactions(ParticleSystem ps) {
		Vector3D r = new Vector3D();
		for (Particle p : ps.particles) {
			// Only supports count: free nodes carry no reaction.
			if (!p.isFree()) r.add(p.netForce);
		}
		return r;
	}
}
