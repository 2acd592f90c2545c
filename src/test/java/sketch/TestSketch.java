package sketch;

import geometry.Vector3D;

import solnoRel.GUI;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;
import processing.event.MouseEvent;

/**
 * Builds the program the way MainSketch.setup() does, but on a JAVA2D canvas
 * instead of size(..., P3D), so that no test needs OpenGL; runs its frames
 * and feeds it mouse events as PApplet does.
 */
class TestSketch {

	static MainSketch start() {
		MainSketch s = new MainSketch();
		s.width = s.windowWidth;
		s.height = s.windowHeight;
		s.g = new PGraphicsJava2D();
		s.g.setParent(s);
		s.g.setPrimary(false);
		s.g.setSize(s.width, s.height);
		s.gui = new GUI(s);
		s.integrator = 1;
		s.setModel(s.gui);
		s.draw = new Draw(s, s.gui, s.particleSystem);
		s.plot = new Plot(s, s.gui, s.particleSystem);
		s.updateGUI = new UpdateGUI(s, s.gui, s.particleSystem, s.sectionRadScaleFactor);
		s.updateGUI.updateMouseGrabberPool();
		s.defaultPlaneNormal = new Vector3D(0, 1, 0);
		s.defaultPlaneOrig = new Vector3D(0, 0, 0);
		s.frameCount = 1;
		return s;
	}

	/** Runs n frames: pre (the scene's camera), draw() and post. */
	static void frames(MainSketch s, int n) {
		for (int i = 0; i < n; i++) {
			s.redraw();
			s.handleDraw();
		}
	}

	/** Posts a mouse event at (x, y); the sketch handles it at once while not looping. */
	static void mouse(MainSketch s, int action, int x, int y, int button) {
		s.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, button, 1));
	}

	/** A left click at (x, y), as a window delivers it. */
	static void click(MainSketch s, int x, int y) {
		mouse(s, MouseEvent.MOVE, x, y, 0);
		mouse(s, MouseEvent.PRESS, x, y, PApplet.LEFT);
		mouse(s, MouseEvent.RELEASE, x, y, PApplet.LEFT);
		mouse(s, MouseEvent.CLICK, x, y, PApplet.LEFT);
	}
}
