/*
 * Runs an interactive structural modelling sketch on Processing: it builds a model of particles
 * joined by linear elements, either from default CSV files or from an imported DXF or 3dm drawing,
 * draws it every frame, and turns mouse and keyboard events into edits of nodes, elements,
 * supports and loads. setup creates the GUI and the ParticleSystem through setModel, then Draw,
 * Plot and UpdateGUI, which all work on that one system; both reset methods rebuild all four when
 * the model is replaced. Event handlers mostly change flags, dropdown states and the selection
 * maps held by ParticleSystem, and draw() reads them each frame in a fixed order: input routing,
 * loads and the simulation step, reset, elements, types and constraints, nodes, GUI, then the
 * export writers. Selection maps are keyed 0 to counter minus one, and every insertion or removal
 * keeps those keys contiguous.
 */
package sketch;

import elements.LinearElement;

import solnoRel.Dropdown;
import solnoRel.GUI;
import solnoRel.Slider;
import solnoRel.State;
import solnoRel.Toolbox;

import geometry.Vector3D;

import igeo.ICurve;
import igeo.IMesh;
import igeo.IVec;
import igeo.IVertex;

import java.awt.Frame;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import org.kabeja.dxf.DXFLine;
import org.kabeja.dxf.helpers.Point;

import physics.Particle;
import physics.ParticleSystem;
import physics.PointLoad;
import physics.PullLoad;
import physics.UdlLoad;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.data.Table;

import remixlab.bias.event.DOF2Event;
import remixlab.dandelion.constraint.AxisPlaneConstraint;
import remixlab.dandelion.constraint.WorldConstraint;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;

/**
 * PApplet subclass whose fields are the shared state of the sketch; Draw, Plot, UpdateGUI and the
 * ImportExport writers are all handed this instance.
 */
public class MainSketch extends PApplet {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts the sketch through Processing's launcher, which finds this class by its fully
	 * qualified name and then drives setup and draw on it.
	 */
	public static void main(String[] args) {
		PApplet.main(new String[] { MainSketch.class.getName() });
	}

	/**
	 * Current model. setModel replaces this object, so anything built with the old one has to be
	 * rebuilt, as setup and both reset methods do for Draw, Plot and UpdateGUI.
	 */
	ParticleSystem particleSystem;
	/**
	 * Integrator id, set in setup to ParticleSystem.SYMPLECTIC before the first setModel, which
	 * hands it to setIntegrator on every new system.
	 */
	int integrator;

	/**
	 * One row per node from nodesCoord.csv; the [2] size is replaced by each parsed row, and
	 * setModel reads indexes 0 to 2, so every line needs three comma-separated values.
	 */
	float[][] coord;
	String[] coordTxt; // nodes absolute coordinates
	/**
	 * Each row holds an element index and the particle indexes of its start and end, read as
	 * columns 0, 1 and 2.
	 */
	int[][] edof; // element degrees of freedom
	String[] edofTxt;
	/**
	 * Used for prestress: each element gets its length times the prestress slider over 100.
	 */
	float[] linearElementLength; // element lengths
	String[] linearElementLengthTxt;
	/**
	 * Filled by setModel while elements are built and emptied straight after, so they hold nothing
	 * between model loads.
	 */
	ArrayList<Float> linearElementRadius;
	String[] linearElementRadiusTxt;
	ArrayList<Float> linearElementModulus;
	String[] linearElementModulusTxt;
	/**
	 * Recomputed every frame in draw from the rest lengths of switched-on elements.
	 */
	public float meanLinearElementsLength = 0;

	/**
	 * Node indexes that carry supports; Fix[j] pairs with constrainType[j] by position.
	 */
	int[] Fix; // constrained nodes
	String[] FixTxt;
	public String[] elementType;
	public String[] constrainType;
	public String[] surfPointsIndexTxt;
	/**
	 * Flat list of particle indexes of mesh vertices; draw renders surfaces only when it is
	 * non-null and there are at least four particles.
	 */
	public int[] surfPointsIndex;
	public IMesh[] faces;

	boolean drawLegend = true;
	boolean broken = false;

	String defaultElementType = "beam";
	public float E = 21000; // Young's modulus
	public float Poisson = 0.3f; // Poisson ratio
	/**
	 * With E = 21000 and Poisson = 0.3 this gives 21000 / 2.6 ≈ 8077. It is computed once when the
	 * object is created, so a later change to E leaves G as it was.
	 */
	public float G = E / (2 * (1 + Poisson)); // shear modulus
	/**
	 * Divides the section_radius slider value when elements fall back to slider radii; at 1 the
	 * slider value is used as is.
	 */
	float sectionRadScaleFactor = 1;
	public float density = 0.00785f;
	public float defaultFictiousMass = 0.01f;
	public float fictitiousMassFactor = 1.0f;
	public float defaultMass = 0.01f;
	public float defaultRotInertia = 1f;
	public float prestress = 0;
	public float timeStep = 1;
	/**
	 * 9.81 / 1000 = 0.00981, passed as all three gravity arguments of each new ParticleSystem.
	 */
	public float GRAVITY = 9.81f / 1000;

	float distance;

	boolean mouseDragged;

	Particle p, p1, p2, p0;

	String[] infoTxt;
	int maxDisplacement;
	/**
	 * Set by setModel from the element, support and node counts.
	 */
	int minNumElements;

	boolean clicked, released, addNewNodes;

	ImageIcon titlebaricon;
	GUI gui;
	Plot plot;
	public Draw draw;
	UpdateGUI updateGUI;

	PImage backGround;

	public int mX;

	/**
	 * When true, setup opens a P2D window and draw renders the scene into gui.mainCanvas before
	 * showing it as an image; when false the window is P3D and the GUI is drawn over the scene in
	 * screen space.
	 */
	public boolean offScreen = false; // Dual graphics canvas on/off
	public int plotTextFontSize = 12;

	public int windowWidth = 1300;
	public int windowHeight = 765;

	/**
	 * cameraConstraint1 is switched between FORBIDDEN rotation during GUI drag-and-drop and FREE
	 * rotation on the next press without a drag.
	 */
	public AxisPlaneConstraint cameraConstraint1 = new WorldConstraint();
	public AxisPlaneConstraint cameraConstraint2 = new WorldConstraint();
	public AxisPlaneConstraint cameraConstraint3 = new WorldConstraint();
	public Vector3D defaultPlaneNormal;
	public Vector3D defaultPlaneOrig;
	/**
	 * updateElements removes an element once both of its ends lie beyond this magnitude on the
	 * same axis.
	 */
	private float modelBoundaries = 20000;

	/**
	 * First marquee corner, stored on every mouse press.
	 */
	public Vector3D fCorner = new Vector3D(0, 0, 0);
	/**
	 * File for the next reset to load; null means the default CSV files. reset clears it after the
	 * rebuild, and setModel(GUI, File) reads the parent folder from this field.
	 */
	public File sourceFile;
	/**
	 * Export and logging requests raised in mouseReleased; the ImportExport writers that draw
	 * calls each frame do the writing.
	 */
	public boolean recordDxf;
	public boolean save3dm;
	public boolean recordPdf;
	public boolean saveJpeg;
	public boolean logStressDisp;
	public boolean writeStressDisp;
	public boolean writeCSV;

	/**
	 * Button of the latest press, set in mousePressed; Processing calls mouseClicked after the
	 * press and release, so the click handler reads these values.
	 */
	public boolean mouseLeft = false;
	public boolean mouseRight = false;

	/**
	 * Reused for every elementProperties.csv load and emptied with clearRows once the elements
	 * exist.
	 */
	private Table elementProperties = new Table();
	
	public Table nodeDisp;
	/**
	 * logTimer is created with the sampling slider period when logging starts; animationTimer is
	 * created by the 'a' key and checked in draw before saving animation frames.
	 */
	public Timer logTimer;
	public Timer animationTimer;

	/**
	 * Syncs gui.applyLoads with the engine dropdown, advances the simulation one step when it is
	 * on, and draws every load; point and UDL loads also act as editable handles while their tool
	 * is active. draw calls this once per frame, so the simulation moves one tick per frame.
	 */
	public void applyLoads() {
		// Engine_apply_loads:
		if (gui.getDropdown("engine").isActive("apply_loads")) {
			gui.applyLoads = true;
		} else {
			gui.applyLoads = false;
		}

		// Tick
		if (gui.applyLoads) {
			// Only in apply_loads mode does the model move; otherwise positions change only
			// through the move tool.
			particleSystem.tick();
		}

		// Pull loads:
		if (gui.getDropdown("loads").isActive("pull")) {
			// Only selected pull loads are drawn, and none while the system is flagged unstable.
			for (int i = 0; i < particleSystem.pullLoads.size(); i++) {
				if (particleSystem.pullLoads.get(i).isSelected()) {
					PullLoad pullLoad = particleSystem.pullLoads.get(i);
					if (!particleSystem.unstable) {
						pullLoad.draw(false);
					}
				}
			}
		}

		// Point loads:
		for (int i = 0; i < particleSystem.pointLoads.size(); i++) {
			PointLoad pointLoad = particleSystem.pointLoads.get(i);
			// Null entries in the list are skipped.
			if(pointLoad != null){
				if (gui.getDropdown("loads").isActive("point_load")) {
					pointLoad.draw(false);
					pointLoad.setDirection(pointLoad.getDirection());
	
					// When this load's frame is taking the mouse and the load is inside the box
					// selection, its direction and magnitude are copied to every other selected
					// point load, so dragging one edits the whole group. The single & evaluates
					// both operands.
					if (pointLoad.iFrame
							.grabsInput(gui.mainScene
									.motionAgent())
							& pointLoad.insideBoxSelection) {
						for (int j = 0; j < particleSystem
								.selectedPointLoads.size(); j++) {
							PointLoad selectedPointLoad = particleSystem
									.selectedPointLoads.get(j);
							if (!selectedPointLoad.equals(pointLoad)) {
								selectedPointLoad
										.setFramePosition(
												pointLoad
														.getDirection(),
												pointLoad
														.getMagnitude());
								selectedPointLoad
										.setDirection(selectedPointLoad
												.getDirection());
							}
						}
					}
					// Hints show for this load's frame whether or not it is boxed, with the box
					// flag passed along.
					gui.mainScene
							.drawSelectionHints(
									pointLoad.iFrame,
									pointLoad.insideBoxSelection);
				} else {
					// With the point load tool off the loads are still drawn but are not editable.
					pointLoad.draw(false);
				}
			}
		}

		// UDL Loads:
		for (int i = 0; i < particleSystem.udlLoads.size(); i++) {
			UdlLoad udlLoad = particleSystem.udlLoads.get(i);
			if(udlLoad != null){
				if (gui.getDropdown("loads").isActive("udl")) {
					udlLoad.draw(false);
					udlLoad.setDirection(udlLoad.getDirection());
					// Same group editing as for point loads, except that the other loads get
					// setFramePosition only, with no setDirection call.
					if (udlLoad.iFrame
							.grabsInput(gui.mainScene
									.motionAgent())
							& udlLoad.insideBoxSelection) {
						for (int j = 0; j < particleSystem.selectedUdlLoads
								.size(); j++) {
							UdlLoad selectedUdlLoad = particleSystem
									.selectedUdlLoads.get(j);
							if (!selectedUdlLoad.equals(udlLoad)) {
								selectedUdlLoad.setFramePosition(
										udlLoad.getDirection(),
										udlLoad.getMagnitude());
							}
						}
					}
					gui.mainScene
							.drawSelectionHints(
									udlLoad.iFrame,
									udlLoad.insideBoxSelection);
				} else {
					udlLoad.draw(false);
				}
			}
		}
	}

	/**
	 * Turns the marquee from gui.boxStart to gui.boxEnd into selections. With neither load tool
	 * active it appends boxed elements and particles and drops all load selections; with the point
	 * load or UDL tool it makes that load list follow the box and clears every other selection. It
	 * ends by making the camera frame the motion agent's default grabber.
	 */
	public void boxSelection() {
		if (gui.getDropdown("loads").isInactive("point_load")
				&& gui.getDropdown("loads").isInactive("udl")) {
			// Select elements:
			for (int k = 0; k < particleSystem
					.getNumberOfLinearElements(); k++) {
				LinearElement s = particleSystem
						.getLinearElement(k);

				gui.mainScene
						.checkIfLinearElementIsInBoxWindow(
								gui.boxStart, gui.boxEnd, s);

				// New items go in at key selectedElementsCounter, which is then incremented,
				// keeping keys 0 to count minus one; containsValue stops a second entry for the
				// same element.
				if (s.insideBoxSelection
						&& !particleSystem.selectedElements
								.containsValue(s)) {
					particleSystem.selectedElements.put(
							particleSystem.selectedElementsCounter,
							s);
					particleSystem.selectedElementsCounter++;
				}
			}

			// Select particles:
			for (int n = 0; n < particleSystem
					.getNumberOfParticles(); n++) {
				Particle p = particleSystem.getParticle(n);
				gui.mainScene.checkIfParticleIsInBoxWindow(
						gui.boxStart, gui.boxEnd, p);
				if (p.insideBoxSelection
						&& !particleSystem.selectedParticles
								.containsValue(p)) {
					particleSystem.selectedParticles.put(
							particleSystem.selectedParticleCounter, p);
					particleSystem.selectedParticleCounter++;
				}
			}

			// Clear Point Loads:
			for (int i = 0; i < particleSystem.pointLoads
					.size(); i++) {
				// Load flags and load selections are cleared so only nodes and elements remain
				// selected.
				PointLoad p = particleSystem.pointLoads.get(i);
				p.insideBoxSelection = false;
				if (particleSystem.selectedPointLoads
						.contains(p)) {
					particleSystem.selectedPointLoads
							.remove(p);
				}
			}

			// Clear UDL Loads:
			for (int i = 0; i < particleSystem.udlLoads
					.size(); i++) {
				UdlLoad u = particleSystem.udlLoads.get(i);
				u.insideBoxSelection = false;
				if (particleSystem.selectedUdlLoads
						.contains(u)) {
					particleSystem.selectedUdlLoads
							.remove(u);
				}
			}
		} else if (gui.getDropdown("loads").isActive(
				"point_load")) {
			// Point loads are tested only when the mouse x is past 240, or when the select button
			// is hovered while select is off; the single | and & evaluate every operand.
			if (mouseX > 240
					| (gui.getDropdown("tools").getState("select").mouseOver & gui
							.getDropdown("tools").isInactive(
									"select"))) {
				for (int i = 0; i < particleSystem.pointLoads
						.size(); i++) {
					PointLoad p = particleSystem.pointLoads.get(i);
					gui.mainScene
							.checkIfPointLoadIsIsinBoxWindow(
									gui.boxStart, gui.boxEnd, p);
					// A boxed load is added and an unboxed one removed, so the list tracks the
					// current box.
					if (p.insideBoxSelection) {
						particleSystem.selectedPointLoads
								.add(p);
					} else if (particleSystem.selectedPointLoads
							.contains(p)) {
						particleSystem.selectedPointLoads
								.remove(p);
					}
				}
			}
			// Only point loads stay selected; each map is cleared together with its counter.
			particleSystem.selectedParticles.clear();
			particleSystem.selectedParticleCounter = 0;
			particleSystem.selectedElements.clear();
			particleSystem.selectedElementsCounter = 0;
			particleSystem.selectedUdlLoads.clear();
		} else if (gui.getDropdown("loads").isActive("udl")) {
			if (mouseX > 240
					| (gui.getDropdown("tools").getState("select").mouseOver & gui
							.getDropdown("tools").isInactive(
									"select"))) {
				for (int i = 0; i < particleSystem.udlLoads
						.size(); i++) {
					UdlLoad u = particleSystem
							.udlLoads.get(i);

					gui.mainScene
							.checkIfUDLLoadIsIsinBoxWindow(
									gui.boxStart, gui.boxEnd, u);
					if (u.insideBoxSelection) {
						particleSystem.selectedUdlLoads
								.add(u);
					} else if (particleSystem.selectedUdlLoads
							.contains(u)) {
						particleSystem.selectedUdlLoads
								.remove(u);
					}
				}
			}
			particleSystem.selectedParticles.clear();
			particleSystem.selectedParticleCounter = 0;
			particleSystem.selectedElements.clear();
			particleSystem.selectedElementsCounter = 0;
			particleSystem.selectedPointLoads.clear();
		}

		// After a box selection, drags go to the camera frame unless another grabber takes them.
		gui.mainScene
				.motionAgent()
				.setDefaultGrabber(gui.mainScene.eye().frame());
	}

	/**
	 * Per-frame pipeline. The order matters: loads and the simulation tick run before reset, the
	 * element loop sums lengths before types, DOFs and node constraints are applied, nodes are
	 * drawn after elements, the GUI is drawn over the scene, and the ImportExport writers run once
	 * everything for the frame is drawn.
	 */
	public void draw() {
		// Off screen GUI drawing:
		if (offScreen) {
			gui.mainCanvas.beginDraw();
			gui.mainScene.beginDraw();
		}
		
		gui.mainCanvas.background(250); // set background colour of canvas.
		gui.cursors(); // change cursor icon

		// Enable the mouse agent depending on mouse position:
		if (mouseX > 240
				&& (!gui.displayFrames || gui.gMouseX < gui.framePos)) {
			if (gui.expandFrame) {
				gui.mainScene.disableMouseAgent();
			} else if (mouseX >= gui.legend.x
					&& mouseX <= gui.legend.x + gui.legend.w
					&& mouseY >= gui.legend.y
					&& mouseY <= gui.legend.y + gui.legend.h) {
				gui.mainScene.disableMouseAgent();
			} else {
				gui.mainScene.enableMouseAgent();
			}
		} else {
			gui.mainScene.disableMouseAgent();
		}
		
		// Navigator:
		gui.mainScene.navigator.draw(false, gui
				.getSliderValue("translate_drawing_plane"));
		// In three-point plane mode the grid is drawn and the navigator builds the drawing plane
		// from the particle system.
		if (gui.getDropdown("drawingplane").activeStates
				.containsKey("3-point_plane")) {
			draw.grid(gui.mainCanvas);
			gui.mainScene
					.navigator
					.setDrawingPlane3Points(
							particleSystem,
							null);
		}
		// Draw on drawing plane if nothing grabs the mouse input:
		if (!gui.mainScene.checkIfGrabsInput(new DOF2Event(
				mouseX, mouseY))) {
			draw.drawOnPlane();
		}

		// Draw grid:
		if (gui.getDropdown("drawingplane").activeStates
				.containsKey("grid")) {
			draw.grid(gui.mainCanvas);

		}
		// Draw nodes on the drawing plane when dragging elements/supports:
		if (gui.getDropdown("drawingplane").activeStates
				.containsKey("grid")
				&
				// Ensure dragDrop is not active:
				!gui.dragDrop

				&

				(gui.getDropdown("nodes").getState() != null | gui
						.getDropdown("elements").getState() != null | gui
						.getDropdown("drawingplane").isActive(
								"3-point_plane"))
				&&
				// Draw a new node if the mouse is over the main canvas and
				// not over the navigator.
				(mouseX > 240
						& !gui.mouseOverNavigator()))
		{
			draw.newNodeHint();
		}
		
		// Delimitation floor plane:
		draw.floorPlane(gui.mainCanvas);

		// Surfaces:
		if (surfPointsIndex != null
				&& particleSystem.getNumberOfParticles() >= 4) {
			draw.surfaces(surfPointsIndex);
		}
		// Update sliders from scene input
		updateGUI.updateConstantSliders();
		updateGUI.updateLoadSliders();
		
		// Add loads:
		applyLoads();
		// Load the file chosen in FileBrowser.choose:
		if (FileBrowser.chosen) {
			FileBrowser.chosen = false;
			sourceFile = FileBrowser.sourceFile;
			gui.getDropdown("reset").setState("reset");
		}
		// Called every frame; it rebuilds only when the reset dropdown's state id is reset.
		reset();

		// Draw new nodes/elements if node/element drawing tools are active:
		if ((gui.getDropdown("elements").isActive("beam")
				| gui.getDropdown("elements").isActive("bar")
				| gui.getDropdown("elements").isActive("cable") | gui
				.getDropdown("elements").isActive("actuator"))
				& mouseX > 240
				& !gui.mouseOverNavigator() & draw.clickCount >= 1) {
			draw.newElementHint();
		}
		// Remove elements when not box selecting:
		if (!gui.boxSelect) {
			draw.removeElements();
		}

		// Elements:
		meanLinearElementsLength = 0;
		gui.mainCanvas.pushStyle();
		gui.mainCanvas.colorMode(RGB);
		
		for (int k = 0; k < particleSystem
				.getNumberOfLinearElements(); k++)
		{
			LinearElement s = particleSystem
					.getLinearElement(k);

			// Stroke weight from section radius:
			float w = s.getSecRadius() / 5.0f
					+ gui.getSliderValue("element_strokeWeight");
			gui.mainCanvas.strokeWeight(w);

			if (s.isOn()) {
				// Set element end/node locations:
				Particle oneEnd = s.getOneEnd();
				Particle otherEnd = s.getTheOtherEnd();

				// updateElements can remove the element when both ends are outside
				// modelBoundaries.
				updateElements(s, oneEnd, otherEnd);
				meanLinearElementsLength += s.restLength;

				// Plot element internal forces:
				if (!particleSystem.unstable) {
					plot.bendingMomentXX(s, oneEnd, otherEnd);
					plot.bendingMomentYY(s, oneEnd, otherEnd);
					plot.shearX(s, oneEnd, otherEnd);
					plot.shearY(s, oneEnd, otherEnd);
				}

				// Undeformed shape:
				if (gui.getDropdown("forces&deflection").isActive(
						"undeformed_shape")) {
					draw.undeformedShape(s);
				}
			}
		}
		gui.mainCanvas.popStyle();
		// The divisor is the count of all elements, including switched-off ones whose lengths were
		// not summed.
		meanLinearElementsLength = meanLinearElementsLength
				/ particleSystem.getNumberOfLinearElements();
		// Update sliders for element drawing from scene input
		updateGUI.updateElementSliders();
		// Set element type to selected elements:
		setElementType();
		// Set element degrees of freedom:
		setElementsDof();
		// Set node constraints:
		setNodesConstraints();
		// Draw nodes/supports:
		draw.constraints(gui.mainCanvas);
		// Remove nodes when not box selecting:
		if (!gui.boxSelect) {
			draw.removeNodes();
		}

		// Node stroke weight is the sum of the element and node stroke sliders.
		gui.mainCanvas.pushStyle();
		float w = gui.getSliderValue("element_strokeWeight") + gui.getSliderValue("node_strokeWeight");
		gui.mainCanvas.strokeWeight(w);
		// Nodes:
		updateNodes();
		gui.mainCanvas.popStyle();
		
		// Draw off-screen GUI:
		if (offScreen) {
			gui.mainScene.endDraw();
			gui.mainCanvas.endDraw(); // off-screen GUI
			image(gui.mainCanvas, 0, 0); // display off-screen GUI image
			gui.drawGUI();
		} else {
			// Draw GUI on top of the scene:
			hint(DISABLE_OPTIMIZED_STROKE);
			hint(DISABLE_DEPTH_TEST);
			gui.mainScene.beginScreenDrawing();
			plot.numerics();
			gui.drawGUI();
			gui.mainScene.endScreenDrawing();
			
			hint(ENABLE_DEPTH_TEST);
			hint(ENABLE_OPTIMIZED_STROKE);
		}
		
		// Write to dxf:
		ImportExport.dxfWrite(this);

		// Write to 3dm:
		ImportExport.threeDMWrite(this);

		// Write to pdf:
		ImportExport.pdfWrite(this);

		// Write to jpeg:
		if(animationTimer != null && animationTimer.hasStarted && animationTimer.hasFinishedAndStartAgain()){	// animation
			ImportExport.jpegWrite(this, ImportExport.fileNameAnimation);
		}else{																// printscreen
			ImportExport.jpegWrite(this);
		}
		
		// Write to txt:
		ImportExport.logElStress(this);

		// Write to csv:
		ImportExport.csvWrite(this);
	}

	// Events ////////////////////////////////////
	public void keyPressed() {
		// Escape Key:
		if (key == ESC) {
			// Clearing key stops Processing from treating Escape as a request to quit the sketch.
			key = 0;
		}

		// Enter
		if (key == '\n') {
			// Enter sets gui.applyLoads and any other key clears it; applyLoads() in draw sets the
			// flag again from the engine dropdown each frame.
			gui.applyLoads = true;
		} else {
			gui.applyLoads = false;
		}
		
		// Animate:
		if (key == 'a'){
			// The 'a' key starts a Timer with argument 100 and sets the animation file pattern
			// that draw passes to jpegWrite when the timer cycles.
			animationTimer = new Timer(100);
			ImportExport.fileNameAnimation ="C:\\Users\\Sample User\\"
						+ "Dropbox\\My Work\\Publications\\"
						+ "example_com\\Contents\\Research\\"
						+ "Real-time Interactive Structural Modelling\\"
						+ "Images\\Printscreen\\######.jpg";
		}
		
		// The 's' key stops the animation timer's waiting, if a timer exists.
		if (key == 's' && animationTimer != null){
			animationTimer.stopWaitTime();
		}
		
		// Printscreen:
		if (key == 'p'){
			// saveFrame replaces the run of # signs with the frame number, zero-padded to six
			// digits.
			saveFrame("C:\\Users\\Sample User\\"
					+ "Dropbox\\My Work\\Publications\\"
					+ "example_com\\Contents\\Research\\"
					+ "Real-time Interactive Structural Modelling\\"
					+ "Images\\Printscreen\\######.jpg");
		}
	}

	/**
	 * Handles a finished click, reading the mouseLeft and mouseRight flags set in mousePressed. It
	 * toggles the legend, clears selections or backs out of tools on right click, counts nodes for
	 * element drawing on left click, and steps the marquee state machine while the select tool is
	 * on.
	 */
	public void mouseClicked() {
		clicked = true;

		// Show/Hide legend:
		if (gui.legend.legendToggleOver) {
			gui.legend.showLegend = !gui.legend.showLegend;
			// Move output legend inside window if necessary:
			if (!gui.legend.showLegend
					&& (gui.legend.y + gui.legend.h + 1 >= height)) {
				gui.legend.targetY = height - gui.legend.defaultH;
				gui.legend.collapseLegend = true;
			}
		}

		// Right click on the canvas clears the selections:
		if (!gui.mainScene.motionAgent().inputGrabber().checkIfGrabsInput(
				new DOF2Event(mouseX, mouseY))
				&& mouseRight && mouseX > 240) {
			// A right click past x 240 that no grabber takes empties all selections and the
			// marquee, then runs boxSelection on the zeroed box.
			particleSystem.selectedParticles.clear();
			particleSystem.selectedParticleCounter = 0;
			particleSystem.selectedElements.clear();
			particleSystem.selectedElementsCounter = 0;
			particleSystem.selectedPointLoads.clear();
			particleSystem.selectedUdlLoads.clear();

			gui.boxSelect = false;
			gui.boxStart.set(0, 0, 0);
			gui.boxEnd.set(0, 0, 0);
			gui.resetBoxClickCount();
			boxSelection();
		}

		// Reset click count when an element button is clicked:
		for (int i = 0; i < gui.getDropdown("elements").states.length; i++) {
			// Hovering an element button other than edof restarts element drawing from the first
			// node.
			State s = gui.getDropdown("elements").states[i];
			if (s.mouseOver & !gui.dragDrop & s.id != "edof") {
				draw.resetClickCount();
			}
		}

		// Right click: deactivate drawing and load tools
		if (!gui.mainScene.motionAgent().inputGrabber().checkIfGrabsInput(
				new DOF2Event(mouseX, mouseY)) & mouseRight) {
			// A right click that no grabber takes backs out of the active tool; clearPool empties
			// the motion agent's grabber pool.
			if (gui.getDropdown("nodes").getState() != null) {
				gui.getDropdown("nodes").setToDefault();
				gui.getDropdown("drawingplane").setInactive("grid");
				gui.mainScene.motionAgent().clearPool();
			}
			// With no node placed yet the element tool is dropped; with a single unmatched node,
			// clickCount 1, only that node is removed.
			if ((gui.getDropdown("elements").isActive("beam")
					| gui.getDropdown("elements").isActive("bar")
					| gui.getDropdown("elements").isActive("cable") | gui
					.getDropdown("elements").isActive("actuator"))
					& draw.clickCount == 0)
			{
				gui.getDropdown("elements").setToDefault();
				gui.getDropdown("drawingplane").setInactive("grid");
				gui.mainScene.motionAgent().clearPool();
			}
			if ((gui.getDropdown("elements").isActive("beam")
					| gui.getDropdown("elements").isActive("bar")
					| gui.getDropdown("elements").isActive("cable") | gui
					.getDropdown("elements").isActive("actuator"))
					& draw.clickCount == 1)
			{
				draw.removeLastNode();
				gui.mainScene.motionAgent().clearPool();
			}
			if (gui.getDropdown("loads").isActive("point_load")
					| gui.getDropdown("loads").isActive("udl")) {
				gui.getDropdown("loads").setInactive("point_load");
				gui.getDropdown("loads").setInactive("udl");
				gui.mainScene.motionAgent().clearPool();
			}
			if (gui.getDropdown("tools").getState() != null) {
				gui.mainScene.motionAgent().clearPool();
			}
		}


		// Add nodes, elements:
		if (mouseLeft) {
			// Left clicks with an element tool count placed nodes and switch on polyline mode; a
			// right click ends it.
			draw.mouseDown = true;
			if ((gui.getDropdown("elements").isActive("beam")
					| gui.getDropdown("elements").isActive("bar")
					| gui.getDropdown("elements").isActive("cable") 
					| gui.getDropdown("elements").isActive("actuator") )
					& !gui.mouseOverNavigator() & mouseX > 240)
			{
				draw.polyline = true;
				draw.clickCount++;
			}
		}
		if (mouseRight) {
			draw.polyline = false;
			draw.resetClickCount();
		}

		if (mouseLeft && mouseX > 240
				&& !gui.mouseOverNavigator()) {
			// Add nodes:
			if (gui.getDropdown("nodes").getState() != null) {
				draw.addNodes();
			}
			// Add elements:
			if ((gui.getDropdown("elements").isActive("beam")
					| gui.getDropdown("elements").isActive("bar")
					| gui.getDropdown("elements").isActive("cable")
					| gui.getDropdown("elements").isActive("actuator"))
					& gui.getDropdown("elements").getStateId() != "edof")
			{
				// Before the new node is added, p0 takes the previous node p1, so each element
				// runs from the last node to the new one. Trace: click one gives clickCount 1 and
				// a node; click two gives 2, a node and the first element; click three chains a
				// second element from the second node.
				draw.p0 = draw.p1;
				draw.addNodes();
				if (draw.clickCount >= 2) {
					draw.addElements();
				}
			}
		}

		// Box selection:
		if (gui.getDropdown("tools").isActive("select")
				&& mouseX > 240) {
			// Box selection:
			if (mouseLeft
					&& gui.boxClickCount == 2
					&& !gui.mainScene
							.motionAgent()
							.inputGrabber()
							.checkIfGrabsInput(
									new DOF2Event(mouseX,
											mouseY))) {
				// Third stage: the box is closed at the mouse and selection runs. Stages are
				// tested from count 2 down to 0 because each stage increments the count; tested
				// upward, a single click would pass through two stages.
				gui.boxEnd.set(mouseX, mouseY, 0);
				boxSelection();
				gui.boxSelect = false;
				gui.zeroBoxClickCount();
			}
			if (mouseLeft
					&& gui.boxClickCount == 1
					&& !gui.mainScene
							.motionAgent()
							.inputGrabber()
							.checkIfGrabsInput(
									new DOF2Event(mouseX,
											mouseY))) {
				// Second stage: the box is opened, and boxSelect makes draw preview it against the
				// live mouse position.
				gui.boxStart.set(mouseX, mouseY, 0);
				gui.boxSelect = true;
				gui.boxClickCount++;
			}

			if (mouseLeft
					&& gui.boxClickCount == 0
					&& !gui.mainScene
							.motionAgent()
							.inputGrabber()
							.checkIfGrabsInput(
									new DOF2Event(mouseX,
											mouseY))) {
				// First stage only arms the marquee.
				gui.boxClickCount++;
			}

			if (mouseRight) {
				// A right click cancels the marquee.
				gui.boxSelect = false;
				gui.boxStart.set(0, 0, 0);
				gui.boxEnd.set(0, 0, 0);
				gui.resetBoxClickCount();
			}
		}

		else {
			// Any tool other than select discards marquee state.
			gui.boxSelect = false;
			gui.boxStart.set(0, 0, 0);
			gui.boxEnd.set(0, 0, 0);
			gui.resetBoxClickCount();
		}
	}

	/**
	 * Runs on every movement with a button held. It sets the drag flags, decides whether a GUI
	 * drag-and-drop has begun, and while one is on adds every node or element under the cursor to
	 * the selection maps, creating point or UDL loads on them when a load tool is active.
	 */
	public void mouseDragged() {
		clicked = false;
		// Static flag, cleared again in mouseReleased.
		ParticleSystem.applyForce = true;
		mouseDragged = true;
		gui.mouseEnd = new PVector(mouseX, mouseY);
		// GUI drag&drop of elements/nodes:
		if (gui.mouseStart != null
				&&
				// Drag not started over the element length button
				(!gui.getDropdown("elements").getState("element_length")
						.over((int) gui.mouseStart.x,
								(int) gui.mouseStart.y))
				&&
				// Not mouse dragging the element length slider to avoid drop
				!gui.getSlider("element_length").move
				&&
				// Check if mouse dragging distance is larger that tolerance
				PApplet.dist(gui.mouseStart.x, gui.mouseStart.y,
						gui.mouseEnd.x, gui.mouseEnd.y) >= gui.dragTolerance)
		{
			gui.dragDrop = true;
		}
		// Deselect previous selections in the process of mouse
		// dragging from a node/element button:
		if (gui.getDropdown("nodes").currentState != null) {
			for (int i = 0; i < gui.getDropdown("nodes").states.length; i++) {
				if (gui.getDropdown("nodes").states[i].mouseOver) {
					particleSystem.selectedParticles.clear();
					particleSystem.selectedParticleCounter = 0;
				}
			}
		}
		if (gui.getDropdown("elements").currentState != null) {
			for (int i = 0; i < gui.getDropdown("elements").states.length; i++) {
				if (gui.getDropdown("elements").states[i].mouseOver) {
					particleSystem.selectedElements.clear();
					particleSystem.selectedElementsCounter = 0;
				}
			}
		}

		// Camera rotation is forbidden during drag-and-drop; mousePressed sets it back to FREE on
		// the next press without a drag.
		if (gui.dragDrop) {
			cameraConstraint1.setRotationConstraint(
					AxisPlaneConstraint.Type.FORBIDDEN, new Vec(0, 0, 1));
			gui.mainScene.camera().frame()
					.setConstraint(cameraConstraint1);
		}

		// Node mouse grabbing with previous selections:
		if (gui.getDropdown("nodes").currentState != null
				&& gui.dragDrop) {

			// The pool is refilled with nodes only, so the cursor test below concerns nodes.
			gui.mainScene.motionAgent().clearPool();
			updateGUI.addNodesInMouseGrabbingPool();

			gui.getDropdown("drawingplane").setInactive("grid");
			for (int k = 0; k < particleSystem.getNumberOfParticles(); k++)
			{
				Particle p = particleSystem.getParticle(k);
				if (p.iFrame
						.checkIfGrabsInput(new DOF2Event(mouseX,
								mouseY))
						& !particleSystem.selectedParticles
								.containsValue(p)) 
				{
					particleSystem.selectedParticles.put(particleSystem.selectedParticleCounter, p);
					particleSystem.selectedParticleCounter++;
				}
			}
		}

		// Element mouse grabbing with previous selections:
		if (gui.getDropdown("elements").currentState != null
				&& gui.dragDrop) {

			gui.mainScene.motionAgent().clearPool();
			updateGUI.addElementsInMouseGrabbingPool();

			gui.getDropdown("drawingplane").setInactive("grid");
			for (int k = 0; k < particleSystem
					.getNumberOfLinearElements(); k++) {
				LinearElement e = particleSystem
						.getLinearElement(k);

				if (e.mouseGrabber
						.checkIfGrabsInput(new DOF2Event(mouseX,
								mouseY))
						& !particleSystem.selectedElements
								.containsValue(e)) 
				{
					particleSystem.selectedElements.put(
							particleSystem.selectedElementsCounter,
							e);
					particleSystem.selectedElementsCounter++;
				}

			}
		}

		// Add point load with multiple selections:
		if (gui.getDropdown("loads").isActive("point_load")
				&& gui.dragDrop) {

			gui.mainScene.motionAgent().clearPool();
			updateGUI.addNodesInMouseGrabbingPool();
			updateGUI.addPointLoadsInMouseGrabbingPool();

			for (int k = 0; k < particleSystem.getNumberOfParticles(); k++)
			{
				Particle p = particleSystem.getParticle(k);

				if (p.iFrame
						.checkIfGrabsInput(new DOF2Event(mouseX,
								mouseY))
						& !particleSystem.selectedParticles
								.containsValue(p)) {
					particleSystem.selectedParticles.put(
							particleSystem.selectedParticleCounter,
							p);
					particleSystem.selectedParticleCounter++;
				}
			}

			// With the point load tool on, setLoads gives each swept node a load if it has none,
			// then clears the selection.
			setLoads();
		}

		// Add UDL with multiple selections:
		if (gui.getDropdown("loads").isActive("udl")
				&& gui.dragDrop) {

			gui.mainScene.motionAgent().clearPool();
			updateGUI.addElementsInMouseGrabbingPool();
			updateGUI.addUdlLoadsInMouseGrabbingPool();

			for (int k = 0; k < particleSystem
					.getNumberOfLinearElements(); k++)
			{
				LinearElement e = particleSystem.getLinearElement(k);
				if (e.mouseGrabber
						.checkIfGrabsInput(new DOF2Event(mouseX,
								mouseY))
						& !particleSystem.selectedElements
								.containsValue(e))
				{
					particleSystem.selectedElements.put(particleSystem.selectedElementsCounter, e);
					particleSystem.selectedElementsCounter++;
				}
			}
			setLoads();
		}

		// Select for deletion with multiple selections:
		if (gui.getDropdown("tools").getStateId() == "delete"
				&& gui.dragDrop) {

			updateGUI.addNodesInMouseGrabbingPool();
			updateGUI.addElementsInMouseGrabbingPool();

			// Items swept here join the selections that removeElements and removeNodes in draw,
			// and the delete button, act on.
			for (int k = 0; k < particleSystem
					.getNumberOfLinearElements(); k++) {
				LinearElement e = particleSystem.getLinearElement(k);
				if (e.mouseGrabber
						.checkIfGrabsInput(new DOF2Event(mouseX,
								mouseY))
						& !particleSystem.selectedElements
								.containsValue(e)) 
				{
					particleSystem.selectedElements.put(particleSystem.selectedElementsCounter, e);
					particleSystem.selectedElementsCounter++;
				}
			}

			for (int n = 0; n < particleSystem
					.getNumberOfParticles(); n++) {
				Particle p = particleSystem.getParticle(n);
				if (p.iFrame
						.checkIfGrabsInput(new DOF2Event(mouseX,
								mouseY))
						& !particleSystem.selectedParticles
								.containsValue(p)) {
					particleSystem.selectedParticles.put(particleSystem.selectedParticleCounter, p);
					particleSystem.selectedParticleCounter++;
				}
			}
		}
	}

	public void mouseMoved() {
		// Mirrors the mouse into the GUI, where draw compares gMouseX with framePos.
		gui.gMouseX = mouseX;
		gui.gMouseY = mouseY;
	}

	/**
	 * Main press handler: after recording the button, it reacts to whichever GUI control is under
	 * the mouse by switching dropdown states, clearing selections or changing the engine, then
	 * copies per-item selection flags into the selection maps and applies loads. Several blocks
	 * read dropdown states that earlier blocks in the same call have changed, so reordering them
	 * changes behaviour.
	 */
	public void mousePressed() {
		released = false;

		// Save first corner of marquee select:
		fCorner.set(mouseX, mouseY, 0);
		// Free camera rotation when not dragging:
		if(!gui.dragDrop){
			// Rotation is unlocked for every press that is not part of a drag-and-drop.
			cameraConstraint1.setRotationConstraint(
					AxisPlaneConstraint.Type.FREE, new Vec(0, 0, 1));
			gui.mainScene.camera().frame()
					.setConstraint(cameraConstraint1);
		}
		// Update GUI events:
		updateGUI.events();

		if (mouseButton == LEFT) {
			mouseLeft = true;
		} else {
			mouseLeft = false;
		}

		if (mouseButton == RIGHT) {
			mouseRight = true;
		} else {
			mouseRight = false;
		}

		// Deselect tools in the GUI:
		Iterator<Dropdown> dropdownIt = gui.dropdownMap.values()
				.iterator();
		// Pressing over any dropdown other than tools puts the tools dropdown back to default.
		while (dropdownIt.hasNext()) {
			Dropdown dropdown = dropdownIt.next();
			if (dropdown.id != "tools" && dropdown.mouseOver) {
				gui.getDropdown("tools").setToDefault();
			}
		}

		// Select node:
		for (int i = 0; i < gui.getDropdown("nodes").states.length; i++) {
			// Pressing a node button switches off load tools and clears the element selection; the
			// grid is shown when the node tool is now active with nothing selected, and hidden
			// when this button's state is now off.
			State s = gui.getDropdown("nodes").states[i];
			if (s.mouseOver) {
				particleSystem.selectedParticleCounter = 0;
				particleSystem.selectedElements.clear();
				particleSystem.selectedElementsCounter = 0;

				gui.getDropdown("loads").setInactive("pull");
				gui.getDropdown("loads").setInactive("point_load");
				gui.getDropdown("loads").setInactive("udl");

				if (gui.getDropdown("nodes").isActive()
						&& particleSystem.selectedParticles.isEmpty())
				{
					gui.getDropdown("drawingplane").setActive("grid");
				}
				if (gui.getDropdown("nodes").isInactive(s.id)) {
					gui.getDropdown("drawingplane").setInactive("grid");
				}
			}
		}

		// Select element:
		for (int i = 0; i < gui.getDropdown("elements").states.length; i++)
		{
			State s = gui.getDropdown("elements").states[i];
			if (s.mouseOver) {
				particleSystem.selectedParticleCounter = 0;
				particleSystem.selectedParticles.clear();

				gui.getDropdown("loads").setInactive("pull");
				gui.getDropdown("loads").setInactive("point_load");
				gui.getDropdown("loads").setInactive("udl");

				if (gui.getDropdown("elements").isActive("beam") | gui.getDropdown("elements").isActive("cable") 
						| gui.getDropdown("elements").isActive("bar")
						| gui.getDropdown("elements").isActive("actuator"))
				{
					// With elements already selected the button retypes them instead of starting
					// to draw, then switches to the select tool; with none selected the grid is
					// shown for drawing.
					if (particleSystem.selectedElements.isEmpty()) {
						gui.getDropdown("drawingplane").setActive("grid");
					} else {
						setElementType();
						gui.getDropdown("elements").setToDefault();
						gui.getDropdown("tools").setActive("select");
						particleSystem.selectedElementsCounter = 0;
						particleSystem.selectedElements.clear();
					}
				}
				// Buttons that carry a slider leave the grid as it is.
				if (gui.getDropdown("elements").isInactive(s.id)
						&& s.slider == null) 
				{
					gui.getDropdown("drawingplane").setInactive("grid");
				}

			}
		}

		// Delete button:
		if (gui.getDropdown("tools").getState("delete").mouseOver)
		{
			gui.getDropdown("loads").setInactive("pull");
			gui.getDropdown("loads").setInactive("point_load");
			gui.getDropdown("loads").setInactive("udl");
			// Deletion runs only when something is selected, then returns to the select tool.
			if ((particleSystem.selectedElementsCounter > 0
					| particleSystem.selectedParticleCounter > 0
					| particleSystem.selectedPointLoads.size() > 0 | particleSystem
					.selectedUdlLoads.size() > 0)) {

				draw.removeElements();
				draw.removeNodes();
				particleSystem.removePointLoads();
				particleSystem.removeUdlLoads();
				gui.getDropdown("tools").setInactive("delete");
				gui.getDropdown("tools").setActive("select");
			}
		}

		// Align view to drawing plane:
		if (gui.getDropdown("drawingplane").isActive("plane_view")) {
			if (gui.getDropdown("drawingplane")
					.getState("plane_view").mouseOver) {

				// Suppress the generation of some distracting
				// warning messages...
				PrintStream oldErr = System.err;
				PrintStream oldOut = System.out;
				PrintStream newErr = new PrintStream(
						new ByteArrayOutputStream());
				PrintStream newOut = new PrintStream(
						new ByteArrayOutputStream());
				System.setErr(newErr);
				System.setOut(newOut);
				gui.mainScene.view2D();
				System.setErr(oldErr);
				System.setOut(oldOut);

			}
			// Rotation sensitivity 0 keeps the camera aligned with the drawing plane while
			// plane_view is on; 2.7 applies otherwise.
			gui.mainScene.camera().setRotationSensitivity(0);
		} else {
			gui.mainScene.camera().setRotationSensitivity(2.7f);
		}

		// Reset drawing option/s:
		if (gui.getDropdown("reset").getState("reset_camera").mouseOver) {
			gui.getDropdown("drawingplane").resetMultipleSelect();
			gui.getDropdown("reset").setToDefault();
			resetView();
		}

		////////////// Engine modes
		if (gui.getDropdown("engine").getState("apply_loads").mouseOver) {
			gui.getDropdown("loads").setInactive("point_load");
			gui.getDropdown("loads").setInactive("udl");
			gui.getDropdown("tools").setInactive("select");
		}

		if (gui.getDropdown("engine").getState("2d_engine").mouseOver) {
			gui.getDropdown("engine").setActive("apply_loads");
		}

		// Switching relax on turns load tools off, switches apply_loads on, sets drag to 0.5 and
		// softens every active element to a modulus of 100; mouseReleased reverses this when relax
		// is switched off.
		if (gui.getDropdown("engine").getState("relax").mouseOver
				& gui.getDropdown("engine").isActive("relax"))
		{
			gui.getDropdown("loads").setInactive("udl");
			gui.getDropdown("loads").setInactive("point_load");
			gui.getDropdown("engine").setActive("apply_loads");
			particleSystem.setDrag(0.5f);

			for (int k = 0; k < particleSystem
					.getNumberOfLinearElements(); k++)
			{
				LinearElement s = particleSystem
						.getLinearElement(k);

				if (s.isOn()) {
					s.setE(100.0f);
					s.setStiffness();
				}
			}
		}

		// Point load selection
		if (gui.getDropdown("loads").getState("point_load")
				.mouseOver) {
			// Choosing a load tool stops the simulation and resets the node and element tools.
			gui.getDropdown("engine").setInactive("apply_loads");
			gui.getDropdown("loads").setInactive("udl");
			gui.getDropdown("nodes").setToDefault();
			gui.getDropdown("elements").setToDefault();
			gui.getDropdown("loads").setInactive("pull");
			gui.getDropdown("tools").setInactive("move");
			gui.getDropdown("tools").setInactive("delete");
			gui.getDropdown("loads").setInactive("udl");
		}

		// UDL load selection
		if (gui.getDropdown("loads").getState("udl").mouseOver) {
			gui.getDropdown("engine").setInactive("apply_loads");
			gui.getDropdown("loads").setInactive("point_load");
			gui.getDropdown("nodes").setToDefault();
			gui.getDropdown("elements").setToDefault();
			gui.getDropdown("loads").setInactive("pull");
			gui.getDropdown("tools").setInactive("move");
			gui.getDropdown("tools").setInactive("delete");
			gui.getDropdown("loads").setInactive("point_load");
		}

		// Pull load selection:
		if (gui.getDropdown("loads").getState("pull").mouseOver
				&
				gui.getDropdown("loads").isActive("pull"))
		{
			gui.getDropdown("engine").setActive("apply_loads");
			gui.getDropdown("elements").setToDefault();
			gui.getDropdown("nodes").setToDefault();
			gui.getDropdown("tools").setToDefault();
			gui.getDropdown("loads").setInactive("point_load");
			gui.getDropdown("loads").setInactive("udl");
		}

		// Gravity load selection:
		if (gui.getDropdown("loads").getState("gravity")
				.mouseOver 
				&
				gui.getDropdown("loads").isActive("gravity"))
		{
			gui.getDropdown("engine").setActive("apply_loads");
			gui.getDropdown("loads").setInactive("point_load");
			gui.getDropdown("loads").setInactive("udl");
			gui.getDropdown("tools").setInactive("move");
		}

		// Move grabber:
		if (gui.getDropdown("tools").getState("move").mouseOver) {
			// getLastState is read here, before the toolboxes' last states are cleared at the end
			// of this method.
			if (gui.getDropdown("tools")
					.getLastState() == "select"
					&& gui.getDropdown("tools").isInactive(
							"move")) 
			{
				particleSystem.selectedParticles.clear();
				particleSystem.selectedParticleCounter = 0;
				particleSystem.selectedElements.clear();
				particleSystem.selectedElementsCounter = 0;
				particleSystem.selectedPointLoads.clear();
				particleSystem.selectedUdlLoads.clear();
			}
			gui.getDropdown("elements").setToDefault();
			gui.getDropdown("nodes").setToDefault();
			gui.getDropdown("loads").setInactive("pull");
			gui.getDropdown("loads").setInactive("point_load");
			gui.getDropdown("loads").setInactive("udl");
		}

		// Release multiple selections when activating the selection tool
		if (gui.getDropdown("tools").getState("select").mouseOver
				& gui.getDropdown("tools").isInactive("select")) {
			// Switching the select tool on starts from an empty selection and runs boxSelection on
			// a zeroed box.
			particleSystem.selectedParticles.clear();
			particleSystem.selectedParticleCounter = 0;
			particleSystem.selectedElements.clear();
			particleSystem.selectedElementsCounter = 0;
			particleSystem.selectedPointLoads.clear();
			particleSystem.selectedUdlLoads.clear();

			gui.boxSelect = false;
			gui.boxStart.set(0, 0, 0);
			gui.boxEnd.set(0, 0, 0);
			gui.resetBoxClickCount();
			boxSelection();
		}

		// Deactivate apply loads when select tool active
		if (gui.getDropdown("tools").getState("select").mouseOver
				&
				gui.getDropdown("tools").isActive("select"))
		{
			gui.getDropdown("engine").setInactive("apply_loads");
		}

		// Clear multiple selections and disable other tools when navigating the
		// GUI:
		if (gui.getDropdown("import").getState("dxf").mouseOver
				| gui.getDropdown("engine")
						.getState("apply_loads").mouseOver
				| gui.getDropdown("engine").getState("2d_engine").mouseOver

				| gui.getDropdown("engine").getState("relax").mouseOver
				| gui.getDropdown("loads").getState("pull").mouseOver
				| gui.getDropdown("loads").getState("gravity").mouseOver
				| gui.getSlider("gravity").over

				| gui.getSlider("load_magnitude").over
				| gui.getSlider("prestress").over
				| gui.getSlider("actuation").over
				| gui.getDropdown("forces&deflection")
						.getState("reactions").mouseOver
				| gui.getDropdown("forces&deflection").getState("stress").mouseOver
				| gui.getSlider("reaction_plot_scale").over

				| gui.getSlider("stress_plot_scale").over
				| gui.getDropdown("forces&deflection")
						.getState("undeformed_shape").mouseOver

				| gui.getDropdown("shear").getState("shear-x").mouseOver
				| gui.getDropdown("shear").getState("shear-y").mouseOver
				| gui.getSlider("shear_plot_scale").over

				| gui.getDropdown("moment").getState("moment-x").mouseOver
				| gui.getDropdown("moment").getState("moment-y").mouseOver
				| gui.getSlider("moment_plot_scale").over

				| gui.getDropdown("export").getState("dxf").mouseOver
				| gui.getDropdown("export").getState("pdf").mouseOver
				| gui.getDropdown("export").getState("jpeg").mouseOver

		)
		{
			// Pressing any of the import, engine, load, plot or export controls and sliders listed
			// above deselects everything and turns the select tool off.
			gui.getDropdown("tools").setInactive("select");
			particleSystem.selectedParticles.clear();
			particleSystem.selectedParticleCounter = 0;
			particleSystem.selectedElements.clear();
			particleSystem.selectedElementsCounter = 0;
			particleSystem.selectedPointLoads.clear();
			particleSystem.selectedUdlLoads.clear();
		}

		// Resets legend from selection tool to stress plot legend:
		if (gui.getDropdown("forces&deflection").isActive("stress")
				& gui.getDropdown("tools").getState("select").mouseOver)
		{
			gui.legend.resetLegend();
		}

		if (gui.getDropdown("forces&deflection").isActive("stress")
				& gui.getDropdown("tools").getState("select").mouseOver)
		{
			gui.legend.resetLegend();
		}

		// Reactions plot deactivation when select tool is active:
		if (gui.getDropdown("tools").getState("select").mouseOver)
		{
			// Pressing the select button switches off the reaction, stress, undeformed-shape,
			// shear and moment plots.
			gui.getDropdown("forces&deflection").setInactive(
					"reactions");
			gui.getDropdown("forces&deflection").setInactive("stress");
			gui.getDropdown("forces&deflection").setInactive("undeformed_shape");
			gui.getDropdown("shear").setInactive("shear-x");
			gui.getDropdown("shear").setInactive("shear-y");
			gui.getDropdown("moment").setInactive("moment-x");
			gui.getDropdown("moment").setInactive("moment-y");
		}

		// The grabber pool is rebuilt for the current tool before per-item selection flags are
		// read.
		updateGUI.updateMouseGrabberPool();

		// Assign node to the node selection group:
		for (int k = 0; k < particleSystem.getNumberOfParticles(); k++)
		{
			Particle p = particleSystem.getParticle(k);
			// Flagged items are appended at key selectedParticleCounter. Example of the removal
			// branch: keys 0, 1, 2 hold A, B, C; removing B frees key 1, the counter drops to 2,
			// remove(2) returns C and C takes key 1. Removing C instead frees key 2, remove(2)
			// then finds nothing, and no move happens.
			if (p.isSelected() && !particleSystem.selectedParticles.containsValue(p)) {
				particleSystem.selectedParticles.put(particleSystem.selectedParticleCounter, p);
				particleSystem.selectedParticleCounter++;
			} else if (gui.getDropdown("tools")
					.isActive("select")
					&& p.isSelected() && mouseRight && particleSystem.selectedParticles.containsValue(p)) {
				// the last node takes the freed key: loops read keys 0 to size - 1
				Object key = particleSystem.selectedParticles.removeValue(p);
				Object last = particleSystem.selectedParticles.remove(--particleSystem.selectedParticleCounter);
				if (last != null)
					particleSystem.selectedParticles.put(key, last);
			}
		}
		// Assign element to the element selection group:
		for (int k = 0; k < particleSystem
				.getNumberOfLinearElements(); k++) {
			LinearElement s = particleSystem.getLinearElement(k);
			// Same append and swap-removal as for nodes, on the element map and its counter.
			if (s.isSelected() && !particleSystem.selectedElements
					.containsValue(s))
			{
				particleSystem.selectedElements.put(
						particleSystem.selectedElementsCounter,
						s);
				particleSystem.selectedElementsCounter++;
			} else if (gui.getDropdown("tools")
					.isActive("select")
					&& s.isSelected() && mouseRight && particleSystem.selectedElements
							.containsValue(s))
			{
				// the last element takes the freed key: loops read keys 0 to size - 1
				Object key = particleSystem.selectedElements.removeValue(s);
				Object last = particleSystem.selectedElements.remove(--particleSystem.selectedElementsCounter);
				if (last != null)
					particleSystem.selectedElements.put(key, last);
			}
		}

		// Apply loads
		setLoads();

		// Autotip Click:
		if (!gui.autotip.infoToggleOver & !gui.autotip.infoToggle)
		{
			// Three autotip cases are handled: neither hovered nor toggled hides it; hovered while
			// toggled hides it and clears the toggle; hovered while not toggled shows it and sets
			// the toggle. Toggled but not hovered leaves it as it is.
			gui.autotip.showAutotip = false;
		} else if (gui.autotip.infoToggleOver & gui.autotip.infoToggle)
		{
			gui.autotip.hide();
			gui.autotip.infoToggle = false;
		} else if (gui.autotip.infoToggleOver
				& !gui.autotip.infoToggle) {
			gui.autotip.show();
			gui.autotip.infoToggle = true;
		}

		// Hide alert
		if (gui.alert.showAlert && gui.alert.alertOver) {
			gui.alert.hide();
		}

		// Show/Hide legend:
		if (gui.getDropdown("forces&deflection").getState(
				"stress").mouseOver)
		{
			if (gui.getDropdown("forces&deflection").isActive(
					"stress")) {
				gui.legend.showLegend = true;
			} else {
				gui.legend.showLegend = false;
			}
		}

		if (gui.getDropdown("forces&deflection").isInactive("stress")
				&& gui.getDropdown("forces&deflection").getState(
						"stress").mouseOver) 
		{
			gui.legend.resetLegend();
		}

		// Set scroller position
		if (gui.scroller_over && mouseButton == LEFT) {
			gui.moveScroller = true;
			// Keeps the offset between the pointer and the scroller top, so dragging moves the
			// scroller without a jump.
			gui.scroller_dy = mouseY
					- (int) gui.currentToolbar.scroller_y;
		} else {
			gui.moveScroller = false;
		}

		// Clicking the axial or von Mises legend entry picks which stress the legend shows.
		if (gui.legend.axialOver) {
			gui.legend.showVonMises = false;
		} else if (gui.legend.vmOver){
			gui.legend.showVonMises = true;
		}

		// Navigator:
		if (gui.arrowUpOver) {
			// Each navigator arrow turns the drawing plane a quarter turn, applied to both the
			// navigator frame and the drawing-plane frame: up and down about its x axis with −PI/2
			// and +PI/2, left and right about its z axis with +PI/2 and −PI/2.
			gui.arrowLeftPressed = true;
			Quat q = new Quat();
			q.fromAxisAngle(gui.mainScene.navigator.drawingPlaneFrame.xAxis(), -
			PI / 2);
			gui.mainScene.navigator.iFrame.rotate(q);
			gui.mainScene.navigator.drawingPlaneFrame
					.setRotation(q);
			gui.resetNavigatorArrows();
		}
		if (gui.arrowDownOver) {
			gui.arrowRightPressed = true;
			Quat q = new Quat();
			q.fromAxisAngle(gui.mainScene.navigator.drawingPlaneFrame.xAxis(), +
			PI / 2);
			gui.mainScene.navigator.iFrame.rotate(q);
			gui.mainScene.navigator.drawingPlaneFrame
					.setRotation(q);
			gui.resetNavigatorArrows();
		}
		if (gui.arrowLeftOver) {
			gui.arrowUpPressed = true;
			Quat q = new Quat();
			q.fromAxisAngle(gui.mainScene.navigator.drawingPlaneFrame.zAxis(), +
			PI / 2);
			gui.mainScene.navigator.iFrame.rotate(q);
			gui.mainScene.navigator.drawingPlaneFrame
					.setRotation(q);
			gui.resetNavigatorArrows();
		}
		if (gui.arrowRightOver) {
			gui.arrowDownPressed = true;
			Quat q = new Quat();
			q.fromAxisAngle(gui.mainScene.navigator.drawingPlaneFrame.zAxis(), -
			PI / 2);
			gui.mainScene.navigator.iFrame.rotate(q);
			gui.mainScene.navigator.drawingPlaneFrame
					.setRotation(q);
			gui.resetNavigatorArrows();
		}

		// Clear last state of all toolboxes
		Iterator<Toolbox> toolboxIt = gui.toolboxMap.values()
				.iterator();
		while (toolboxIt.hasNext()) {
			Toolbox thisToolbox = toolboxIt.next();
			// Cleared only after every check above has read getLastState.
			thisToolbox.clearLastState();
		}
	}

	/**
	 * Ends drags and slider moves, drops drag-and-drop selections, finishes relax, and acts on
	 * import, export and logging buttons. Each file dialog is wrapped in noLoop and loop, so no
	 * draw frames are requested while it runs.
	 */
	public void mouseReleased() {

		mouseDragged = false;
		gui.legend.dragLegend = false;
		ParticleSystem.applyForce = false;
		released = true;
		clicked = false;
		gui.expandFrame = false;

		updateGUI.updateLinearElementSectionRadius();

		// Reset import/export dropdowns:
		gui.getDropdown("import").resetDropdown();
		gui.getDropdown("export").resetDropdown();

		Iterator<Slider> sliderIt = gui.slidersMap.values()
				.iterator();
		while (sliderIt.hasNext()) {
			Slider thisSlider = sliderIt.next();
			thisSlider.releaseSlider();
		}

		// Clear multiple selections:
		if (gui.dragDrop
				&& (gui.getDropdown("nodes").getStateId() != "roller" 
				& gui.getDropdown("elements").getStateId() != "edof")) 
		{			
			particleSystem.selectedElements.clear();
			particleSystem.selectedElementsCounter = 0;
			particleSystem.selectedParticles.clear();
			particleSystem.selectedParticleCounter = 0;
			gui.mainScene.motionAgent().clearPool();
			gui.resetToolboxes();
		}
		gui.dragDrop = false;
		gui.mouseStart = null;

		gui.moveScroller = false;

		// Relax:
		if (gui.getDropdown("engine").getState("relax").mouseOver
				& gui.getDropdown("engine").isInactive("relax"))
		{
			// Leaving relax stops the simulation, takes drag from the damping slider, gives each
			// active element the field E again, and relax() then adopts the relaxed shape as the
			// new rest state.
			gui.getDropdown("engine").setInactive("apply_loads");
			particleSystem.setDrag(gui.getSliderValue("damping"));
			for (int k = 0; k < particleSystem
					.getNumberOfLinearElements(); k++)
			{
				LinearElement s = particleSystem
						.getLinearElement(k);

				if (s.isOn()) {
					s.setE(E);
					s.setStiffness();
				}
			}
			relax();
		}

		// Import file:
		if (gui.getDropdown("import").isActive("dxf")) {
			// The import state is cleared before the dialog opens, so the next release does not
			// open it again.
			gui.getDropdown("import").setInactive("dxf");
			noLoop();
			FileBrowser.choose(this.frame, "dxf"); // loaded in draw() once chosen
			loop();
		}

		if (gui.getDropdown("import").isActive("3dm")) {
			gui.getDropdown("import").setInactive("3dm");
			noLoop();
			FileBrowser.choose(this.frame, "3dm"); // loaded in draw() once chosen
			loop();
		}

		// Export file:
		// Export file dxf:
		if (gui.getDropdown("export").isActive("dxf")) {
			noLoop();
			gui.getDropdown("export").setInactive("dxf");
			FileBrowser.save(this.frame, "dxf");
			recordDxf = true; // written in ImportExport.dxfWrite
			loop();
		}
		// Export file 3dm:
		if (gui.getDropdown("export").isActive("3dm")) {
			noLoop();
			gui.getDropdown("export").setInactive("3dm");
			FileBrowser.save(this.frame, "3dm");
			save3dm = true; // written in ImportExport.threeDMWrite
			loop();
		}
		// Export file pdf:
		if (gui.getDropdown("export").isActive("pdf")) {
			noLoop();
			gui.getDropdown("export").setInactive("pdf");
			FileBrowser.save(this.frame, "pdf");
			recordPdf = true; // written in ImportExport.pdfWrite
			loop();
		}
		// Export file as jpeg:
		if (gui.getDropdown("export").isActive("jpeg")) {
			noLoop();
			gui.getDropdown("export").setInactive("jpeg");
			FileBrowser.save(this.frame, "jpeg");
			saveJpeg = true; // written in ImportExport.jpegWrite
			loop();
		}

		// Log stress and displacement data:
		if (gui.getDropdown("logdata").getState("record").mouseOver) {
			// Turn logging on:
			if (!logStressDisp) {
				// Starting a log creates the sampling Timer and new stress and displacement logs,
				// each beginning with header rows.
				logStressDisp = true;
				logTimer = new Timer((long) gui.getSlider("sampling (ms)").getValue());
				particleSystem.elStressLog = new ArrayList<>();
				particleSystem.nodeDispLog = new ArrayList<>();

				// Log elements stress header:
				String header = "Stress";
				int nElements = particleSystem.elementIndex.size();
				for (int k = 0; k < nElements; k++) {
					LinearElement s = (LinearElement) particleSystem.elementIndex.get(k);
					int elementKey = (Integer) particleSystem.elementIndex.getKey(s);
					// A header cell holds the type, the 1-based element key and the 0-based
					// end-node keys, e.g. beam 1 (nodes 0_1) for the first element joining nodes 0
					// and 1.
					header = header + "," + s.type + " " + (elementKey + 1) + " " + "(nodes "
							+ ((Integer) particleSystem.particleIndex.getKey(s.getOneEnd())).intValue()
							+ "_"
							+ ((Integer) particleSystem.particleIndex.getKey(s.getTheOtherEnd())).intValue()
							+ ")";
				}
				particleSystem.elStressLog.add(header);

				// Log nodes displacement header:
				header = "Displacement";
				int nNodes = particleSystem.particleIndex.size();
				for (int k = 0; k < nNodes; k++) {
					// Each node takes three columns: the first header row puts node k+1 in the
					// middle one, and the second labels the three x, y and z.
					header = header + "," + " " + "," + "node " + (k + 1) + "," + " ";
				}
				particleSystem.nodeDispLog.add(header);
				header = " ";
				for (int k = 0; k < nNodes; k++) {
					header = header + "," + "x" + "," + "y" + "," + "z";
				}
				particleSystem.nodeDispLog.add(header);
			} else {
				logStressDisp = false;
				// Stopping marks the log for writing and opens a txt save dialog; logElStress,
				// called from draw every frame, does the writing.
				writeStressDisp = true;
				if (!logStressDisp & writeStressDisp) {
					noLoop();
					FileBrowser.save(this.frame, "txt");
					loop();
				}
			}
		}
	}

	/**
	 * Makes the current shape the new unstressed state: particles reset mass, inertia and rest
	 * rotation and take their position as original position, and each active element takes its
	 * current length and orientation as rest values before its mechanical properties are
	 * recomputed. apply_loads is switched off afterwards, so the model stays in that shape.
	 */
	public void relax() {
		for (int k = 0; k < particleSystem.getNumberOfParticles(); k++)
		{
			Particle p = particleSystem.getParticle(k);
			p.resetMassAndInertia();
			p.setRestRotationMatrixf();
			p.originalPosition.set(p.position);
		}
		for (int k = 0; k < particleSystem
				.getNumberOfLinearElements(); k++)
		{
			LinearElement s = particleSystem
					.getLinearElement(k);

			if (s.isOn()) {
				s.setOrientationVector();
				s.setRestLength(s.currentLength);
				s.setOriginalRestLength(s.restLength);
				s.computeDeformation();
				s.setRestOrientation(s.orientationVectorU);
				s.setMechanicalProperties();
			}
		}
		gui.getDropdown("engine").setInactive("apply_loads");
	}

	// ParticleSystem reset:
	public void reset() {
		// Rebuilds only when the reset dropdown state id is reset. The old system is cleared,
		// setModel creates a new one from sourceFile or the default CSVs, and Draw, Plot and
		// UpdateGUI are recreated because they were built with the old system.
		if (gui.getDropdown("reset").getStateId() == "reset") {

			logStressDisp = false;
			writeStressDisp = false;
			// Suppress the generation of some distracting
			// warning messages...
			PrintStream oldErr = System.err;
			PrintStream oldOut = System.out;
			PrintStream newErr = new PrintStream(
					new ByteArrayOutputStream());
			PrintStream newOut = new PrintStream(
					new ByteArrayOutputStream());
			System.setErr(newErr);
			System.setOut(newOut);
			// The finally block puts the standard streams back even if the rebuild throws.
			try {
				gui.resetModel();
				particleSystem.clear();
				if (sourceFile == null) {
					setModel(gui);
				} else {
					setModel(gui, sourceFile);
				}
				draw = new Draw(this, gui, particleSystem);

				plot = new Plot(this, gui, particleSystem);
				updateGUI = new UpdateGUI(this, gui, particleSystem, sectionRadScaleFactor);
				updateGUI.updateMouseGrabberPool();
				gui.mainScene.navigator
						.resetDrawingPlaneToDefault();
				gui.mainScene.view2D();
				gui.mainCanvas.noStroke();
				// Cleared after setModel, which reads this field's parent folder, so the next
				// reset goes back to the default files.
				sourceFile = null;
			} finally {
				System.setErr(oldErr);
				System.setOut(oldOut);
			}
		}
	}

	// ParticleSystem reset:
	public void reset(boolean unstable) {
		// Same rebuild as reset() but without the dropdown test or output muting; it shows the
		// alert before rebuilding and draws the grid at the end.
		logStressDisp = false;
		writeStressDisp = false;
		gui.resetModel();
		particleSystem.clear();
		gui.alert.show();
		if (sourceFile == null) {
			setModel(gui);
		} else {
			setModel(gui, sourceFile);
		}
		draw = new Draw(this, gui, particleSystem);
		plot = new Plot(this, gui, particleSystem);
		updateGUI = new UpdateGUI(this, gui, particleSystem, sectionRadScaleFactor);
		updateGUI.updateMouseGrabberPool();
		gui.mainScene.navigator.resetDrawingPlaneToDefault();
		gui.mainScene.view2D();
		draw.grid(gui.mainCanvas);
	}

	// Reset view:
	public void resetView() {

		// Suppress the generation of some distracting
		// warning messages...
		PrintStream oldErr = System.err;
		PrintStream oldOut = System.out;
		PrintStream newErr = new PrintStream(
				new ByteArrayOutputStream());
		PrintStream newOut = new PrintStream(
				new ByteArrayOutputStream());
		System.setErr(newErr);
		System.setOut(newOut);
		// Only the drawing plane and the view change; the model is left as it is.
		gui.mainScene.navigator.resetDrawingPlaneToDefault();
		gui.mainScene.view2D();
		System.setErr(oldErr);
		System.setOut(oldOut);
	}

	public void setElementsDof() {
		// Set element degrees of freedom
		if (gui.getDropdown("elements").getStateId() == "edof"
				&& particleSystem.selectedElements.size() > 0) 
		{
			// For each selected element the end-DOF grabbers are shown; while either is being
			// dragged with the mouse down, its end flags are copied to neighbours. An element
			// starting where this one ends gets eDof0 from this eDof1, and one ending where this
			// one starts gets eDof1 from this eDof0; elements sharing only a start or only an end
			// are not updated. As & binds before |, the test reads (grab0 and pressed) or (grab1
			// and pressed).
			for (int k = 0; k < particleSystem.selectedElements.size(); k++)
			{
				LinearElement s = (LinearElement) particleSystem.selectedElements.get(k);
				if (s != null) {
					// Display grabbers at element end/node locations:
					s.setEdofConstraints();
					if (s.mouseGrabberEDof0
							.grabsInput(gui.mainScene
									.motionAgent())
							& mousePressed
							| s.mouseGrabberEDof1
									.grabsInput(gui.mainScene
											.motionAgent())
							& mousePressed) {
						// Set element data to particle system:
						for (int i = 0; i < particleSystem
								.getNumberOfLinearElements(); i++) {
							LinearElement ss = particleSystem
									.getLinearElement(i);
							// Query particle position:
							if (ss.getOneEnd()
									.position()
									.hasEqualComponentsTo(
											s.getTheOtherEnd().position)) {
								ss.eDof0[0] = s.eDof1[0];
								ss.eDof0[1] = s.eDof1[1];
								ss.eDof0[2] = s.eDof1[2];
							}
							if (ss.getTheOtherEnd()
									.position()
									.hasEqualComponentsTo(
											s.getOneEnd().position)) {
								ss.eDof1[0] = s.eDof0[0];
								ss.eDof1[1] = s.eDof0[1];
								ss.eDof1[2] = s.eDof0[2];
							}
						}
					}
				}
			}
		}
	}

	public void setElementType() {
		// Applies the element tool's type to every selected element; the four branches differ only
		// in the type string. Each element is first re-based on its present shape: current length
		// becomes rest and original rest length, deformation and rest orientation are recomputed,
		// and both end particles take their present rotation as rest.
		if (gui.getDropdown("elements").currentState != null
				&& particleSystem.selectedElements.size() > 0) 
		{
			if (gui.getDropdown("elements").getStateId() == "beam") {
				for (int k = 0; k < particleSystem.selectedElements.size(); k++)
				{
					LinearElement e = (LinearElement) particleSystem.selectedElements.get(k);
					e.setOrientationVector();
					e.setRestLength(e.currentLength);
					e.setOriginalRestLength(e.currentLength);
					e.computeDeformation();
					e.setRestOrientation(e.orientationVectorU);
					e.getOneEnd().setRestRotationMatrixf();
					e.getTheOtherEnd().setRestRotationMatrixf();
					e.setType("beam");
				}
			} else if (gui.getDropdown("elements")
					.getStateId() == "bar") {
				for (int k = 0; k < particleSystem.selectedElements.size(); k++)
				{
					LinearElement e = (LinearElement) particleSystem.selectedElements.get(k);
					e.setOrientationVector();
					e.setRestLength(e.currentLength);
					e.setOriginalRestLength(e.currentLength);
					e.computeDeformation();
					e.setRestOrientation(e.orientationVectorU);
					e.getOneEnd().setRestRotationMatrixf();
					e.getTheOtherEnd().setRestRotationMatrixf();
					e.setType("bar");
				}
			} else if (gui.getDropdown("elements")
					.getStateId() == "cable") {
				for (int k = 0; k < particleSystem.selectedElements.size(); k++)
				{
					LinearElement e = (LinearElement) particleSystem.selectedElements.get(k);
					e.setOrientationVector();
					e.setRestLength(e.currentLength);
					e.setOriginalRestLength(e.currentLength);
					e.computeDeformation();
					e.setRestOrientation(e.orientationVectorU);
					e.getOneEnd().setRestRotationMatrixf();
					e.getTheOtherEnd().setRestRotationMatrixf();
					e.setType("cable");
				}
			}
			else if (gui.getDropdown("elements")
					.getStateId() == "actuator") {
				for (int k = 0; k < particleSystem.selectedElements.size(); k++)
				{
					LinearElement e = (LinearElement) particleSystem.selectedElements.get(k);
					e.setOrientationVector();
					e.setRestLength(e.currentLength);
					e.setOriginalRestLength(e.currentLength);
					e.computeDeformation();
					e.setRestOrientation(e.orientationVectorU);
					e.getOneEnd().setRestRotationMatrixf();
					e.getTheOtherEnd().setRestRotationMatrixf();
					e.setType("actuator");
				}
			}

		}
	}

	// Assign point loads to selected nodes and line loads to selected elements
	public void setLoads() {
		// Assign point loads to selected nodes and single particles:
		if (gui.getDropdown("loads").isActive("point_load")) {
			// For each selected node: a left press adds a point load if it has none, a right press
			// removes an existing one, and otherwise, for example a swept node whose own selected
			// flag is off, a missing load is added. The selection is cleared afterwards, so each
			// call works only on what was picked since the previous one.
			for (int i = 0; i < particleSystem
					.selectedParticleCounter; i++) {
				Particle p = (Particle) particleSystem.selectedParticles.get(i);
				if ((mouseButton == LEFT & p != null)
						&& p.isSelected()
						&& !particleSystem.pointLoadParticles
								.containsValue(p)) {
					particleSystem.makePointLoad(p,
							gui.getSliderValue("load_magnitude"));
				}
				// RMBclick to remove point load
				else if ((mouseButton == RIGHT & p != null)
						&& p.isSelected()
						&& particleSystem.pointLoadParticles
								.containsValue(p)) {
					particleSystem.removePointLoad(p);
				}
				// Drag over:
				else if ((p != null)
						& !particleSystem.pointLoadParticles
								.containsValue(p)) {
					particleSystem.makePointLoad(p,
							gui.getSliderValue("load_magnitude"));
				}
			}

			// Clear particle selection:
			particleSystem.selectedParticles.clear();
			particleSystem.selectedParticleCounter = 0;
			particleSystem.selectedElements.clear();
			particleSystem.selectedElementsCounter = 0;
		}

		// Assign line loads to selected elements:
		if (gui.getDropdown("loads").isActive("udl")) {
			// Same rule for UDLs on selected elements, keyed up to selectedElementsCounter.
			for (int i = 0; i < particleSystem
					.selectedElementsCounter; i++) {
				LinearElement e = (LinearElement) particleSystem
						.selectedElements.get(i);
				if ((mouseButton == LEFT & e != null)
						&& e.isSelected()
						& !particleSystem.udlLoadElements
								.containsValue(e)) {
					particleSystem.makeUdlLoad(e,
							gui.getSliderValue("load_magnitude"));
				}

				// RMBclick to remove line load
				else if ((mouseButton == RIGHT & e != null)
						&& e.isSelected()
						& particleSystem.udlLoadElements
								.containsValue(e)) {
					particleSystem.removeUdlLoad(e);
				}

				// Drag over:
				else if ((e != null)
						& !particleSystem.udlLoadElements
								.containsValue(e)) {
					particleSystem.makeUdlLoad(e,
							gui.getSliderValue("load_magnitude"));
				}
			}

			// Clear particle and element selection:
			particleSystem.selectedParticles.clear();
			particleSystem.selectedParticleCounter = 0;
			particleSystem.selectedElements.clear();
			particleSystem.selectedElementsCounter = 0;
		}
	}

	// Build the model from the default .csv files:
	public void setModel(GUI gui) {

		// Creates a fresh system with the stored integrator and the time-step subdivision slider,
		// then reads the default CSV files with loadStrings and loadTable. Nodes and supports are
		// built only when there are at least two coordinate lines, and elements only when there
		// are at least two length lines.
		particleSystem = new ParticleSystem(GRAVITY, GRAVITY, GRAVITY, this, gui);

		particleSystem.setIntegrator(integrator,
				gui.getSliderValue("time_step_subdivision"));

		surfPointsIndexTxt = null;
		surfPointsIndex = null;

		// Get nodes coordinates from .csv file:
		coordTxt = loadStrings("nodesCoord.csv");
		coord = new float[coordTxt.length][2];
		for (int i = 0; i < coordTxt.length; i++) {
			// PApplet.split cuts each line at commas and parseFloat converts the pieces, so each
			// row's length follows the file.
			coord[i] = PApplet.parseFloat(PApplet.split(
					coordTxt[i], ","));
		}

		if (coord.length > 1) {
			// Get constraints from .csv file:
			FixTxt = loadStrings("constraints.csv");
			// Line j of constraints.csv gives a node index and line j of constraintType.csv its
			// support type.
			Fix = new int[FixTxt.length];
			for (int i = 0; i < FixTxt.length; i++) {
				Fix[i] = PApplet.parseInt(FixTxt[i]);
			}
			// Get constraint type from .csv file:
			constrainType = loadStrings("constraintType.csv");

			// Get mesh vertices index from .csv file:
			surfPointsIndexTxt = loadStrings("meshVertices.csv");
			// loadStrings gives null when the file cannot be read, and then no surface index is
			// built.
			if (surfPointsIndexTxt != null) {
				surfPointsIndex = new int[surfPointsIndexTxt.length];
				for (int i = 0; i < surfPointsIndexTxt.length; i++) {
					surfPointsIndex[i] = PApplet
							.parseInt(surfPointsIndexTxt[i]);
				}
			}

			// Rotate coordinates 90 degrees about the x axis:
			Quat q = new Quat();
			q.fromAxisAngle(new Vec(1, 0, 0), PI / 2);

			// Each node is mirrored in y and then turned a quarter turn about the x axis before it
			// becomes a particle; imported drawings and mesh vertices go through the same
			// transform.
			for (int i = 0; i < coord.length; i++) {
				// Switch y-z axis (GUI coord is inverted!):
				Vec position = new Vec(coord[i][0],
						-coord[i][1], coord[i][2]);

				position = q.rotate(position);

				// The last argument is the row index i, and getParticle(i) below uses the same
				// index, which is how Fix and edof refer to nodes.
				particleSystem.makeParticle(defaultMass, defaultFictiousMass,
						defaultRotInertia, position.x(), position.y(),
						position.z(), i);

				// Every support row naming this node applies its type; the type tests are separate
				// ifs, so repeated rows all take effect in order.
				for (int j = 0; j < FixTxt.length; j++) {
					if (Fix[j] == i) {
						if (constrainType[j].equals("encastre")) {
							particleSystem.getParticle(i)
									.makeFullyConstrained();
						}
						if (constrainType[j].equals("pin")) {
							particleSystem.getParticle(i).makePinned();
						}
						if (constrainType[j].equals("onRollerX")) {
							particleSystem.getParticle(i)
									.makeOnRollerX();
						}
						if (constrainType[j].equals("onRollerY")) {
							particleSystem.getParticle(i)
									.makeOnRollerY();
						}
						if (constrainType[j].equals("onRollerZ")) {
							particleSystem.getParticle(i)
									.makeOnRollerZ();
						}
						if (constrainType[j].equals("onRollerXY")) {
							particleSystem.getParticle(i)
									.makeOnRollerXY();
						}
						if (constrainType[j].equals("onRollerXZ")) {
							particleSystem.getParticle(i)
									.makeOnRollerXZ();
						}
						if (constrainType[j].equals("onRollerYZ")) {
							particleSystem.getParticle(i)
									.makeOnRollerYZ();
						}
					}
				}
			}

			// Add a pull load to all particles in the system
			for (int i = 0; i < particleSystem
					.getNumberOfParticles(); i++) {
				// Each particle gets a pull load in index order; updateNodes looks pull loads up
				// with the particle index k.
				this.p = particleSystem.getParticle(i);
				particleSystem.makePull(this.p,
						gui.getSliderValue("load_magnitude"));
			}

			float totalMass = 0;
			float rotInertia = 0;
			for (int i = 0; i < particleSystem
					.getNumberOfParticles(); i++) {
				totalMass += particleSystem.getParticle(i).mass;
				rotInertia += this.p.rotInertia;
			}
		}

		// Get length data from .csv file:
		linearElementLengthTxt = loadStrings("elementLength.csv");
		linearElementLength = new float[linearElementLengthTxt.length];
		for (int i = 0; i < linearElementLengthTxt.length; i++) {
			linearElementLength[i] = PApplet
					.parseFloat(linearElementLengthTxt[i]);
		}

		if (linearElementLength.length > 1) {
			// Get element type from .csv file:
			elementType = loadStrings("elementType.csv");

			// Get element degrees-of-freedom data from .csv file:
			edofTxt = loadStrings("edof.csv");
			// Each edof line gives an element index and the indexes of its start and end nodes.
			edof = new int[edofTxt.length][3];
			for (int i = 0; i < edofTxt.length; i++) {
				edof[i] = PApplet.parseInt(PApplet.split(
						edofTxt[i], ","));
			}

			// Get element properties data from .csv file:
			elementProperties = loadTable("elementProperties.csv");
			// loadTable is called without a header option, so row 0 holds the column titles and
			// the loops start at row 1; column 0 is the radius and column 1 the modulus.
			linearElementRadiusTxt = elementProperties.getStringColumn(0);
			linearElementModulusTxt = elementProperties.getStringColumn(1);
			linearElementRadius = new ArrayList<Float>();
			linearElementModulus = new ArrayList<Float>();

			for (int i = 1; i < linearElementRadiusTxt.length; i++) {
				linearElementRadius.add(PApplet
						.parseFloat(linearElementRadiusTxt[i]));
				linearElementModulus.add(PApplet
						.parseFloat(linearElementModulusTxt[i]));
			}

			// If the element properties file does not match the edof array
			if (linearElementRadius.size() != edof.length) {
				// When the data row count differs from the element count, every element falls back
				// to slider values; for example 4 property rows for 6 elements give all 6 the
				// section_radius and elastic_modulus sliders.
				linearElementRadius.clear();
				linearElementModulus.clear();
				for (int i = 0; i < edof.length; i++) {
					linearElementRadius.add(gui
							.getSliderValue("section_radius")
							/ sectionRadScaleFactor);
					linearElementModulus.add(gui
							.getSliderValue("elastic_modulus"));
				}
			}

			// Set up elements data to particle system:
			for (int i = 0; i < edof.length; i++) {
				// Query particle position:
				Particle startParticle = particleSystem
						.getParticle(edof[i][1]);
				Particle endParticle = particleSystem
						.getParticle(edof[i][2]);

				// The prestress argument is the element length times the prestress slider over
				// 100; length 200 with slider 5 gives 10. G is the field computed from E and
				// Poisson.
				particleSystem.makeLinearElement(startParticle,
						endParticle,
						linearElementModulus.get(i),
						G,
						linearElementRadius.get(i),
						density,
						fictitiousMassFactor,
						particleSystem.elementDamping,
						linearElementLength[i]
								* gui.getSliderValue("prestress")
								/ 100.0f, prestress, elementType[i]);
			}
			// These lists are only needed while elements are made and are emptied afterwards.
			elementProperties.clearRows();
			linearElementModulus.clear();
			linearElementRadius.clear();
		}

		if (coord.length > 1
				& linearElementLength.length > 1) {
			// Indeterminacy is elements plus support rows minus nodes, so minNumElements works out
			// as nodes minus supports; 10 elements, 3 supports and 8 nodes give indeterminacy 5
			// and minNumElements 5.
			int indeterminacy = particleSystem
					.getNumberOfLinearElements() + Fix.length - particleSystem
					.getNumberOfParticles();
			minNumElements = particleSystem
					.getNumberOfLinearElements() - indeterminacy;
		}
	}

	// Build the model from an imported .dxf or .3dm file:
	public void setModel(GUI gui, File sourceFile) {

		// Builds the model from a DXF or 3dm drawing: line end points become nodes, lines become
		// elements, and ImportExport supplies support positions, support types, element types and
		// mesh faces. The extension is the text after the last dot, so truss.dxf gives dxf.
		String sourceFilePath = sourceFile.getPath();
		String filename = sourceFile.getName();
		String fileExtension = filename.substring(filename.lastIndexOf('.') + 1);

		// Nodes coordinates from the imported lines:
		ArrayList<Vector3D> linePoints = new ArrayList<Vector3D>();
		surfPointsIndex = null;

		if (fileExtension.equals("dxf")) {
			ImportExport.dxfRead(sourceFilePath);
			ArrayList<DXFLine> lines = ImportExport.linesDxf;

			// Collect line end points:
			ArrayList<Point> points = new ArrayList<Point>();

			// Both end points of every line are collected in order, two per line, before they are
			// merged into linePoints.
			for (int i = 0; i < lines.size(); i++) {
				DXFLine l = lines.get(i);
				points.add(l.getStartPoint());
				points.add(l.getEndPoint());
			}
			for (int j = 0; j < points.size(); j++) {
				Vector3D v = Vector3D
						.toVector3D(points.get(j));
				if (linePoints.size() > 0) {
					for (int k = 0; k < linePoints.size(); k++) {
						if (!v.hasEqualComponentsTo(linePoints)) {
							linePoints.add(v);
						}
					}
				} else {
					linePoints.add(v);
				}
			}

			// Each line becomes one element: column 0 is its index, and columns 1 and 2 are the
			// linePoints indexes matching its start and end. The search does not stop at the first
			// hit, so the last matching point wins.
			linearElementLength = new float[lines.size()];
			edof = new int[lines.size()][3];

			for (int i = 0; i < lines.size(); i++) {
				Vector3D start = Vector3D
						.toVector3D(lines.get(i).getStartPoint());
				Vector3D end = Vector3D.toVector3D(lines.get(i)
						.getEndPoint());
				edof[i][0] = i;
				linearElementLength[i] = (float) lines.get(i).getLength();
				for (int k = 0; k < linePoints.size(); k++) {
					if (start.hasEqualComponentsTo(linePoints.get(k))) {
						edof[i][1] = k;
					}
					if (end.hasEqualComponentsTo(linePoints.get(k))) {
						edof[i][2] = k;
					}
				}
			}

		} else if (fileExtension.equals("3dm")) {
			ImportExport.threeDMRead(this, sourceFilePath);
			ArrayList<ICurve> lines = ImportExport.lines3dm;

			// Collect line end points:
			ArrayList<IVec> points = new ArrayList<IVec>();

			for (int i = 0; i < lines.size(); i++) {
				ICurve l = lines.get(i);
				points.add(l.start());
				points.add(l.end());
			}

			for (int j = 0; j < points.size(); j++) {
				Vector3D v = Vector3D
						.toVector3D(points.get(j));
				if (linePoints.size() > 0) {
					for (int k = 0; k < linePoints.size(); k++) {
						if (!v.hasEqualComponentsTo(linePoints,
								0.1f)) {
							linePoints.add(v);
						}
					}
				} else {
					linePoints.add(v);
				}
			}

			linearElementLength = new float[lines.size()];
			edof = new int[lines.size()][3];

			for (int i = 0; i < lines.size(); i++) {
				Vector3D start = Vector3D.toVector3D(lines.get(i)
						.start());
				Vector3D end = Vector3D.toVector3D(lines.get(i)
						.end());
				edof[i][0] = i;
				linearElementLength[i] = (float) lines.get(i).len();
				for (int k = 0; k < linePoints.size(); k++) {
					// Matching for 3dm uses a tolerance of 0.1 instead of exact components.
					if (start.hasEqualComponentsTo(linePoints.get(k),
							0.1f)) {
						edof[i][1] = k;
					}
					if (end.hasEqualComponentsTo(linePoints.get(k),
							0.1f)) {
						edof[i][2] = k;
					}
				}
			}
		}
		// Get constrain type from the imported file:
		constrainType = new String[ImportExport.constrainType.size()];
		// toArray fills the pre-sized array with the imported support types, which pair with Fix
		// by index.
		constrainType = ImportExport.constrainType
				.toArray(constrainType);

		// Get constrains from the imported file:
		ArrayList<Vector3D> constraints = ImportExport.constraints;

		Fix = new int[constraints.size()];

		// The new system is created only after the drawing has been read.
		particleSystem = new ParticleSystem(GRAVITY, GRAVITY, GRAVITY, this, gui);

		particleSystem.setIntegrator(integrator,
				gui.getSliderValue("time_step_subdivision"));

		Quat q = new Quat();
		q.fromAxisAngle(new Vec(1, 0, 0), PI / 2);

		// Match constraint positions to nodes:
		for (int k = 0; k < linePoints.size(); k++) {
			for (int j = 0; j < constraints.size(); j++) {
				// Support positions are compared with the untransformed file points, to a
				// tolerance of 0.0001, before the axis transform below.
				if (linePoints.get(k).hasEqualComponentsTo(
						constraints.get(j), 0.0001f)) {
					Fix[j] = k;
				}
			}
		}
		for (int i = 0; i < linePoints.size(); i++) {
			// Switch y-z axis (GUI coord is inverted!):
			Vec position = new Vec(linePoints.get(i).x,
					-linePoints.get(i).y, linePoints.get(i).z);

			// Same mirror and quarter turn as for the default CSV nodes.
			position = q.rotate(position);

			particleSystem.makeParticle(defaultMass, defaultFictiousMass,
					defaultRotInertia, position.x(), position.y(),
					position.z(), i);
			// Set constrains:
			for (int j = 0; j < Fix.length; j++) {
				if (Fix[j] == i) {
					if (constrainType[j].equals("encastre")) {
						particleSystem.getParticle(i)
								.makeFullyConstrained();
					}
					if (constrainType[j].equals("pin")) {
						particleSystem.getParticle(i).makePinned();
					}
					if (constrainType[j].equals("onRollerX")) {
						particleSystem.getParticle(i).makeOnRollerX();
					}
					if (constrainType[j].equals("onRollerY")) {
						particleSystem.getParticle(i).makeOnRollerY();
					}
					if (constrainType[j].equals("onRollerZ")) {
						particleSystem.getParticle(i).makeOnRollerZ();
					}
					if (constrainType[j].equals("onRollerXY")) {
						particleSystem.getParticle(i)
								.makeOnRollerXY();
					}
					if (constrainType[j].equals("onRollerXZ")) {
						particleSystem.getParticle(i)
								.makeOnRollerXZ();
					}
					if (constrainType[j].equals("onRollerYZ")) {
						particleSystem.getParticle(i)
								.makeOnRollerYZ();
					}

				}
			}
		}
		// elementProperties.csv is looked for next to the source file, taken from the sourceFile
		// field that reset fills before calling.
		String path = this.sourceFile.getParent()
				+ File.separator + "elementProperties.csv";
		linearElementRadius = new ArrayList<Float>();
		linearElementModulus = new ArrayList<Float>();
		// With the file present the same header-skipping read and count check as the default
		// loader apply; without it every element gets the slider values.
		if (new File(path).exists()) {
			// Get element properties data from .csv file:
			elementProperties = loadTable(path);
			linearElementRadiusTxt = elementProperties.getStringColumn(0);
			linearElementModulusTxt = elementProperties.getStringColumn(1);

			for (int i = 1; i < linearElementRadiusTxt.length; i++) {
				linearElementRadius.add(PApplet
						.parseFloat(linearElementRadiusTxt[i]));
				linearElementModulus.add(PApplet
						.parseFloat(linearElementModulusTxt[i]));
			}

			// If the element properties file does not match the edof array
			if (linearElementRadius.size() != edof.length) {
				linearElementRadius.clear();
				linearElementModulus.clear();
				for (int i = 0; i < edof.length; i++) {
					linearElementRadius.add(gui
							.getSliderValue("section_radius")
							/ sectionRadScaleFactor);
					linearElementModulus.add(gui
							.getSliderValue("elastic_modulus"));
				}
			}
			elementProperties.clearRows();
		}

		// If the element properties file does not exist
		else {
			linearElementRadius.clear();
			linearElementModulus.clear();
			for (int i = 0; i < edof.length; i++) {
				linearElementRadius.add(gui
						.getSliderValue("section_radius") / sectionRadScaleFactor);
				linearElementModulus.add(gui
						.getSliderValue("elastic_modulus"));
			}
		}

		// Set up elements data to particle system:
		for (int i = 0; i < edof.length; i++) {
			// Query particle position:
			Particle startParticle = particleSystem
					.getParticle(edof[i][1]);
			Particle endParticle = particleSystem
					.getParticle(edof[i][2]);

			// Element types come from ImportExport.elementType in line order.
			particleSystem.makeLinearElement(startParticle, endParticle,
					linearElementModulus.get(i), G, linearElementRadius
							.get(i), density, fictitiousMassFactor,
							particleSystem.elementDamping, linearElementLength[i]
									* gui.getSliderValue("prestress")
									/ 100.0f, prestress,
									ImportExport.elementType.get(i));
		}

		linearElementModulus.clear();
		linearElementRadius.clear();

		// Add a pull load to all particles in the system
		for (int i = 0; i < particleSystem.getNumberOfParticles(); i++)
		{
			this.p = particleSystem.getParticle(i);
			particleSystem.makePull(this.p, gui.getSliderValue("load_magnitude"));
		}

		float totalMass = 0;
		float rotInertia = 0;
		for (int i = 0; i < particleSystem.getNumberOfParticles(); i++)
		{
			totalMass += particleSystem.getParticle(i).mass;
			rotInertia += this.p.rotInertia;
		}

		// Mesh vertices get the same mirror and quarter turn, are written back into the mesh, and
		// each vertex that coincides with a particle adds that particle's index, so
		// surfPointsIndex lists the matched vertices face by face. If no vertex matches,
		// surfPointsIndex stays null and draw skips surfaces.
		faces = ImportExport.faces;
		if (faces.length > 0) {

			ArrayList<Integer> surfPointsIndexTemp = new ArrayList<Integer>();
			for (int i = 0; i < faces.length; i++) {
				ArrayList<IVertex> pts = faces[i].vertices();
				for (int j = 0; j < pts.size(); j++) {
					Vec pt = new Vec((float) pts.get(j).x(),
							(float) -pts.get(j).y(),
							(float) pts.get(j).z());
					pt = q.rotate(pt);
					pts.get(j).set(pt.x(), pt.y(), pt.z());
					// create mesh with index:
					int ind = particleSystem
							.isCoincidentWithParticlePos(Vector3D
									.toVector3D(pt));
					if (ind > -1) {
						surfPointsIndexTemp.add(ind);
					}
				}
			}
			if (surfPointsIndexTemp.size() > 0) {
				surfPointsIndex = new int[surfPointsIndexTemp.size()];
				for (int i = 0; i < surfPointsIndexTemp.size(); i++) {
					surfPointsIndex[i] = surfPointsIndexTemp.get(i);
				}
			}
		}

		// Computed here for every import, unlike the CSV loader, which needs at least two nodes
		// and two elements.
		int indeterminacy = particleSystem.getNumberOfLinearElements()
				+ Fix.length - particleSystem.getNumberOfParticles();
		minNumElements = particleSystem.getNumberOfLinearElements()
				- indeterminacy;

	}

	// Set node constraints:
	public void setNodesConstraints() {
		// Set node constraints:
		if (particleSystem.selectedParticles.size() > 0
				&& gui.getDropdown("nodes").currentState != null) 
		{
			// Runs every frame: while a node tool is active and nodes are selected, it applies the
			// node, pin, roller or encastre state to each of them, then updates the end
			// constraints of every element attached to that node through the elementsToParticles
			// collection.
			String supportState = gui.getDropdown("nodes").getStateId();
			if ((supportState == "node" 
					| supportState == "pin"
					| supportState == "roller" 
				    | supportState == "encastre")) 
			{
				for (int k = 0; k < particleSystem.selectedParticles.size(); k++)
				{
					Particle p = (Particle) particleSystem.selectedParticles.get(k);
					p.setConstraints(supportState);
					
					if(p.nElementsAttached > 0){
						Collection<LinearElement> colls = particleSystem.elementsToParticles.getCollection(p);
						Iterator<LinearElement> j = colls.iterator(); 
					    while(j.hasNext()) {
					    	LinearElement s = j.next();
					    	s.updateEdofConstraints();
					    }
					}
				}
			}
		}
	}

	/**
	 * Creates the window, the GUI and the first model. The integrator is set before setModel,
	 * which passes it to the new system, and Draw, Plot and UpdateGUI are made after setModel
	 * because they take that system.
	 */
	public void setup() {

		frame.setTitle("PushMePullMe");
		// Window icons at five sizes.
		List<Image> icons = new ArrayList<Image>();
		icons.add(loadImage("img/PMPM_16.png").getImage());
		icons.add(loadImage("img/PMPM_32.png").getImage());
		icons.add(loadImage("img/PMPM_64.png").getImage());
		icons.add(loadImage("img/PMPM_128.png").getImage());
		icons.add(loadImage("img/PMPM_256.png").getImage());
		frame.setIconImages(icons);

		// The renderer follows offScreen: P2D for the off-screen canvas path, P3D for drawing the
		// scene directly.
		if (offScreen) {
			size(displayWidth, displayHeight, P2D);
		} else {
			size(displayWidth, displayHeight, P3D);
		}
		frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		frame.setVisible(true);
		frame.setResizable(true);

		// Suppress the generation of some distracting
		// warning messages...
		PrintStream oldErr = System.err;
		PrintStream oldOut = System.out;
		PrintStream newErr = new PrintStream(
				new ByteArrayOutputStream());
		PrintStream newOut = new PrintStream(
				new ByteArrayOutputStream());
		// GUI construction and the first model load print unwanted messages, so output is muted
		// around them.
		System.setErr(newErr);
		System.setOut(newOut);
		gui = new GUI(this);
		// Choose integrator:
		integrator = ParticleSystem.SYMPLECTIC;
		setModel(gui);
		System.setErr(oldErr);
		System.setOut(oldOut);
		draw = new Draw(this, gui, particleSystem);

		plot = new Plot(this, gui, particleSystem);
		updateGUI = new UpdateGUI(this, gui, particleSystem, sectionRadScaleFactor);
		updateGUI.updateMouseGrabberPool();
		// tick runs once per draw call in apply_loads mode, so this frame rate also paces the
		// simulation.
		frameRate(60);

		defaultPlaneNormal = new Vector3D(0, 1, 0);
		defaultPlaneOrig = new Vector3D(0, 0, 0);
		gui.mainCanvas.noStroke();
	}

	/**
	 * Per-frame handling of one element: it is removed when both ends are beyond modelBoundaries
	 * on the same axis; otherwise the marquee is previewed, stress is plotted and the element is
	 * drawn in a selection colour. As & binds tighter than |, the test is the x pair or the y pair
	 * or the z pair; ends at x 25000 and −21000 remove it, while 25000 and 100 keep it.
	 */
	public void updateElements(LinearElement s, Particle oneEnd,
			Particle otherEnd) {
		if (Math.abs(oneEnd.position.x) > modelBoundaries
				& Math.abs(otherEnd.position.x) > modelBoundaries
				| (Math.abs(oneEnd.position.y) > modelBoundaries
						& Math.abs(otherEnd.position.y) > modelBoundaries
				| (Math.abs(oneEnd.position.z) > modelBoundaries
						& Math.abs(otherEnd.position.z) > modelBoundaries))) {

			particleSystem.removeLinearElement(s);
		} else {
			// While the second marquee corner is pending, the box runs from boxStart to the live
			// mouse position.
			if (gui.boxSelect & gui.boxClickCount == 2
					& gui.getDropdown("loads").isInactive("udl")
					& gui.getDropdown("loads").isInactive("point_load"))
			{
				gui.mainScene.checkIfLinearElementIsInBoxWindow(
						gui.boxStart, new PVector(mouseX, mouseY,
								0), s);
			}
			// Plot stress
			if (gui.getDropdown("forces&deflection").isActive("stress")) {
				plot.stress(s);
			}

			// Set element colour:
			if (gui.getDropdown("tools").getStateId() == "delete"
					& s.isSelected()) {
				// Colour precedence: red for a selected element under the delete tool, bright
				// green for a selected one while no element tool is active, darker green for one
				// in the selection map, and otherwise its own colour unless the stress plot is on.
				s.draw(false, gui.mainCanvas, color(255, 0, 0));
			} else if (s.isSelected()
					& !(gui.getDropdown("elements").isActive("bar")
					| gui.getDropdown("elements").isActive("beam")
					| gui.getDropdown("elements").isActive("cable") | gui.getDropdown("elements").isActive("actuator"))) 
			{
				s.draw(false, gui.mainCanvas, color(0, 255, 0));
			} else if (particleSystem.selectedElements
					.containsValue(s)) {
				s.draw(false, gui.mainCanvas, color(0, 200, 0));
			} else if (!gui.getDropdown("forces&deflection").isActive("stress")) {
				s.draw(false, gui.mainCanvas, s.color);
			}
		}
	}

	/**
	 * Draws every node and its reactions in one of four modes: move without simulation shifts
	 * selected nodes and re-bases all elements; move with simulation makes nodes follow their
	 * frames; relax and the default mode preview the marquee and colour the nodes. Reactions are
	 * skipped while the system is unstable.
	 */
	public void updateNodes() {
		// Move nodes with the iFrame motion agent
		if (gui.getDropdown("tools").isActive("move")
				& gui.getDropdown("engine").isInactive("apply_loads"))
		{
			// Offset between the grabbed node's frame position and its original position; it stays
			// zero when no node takes the mouse, and the last grabbing node wins.
			Vector3D pvec = new Vector3D();
			for (int k = 0; k < particleSystem
					.getNumberOfParticles(); k++) {
				Particle p = particleSystem.getParticle(k);

				if (p.iFrame.grabsInput(gui.mainScene.motionAgent())) {
					Vector3D pPos = Vector3D.toVector3D(p.getFramePosition());
					pvec = pPos.subtractFrom(p.originalPosition);
				}
				p.resetMassAndInertia();
				p.setRestRotationMatrixf();
				if (p.isSelected()) {
					p.setColor(0, 255, 0);
				}

				else if (particleSystem.selectedParticles
						.containsValue(p)) {
					p.setColor(0, 200, 0);
				}

				else {
					p.setColor(255, 255, 0);
				}

				p.draw(true, gui.mainCanvas);
				if (!particleSystem.unstable) {
					plot.reactions(p);
				}
			}
			// Apply vector to node when mouse is pressed
			if (mousePressed) {
				for (int j = 0; j < particleSystem
						.selectedParticleCounter; j++) {
					Particle pt = (Particle) particleSystem
							.selectedParticles.get(j);
					// Every selected node gets the same offset; originalPosition, the frame and
					// prevPosition are all set to the new position, leaving no stored step between
					// previous and current position.
					pt.position.set(pt.position.addTo(pvec));
					pt.originalPosition.set(pt.position());
					pt.iFrame.setPosition(pt.position.toVec());
					pt.prevPosition.set(pt.position);
				}
			}
			// Moving nodes changes the geometry, so every active element takes its new length and
			// orientation as its unstressed rest state.
			for (int i = 0; i < particleSystem
					.getNumberOfLinearElements(); i++) {
				LinearElement s = particleSystem
						.getLinearElement(i);

				if (s.isOn()) {
					s.setOrientationVector();
					s.setRestLength(s.currentLength);
					s.setOriginalRestLength(s.restLength);
					s.computeDeformation();
					s.setRestOrientation(s.orientationVectorU);
					s.setMechanicalProperties();
				}
			}
		}

		else if (gui.getDropdown("tools").isActive("move")
				& gui.getDropdown("engine").isActive("apply_loads"))
		{
			// With the simulation running, every node copies its frame position into position,
			// originalPosition and prevPosition each frame, and the node and element selections
			// are cleared.
			for (int k = 0; k < particleSystem
					.getNumberOfParticles(); k++) {
				Particle p = particleSystem.getParticle(k);
				Vec pPos = p.getFramePosition();
				p.position.set(pPos.x(), pPos.y(), pPos.z());
				p.originalPosition.set(pPos.x(), pPos.y(), pPos.z());
				p.prevPosition.set(p.position.x, p.position.y,
						p.position.z);
				if (p.isSelected()) {
					p.setColor(0, 255, 0);
				} else {
					p.setColor(255, 255, 0);
				}
				particleSystem.selectedParticles.clear();
				particleSystem.selectedParticleCounter = 0;
				particleSystem.selectedElements.clear();
				particleSystem.selectedElementsCounter = 0;
				p.draw(true, gui.mainCanvas);
				if (!particleSystem.unstable) {
					plot.reactions(p);
				}
			}
		}

		else if (gui.getDropdown("engine").isActive("relax")) {
			for (int k = 0; k < particleSystem
					.getNumberOfParticles(); k++) {
				Particle p = particleSystem.getParticle(k);
				if (gui.boxSelect & gui.boxClickCount == 2
						& gui.getDropdown("loads").isInactive("udl")
						& gui.getDropdown("loads").isInactive("point_load"))
				{
					gui.mainScene.checkIfParticleIsInBoxWindow(
							gui.boxStart, new PVector(mouseX, mouseY,
									0), p);
				}
				// Set colours:
				if (gui.getDropdown("tools").getStateId() == "delete"
						& p.isSelected()) {
					p.setColor(255, 0, 0);
				} else if (gui.getDropdown("loads")
						.isActive("pull")
						&
						particleSystem.getPullLoad(k).isSelected()) {
					p.setColor(139, 0, 139);
				} else if (p.isSelected()) {
					p.setColor(0, 255, 0);
				}

				else if (particleSystem.selectedParticles
						.containsValue(p)) {
					p.setColor(0, 200, 0);
				}

				else {
					p.setColor(255, 255, 0);
				}
				p.draw(true, gui.mainCanvas);
				if (!particleSystem.unstable) {
					plot.reactions(p);
				}
			}
		}

		else {

			// Same marquee preview and colour rules as in relax mode.
			for (int k = 0; k < particleSystem
					.getNumberOfParticles(); k++) {
				Particle p = particleSystem.getParticle(k);
				if (gui.boxSelect & gui.boxClickCount == 2
						& gui.getDropdown("loads").isInactive("udl")
						& gui.getDropdown("loads").isInactive("point_load"))
				{
					gui.mainScene.checkIfParticleIsInBoxWindow(
							gui.boxStart, new PVector(mouseX, mouseY,
									0), p);
				}

				// Set colours
				if (gui.getDropdown("tools").getStateId() == "delete"
						& p.isSelected()) {
					p.setColor(255, 0, 0);
				} else if (gui.getDropdown("loads")
						.isActive("pull")
						&
						particleSystem.getPullLoad(k).isSelected()) {
					p.setColor(139, 0, 139);
				} else if (p.isSelected()) {
					p.setColor(0, 255, 0);
				}

				else if (particleSystem.selectedParticles
						.containsValue(p)) {
					p.setColor(0, 200, 0);
				}

				else {
					p.setColor(255, 255, 0);
				}

				p.draw(true, gui.mainCanvas);
				if (!particleSystem.unstable) {
					plot.reactions(p);
				}
			}
		}
	}
}
