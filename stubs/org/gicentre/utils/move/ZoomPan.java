// Stand-in for giCentre utils' ZoomPan: written from PushMePullMe's calls, not giCentre's code.
package org.gicentre.utils.move;

import processing.core.PApplet;
import processing.core.PVector;

/**
 * Keeps a zoom scale and a pan offset for a sketch: transform() applies them
 * to the sketch's matrix, getMouseCoord() maps the mouse back through them.
 * The stand-in does not follow the mouse (only sketch.SubSketch uses it, and
 * nothing makes one), so the zoom stays 1 unless
 * setMinZoomScale or setMaxZoomScale moves it into their bounds.
 */
public class ZoomPan {
	private final PApplet sketch;
	private double zoom = 1;
	private float panX, panY;
	private int mouseMask;

	public ZoomPan(PApplet sketch) {
		this.sketch = sketch;
	}

	/** The modifier keys mouse zooming would need (-1: none allowed); kept, unused here. */
	public void setMouseMask(int mask) {
		mouseMask = mask;
	}

	public void setMinZoomScale(double min) {
		zoom = Math.max(zoom, min);
	}

	public void setMaxZoomScale(double max) {
		zoom = Math.min(zoom, max);
	}

	public void setPanOffset(float x, float y) {
		panX = x;
		panY = y;
	}

	/** Translates by the pan offset, then scales by the zoom. */
	public void transform() {
		sketch.translate(panX, panY);
		sketch.scale((float) zoom);
	}

	/** The mouse position in the coordinates transform() draws in. */
	public PVector getMouseCoord() {
		return new PVector((float) ((sketch.mouseX - panX) / zoom), (float) ((sketch.mouseY - panY) / zoom));
	}
}
