/*
 * Draws a zoomable 2D CAD view of a particle system and lets the user add nodes and linear
 * elements with the mouse. Only particles whose z lies between XYFarPlane and XYNearPlane are
 * drawn or matched, and a side slider sets that depth band each frame. draw() runs only while the
 * "draw2D" dropdown is "on". It pauses the main frame's loop, draws the grid, the existing nodes
 * and elements and a preview, then the slider, and then resumes the main frame. Mouse presses
 * record a start point and count clicks, and mouse releases create or reuse particles and join
 * consecutive ones into elements. setup() must run before draw(), because it creates the zoomer
 * and sets the grid sizes.
 */
package sketch;

import elements.LinearElement;

import solnoRel.GUI;

import geometry.Vector3D;

import org.gicentre.utils.move.ZoomPan;
import org.gicentre.utils.multisketch.EmbeddedSketch;

import physics.Particle;
import physics.ParticleSystem;

import processing.core.PVector;

/** The SubSketch class handles the CAD frame: Drawing and "mouse" functions on elements and nodes.
 */
public class SubSketch extends EmbeddedSketch {

	/**
	 * particleSystem and gui are taken from mainSketch, so nodes added here belong to the main
	 * sketch's system.
	 */
	ParticleSystem particleSystem;
	GUI gui;
	MainSketch mainSketch;

	public int frameWidth, frameHeight;
	/**
	 * These set the depth band used for drawing and coincidence tests: a z value is inside when
	 * XYFarPlane <= z <= XYNearPlane.
	 */
	public float XYNearPlane, XYFarPlane;
	public int windowWidth, windowHeight;
	public boolean frameRTactive;
	MainSketch mainFrame;

	/**
	 * Set in setup: gridHeight 800, baseHeight 100 (ground height), gridStep 10, and offsetY =
	 * windowHeight - gridHeight.
	 */
	public int gridHeight, baseHeight, gridOverflow, offsetY, gridStep;
	/**
	 * x and y hold the snapped node preview, and x1..y2 hold the snapped element preview
	 * endpoints; mouseReleased passes them to addNode.
	 */
	public int x, y;
	public int x1, y1, x2, y2;
	Particle startParticle;
	Particle currentParticle;
	Particle coincidentParticle;
	public float mouseX1, mouseY1;
	public boolean mouseDown, orthoLock;
	public boolean polyLine;
	/**
	 * Counts left clicks in element mode; an element is created only from the second click on.
	 */
	int clickCount;

	/**
	 * Slider handle positions in track pixels: XYNearSlider is kept within 10..200, and
	 * XYFarSlider equals XYNearSlider minus dXY.
	 */
	public float dXY, sliderPos, XYNearSlider, XYFarSlider, sliderY, targetSliderY;
	public boolean XYNearSliderOver, moveXYNearSlider, XYFarSliderOver, moveXYFarSlider, showSlider;
	public int c1, c2, c3;

	ZoomPan zoomer;
	PVector zoomMousePos, centeredMousePos;
	double minZoomScale = 0.4, maxZoomScale = 10.000;
	boolean zoomPan;
	/**
	 * True while this sketch draws or edits the particle system, a span in which the main sketch's
	 * loop is paused.
	 */
	boolean concurrent = false;

	public SubSketch(MainSketch mainSketch, int frameWidth, int frameHeight,
			float XYNearPlane, float XYFarPlane, boolean frameRTactive,
			int windowWidth, int windowHeight, MainSketch mainFrame) {
		super();
		this.mainSketch = mainSketch;
		this.gui = mainSketch.gui;
		this.particleSystem = mainSketch.particleSystem;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.XYNearPlane = XYNearPlane;
		this.XYFarPlane = XYFarPlane;
		this.frameRTactive = frameRTactive;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
		this.mainFrame = mainFrame;
	}

	/**
	 * Requires startParticle and currentParticle to be set; their distance is passed as the
	 * element's length along with the material values from the main frame and the gui.
	 */
	public void addElement() {
		Vector3D startPos = startParticle.position();
		Vector3D endPos = currentParticle.position();
		float length = startPos.distanceTo(endPos);

		particleSystem.makeLinearElement(startParticle, currentParticle,
				mainFrame.E, mainSketch.G, gui.getSliderValue("section_radius"), 
				mainFrame.density, mainFrame.fictitiousMassFactor, 
				gui.getSliderValue("element_drag"), length, mainFrame.prestress, mainFrame.defaultElementType);
	}

	/**
	 * Converts CAD coordinates (origin at the centre of the ground line, y up) to particle
	 * coordinates. Example: windowWidth 1000, windowHeight 900, baseHeight 100 and a click at
	 * (-200, 50) give a particle at (300, 750) with z = XYNearPlane.
	 */
	public void addNode(int x, int y) {
		currentParticle = particleSystem.makeParticle(
				mainFrame.defaultMass,
				mainFrame.defaultFictiousMass,
				gui.getSliderValue("rotational_inertia"),
				x + windowWidth / 2,
				windowHeight - y - baseHeight,
				XYNearPlane,
				particleSystem.particles.size());

		// Attaches a pull to the particle just added, which is last in the list.
		particleSystem.makePull(particleSystem.particles.get(particleSystem.particles.size() - 1),gui.getSliderValue("pull_strength"));

		// If an in-band particle already sits at the same x,y, the new particle and its pull are
		// removed and the existing particle becomes currentParticle.
		checkCoincidentParticles();
		if (coincidentParticle != null) {
			currentParticle = coincidentParticle;
			coincidentParticle = null;

			int k = particleSystem.getNumberOfParticles(); 
			Particle lastParticle = particleSystem.getParticle(k-1); 
			particleSystem.removeParticle(lastParticle);
			particleSystem.removePullLoad(k-1);
		}
	}

	/**
	 * The loop stops before the last index, so the just-added particle is never compared with
	 * itself. It uses exact float equality on x and y and stops at the first match.
	 */
	public void checkCoincidentParticles() {
		for (int k = 0; k < particleSystem.getNumberOfParticles() - 1; k++) {
			Particle node = particleSystem.particles.get(k);
			float z = node.position().z();	

			if (z <= XYNearPlane && z >= XYFarPlane) {
				boolean coincident = ((node.position().x() == currentParticle
						.position().x()) & (node.position().y() == currentParticle
								.position().y()));
				if (coincident) {
					coincidentParticle = node;
					break;
				} else {
					coincidentParticle = null;
				}
			}
		}
	}

	/**
	 * Shows a hand cursor while over or dragging the slider, setting the zoomer's mouse mask to
	 * -1, and otherwise shows a cross with mask 0.
	 */
	public void cursors() {
		if (XYNearSliderOver || moveXYNearSlider) {
			cursor(HAND);
			zoomer.setMouseMask(-1);
		} else {
			cursor(CROSS);
			zoomer.setMouseMask(0);
		}
	}

	public void draw() {
		super.draw();

		if (gui.getDropdown("draw2D").getStateId()=="on") {
			concurrent=true; //MainSketch's draw() function shouldn't run now
			mainFrame.noLoop();
			smooth(8);
			background(255);
			cursors();
			pushMatrix();
			zoomer.transform();
			// Recentres the zoomed mouse position: x is relative to the sketch centre and y is
			// measured upward from the ground line. Example: width 800 and zoomed mouse (500, 300)
			// give (100, 0), which lies on the ground.
			zoomMousePos = zoomer.getMouseCoord();
			centeredMousePos = new PVector(zoomMousePos.x - width / 2, 
					gridHeight / 2 - baseHeight - zoomMousePos.y);
			
			this.draw2DGrid();
			
			this.drawNodes();
			this.drawElements();

			// Previews are drawn only while the slider is not being hovered or dragged; the
			// element preview appears only while a polyline is in progress.
			if (gui.frameRTactive && !XYNearSliderOver && !moveXYNearSlider) {
				if (gui.getDropdown("nodes").getState() != null) {
					this.drawNewNode();
				}
				if (gui.getDropdown("elements").getState() != null) {
					if (polyLine) {
						this.drawNewElement();
					}
				}
			}
			// Leaving element mode restarts the chain, so the next click does not join to an old
			// node.
			if (gui.getDropdown("elements").getState() == null) {
				clickCount = 0;
			}
			if (gui.frameRBactive) {
				polyLine = false;
				clickCount = 0;
			}
			// The slider is drawn after popMatrix, so zoom and pan do not move it.
			popMatrix();
			this.drawSlider();
			concurrent=false; //MainSketch's draw() function now can run
			mainFrame.redraw();
			mainFrame.loop();
		}
	}

	/** Draws a grid into the CAD window.
	 *
	 */
	public void draw2DGrid() {
		// This translate is reversed at the end of the method. Vertical lines run 30 px
		// (gridOverflow) below the ground, and the ground is hatched every 25 px.
		translate(width / 2 - windowWidth / 2, -gridHeight / 2);

		//vertical and horizontal grid
		strokeWeight(1);
		stroke(230,230,230);
		for (int i = 0; i <= (windowWidth / gridStep); i++) {
			line(i * gridStep, 0, i * gridStep, gridHeight - (baseHeight-gridOverflow)); //vertical line
		}
		for (int i = 0; i <= (gridHeight - (baseHeight-gridOverflow)) / gridStep; i++) {
			line(0, i * gridStep, windowWidth, i * gridStep); //horizontal line
		} 

		//red central axis
		stroke(240,200,200); 
		line(windowWidth / 2, 0, windowWidth / 2, gridHeight-baseHeight+gridOverflow);

		//ground
		stroke(0);
		line(0, gridHeight-baseHeight, windowWidth, gridHeight-baseHeight);
		for (int i = 1; i <= windowWidth / 25; i++) {
			line(i * 25, gridHeight - baseHeight, i * 25
					- 15, gridHeight - baseHeight + 15);
		}

		translate(-width / 2 + windowWidth / 2, gridHeight / 2);
	}

	/**
	 * An element is drawn only when both of its ends are in the depth band.
	 */
	public void drawElements(){
		stroke(50);
		strokeWeight(1.2f);
		if (particleSystem.getNumberOfLinearElements() != 0) {
			for (int k = 0; k < particleSystem.getNumberOfLinearElements(); k++) {
				LinearElement element = particleSystem.getLinearElement(k);
				Particle oneEnd = element.getOneEnd();
				Particle theOtherEnd = element.getTheOtherEnd();

				float z1 = oneEnd.position().z();
				float z2 = theOtherEnd.position().z();
				if (z1 <= XYNearPlane && z1 >= XYFarPlane && 
						z2 <= XYNearPlane && z2 >= XYFarPlane) {
					float x1 = oneEnd.position().x();
					float y1 = oneEnd.position().y();
					float x2 = theOtherEnd.position().x();
					float y2 = theOtherEnd.position().y();

					// With offsetY, a particle y maps back to gridHeight/2 - baseHeight - y_cad,
					// the same place where the previews draw. This is why committed nodes line up
					// with their previews.
					translate(width / 2 - windowWidth / 2, -gridHeight / 2
							- offsetY);
					line(x1, y1, x2, y2);
					translate(-width / 2 + windowWidth / 2, gridHeight / 2
							+ offsetY);
				}
			}
		}
		noStroke();
	}

	/** Draws a new element (ongoing mouseclick)
	 * 
	 */
	public void drawNewElement() {
		// Snaps to the grid: for example, 37 gives round(3.7) * 10 = 40. The start comes from the
		// press point and the end follows the mouse.
		x1 = gridStep * round(mouseX1 / gridStep);
		y1 = gridStep * round(mouseY1 / gridStep);
		x2 = gridStep * round(centeredMousePos.x / gridStep);
		y2 = gridStep * round(centeredMousePos.y / gridStep);

		this.elementConstraints();

		translate(width / 2, gridHeight / 2 - baseHeight);
		fill(50);
		noStroke();
		// y is negated because CAD y points up while screen y points down.
		ellipse(x1, -y1, 6, 6);
		ellipse(x2, -y2, 6, 6);
		stroke(50);
		strokeWeight(1.2f);
		line(x1, -y1, x2, -y2);
		translate(-width / 2, -gridHeight / 2 + baseHeight);
	}

	/** Draws a new node (ongoing mouseclick)
	 * 
	 */
	public void drawNewNode() {
		// The snapped and clamped x,y computed here are what a release in node mode adds.
		x = gridStep * round(centeredMousePos.x / gridStep);
		y = gridStep * round(centeredMousePos.y / gridStep);

		this.nodeConstraints();

		translate(width / 2, gridHeight / 2 - baseHeight);
		fill(50);
		noStroke();
		ellipse(x, -y, 6, 6);
		translate(-width / 2, -gridHeight / 2 + baseHeight);
	}

	public void drawNodes() {
		fill(50);
		noStroke();
		if (particleSystem.getNumberOfParticles() != 0) {
			for (int k = 0; k < particleSystem.getNumberOfParticles(); k++) {
				Particle node = particleSystem.particles.get(k);
				float z = node.position().z();	

				if (z <= XYNearPlane && z >= XYFarPlane) {
					float x = node.position().x();
					float y = node.position().y();
					translate(width / 2 - windowWidth / 2, -gridHeight / 2
							- offsetY);
					ellipse(x, y, 6, 6);
					translate(-width / 2 + windowWidth / 2, gridHeight / 2
							+ offsetY);
				}
			}
		}
	}

	public void drawSlider() {
		if (showSlider) {
			// The panel eases between open (0) and hidden (-217) and stops once it is within 1 px
			// of the target.
			targetSliderY = 0f;
		} else {
			targetSliderY = -217f;
		}
		float dy = targetSliderY - sliderY;
		if (abs(dy) > 1) {
			sliderY += dy * gui.easing;
			sliderPos = (int) sliderY;
		}

		XYFarSlider = XYNearSlider - dXY;

		fill(127);
		noStroke();
		rect(width - 24, sliderPos, 24, 234);
		rect(width - 18, sliderPos + 234, 18, 6);
		ellipse(width - 18, sliderPos + 234, 12, 12);
		fill(255);
		textFont(gui.droidSans10, 10);
		textAlign(CENTER);
		text("XY", width - 10, sliderPos + 232);

		if (mouseX >= width - 24 && mouseX <= width && mouseY >= sliderPos
				&& mouseY <= sliderPos + 240) {
			XYNearSliderOver = true;
		} else {
			XYNearSliderOver = false;
		}
		// The far handle is hit-tested in a narrow band around its bar, and only when the near
		// handle is not being dragged.
		if (!moveXYNearSlider & mouseX >= width - 18 && mouseX<=width-5 && mouseY >= sliderPos + 11 + (XYFarSlider-2) &&
				mouseY <= sliderPos + 11 + (XYFarSlider + 4)) {
			XYFarSliderOver = true;
		} else {
			XYFarSliderOver = false;
		}

		c1 = 209;
		c2 = c1;
		c3 = c1;
		if (XYFarSliderOver || moveXYFarSlider) {
			c1 = 183;
			c2 = 205;
			c3 = 52;
		}

		// Dragging applies only while the panel is open (sliderPos 0). The near handle is clamped
		// to 10..200, and the far handle is pushed to stay at least 10 below it and no lower than
		// 0.
		if (moveXYNearSlider & !moveXYFarSlider && sliderPos == 0) {
			if (mouseY>sliderPos+21 && mouseY <= sliderPos + 211) {
				XYNearSlider = (mouseY - (sliderPos + 11));
			} else if (mouseY <= sliderPos + 21) {
				XYNearSlider = 10;
			} else if (mouseY >= sliderPos + 211) {
				XYNearSlider = 200;
			}
			if (XYNearSlider <= XYFarSlider + 10) {
				XYFarSlider = XYNearSlider-10; //FarSlider comes after Slider.
			}
			if (XYFarSlider<0) {
				XYFarSlider=0;
				dXY = XYNearSlider - XYFarSlider;
			}
		}
		// The far handle is clamped to 0..190 and to at most XYNearSlider - 10, and dXY is updated
		// so the band width follows the drag.
		if (moveXYFarSlider && sliderPos == 0) {
			if (mouseY > sliderPos+11 && mouseY<=sliderPos + 211 && mouseY<=sliderPos+11 + XYNearSlider-10) {
				XYFarSlider = (mouseY - (sliderPos + 11));
			} else if (mouseY > sliderPos+11+XYNearSlider) {
				XYFarSlider=XYNearSlider-10;
			} else if (mouseY <= sliderPos+11) {
				XYFarSlider = 0;
			} else if (mouseY >= sliderPos + 211) {
				XYFarSlider = 190;
			}
			dXY = XYNearSlider - XYFarSlider;
		}

		// Maps slider positions to z. Example: windowWidth 1000, XYNearSlider 100 and dXY 10 give
		// a near plane of 0 and a far plane of 500 * (100 - 1 - 100) / 100 = -5.
		XYNearPlane = windowWidth / 2f * (XYNearSlider - 100f) / 100f;
		XYFarPlane = windowWidth / 2f * (XYNearSlider - dXY / 10f - 100f) / 100f;

		fill(50);
		noStroke();
		rect(width - 15, sliderPos + 15, 8, 192);
		ellipse(width-11, sliderPos+15, 8, 8);
		ellipse(width-11, sliderPos+207, 8, 8);
		fill(80);
		// The shaded band between the two handles shows the selected depth range.
		rect(width - 15, sliderPos + 11 + XYFarSlider, 8, XYNearSlider - XYFarSlider);
		fill(209);
		
		ellipse(width - 11, sliderPos + 11 + XYNearSlider, 10, 10);
		fill(c1, c2, c3);
		rect(width - 17, sliderPos + 11 + XYFarSlider, 12, 2);
	}

	/** 
	 *	Constraints in CAD view for element generation.
	 */
	public void elementConstraints() {
		// Clamps the snapped endpoints to x within ±windowWidth/2 and y within 0..gridHeight -
		// baseHeight, testing the unsnapped positions.
		if (mouseX1 < -windowWidth / 2) {
			x1 = -windowWidth / 2;
		}
		if (mouseX1 > windowWidth / 2) {
			x1 = windowWidth / 2;
		}
		if (mouseY1 < 0) {
			y1 = 0;
		}
		if (mouseY1 > gridHeight - baseHeight) {
			y1 = gridHeight - baseHeight;
		}

		if (centeredMousePos.x < -windowWidth / 2) {
			x2 = -windowWidth / 2;
		}
		if (centeredMousePos.x > windowWidth / 2) {
			x2 = windowWidth / 2;
		}
		if (centeredMousePos.y < 0) {
			y2 = 0;
		}
		if (centeredMousePos.y > gridHeight - baseHeight) {
			y2 = gridHeight - baseHeight;
		}

		// With Control held, the larger displacement wins: |dx| <= |dy| makes the line vertical,
		// and otherwise it is horizontal.
		if (orthoLock & abs(centeredMousePos.x - mouseX1) <= abs(centeredMousePos.y
				- mouseY1))
		{
			x2 = x1;
		}
		if (orthoLock & abs(centeredMousePos.x - mouseX1) > abs(centeredMousePos.y
				- mouseY1))
		{
			y2 = y1;
		}
	}

	/**
	 * Control toggles the ortho lock. Shift sets zoomPan, which blocks node and element placement
	 * on press and release.
	 */
	public void keyPressed() {
		if (keyCode == CONTROL) {
			orthoLock = true;
		}
		if (keyCode == SHIFT) {
			zoomPan = true;
		}
	}
	public void keyReleased() {
		if (keyCode == CONTROL) {
			orthoLock = false;
		}
		if (keyCode == SHIFT) {
			zoomPan = false;
		}
	}

	public void mouseMoved() {
		this.setGlobalMousePos();
	}

	public void mousePressed() {
		if (!zoomPan && !XYNearSliderOver && !moveXYNearSlider) {
			// Nodal definitions
			if (mouseButton == LEFT) {
				mouseDown = true;
				// With the ortho lock on during a chain, the new start is the previous constrained
				// end (x2, y2), so segments connect.
				if (clickCount != 0 && orthoLock == true) {
					mouseX1 = x2;
					mouseY1 = y2;
				} else {
					mouseX1 = centeredMousePos.x;
					mouseY1 = centeredMousePos.y;
				}
				if (gui.getDropdown("elements").getState() != null) {
					polyLine = true;
					clickCount++;
				}
			}
			if (mouseButton == RIGHT) {
				polyLine = false;
				clickCount = 0;
			}
		}
		this.moveSlider();
	}

	/**
	 * Each left release in element mode adds, or reuses, a node at the snapped press point (x1,
	 * y1). From the second click on, it joins that node to the previous click's node.
	 */
	public void mouseReleased() {
		concurrent=true;
		mainFrame.noLoop();
		
		if (!zoomPan && !XYNearSliderOver && !moveXYNearSlider) {
			if (mouseButton == LEFT) {
				mouseDown = false;
				if (gui.getDropdown("nodes").getState() != null) {
					this.addNode(x, y);
				}
				if (gui.getDropdown("elements").getState() != null) {
					startParticle = currentParticle;
					this.addNode(x1, y1);
					if (clickCount >= 2) {
						this.addElement();
					}
				}
			}
		}
		
		concurrent=false;
		mainFrame.loop();
		mainFrame.updateGUI.updateMouseGrabberPool();
		
		this.releaseSlider();
	}

	/**
	 * Drags start only on a fully open panel. A click in the top 24 px opens the panel, and a
	 * click at y 225..240 closes it.
	 */
	public void moveSlider() {
		if (XYNearSliderOver && sliderPos == 0) {
			moveXYNearSlider = true;
		}
		if (XYFarSliderOver && sliderPos == 0) {
			moveXYFarSlider = true;
		}

		if (!showSlider && mouseX >= width - 24 && mouseX <= width &&
				mouseY >= 0 && mouseY <= 24) {
			showSlider = true;
		} else if (showSlider && mouseX >= width - 24 && mouseX <= width && 
				mouseY >= 225 && mouseY <= 240) {
			showSlider = false;
		}
	}

	/** 
	 *  Constraints in CAD view for node generation, in relation to the CAD size.
	 */
	public void nodeConstraints() {
		// Clamps the node preview to the same CAD extents as elementConstraints.
		if (centeredMousePos.x < -windowWidth / 2) {
			x = -windowWidth / 2;
		}
		if (centeredMousePos.x > windowWidth / 2) {
			x = windowWidth / 2;
		}
		if (centeredMousePos.y < 0) {
			y = 0;
		}
		if (centeredMousePos.y > gridHeight - baseHeight) {
			y = gridHeight - baseHeight;
		}
	}

	public void releaseSlider() {
		moveXYNearSlider = false;
		moveXYFarSlider=false;
	}

	public void setGlobalMousePos() {
		if (mouseX>=0 && mouseX<=width) {
			// Aligns the right edges of the sketch and the window. Example: windowWidth 1200,
			// width 300 and mouseX 100 give gMouseX 1000.
			gui.gMouseX = windowWidth - (width - mouseX);
		}
		if (mouseY>=0 && mouseY<=height) {
			gui.gMouseY = mouseY;
		}
	}

	public void setup() {
		size(frameWidth-5,frameHeight-5);

		gridHeight = 800;
		baseHeight = 100;
		gridOverflow = 30;
		offsetY = windowHeight - gridHeight;
		gridStep = 10;
		// XYNearSlider 100 maps to a near plane of 0, and the panel starts hidden at -217.
		XYNearSlider = 100;
		dXY = 10;
		sliderPos = -217f;
		sliderY = -217;

		zoomer = new ZoomPan(this);
		zoomer.setMinZoomScale(minZoomScale);
		zoomer.setMaxZoomScale(maxZoomScale);
		zoomer.setPanOffset(0, 45);
	}

	public void setXYPlane(float origin) {
		XYNearPlane=origin;
		// Inverts the mapping in drawSlider: origin 0 gives 100 and origin windowWidth/2 gives
		// 200. The next drawSlider call recomputes both planes from it.
		this.XYNearSlider = (XYNearPlane*2)/windowWidth * 100 + 100;
	}
}
