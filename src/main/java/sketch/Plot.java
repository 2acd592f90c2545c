/*
 * Draws structural-analysis results for a ParticleSystem on the GUI's 3D canvas. It draws
 * bending-moment and shear diagrams as translucent quads along linear elements, reaction arrows at
 * supported particles, stress-coloured elements and screen-space number labels. The diagram,
 * reaction and label methods draw nothing unless their GUI dropdown option is active, so they can
 * be called every frame. The diagram methods store their offset corner points in each element's
 * momentPlotPoints and shearPlotPoints arrays, and numerics reads those arrays to place its
 * labels. For labels to match the current diagrams, the diagrams should be drawn before numerics
 * in a frame.
 */
package sketch;

import elements.LinearElement;

import solnoRel.GUI;

import geometry.Vector3D;

import java.util.Collection;
import java.util.Iterator;

import physics.Particle;
import physics.ParticleSystem;
import physics.PointLoad;
import physics.PullLoad;
import physics.UdlLoad;

import processing.core.PApplet;
import processing.core.PVector;

import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;

public class Plot {

	GUI gui;

	MainSketch parent;

	ParticleSystem particleSystem;

	private Vector3D xAxis = new Vector3D(1,0,0);
	private Vector3D yAxis = new Vector3D(0,1,0);
	private Vector3D zAxis = new Vector3D(0,0,1);

	/**
	 * Caps only the shaft radius of a reaction arrow, at 0.06 * 32 = 1.92; the arrow length itself
	 * is never clamped.
	 */
	float maxLenghReactions = 32;
	int txtXOffset =10;
	/**
	 * Screen pixels by which most labels are lifted above their projected anchor point.
	 */
	int txtYOffset=10;

	public Plot(MainSketch iParent, GUI gui ,ParticleSystem particleSystem) {
		super();
		this.parent=iParent;
		this.gui=gui;
		this.particleSystem=particleSystem;
	}

	/**
	 * Draws an arrow along the local +z axis from the current origin, a cylinder shaft under a
	 * cone head, and leaves the transform as it found it. The head fraction grows as the radius
	 * gets large relative to the length, and the +0.1 keeps the division finite when length is
	 * zero. Example: length 10, radius 0.6 gives head 0.2485 and coefficient 2.757, so the shaft
	 * runs to 9.10 and a cone of radius 1.65 spans 7.515 to 10.
	 */
	public void arrow(float length, float radius) {
		float head = 2.5f*(radius/(length+0.1f))+0.1f;// head length
		float coneRadiusCoef = 4-5*head;// head radius
		// Keeping the coefficient at least 0.5 keeps it positive, so the head/coneRadiusCoef
		// division below stays finite and the shaft length never grows past the arrow length.
		if(coneRadiusCoef<0.5f){coneRadiusCoef=0.5f;}
		gui.mainScene.drawCylinder(radius, length * (1.0f - head/coneRadiusCoef));
		// Moves to the base of the head so the cone is drawn there; the next translate undoes this
		// move.
		gui.mainCanvas.translate(0, 0, length * (1.0f - head));
		gui.mainScene.drawCone(coneRadiusCoef * radius, head * length);
		gui.mainCanvas.translate(0, 0, -length * (1.0f - head));
	}

	/**
	 * Draws an arrow from one point to another by rotating the local z axis onto the direction to
	 * - from, then drawing the length-only arrow. The tip is drawn at to, so reactions, which
	 * passes the origin as to, gets arrowheads that end on the particle.
	 */
	public void arrow(Vec from, Vec to, float radius) {
		gui.mainScene.pushModelView();

		gui.mainScene.translate(from.x(), from.y(), from.z());
		Quat quat = new Quat(new Vec(0,0,1), Vec.subtract(to, from));
		gui.mainScene.applyModelView(quat.matrix());
		arrow(Vec.subtract(to, from).magnitude(), radius);
		gui.mainCanvas.popMatrix();
	}

	/**
	 * Draws the moment-x diagram as a filled quad: start, start offset, end offset, end. Each end
	 * is moved along that end's local Y orientation by moment * slider * 0.1. The start offset is
	 * negated, so equal end moments plot on opposite sides. Example: a start moment of 20 with
	 * slider 1 puts the start corner 2 units along -Y.
	 */
	public void bendingMomentXX(LinearElement s,Particle start,Particle end){

		if(gui.getDropdown("moment").isActive("moment-x")){
			gui.mainCanvas.pushStyle();
			gui.mainCanvas.stroke(255, 0, 0);
			gui.mainCanvas.strokeWeight(1);

			float momentScale = gui.getSliderValue("moment_plot_scale");
			float sf=0.1f;

			// These stored points are also the anchors numerics uses for the moment labels.
			s.momentPlotPointsX[0].set(start.position().x()+s.endCurrentOrientationY[0].x*s.bendingMomentXX[0]*-momentScale*sf, start.position().y()+s.endCurrentOrientationY[0].y*s.bendingMomentXX[0]*-momentScale*sf, start.position().z()+s.endCurrentOrientationY[0].z*s.bendingMomentXX[0]*-momentScale*sf);
			s.momentPlotPointsX[1].set(end.position().x()+s.endCurrentOrientationY[1].x*s.bendingMomentXX[1]*momentScale*sf, end.position().y()+s.endCurrentOrientationY[1].y*s.bendingMomentXX[1]*momentScale*sf, end.position().z()+s.endCurrentOrientationY[1].z*s.bendingMomentXX[1]*momentScale*sf);

			gui.mainCanvas.fill(255, 0, 0, 100);
			gui.mainCanvas.beginShape();
			gui.mainCanvas.vertex(start.position().x(),start.position().y(),start.position().z());
			gui.mainCanvas.vertex(s.momentPlotPointsX[0].x(),s.momentPlotPointsX[0].y(),s.momentPlotPointsX[0].z());
			gui.mainCanvas.vertex(s.momentPlotPointsX[1].x(),s.momentPlotPointsX[1].y(),s.momentPlotPointsX[1].z());
			gui.mainCanvas.vertex(end.position().x(),end.position().y(),end.position().z());
			gui.mainCanvas.endShape();
			gui.mainCanvas.popStyle();

		}

	}

	/**
	 * Same quad construction as bendingMomentXX, but it uses the X orientation and
	 * bendingMomentYY, and it negates the end offset instead of the start offset.
	 */
	public void bendingMomentYY(LinearElement s,Particle start,Particle end){

		if(gui.getDropdown("moment").isActive("moment-y")){
			gui.mainCanvas.pushStyle();
			gui.mainCanvas.stroke(139,99,108);
			gui.mainCanvas.strokeWeight(1);

			float momentScale = gui.getSliderValue("moment_plot_scale");
			float sf=0.1f;

			s.momentPlotPointsY[0].set(start.position().x()+s.endCurrentOrientationX[0].x*s.bendingMomentYY[0]*momentScale*sf, start.position().y()+s.endCurrentOrientationX[0].y*s.bendingMomentYY[0]*momentScale*sf, start.position().z()+s.endCurrentOrientationX[0].z*s.bendingMomentYY[0]*momentScale*sf);
			s.momentPlotPointsY[1].set(end.position().x()+s.endCurrentOrientationX[1].x*s.bendingMomentYY[1]*-momentScale*sf, end.position().y()+s.endCurrentOrientationX[1].y*s.bendingMomentYY[1]*-momentScale*sf, end.position().z()+s.endCurrentOrientationX[1].z*s.bendingMomentYY[1]*-momentScale*sf);

			gui.mainCanvas.fill(139,99,108, 100);
			gui.mainCanvas.beginShape();
			gui.mainCanvas.vertex(start.position().x(),start.position().y(),start.position().z());
			gui.mainCanvas.vertex(s.momentPlotPointsY[0].x(),s.momentPlotPointsY[0].y(),s.momentPlotPointsY[0].z());
			gui.mainCanvas.vertex(s.momentPlotPointsY[1].x(),s.momentPlotPointsY[1].y(),s.momentPlotPointsY[1].z());
			gui.mainCanvas.vertex(end.position().x(),end.position().y(),end.position().z());
			gui.mainCanvas.endShape();
			gui.mainCanvas.popStyle();

		}

	}

	/**
	 * Draws value labels in screen coordinates at the projected positions of particles, element
	 * points and loads, depending on which plots are active. Labels for moments and shear read the
	 * plot points written by the diagram methods, so they show stale positions if those methods
	 * did not run first.
	 */
	void numerics(){
		if (gui.getDropdown("plottext").isActive("show_plot_text")) {

			gui.mainCanvas.textFont(gui.getDroidFont(parent.plotTextFontSize), parent.plotTextFontSize);
			gui.mainCanvas.textAlign(PApplet.RIGHT,PApplet.RIGHT);
			gui.mainCanvas.pushStyle();
			gui.mainCanvas.fill(0);

			// only when no other plot is active: node and element numbers are computed but not drawn
			if (!gui.getDropdown("forces&deflection").isActive("undeformed_shape")
					& !gui.getDropdown("moment").isActive("moment-x")
					& !gui.getDropdown("moment").isActive("moment-y")
					& !gui.getDropdown("forces&deflection").isActive("stress")
					& !gui.getDropdown("shear").isActive("shear-x")
					& !gui.getDropdown("shear").isActive("shear-y")) {

				for (int k = 0; k < particleSystem.getNumberOfParticles(); k++) {

					Particle p = particleSystem.getParticle(k);

					Vec pos = gui.mainScene.camera().projectedCoordinatesOf(p.position.toVec());
					// Indices are stored 0-based in particleIndex and elementIndex; adding 1 gives
					// 1-based numbering.
					String partNum = String.valueOf((Integer) particleSystem.particleIndex.getKey(p) + 1);

				}

				for (int k = 0; k < particleSystem.getNumberOfLinearElements(); k++) {

					LinearElement s = particleSystem.getLinearElement(k);

					String elemNum = String.valueOf((Integer) particleSystem.elementIndex.getKey(s) + 1);

					Vec pos = gui.mainScene.camera().projectedCoordinatesOf(s.getMidPoint().toVec());
				}
			}

			//node numerics
			// displacement
			if (gui.getDropdown("forces&deflection").isActive("undeformed_shape")
					| gui.getDropdown("moment").isActive("moment-x")
					| gui.getDropdown("moment").isActive("moment-y")) {
				for (int k = 0; k < particleSystem.getNumberOfParticles(); k++) {

					Particle p = particleSystem.getParticle(k);

					Vec pos = gui.mainScene.camera().projectedCoordinatesOf(p.position.toVec());

					// displacement for the particle
					if (gui.getDropdown("forces&deflection").isActive("undeformed_shape")) {
						// The displacement components are rounded to whole units by %.0f and
						// printed as a tuple above the particle.
						PVector disp = p.position.subtractFrom(p.originalPosition).toPVector();
						String dispx = String.format("%.0f", disp.x);
						String dispy = String.format("%.0f", disp.y);
						String dispz = String.format("%.0f", disp.z);

						parent.text("(" + dispx + "," + dispy + "," + dispz + ")", pos.x(),
								pos.y() - txtYOffset);

					}
					if (gui.getDropdown("moment").isActive("moment-x")
							| gui.getDropdown("moment").isActive("moment-y")) {
						// Each element attached to this particle gets its own moment label, so a
						// node joining three elements shows three values at the three elements'
						// plot corners.
						Collection<LinearElement> colls = particleSystem.elementsToParticles.getCollection(p);

						Iterator<LinearElement> i = colls.iterator();
						while (i.hasNext()) {

							LinearElement s = i.next();

							if (s != null) {
								// bending moment in x axis for the particle
								if (gui.getDropdown("moment").isActive("moment-x")) {
									// Labels show magnitudes only, scaled by 10; example: a moment
									// of -3.46 gives 34.6, printed as "35Nm".
									float m0 = Math.abs(s.bendingMomentXX[0] * 10);
									float m1 = Math.abs(s.bendingMomentXX[1] * 10);

									// The end is chosen by comparing exact position components
									// with getOneEnd(): a match uses corner 0, and anything else
									// uses corner 1.
									if (p.position().hasEqualComponentsTo(s.getOneEnd().position())) {

										pos = gui.mainScene.camera().projectedCoordinatesOf(s.momentPlotPointsX[0].toVec());

										parent.text(String.format("%.0f", m0) + "Nm", pos.x(),
												pos.y() - txtYOffset);

									} else {

										pos=gui.mainScene.camera().projectedCoordinatesOf(s.momentPlotPointsX[1].toVec());
										parent.text(String.format("%.0f", m1) + "Nm", pos.x(),
												pos.y() - txtYOffset);
									}
								}
								// bending moment in y axis for the particle
								if (gui.getDropdown("moment").isActive("moment-y")) {

									float m0 = Math.abs(s.bendingMomentYY[0] * 10);
									float m1 = Math.abs(s.bendingMomentYY[1] * 10);

									if (p.position().hasEqualComponentsTo(s.getOneEnd().position())) {

										pos = gui.mainScene.camera().projectedCoordinatesOf(s.momentPlotPointsY[0].toVec());

										parent.text(String.format("%.0f", m0) + "Nm", pos.x(),
												pos.y() - txtYOffset);

									} else {

										pos=gui.mainScene.camera().projectedCoordinatesOf(s.momentPlotPointsY[1].toVec());
										parent.text(String.format("%.0f", m1) + "Nm", pos.x(),
												pos.y() - txtYOffset);

									}
								}

							}

						}
					}
				}
			}
			// element numerics
			if (gui.getDropdown("forces&deflection").isActive("stress")
					| gui.getDropdown("shear").isActive("shear-x")
					| gui.getDropdown("shear").isActive("shear-y")) {
				for (int k = 0; k < particleSystem.getNumberOfLinearElements(); k++) {
					// stress for the element
					LinearElement s = particleSystem.getLinearElement(k);
					if (gui.getDropdown("forces&deflection").isActive("stress")) {
						Vec pos = gui.mainScene.camera().projectedCoordinatesOf(s.getMidPoint().toVec());
						parent.text(String.format("%.1f", s.stress) + "MPa", pos.x(),
								pos.y() - txtYOffset);
					}

					// the shear force in x direction for the element
					if (gui.getDropdown("shear").isActive("shear-x")) {
						// The label sits on the start-side shear corner shifted by half the
						// orientation vector. Only the start-end shear is shown, times 1e3;
						// example: 0.0124 prints as "12N".
						Vec pos = gui.mainScene.camera().projectedCoordinatesOf(
								s.shearPlotPointsX[0].addTo(s.orientationVector.multiply(0.5f)).toVec());
						parent.text(String.format("%.0f", s.EndShearForceX[0] * 1e3f) + "N", pos.x(),
								pos.y() - txtYOffset);
					}
					// shear force in y direction for the element
					if (gui.getDropdown("shear").isActive("shear-y")) {
						Vec pos = gui.mainScene.camera().projectedCoordinatesOf(
								s.shearPlotPointsY[0].addTo(s.orientationVector.multiply(0.5f)).toVec());
						parent.text(String.format("%.0f", s.EndShearForceY[0] * 1e3f) + "N", pos.x(),
								pos.y() - txtYOffset);
					}
				}
			}

			// Only selected pull loads are labelled, while every point load and UDL is labelled;
			// load labels have no vertical offset.
			for (int i = 0; i < particleSystem.pullLoads.size(); i++) {
				if (particleSystem.pullLoads.get(i).isSelected()) {
					PullLoad f = particleSystem.pullLoads.get(i);
					Vec pos = gui.mainScene.camera().projectedCoordinatesOf(f.iFrame.position());
					parent.text(String.format("%.1f", f.pullForce) + "kN", pos.x(),
							pos.y());
				}
			}

			for (int i = 0; i < particleSystem.pointLoads.size(); i++) {
				PointLoad f = particleSystem.pointLoads.get(i);
				Vec pos = gui.mainScene.camera().projectedCoordinatesOf(f.iFrame.position());
				parent.text(String.format("%.1f", f.totalForce) + "kN", pos.x(),
						pos.y());
			}

			for (int i = 0; i < particleSystem.udlLoads.size(); i++) {
				UdlLoad u = particleSystem.udlLoads.get(i);
				Vec pos = gui.mainScene.camera().projectedCoordinatesOf(u.iFrame.position());
				parent.text(String.format("%.1f", u.totalForce) + "kN", pos.x(),
						pos.y());
			}

			gui.mainCanvas.popStyle();
		}
	}

	//reaction plots

	public void reactions(Particle p){

		// For supported particles only, draws one arrow per axis from the scaled netForce
		// component back onto the particle, then optionally labels each arrow with its component
		// in kN.
		if(gui.getDropdown("forces&deflection").isActive("reactions")){

			if (p.isFullyConstrained() || p.isPinned() || p.isOnRoller() ){

				gui.mainCanvas.hint(PApplet.DISABLE_OPTIMIZED_STROKE);

				// Depth testing is off so the arrows and labels show through the structure; both
				// hints are restored at the end of the supported-particle branch.
				gui.mainCanvas.hint(PApplet.DISABLE_DEPTH_TEST);

				gui.mainCanvas.pushStyle();
				gui.mainCanvas.noStroke();
				gui.mainCanvas.fill(139,0,139,150);
				gui.mainScene.pushModelView();
				gui.mainScene.translate(p.position.x, p.position.y, p.position.z);

				// Example: a netForce x of 5 with slider 2 gives toX = (10,0,0), length 10 < 32,
				// so the shaft radius is 0.6.
				Vector3D to = p.netForce;
				Vec from = new Vec(0,0,0);
				float n = gui.getSlider("reaction_plot_scale").getValue();
				Vec toX = new Vec(to.x * n,0,0);
				Vec toY = new Vec(0,to.y * n,0);
				Vec toZ = new Vec(0,0,to.z * n);

				float lengthX = toX.magnitude();
				float lengthY = toY.magnitude();
				float lengthZ = toZ.magnitude();

				if (lengthX<maxLenghReactions){
					arrow(toX, from , 0.06f*lengthX);
				}else{
					arrow(toX, from , 0.06f*maxLenghReactions);
				}

				if (lengthY<maxLenghReactions){
					arrow(toY, from , 0.06f*lengthY);
				}else{
					arrow(toY, from , 0.06f*maxLenghReactions);
				}

				if (lengthZ<maxLenghReactions){
					arrow(toZ, from , 0.06f*lengthZ);
				}else{
					arrow(toZ, from , 0.06f*maxLenghReactions);
				}

				gui.mainScene.popModelView();
				gui.mainCanvas.popStyle();

				if (gui.getDropdown("plottext").isActive("show_plot_text")){

					// Screen drawing mode lets the text use the 2D projected coordinates directly.
					gui.mainScene.beginScreenDrawing();

					gui.mainCanvas.pushStyle();

					parent.fill(0);
					parent.textFont(gui.getDroidFont(parent.plotTextFontSize), parent.plotTextFontSize);
					gui.mainCanvas.textAlign(PApplet.RIGHT,PApplet.RIGHT);

					// Each label is anchored at the world point particle + scaled component, the
					// tail of its arrow. All three components are always printed, zero ones
					// included.
					from = p.position.toVec();

					Vec pos = gui.mainScene.camera().projectedCoordinatesOf(Vec.add(from, toX));
					parent.text(String.format("%.1f", p.netForce.x) + "kN",
							pos.x(), pos.y());
					pos = gui.mainScene.camera().projectedCoordinatesOf(Vec.add(from, toY));
					parent.text(String.format("%.1f", p.netForce.y) + "kN",
							pos.x(), pos.y() );
					pos = gui.mainScene.camera().projectedCoordinatesOf(Vec.add(from, toZ));
					parent.text(String.format("%.1f", p.netForce.z) + "kN",
							pos.x(), pos.y());

					gui.mainCanvas.popStyle();

					gui.mainScene.endScreenDrawing();

				}
				gui.mainCanvas.hint(PApplet.ENABLE_DEPTH_TEST);
				gui.mainCanvas.hint(PApplet.ENABLE_OPTIMIZED_STROKE);
			}
		}
	}

	/**
	 * Builds the same kind of quad as bendingMomentXX from EndShearForceX along the Y orientation,
	 * with a scale factor of 10. The start offset is negated.
	 */
	public void shearX(LinearElement s,Particle start,Particle end){
		if(gui.getDropdown("shear").isActive("shear-x")){

			gui.mainCanvas.pushStyle();
			gui.mainCanvas.stroke(127, 255, 0);
			gui.mainCanvas.strokeWeight(1);

			float shearScale = gui.getSliderValue("shear_plot_scale");
			float sf=10;

			s.shearPlotPointsX[0].set(start.position().x()+s.endCurrentOrientationY[0].x*s.EndShearForceX[0]*-shearScale*sf, start.position().y()+s.endCurrentOrientationY[0].y*s.EndShearForceX[0]*-shearScale*sf, start.position().z()+s.endCurrentOrientationY[0].z*s.EndShearForceX[0]*-shearScale*sf);
			s.shearPlotPointsX[1].set(end.position().x()+s.endCurrentOrientationY[1].x*s.EndShearForceX[1]*shearScale*sf, end.position().y()+s.endCurrentOrientationY[1].y*s.EndShearForceX[1]*shearScale*sf, end.position().z()+s.endCurrentOrientationY[1].z*s.EndShearForceX[1]*shearScale*sf);

			gui.mainCanvas.fill(127, 255, 0, 100);
			gui.mainCanvas.beginShape();
			gui.mainCanvas.vertex(start.position().x(),start.position().y(),start.position().z());
			gui.mainCanvas.vertex(s.shearPlotPointsX[0].x(),s.shearPlotPointsX[0].y(),s.shearPlotPointsX[0].z());
			gui.mainCanvas.vertex(s.shearPlotPointsX[1].x(),s.shearPlotPointsX[1].y(),s.shearPlotPointsX[1].z());
			gui.mainCanvas.vertex(end.position().x(),end.position().y(),end.position().z());
			gui.mainCanvas.endShape();
			gui.mainCanvas.popStyle();
		}
	}
	/**
	 * Shear-y counterpart of shearX; it uses EndShearForceY along the X orientation of each end.
	 */
	public void shearY(LinearElement s,Particle start,Particle end){
		if(gui.getDropdown("shear").isActive("shear-y")){

			gui.mainCanvas.pushStyle();
			// Sets RGB so the colour values below are read as RGB whatever mode is in effect;
			// popStyle restores the previous mode.
			gui.mainCanvas.colorMode(PApplet.RGB);
			gui.mainCanvas.stroke(255, 165, 0);
			gui.mainCanvas.strokeWeight(1);

			float shearScale = gui.getSliderValue("shear_plot_scale");
			float sf=10;

			s.shearPlotPointsY[0].set(start.position().x()+s.endCurrentOrientationX[0].x*s.EndShearForceY[0]*-shearScale*sf, start.position().y()+s.endCurrentOrientationX[0].y*s.EndShearForceY[0]*-shearScale*sf, start.position().z()+s.endCurrentOrientationX[0].z*s.EndShearForceY[0]*-shearScale*sf);
			s.shearPlotPointsY[1].set(end.position().x()+s.endCurrentOrientationX[1].x*s.EndShearForceY[1]*shearScale*sf, end.position().y()+s.endCurrentOrientationX[1].y*s.EndShearForceY[1]*shearScale*sf, end.position().z()+s.endCurrentOrientationX[1].z*s.EndShearForceY[1]*shearScale*sf);

			gui.mainCanvas.fill(255, 165, 0, 100);
			gui.mainCanvas.beginShape();
			gui.mainCanvas.vertex(start.position().x(),start.position().y(),start.position().z());
			gui.mainCanvas.vertex(s.shearPlotPointsY[0].x(),s.shearPlotPointsY[0].y(),s.shearPlotPointsY[0].z());
			gui.mainCanvas.vertex(s.shearPlotPointsY[1].x(),s.shearPlotPointsY[1].y(),s.shearPlotPointsY[1].z());
			gui.mainCanvas.vertex(end.position().x(),end.position().y(),end.position().z());
			gui.mainCanvas.endShape();
			gui.mainCanvas.popStyle();
		}
	}

	/**
	 * Draws the element with a hue picked from its stress relative to slider *
	 * particleSystem.maxStress. HSB with a range of 100 makes the hue a 0-100 value, and hue 0 is
	 * red.
	 */
	public void stress(LinearElement s){
		float tempStroke = 0;
		if(!gui.legend.showVonMises){
			gui.mainCanvas.pushStyle();
			gui.mainCanvas.colorMode(PApplet.HSB, 100);
			// Signed stresses map linearly from -limit to +limit onto hues 60 down to 0, and
			// values outside are clamped. Example: maxStress 100, slider 1, stress 50 gives 60 -
			// 45 = 15.
			tempStroke = MainSketch.map(s.stress,
					-1.0f * gui.getSlider("stress_plot_scale").getValue()*particleSystem.maxStress,
					1.0f * gui.getSlider("stress_plot_scale").getValue()*particleSystem.maxStress, 60, 0);
			tempStroke = MainSketch.constrain(tempStroke, 0, 60);
			s.draw(false, gui.mainCanvas, parent.color(tempStroke, 100, 100));
			gui.mainCanvas.popStyle();

		} else {
			gui.mainCanvas.pushStyle();
			gui.mainCanvas.colorMode(PApplet.HSB, 100);
			// In von Mises mode the range is 0 to limit, mapped onto hues 90 down to 60 and
			// clamped. Example: stress 50 against a limit of 100 gives 75.
			tempStroke = MainSketch.map(s.stress, 0,
					1.0f * gui.getSlider("stress_plot_scale").getValue()*particleSystem.maxStress, 90, 60);
			tempStroke = MainSketch.constrain(tempStroke, 60, 90);
			s.draw(false, gui.mainCanvas, parent.color(tempStroke, 100, 100) );
			gui.mainCanvas.popStyle();

		}
	}

}
