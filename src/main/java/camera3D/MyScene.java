/*
 * Extends a proscene scene with rubber-band box selection, two animated camera presets and custom
 * hint drawing. Each box check projects world points to screen pixels through the camera and puts
 * the dragged rectangle's corners in min/max order. It then sets the item's insideBoxSelection
 * flag, and for linear elements and particles it also changes a motion agent's default grabber.
 * The drawSelectionHints overloads draw shooter targets in the three colours stored by
 * setShooterTargetColors. Within this class navigator is assigned only in init, so init must run
 * before view2D, which reads navigator.drawingPlaneFrame.
 */
package camera3D;

import elements.LinearElement;

import solnoRel.GUI;

import java.util.ArrayList;

import physics.Particle;
import physics.PointLoad;
import physics.UdlLoad;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PVector;
import processing.opengl.PGraphicsOpenGL;

import remixlab.bias.core.Grabber;
import remixlab.dandelion.core.Camera;
import remixlab.dandelion.core.Constants;
import remixlab.dandelion.core.InteractiveFrame;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

import sketch.MainSketch;

public class MyScene extends Scene {
  /**
   * Processing colour ints: grabbingColor marks a frame that currently grabs input,
   * nograbbingColor any other drawn frame.
   */
  int grabbingColor, nograbbingColor;
  public Navigator navigator;
  public GUI gui;
  MainSketch mainSketch;
  /**
   * Read only by the two-argument drawSelectionHints, for box-selected frames that are not
   * grabbing.
   */
  int insideBoxSelectionColor;

  /**
   * Default target colours are black for grabbing, grey 100 for not grabbing and pure green for
   * box-selected.
   */
  public MyScene(MainSketch sketch_, GUI gui_) {
    super(sketch_);
    mainSketch = sketch_;
    gui = gui_;
    this.setShooterTargetColors(parent.color(0, 0, 0), parent.color(100, 100, 100), parent.color(0, 255, 0));
  }

  /**
   * Same setup as the sketch-only constructor, but renders into the given OpenGL graphics.
   */
  public MyScene(MainSketch sketch_, PGraphicsOpenGL renderer_, GUI gui_) {
    super(sketch_, renderer_);
    mainSketch = sketch_;
    gui = gui_;
    this.setShooterTargetColors(parent.color(0, 0, 0), parent.color(100, 100, 100), parent.color(0, 255, 0));
  }

  /**
   * In both branches below the outcome depends only on the projected midpoint. For example, a box
   * dragged from (300,200) to (100,50) becomes min (100,50) and max (300,200), so a midpoint at
   * (150,120) marks the element selected.
   */
  public void checkIfLinearElementIsInBoxWindow(PVector boxStart_, PVector boxEnd_, LinearElement el_) {
    Vec start_ = camera().projectedCoordinatesOf(el_.getOneEnd().position().toVec());
    Vec mid_ = camera().projectedCoordinatesOf(el_.getMidPoint().toVec());
    Vec end_ = camera().projectedCoordinatesOf(el_.getTheOtherEnd().position().toVec());
    PVector tempStart = new PVector(0, 0, 0);
    PVector tempEnd = new PVector(0, 0, 0);

    // Swapping per axis lets the user drag the box from any corner.
    if (boxStart_.x < boxEnd_.x) {
      tempStart.x = boxStart_.x;
      tempEnd.x = boxEnd_.x;
    } else {
      tempStart.x = boxEnd_.x;
      tempEnd.x = boxStart_.x;
    }
    if (boxStart_.y < boxEnd_.y) {
      tempStart.y = boxStart_.y;
      tempEnd.y = boxEnd_.y;
    } else {
      tempStart.y = boxEnd_.y;
      tempEnd.y = boxStart_.y;
    }

    // The non-short-circuit & and | evaluate every comparison. The bounds are strict, so a point
    // lying exactly on the box edge counts as outside.
    if ((start_.x() < tempEnd.x & start_.y() < tempEnd.y & start_.x() > tempStart.x & start_.y() > tempStart.y) |
      (end_.x() < tempEnd.x & end_.y() < tempEnd.y & end_.x() > tempStart.x & end_.y() > tempStart.y)) {
      if (mid_.x() < tempEnd.x & mid_.y() < tempEnd.y & mid_.x() > tempStart.x & mid_.y() > tempStart.y) {
        el_.insideBoxSelection = true;
        // Each call overwrites the default grabber, so when called over many elements the last one
        // checked decides the final grabber. On a miss, the grabber of gui.mainScene's agent is
        // reset to that scene's eye frame, not this scene's.
        this.motionAgent().setDefaultGrabber(el_.mouseGrabber);
      } else {
        el_.insideBoxSelection = false;
        gui.mainScene.motionAgent().setDefaultGrabber(gui.mainScene.eye().frame());
      }
    } else {
      if (mid_.x() < tempEnd.x & mid_.y() < tempEnd.y & mid_.x() > tempStart.x & mid_.y() > tempStart.y) {
        el_.insideBoxSelection = true;
        this.motionAgent().setDefaultGrabber(el_.mouseGrabber);
      } else {
        el_.insideBoxSelection = false;
        gui.mainScene.motionAgent().setDefaultGrabber(gui.mainScene.eye().frame());
      }
    }
  }

  /**
   * A particle is a single point, so only its projected position is tested.
   */
  public void checkIfParticleIsInBoxWindow(PVector boxStart_, PVector boxEnd_, Particle particle_) {
    Vec pos_ = camera().projectedCoordinatesOf(particle_.position.toVec());
    PVector tempStart = new PVector(0, 0, 0);
    PVector tempEnd = new PVector(0, 0, 0);

    if (boxStart_.x < boxEnd_.x) {
      tempStart.x = boxStart_.x;
      tempEnd.x = boxEnd_.x;
    } else {
      tempStart.x = boxEnd_.x;
      tempEnd.x = boxStart_.x;
    }
    if (boxStart_.y < boxEnd_.y) {
      tempStart.y = boxStart_.y;
      tempEnd.y = boxEnd_.y;
    } else {
      tempStart.y = boxEnd_.y;
      tempEnd.y = boxStart_.y;
    }
    if (pos_.x() < tempEnd.x & pos_.y() < tempEnd.y & pos_.x() > tempStart.x & pos_.y() > tempStart.y) {
      particle_.insideBoxSelection = true;
      // The particle's frame becomes this agent's default grabber; like the element check, the
      // last call in a loop wins.
      this.motionAgent().setDefaultGrabber(particle_.iFrame);
    } else {
      particle_.insideBoxSelection = false;
      gui.mainScene.motionAgent().setDefaultGrabber(gui.mainScene.eye().frame());
    }
  }

  /**
   * Only the flag is updated here; the default grabber is left as it is. The frame position is
   * already a Vec, so it is projected directly.
   */
  public void checkIfPointLoadIsIsinBoxWindow(PVector boxStart_, PVector boxEnd_, PointLoad pointload_) {
    Vec pos_ = camera().projectedCoordinatesOf(pointload_.iFrame.position());
    PVector tempStart = new PVector(0, 0, 0);
    PVector tempEnd = new PVector(0, 0, 0);

    if (boxStart_.x < boxEnd_.x) {
      tempStart.x = boxStart_.x;
      tempEnd.x = boxEnd_.x;
    } else {
      tempStart.x = boxEnd_.x;
      tempEnd.x = boxStart_.x;
    }
    if (boxStart_.y < boxEnd_.y) {
      tempStart.y = boxStart_.y;
      tempEnd.y = boxEnd_.y;
    } else {
      tempStart.y = boxEnd_.y;
      tempEnd.y = boxStart_.y;
    }
    if (pos_.x() < tempEnd.x & pos_.y() < tempEnd.y & pos_.x() > tempStart.x & pos_.y() > tempStart.y) {
      pointload_.insideBoxSelection = true;
    } else {
      pointload_.insideBoxSelection = false;
    }
  }

  /**
   * Same test as the point-load check, applied to the UDL load's frame position.
   */
  public void checkIfUDLLoadIsIsinBoxWindow(PVector boxStart_, PVector boxEnd_, UdlLoad udlLoad_) {
    Vec pos_ = camera().projectedCoordinatesOf(udlLoad_.iFrame.position());
    PVector tempStart = new PVector(0, 0, 0);
    PVector tempEnd = new PVector(0, 0, 0);

    if (boxStart_.x < boxEnd_.x) {
      tempStart.x = boxStart_.x;
      tempEnd.x = boxEnd_.x;
    } else {
      tempStart.x = boxEnd_.x;
      tempEnd.x = boxStart_.x;
    }
    if (boxStart_.y < boxEnd_.y) {
      tempStart.y = boxStart_.y;
      tempEnd.y = boxEnd_.y;
    } else {
      tempStart.y = boxEnd_.y;
      tempEnd.y = boxStart_.y;
    }
    if (pos_.x() < tempEnd.x & pos_.y() < tempEnd.y & pos_.x() > tempStart.x & pos_.y() > tempStart.y) {
      udlLoad_.insideBoxSelection = true;
    } else {
      udlLoad_.insideBoxSelection = false;
    }
  }

  //Default View (3D)
  public void defaultView() {
    // Rebuilds keyframe path 2 from the current pose to a fixed pose at (200,-600,1200) looking at
    // the scene centre. Playing the path then animates between the two instead of jumping.
    camera().deletePath(2);
    enableBoundaryEquations();
    // This first keyframe records the current view before the frame is moved.
    camera().addKeyFrameToPath(2);
    camera().lookAt(camera().sceneCenter());
    camera().frame().setXAxis(new Vec(1, 0, 0));
    camera().frame().setYAxis(new Vec(0, 1, 0));
    camera().frame().setZAxis(new Vec(0, 0, 1));
    camera().frame().setPosition(new Vec(200, -600, 1200));
    camera().lookAt(camera().sceneCenter());
    camera().addKeyFrameToPath(2);
    disableBoundaryEquations();
    camera().playPath(2);
  }

  public void beginScreenDrawing() {
    // The counter must be 0 here and becomes 1. endScreenDrawing decrements it and throws unless
    // it is back at 0. An end with no begin therefore leaves it at -1, and later begin calls then
    // throw too.
    if (startCoordCalls != 0) {
      throw new RuntimeException("There should be exactly one beginScreenDrawing() call " +
        "followed by a endScreenDrawing() and they cannot be nested. Check your implementation!");
    }
    startCoordCalls++;
    matrixHelper.beginScreenDrawing();
  }

  public void endScreenDrawing() {
    startCoordCalls--;
    if (startCoordCalls != 0) {
      throw new RuntimeException("There should be exactly one beginScreenDrawing() call " +
        "followed by a endScreenDrawing() and they cannot be nested. Check your implementation!");
    }
    matrixHelper.endScreenDrawing();
  }


  // H I N T S

  protected void drawAnchorHint() {
    // The anchor is projected to pixels; the two-argument drawCross then sets black inside its own
    // style push, while the weight of 3 set here carries through.
    pg().pushStyle();
    Vec anchorPixel = eye().projectedCoordinatesOf(anchor());
    pg().stroke(0);
    pg().strokeWeight(3);
    drawCross(anchorPixel.vec[0], anchorPixel.vec[1]);
    pg().popStyle();
  }

  /**
   * Convenience overload: draws a black 15-pixel cross in 0–255 RGB, with the caller's style
   * restored afterwards.
   */
  public void drawCross(float px, float py) {
    pg().pushStyle();
    pg().colorMode(PApplet.RGB, 255);
    pg().stroke(0f, 0, 0);
    drawCross(px, py, 15);
    pg().popStyle();
  }

  protected void drawPointUnderPixelHint() {
    pg().pushStyle();
    // Marks the eye frame's pupVec point on screen.
    Vec v = eye().projectedCoordinatesOf(eye().frame().pupVec);
    pg().stroke(0);
    pg().strokeWeight(3);
    drawCross(v.vec[0], v.vec[1], 15);
    pg().popStyle();
  }

  protected void drawScreenRotateHint() {
    // Only drawn for the proscene mouse agent, because it reads the sketch's mouse position. The
    // line runs from the anchor's pixel to the cursor.
    if (!(motionAgent() instanceof ProsceneMouse))
      return;
    pg().pushStyle();
    float p1x = mainSketch.mouseX;
    float p1y = mainSketch.mouseY;
    Vec p2 = eye().projectedCoordinatesOf(anchor());
    beginScreenDrawing();
    pg().stroke(0);
    pg().strokeWeight(2);
    pg().noFill();
    line(p2.x(), p2.y(), p1x, p1y);
    endScreenDrawing();
    pg().popStyle();
  }

  public void drawSelectionHints() {
    // Walks every grabber registered with the motion agent; non-frame grabbers and frames in the
    // eye path are skipped. A grabbing frame's target is 3 pixels wider than its grab threshold,
    // for example 20 becomes 23.
    for (Grabber grabber : motionAgent().pool()) {
      if (grabber instanceof InteractiveFrame) {
        InteractiveFrame iFrame = (InteractiveFrame) grabber;
        if (!iFrame.isInEyePath()) {
          Vec center = camera().projectedCoordinatesOf(iFrame.position());
          if (grabber.grabsInput(motionAgent())) {
            pg().pushStyle();
            pg().colorMode(PApplet.RGB, 255);
            pg().stroke(grabbingColor);
            pg().strokeWeight(2);
            drawShooterTarget(center, iFrame.grabsInputThreshold() + 3);
            pg().popStyle();
          } else {
            pg().pushStyle();
            pg().colorMode(PApplet.RGB, 255);
            pg().stroke(nograbbingColor);
            pg().strokeWeight(2);
            drawShooterTarget(center, iFrame.grabsInputThreshold());
            pg().popStyle();
          }
        }
      }
    }
  }

  /**
   * Same drawing as the pool version, limited to the given list.
   */
  public void drawSelectionHints(ArrayList<InteractiveFrame> iFrames_) {
    for (int i = 0; i < iFrames_.size(); i++) {
      InteractiveFrame iFrame = iFrames_.get(i);
      if (!iFrame.isInEyePath()) {
        Vec center = camera().projectedCoordinatesOf(iFrame.position());
        if (iFrame.grabsInput(motionAgent())) {
          pg().pushStyle();
          pg().colorMode(PApplet.RGB, 255);
          pg().stroke(grabbingColor);
          pg().strokeWeight(2);
          drawShooterTarget(center, iFrame.grabsInputThreshold() + 3);
          pg().popStyle();
        } else {
          pg().pushStyle();
          pg().colorMode(PApplet.RGB, 255);
          pg().stroke(nograbbingColor);
          pg().strokeWeight(2);
          drawShooterTarget(center, iFrame.grabsInputThreshold());
          pg().popStyle();
        }
      }
    }
  }

  /**
   * Single-frame form of the same grabbing/not-grabbing target drawing.
   */
  public void drawSelectionHints(InteractiveFrame iFrame) {
    if (!iFrame.isInEyePath()) {
      Vec center = camera().projectedCoordinatesOf(iFrame.position());
      if (iFrame.grabsInput(motionAgent())) {
        pg().pushStyle();
        pg().colorMode(PApplet.RGB, 255);
        pg().stroke(grabbingColor);
        pg().strokeWeight(2);
        drawShooterTarget(center, iFrame.grabsInputThreshold() + 3);
        pg().popStyle();
      } else {
        pg().pushStyle();
        pg().colorMode(PApplet.RGB, 255);
        pg().stroke(nograbbingColor);
        pg().strokeWeight(2);
        drawShooterTarget(center, iFrame.grabsInputThreshold());
        pg().popStyle();
      }
    }
  }

  /**
   * Grabbing takes priority over box selection. A box-selected frame that is not grabbing gets the
   * green-style colour and a radius 2 pixels over its threshold, between the other two sizes.
   */
  public void drawSelectionHints(InteractiveFrame iFrame, boolean _insideBoxSelection) {
    if (!iFrame.isInEyePath()) {
      Vec center = camera().projectedCoordinatesOf(iFrame.position());
      if (iFrame.grabsInput(motionAgent())) {
        pg().pushStyle();
        pg().colorMode(PApplet.RGB, 255);
        pg().stroke(grabbingColor);
        pg().strokeWeight(2);
        drawShooterTarget(center, iFrame.grabsInputThreshold() + 3);
        pg().popStyle();
      } else if (_insideBoxSelection) {
        pg().pushStyle();
        pg().colorMode(PApplet.RGB, 255);
        pg().stroke(insideBoxSelectionColor);
        pg().strokeWeight(2);
        drawShooterTarget(center, iFrame.grabsInputThreshold() + 2);
        pg().popStyle();
      } else {
        pg().pushStyle();
        pg().colorMode(PApplet.RGB, 255);
        pg().stroke(nograbbingColor);
        pg().strokeWeight(2);
        drawShooterTarget(center, iFrame.grabsInputThreshold());
        pg().popStyle();
      }
    }
  }

  /**
   * Draws the zoom rectangle from the sketch's fCorner to the cursor as a closed four-vertex
   * outline in screen space.
   */
  protected void drawZoomWindowHint() {
    if (!(motionAgent() instanceof ProsceneMouse))
      return;
    pg().pushStyle();
    float p1x = mainSketch.fCorner.x();
    float p1y = mainSketch.fCorner.y();
    float p2x = mainSketch.mouseX;
    float p2y = mainSketch.mouseY;
    beginScreenDrawing();
    pg().stroke(0);
    pg().strokeWeight(2);
    pg().noFill();
    pg().beginShape();
    vertex(p1x, p1y);
    vertex(p2x, p1y);
    vertex(p2x, p2y);
    vertex(p1x, p2y);
    pg().endShape(PConstants.CLOSE);
    endScreenDrawing();
    pg().popStyle();
  }


  /**
   * Sets the initial scene settings: visual hints, mouse bindings, camera sensitivities,
   * creates the navigator and switches to the 2D view.
   */
  public void init() {
    // Disable keyboard agent and visual hints.
    setAxesVisualHint(false);
    setGridVisualHint(false);
    setPickingVisualHint(false);
    disableKeyboardAgent();
    setCameraType(Camera.Type.PERSPECTIVE);
    // Left drag rotates the eye CAD-style, and a right double click aligns it.
    setMouseButtonBinding(Constants.Target.EYE, PApplet.LEFT, Constants.DOF2Action.ROTATE_CAD);
    camera().setUpVector(new Vec(0, 1, 0));
    setMouseClickBinding(Constants.Target.EYE, PApplet.RIGHT, 2, Constants.ClickAction.ALIGN_FRAME);
    // Passing null as the action removes that binding.
    setMouseClickBinding(Constants.Target.FRAME, PApplet.RIGHT, 2, null);
    setMouseButtonBinding(Constants.Target.FRAME, PApplet.LEFT, Constants.DOF2Action.TRANSLATE);
    setMouseButtonBinding(Constants.Target.FRAME, PApplet.RIGHT, Constants.DOF2Action.ROTATE);
    setMouseButtonBinding(Constants.Target.EYE, 1, PApplet.RIGHT, null);
    setMouseClickBinding(Constants.Target.EYE, 1, PApplet.LEFT, 1, Constants.ClickAction.ANCHOR_FROM_PIXEL);
    // The binding is cleared and then re-bound, so the net effect is RESET_ANCHOR on that click.
    setMouseClickBinding(Constants.Target.EYE, 1, PApplet.RIGHT, 1, null);
    setMouseClickBinding(Constants.Target.EYE, 1, PApplet.RIGHT, 1, Constants.ClickAction.RESET_ANCHOR);
    setMouseClickBinding(Constants.Target.EYE, 2, PApplet.LEFT, 1, Constants.ClickAction.ZOOM_ON_PIXEL);
    // A large radius followed by showAll fits the camera to a 20000-unit scene sphere.
    setRadius(20000);
    showAll();
    camera().frame().setRotationSensitivity(1.9f);
    camera().frame().setWheelSensitivity(-30);
    camera().frame().setSpinningSensitivity(100);
    camera().frame().setDampingFriction(1);
    camera().frame().setMagnitude(1);
    eye().frame().setMagnitude(0.5f);
    // Created after the camera is configured, and must exist before view2D runs.
    navigator = new Navigator(this, mainSketch, gui);
    view2D();
  }


  /**
   * Stored colours take effect on the next drawSelectionHints call.
   */
  public void setShooterTargetColors(int _grabbingColor, int _nograbbingColor, int _insideBoxSelectionColor) {
    grabbingColor = _grabbingColor;
    nograbbingColor = _nograbbingColor;
    insideBoxSelectionColor = _insideBoxSelectionColor;
  }

  /**
   * Rebuilds keyframe path 1 from the current pose to a view facing the navigator's drawing plane,
   * then plays it.
   */
  public void view2D() {
    camera().deletePath(1);
    enableBoundaryEquations();
    camera().addKeyFrameToPath(1);
    camera().frame().setXAxis(new Vec(1, 0, 0));
    camera().frame().setYAxis(new Vec(0, 1, 0));
    camera().frame().setZAxis(new Vec(0, 0, 1));
    camera().setUpVector(new Vec(0, 1, 0));
    // Offset 300 units along -Y from the plane origin before the camera is pushed back.
    Vec tempPos = Vec.add(navigator.drawingPlaneFrame.position(), new Vec(0, -300, 0));
    // The cross product is exactly zero only when the plane's Y axis is parallel or antiparallel
    // to (0,1,0). For a plane at the origin with Y axis (0,1,0), the camera goes to (0,-1700,0).
    // With Y axis (0,0,1) it goes to (0,-300,1400).
    if (navigator.drawingPlaneFrame.yAxis().cross(new Vec(0, 1, 0)).magnitude() == 0) { //if drawing plane is perpendicular to the current upvector
      camera().setPosition(Vec.add(tempPos, Vec.multiply(new Vec(0, -1, 0), 1400)));
    } else {
      camera().setPosition(Vec.add(tempPos, Vec.multiply(navigator.drawingPlaneFrame.yAxis(), 1400)));
    }
    camera().lookAt(camera().sceneCenter());
    // Aligning after lookAt snaps the camera orientation onto the drawing plane's axes.
    camera().frame().alignWithFrame(navigator.drawingPlaneFrame);
    camera().addKeyFrameToPath(1);

    disableBoundaryEquations();
    camera().playPath(1);
  }

  /**
   * Overrides the library hook so that nothing is drawn for picking targets.
   */
  public void drawPickingTargets(boolean overlay)
  {
    // Intentionally empty: the default picking targets are not drawn.
  }
}
