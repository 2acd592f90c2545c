/*
 * Turns mouse input on a movable drawing plane into nodes (particles) and linear elements of a
 * ParticleSystem, and draws the editing scene on the GUI canvases. drawOnPlane casts the mouse ray
 * onto the drawing-plane frame and calls snap, which rounds the hit to the grid and stores it in
 * pIntersect (world) and pIntersectLocal (plane coordinates). addNodes, newNodeHint and
 * newElementHint read those fields, so drawOnPlane has to have run before them. The fields p0 and
 * p1 carry the ends of the segment being drawn into addElements and meshNewElement, which splits
 * it into evenly spaced particles joined by elements. The remaining methods draw supports, grid,
 * floor, axes, surfaces and rest shapes, or delete selected nodes and elements, giving each
 * element its own new end particle where a node is removed.
 */
package sketch;

import elements.LinearElement;

import solnoRel.GUI;

import geometry.Vector3D;

import igeo.IMesh;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.collections.MapIterator;

import physics.Particle;
import physics.ParticleSystem;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;

import remixlab.bias.event.DOF2Event;
import remixlab.dandelion.geom.Point;
import remixlab.dandelion.geom.Vec;

public class Draw {
	MainSketch parent;
	GUI gui;
	ParticleSystem particleSystem;
	
	/**
	 * A copy taken once in the constructor, so it does not follow later changes to
	 * particleSystem.pullDamping.
	 */
	float PULL_DAMPING;
	/**
	 * p is overwritten by addNodes and makeNode; p1 is set by addNodes and read by snap and the
	 * hint and mesh methods; p0 is only read in this class, so it must be set from outside before
	 * addElements or meshNewElement run.
	 */
	Particle p, p0, p1;
	/**
	 * Raw map from division index (0 to divisions) to the chain of particles along one meshed
	 * segment; filled and emptied inside each meshNewElement call.
	 */
	HashMap meshSequence = new HashMap();
	/**
	 * World-space mouse hit on the drawing plane after snapping; null until drawOnPlane first
	 * runs.
	 */
	Vector3D pIntersect;
	/**
	 * The same hit in drawing-plane coordinates; snap rewrites its x and z and leaves y as found.
	 */
	Vector3D pIntersectLocal;
	/**
	 * p1Local and pTempLocal hold the plane-local positions that snap aligns the hit with under
	 * ortho lock.
	 */
	Vec pLocal, p0Local, p1Local, pTempLocal;
	/**
	 * snap aligns with p1 only when this is at least 1; resetClickCount sets it back to 0.
	 */
	int clickCount;
	/**
	 * elementMeshSize and divisions are left holding the values from the last meshNewElement call.
	 */
	float elementMeshSize;
	boolean mouseDown;
	boolean orthoLock;
	boolean polyline;
	int divisions;
	float compressionLimit = 0;

	/**
	 * Support glyph sizes; constraints multiplies each by the node_strokeWeight slider divided by
	 * sfpin (pins) or sfbox (boxes and rollers); with the slider at 12, pin sizes scale by 4 and
	 * box sizes by 3.
	 */
	float encastreDepth = 30;
	float encastreHeight = 6;
	float encastreWidth = 30;
	int sfpin = 3;
	int sfbox = 4;
	
	float rollerHeight = 18;
	float rollerRadius = 2;

	float pinHeight = 15;
	float pinRadius = 10;

	/**
	 * snap uses gridDivisionMinor as its rounding step and half of gridSize as the in-grid limit;
	 * grid() overwrites gridSize each time it draws.
	 */
	public int gridDivisionMajor = 100;
	public int gridDivisionMinor = 10;
	public int gridSize = 1200;
	
	PVector	axisX = new PVector(1,0,0);
	/**
	 * The Y axis points along -y, so referenceFrame draws its green arrow toward negative y.
	 */
	PVector	axisY = new PVector(0,-1,0);
	PVector	axisZ = new PVector(0,0,1);
	
	public Draw(MainSketch parent_, GUI gui_, ParticleSystem particleSystem_) {
		parent = parent_;
		gui = gui_;
		particleSystem = particleSystem_;
		PULL_DAMPING = particleSystem.pullDamping;
	}
	
	/**
	 * Meshes the straight segment between p0 and p1 by its current length; both fields must be
	 * non-null.
	 */
	public void addElements() {
		Vector3D v0 = p0.position();
		Vector3D v1 = p1.position();
		float length = v0.distanceTo(v1);

		meshNewElement(length);		
	}
	
	/**
	 * When nothing under the mouse grabs input, creates a particle at the snapped hit with the
	 * default mass values, gives it a pull load from load_magnitude and applies the support type
	 * selected in the nodes dropdown; otherwise picks an existing selected particle as p1 so the
	 * next element can start from it.
	 */
	public void addNodes() {
		if (!gui.mainScene.motionAgent().inputGrabber().checkIfGrabsInput(
		        new DOF2Event(parent.mouseX, parent.mouseY))) {
			p1 = particleSystem.makeParticle(parent.defaultMass,
					parent.defaultFictiousMass, parent.defaultRotInertia,
					pIntersect.x, pIntersect.y, pIntersect.z,
					particleSystem.particles.size());
			// p is read back as the particle at the last index of the list rather than taken from
			// makeParticle's return value.
			p = particleSystem.getParticle(particleSystem.particles.size() - 1);
			particleSystem.makePull(p, gui
					.getSliderValue("load_magnitude"));
			String supportState = gui.getDropdown("nodes").getStateId();
			p.setConstraints(supportState);

			} else if (gui.mainScene.motionAgent().inputGrabber().checkIfGrabsInput(
        new DOF2Event(parent.mouseX, parent.mouseY))) {
			// Later matches overwrite earlier ones, so the selected particle with the highest
			// index wins; with none selected, p1 keeps its previous value.
			for (int k = 0; k < particleSystem.getNumberOfParticles(); k++) {
				Particle pTemp = particleSystem.getParticle(k);
				if (pTemp.isSelected()) {
					p1 = pTemp;
				}
			}
			return;
		}
	}

	/**
	 * While gui.boxSelect is set, disables the scene's mouse agent (nothing here re-enables it)
	 * and draws a translucent yellow rectangle from boxStart to the current mouse position.
	 */
	public void boxSelect() {
	if (gui.boxSelect) {
	  gui.mainScene.disableMouseAgent();
	  parent.pushStyle();
	  parent.stroke(255, 255, 0);
	  parent.strokeWeight(1);
	  parent.fill(255, 255, 0, 50);
	  parent.rect(gui.boxStart.x, gui.boxStart.y, parent.mouseX - gui.boxStart.x, parent.mouseY - gui.boxStart.y);
	  parent.popStyle();
	  }
	}

	/**
	 * For each particle, draws one support glyph, the first matching test winning in this order:
	 * pin cone, fully-fixed box, the two-axis rollers XZ, XY and YZ (half-height box with two
	 * spheres), then the single-axis rollers X, Y and Z (half-height box with two cylinders);
	 * particles matching none get nothing.
	 */
	public void constraints(PGraphics canvas) {
		canvas.pushStyle();
		canvas.strokeWeight(1);
		// Scale divisors for pin and box glyphs, taken from the node stroke weight slider on each
		// call.
		float sfpinTemp = gui.getSliderValue("node_strokeWeight")/sfpin;
		float sfboxTemp = gui.getSliderValue("node_strokeWeight")/sfbox;
		if (particleSystem.getNumberOfParticles() > 0) {
			for (int i = 0; i < particleSystem.getNumberOfParticles(); i++) {
				Particle p = particleSystem.getParticle(i);
				
				if (p.isPinned()) {
				  	canvas.fill(150, 150, 150,100);
					canvas.stroke(0);
					canvas.pushMatrix();
					// Moves the cone along +y by its scaled height, then turns its axis a quarter
					// turn about X before drawing.
					canvas.translate(p.position().x(), p.position().y()
							+ pinHeight*sfpinTemp, p.position().z());
					canvas.rotateX(PApplet.PI / 2.0f);
					gui.mainScene.drawCone(3, 0, 0, pinRadius*sfpinTemp, pinHeight*sfpinTemp);
					canvas.popMatrix();
					canvas.noStroke();
					
				} else if (p.isFullyConstrained()) {
			  	    canvas.fill(150, 150, 150,100);
					canvas.stroke(0);
					canvas.pushMatrix();
					canvas.translate(p.position().x(), p.position().y()
							+ (encastreHeight/2+1)*sfboxTemp, p.position().z());
					canvas.box(encastreWidth*sfboxTemp, encastreHeight*sfboxTemp, encastreDepth*sfboxTemp);
					canvas.popMatrix();
					canvas.noStroke();
					
				} else if ((p.isOnRollerX())&(p.isOnRollerZ())) {
			  	    canvas.fill(150, 150, 150,100);
					canvas.stroke(0);
					canvas.pushMatrix();
					canvas.translate(p.position().x(), p.position().y()
							+ encastreHeight/4*sfboxTemp, p.position().z());
					canvas.box(encastreWidth*sfboxTemp, encastreHeight / 2*sfboxTemp, encastreDepth *sfboxTemp);
					canvas.noStroke();
					// Roller colour: purple when the pull-load tool is active and this particle's
					// pull load is selected, green when the particle is selected, yellow
					// otherwise; the fill stays in effect for both rollers.
					if ((gui.getDropdown("loads").isActive("pull")) && (particleSystem.getPullLoad(particleSystem.getParticleIndex(p)).isSelected())) {
						canvas.fill(139, 0, 139);
					}else if (p.isSelected) {
						canvas.fill(0, 255, 0, 200);
					} else {
						canvas.fill(255, 255, 0, 200);
					}
					canvas.pushMatrix();
					// The two spheres sit on either side of the box centre at encastreHeight/4 +
					// rollerRadius/2 + 1, scaled; with the defaults and scale 3 that is (1.5 + 1 +
					// 1) × 3 = 10.5.
					canvas.translate(0, (encastreHeight/4+rollerRadius/2+1)*sfboxTemp, 0);
					canvas.sphere(rollerRadius*sfboxTemp);
					canvas.popMatrix();

					canvas.pushMatrix();
					canvas.translate(0, (-encastreHeight/4-rollerRadius/2-1)*sfboxTemp, 0);
					canvas.sphere(rollerRadius*sfboxTemp);
					canvas.popMatrix();
					
					// Closes the matrix pushed at the start of this branch; the fill and stroke
					// changes last until the popStyle at the end of the method.
					canvas.popMatrix();
				} else if ((p.isOnRollerX())&(p.isOnRollerY())) {
			  	    canvas.fill(150, 150, 150);
					canvas.stroke(0);
					canvas.pushMatrix();
					canvas.translate(p.position().x(), p.position().y(), p.position().z());
					// The XY roller turns a quarter turn about X before placing its half box; the
					// YZ roller below does the same about Z.
					canvas.rotateX(-PApplet.PI / 2.0f);
					canvas.translate(0, (encastreHeight/4+1)*sfboxTemp, 0);
					canvas.box(encastreWidth*sfboxTemp, encastreHeight / 2*sfboxTemp, encastreDepth *sfboxTemp);
					canvas.noStroke();
					if ((gui.getDropdown("loads").isActive("pull")) && (particleSystem.getPullLoad(particleSystem.getParticleIndex(p)).isSelected())) {
						canvas.fill(139, 0, 139);
					}else if (p.isSelected) {
						canvas.fill(0, 255, 0, 200);
					} else {
						canvas.fill(255, 255, 0, 200);
					}
					canvas.pushMatrix();
					canvas.translate(0, (encastreHeight/4+rollerRadius/2+1)*sfboxTemp, 0);
					canvas.sphere(rollerRadius*sfboxTemp);
					canvas.popMatrix();

					canvas.pushMatrix();
					canvas.translate(0, (-encastreHeight/4-rollerRadius/2-1)*sfboxTemp, 0);
					canvas.sphere(rollerRadius*sfboxTemp);
					canvas.popMatrix();

					canvas.popMatrix();
				} else if ((p.isOnRollerY())&(p.isOnRollerZ())) {
			  	    canvas.fill(150, 150, 150);
					canvas.stroke(0);
					canvas.pushMatrix();
					canvas.translate(p.position().x(), p.position().y(), p.position().z());
					canvas.rotateZ(-PApplet.PI / 2.0f);
					canvas.translate(0, (encastreHeight/4+1)*sfboxTemp, 0);
					canvas.box(encastreWidth*sfboxTemp, encastreHeight / 2*sfboxTemp, encastreDepth *sfboxTemp);
					canvas.noStroke();
					if ((gui.getDropdown("loads").isActive("pull")) && (particleSystem.getPullLoad(particleSystem.getParticleIndex(p)).isSelected())) {
						canvas.fill(139, 0, 139);
					}else if (p.isSelected) {
						canvas.fill(0, 255, 0, 200);
					} else {
						canvas.fill(255, 255, 0, 200);
					}
					canvas.pushMatrix();
					canvas.translate(0, (encastreHeight/4+rollerRadius/2+1)*sfboxTemp, 0);
					canvas.sphere(rollerRadius*sfboxTemp);
					canvas.popMatrix();

					canvas.pushMatrix();
					canvas.translate(0, (-encastreHeight/4-rollerRadius/2-1)*sfboxTemp, 0);
					canvas.sphere(rollerRadius*sfboxTemp);
					canvas.popMatrix();

					canvas.popMatrix();
				} else if (p.isOnRollerX()) {
			  	    canvas.fill(150, 150, 150,100);
					canvas.stroke(0);
					canvas.pushMatrix();
					canvas.translate(p.position().x(), p.position().y()
							+ encastreHeight/4*sfboxTemp, p.position().z());
					canvas.box(encastreWidth*sfboxTemp, encastreHeight/2*sfboxTemp, encastreDepth*sfboxTemp);
					canvas.noStroke();
					if ((gui.getDropdown("loads").isActive("pull")) && (particleSystem.getPullLoad(particleSystem.getParticleIndex(p)).isSelected())) {
						canvas.fill(139, 0, 139);
					}else if (p.isSelected) {
						canvas.fill(0, 255, 0, 200);
					} else {
						canvas.fill(255, 255, 0, 200);
					}
					canvas.pushMatrix();
					// Shifts along z by half the scaled roller height before drawing each cylinder
					// of that height.
					canvas.translate(0, (-encastreHeight/4-rollerRadius/2-1)*sfboxTemp, -rollerHeight/2*sfboxTemp);
					gui.mainScene.drawCylinder(rollerRadius*sfboxTemp,
							rollerHeight*sfboxTemp);
					canvas.popMatrix();

					canvas.pushMatrix();
					canvas.translate(0, (encastreHeight / 4 +rollerRadius/2+1)*sfboxTemp, -rollerHeight / 2* sfboxTemp);
					gui.mainScene.drawCylinder(rollerRadius*sfboxTemp,
							rollerHeight*sfboxTemp);
					canvas.popMatrix();
				
					canvas.popMatrix();
				} else if (p.isOnRollerY()) {
			  	    canvas.fill(150, 150, 150,100);
					canvas.stroke(0);
					canvas.pushMatrix();
					canvas.translate(p.position().x(), p.position().y(), p.position().z());
					canvas.rotateX(-PApplet.PI / 2.0f);
					canvas.translate(0, (encastreHeight/4+1)*sfboxTemp, 0);
					canvas.box(encastreWidth*sfboxTemp, encastreHeight / 2*sfboxTemp, encastreDepth *sfboxTemp);
					canvas.noStroke();
					if ((gui.getDropdown("loads").isActive("pull")) && (particleSystem.getPullLoad(particleSystem.getParticleIndex(p)).isSelected())) {
						canvas.fill(139, 0, 139);
					}else if (p.isSelected) {
						canvas.fill(0, 255, 0, 200);
					} else {
						canvas.fill(255, 255, 0, 200);
					}
					// The Y and Z rollers turn a quarter turn about Y before the cylinders, so
					// their rollers lie across the direction used for the X roller.
					canvas.rotateY( PApplet.PI / 2.0f);
					canvas.pushMatrix();
					canvas.translate(0, (-encastreHeight/4-rollerRadius/2-1)*sfboxTemp, -rollerHeight/2*sfboxTemp);
					gui.mainScene.drawCylinder(rollerRadius*sfboxTemp,
							rollerHeight*sfboxTemp);
					canvas.popMatrix();

					canvas.pushMatrix();
					canvas.translate(0, (encastreHeight / 4 +rollerRadius/2+1)*sfboxTemp, -rollerHeight / 2* sfboxTemp);
					gui.mainScene.drawCylinder(rollerRadius*sfboxTemp,
							rollerHeight*sfboxTemp);
					canvas.popMatrix();
				
					canvas.popMatrix();
				} else if (p.isOnRollerZ()) {
			  	    canvas.fill(150, 150, 150,100);
					canvas.stroke(0);
					canvas.pushMatrix();
					canvas.translate(p.position().x(), p.position().y()
							+ encastreHeight/4*sfboxTemp, p.position().z());
					canvas.box(encastreWidth*sfboxTemp, encastreHeight / 2*sfboxTemp, encastreDepth *sfboxTemp);
					canvas.noStroke();
					if ((gui.getDropdown("loads").isActive("pull")) && (particleSystem.getPullLoad(particleSystem.getParticleIndex(p)).isSelected())) {
						canvas.fill(139, 0, 139);
					}else if (p.isSelected) {
						canvas.fill(0, 255, 0, 200);
					} else {
						canvas.fill(255, 255, 0, 200);
					}
					canvas.rotateY( PApplet.PI / 2.0f);
					canvas.pushMatrix();
					canvas.translate(0, (-encastreHeight/4-rollerRadius/2-1)*sfboxTemp, -rollerHeight/2*sfboxTemp);
					gui.mainScene.drawCylinder(rollerRadius*sfboxTemp,
							rollerHeight*sfboxTemp);
					canvas.popMatrix();

					canvas.pushMatrix();
					canvas.translate(0, (encastreHeight / 4 +rollerRadius/2+1)*sfboxTemp, -rollerHeight / 2* sfboxTemp);
					gui.mainScene.drawCylinder(rollerRadius*sfboxTemp,
							rollerHeight*sfboxTemp);
					canvas.popMatrix();
				
					canvas.popMatrix();
				}
			}
		}
		// Restores the style changed inside the branches.
		canvas.popStyle();
	}
	
	/**
	 * Acts only when a nodes or elements tool state is set or the 3-point plane mode is active:
	 * sets orthoLock from the drawing-plane dropdown, turns the mouse position into a ray,
	 * intersects it with the plane through the drawing frame's origin whose normal is the frame's
	 * y axis, then snaps the result.
	 */
	public void drawOnPlane() {
		if ((gui.getDropdown("nodes").getState() != null)|
		((gui.getDropdown("elements").getState() != null)|(gui.getDropdown("drawingplane").isActive("3-point_plane")))) {
			Vec dir = new Vec();
			Vec orig = new Vec();
			if (gui.getDropdown("drawingplane").activeStates
					.containsKey("ortho")) {
				orthoLock = true;
			} else {
				orthoLock = false;
			}
			
			// View and projection are recomputed before convertClickToLine, so the ray is built
			// from the camera's current matrices.
			gui.mainScene.camera().computeView();
			gui.mainScene.camera().computeProjection();
			gui.mainScene.camera().convertClickToLine(new Point(parent.mouseX,parent.mouseY),
			orig, dir);
			Vector3D clickDir = Vector3D.toVector3D(dir);
			Vector3D clickOrig = Vector3D.toVector3D(orig);
			pIntersect = Vector3D.intersectWithPlane(
					clickDir,
					clickOrig,
					Vector3D.toVector3D(gui.mainScene.navigator.drawingPlaneFrame
							.yAxis()),
					Vector3D.toVector3D(gui.mainScene.navigator.drawingPlaneFrame
							.position()));
			// The hit is converted into plane-local coordinates because snap works on its local x
			// and z.
			pIntersectLocal = Vector3D
					.toVector3D(gui.mainScene.navigator.drawingPlaneFrame.coordinatesOf(pIntersect
				.toVec()));
			snap();
		}
	}

	/**
	 * Rotates three quarter turns about X so the rect, drawn in the XY plane, lies flat, centred
	 * on the origin with side gridSize.
	 */
	public void floorPlane(PGraphics canvas) {
		gui.mainScene.pushModelView();
		canvas.pushStyle();
		canvas.fill(255, 255, 255, 120);
		canvas.stroke(150, 255);
		canvas.strokeWeight(2);
		gui.mainScene.rotateX(3 * PApplet.PI / 2);
		canvas.rectMode(PApplet.CENTER);
		canvas.rect(0, 0, gridSize, gridSize);
		canvas.popStyle();
		gui.mainScene.popModelView();
	}

	/**
	 * Draws the grid inside the drawing-plane frame; its size follows the grid handle, with
	 * gridSize set to twice the handle's local x distance, rounded up and made positive: a handle
	 * at x = -237.2 gives ceil(-474.4) = -474, so 474.
	 */
	public void grid(PGraphics canvas) {
		gui.mainScene.pushModelView();
		gui.mainScene.navigator.drawingPlaneFrame
				.applyTransformation(gui.mainScene);
		gridHandle(canvas);
		Vec gridHandlePos = gui.mainScene.navigator.drawingPlaneFrame
				.coordinatesOf(gui.mainScene.navigator.gridHandle.position());
		gridSize = PApplet.abs(PApplet.ceil(gridHandlePos.x() * 2));
		gui.mainScene.pushModelView();
		// Shifts by half the size so lines drawn from 0 to gridSize are centred on the frame
		// origin; gridSize / 2 is integer division, 474 gives 237.
		canvas.translate(-gridSize / 2, 0, -gridSize / 2);
		canvas.pushStyle();
		canvas.strokeWeight(1);
		canvas.stroke(200);

		// Guards the divisions in the loop bounds against a zero spacing.
		if ((gridDivisionMinor != 0) & (gridDivisionMajor != 0)) {
			// Lines step outward from the centre both ways and on both axes; for gridSize 474 and
			// spacing 10, i runs 0 to 23 (474/10 = 47, 47/2 = 23), placing lines from 7 to 467; i
			// = 0 draws the centre lines twice.
			for (int i = 0; i <= gridSize / gridDivisionMinor / 2; i++) {

				canvas.line(gridSize / 2 + gridDivisionMinor * i, 0, 0,
						gridSize / 2 + gridDivisionMinor * i, 0, gridSize);
				canvas.line(gridSize / 2 - gridDivisionMinor * i, 0, 0,
						gridSize / 2 - gridDivisionMinor * i, 0, gridSize);
				canvas.line(0, 0, gridSize / 2 + gridDivisionMinor * i,
						gridSize, 0, gridSize / 2 + gridDivisionMinor * i);
				canvas.line(0, 0, gridSize / 2 - gridDivisionMinor * i,
						gridSize, 0, gridSize / 2 - gridDivisionMinor * i);
			}

			// Major lines are drawn after the minor ones in the darker grey 170, so they show on
			// top.
			canvas.stroke(170);

			for (int i = 0; i <= gridSize / gridDivisionMajor / 2; i++) {

				canvas.line(gridSize / 2 + gridDivisionMajor * i, 0, 0,
						gridSize / 2 + gridDivisionMajor * i, 0, gridSize);
				canvas.line(gridSize / 2 - gridDivisionMajor * i, 0, 0,
						gridSize / 2 - gridDivisionMajor * i, 0, gridSize);
				canvas.line(0, 0, gridSize / 2 + gridDivisionMajor * i,
						gridSize, 0, gridSize / 2 + gridDivisionMajor * i);
				canvas.line(0, 0, gridSize / 2 - gridDivisionMajor * i,
						gridSize, 0, gridSize / 2 - gridDivisionMajor * i);
			}
		}
		canvas.popStyle();
		// Two pops match the model-view pushes made at the start and before the translate.
		gui.mainScene.popModelView();
		gui.mainScene.popModelView();
	}

	/**
	 * Draws the grid handle in its own frame as a cross with purple corner points and a sphere,
	 * lighter while the handle grabs the motion agent's input.
	 */
	public void gridHandle(PGraphics canvas) {
		canvas.pushStyle();
		gui.mainScene.pushModelView();
		gui.mainScene.navigator.gridHandle.applyTransformation();
		canvas.strokeWeight(1);
		canvas.stroke(0);

		gui.mainScene.drawSelectionHints(gui.mainScene.navigator.gridHandle);

		canvas.line(10, 0, 10, -10, 0, -10);
		canvas.line(10, 0, -10, -10, 0, 10);
		canvas.stroke(139, 0, 139);
		canvas.strokeWeight(4);
		canvas.point(10, 0, 10);
		canvas.point(-10, 0, -10);
		canvas.point(10, 0, -10);
		canvas.point(-10, 0, 10);
		canvas.noStroke();

		if (gui.mainScene.navigator.gridHandle.grabsInput(gui.mainScene
				.motionAgent())) {
			canvas.fill(150, 150, 150);
		} else {
			canvas.fill(50, 50, 50);
		}
		canvas.sphere(3);
		gui.mainScene.popModelView();
		canvas.popStyle();
	}

	/**
	 * Builds one linear element between two particles with stiffness, section radius (divided by
	 * parent.sectionRadScaleFactor) and damping from the sliders and other values from parent, the
	 * rest length being their current distance; then empties the particle selection; does nothing
	 * if either particle is null.
	 */
	public void makeElement(Particle pA, Particle pB) {
		if ((pA != null) & (pB != null)) {
			Vector3D v0 = pA.position();
			Vector3D v1 = pB.position();
			float length = v0.distanceTo(v1);
			particleSystem.makeLinearElement(pA, pB,
					gui.getSliderValue("elastic_modulus"), parent.G,
					gui.getSliderValue("section_radius")/parent.sectionRadScaleFactor,
					parent.density, parent.fictitiousMassFactor,
					gui.getSliderValue("element_damping"), length,
					parent.prestress,
					gui.getDropdown("elements").getStateId());
			particleSystem.selectedParticleCounter = 0;
			particleSystem.selectedParticles.clear();
		}
	}

	/**
	 * Creates a particle at v with the default mass values and a pull load, and registers it as a
	 * key in elementsToParticles with a null value.
	 */
	public void makeNode(Vector3D v) {

		p = particleSystem.makeParticle(parent.defaultMass,
				parent.defaultFictiousMass, parent.defaultRotInertia, v.x, v.y,
				v.z, particleSystem.particles.size());
		particleSystem.makePull(p, gui.getSliderValue("load_magnitude"));
		particleSystem.elementsToParticles.put(p, null);
	}

	/**
	 * Splits the p0–p1 segment into the whole number of pieces nearest to length / element_length,
	 * ties going up: 250 over 100 gives 2.5, ceil 3 and floor 2 are equally near, so 3; 230 gives
	 * 2.3, so 2; 40 gives 0.4, which rounds to 0 and falls to the single-element branch.
	 */
	public void meshNewElement(float length) {
		elementMeshSize = gui.getSliderValue("element_length");
		// choose the whole number of divisions closest to length / mesh size
		float meshRatio = length / elementMeshSize;
		int meshUpperBound = PApplet.ceil(meshRatio);
		int meshLowerBound = PApplet.floor(meshRatio);
		if (meshUpperBound - meshRatio <= meshRatio - meshLowerBound) {
			divisions = meshUpperBound;
		} else {
			divisions = meshLowerBound;
		}

		if (divisions > 1) {
			// Intermediate nodes are placed at v0 plus the unit direction times elementLength × i
			// for i from 1 to divisions − 1; 250 in 3 pieces places them 83.33 apart.
			float elementLength = length / divisions;

			meshSequence.put(0, p0);
			Vector3D v0 = p0.position();
			Vector3D v1 = p1.position();
			Vector3D vNorm = Vector3D.normalize(v1.subtractFrom(v0));
			for (int i = 1; i < divisions; i++) {
				Vector3D nodePosition = v0.addTo(vNorm.multiply(elementLength
						* i));
				makeNode(nodePosition);
				// Reads the newest particle back by last index so it can join the chain.
				int n = particleSystem.getNumberOfParticles() - 1;
				Particle newP = particleSystem.particles.get(n);
				meshSequence.put(i, newP);
			}
			meshSequence.put(divisions, p1);

			// Joins consecutive chain entries, making exactly divisions elements.
			for (int i = 0; i < meshSequence.size() - 1; i++) {
				Particle pA = (Particle) meshSequence.get(i);
				Particle pB = (Particle) meshSequence.get(i + 1);
				makeElement(pA, pB);
			}

		} else {
			// Covers ratios that round to 0 or 1; divisions is forced to 1 and p0 and p1 are
			// joined directly.
			divisions = 1;
			makeElement(p0, p1);

		}

		// Emptied so no particle references stay in the map between calls.
		meshSequence.clear();
	}

	/**
	 * Draws a rubber-band line from p1 to the snapped hit while both exist.
	 */
	public void newElementHint() {
		if ((p1 != null) & (pIntersect != null)) {
			gui.mainCanvas.pushStyle();
			gui.mainCanvas.strokeWeight(1);
			gui.mainCanvas.stroke(0, 0, 0, 160);
			gui.mainCanvas.line(p1.position.x, p1.position.y, p1.position.z,
					pIntersect.x, pIntersect.y, pIntersect.z);
			gui.mainCanvas.popStyle();
		}

	}

	/**
	 * When nothing grabs input, draws a small X, 12 units across, at the snapped hit inside the
	 * drawing-plane frame; needs pIntersectLocal set by drawOnPlane.
	 */
	public void newNodeHint() {
		if (!gui.mainScene.motionAgent().inputGrabber().checkIfGrabsInput(
		        new DOF2Event(parent.mouseX, parent.mouseY))) {
			gui.mainCanvas.pushStyle();
			gui.mainCanvas.strokeWeight(1);
			gui.mainCanvas.stroke(0, 0, 0, 160);
			gui.mainScene.pushModelView();
			gui.mainScene.applyTransformation(
					gui.mainScene.navigator.drawingPlaneFrame);
			gui.mainCanvas
					.line(pIntersectLocal.x - 6, pIntersectLocal.y, pIntersectLocal.z + 6,
							pIntersectLocal.x + 6, pIntersectLocal.y, pIntersectLocal.z - 6);
			gui.mainCanvas
					.line(pIntersectLocal.x + 6, pIntersectLocal.y, pIntersectLocal.z + 6,
							pIntersectLocal.x - 6, pIntersectLocal.y, pIntersectLocal.z - 6);
			gui.mainCanvas.popStyle();
			gui.mainScene.popModelView();
		}

	}

	/**
	 * Draws three 50-unit arrows from a point half a unit off the origin along y: green along
	 * axisY, red along axisX, blue along axisZ.
	 */
	public void referenceFrame() {
		gui.mainCanvas.pushStyle();
		gui.mainCanvas.noStroke();
	
		Vec from = new Vec(0,-0.5f,0);
		Vec to = new Vec(from.x()+axisY.x*50 , from.y()+axisY.y*50, from.z()+axisY.z*50);
		gui.mainCanvas.fill(0, 255, 0, 200);
		gui.mainScene.drawArrow(from, to, 0.8f);
		to = new Vec(from.x()+axisX.x*50 , from.y()+axisX.y*50, from.z()+axisX.z*50);
		gui.mainCanvas.fill(255, 0, 0, 200);
		gui.mainScene.drawArrow(from, to, 0.8f);
		to = new Vec(from.x()+axisZ.x*50 , from.y()+axisZ.y*50, from.z()+axisZ.z*50);
		gui.mainCanvas.fill(0, 0, 255, 200);
		gui.mainScene.drawArrow(from, to, 0.8f);
		
		gui.mainCanvas.popStyle();	
	}
	
	/**
	 * With the delete tool active and elements selected, removes each selected element through the
	 * particle system, then empties the selection and its counter.
	 */
	public void removeElements() {

		if ((gui.getDropdown("tools").getStateId() == "delete") &
			(particleSystem.selectedElements.size() > 0)) {
			MapIterator it = particleSystem.selectedElements.mapIterator();
			while (it.hasNext()) {
				// next() moves the iterator to an entry; getValue then reads that entry's value.
				it.next();
				LinearElement s = ((LinearElement) it.getValue());
				particleSystem.removeLinearElement(s);
			}
			particleSystem.selectedElements.clear();
			particleSystem.selectedElementsCounter = 0;
		} else {
			return;
		}
	}


	/**
	 * Removes the particle with the highest index; with no particles, get is called with -1 and
	 * fails.
	 */
	public void removeLastNode() {
		int k = particleSystem.getNumberOfParticles() - 1;
		Particle p = particleSystem.particles.get(k);
		particleSystem.removeParticle(p);

	}

	/**
	 * Splits a node shared by more than one element: records its state, removes it, then for each
	 * attached element whose end sat at that position makes a new particle there with half the
	 * element's mass and rotational inertia, copies the recorded motion state and a pull load onto
	 * it, and sets it as that end; nodes with one element or none are left as they are.
	 */
	public void removeNode(Particle p) {
		Vector3D pp = new Vector3D();
		Vector3D ppVelocity = new Vector3D();
		Vector3D ppAngularVelocity = new Vector3D();
		Vector3D ppOriginal = new Vector3D();
		Vector3D ppforce = new Vector3D();
		Vector3D ppMoment = new Vector3D();
		Vector3D ppAngMomentum = new Vector3D();

		// The state is recorded before removeParticle runs, since the new particles are built
		// after the node is gone.
		pp.set(p.position());
		ppOriginal.set(p.originalPosition());
		ppVelocity.set(p.velocity);
		ppAngularVelocity.set(p.angularVelocity);
		ppAngMomentum.set(p.angularMomentum);
		ppMoment.set(p.moment);
		ppforce.set(p.force);

		if (p.nElementsAttached > 1) {
			// The element collection and its iterator are obtained before the particle is removed.
			Collection<LinearElement> colls = particleSystem.elementsToParticles
					.getCollection(p);
			Iterator<LinearElement> k = colls.iterator();
			particleSystem.removeParticle(p);

			while (k.hasNext()) {
				LinearElement s = k.next();
				if (pp != null) {
					// Ends are matched by equal position components; the first end is checked
					// first, so if both ends lie at the removed position only end A is replaced.
					if (s.getOneEnd().position().hasEqualComponentsTo(pp)) {
						Particle newp = particleSystem.makeParticle(
								s.mass / 2.0f,
								parent.defaultFictiousMass,
								s.rotationalInertia / 2.0f, pp.x, pp.y, pp.z,
								particleSystem.particles.size());
						newp.originalPosition.set(ppOriginal);
						newp.velocity.set(ppVelocity);
						newp.angularVelocity.set(ppAngularVelocity);
						newp.angularMomentum.set(ppAngMomentum);
						newp.moment.set(ppMoment);
						newp.force.set(ppforce);
						particleSystem.makePull(newp, gui
								.getSliderValue("load_magnitude"));
						s.setA(newp);

					} else if (s.getTheOtherEnd().position()
							.hasEqualComponentsTo(pp)) {
						Particle newp = particleSystem.makeParticle(
								s.mass / 2.0f,
								parent.defaultFictiousMass,
								s.rotationalInertia / 2.0f, pp.x, pp.y, pp.z,
								particleSystem.particles.size());
						newp.originalPosition.set(ppOriginal);
						newp.velocity.set(ppVelocity);
						newp.angularVelocity.set(ppAngularVelocity);
						newp.angularMomentum.set(ppAngMomentum);
						newp.moment.set(ppMoment);
						newp.force.set(ppforce);
						particleSystem.makePull(newp, gui
								.getSliderValue("load_magnitude"));
						s.setB(newp);
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * With the delete tool active, removes each selected particle as removeNode does, but also
	 * rebuilds a node that has a single element, and new particles get only the original position,
	 * not the motion state; a node with no elements is removed outright.
	 */
	public void removeNodes() {

		if (gui.getDropdown("tools").getStateId() == "delete") {

			Vector3D pp = new Vector3D();
			Vector3D ppOriginal = new Vector3D();

			if (particleSystem.selectedParticles.size() > 0) {

				MapIterator it = particleSystem.selectedParticles.mapIterator();
				while (it.hasNext()) {
					it.next();
					Particle p = ((Particle) it.getValue());
					// Only free particles with exactly one attached element are skipped: 0
					// elements and free fails the outer test, 1 element and free reaches continue,
					// 1 element and not free passes the inner test, and 2 or more fail the outer
					// test.
					if (p.nElementsAttached <= 1
							&& !((p.nElementsAttached == 0) & p.isFree())) {
						if (p.isFree()) {
							continue;
						}
					}
					// A particle is processed only if it is selected or lies inside the box
					// selection.
					if (p.isSelected() | p.insideBoxSelection) {

						pp.set(p.position());
						ppOriginal.set(p.originalPosition());
						if (p.nElementsAttached >= 1) {
							Collection<LinearElement> colls = particleSystem.elementsToParticles
									.getCollection(p);
							Iterator<LinearElement> k = colls.iterator();
							particleSystem.removeParticle(p);

							while (k.hasNext()) {
								LinearElement s = k.next();
								if (pp != null) {
									if (s.getOneEnd().position()
											.hasEqualComponentsTo(pp)) {
										Particle newp = particleSystem
												.makeParticle(s.mass / 2.0f,
														parent.defaultFictiousMass,
														s.rotationalInertia / 2.0f,
														pp.x, pp.y, pp.z,
														particleSystem.particles.size());
										newp.originalPosition.set(ppOriginal);
										particleSystem
												.makePull(
														newp,
														gui.getSliderValue("load_magnitude"));
										s.setA(newp);

									} else if (s.getTheOtherEnd().position()
											.hasEqualComponentsTo(pp)) {
										Particle newp = particleSystem
												.makeParticle(s.mass / 2.0f,
														parent.defaultFictiousMass,
														s.rotationalInertia / 2.0f,
														pp.x, pp.y, pp.z,
														particleSystem.particles.size());
										newp.originalPosition.set(ppOriginal);
										particleSystem
												.makePull(
														newp,
														gui.getSliderValue("load_magnitude"));
										s.setB(newp);
									}
								}
							}
						} else {
							particleSystem.removeParticle(p);
						}

					}
				}
				// The selection is emptied after the loop, once every selected particle has been
				// visited.
				particleSystem.selectedParticles.clear();
				particleSystem.selectedParticleCounter = 0;
			} else {
				return;
			}
		} else {
			return;
		}
	}

	public void resetClickCount() {
		clickCount = 0;
	}

	/**
	 * Adjusts the plane-local hit in order: with ortho lock, aligns it with p1 (after the first
	 * click) and then, while a node tool is set, with the newest particle, each time copying that
	 * point's local x or z, whichever is closer; then rounds x and z to the minor grid step, flags
	 * whether the result lies on the grid, and converts it back to world space into pIntersect.
	 */
	public void snap() {
		int gridStep = gridDivisionMinor;
		if ((clickCount >= 1) & orthoLock) {
			p1Local = parent.gui.mainScene.navigator.drawingPlaneFrame
					.coordinatesOf(p1.position().toVec());
			// Example: p1 at local (50, 0, 0) and the hit at (53, 0, 120): |3| ≤ |120|, so x
			// becomes 50 and the hit slides along the line of constant x through p1.
			if (PApplet.abs(pIntersectLocal.x - p1Local.x()) <= PApplet
					.abs(pIntersectLocal.z - p1Local.z())) {

				pIntersectLocal.x = p1Local.x();
			} else {
				pIntersectLocal.z = p1Local.z();
			}
		}

		if (((gui.getDropdown("nodes").getState() != null)) & (orthoLock) & !particleSystem.particles.isEmpty()) {

			Particle pTemp = particleSystem.particles
					.get(particleSystem.particles.size() - 1);
			pTempLocal = parent.gui.mainScene.navigator.drawingPlaneFrame
					.coordinatesOf(pTemp.position().toVec());
			if (PApplet.abs(pIntersectLocal.x - pTempLocal.x()) <= PApplet
					.abs(pIntersectLocal.z - pTempLocal.z())) {
				pIntersectLocal.x = pTempLocal.x();
			} else {
				pIntersectLocal.z = pTempLocal.z();
			}
		}

		// Rounds to the nearest multiple of the step: with step 10, x 23.7 becomes 20 and z -4.9
		// becomes 0.
		pIntersectLocal.x = gridStep
				* PApplet.round(pIntersectLocal.x() / gridStep);
		pIntersectLocal.y = pIntersectLocal.y;
		pIntersectLocal.z = gridStep
				* PApplet.round(pIntersectLocal.z() / gridStep);

		// Bounds are inclusive and use integer half of gridSize; with gridSize 474 the limit is
		// ±237.
		if (((pIntersectLocal.x >= -gridSize / 2) &
		((pIntersectLocal.x <= gridSize / 2)) &
		((pIntersectLocal.z >= -gridSize / 2) &
		(pIntersectLocal.z <= gridSize / 2)))) {
			gui.drawingPlaneOver = true;
		} else {
			gui.drawingPlaneOver = false;
		}

		pIntersect = Vector3D
				.toVector3D(parent.gui.mainScene.navigator.drawingPlaneFrame
						.inverseCoordinatesOf(pIntersectLocal.toVec()));
	}

	/**
	 * Fills translucent grey faces from a flat index array, group size taken from the first mesh's
	 * vertex count (3 or 4); each index is looked up in currentParticleIndex, and a face with any
	 * index missing there is skipped; an empty faces array or any other vertex count draws
	 * nothing.
	 */
	public void surfaces(int[] surfPointsIndex, IMesh[] faces) {

		gui.mainCanvas.pushStyle();
		gui.mainCanvas.colorMode(PApplet.RGB);
		gui.mainCanvas.fill(120, 50);
		gui.mainCanvas.noStroke();
		gui.mainCanvas.strokeWeight(0);

		if (faces.length > 0) {
			int numVertex = faces[0].vertexNum();
		
		// Indices {4, 7, 9, 4, 9, 12} give two triangles sharing particles 4 and 9.
		if (numVertex == 3) {
			for (int i = 0; i < surfPointsIndex.length; i = i + 3) {
				if ((particleSystem.currentParticleIndex
						.containsKey(surfPointsIndex[i]))
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 1]))
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 2]))) {
					Vector3D p1 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i])).position);
					Vector3D p2 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 1])).position);
					Vector3D p3 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 2])).position);

					gui.mainCanvas.beginShape();
					gui.mainCanvas.vertex(p1.x, p1.y, p1.z);
					gui.mainCanvas.vertex(p2.x, p2.y, p2.z);
					gui.mainCanvas.vertex(p3.x, p3.y, p3.z);
					gui.mainCanvas.endShape(PApplet.CLOSE);
				}
			}
		} else if(numVertex == 4) {
			for (int i = 0; i < surfPointsIndex.length; i = i + 4) {
				if ((particleSystem.currentParticleIndex
						.containsKey(surfPointsIndex[i]))
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 1]))
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 2]))						
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 3]))) {
					Vector3D p1 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i])).position);
					Vector3D p2 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 1])).position);
					Vector3D p3 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 2])).position);
					Vector3D p4 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 3])).position);

					gui.mainCanvas.beginShape();
					gui.mainCanvas.vertex(p1.x, p1.y, p1.z);
					gui.mainCanvas.vertex(p2.x, p2.y, p2.z);
					gui.mainCanvas.vertex(p3.x, p3.y, p3.z);
					gui.mainCanvas.vertex(p4.x, p4.y, p4.z);
					gui.mainCanvas.endShape(PApplet.CLOSE);
				}
			}
		}
	}
		
		gui.mainCanvas.popStyle();	
}	
	/**
	 * Same drawing without the mesh argument: triangles when parent.faces has a first face of 3
	 * vertices, quads when it has faces of another size, and with no faces triangles if the index
	 * count divides by 3, else quads; 12 indices with no faces give 4 triangles, not 3 quads.
	 */
	public void surfaces(int[] surfPointsIndex) {

		gui.mainCanvas.pushStyle();
		gui.mainCanvas.colorMode(PApplet.RGB);
		gui.mainCanvas.fill(120, 50);
		gui.mainCanvas.noStroke();
		gui.mainCanvas.strokeWeight(0);

		// triangles or quads, as the imported faces are; without faces, triangles when the count allows
		if (parent.faces != null && parent.faces.length > 0 ? parent.faces[0].vertexNum() == 3 : (surfPointsIndex.length%3) == 0) {
			// The i + 2 bound ignores a trailing partial group: 7 indices give triangles at 0 and
			// 3, and index 6 is unused.
			for (int i = 0; i + 2 < surfPointsIndex.length; i = i + 3) {
				if ((particleSystem.currentParticleIndex
						.containsKey(surfPointsIndex[i]))
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 1]))
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 2]))) {
					Vector3D p1 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i])).position);
					Vector3D p2 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 1])).position);
					Vector3D p3 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 2])).position);

					gui.mainCanvas.beginShape();
					gui.mainCanvas.vertex(p1.x, p1.y, p1.z);
					gui.mainCanvas.vertex(p2.x, p2.y, p2.z);
					gui.mainCanvas.vertex(p3.x, p3.y, p3.z);
					gui.mainCanvas.endShape(PApplet.CLOSE);
				}
			}
		} else {
			for (int i = 0; i + 3 < surfPointsIndex.length; i = i + 4) {
				if ((particleSystem.currentParticleIndex
						.containsKey(surfPointsIndex[i]))
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 1]))
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 2]))						
						& (particleSystem.currentParticleIndex
								.containsKey(surfPointsIndex[i + 3]))) {
					Vector3D p1 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i])).position);
					Vector3D p2 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 1])).position);
					Vector3D p3 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 2])).position);
					Vector3D p4 = new Vector3D(
							((Particle) particleSystem.currentParticleIndex
									.get(surfPointsIndex[i + 3])).position);

					gui.mainCanvas.beginShape();
					gui.mainCanvas.vertex(p1.x, p1.y, p1.z);
					gui.mainCanvas.vertex(p2.x, p2.y, p2.z);
					gui.mainCanvas.vertex(p3.x, p3.y, p3.z);
					gui.mainCanvas.vertex(p4.x, p4.y, p4.z);
					gui.mainCanvas.endShape(PApplet.CLOSE);
				}
			}
		}
		gui.mainCanvas.popStyle();	

	
	}

	/**
	 * Draws the element's rest shape as a light grey line between the ends' original positions,
	 * the start moved by 4 and the end by -4 times restOrientationVector.
	 */
	public void undeformedShape(LinearElement s) {
		gui.mainCanvas.pushStyle();
		gui.mainCanvas.stroke(220);
		gui.mainCanvas.strokeWeight(1);
		Vector3D newStart = new Vector3D();
		Vector3D newEnd = new Vector3D();
				newStart = s.getOneEnd()
							.originalPosition()
							.addTo(s.restOrientationVector.multiply(4));
				newEnd = s.getTheOtherEnd()
							.originalPosition()
							.addTo(s.restOrientationVector.multiply(-4));
		gui.mainCanvas.line(newStart.x(), newStart.y(), newStart.z(), newEnd.x(),
				newEnd.y(), newEnd.z());
		gui.mainCanvas.popStyle();	
	}
}
