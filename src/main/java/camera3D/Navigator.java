/*
 * Keeps a small interactive box pinned near the top-right of the screen whose rotation, measured
 * in the camera frame, sets the orientation of a drawing plane frame. A grid handle attached to
 * that plane is held to one sliding axis. Each draw re-places and renders the box, then copies its
 * rotation onto the plane and moves the plane along its own y axis by the change in the slider
 * value. The plane can also be fitted through three points taken from selected particles, or
 * rebuilt. The reset methods replace iFrame, drawingPlaneFrame and gridHandle, so references held
 * by callers go stale after a reset.
 */
package camera3D;

import solnoRel.GUI;

import geometry.Vector3D;

import java.util.ArrayList;

import physics.Particle;
import physics.ParticleSystem;

import processing.core.PConstants;

import remixlab.dandelion.constraint.AxisPlaneConstraint;
import remixlab.dandelion.constraint.LocalConstraint;
import remixlab.dandelion.constraint.WorldConstraint;
import remixlab.dandelion.core.Frame;
import remixlab.dandelion.core.InteractiveFrame;
import remixlab.dandelion.geom.Mat;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;

import sketch.MainSketch;

public class Navigator {
  MyScene scene;
  public InteractiveFrame iFrame;
  public Frame drawingPlaneFrame;
  public Quat drawingPlaneAxis;
  public Frame resetFrame;

  public float w;
  public float h;
  public float d;
  public int color;
  GUI gui;

  public InteractiveFrame gridHandle;
  private WorldConstraint planeConstraint;

  private LocalConstraint constraint2d;
  private WorldConstraint lineConstraint;
  boolean once = false;

  public int screenX, screenY;
  float screenZ;
  /**
   * Side length of the box in screen pixels, turned into scene units in parameteriseNavigator.
   */
  float boxLength = 47;
  float boxLengthRatio;

  MainSketch mainSketch;

  /**
   * Last slider value already applied to the plane, so each call moves the plane only by the
   * difference.
   */
  private float oldTranslation;

  public Vec slide = new Vec();
  public Vec tranSlide = new Vec();

  /**
   * Translation of the box is forbidden, so input can only rotate it. Box and plane start with the
   * same quarter turn about the plane's x axis.
   */
  public Navigator(MyScene sceneIn, MainSketch mainSketchIn, GUI guiIn) {
    scene = sceneIn;
    gui = guiIn;
    mainSketch = mainSketchIn;

    iFrame = new InteractiveFrame(scene);
    iFrame.setReferenceFrame(scene.camera().frame());
    iFrame.setMagnitude(1.05f);
    iFrame.setSpinningSensitivity(100.0f);
    screenX = scene.pg().width - 115;
    screenY = 85;
    screenZ = 0.1f;

    constraint2d = new LocalConstraint();
    constraint2d.setTranslationConstraintType(AxisPlaneConstraint.Type.FORBIDDEN);
    iFrame.setConstraint(constraint2d);
    setColor(200);

    // Set drawing plane
    drawingPlaneAxis = new Quat(0, 0, 0, 1);
    drawingPlaneFrame = new Frame(scene, new Vec(0, 0, 0), drawingPlaneAxis);

    Quat q = new Quat();
    q.fromAxisAngle(drawingPlaneFrame.xAxis(), PConstants.HALF_PI);
    iFrame.rotate(q);
    drawingPlaneFrame.setRotation(q);

    gridHandle = new InteractiveFrame(scene);
    gridHandle.setReferenceFrame(drawingPlaneFrame);
    gridHandle.setRotationSensitivity(100);
    // The second call overrides the first, so the handle ends with rotation sensitivity 0.
    gridHandle.setRotationSensitivity(0);
    gridHandle.setPosition(600, 600, 0);

    lineConstraint = new WorldConstraint();
    // oldTranslation is still 0 here, so the slide is zero and this call only syncs the rotation
    // and sets the handle's line constraint.
    tranformDrawingPlaneFrame(0);

    // set default scene interaction
    scene.motionAgent().setDefaultGrabber(scene.eye().frame());
  }

  /**
   * drawingPlanetranslation is the absolute slider value, not a delta.
   */
  public void draw(boolean drawAxis, float drawingPlanetranslation) {
    parameteriseNavigator();

    scene.pg().pushStyle();
    scene.pg().strokeWeight(1);
    scene.pg().stroke(0);

    // i. No ortho camera
    scene.pushModelView();
    scene.camera().frame().applyTransformation(); // fit for camera

    // ii. 2d scaled-camera ortho camera
    scene.pushModelView();
    // The second transform is applied inside the camera one because iFrame's reference frame is
    // the camera frame. Both pops below are needed to restore the matrix stack.
    iFrame.applyTransformation(); // fit for iFrame

    scene.pg().noLights();
    // The fill is darker while the motion agent is grabbed by the box.
    if (iFrame.grabsInput(scene.motionAgent())) {
      scene.pg().fill(200, 200, 200);
    } else {
      scene.pg().fill(220, 220, 220);
    }

    scene.pg().box(boxLengthRatio);
    scene.popModelView();
    scene.popModelView();
    scene.pg().popStyle();

    tranformDrawingPlaneFrame(drawingPlanetranslation);
  }

  public void setSize() {
    w = 80f;
    h = 80f;
    d = 80f;
  }

  public void setSize(float myW, float myH, float myD) {
    w = myW;
    h = myH;
    d = myD;
  }

  public int getColor() {
    return color;
  }

  public void setColor() {
    color = scene.pg().color(100, 100, 100);
  }

  public void setColor(int myC) {
    color = myC;
  }

  public Vec getPosition() {
    return iFrame.position();
  }

  public void setPosition() {
    // parameteriseNavigator overwrites this position on every draw.
    iFrame.setPosition(new Vec(1200, 50, 0));
  }

  public void setPosition(Vec pos) {
    iFrame.setPosition(pos);
  }

  public Quat getOrientation() {
    return (Quat) iFrame.orientation();
  }

  public Mat getRotationMatrix() {
    Quat rot = (Quat) iFrame.rotation();
    return rot.matrix();
  }

  /**
   * The normal is the plane's y axis, the same axis the slider moves the plane along.
   */
  public Vec getDrawingPlaneNormal() {
    return drawingPlaneFrame.yAxis();
  }

  /**
   * Turns the box so that its y axis points from its current position toward v.
   */
  public void setOrientation(Vec v) {
    Vec to = Vec.subtract(v, iFrame.position());
    iFrame.setOrientation(new Quat(new Vec(0, 1, 0), to));
  }

  /**
   * Re-reads the width on every call, so the box follows window resizes. For example, a width of
   * 1280 gives screenX 1165. The z value 0.1 is a depth close to the near plane.
   */
  public void parameteriseNavigator() {
    screenX = scene.pg().width - 115;
    screenY = 85;
    iFrame.setPosition(scene.camera().unprojectedCoordinatesOf(new Vec(screenX, screenY, screenZ)));

    // Scales by the pixel-to-scene ratio at the box's depth, so the box stays 47 pixels wide on
    // screen.
    boxLengthRatio = boxLength * scene.camera().pixelSceneRatio(iFrame.position());
  }

  public void tranformDrawingPlaneFrame(float translation) {
    // Example: with oldTranslation 0 and a translation of 5, slide is (0,-5,0), which moves the
    // plane 5 units against its local y axis. A second call with 5 gives a zero slide and no move.
    slide = new Vec(0, oldTranslation - translation, 0);
    boolean changed = slide.y() != 0;

    // Converts the local slide into world coordinates, then into the parent's coordinates when a
    // parent exists.
    tranSlide = drawingPlaneFrame.inverseTransformOf(slide);
    if (drawingPlaneFrame.referenceFrame() != null)
      tranSlide = drawingPlaneFrame.referenceFrame().transformOf(tranSlide);

    if (changed) {
      oldTranslation = translation;
      drawingPlaneFrame.translate(tranSlide);
    }
    // Runs on every call, so the box's rotation always drives the plane's orientation.
    drawingPlaneFrame.setRotation(iFrame.rotation());

    constraint2d.translationConstraintType();
    // Limits the handle to the in-plane direction of -x plus z. This is recomputed because the
    // plane's axes change with its rotation.
    lineConstraint.setTranslationConstraint(AxisPlaneConstraint.Type.AXIS,
        Vec.add(Vec.multiply(drawingPlaneFrame.xAxis(), -1), drawingPlaneFrame.zAxis()));
    gridHandle.setConstraint(lineConstraint);
  }

  /**
   * Acts only on two selected particles plus an intersection point, or on three selected particles
   * and no intersection point. Any other case leaves the selection and the plane unchanged.
   */
  public void setDrawingPlane3Points(ParticleSystem particleSystem, Vector3D pIntersect) {
    ArrayList<Vector3D> points = new ArrayList<Vector3D>();

    // 2 particles and intersection point
    if (particleSystem.selectedParticles.size() == 2 & pIntersect != null) {
      Particle p0 = (Particle) particleSystem.selectedParticles.get(0);
      Particle p1 = (Particle) particleSystem.selectedParticles.get(1);

      points.add(p0.position);
      points.add(p1.position);
      points.add(pIntersect);
      // 3 particles
    } else if (particleSystem.selectedParticles.size() == 3 & pIntersect == null) {
      Particle p0 = (Particle) particleSystem.selectedParticles.get(0);
      Particle p1 = (Particle) particleSystem.selectedParticles.get(1);
      Particle p2 = (Particle) particleSystem.selectedParticles.get(2);

      points.add(p0.position);
      points.add(p1.position);
      points.add(p2.position);
    }
    if (points.size() == 3) {
      particleSystem.selectedParticles.clear();
      particleSystem.selectedParticleCounter = 0;

      Vector3D v1 = points.get(0).subtractFrom(points.get(1));
      Vector3D v2 = points.get(1).subtractFrom(points.get(2));

      v1.normalize();
      v2.normalize();

      // The cross product of the two edge directions gives the plane's normal.
      Vector3D vNormal = v1.cross(v2);
      vNormal.normalize();

      Vector3D drawingPlaneOrig = Vector3D.getMassCentroid(points);

      // Resets first, so the rotation below starts from an identity frame whose y axis is then
      // turned onto the normal.
      resetDrawingPlane();

      Quat q = new Quat();
      q.fromTo(drawingPlaneFrame.yAxis(), vNormal.toVec());
      // The rotation is applied to iFrame as well, because each draw copies iFrame's rotation onto
      // the plane.
      iFrame.rotate(q);
      drawingPlaneFrame.setRotation(q);

      drawingPlaneFrame.setPosition(drawingPlaneOrig.toVec());
      // A slider value of 0 matches oldTranslation 0, so the next draw does not shift the plane
      // off the centroid.
      gui.getSlider("translate_drawing_plane").setValue(0f);
    }
  }

  /**
   * Rebuilds the frames with an identity orientation and without the constructor's quarter turn.
   * The default grabber is set to iFrame for a moment, then handed back to the eye frame at the
   * end.
   */
  public void resetDrawingPlane() {
    iFrame = new InteractiveFrame(scene);
    iFrame.setReferenceFrame(scene.camera().frame());
    LocalConstraint constraint = new LocalConstraint();
    constraint.translationConstraintType();
    constraint.setTranslationConstraintType(AxisPlaneConstraint.Type.FORBIDDEN);
    iFrame.setConstraint(constraint);
    scene.motionAgent().setDefaultGrabber(iFrame);
    drawingPlaneAxis = new Quat(0, 0, 0, 1);
    drawingPlaneFrame = new Frame(scene, new Vec(0, 0, 0), drawingPlaneAxis);
    gridHandle = new InteractiveFrame(scene);
    gridHandle.setReferenceFrame(drawingPlaneFrame);
    gridHandle.setRotationSensitivity(100);
    gridHandle.setRotationSensitivity(0);
    gridHandle.setPosition(600, 600, 0);
    lineConstraint = new WorldConstraint();
    once = false;
    oldTranslation = 0;
    gui.getSlider("translate_drawing_plane").setValue(0f);
    tranformDrawingPlaneFrame(0);
    scene.motionAgent().setDefaultGrabber(scene.eye().frame());
  }

  /**
   * Restores the constructor's tilted starting plane, but with magnitude 1 and no spinning
   * sensitivity set. The handle gets its line constraint at the next tranformDrawingPlaneFrame
   * call, normally from draw.
   */
  public void resetDrawingPlaneToDefault() {
    iFrame = new InteractiveFrame(scene);
    iFrame.setReferenceFrame(scene.camera().frame());
    iFrame.setMagnitude(1);
    constraint2d = new LocalConstraint();
    constraint2d.setTranslationConstraintType(AxisPlaneConstraint.Type.FORBIDDEN);
    iFrame.setConstraint(constraint2d);
    setColor(200);

    // Set drawing plane
    drawingPlaneAxis = new Quat(0, 0, 0, 1);
    drawingPlaneFrame = new Frame(scene, new Vec(0, 0, 0), drawingPlaneAxis);

    Quat q = new Quat();
    q.fromAxisAngle(drawingPlaneFrame.xAxis(), PConstants.HALF_PI);
    iFrame.rotate(q);
    drawingPlaneFrame.setRotation(q);

    gridHandle = new InteractiveFrame(scene);
    gridHandle.setReferenceFrame(drawingPlaneFrame);
    gridHandle.setRotationSensitivity(100);
    gridHandle.setRotationSensitivity(0);
    gridHandle.setPosition(600, 600, 0);

    lineConstraint = new WorldConstraint();
    once = false;
    oldTranslation = 0;
    gui.getSlider("translate_drawing_plane").setValue(0f);
    scene.motionAgent().setDefaultGrabber(scene.eye().frame());
  }
}
