/*
 * Builds and runs the sidebar interface of a Processing sketch. The constructor loads every image
 * and font and creates five toolbars with their toolboxes, slider boxes and dropdowns. It
 * registers these and 22 sliders in maps keyed by id, then creates the drawing canvas and the 3D
 * scene. Each frame, drawGUI paints the overlays and the sidebar, and drawSidebar leads through
 * drawToolbar, checkHeight and drawScroller into scrollToolbar and springToolbar, which ease the
 * current toolbar's y1 within its scroll range. cursors runs the hover tests, updates highlights
 * and autotips, and picks the mouse cursor, while the reset methods return dropdowns, sliders,
 * toolboxes and overlays to their defaults.
 */
package solnoRel;

import camera3D.MyScene;

import java.util.HashMap;
import java.util.Iterator;

import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;
import processing.opengl.PGraphicsOpenGL;

import remixlab.dandelion.constraint.AxisPlaneConstraint;
import remixlab.dandelion.constraint.WorldConstraint;

import sketch.MainSketch;


/**
 * Keeps all interface state in public fields shared with the sliders, legend, autotip, alert and
 * scene, each of which receives this object in its constructor.
 */
public class GUI {
	
	/**
	 * Either an off-screen P3D buffer or the sketch's own graphics, chosen by makeMainCanvas from
	 * parent.offScreen.
	 */
	public PGraphics mainCanvas;
	/**
	 * Created in makeMainScene after mainCanvas; its navigator's screen position places the
	 * navigator arrows and the mouseOverNavigator region.
	 */
	public MyScene mainScene;
	public MainSketch parent;
	public AxisPlaneConstraint constraint = new WorldConstraint();
	/**
	 * Drawn centred at the foot of the sidebar by printVersion.
	 */
	public String version = "PushMePullMe 3D | BETA";
	public int gMouseX, gMouseY;	
	/**
	 * Used as the cursor, with its hotspot at 16,16, while the legend or a tool icon is being
	 * dragged.
	 */
	public PImage grabbingCursor;
	/**
	 * boxStart and boxEnd start as zero vectors in the constructor; mouseStart and mouseEnd are
	 * left null there.
	 */
	public PVector mouseStart, mouseEnd, boxStart, boxEnd;
	public boolean drawingPlaneOver;
	
	//box select
	public boolean boxSelect = false;
	/**
	 * Set back to 1 by resetBoxClickCount and to 0 by zeroBoxClickCount.
	 */
	public int boxClickCount = 1;
	
	//fonts
	public PFont[] droidSans;
	/**
	 * One font per size from 8 to 24 points; getDroidFont picks among them by size.
	 */
	public PFont droidSans8, droidSans9, droidSans10, droidSans11, droidSans12, droidSans13, droidSans14, droidSans15, droidSans16, droidSans17, droidSans18, droidSans19, droidSans20, droidSans21, droidSans22, droidSans23, droidSans24, droidSansBold8, lucidaSans10;
	
	//toolbar icons
	public PImage pmpmLogo, tb, toolbarTexture, toolbarShadow;
	
	public PImage draw, test, visualise, exchange, properties;
	public PImage node, beam, cable, bar,  actuator, shell,  tetrahedron, edof;
	public PImage pin, roller, encastre, delete, move, reset, select;
	public PImage plane, ortho, grid, planeview, resetcamera;
	public PImage pull, gravity, apply, relax, engine_2d;
	public PImage plot_text, stress, reactions, undeformed_shape, shear_x, shear_y, moment_x, moment_y, record;

	public PImage pointload, udl, earthquake, wind;

	public PImage hold;
	
	//navigator
	public PImage arrow_left, arrow_up, arrow_right, arrow_down;
	
	//user arrays and hashmaps
	public PImage draggedImage;
	/**
	 * Five toolbars in tab order; the index sets each tab thumb's x position in drawTopMenu.
	 */
	public Toolbar[] toolbar;
	/**
	 * The only toolbar that is laid out, scrolled and hover-tested; it starts as the first
	 * toolbar.
	 */
	public Toolbar currentToolbar;
	public Slider[] sliders;
	/**
	 * Holds every dropdown of every toolbar keyed by its id, filled after all toolbars are built;
	 * toolboxMap holds the Toolbox subset and slidersMap the sliders.
	 */
	public HashMap dropdownMap = new HashMap();
	public HashMap toolboxMap = new HashMap();
	public HashMap slidersMap = new HashMap();
	/**
	 * Opacity of the scroll track, eased toward 255 or 0 by easeInOutScroller.
	 */
	public float scrollerAlpha = 0;
	/**
	 * scroll_pos is the drag position fed to the mapping in scrollToolbar; scroll_min and
	 * scroll_max bound the thumb's travel, and scroller_stop is the lowest y the track may reach,
	 * 10 pixels above the bottom menu.
	 */
	public int scroller_x, scroller_dy, scroller_stop, scroll_pos, scroll_min, scroll_max;
	/**
	 * Remaining distance to the spring target, recomputed on every springToolbar call.
	 */
	public float spring_dy = 0;
	/**
	 * scroller_over is the thumb hover flag set by scrollToolbar; while moveScroller is true,
	 * autotips are suppressed and the spring back from an overshoot waits.
	 */
	public boolean scroller_over, moveScroller;
	/**
	 * The range of the toolbar's y1 that the thumb's travel maps onto: toolbar_min is the rest
	 * position and toolbar_max the y1 of the fully scrolled toolbar.
	 */
	public int toolbar_min, toolbar_max;
	public Legend legend;
	public Autotip autotip;
	public Alert alert;
	public Tip tip;
	
	//toolbar properties
	public int toolbarWidth = 200;
	public int padding = 20;
	public int topMenuY = 165;
	public int dropdownSpacing = 6;
	public int bottomMenuHeight = 50;
	/**
	 * Height left for dropdowns between the toolbar's defaultY and the bottom menu, set by
	 * checkHeight; it stays 0 until the first checkHeight call.
	 */
	public int toolbarLimit;
	/**
	 * toolbarMarkerX eases toward targetMarkerX in drawMarker, sliding the tab marker under the
	 * selected thumb.
	 */
	public float toolbarMarkerX;
	public float targetMarkerX;
	
	//navigator
	public PVector arrowLeftPos, arrowUpPos, arrowRightPos, arrowDownPos;
	/**
	 * Half the side of the square hit box around each navigator arrow.
	 */
	public int arrowRadius = 10;
	/**
	 * Tint applied as each arrow is drawn, switched between 255 and 200 by the hover tests in
	 * drawNavigatorArrows.
	 */
	public int leftTint=255, upTint=255, rightTint=255, downTint=255;
	public boolean arrowLeftOver, arrowLeftPressed, arrowUpOver, arrowUpPressed, arrowRightOver, arrowRightPressed, arrowDownOver, arrowDownPressed;
	
	//property values
	public float gravityX, gravityZ, property1, property2, property3, property4, property5, property6, property7, property8, property9, property10, property11, property12, property13, property14, property15, property16, property17, property18, property19, property20;
	public float easing = 0.07f;
	public Boolean applyLoads;
	/**
	 * A boxed Boolean used with & in the hover tests, so it is auto-unboxed there and must not be
	 * null; it starts false.
	 */
	public Boolean dragDrop = false;
	public int dragTolerance = 0;
	
	//side frame
	public int framePos;
	/**
	 * Width of the right frame; resetModel puts it back to 240, and expandFrame measures the drag
	 * handle from the window width minus this value.
	 */
	public int frameWidth = 240;
	public int XYNearPlane, XYFarPlane, ZYNearPlane, ZYFarPlane;
	public float targetPos = 0;
	public float currentPos;
	public boolean displayFrames;
	public boolean expandFrame;
	//right frame
	public boolean frameRTactive;
	
	//bottom frame
	public boolean frameRBactive;
	
	//constructor
	public GUI(MainSketch parent){
		this.parent = parent;
		applyLoads=false;
		
		grabbingCursor = parent.loadImage("img/grabbingCursor.png");
		pmpmLogo = parent.loadImage("img/pmpm3d.png");		
		tb = parent.loadImage("img/toolbar.png");		
		toolbarTexture = parent.loadImage("img/toolbarTexture.png");
		toolbarShadow = parent.loadImage("img/toolbarShadow.png");
				
		//toolbars
		draw = parent.loadImage("img/toolbars/draw.png");
		test = parent.loadImage("img/toolbars/test.png");
		visualise = parent.loadImage("img/toolbars/visualise.png");
		exchange = parent.loadImage("img/toolbars/exchange.png");
		properties = parent.loadImage("img/toolbars/properties.png");

		//draw toolboxes
		node = parent.loadImage("img/toolbox/node.png");
		beam = parent.loadImage("img/toolbox/beam.png");
		cable = parent.loadImage("img/toolbox/cable.png");
		bar = parent.loadImage("img/toolbox/bar.png");		
		actuator = parent.loadImage("img/toolbox/actuator.png");		
		shell = parent.loadImage("img/toolbox/shell.png");		
		tetrahedron = parent.loadImage("img/toolbox/tetrahedron.png");		
		edof = parent.loadImage("img/toolbox/edof.png");
		pin = parent.loadImage("img/toolbox/pin.png");
		roller = parent.loadImage("img/toolbox/roller.png");
		encastre = parent.loadImage("img/toolbox/encastre.png");
		delete = parent.loadImage("img/toolbox/delete.png");
		move = parent.loadImage("img/toolbox/move.png");
		reset = parent.loadImage("img/toolbox/refresh.png");
		select = parent.loadImage("img/toolbox/select.png");
		plane = parent.loadImage("img/toolbox/plane.png");
		ortho = parent.loadImage("img/toolbox/ortho.png");
		grid = parent.loadImage("img/toolbox/grid.png");
		planeview = parent.loadImage("img/toolbox/planeview.png");
		resetcamera = parent.loadImage("img/toolbox/resetcamera.png");
		
		//processing toolboxes
		pull = parent.loadImage("img/toolbox/pull.png");
		gravity = parent.loadImage("img/toolbox/gravity.png");
		apply = parent.loadImage("img/toolbox/apply.png");
		relax = parent.loadImage("img/toolbox/relax.png");
		engine_2d = parent.loadImage("img/toolbox/2d_engine.png");

		pointload = parent.loadImage("img/toolbox/pointload.png");
		udl = parent.loadImage("img/toolbox/udl.png");
		earthquake = parent.loadImage("img/toolbox/earthquake.png");
		wind = parent.loadImage("img/toolbox/windRight.png");

		plot_text = parent.loadImage("img/toolbox/plot_text.png");
		stress = parent.loadImage("img/toolbox/axial.png");
		reactions = parent.loadImage("img/toolbox/reactions.png");
		undeformed_shape = parent.loadImage("img/toolbox/undeformed.png");


		shear_x = parent.loadImage("img/toolbox/shear_x.png");
		shear_y = parent.loadImage("img/toolbox/shear_y.png");
		moment_x = parent.loadImage("img/toolbox/moment_x.png");
		moment_y = parent.loadImage("img/toolbox/moment_y.png");

		record = parent.loadImage("img/toolbox/record.png");
		
		//navigator
		arrow_left = parent.loadImage("img/navigator/triangle_left.png");
		arrow_up = parent.loadImage("img/navigator/triangle_up.png");
		arrow_right = parent.loadImage("img/navigator/triangle_right.png");
		arrow_down = parent.loadImage("img/navigator/triangle_down.png");

	
		//viewports
		hold = parent.loadImage("img/toolbox/hold.png");
		
		//init frames
		framePos = parent.width+10;
		// framePos and currentPos both start 10 pixels past the window's right edge, so the side
		// frame begins off screen.
		currentPos = parent.width+10;
		droidSans8 = parent.loadFont("fonts/DroidSans-8.vlw");
		droidSans9 = parent.loadFont("fonts/DroidSans-9.vlw");
		droidSans10 = parent.loadFont("fonts/DroidSans-10.vlw");
		droidSans11 = parent.loadFont("fonts/DroidSans-11.vlw");
		droidSans12 = parent.loadFont("fonts/DroidSans-12.vlw");
		droidSans13 = parent.loadFont("fonts/DroidSans-13.vlw");
		droidSans14 = parent.loadFont("fonts/DroidSans-14.vlw");
		droidSans15 = parent.loadFont("fonts/DroidSans-15.vlw");
		droidSans16 = parent.loadFont("fonts/DroidSans-16.vlw");
		droidSans17 = parent.loadFont("fonts/DroidSans-17.vlw");
		droidSans18 = parent.loadFont("fonts/DroidSans-18.vlw");
		droidSans19 = parent.loadFont("fonts/DroidSans-19.vlw");
		droidSans20 = parent.loadFont("fonts/DroidSans-20.vlw");
		droidSans21 = parent.loadFont("fonts/DroidSans-21.vlw");
		droidSans22 = parent.loadFont("fonts/DroidSans-22.vlw");
		droidSans23 = parent.loadFont("fonts/DroidSans-23.vlw");
		droidSans24 = parent.loadFont("fonts/DroidSans-24.vlw");
		droidSansBold8 = parent.loadFont("fonts/DroidSans-Bold-8.vlw");
		lucidaSans10 = parent.loadFont("fonts/LucidaSans-10.vlw");
		
		//make toolbars
		toolbar = new Toolbar[5];
		// The array order is the tab order, and the first toolbar is the one shown at start.
		toolbar[0] = new Toolbar (parent, draw, "-  D R A W  -");
		toolbar[1] = new Toolbar (parent, test, "-  A N A L Y S E  -");
		toolbar[2] = new Toolbar (parent, visualise, "-  P L O T  -");
		toolbar[3] = new Toolbar (parent, properties, "-  P R O P E R T I E S  -");
		toolbar[4] = new Toolbar (parent, exchange, "-  I M P O R T  /  E X P O R T  -");
		currentToolbar = toolbar[0];
		
		//sliders
		sliders = new Slider[22];
		// Sliders are built before the toolboxes because each toolbox takes its sliders from
		// slidersMap; an id missing from the map would put null into those slider arrays.
		sliders[0] = new Slider("gravity", -5, 5, 1, parent, this);
		sliders[1] = new Slider("load_magnitude", 0.01f, 10, 0.1f, 2, parent, this);
		sliders[2] = new Slider("prestress", 100, 10, 100, parent, this);
		sliders[3] = new Slider("actuation", 50, 150, 100, parent, this);
		sliders[4] = new Slider("shear_plot_scale", 0.1f, 10, 1, 3, parent, this);
		sliders[5] = new Slider("moment_plot_scale", 0.1f, 10, 1, 3, parent, this);
		sliders[6] = new Slider("time_step_subdivision", 50, 1000, 100, parent, this);
		sliders[7] = new Slider("rotational_inertia", 1, 200, 0, parent, this);
		sliders[8] = new Slider("damping", 0.0001f, 10, 0.0002f, 4, parent, this);
		sliders[9] = new Slider("element_damping", 0, 1000, 0.1f, 4, parent, this);
		sliders[10] = new Slider("node_mass", 0, 20, 0, 2, parent, this);
		sliders[11] = new Slider("node_fict_mass", 0, 50, 1, 2, parent, this);
		sliders[12] = new Slider("elastic_modulus", 1000, 21000, 21000, 1, parent, this);
		sliders[13] = new Slider("section_radius", 0.1f, 20, 1, 2, parent, this);
		sliders[14] = new Slider("element_length", 20, 500, 50, parent, this);
		sliders[15] = new Slider("translate_drawing_plane", -2500, 2500, 0, parent, this);
		sliders[16] = new Slider("reaction_plot_scale", 0.01f, 10, 1, 2, parent, this);
		sliders[17] = new Slider("stress_plot_scale", 0.001f, 1, 1, 4, parent, this);
		sliders[18] = new Slider("plot_text_size", 8, 24, 12, 0, parent, this);
		sliders[19] = new Slider("sampling (ms)", 100, 10000, 1000, 0, parent, this);
		sliders[20] = new Slider("element_strokeWeight", 0.01f, 50, 5, 2, parent, this);
		sliders[21] = new Slider("node_strokeWeight", 0.01f, 50, 5, 2, parent, this);
		// Keyed by each slider's id, so a repeated id would overwrite the earlier entry.
		for (int i=0; i<sliders.length; i++){
			slidersMap.put(sliders[i].id, sliders[i]);
		}

		//drawing_plane
		toolbar[0].addToolbox("drawing_plane", "Drawing Plane autotip...", (int)parent.random(25,75), new String[] {"grid", "ortho", "plane_view", "3-point_plane"}, new PImage[] {grid, ortho, planeview, plane}, new Slider[] {(Slider) slidersMap.get("translate_drawing_plane")}, false, true);
		
		//nodes
		toolbar[0].addToolbox("nodes", "Nodes autotip...", (int)parent.random(25,75), new String[] {"node", "pin", "roller", "encastre"}, new PImage[] {node, pin, roller, encastre}, new Slider[] {(Slider) slidersMap.get("node_strokeWeight")}, true, false);
		
		//elements
		toolbar[0].addToolbox("elements", "Elements autotip...", (int)parent.random(25,75), new String[] {"beam", "cable", "bar", "actuator", "shell", "tetrahedron", "edof"}, new PImage[] {beam, cable, bar, actuator, shell, tetrahedron, edof}, new Slider[] {(Slider) slidersMap.get("element_length"), (Slider) slidersMap.get("element_strokeWeight")}, true, false);
		
		
		//tools
		toolbar[0].addToolbox("tools", "Tools autotip...", (int)parent.random(25,75), new String[] {"select", "delete", "move"}, new PImage[] {select, delete, move});
		
		//reset
		toolbar[0].addToolbox("reset", "Reset autotip...", (int)parent.random(25,75), new String[] {"reset", "reset_camera"}, new PImage[] {reset, resetcamera});
		
		
		
		//engine
		toolbar[1].addToolbox("engine", "Apply Loads autotip...", (int)parent.random(25,75), new String[] {"apply_loads", "2d_engine", "relax"}, new PImage[] {apply, engine_2d, relax}, false, true);
		
		//processing toolboxes
		toolbar[1].addToolbox("loads", "Apply Loads autotip...", (int)parent.random(25,75), new String[] {"pull", "gravity", "point_load", "udl", "earthquake_load", "wind_load"}, new PImage[] {pull, gravity, pointload, udl, earthquake, wind}, false, true);
		
		// Each toolbox, slider box and dropdown gets an int drawn by parent.random between 25 and
		// 75; the cast truncates, so the values run from 25 to 74.
		toolbar[1].addSliderbox("load_factors", "Load factors autotip...", (int)parent.random(25,75), new Slider[] {(Slider) slidersMap.get("gravity"), (Slider) slidersMap.get("load_magnitude"), (Slider) slidersMap.get("prestress"), (Slider) slidersMap.get("actuation")});

		
		//plot text
		toolbar[2].addToolbox("plot_text", "Plot Text autotip...", (int)parent.random(25,75), new String[] {"show_plot_text"}, new PImage[] {plot_text}, new Slider[] {(Slider) slidersMap.get("plot_text_size")}, false, true);
		
		//plot forces and deflections
		toolbar[2].addToolbox("forces_&_deflection", "Forces autotip...", (int) parent.random(25,75), new String[] {"reactions", "stress", "undeformed_shape"}, new PImage[]  {reactions, stress, undeformed_shape}, new Slider[] {(Slider) slidersMap.get("reaction_plot_scale"), (Slider) slidersMap.get("stress_plot_scale")}, false, true);
		
		//plot shear
		toolbar[2].addToolbox("shear", "Shear autotip...", (int)parent.random(25,75), new String[] {"shear-x", "shear-y"}, new PImage[] {shear_x, shear_y}, new Slider[] {(Slider) slidersMap.get("shear_plot_scale")}, false, true);
		
		//plot momenets
		toolbar[2].addToolbox("moment", "Moment autotip...", (int)parent.random(25,75), new String[] {"moment-x", "moment-y"}, new PImage[] {moment_x, moment_y}, new Slider[] {(Slider) slidersMap.get("moment_plot_scale")}, false, true);

		//data logging
		toolbar[2].addToolbox("log_data", "Log Data autotip...", (int)parent.random(25,75), new String[] {"record"}, new PImage[] {record}, new Slider[] {(Slider) slidersMap.get("sampling (ms)")}, false, true);
		
		//section
		toolbar[3].addSliderbox("section_properties", "Section Properties autotip...", (int)parent.random(25,75), new Slider[] {(Slider) slidersMap.get("section_radius")});
				
		//material
		toolbar[3].addSliderbox("Material Properties", "Material Properties autotip...", (int)parent.random(25,75), new Slider[] {(Slider) slidersMap.get("elastic_modulus")});
		
		//integration
		toolbar[3].addSliderbox("Integration", "Integration autotip...", (int)parent.random(25,75), new Slider[] {(Slider) slidersMap.get("damping"), (Slider) slidersMap.get("time_step_subdivision")});
		
		//import
		toolbar[4].addDropdown("import", "Import autotip...", (int)parent.random(25,75), new String[]{"dxf", "3dm"});
		
		//export
		toolbar[4].addDropdown("export", "Export autotip...", (int)parent.random(25,75), new String[]{"dxf", "3dm", "pdf", "jpeg"});
		
		//state macro
		for (int i=0; i<toolbar.length; i++){
			// Registration runs only after every toolbar has its dropdowns. Each getDropdown call
			// below depends on it, since HashMap.get returns null for an unknown id and the
			// chained call would then throw.
			for (int j=0; j<toolbar[i].dropdowns.size(); j++){
				Dropdown thisDropdown = toolbar[i].dropdowns.get(j);
				dropdownMap.put(thisDropdown.id, thisDropdown);
				// Toolboxes are also kept in their own map so resetToolboxes can reach them
				// without touching plain dropdowns.
				if (thisDropdown instanceof Toolbox) toolboxMap.put(thisDropdown.id, thisDropdown);
				for (int k=0; k<thisDropdown.states.length; k++){
					// Links each state back to its owning dropdown.
					thisDropdown.states[k].setDropdown(thisDropdown);
				}
			}
		}
		
		
		// Highlight colours are set after registration because the dropdowns are reached by id
		// through dropdownMap.
		getDropdown("tools").getState("delete").setHighlightRGB(255, 10, 10);
		getDropdown("reset").getState("reset").setHighlightRGB(0,0,0);
		getDropdown("logdata").getState("record").setHighlightRGB(255, 10, 10);
		
		//set draggable
		getDropdown("tools").getState("delete").setDraggable();
		// Marks the states whose icons can be dragged onto the model; drawDraggedImage draws the
		// dragged icon while dragDrop is on.
		getDropdown("loads").getState("point_load").setDraggable();
		getDropdown("loads").getState("udl").setDraggable();
		
		//get dropdowns &  set default
		getDropdown("import").setDefault("null");
		getDropdown("export").setDefault("null");
		
		//legend
		legend = new Legend(parent, this);
		
		//autotip
		autotip = new Autotip(parent, this);
		
		//alert
		alert = new Alert(parent, this);
		
		//autotips
		getDropdown("drawingplane").getState("3-point_plane").setAutotip("Pick 3 points to define the drawing plane.", 35);
		// Each call passes the autotip text and a height value that grows with the length of the
		// text across these calls, so a longer message is given a larger value.
		getDropdown("drawingplane").getState("ortho").setAutotip("Use ortho-snap to draw parallel or perpendicular to your last point.", 50);
		getDropdown("drawingplane").getState("grid").setAutotip("Show the drawing plane snapping grid (1 unit = 1 cm).\nThe grid can be used to draw new geometry. Nodes and element are always placed on the plane of the grid.\nTo translate the grid use the slider below. \nTo rotate the grid drag with the mouse right button on the navigator at the top right of the canvas.", 255);
		getDropdown("drawingplane").getState("plane_view").setAutotip("Lock the view to the drawing plane.", 35);
		getSlider("translate_drawing_plane").setAutotip("Move the drawing plane along it's normal axis.", 35);
		getDropdown("nodes").getState("node").setAutotip("Click to add a new free node, or drag and drop onto existing nodes to set the constraint type. \n\nUse box selection to edit multiple items.", 105);
		getDropdown("nodes").getState("pin").setAutotip("Click to add a new pinned support, or drag and drop onto existing nodes to set the constraint type. \n\nUse box selection to edit multiple items.", 105);
		getDropdown("nodes").getState("roller").setAutotip("Click to add a new roller support, or drag and drop onto an existing node to set the constraint type.\n\nUse the directional arrows on screen to control the roller's movement. Left click on the arrow to allow movement along its direction, right click to constrain it. \n\nUse box selection to edit multiple items.", 250);
		getDropdown("nodes").getState("encastre").setAutotip("Click to add a new encastre support, or drag and drop onto an existing node to set the constraint type. \n\nUse box selection to edit multiple items.", 120);
		getDropdown("elements").getState("beam").setAutotip("Draw a new beam element on the drawing plane or between nodes. Adjust element subdivision size using the element length slider. \n\nDrag and drop onto an existing element to set the element type.\n\nRight-click to finish drawing.\n\nUse box selection to edit multiple items.", 255);
		getDropdown("elements").getState("cable").setAutotip("Draw a new cable element on the drawing plane or between nodes. Adjust element subdivision size using the element length slider. \n\nDrag and drop onto an existing element to set the element type.\n\nRight-click to finish drawing. \n\nUse box selection to edit multiple items.", 255);
		getDropdown("elements").getState("bar").setAutotip("Draw a new bar element on the drawing plane or between nodes. Adjust element subdivision size using the element length slider. \n\nDrag and drop onto an existing element to set the element type.\n\nRight-click to finish drawing. \n\nUse box selection to edit multiple items.", 255);
		getDropdown("elements").getState("actuator").setAutotip("Draw a new actuator element on the drawing plane or between nodes. Adjust element subdivision size using the element length slider. \n\nDrag and drop onto an existing element to set the element type.\n\nRight-click to finish drawing. \n\nUse box selection to edit multiple items.", 255);
		getDropdown("elements").getState("shell").setAutotip("Draw a new shell element (coming soon)...", 35);
		getDropdown("elements").getState("tetrahedron").setAutotip("Draw a new tetrahedron element (coming soon)...", 35);
		getDropdown("elements").getState("edof").setAutotip("Drag and drop onto an element and use the circles to release (green), constrain (red) the element degree of freedom. The circles are always darwn local to the element", 140);
		getDropdown("tools").getState("delete").setAutotip("Delete nodes and elements from the model. \n\n- delete individual items with a click\n\n- use select to pick multiple items then click delete to remove them\n\n- drag the delete icon to remove items eraser style. \n\nUse box selection to delete multiple items.", 265);
		getDropdown("tools").getState("move").setAutotip("Move nodes using the left mouse button. \n\nUse box selection to move multiple items.", 75);
		getDropdown("tools").getState("select").setAutotip("Use the select tool to pick multiple elements with a click or box selection.", 65);
		getDropdown("reset").getState("reset").setAutotip("Reset the model and model settings.", 35);
		getDropdown("reset").getState("reset_camera").setAutotip("Reset the camera to the default view.", 35);
		getDropdown("engine").getState("apply_loads").setAutotip("Apply the imposed loads.", 35);
		getDropdown("engine").getState("2d_engine").setAutotip("Switch between the 3D and 2D physics engine.\n\n2D physics will act in a plane parallel to the XZ plane.", 125);
		getDropdown("engine").getState("relax").setAutotip("Relax the model to find the minimum-stress form.", 50);
		getDropdown("loads").getState("pull").setAutotip("Apply a pull force using the left mouse button.", 50);
		getDropdown("loads").getState("gravity").setAutotip("Turn gravity on / off.", 20);
		getDropdown("loads").getState("point_load").setAutotip("Add Point-Loads to nodes by left clicking or using drag and drop. Right click on the node remove the load.\n\nChange loads direction using the target at the point. \n\nUse box selection with point-load active to edit multiple point-loads.", 215);
		getDropdown("loads").getState("udl").setAutotip("Add UDLs to elements by clicking or using drag and drop. Right click on the element to remove the load.\n\nChange loads direction using the target at the point. \n\nUse box selection with udl-load active to edit multiple udl-loads.", 215);
		getDropdown("loads").getState("earthquake_load").setAutotip("Simulate dynamic earthquake loading.(coming soon)", 45);
		getDropdown("loads").getState("wind_load").setAutotip("Apply lateral wind loading.(coming soon)", 45);
		getSlider("gravity").setAutotip("Adjust the gravitional field strength by changing the Gravity Load Factor.", 50);
		getSlider("load_magnitude").setAutotip("Increase / decrease the magnitude of the loads applied to the model.", 50);
		getSlider("prestress").setAutotip("Prestress is used with Cable Elements. Set the rest length as percentage of the original length to adjust the prestress of all Cable elements.", 120);
		getSlider("actuation").setAutotip("Actuators elements are elements able to change their lengh. Set the rest length as percentage of the original length to adjust the rest length of all Actuator elements.", 120);
		getDropdown("plottext").getState("show_plot_text").setAutotip("Show numeric plot values. By default node and element numbers are displayed. Use force/deflection/shear/moments buttons to change plot.", 140);
		getSlider("plot_text_size").setAutotip("Set the plot text font size.", 35);
		getDropdown("forces&deflection").getState("reactions").setAutotip("Plot support reactions (kN).", 35);
		getDropdown("forces&deflection").getState("stress").setAutotip("Plot element stress (MPa). Switch from axial to Von Mises stress using the buttons in the legend.", 65);
		getDropdown("forces&deflection").getState("undeformed_shape").setAutotip("Plot the undeformed shape.", 35);
		getSlider("reaction_plot_scale").setAutotip("Set the plot scale for support reactions.", 35);
		getSlider("stress_plot_scale").setAutotip("Set the plot scale for elements stresses.", 35);
		getDropdown("shear").getState("shear-x").setAutotip("Plot X-Axis shear diagrams.", 35);
		getDropdown("shear").getState("shear-y").setAutotip("Plot Y-Axis shear diagrams.", 35);
		getSlider("shear_plot_scale").setAutotip("Set the plot scale for shear diagrams.", 35);
		getDropdown("moment").getState("moment-x").setAutotip("Plot X-Axis moment diagrams.", 35);
		getDropdown("moment").getState("moment-y").setAutotip("Plot Y-Axis moment diagrams.", 35);
		getSlider("moment_plot_scale").setAutotip("Set the plot scale for moment diagrams.", 35);
		getDropdown("logdata").getState("record").setAutotip("Switch this on to start logging element stress and node displacements. Switch this off to save data sa txt file. Import the txt to Excel as comma delimited.", 130);
		getSlider("sampling (ms)").setAutotip("Set the data logging sample rate in milliseconds.", 45);
		
		getDropdown("import").getState("dxf").setAutotip("Import geometry in DXF format (units in cm). Elements must be imported as lines and constraints as circles.\n\nElement layer names:\nbeam\nbar\ncable\nactuator\n\nElement radius and Young's modulus can be imported from a .csv file which must be named 'elementProperties'\n\nConstraint layer names:\nencastre\npin\nonRollerX, onRollerY, onRollerZ,onRollerXY, onRollerXZ, onRollerYZ", 390);
		getDropdown("import").getState("3dm").setAutotip("Import geometry in 3dm (Rhino4) format (units in cm). Elements must be imported as lines and supports as circles.\n\nElement layer names:\nbeam\nbar\ncable\nactuator\n\nElement radius and Young's modulus can be imported from a .csv file which must be named 'elementProperties'\n\nConstraint layer names:\nencastre\npin\nonRollerX, onRollerY, onRollerZ,onRollerXY, onRollerXZ, onRollerYZ\n\nOnly for visualization purposes panels can be imported using either triangular or quadrilateral meshes.\n\nPanel layer name:\npanel\n", 520);
		getDropdown("export").getState("dxf").setAutotip("Save geometry in DXF format.", 35);
		getDropdown("export").getState("3dm").setAutotip("Save geometry and constraints in 3dm format.", 45);
		getDropdown("export").getState("pdf").setAutotip("Save a screenshot in PDF format.", 35);
		getDropdown("export").getState("jpeg").setAutotip("Save a screenshot in JPEG format.", 35);
		getSlider("element_length").setAutotip("Set target element size when drawing new elements (cm).", 35);
		getSlider("time_step_subdivision").setAutotip("Set the integrator time step subdivision. Increase this value to increase stability", 80);
		getSlider("rotational_inertia").setAutotip("Set the rotational inertia.", 20);
		getSlider("damping").setAutotip("Set the damping. Increase this value to speed up convergence.", 50);
		getSlider("node_mass").setAutotip("Set the node mass.", 20);
		getSlider("node_fict_mass").setAutotip("Set the ficticious node mass.", 35);
		getSlider("elastic_modulus").setAutotip("Set the elastic modulus.", 20);
		getSlider("section_radius").setAutotip("Set the element section radius. All sections are circular for now. Section wizard currently under development ", 85);
		
		//tips
		tip = new Tip("Create your own structure by adding nodes and elements then see how it behaves when you apply loads.", 105);
		
		//scroller
		scroller_x = toolbarWidth + padding + currentToolbar.scroller_w;
		scroll_pos = currentToolbar.defaultY;
		toolbar_min = currentToolbar.defaultY;
		// toolbarLimit is still 0 here, so toolbar_max starts as defaultY minus the full toolbar
		// height; scrollToolbar recomputes it every frame once checkHeight has set the limit.
		toolbar_max = currentToolbar.defaultY - (currentToolbar.height - toolbarLimit);
		
		//navigator
		arrowLeftPos = new PVector(0,0,0);
		arrowUpPos = new PVector(0,0,0);
		arrowRightPos = new PVector(0,0,0);
		arrowDownPos = new PVector(0,0,0);
		arrowLeftPressed = false;
		arrowUpPressed = false;
		arrowRightPressed = false;
		arrowDownPressed = false;
		//bounding box
		boxStart = new PVector(0,0,0);
		boxEnd = new PVector(0,0,0);
		
		//make scene
		makeMainCanvas();
		// makeMainCanvas must run first, because makeMainScene hands mainCanvas to the scene when
		// drawing off screen.
		makeMainScene();
	}
	
	/**
	 * Returns the engine toolbox to its default state and clears applyLoads, so the toggle and the
	 * flag stay in step.
	 */
	public void applyLoadsOff(){
		getDropdown("engine").setToDefault();
		applyLoads = false;
	}

	/**
	 * Sums the current toolbar's dropdown heights with one dropdownSpacing after each, plus one
	 * more for the top gap. For example, heights 100, 50 and 80 with spacing 6 give
	 * 100+6+50+6+80+6+6 = 254. It then derives the visible limit and the scroller's stop and draws
	 * the scroller, running once per frame from drawToolbar after layout.
	 */
	public void checkHeight(){
		currentToolbar.height = 0;
		for (int i=0; i<currentToolbar.dropdowns.size(); i++){
			currentToolbar.height += currentToolbar.dropdowns.get(i).height + dropdownSpacing;
		}
		currentToolbar.height += dropdownSpacing; // add spacing for first dropdown region
		
		// Example: a 900-pixel window with a defaultY of 275 and the 50-pixel bottom menu leaves
		// 575 pixels; when the summed height exceeds this, drawScroller switches scrolling on.
		toolbarLimit = parent.height - currentToolbar.defaultY - bottomMenuHeight;
		scroller_stop = parent.height - bottomMenuHeight - 10;
		drawScroller();
		
	}

	/**
	 * Runs the hover tests for every toolbar tab and every dropdown of the current toolbar,
	 * updating autotips, state colours and highlights. It then sets the mouse cursor from the
	 * collected flags: any hovered toolbar item gives the hand cursor, and otherwise the first
	 * matching case in the chain at the end wins.
	 */
	public void cursors(){
		boolean toolbarItemOver=false;
		
		// toolbar tabs
		for (int i=0; i<toolbar.length; i++){
			toolbar[i].over();
			// The non-short-circuit & evaluates both sides; a hovered tab counts only when nothing
			// is being dragged.
			if (toolbar[i].mouseOver & !dragDrop) toolbarItemOver = true;
		}
		
		// current toolbar items
		for (int i=0; i<currentToolbar.dropdowns.size(); i++){
			Dropdown thisDropdown = currentToolbar.dropdowns.get(i);
			// over() updates the hover flags read below. After it, a visible autotip leaves when
			// the mouse leaves the dropdown, and a hidden one has its timer reset instead.
			thisDropdown.over();
			
			//autotip leave toggles & dropdown menu
			if (autotip.showAutotip & thisDropdown.leave()) autotip.leave();
			else if (!autotip.showAutotip & thisDropdown.leave()) autotip.reset_t();
			
			if (thisDropdown.mouseOver & !dragDrop) toolbarItemOver = true;
			
			// Entering a toggle shows that toggle's own autotip, but only while the info toggle is
			// on and neither a scroller drag nor a drop drag is in progress.
			if (thisDropdown instanceof Toggle & autotip.infoToggle & !moveScroller & !dragDrop){
				if (thisDropdown.enter()){
					autotip.showAutotip =false;
					autotip.reset_t();
					autotip.setAutoTip(thisDropdown.autotip, thisDropdown.autotipHeight);	
				}
			}
			
			// States are tested only while their dropdown is expanded, so collapsed dropdowns keep
			// their last colours and highlights.
			if (thisDropdown.expanded){
				for (int j=0; j<thisDropdown.states.length; j++){
					thisDropdown.states[j].over();
					
					//autotip toolbox items
					if (thisDropdown.states[j].enter() & autotip.infoToggle & !moveScroller & !dragDrop){
						// A state that carries a slider shows the slider's autotip rather than its
						// own.
						if (thisDropdown.states[j].slider!=null){
							autotip.showAutotip = false;
							autotip.reset_t();
							autotip.setAutoTip(thisDropdown.states[j].slider.autotip, thisDropdown.states[j].slider.autotipHeight);
						} else {
							autotip.showAutotip = false;
							autotip.reset_t();
							autotip.setAutoTip(thisDropdown.states[j].autotip, thisDropdown.states[j].autotipHeight);
						}
						
					}
					
					// Hover colours change only when nothing is dragged. After the colour is set,
					// a state is highlighted if it is the current state of a single-select toolbox
					// or if its id is in activeStates; states of dropdowns that are not toolboxes
					// are never highlighted.
					if (thisDropdown.states[j].mouseOver){
						if (!dragDrop){
							toolbarItemOver = true;
							// Hovered enabled states take grey 65, but a state whose slider is
							// disabled keeps its default colour even when hovered.
							if (!thisDropdown.states[j].disabled) thisDropdown.states[j].color = 65;
							if (thisDropdown.states[j].slider!=null && thisDropdown.states[j].slider.disabled){
								thisDropdown.states[j].color = thisDropdown.states[j].defaultColor;
							}
						}
					} else {
						if (thisDropdown instanceof Toolbox && thisDropdown.currentState == thisDropdown.states[j]) thisDropdown.states[j].color = thisDropdown.states[j].defaultColor;
						else thisDropdown.states[j].color = thisDropdown.states[j].defaultColor;  
					}
					
					//active states
					if (thisDropdown instanceof Toolbox & !thisDropdown.multipleSelect & thisDropdown.currentState == thisDropdown.states[j]) thisDropdown.states[j].highlight = true;
					else if (thisDropdown instanceof Toolbox && thisDropdown.activeStates.containsKey(thisDropdown.states[j].id)) thisDropdown.states[j].highlight = true;
					else thisDropdown.states[j].highlight = false;

				}
			}
		}
		
		// autotip & legend interactions
		if (!toolbarItemOver){
			// & binds tighter than |, so this means hovering the info toggle while the autotip
			// shows, or hovering it while info is off.
			if (autotip.showAutotip & autotip.infoToggleOver | !autotip.infoToggle & autotip.infoToggleOver) parent.cursor(MainSketch.HAND);
			else if (alert.alertOver) parent.cursor(MainSketch.HAND);
			else if (moveScroller | scroller_over) parent.cursor(MainSketch.HAND);
		
			//legend
			else if (legend.legendToggleOver & !legend.dragLegend) parent.cursor(MainSketch.HAND);
			else if (legend.axialOver || legend.vmOver) parent.cursor(MainSketch.HAND);
			else if (legend.dragLegend) parent.cursor(grabbingCursor, 16, 16);
			else if (dragDrop) parent.cursor(grabbingCursor, 16, 16);
			else if (boxSelect) parent.cursor(MainSketch.CROSS);
			else if (arrowLeftOver | arrowUpOver | arrowRightOver | arrowDownOver) parent.cursor(MainSketch.HAND);
			else parent.cursor(MainSketch.ARROW);
		}
		else parent.cursor(MainSketch.HAND);
	}

	/**
	 * Paints the toolbar texture one pixel above the bottom menu band, then an embossed divider
	 * along its top edge from x = 20 across the 200-pixel toolbar width.
	 */
	public void drawBottomMenu() {
		
		parent.image(toolbarTexture, 0, parent.height - bottomMenuHeight - 1);
		embossedLine(padding, parent.height - bottomMenuHeight, toolbarWidth);
	}

	/**
	 * While a drag is active, draws the dragged tool icon centred on the mouse. It is tinted red
	 * when the tools toolbox reports delete as its state id, and dark translucent otherwise.
	 */
	public void drawDraggedImage(){
		//dragged image
		if (dragDrop){
			if (draggedImage!=null){
				parent.pushStyle();
				parent.imageMode(MainSketch.CENTER);
				if (getDropdown("tools").getStateId() == "delete") parent.tint(255, 10, 10);
				else parent.tint(0,0,0,200);
				parent.image(draggedImage, parent.mouseX, parent.mouseY);
				parent.popStyle();
			}
		}
	}
	
	/**
	 * Paints the overlays in a fixed order so later ones sit on top: box selection, legend,
	 * autotip, navigator arrows, alert, sidebar, version text and finally the dragged icon. The
	 * push and pop keep matrix and style changes local, and the recording marker is drawn after
	 * them only while the sketch is logging.
	 */
	public void drawGUI(){
		parent.pushMatrix();
		parent.pushStyle();
		parent.draw.boxSelect();
		legend.drawLegend();
		autotip.drawAutotip();
		drawNavigatorArrows();
		alert.drawAlert();
		drawSidebar();
		printVersion();
		drawDraggedImage(); 
		parent.popStyle();
		parent.popMatrix();
		if (parent.logStressDisp) printRecording();
	}
	
	/**
	 * Eases the tab marker 20% of the way to X on each call, after X is truncated to an int, and
	 * draws a small raised triangle on the line at Y. Example: with the marker at 60 and X = 103,
	 * it moves by 8.6 to 68.6. The triangle spans x1 to x1 + 14, with its apex 7 across and 9 up.
	 */
	public void drawMarker(float X, float Y){
		targetMarkerX = (int) X;
		float dX = targetMarkerX - toolbarMarkerX;
		if (MainSketch.abs(dX)>0) toolbarMarkerX += dX * 0.2f;
		float x1 = toolbarMarkerX, y1 = Y - 1, x2 = x1 + 7, y2 = y1 -9, x3 = x1 + 14, y3 = y1;
		//draw shadow
		parent.pushStyle();
	    parent.fill(91,92,85);
	    parent.noStroke();
		parent.rect(x1, y1-1, 14, 3);
	    parent.strokeWeight(1);
	    parent.stroke(0,0,0,70);
	    parent.line(x1, y1, x2, y2);
	    parent.line(x2, y2, x3, y3);
	    parent.stroke(255,255,255,40);
	    parent.line(x1, y1+1, x2, y2+1);
	    parent.line(x2, y2+1, x3, y3+1);
	    parent.popStyle();
	}
		
	/**
	 * Places four arrow icons around the navigator's screen position and draws each with its
	 * current tint. It then hit-tests the mouse against a square of side 2 × arrowRadius around
	 * each centre. Because the tints change after drawing, a hover change shows on the next frame.
	 */
	public void drawNavigatorArrows(){
		int noTint = 255;
		int overTint = 200;
		
		//arrows positions
		arrowLeftPos.set (mainScene.navigator.screenX-60-arrowRadius, mainScene.navigator.screenY, 0);
		// Example with arrowRadius 10 and the navigator at (1000, 100): left at (930, 100), up at
		// (1000, 35), right at (1070, 100) and down at (1000, 160).
		arrowUpPos.set(mainScene.navigator.screenX-10+arrowRadius, mainScene.navigator.screenY-55-arrowRadius, 0);
		arrowRightPos.set(mainScene.navigator.screenX+60+arrowRadius, mainScene.navigator.screenY, 0);
		arrowDownPos.set(mainScene.navigator.screenX-10+arrowRadius, mainScene.navigator.screenY+50+arrowRadius, 0);
		
		//draw arrows
		parent.pushMatrix();
		parent.pushStyle();
		parent.imageMode(MainSketch.CENTER);
		//left
		parent.tint(leftTint);
		parent.image(arrow_left, arrowLeftPos.x, arrowLeftPos.y);
		//up
		parent.tint(upTint);
		parent.image(arrow_up, arrowUpPos.x, arrowUpPos.y);
		//right
		parent.tint(rightTint);
		parent.image(arrow_right, arrowRightPos.x, arrowRightPos.y);
		//down
		parent.tint(downTint);
		parent.image(arrow_down, arrowDownPos.x, arrowDownPos.y);
		
		parent.popStyle();
		parent.popMatrix();
		
		//navigator arrows interaction
		if (parent.mouseX >= arrowLeftPos.x-arrowRadius & parent.mouseX <= arrowLeftPos.x+arrowRadius & parent.mouseY >= arrowLeftPos.y-arrowRadius & parent.mouseY <= arrowLeftPos.y+arrowRadius){
			arrowLeftOver = true; leftTint = overTint;
		} else {
			arrowLeftOver = false; leftTint = noTint;
		}
		if (parent.mouseX >= arrowUpPos.x-arrowRadius & parent.mouseX <= arrowUpPos.x+arrowRadius & parent.mouseY >= arrowUpPos.y-arrowRadius & parent.mouseY <= arrowUpPos.y+arrowRadius){
			arrowUpOver = true; upTint = overTint;
		} else {
			arrowUpOver =false; upTint = noTint;
		}
		if (parent.mouseX >= arrowRightPos.x-arrowRadius & parent.mouseX <= arrowRightPos.x+arrowRadius & parent.mouseY >= arrowRightPos.y-arrowRadius & parent.mouseY <= arrowRightPos.y+arrowRadius){
			arrowRightOver = true; rightTint = overTint;
		} else {
			arrowRightOver =false; rightTint = noTint;
		}
		if (parent.mouseX >= arrowDownPos.x-arrowRadius & parent.mouseX <= arrowDownPos.x+arrowRadius & parent.mouseY >= arrowDownPos.y-arrowRadius & parent.mouseY <= arrowDownPos.y+arrowRadius){
			arrowDownOver = true; downTint = overTint;
		} else {
			arrowDownOver =false; downTint = noTint;
		}
		
	}
	
	/**
	 * Draws the rounded scroll track as two half-circle arcs joined by a rectangle, at the current
	 * scrollerAlpha, then picks the mode. When the toolbar is taller than toolbarLimit, it fades
	 * the track in and runs dragging, spring and shadows. Otherwise it fades the track out,
	 * springs the toolbar back and resets its scroller.
	 */
	public void drawScroller(){
		int rad = currentToolbar.scroller_rad;
		float y = currentToolbar.scroller_y;
		int w = currentToolbar.scroller_w;
		int h = currentToolbar.scroller_h;
		
  		parent.pushStyle();
  		parent.noStroke();
  		parent.fill(45,45,45, scrollerAlpha);
  		parent.arc(scroller_x+rad, y+rad, w, w, -MainSketch.PI, 0);
  		// The rectangle fills the height between the two caps, which is h minus both radii.
  		parent.rect(scroller_x, y+rad, w, h-2*rad);
  		parent.arc(scroller_x+rad, y+h-rad, w, w, 0, MainSketch.PI);
  		parent.popStyle(); 
  		
  		//scroller
  		if (currentToolbar.height > toolbarLimit){
	 		easeInOutScroller(255);
	 		scrollToolbar(scroller_x, y, w, h, rad);
	 		drawToolbarShadow();
  		} else {
  			easeInOutScroller(0);
  			springToolbar();
  			currentToolbar.resetScroller();
  		}
  		
	}
	
	/**
	 * Draws the sidebar in layers: background toolbar images, the scrolled toolbar, a covering
	 * image, then the title, logo, top and bottom menus, and last the tooltips, so each later
	 * layer lies over the dropdowns.
	 */
	public void drawSidebar(){
	
		parent.pushStyle();
		parent.noStroke();
		parent.image(tb, 0, 275);
		parent.image(tb, 0, 1043);
		parent.popStyle();

		drawToolbar();
		//---------------------
		parent.image(tb, 0, -493); //over-draw extra toolbar images
		//---------------------
	
		drawToolbarTitle();
		
		//logo
		parent.pushStyle();
		parent.imageMode(MainSketch.CENTER);
		// The logo uses the same centre x of 120 as the toolbar title and the version text.
		parent.image(pmpmLogo, 120, 80);
		parent.imageMode(MainSketch.CORNER);
		parent.popStyle();
		
		//top menu
		drawTopMenu();
		
		//bottom menu
		drawBottomMenu();
		
		//draw toolips
		drawToolTips();
	}
	
	/**
	 * Stacks the current toolbar's dropdowns from the toolbar's y1, each dropdownSpacing below the
	 * previous one's bottom, so scrolling only has to move y1. Example: y1 275, first height 100
	 * and spacing 6 put the second at 381. Every toolbar built in the constructor has at least one
	 * dropdown, which get(0) relies on.
	 */
	public void drawToolbar(){
		Dropdown firstDropdown = currentToolbar.dropdowns.get(0);
		firstDropdown.setY(currentToolbar.y1);
		firstDropdown.draw();
		
		if (currentToolbar.dropdowns.size() > 1){
			for (int i=1; i<currentToolbar.dropdowns.size(); i++){
				Dropdown thisDropdown = currentToolbar.dropdowns.get(i);
				Dropdown lastDropdown = currentToolbar.dropdowns.get(i-1);
				thisDropdown.setY(lastDropdown.y + lastDropdown.height + dropdownSpacing);
				thisDropdown.draw();
			}
		}
		// Measured after layout, so checkHeight and the scroller use this frame's dropdown
		// positions and heights.
		checkHeight();
	}
	
	/**
	 * Fades in a shadow at the top edge once y1 scrolls above defaultY, and at the bottom once the
	 * toolbar's bottom passes the visible limit plus 10. Alpha ramps from 0 to 220 over the first
	 * 10 pixels of overflow; for example, 5 pixels gives map(5, 0, 10, 0, 220) = 110.
	 */
	public void drawToolbarShadow(){
		if (currentToolbar.y1 < currentToolbar.defaultY){
		
			float topOverflow = currentToolbar.defaultY - currentToolbar.y1;
			int shadowAlpha=0;
			if (topOverflow > 10 ){
				shadowAlpha = 220;
			} else {
				shadowAlpha = (int) MainSketch.map(topOverflow, 0, 10, 0, 220);
			}
			parent.pushMatrix();
			parent.pushStyle();
			parent.imageMode(MainSketch.CENTER);
			parent.translate(120, currentToolbar.defaultY + 10);
			// The top shadow reuses the bottom shadow image, turned 180 degrees about (120,
			// defaultY + 10).
			parent.rotate(MainSketch.PI);
			parent.tint(255,255,255,shadowAlpha);
			parent.image(toolbarShadow, 0, 0);
			parent.popStyle();
			parent.popMatrix();
		}
		if (currentToolbar.y1 + currentToolbar.height > currentToolbar.defaultY + toolbarLimit + 10){

			float bottomOverflow = (currentToolbar.y1 + currentToolbar.height) - (currentToolbar.defaultY + toolbarLimit + 10);
			int shadowAlpha = 0;
			if (bottomOverflow>10){
				shadowAlpha = 220;
			} else {
				shadowAlpha = (int) MainSketch.map(bottomOverflow, 0, 10, 0, 220);
			}
			
			parent.pushMatrix();
			parent.pushStyle();
			parent.imageMode(MainSketch.CENTER);
			parent.tint(255,255,255,shadowAlpha);
			parent.image(toolbarShadow, 120, currentToolbar.defaultY + toolbarLimit - 10);
			parent.popStyle();
			parent.popMatrix();
		}
	}
	
	/**
	 * Centres the title on x = 120 by shifting it left by half its width; a 90-pixel title starts
	 * at x = 75.
	 */
	public void drawToolbarTitle() {
		parent.pushStyle();
	    parent.textFont(droidSans12,12);    
	    parent.fill(170, 170, 170, 225);
	    parent.textAlign(MainSketch.LEFT);
	    String titleText = currentToolbar.getTitle();
	    float tw = parent.textWidth(titleText); 
	    int centredX = 120;
	    int centredY = 250;
	    int newX = (int) (-tw*0.5 + centredX);
	    parent.text(titleText, newX, centredY);  
	    parent.popStyle();
	}
	
	/**
	 * Skipped during a drag. Tooltips show for the tabs other than the current one and for toolbox
	 * states without a slider, all in the bold 8-point font.
	 */
	public void drawToolTips(){
		
		if (dragDrop) return;
		
		parent.pushStyle();
		parent.textFont(droidSansBold8);
		
		//toolbar tool tip
		for (int i=0; i<toolbar.length; i++){
			if (toolbar[i] != currentToolbar) toolbar[i].toolTip();
		}
		
		//toolbox states tool tip
		if (currentToolbar.dropdowns.size() != 0 ){
			for (int i=0; i<currentToolbar.dropdowns.size(); i++){
				Dropdown thisDropdown = currentToolbar.dropdowns.get(i);
				
				if (thisDropdown instanceof Toolbox){
					for (int j=0; j<thisDropdown.states.length; j++){
						if (thisDropdown.states[j].slider==null) {
							thisDropdown.states[j].toolTip();
						}
					}
				}
			}
		}
		parent.popStyle();
	}

		
	public void drawTopMenu() {
	//TOP MENU
	embossedLine(padding, topMenuY - 15, toolbarWidth);
	for (int i=0; i<toolbar.length; i++){
		toolbar[i].setThumbPos(9+(i*45), topMenuY);
		parent.image(toolbar[i].getThumb(), toolbar[i].thumbPos.x, toolbar[i].thumbPos.y);
	}
	
	//draw edge lines
	embossedLine(padding, topMenuY+50, toolbarWidth);
	
	//draw marker
	drawMarker(currentToolbar.thumbPos.x+13, topMenuY+50);
	}
	
	/**
	 * Moves scrollerAlpha 15% of the remaining gap on each call, so fading in from 0 gives 38.25
	 * and then about 70.8; the step shrinks as the value nears the target.
	 */
	public void easeInOutScroller(int targetAlpha){
		float da = targetAlpha - scrollerAlpha;
		if (MainSketch.abs(da) > 0) {
			scrollerAlpha += da * 0.15f;
		};
	}
	
	/**
	 * Draws a dark translucent line one pixel above iy1 and a light one at iy1, both Length long
	 * from ix1, which gives the embossed look.
	 */
	public void embossedLine(float ix1, float iy1, float Length){
		float x1=ix1, y1=iy1-1, x2=x1 + Length, y2=iy1;
		parent.pushStyle();
		parent.strokeWeight(1);
		parent.stroke(0,0,0,100); //dark line
		parent.line(x1, y1, x2, y1);
		parent.strokeWeight(1);
		parent.stroke(255, 255, 255, 70); //light line
		parent.line(x1, y2, x2, y2);
		parent.popStyle();
	}
	
	/**
	 * Sets expandFrame while the left button is down within 5 pixels of the frame's left edge at
	 * width minus frameWidth, and clears it otherwise. With a 1200-pixel window and frameWidth
	 * 240, that band is x from 955 to 965.
	 */
	public void expandFrame(){
	
		if (parent.mouseButton == MainSketch.LEFT && parent.mouseX >= parent.width-frameWidth-5 && parent.mouseX <= parent.width-frameWidth + 5){
			expandFrame = true;
		} else {
			expandFrame = false;
		}
	
	}
	
	//accessors
	public Dropdown getDropdown(String id){
		// Returns null for an id not in dropdownMap, so a chained call on the result throws
		// NullPointerException.
		return (Dropdown) dropdownMap.get(id);
	}
	/**
	 * Maps a size from 9 to 24 to the matching font; 8 and any size outside that range, such as 0
	 * or 30, fall back to the 8-point font.
	 */
	public PFont getDroidFont(int size) {
		PFont f = droidSans8;
		if (size>8 && size <=24) {
			if (size==9) f = droidSans9;
			if (size==10) f = droidSans10;
			if (size==11) f = droidSans11;
			if (size==12) f = droidSans12;
			if (size==13) f = droidSans13;
			if (size==14) f = droidSans14;
			if (size==15) f = droidSans15;
			if (size==16) f = droidSans16;
			if (size==17) f = droidSans17;
			if (size==18) f = droidSans18;
			if (size==19) f = droidSans19;
			if (size==20) f = droidSans20;
			if (size==21) f = droidSans21;
			if (size==22) f = droidSans22;
			if (size==23) f = droidSans23;
			if (size==24) f = droidSans24;
		} else {
			f = droidSans8;
		}
		return f;
	}
	
	/**
	 * Returns null for an id not in slidersMap.
	 */
	public Slider getSlider(String id){
		return (Slider) slidersMap.get(id);
	}
	/**
	 * Reads the current value of the slider with this id; an unknown id gives null from the map,
	 * and the getValue call then throws NullPointerException.
	 */
	public float getSliderValue(String id){
		return ((Slider) slidersMap.get(id)).getValue();
	}
	/**
	 * When parent.offScreen is set, renders into a separate P3D buffer the size of the window;
	 * otherwise it draws straight to the sketch's own graphics. Smoothing level 8 is requested on
	 * either target.
	 */
	public void makeMainCanvas(){
		if (parent.offScreen){
			mainCanvas = parent.createGraphics(parent.width, parent.height, MainSketch.P3D);
		} else {
			mainCanvas = parent.g;
		}
		mainCanvas.smooth(8);
	}
	/**
	 * Off screen, the scene is built on mainCanvas cast to PGraphicsOpenGL, so makeMainCanvas must
	 * have run first; otherwise the scene is built from the sketch alone. init() runs in both
	 * cases.
	 */
	public void makeMainScene(){
		if (parent.offScreen){
			mainScene = new MyScene(parent, (PGraphicsOpenGL) mainCanvas, this);
		} else {
			mainScene = new MyScene(parent, this);
		}

		mainScene.init();
	}
	
	/**
	 * True when the mouse is right of the navigator's x minus 90 and above its y plus 80. For
	 * example, a navigator at (1000, 100) gives x > 910 and y < 180, a region reaching the
	 * window's top-right corner.
	 */
	public boolean mouseOverNavigator(){
		if (parent.mouseX > mainScene.navigator.screenX-90 && parent.mouseY < mainScene.navigator.screenY+80) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Centres the version string on x = 120, on a baseline 20 pixels above the window's bottom
	 * edge.
	 */
	public void printVersion(){
		parent.pushStyle();
		parent.textFont(lucidaSans10,10);    
	    parent.fill(221, 221, 221, 225);
	    parent.textAlign(MainSketch.LEFT);
	    parent.text(version, (int)(120-.5*parent.textWidth(version)), parent.height - padding);   
	    parent.popStyle();
	}
	
	/**
	 * Marks active data logging with a red 12-pixel dot at (264, 19) and a label at (280, 24).
	 */
	public void printRecording(){
		parent.pushStyle();
	    parent.fill(255, 10, 10);
	    parent.noStroke();
		parent.ellipse(264, 19, 12, 12);
	    parent.popStyle();
	    
	    parent.pushStyle();
		parent.textFont(droidSans12,12);   
	    parent.fill(21, 21, 21, 225);
	    parent.textAlign(MainSketch.LEFT);
	    parent.text("DATA LOGGING", 260 + padding, padding + 4);  
	    parent.popStyle();
	}
	
	/**
	 * Restores the box-select click counter to 1, whereas zeroBoxClickCount sets it to 0.
	 */
	public void resetBoxClickCount(){
		boxClickCount = 1;
	}
	
	/**
	 * Returns every registered dropdown to its default state and clears its multiple selection.
	 * HashMap iteration order is unspecified, so no reset may depend on another having run first.
	 */
	public void resetDropdowns(){
		Iterator i = dropdownMap.values().iterator();
		while (i.hasNext()){
			Dropdown thisDropdown = (Dropdown) i.next();
			thisDropdown.setToDefault();
			thisDropdown.resetMultipleSelect();
		}
	}
	
	/**
	 * Hides the side frames and restores the frame width, then resets the dropdowns, the autotip,
	 * the alert, the legend and the sliders. The autotip's enter time becomes minus its hide
	 * delay, and its info toggle is turned on.
	 */
	public void resetModel(){
		displayFrames = false;
		frameWidth = 240;
		resetDropdowns();
		autotip.t_enter=-autotip.hideDelay;
		autotip.showAutotip=false;
		autotip.infoToggle=true;
		alert.reset();
		legend.resetLegend();
		resetSliders();
	}
	
	/**
	 * Clears the pressed flags of all four navigator arrows; the hover flags are left to
	 * drawNavigatorArrows.
	 */
	public void resetNavigatorArrows(){
		arrowLeftPressed = false;
		arrowUpPressed = false;
		arrowRightPressed = false;
		arrowDownPressed = false;
	}
	
	/**
	 * Resets every slider in slidersMap, which holds the 22 built in the constructor.
	 */
	public void resetSliders(){
		Iterator i = slidersMap.values().iterator();
		while (i.hasNext()){
			Slider thisSlider = (Slider) i.next();
			thisSlider.reset();
		}
	}
	
	/**
	 * Resets only the Toolbox dropdowns to their defaults; unlike resetDropdowns, it does not call
	 * resetMultipleSelect.
	 */
	public void resetToolboxes(){
		Iterator i = toolboxMap.values().iterator();
		while (i.hasNext()){
			Toolbox thisToolbox = (Toolbox) i.next();
			thisToolbox.setToDefault();
		}
	}
	
	/**
	 * While the thumb is dragged, maps the thumb's travel from defaultY to scroller_stop - h - w
	 * onto y1's range from toolbar_min to toolbar_max, and then springs the toolbar. Example: a
	 * thumb range of 275 to 700 and a y1 range of 275 to -100 put a thumb at 487.5 halfway,
	 * setting y1 to 87.5.
	 */
	public void scrollToolbar(int x, float y, int w, int h, int rad){
		
		int scroll_default = currentToolbar.defaultY;
		scroll_min = currentToolbar.defaultY;
		scroll_max = scroller_stop - h - w;
		// Recomputed every frame because toolbarLimit and the toolbar height are refreshed by
		// checkHeight.
		toolbar_max = currentToolbar.defaultY - (currentToolbar.height - toolbarLimit);
		
		// Hover test over the thumb's bounding rectangle, edges included.
		if (parent.mouseX >= x && parent.mouseX <= x+w && parent.mouseY >= y && parent.mouseY <= y+h){
			scroller_over = true;
		} else {
			scroller_over = false;
		}
		
		if (moveScroller){
			// Within range, the thumb follows the mouse minus the grab offset scroller_dy. Past
			// either end the thumb is clamped, but scroll_pos keeps the raw position, so the
			// mapping runs beyond toolbar_min or toolbar_max and the toolbar overshoots until
			// springToolbar pulls it back after the drag.
			if (parent.mouseY - scroller_dy > scroll_default & parent.mouseY - scroller_dy <= scroller_stop - h - w) {
				currentToolbar.scroller_y = parent.mouseY - scroller_dy;
				scroll_pos = (int) currentToolbar.scroller_y;
			} else if (parent.mouseY - scroller_dy <= currentToolbar.defaultY){
				currentToolbar.scroller_y = scroll_default;
				scroll_pos = parent.mouseY - scroller_dy;
			} else if (parent.mouseY - scroller_dy >= scroller_stop - h - w){
				currentToolbar.scroller_y = scroller_stop - h - w;
				scroll_pos = parent.mouseY - scroller_dy;
			}
			currentToolbar.y1 = MainSketch.map(scroll_pos, scroll_min, scroll_max, toolbar_min, toolbar_max);
		}
		springToolbar();
		
	}
	
	/**
	 * Pulls y1 20% of the way to its target on each call. The target is defaultY when y1 sits
	 * below the rest position outside a drag, or whenever the whole toolbar fits, and toolbar_max
	 * when y1 is scrolled past the end. Because & binds tighter than |, the fit case applies even
	 * during a drag. Example: y1 300 with defaultY 275 gives spring_dy -25 and a new y1 of 295.
	 */
	public void springToolbar(){
		if ( !moveScroller & (currentToolbar.y1 > currentToolbar.defaultY) | (currentToolbar.height < toolbarLimit) ){
		
			spring_dy = currentToolbar.defaultY - currentToolbar.y1;
			
		} else if ( !moveScroller & (currentToolbar.y1 < toolbar_max) ){
			
			spring_dy = toolbar_max - currentToolbar.y1;
		
		} else {
			
			spring_dy = 0;
			
		}
		
		// Any nonzero remainder keeps stepping, so y1 closes on the target by a fifth of the gap
		// each frame.
		if (MainSketch.abs(spring_dy) > 0){
				currentToolbar.y1 += spring_dy * 0.2f;
			
		};
	}

	
	/**
	 * Sets the box-select click counter to 0, below the starting value of 1 that
	 * resetBoxClickCount restores.
	 */
	public void zeroBoxClickCount(){
		boxClickCount = 0;
	}
	
}
