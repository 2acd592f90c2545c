// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.core;

import processing.core.PGraphics;
import processing.core.PMatrix3D;
import processing.opengl.PGraphicsOpenGL;
import remixlab.proscene.Scene;

/**
 * Loads matrices into the scene's canvas. Only a 3D OpenGL canvas (P3D) gets projection changes; on any other
 * canvas (e.g. JAVA2D, already in pixel space) bind() does nothing and screen drawing only resets the modelview.
 */
public class MatrixHelper {
	protected Scene scene;

	public MatrixHelper(Scene scn) {
		scene = scn;
	}

	protected PGraphicsOpenGL gl() {
		PGraphics pg = scene.pg();
		return pg instanceof PGraphicsOpenGL && pg.is3D() ? (PGraphicsOpenGL) pg : null;
	}

	/** Sets the canvas projection and modelview from the camera (refreshing its cached matrices). */
	public void bind() {
		Camera c = scene.camera();
		c.computeView();
		c.computeProjection();
		PGraphicsOpenGL g = gl();
		if (g == null)
			return;
		g.setProjection(c.getProjection());
		float[] e = c.position().vec, z = c.frame().zAxis().vec, u = c.frame().yAxis().vec;
		g.camera(e[0], e[1], e[2], e[0] - z[0], e[1] - z[1], e[2] - z[2], u[0], u[1], u[2]);
	}

	/** Pixel space: orthographic projection with origin top-left, y down, identity modelview. */
	public void beginScreenDrawing() {
		PGraphics pg = scene.pg();
		PGraphicsOpenGL g = gl();
		if (g != null) {
			g.pushProjection();
			g.setProjection(new PMatrix3D(2f / pg.width, 0, 0, -1, 0, -2f / pg.height, 0, 1, 0, 0, -1e-4f, 0, 0, 0, 0, 1));
		}
		pg.pushMatrix();
		pg.resetMatrix();
	}

	/** Restores the matrices saved by beginScreenDrawing. */
	public void endScreenDrawing() {
		scene.pg().popMatrix();
		PGraphicsOpenGL g = gl();
		if (g != null)
			g.popProjection();
	}
}
