// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.core;

import java.util.ArrayList;
import java.util.HashMap;

import processing.core.PMatrix3D;
import remixlab.dandelion.geom.Point;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

/**
 * Perspective camera on an interactive eye frame. It follows Processing's P3D convention: the eye looks along its
 * -z axis and its +y axis is drawn downwards (so with up vector (0,1,0), world -y is up on screen). The projection
 * is Processing's perspective() matrix (field of view PI/3, aspect = pg width / height); near and far planes keep
 * the scene sphere (sceneCenter, sceneRadius) inside. Screen coordinates are pixels of pg(): x right, y down,
 * z = depth in [0,1] (0 on the near plane).
 */
public class Camera {
	/**
	 * The stub has only PERSPECTIVE; proscene's Camera.Type also has ORTHOGRAPHIC.
	 */
	public enum Type {
		PERSPECTIVE
	}

	protected Scene scene;
	protected InteractiveEyeFrame frame;
	protected Vec sceneCenter = new Vec(), upVector = new Vec(0, 1, 0);
	protected float radius = 100, fieldOfView = (float) Math.PI / 3;
	protected Type type = Type.PERSPECTIVE;
	/** Cached matrices, refreshed by computeView() / computeProjection(). */
	protected PMatrix3D view = new PMatrix3D(), projection = new PMatrix3D();
	protected HashMap<Integer, ArrayList<Frame>> paths = new HashMap<Integer, ArrayList<Frame>>();

	/** Identity orientation, looking at the scene center from +z so that the scene sphere fits. */
	public Camera(Scene scn) {
		scene = scn;
		frame = new InteractiveEyeFrame(this);
		showEntireScene();
	}

	public InteractiveEyeFrame frame() {
		return frame;
	}

	public void setType(Type t) {
		type = t;
	}

	public Vec position() {
		return frame.position();
	}

	public void setPosition(Vec p) {
		frame.setPosition(p);
	}

	public Vec sceneCenter() {
		return sceneCenter.get();
	}

	/** The pivot of mouse rotations and the target of wheel zooms: the scene center. */
	public Vec anchor() {
		return sceneCenter.get();
	}

	public float sceneRadius() {
		return radius;
	}

	public void setSceneRadius(float r) {
		if (r > 0)
			radius = r;
	}

	public int screenWidth() {
		return Math.max(1, scene.pg().width);
	}

	public int screenHeight() {
		return Math.max(1, scene.pg().height);
	}

	public float aspectRatio() {
		return (float) screenWidth() / screenHeight();
	}

	/** Depth of the scene center along the viewing direction. */
	public float distanceToSceneCenter() {
		return Math.abs(frame.coordinatesOf(sceneCenter).z());
	}

	public float zNear() {
		return Math.max(distanceToSceneCenter() - 2 * radius, 0.005f * radius);
	}

	public float zFar() {
		return distanceToSceneCenter() + 2 * radius;
	}

	/** World up direction of ROTATE_CAD; see setUpVector. */
	public Vec upVector() {
		return upVector.get();
	}

	/** Turns the eye (shortest rotation, position kept) so that its +y axis is world up; ROTATE_CAD turns about up. */
	public void setUpVector(Vec up) {
		if (up.magnitude() == 0)
			return;
		upVector = up.get();
		upVector.normalize();
		frame.setYAxis(upVector);
	}

	/** Turns the eye, where it stands, to look at target, keeping its +y axis as close as possible. */
	public void lookAt(Vec target) {
		setViewDirection(Vec.subtract(target, position()));
	}

	public void setViewDirection(Vec direction) {
		Vec z = Vec.multiply(direction, -1);
		if (z.normalize() == 0)
			return;
		Vec x = frame.yAxis().cross(z);
		if (x.magnitude() < 1e-6f)
			x = Vec.subtract(frame.xAxis(), Vec.multiply(z, frame.xAxis().dot(z)));
		x.normalize();
		Quat q = new Quat();
		q.fromRotatedBasis(x, z.cross(x), z);
		frame.setOrientation(q);
	}

	/** Moves the eye back along its viewing direction until the scene sphere fits in the view. */
	public void showEntireScene() {
		float t = (float) Math.tan(fieldOfView / 2) * Math.min(1, aspectRatio());
		float d = radius / (float) Math.sin(Math.atan(t));
		frame.setPosition(Vec.add(sceneCenter, Vec.multiply(frame.zAxis(), d)));
	}

	public void setRotationSensitivity(float s) {
		frame.setRotationSensitivity(s);
	}

	// Keyframe paths: a path records eye poses; playing it puts the eye at the last recorded pose.

	public void deletePath(int key) {
		paths.remove(key);
	}

	public void addKeyFrameToPath(int key) {
		if (!paths.containsKey(key))
			paths.put(key, new ArrayList<Frame>());
		paths.get(key).add(new Frame(scene, frame.position(), frame.orientation()));
	}

	public void playPath(int key) {
		ArrayList<Frame> path = paths.get(key);
		if (path == null || path.isEmpty())
			return;
		// The stub jumps to the last pose at once; proscene instead animates the eye through the
		// path's keyframes.
		Frame last = path.get(path.size() - 1);
		frame.setPosition(last.position());
		frame.setOrientation(last.orientation());
	}

	// Matrices

	/** Refreshes the cached view (modelview) matrix from the eye pose. */
	public void computeView() {
		Vec p = frame.position(), x = frame.xAxis(), y = frame.yAxis(), z = frame.zAxis();
		view.set(x.x(), x.y(), x.z(), -x.dot(p), y.x(), y.y(), y.z(), -y.dot(p), z.x(), z.y(), z.z(), -z.dot(p), 0, 0,
				0, 1);
	}

	/** Refreshes the cached projection matrix: Processing's perspective(fieldOfView, aspect, zNear, zFar). */
	public void computeProjection() {
		float n = zNear(), f = zFar(), top = n * (float) Math.tan(fieldOfView / 2), right = top * aspectRatio();
		projection.set(n / right, 0, 0, 0, 0, -n / top, 0, 0, 0, 0, -(f + n) / (f - n), -2 * f * n / (f - n), 0, 0,
				-1, 0);
	}

	/** The cached projection matrix (a copy). */
	public PMatrix3D getProjection() {
		return projection.get();
	}

	/** World point to screen pixels (x right, y down) and depth z in [0,1], through the current matrices. */
	public Vec projectedCoordinatesOf(Vec p) {
		computeView();
		computeProjection();
		PMatrix3D v = view, m = projection;
		double ex = v.m00 * p.x() + v.m01 * p.y() + v.m02 * p.z() + v.m03;
		double ey = v.m10 * p.x() + v.m11 * p.y() + v.m12 * p.z() + v.m13;
		double ez = v.m20 * p.x() + v.m21 * p.y() + v.m22 * p.z() + v.m23;
		double cw = m.m30 * ex + m.m31 * ey + m.m32 * ez + m.m33;
		if (Math.abs(cw) < 1e-12)
			cw = 1e-12;
		double nx = (m.m00 * ex + m.m01 * ey + m.m02 * ez + m.m03) / cw;
		double ny = (m.m10 * ex + m.m11 * ey + m.m12 * ez + m.m13) / cw;
		double nz = (m.m20 * ex + m.m21 * ey + m.m22 * ez + m.m23) / cw;
		return new Vec((float) (screenWidth() * (1 + nx) / 2), (float) (screenHeight() * (1 - ny) / 2),
				(float) ((1 + nz) / 2));
	}

	/** Inverse of projectedCoordinatesOf: pixel (x, y) and depth z in [0,1] to a world point. */
	public Vec unprojectedCoordinatesOf(Vec s) {
		computeView();
		computeProjection();
		double nx = 2.0 * s.x() / screenWidth() - 1, ny = 1 - 2.0 * s.y() / screenHeight(), nz = 2.0 * s.z() - 1;
		double ez = -projection.m23 / (nz + projection.m22);
		return frame.inverseCoordinatesOf(
				new Vec((float) (-ez * nx / projection.m00), (float) (-ez * ny / projection.m11), (float) ez));
	}

	/** Fills orig with the eye position and dir with the unit world direction of the ray through the pixel. */
	public void convertClickToLine(Point pixel, Vec orig, Vec dir) {
		computeProjection();
		double nx = 2.0 * pixel.x() / screenWidth() - 1, ny = 1 - 2.0 * pixel.y() / screenHeight();
		Vec d = frame.inverseTransformOf(new Vec((float) (nx / projection.m00), (float) (ny / projection.m11), -1));
		d.normalize();
		orig.set(position());
		dir.set(d);
	}

	/** World units per pixel at the depth of p. */
	public float pixelSceneRatio(Vec p) {
		float depth = Math.abs(frame.coordinatesOf(p).z());
		return 2 * depth * (float) Math.tan(fieldOfView / 2) / screenHeight();
	}
}
