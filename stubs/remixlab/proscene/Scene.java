// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.proscene;

import java.util.HashMap;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PVector;
import processing.event.MouseEvent;
import remixlab.bias.core.Agent;
import remixlab.bias.core.BogusEvent;
import remixlab.bias.core.Grabber;
import remixlab.bias.event.DOF2Event;
import remixlab.dandelion.core.Camera;
import remixlab.dandelion.core.Constants;
import remixlab.dandelion.core.Frame;
import remixlab.dandelion.core.InteractiveEyeFrame;
import remixlab.dandelion.core.InteractiveFrame;
import remixlab.dandelion.core.MatrixHelper;
import remixlab.dandelion.geom.Mat;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;

/**
 * A camera, a mouse agent and drawing helpers on a PGraphics. The constructor registers pre() and
 * mouseEvent(MouseEvent) with the sketch: in on-screen mode pre() loads the camera into the canvas before each
 * draw(); in off-screen mode beginDraw() does. The library draws no hints, axes, grid or picking targets, and
 * the keyboard stays with the sketch.
 */
public class Scene implements PConstants {
	public PApplet parent;
	protected PGraphics pgraphics;
	protected boolean offscreen;
	protected int startCoordCalls;
	protected MatrixHelper matrixHelper;
	protected Camera camera;
	protected ProsceneMouse mouse;

	/** On-screen scene drawing on p.g. */
	public Scene(PApplet p) {
		this(p, p.g);
	}

	/** Off-screen scene drawing on pg (on-screen when pg is p.g). */
	public Scene(PApplet p, PGraphics pg) {
		parent = p;
		pgraphics = pg;
		offscreen = pg != p.g;
		matrixHelper = new MatrixHelper(this);
		camera = new Camera(this);
		mouse = new ProsceneMouse();
		parent.registerMethod("pre", this);
		parent.registerMethod("mouseEvent", this);
	}

	/** Called by the sketch before each draw(): loads the camera into the canvas (on-screen mode). */
	public void pre() {
		if (!offscreen)
			matrixHelper.bind();
	}

	/** Called by the sketch for each mouse event; feeds it to the mouse agent. Tests may call it directly. */
	public void mouseEvent(MouseEvent event) {
		mouse.handle(event);
	}

	public PGraphics pg() {
		return pgraphics;
	}

	public Camera camera() {
		return camera;
	}

	public Camera eye() {
		return camera;
	}

	public ProsceneMouse motionAgent() {
		return mouse;
	}

	public ProsceneMouse mouseAgent() {
		return mouse;
	}

	public Vec anchor() {
		return camera.anchor();
	}

	public static Vec toVec(PVector v) {
		return new Vec(v.x, v.y, v.z);
	}

	// Off-screen drawing

	/** Off-screen mode, after pg().beginDraw(): loads the camera into pg(). */
	public void beginDraw() {
		matrixHelper.bind();
	}

	public void endDraw() {
	}

	// Settings

	public void setRadius(float r) {
		camera.setSceneRadius(r);
	}

	public void showAll() {
		camera.showEntireScene();
	}

	public void setCameraType(Camera.Type type) {
		camera.setType(type);
	}

	public void enableMouseAgent() {
		mouse.enabled = true;
	}

	public void disableMouseAgent() {
		mouse.enabled = false;
	}

	/** There is no keyboard agent: keys stay with the sketch. */
	public void disableKeyboardAgent() {
	}

	/** No effect in this stand-in. */
	public void enableBoundaryEquations() {
	}

	/** No effect in this stand-in. */
	public void disableBoundaryEquations() {
	}

	/** The stand-in draws no axes. */
	public void setAxesVisualHint(boolean draw) {
	}

	/** The stand-in draws no grid. */
	public void setGridVisualHint(boolean draw) {
	}

	/** The stand-in draws no picking targets. */
	public void setPickingVisualHint(boolean draw) {
	}

	/** Hook: the stand-in draws no picking targets. */
	public void drawPickingTargets(boolean overlay) {
	}

	// Hint hooks, never called by this stand-in.

	protected void drawAnchorHint() {
	}

	protected void drawPointUnderPixelHint() {
	}

	protected void drawScreenRotateHint() {
	}

	protected void drawZoomWindowHint() {
	}

	/** Binds a mouse drag with button (PApplet.LEFT / CENTER / RIGHT) and no modifier; null removes it. */
	public void setMouseButtonBinding(Constants.Target target, int button, Constants.DOF2Action action) {
		setMouseButtonBinding(target, 0, button, action);
	}

	/** modifierMask: processing.event.Event SHIFT = 1, CTRL = 2, META = 4, ALT = 8. */
	public void setMouseButtonBinding(Constants.Target target, int modifierMask, int button,
			Constants.DOF2Action action) {
		HashMap<Integer, Constants.DOF2Action> map = target == Constants.Target.EYE ? mouse.eyeDrags : mouse.frameDrags;
		if (action == null)
			map.remove(key(modifierMask, button));
		else
			map.put(key(modifierMask, button), action);
	}

	/** Click bindings are stored only: this stand-in performs no click action. */
	public void setMouseClickBinding(Constants.Target target, int button, int clicks, Constants.ClickAction action) {
		setMouseClickBinding(target, 0, button, clicks, action);
	}

	public void setMouseClickBinding(Constants.Target target, int modifierMask, int button, int clicks,
			Constants.ClickAction action) {
		String k = target + ":" + key(modifierMask, button) + ":" + clicks;
		if (action == null)
			mouse.clicks.remove(k);
		else
			mouse.clicks.put(k, action);
	}

	protected static int key(int modifierMask, int button) {
		return (modifierMask & 15) << 8 | button;
	}

	/** The scene itself never grabs the pointer (only pool members do), so this is always false. */
	public boolean checkIfGrabsInput(BogusEvent event) {
		return false;
	}

	// Screen drawing (pixel coordinates)

	public void beginScreenDrawing() {
		startCoordCalls++;
		matrixHelper.beginScreenDrawing();
	}

	public void endScreenDrawing() {
		startCoordCalls--;
		matrixHelper.endScreenDrawing();
	}

	public void line(float x1, float y1, float x2, float y2) {
		pg().line(x1, y1, x2, y2);
	}

	public void vertex(float x, float y) {
		pg().vertex(x, y);
	}

	/** Four corner brackets of a square of half-size length around the pixel center, in the current stroke. */
	public void drawShooterTarget(Vec center, float length) {
		float x = center.x(), y = center.y(), l = length, s = 0.6f * length;
		beginScreenDrawing();
		for (int sx = -1; sx <= 1; sx += 2)
			for (int sy = -1; sy <= 1; sy += 2) {
				line(x + sx * l, y + sy * l, x + sx * (l - s), y + sy * l);
				line(x + sx * l, y + sy * l, x + sx * l, y + sy * (l - s));
			}
		endScreenDrawing();
	}

	/** A cross of half-size size at the pixel (px, py), in the current stroke. */
	public void drawCross(float px, float py, float size) {
		beginScreenDrawing();
		line(px - size, py, px + size, py);
		line(px, py - size, px, py + size);
		endScreenDrawing();
	}

	// Model-space drawing on pg(). Matrix and 3D calls act only on a 3D canvas.

	protected boolean is3D() {
		return pg().is3D();
	}

	public void pushModelView() {
		pg().pushMatrix();
	}

	public void popModelView() {
		pg().popMatrix();
	}

	public void translate(float x, float y, float z) {
		if (is3D())
			pg().translate(x, y, z);
		else
			pg().translate(x, y);
	}

	public void rotateX(float angle) {
		if (is3D())
			pg().rotateX(angle);
	}

	public void applyModelView(Mat m) {
		float[] a = m.mat;
		if (is3D())
			pg().applyMatrix(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12], a[13],
					a[14], a[15]);
	}

	public void applyTransformation(Frame frame) {
		frame.applyTransformation(this);
	}

	/** Cylinder of radius r along +z, from z = 0 to h. */
	public void drawCylinder(float r, float h) {
		if (!is3D())
			return;
		PGraphics pg = pg();
		pg.beginShape(QUAD_STRIP);
		for (int i = 0; i <= 24; i++) {
			float a = TWO_PI * i / 24, c = r * (float) Math.cos(a), s = r * (float) Math.sin(a);
			pg.vertex(c, s, 0);
			pg.vertex(c, s, h);
		}
		pg.endShape();
	}

	/** Cone of base radius r at z = 0 and apex at z = h. */
	public void drawCone(float r, float h) {
		drawCone(24, 0, 0, r, h);
	}

	/** Closed pyramid with detail base sides, base radius r at z = 0 around (x, y), apex (x, y, h). */
	public void drawCone(int detail, float x, float y, float r, float h) {
		if (!is3D() || detail < 3)
			return;
		PGraphics pg = pg();
		pg.beginShape(TRIANGLE_FAN);
		pg.vertex(x, y, h);
		for (int i = 0; i <= detail; i++) {
			float a = TWO_PI * i / detail;
			pg.vertex(x + r * (float) Math.cos(a), y + r * (float) Math.sin(a), 0);
		}
		pg.endShape();
		pg.beginShape();
		for (int i = 0; i < detail; i++) {
			float a = TWO_PI * i / detail;
			pg.vertex(x + r * (float) Math.cos(a), y + r * (float) Math.sin(a), 0);
		}
		pg.endShape(CLOSE);
	}

	/** Solid arrow from from to to (model coordinates): a shaft of the given radius and a cone head. */
	public void drawArrow(Vec from, Vec to, float radius) {
		Vec d = Vec.subtract(to, from);
		float length = d.magnitude();
		if (length == 0 || !is3D())
			return;
		float head = Math.min(0.4f * length, 6 * radius);
		pushModelView();
		translate(from.x(), from.y(), from.z());
		applyModelView(new Quat(new Vec(0, 0, 1), d).matrix());
		drawCylinder(radius, length - head);
		translate(0, 0, length - head);
		drawCone(2 * radius, head);
		popModelView();
	}

	/**
	 * The mouse agent. Pointer moves and presses poll the pool with a DOF2Event at the pointer; the first member
	 * that grabs becomes the input grabber, else the default grabber (initially the eye frame) is. A drag (begun
	 * while the agent is enabled) is sent to the input grabber with the action bound to its button and modifiers
	 * (EYE bindings for the eye frame, FRAME bindings for other frames); a wheel turn likewise. While disabled,
	 * drags and wheel turns are ignored and moves or presses only end the hover (the default grabber is the input
	 * grabber again); the pool and input grabber stay queryable.
	 */
	public class ProsceneMouse extends Agent {
		protected boolean enabled = true, dragging;
		protected float lastX, lastY;
		protected HashMap<Integer, Constants.DOF2Action> eyeDrags = new HashMap<Integer, Constants.DOF2Action>(),
				frameDrags = new HashMap<Integer, Constants.DOF2Action>();
		protected HashMap<String, Constants.ClickAction> clicks = new HashMap<String, Constants.ClickAction>();

		public ProsceneMouse() {
			super(camera.frame());
			eyeDrags.put(key(0, LEFT), Constants.DOF2Action.ROTATE);
			eyeDrags.put(key(0, RIGHT), Constants.DOF2Action.TRANSLATE);
			frameDrags.put(key(0, LEFT), Constants.DOF2Action.ROTATE);
			frameDrags.put(key(0, RIGHT), Constants.DOF2Action.TRANSLATE);
		}

		/** Handles one Processing mouse event (what registerMethod("mouseEvent") delivers). */
		public void handle(MouseEvent e) {
			float x = e.getX(), y = e.getY();
			int action = e.getAction();
			if (action == MouseEvent.RELEASE)
				dragging = false;
			else if (action == MouseEvent.PRESS)
				dragging = enabled;
			if (action == MouseEvent.MOVE || action == MouseEvent.PRESS) {
				if (enabled)
					updateTrackedGrabber(new DOF2Event(x, y));
				else
					trackedGrabber = null; // the pointer is outside the scene's area: nothing grabs
			} else if (enabled && action == MouseEvent.DRAG && dragging) {
				send(new DOF2Event(x, y, x - lastX, y - lastY, binding(e), 0));
			} else if (enabled && action == MouseEvent.WHEEL && e.getCount() != 0) {
				send(new DOF2Event(x, y, 0, 0, null, e.getCount()));
			}
			lastX = x;
			lastY = y;
		}

		protected Constants.DOF2Action binding(MouseEvent e) {
			Grabber g = inputGrabber();
			if (!(g instanceof InteractiveFrame))
				return null;
			// AWT reports the right button with the META bit and the center one with ALT: drop that alias
			int b = e.getButton(), m = e.getModifiers() & ~(b == RIGHT ? MouseEvent.META : b == CENTER ? MouseEvent.ALT : 0);
			return (g instanceof InteractiveEyeFrame ? eyeDrags : frameDrags).get(key(m, b));
		}

		protected void send(DOF2Event event) {
			Grabber g = inputGrabber();
			if (g != null)
				g.performInteraction(event);
		}
	}
}
