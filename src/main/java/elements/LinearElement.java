package elements;

import Jama.Matrix;

import camera3D.MouseGrabberLinEl;
import camera3D.MouseGrabberLinElEdof;
import camera3D.MyScene;

import solnoRel.GUI;

import geometry.Intersection;
import geometry.Vector3D;

import integrators.Integrator;

import physics.Particle;
import physics.ParticleSystem;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;

import remixlab.dandelion.geom.Point;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;

// This class handles linear elastic elements connecting particles
public class LinearElement implements Element {
  // particles attached to the element
  Particle a, b; 
  // cross-sectional area
  float area, invArea; 
  // sectional radius
  float secRadius;
  /**
   * Axial force vector applied to end a; b gets its negative.
   */
  Vector3D axialForce;
  /**
   * Scalar magnitude of the axial force, also read by the stress methods.
   */
  float axialForceConst;
  // initial stress
  float preStress;
  // internal bending moments
  public float bendingMomentXX [], bendingMomentYY[];  
  // element color
  public int color; 
  /**
   * Damping coefficient for relative end velocity.
   */
  float damping; 
  // axial damping force
  Vector3D dampingForce; 
  // material density
  float density; 
  // elastic modulus
  float E; 
  // shear modulus
  float G; 
  // torsion constant
  float J; 
  // rotational constraints on both ends
  public int eDof0[] = new int[3], eDof1[] = new int[3];
  
  // radius of the end degree of freedom markers
  public float eDofCenterDist = 8.0f;
  // current end orientation - x
  public Vector3D [] endCurrentOrientationX = new Vector3D[2];
  // current end orientation - y
  public Vector3D [] endCurrentOrientationY = new Vector3D[2];
  // initial orientation - of end - x direction
  public Vector3D [] endRestOrientationX = new Vector3D[2];
  // initial orientation - of end - y direction
  public Vector3D [] endRestOrientationY = new Vector3D[2];
  // initial orientation - of end - z direction
  public Vector3D [] endRestOrientationZ = new Vector3D[2];
  // midpoint of the edge
  Vector3D mid;
  // shear force plot points on both ends - x direction
  public Vector3D [] shearPlotPointsX = new Vector3D[2];
  // shear force plot points on both ends - y direction
  public Vector3D [] shearPlotPointsY = new Vector3D[2];
  // bending moment plot points on both ends - x direction
  public Vector3D [] momentPlotPointsX = new Vector3D[2];
  // bending moment plot points on both ends - y direction
  public Vector3D [] momentPlotPointsY = new Vector3D[2];
  // Global X axis
  Vector3D globalx = new Vector3D(1.0f,0.0f,0.0f);
  // Global Y axis
  Vector3D globaly = new Vector3D(0.0f,1.0f,0.0f);
  // Global Z axis
  Vector3D globalz = new Vector3D(0.0f,0.0f,1.0f);
  // local X, Y, Z axis
  public Vector3D localx, localy, localz; 
  
  // end rotations for beam stiffness calculations
  public float endRotDeformationX [], endRotDeformationY[];
  // Shear force at the end of the element
  public float [] EndShearForceX, EndShearForceY;
  
  public float fictitiousMassFactor;

  // include second order terms and non linearities into the computations ?
  boolean geometricStiffness; 
  // main handle to the gui
  public GUI gui; 
  // gui grabber
  public MouseGrabberLinEl mouseGrabber;
  // gui grabber for the edofs
  public MouseGrabberLinElEdof mouseGrabberEDof0, mouseGrabberEDof1;
  
  /**
   * Exactly one of these is true after setType for the four known type strings.
   */
  public boolean isActuator, isBar, isBeam, isCable;
  
  // Second moment of Area in x and y ( Assumed Ixx = Iyy for all calculations)
  public float Ixx = 5.0f, Iyy = 5.0f;

  // total element mass - also attached to the nodes
  public float mass;
  // element status
  boolean on;
  // orientation matrix
  public Matrix orientationMatrix;
  /**
   * Chord b − a, its rest copy and its unit vector.
   */
  public Vector3D orientationVector, originalOrientationVector, orientationVectorU;
  // initial rest length of the element
  public float originalRestLength;
  /**
   * Square of originalRestLength.
   */
  public float originalRestLengthSq;
  // main handle to the parent p5 sketch
  protected PApplet parent; 
  // main handle to the particleSystem
  ParticleSystem particleSystem;
  // property assigned to the element
  public int property;
  /**
   * Quaternion with w = 1 and zero vector part, i.e. no rotation.
   */
  Quat identityRotation;
  // target rest length of the element - relevant for cables and actuators
  public float restLength;
  /**
   * Square of restLength, used by the squared-length strain.
   */
  public float restLengthSq;
  // rest orientation of the element
  public Vector3D restOrientationVector;
  // Rotatational inertia for the element
  public float rotationalInertia = 0, rotationalInertiaZZ = 0;
  /**
   * Diagonal 3×3 inertia of the element in local axes.
   */
  public Matrix rotInertiaMatrix = new Matrix(3,3);
  // main handle to the 3d simulation scene
  MyScene scene;
  // shear force for the element
  public Vector3D shearForce;
  // axial stiffness for the element
  public float stiffness;
  // stress in the element
  public float stress;
  // torsion - about local Z axis
  public float torsion;
  // Final axial force acting on the element
  Vector3D totAxialForce;
  // type of element - beam, bar, cable, actuator
  public String type;
  /**
   * End-velocity difference, b minus a.
   */
  private Vector3D diffVel;
  /**
   * Rate of length change used by the axial damping.
   */
  private float dampingForceConst;
  // current length of the element
  public float currentLength;
  /**
   * Square of the current length.
   */
  public float currentLengthSq;
  // strain measure based on squared lengths
  public float currentDiffLengthSq;
  /**
   * Not assigned in this class.
   */
  public float currentDiffLength;
  /**
   * Strain measured against the original rest length instead of the current target.
   */
  public float currentDiffLengthOrigSq;
  // Is this element included in the current selection ?
  public boolean insideBoxSelection;

  // inverse of rest length
  private float invRestLength;
  /**
   * Cached reciprocals, refreshed by setRestLength and setOriginalRestLength; all require a
   * nonzero length.
   */
  private float invRestLengthSq;
  private float invRestLengthx2;
  private float invRestLengthSqx2;
  private float invCurrentLength;
  private float invCurrentLengthSq;
  private float invOriginalRestLength;
  private float invOriginalRestLengthSq;
  private float invOriginalRestLengthSqx2;

  
  // Simple linear element with given stiffness parameters
  public LinearElement(Particle A, Particle B, float E, float Area, float d, float L0, float T0) {
    // Axial stiffness k = E·A/L0.
    stiffness = E * Area / L0;
    damping = d;
    restLength = L0;
    preStress = T0;
    area = Area;
    invArea = 1.0f / Area;
    this.E = E;
    a = A;
    b = B;


    on = true;
    geometricStiffness = true;
  }
  
  // Linear Element - Bar/Beam/Cable - Connected to Particles
  public LinearElement(ParticleSystem particleSystem, Particle A, Particle B, float E, float G, float secRadius, float density, float fictitiousMassFactor, float damping, float L0, float T0, PApplet parent, GUI gui, String elementType) {
    this.on = true;
    this.type = elementType;
    this.a = A;
    // Attachment counts are read by setMechanicalProperties, so they are incremented first.
    this.a.nElementsAttached++;
    this.b = B;
    this.b.nElementsAttached++;
    this.parent = parent;
    this.particleSystem = particleSystem;
    this.density = density;

    // A zero L0 makes all these reciprocals infinite.
    this. restLength = L0;
    invRestLength = 1.0f / this.restLength;
    invRestLengthx2 = 1.0f / (2.0f * this.restLength);
    restLengthSq = PApplet.sq(this.restLength);
    invRestLengthSq = 1.0f / restLengthSq;
    invRestLengthSqx2 = 1.0f / (2.0f * restLengthSq);
    
    // The original length is kept separately so a cable's target can be reset to it.
    originalRestLength = this.restLength;
    invOriginalRestLength = 1.0f / originalRestLength;
    originalRestLengthSq = PApplet.sq(originalRestLength);
    invOriginalRestLengthSq = 1.0f / originalRestLengthSq;
    invOriginalRestLengthSqx2 = 1.0f / (2.0f * originalRestLengthSq);

    currentLength = this.restLength;
    invCurrentLength = 1.0f / currentLength;
    invCurrentLengthSq = 1.0f / invCurrentLength;
    currentLengthSq = PApplet.sq(currentLength);
    invCurrentLengthSq = 1.0f / currentLengthSq;
    preStress = T0;
    geometricStiffness = true;
    this.E = E;
    this.G = G;
    this.damping = damping;
    this.secRadius = secRadius;
    identityRotation = new Quat(0, 0, 0, 1);
    orientationVector = new Vector3D();
    restOrientationVector = new Vector3D();
    // Must run first: setRestOrientation needs orientationVectorU, and the end frames must exist
    // before they are copied below.
    setOrientationVector();
    setRestOrientation(orientationVectorU);

    // Independent copies, so current frames can change without altering the rest frames.
    endCurrentOrientationX[0] = new Vector3D(endRestOrientationX[0].x(), endRestOrientationX[0].y(), endRestOrientationX[0].z());
    endCurrentOrientationX[1] = new Vector3D(endRestOrientationX[1].x(), endRestOrientationX[1].y(), endRestOrientationX[1].z());
    endCurrentOrientationY[0] = new Vector3D(endRestOrientationY[0].x(), endRestOrientationY[0].y(), endRestOrientationY[0].z());
    endCurrentOrientationY[1] = new Vector3D(endRestOrientationY[1].x(), endRestOrientationY[1].y(), endRestOrientationY[1].z());
    endRotDeformationX = new float[2];
    endRotDeformationY = new float[2];
    // Needs E, secRadius, density, lengths and both ends set. Every call adds mass and inertia to
    // the particles again.
    setMechanicalProperties();
    axialForce = new Vector3D();
    shearForce = new Vector3D();
    EndShearForceX = new float[2];
    EndShearForceY = new float[2];
    shearPlotPointsX[0] = new Vector3D(0, 0, 0);
    shearPlotPointsX[1] = new Vector3D(0, 0, 0);
    shearPlotPointsY[0] = new Vector3D(0, 0, 0);
    shearPlotPointsY[1] = new Vector3D(0, 0, 0);
    momentPlotPointsX[0] = new Vector3D(0, 0, 0);
    momentPlotPointsX[1] = new Vector3D(0, 0, 0);
    momentPlotPointsY[0] = new Vector3D(0, 0, 0);
    momentPlotPointsY[1] = new Vector3D(0, 0, 0);
    bendingMomentXX = new float[2];
    bendingMomentYY = new float[2];
    torsion = 0;
    // Uses the parameter gui, since this.gui is only assigned on the next line.
    scene = gui.mainScene;
    this.gui = gui;

    mouseGrabber = new MouseGrabberLinEl(scene, this, 6f);

    mouseGrabberEDof0 = new MouseGrabberLinElEdof(scene, this);
    // End markers respond only to spinning, not translation or rotation.
    mouseGrabberEDof0.setTranslationSensitivity(0.f);
    mouseGrabberEDof0.setRotationSensitivity(0.f);
    mouseGrabberEDof0.setSpinningSensitivity(100f);
    mouseGrabberEDof1 = new MouseGrabberLinElEdof(scene, this);
    mouseGrabberEDof1.setTranslationSensitivity(0.f);
    mouseGrabberEDof1.setRotationSensitivity(0.f);
    mouseGrabberEDof1.setSpinningSensitivity(100f);
    // Runs last because it reads the gui slider and uses parent for the color.
    setType(type);
  }

  // adds the mouse grabbers for Edof
  public void addEdofMouseGrabbers() {
    mouseGrabberEDof0.addInMouseGrabberPool();
    mouseGrabberEDof1.addInMouseGrabberPool();
  }
 
  // applies the force to both the particles of the edge and updates the angles of the edges
  @Override
  public final void apply() {
    if (on) {
      // --------------------------------------------------------------------------------------------------------------------------------------------------------
      // Update orientation and current length of the linear element
      // --------------------------------------------------------------------------------------------------------------------------------------------------------     
      setOrientationVector();
      computeDeformation();

      // --------------------------------------------------------------------------
      // Single Edge Representation to Nodal Force Representation
      if (currentLength > 1e-12 ) {
        // reset the current end orientations and end rotations
        endCurrentOrientationX[0].set(0, 0, 0);
        endCurrentOrientationX[1].set(0, 0, 0);
        endCurrentOrientationY[0].set(0, 0, 0);
        endCurrentOrientationY[1].set(0, 0, 0);
        endRotDeformationY[0] = 0;
        endRotDeformationY[1] = 0;
        endRotDeformationX[0] = 0;
        endRotDeformationX[1] = 0;

        // rotate the rest end orientations by each particle's rotation matrix
        for (int i = 0; i <= 2; i++) {
          for (int j = 0; j <= 2; j++) {
            endCurrentOrientationX[0].addToComponent(i, a.rotationMatrixf[i][j] * endRestOrientationX[0].getComponent(j));
            endCurrentOrientationX[1].addToComponent(i, b.rotationMatrixf[i][j] * endRestOrientationX[1].getComponent(j));
            endCurrentOrientationY[0].addToComponent(i, a.rotationMatrixf[i][j] * endRestOrientationY[0].getComponent(j));
            endCurrentOrientationY[1].addToComponent(i, b.rotationMatrixf[i][j] * endRestOrientationY[1].getComponent(j));
          }
        }


        //-- take case of different type of elements
        if (isBar || isCable || isActuator) {
          // Cables at zero or negative strain carry no force at all, including no damping.
          if (currentDiffLengthSq <= 0 && isCable) {
            // no compression forces in cable elements
            axialForce.set(0, 0, 0);
            axialForceConst = 0;
          } else {
            axialForceConst = stiffness * currentDiffLengthSq;
            axialForce = orientationVectorU.multiply(axialForceConst);
            diffVel = new Vector3D(b.getVelocity().x - a.getVelocity().x, b.getVelocity().y - a.getVelocity().y, b.getVelocity().z - a.getVelocity().z);
            // Relative velocity projected on the chord, i.e. the rate of change of length. Damping
            // is added along the unit axis.
            dampingForceConst = diffVel.dot(orientationVector) * invCurrentLength;
            dampingForce = orientationVectorU.multiply(dampingForceConst * damping);
            axialForce.add(dampingForce);
          }
          a.force().add(axialForce);
          // Equal and opposite nodal forces keep the element's net force zero.
          b.force().add(axialForce.multiply(-1.0f));

          Integrator integrator = particleSystem.integrator;

          // Stress is only evaluated while the stress plot is active and the integrator has zero
          // damping ratio; otherwise the stress field keeps its last value.
          if (gui.getDropdown("forces&deflection").isActive("stress")) {

            if (integrator.dampingRatio == 0) {


              // compute the axial stress of the element
              computeAxialStress();
            }
          }
        }

        if (isBeam) {

          //compute current orientation between the ends
          endRotDeformationX[0] = endCurrentOrientationY[0].dot(orientationVectorU) * invCurrentLength;
          endRotDeformationX[1] = endCurrentOrientationY[1].dot(orientationVectorU) * invCurrentLength;
          endRotDeformationY[0] = -endCurrentOrientationX[0].dot(orientationVectorU) * invCurrentLength;
          endRotDeformationY[1] = -endCurrentOrientationX[1].dot(orientationVectorU) * invCurrentLength;

          // Released ends contribute no rotation, so they add nothing to the bending strain or the
          // end moments computed next.
          if (eDof0[0] == 0) endRotDeformationX[0] = 0;
          if (eDof0[1] == 0) endRotDeformationY[0] = 0;
          if (eDof1[0] == 0) endRotDeformationX[1] = 0;
          if (eDof1[1] == 0) endRotDeformationY[1] = 0;

          // Bending adds to the axial strain: (4·sum of squared end rotations − 2·(θx0·θx1 +
          // θy0·θy1))·L0²·0.0166. With all four rotations 0.01 and L0 = 100: (0.0016 −
          // 0.0004)·10000·0.0166 ≈ 0.199.
          float esubb = (float) ((4.0 * (PApplet.sq(endRotDeformationX[0]) + PApplet.sq(endRotDeformationY[0]) + PApplet.sq(endRotDeformationX[1]) + PApplet.sq(endRotDeformationY[1])) - 2.0 * (endRotDeformationX[0] * endRotDeformationX[1] + endRotDeformationY[0] * endRotDeformationY[1])) * PApplet.sq(getRestLength()) * 0.0166f);
          axialForceConst = stiffness * (currentDiffLengthSq + esubb);
          axialForce = orientationVectorU.multiply(axialForceConst);
          // Damping force along the element axis
          diffVel = new Vector3D(b.getVelocity().x - a.getVelocity().x, b.getVelocity().y - a.getVelocity().y, b.getVelocity().z - a.getVelocity().z);
          dampingForceConst = diffVel.dot(orientationVector) * invCurrentLength;
          dampingForce = orientationVectorU.multiply(dampingForceConst * damping);
          // Combined Force
          axialForce.add(dampingForce);

          // compute bending moments for FEM BEAM stiffness 
          bendingMomentXX[0] =  (float) (E * Ixx * invRestLength * (4.0 * (endRotDeformationX[0] ) + 2.0 * (endRotDeformationX[1] )));
          bendingMomentXX[1] =  (float) (E * Ixx * invRestLength * (4.0 * (endRotDeformationX[1] ) + 2.0 * (endRotDeformationX[0] )));

          bendingMomentYY[0] =  (float) (E * Iyy * invRestLength * (4.0 * (endRotDeformationY[0] ) + 2.0 * (endRotDeformationY[1] )));
          bendingMomentYY[1] =  (float) (E * Iyy * invRestLength * (4.0 * (endRotDeformationY[1] ) + 2.0 * (endRotDeformationY[0] )));

          // no bending moments at released ends
          bendingMomentXX[0] *= eDof0[0];
          bendingMomentXX[1] *= eDof1[0];
          bendingMomentYY[0] *= eDof0[1];
          bendingMomentYY[1] *= eDof1[1];
          float phi = 0;

          // Twist angle is the antisymmetric cross-dot of the two end frames, halved. It is zero
          // when both frames are still aligned.
          phi = ((endCurrentOrientationX[0]).dot(endCurrentOrientationY[1]) - (endCurrentOrientationX[1]).dot(endCurrentOrientationY[0])) * 0.5f;
          torsion = G * J * phi * invRestLength;



          // Torsion is carried only if both ends hold the twist; releasing either end zeroes it.
          torsion *= eDof0[2];
          torsion *= eDof1[2];

          // Update the forces on the particles
          for (int i = 0; i <= 2; i++) {
            // Axial force plus moment couples along the end axes. b receives exactly the negative,
            // so the net force on the element is zero.
            float temp = axialForce.getComponent(i) + bendingMomentXX[0] * endCurrentOrientationY[0].getComponent(i) + bendingMomentXX[1] * endCurrentOrientationY[1].getComponent(i) - bendingMomentYY[0] * endCurrentOrientationX[0].getComponent(i) - bendingMomentYY[1] * endCurrentOrientationX[1].getComponent(i);
            a.force().addToComponent(i, temp);
            b.force().addToComponent(i, -temp);
          }

          
          // update moments on particles
          for (int i = 0; i <= 2; i++) {
            // Cyclic (i, j, k) = (0,1,2), (1,2,0), (2,0,1), so a_j·b_k − a_k·b_j is component i of
            // a cross product.
            int j = 0, k = 0;
            if (i == 0) {
              j = 1;
              k = 2;
            }
            if (i == 1) {
              j = 2;
              k = 0;
            }
            if (i == 2) {
              j = 0;
              k = 1;
            }

            float torsionContribution = torsion * ((endCurrentOrientationX[0].getComponent(j) * endCurrentOrientationY[1].getComponent(k)) - (endCurrentOrientationY[0].getComponent(j) * endCurrentOrientationX[1].getComponent(k)) - ( (endCurrentOrientationX[0].getComponent(k) * endCurrentOrientationY[1].getComponent(j)) - (endCurrentOrientationY[0].getComponent(k) * endCurrentOrientationX[1].getComponent(j))))* 0.5f;
 
            // no moments from this element at its released ends
            a.moment.addToComponent(i, eDof0[i] * ( -(bendingMomentXX[0] * (orientationVector.getComponent(k) * endCurrentOrientationY[0].getComponent(j) - orientationVector.getComponent(j) * endCurrentOrientationY[0].getComponent(k)) - bendingMomentYY[0] * (orientationVector.getComponent(k) * endCurrentOrientationX[0].getComponent(j) - orientationVector.getComponent(j) * endCurrentOrientationX[0].getComponent(k))) * invRestLength  +  torsionContribution));

            // Torsion enters with the opposite sign at b, so the twist moments on the two ends
            // balance.
            b.moment.addToComponent(i, eDof1[i] * ( -(bendingMomentXX[1] * (orientationVector.getComponent(k) * endCurrentOrientationY[1].getComponent(j) - orientationVector.getComponent(j) * endCurrentOrientationY[1].getComponent(k)) - bendingMomentYY[1] * (orientationVector.getComponent(k) * endCurrentOrientationX[1].getComponent(j) - orientationVector.getComponent(j) * endCurrentOrientationX[1].getComponent(k))) * invRestLength  -  torsionContribution));
          }
            

          // Bending moments times length
          bendingMomentXX[0] *= restLength;
          bendingMomentXX[1] *= restLength;
          bendingMomentYY[0] *= restLength;
          bendingMomentYY[1] *= restLength;

          // computed the average shear force
          EndShearForceX[0] = (bendingMomentXX[0] + bendingMomentXX[1]) * invRestLength;
          EndShearForceX[1] = -(bendingMomentXX[0] + bendingMomentXX[1]) * invRestLength;
          EndShearForceY[0] = (bendingMomentYY[0] + bendingMomentYY[1]) * invRestLength;
          EndShearForceY[1] = -(bendingMomentYY[0] + bendingMomentYY[1]) * invRestLength;

          Integrator integrator = this.particleSystem.integrator;

          if (gui.getDropdown("forces&deflection").isActive("stress")) {

            if (integrator.dampingRatio == 0) {

              if (gui.legend.showVonMises) {
                computeStressVonMises();
              } 
              else {

                // compute the axial stress of the element
                computeAxialStress();
              }
            }
          }
        }
      }
    }
  }
  
  // applies the axial forces and nodal stiffness for dynamic relaxation
  public final void applyDR() {
    if (this.on) {
      // Nothing is applied when neither end is free.
      if (!(this.a.isFree() || this.b.isFree() ))  {
        return;
      } else {
        float a2bX = this.b.position().x - this.a.position().x;
        float a2bY = this.b.position().y - this.a.position().y;
        float a2bZ = this.b.position().z - this.a.position().z;
        float a2bDistance = (float)Math.sqrt(a2bX * a2bX + a2bY * a2bY + a2bZ * a2bZ);
        // Coincident particles get a zero direction instead of dividing by zero.
        if (a2bDistance == 0.0f) {
          a2bX = 0.0f;
          a2bY = 0.0f;
          a2bZ = 0.0f;
        } else {
          a2bX /= a2bDistance;
          a2bY /= a2bDistance;
          a2bZ /= a2bDistance;
        }
        // Linear force T = T0 + k·(L − L0). With k = 10, L = 105, L0 = 100 and T0 = 2, T = 52.
        axialForceConst = this.preStress + this.stiffness * (a2bDistance - this.restLength);
        this.axialForce = new Vector3D(axialForceConst * a2bX, axialForceConst * a2bY, axialForceConst * a2bZ);
        // Damping acts on the full relative velocity, a minus b, not only its axial part.
        float Va2bX = this.a.getVelocity().x - this.b.getVelocity().x;
        float Va2bY = this.a.getVelocity().y - this.b.getVelocity().y;
        float Va2bZ = this.a.getVelocity().z - this.b.getVelocity().z;
        this.dampingForce = new Vector3D(Va2bX, Va2bY, Va2bZ);
        this.dampingForce.multiplyBy(-this.damping);
        this.axialForce.add(this.dampingForce);
        // Each end gets half the element stiffness; with geometric stiffness, T/L is added as
        // well.
        if (!this.geometricStiffness) {
          a.stiffness += 0.5f * this.stiffness;
          b.stiffness += 0.5f * this.stiffness;
        } else {
          a.stiffness += 0.5f * (axialForceConst / a2bDistance + this.stiffness);
          b.stiffness += 0.5f * (axialForceConst / a2bDistance + this.stiffness);
        }
        // Only free ends receive force; the stiffness above is added to both regardless.
        if (this.a.isFree()) {
          this.a.force().add(this.axialForce.x, this.axialForce.y, this.axialForce.z);
        }
        if (this.b.isFree()) {
          this.b.force().add(-this.axialForce.x, -this.axialForce.y, -this.axialForce.z);
        }
      }
    }
  }
  // Updates the current length of the element and strain energy terms
  public void computeDeformation() {
    setCurrentLengthSquared();
    // Strain from squared lengths, (L² − L0²)/(2·L0²), so no square root is needed. With L0 = 100
    // and L = 101: (10201 − 10000)/20000 ≈ 0.01005. It is negative when shortened.
    currentDiffLengthSq = (currentLengthSq - restLengthSq) * invRestLengthSqx2;
    currentDiffLengthOrigSq = (currentLengthSq - originalRestLengthSq) * invOriginalRestLengthSqx2;
  }

  // computes axial stress in the element 
  public float computeAxialStress() {
    // Reported stress is ten times force per area.
    stress = axialForceConst * invArea * 10;
    return stress;
  }

  // Computes von mises stress in the element
  public float computeStressVonMises() {
    // Equivalent stress sqrt(0.5·(σ² + 6τ²)), which equals sqrt(σ² + 3τ²). Axial and bending
    // stresses are summed as absolute values, as are shear and torsion τ = T·r/J. Only end-0
    // values are used.
    stress = PApplet.sqrt(0.5f * (PApplet.sq( Math.abs(axialForceConst * invArea) + Math.abs(bendingMomentXX[0] / Iyy * secRadius) + Math.abs(bendingMomentYY[0] / Ixx * secRadius)) + 6 * PApplet.sq(   Math.abs(EndShearForceX[0] * invArea) + Math.abs(EndShearForceY[0] * invArea) + Math.abs(torsion / J * secRadius))   ));

    stress *= 10;
    return stress;
  }

  // Computes the local element axis for plotting and visualization
  public void computeLocalAxis() {
    localz = orientationVectorU;

    // Crossing with global Y gives a zero vector when the axis is exactly parallel to it, so Z is
    // used then. The test is exact equality only.
    if (localz.dot(globaly) != -1.0f & localz.dot(globaly) != 1.0f) {
      localx = orientationVectorU.cross(new Vector3D(0.0f, 1.0f, 0.0f));
    } else {
      localx = globalz;
    }

    localx.normalize();
    // z × x completes a right-handed local frame.
    localy = localz.cross(localx);
  }
  
  // draws the linear element
  public void draw(boolean drawAxis, PGraphics canvas, int plotColor) {
    canvas.stroke(plotColor);

    // Grabber handling below still runs when an end is dead.
    if (!getOneEnd().dead && !getTheOtherEnd().dead)
      canvas.line(getOneEnd().position().x(), getOneEnd().position().y(), getOneEnd().position().z(), getTheOtherEnd()
        .position().x(), getTheOtherEnd().position().y(), getTheOtherEnd().position().z());
    
    if (gui.getDropdown("elements").getStateId() == "edof" & particleSystem.selectedElements.containsValue(this)) {

      // End markers are active only in "edof" mode for selected elements and are removed on every
      // other draw.
      addEdofMouseGrabbers();
      updateMouseGrabbersEdof(canvas);
    } else {
      removeEDofMouseGrabbers();
    }
  }

  // returns current length of the element
  public final float getCurrentLength() {
    // Computed fresh from positions; it does not read currentLength.
    return a.position().distanceTo(b.position());
  }

  // returns the damping constant of the element
  public final float getDamping() {
    return damping;
  }

  // returns the elastic modulii
  public final float getE() {
    return E;
  }
  
  // returns the edge mid point
  public final Vector3D getMidPoint() {
    Vector3D mid = new Vector3D();
    mid.setX((a.position().x() + b.position().x()) * 0.5f);
    mid.setY((a.position().y() + b.position().y()) * 0.5f);
    mid.setZ((a.position().z() + b.position().z()) * 0.5f);
    return mid;
  }

  // returns pointer to one end of a node
  public final Particle getOneEnd() {
    return a;
  }

  // gets rest length of the element
  public final float getRestLength() {
    return restLength;
  }

  // returns the section radius of the linear element
  public final float getSecRadius() {
    return secRadius;
  }

  // gets the stiffness of the element
  public final float getStiffness() {
    return stiffness;
  }

  // returns pointer to the other end of a node
  public final Particle getTheOtherEnd() {
    return b;
  }

  // returns true if the element is not computing and updating
  @Override
  public final boolean isOff() {
    return !on;
  }

  // returns true if the element is computing and upating its
  @Override
  public final boolean isOn() {
    return on;
  }

  // is the element selected by the mouse
  public boolean isSelected() {

    if (mouseGrabber.grabsInput(this.scene.motionAgent())) {

      return true;
    } else
      return false;
  }

  // checks whether the mouse ray intersects the element
  public boolean isSelected2() {

    // The style is pushed here and popped on both return paths.
    gui.mainCanvas.pushStyle();
    gui.mainCanvas.strokeWeight(8);
    gui.mainCanvas.fill(255, 0, 0);
    boolean intersect = false;

    // --- Temp point
    Vector3D pIntersect1 = new Vector3D();
    Vector3D pIntersect2 = new Vector3D();
    Vec dir = new Vec();
    Vec orig = new Vec();
    gui.mainScene.camera().convertClickToLine(new Point(parent.mouseX, parent.mouseY), orig, dir);
    // The mouse ray is the line through orig and orig + dir.
    intersect = Intersection.CalculateLineLineIntersection(Vector3D.toVector3D(orig), Vector3D.toVector3D(orig).addTo(Vector3D.toVector3D(dir)), a.position, b.position, pIntersect1, pIntersect2);
    if (intersect) {

      gui.mainCanvas.popStyle();
      return true;
    } else 
    gui.mainCanvas.popStyle();
    return false;
  }

  // remove the current end degrees of freedom grabbers
  public void removeEDofMouseGrabbers() {
    // Remove the grabber from the Grabber pool
    mouseGrabberEDof0.removeFromMouseGrabberPool();
    mouseGrabberEDof1.removeFromMouseGrabberPool();
  }

  // sets a particle as one end of the element
  public void setA(Particle p) {
    // The previously attached particle's count is left unchanged.
    a = p;
    a.nElementsAttached++;
  }

  // set a particle as the other end of the element
  public void setB(Particle p) {
    b = p;
    b.nElementsAttached++;
  }

  // set the default color of the element depending on its type
  public void setColor() {
    if (type.equals("beam")) {
      color = parent.color(0, 0, 0);
    } else if (type.equals("bar")) {
      color = parent.color(140, 140, 140);
    } else if (type.equals("cable")) {
      color = parent.color(0, 255, 255);
    } else if (type.equals("actuator")) {
      color = parent.color(139, 0, 139);
    }
  }

  // sets the color of an element
  public void setColor(float r, float g, float b) {
    color = parent.color(r, g, b);
  }

  // calculates and updates the current element length
  public void setCurrentLength() {
    currentLength = orientationVector.length();
    invCurrentLength = 1.0f / currentLength;
  }

  // calculates and updates the current length square
  public void setCurrentLengthSquared() {
    currentLengthSq = orientationVector.lengthSquared();
    invCurrentLengthSq = 1.0f / currentLengthSq;
  }

  // sets the internal damping value of the element
  public final void setDamping(float d) {
    if (type.equals("beam")) {
      damping = d;
    } else {
      // Non-beam damping is a twentieth of the slider value; d = 1 gives 0.05.
      damping = d / 20;
    }
  }
  // sets the elastic modulus of the element
  public final void setE(float elasticMod) {
    E = elasticMod;
    // G = E/(2(1 + ν)) with ν = 0.3.
    G = E / 2.6f;
  }

  // conditions for setting the end degrees of freedom
  public void setEdofConstraints() {
    // Only beams and actuators reach this.
    if (gui.getDropdown("elements").getStateId() == "edof" && this.isCable == false && this.isBar == false) {

      // restraints on end 1 - a end
      if (mouseGrabberEDof0.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof0.index == 0 & parent.mousePressed & parent.mouseButton == PApplet.RIGHT) {
        // Locking a rotation re-derives the other rest axis from the current chord, so the rest
        // frame stays perpendicular to it.
        eDof0[0] = 1;
        endRestOrientationY[0] = Vector3D.normalize((orientationVectorU.cross(endRestOrientationX[0])));
      } else if (mouseGrabberEDof0.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof0.index == 0 & parent.mousePressed & parent.mouseButton == PApplet.LEFT) {
        eDof0[0] = 0;
      }

      if (mouseGrabberEDof0.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof0.index == 1 & parent.mousePressed & parent.mouseButton == PApplet.RIGHT) {
        eDof0[1] = 1;

        endRestOrientationX[0] = Vector3D.normalize((orientationVectorU.cross(endRestOrientationY[0])));
      } else if (mouseGrabberEDof0.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof0.index == 1 & parent.mousePressed & parent.mouseButton == PApplet.LEFT) {
        eDof0[1] = 0;
      }

      if (mouseGrabberEDof0.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof0.index == 2 & parent.mousePressed & parent.mouseButton == PApplet.RIGHT) {
        eDof0[2] = 1;
      } else if (mouseGrabberEDof0.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof0.index == 2 & parent.mousePressed & parent.mouseButton == PApplet.LEFT) {
        eDof0[2] = 0;
      }

      // restraints on end 2 - a-b orientation - b end
      if (mouseGrabberEDof1.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof1.index == 0 & parent.mousePressed & parent.mouseButton == PApplet.RIGHT) {
        eDof1[0] = 1;
        endRestOrientationY[1] = Vector3D.normalize((orientationVectorU.cross(endRestOrientationX[1])));
      } else if (mouseGrabberEDof1.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof1.index == 0 & parent.mousePressed & parent.mouseButton == PApplet.LEFT) {
        eDof1[0] = 0;
      }
      if (mouseGrabberEDof1.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof1.index == 1 & parent.mousePressed & parent.mouseButton == PApplet.RIGHT) {
        eDof1[1] = 1;
        endRestOrientationX[1] = Vector3D.normalize((orientationVectorU.cross(endRestOrientationY[1])));
      } else if (mouseGrabberEDof1.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof1.index == 1 & parent.mousePressed & parent.mouseButton == PApplet.LEFT) {
        eDof1[1] = 0;
      }
      if (mouseGrabberEDof1.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof1.index == 2 & parent.mousePressed & parent.mouseButton == PApplet.RIGHT) {
        eDof1[2] = 1;
      } else if (mouseGrabberEDof1.grabsInput(this.scene.motionAgent()) & mouseGrabberEDof1.index == 2 & parent.mousePressed & parent.mouseButton == PApplet.LEFT) {
        eDof1[2] = 0;
      }
    }
  }
  
  // update the local axis components
  public void setLocalPlotAxis() {
    computeLocalAxis();
    mouseGrabberEDof0.update(a.position, localx, localy, localz);
    mouseGrabberEDof1.update(b.position, localx, localy, localz);
  }

  // sets area, second moments of area, stiffness and mass of the element
  public final void setMechanicalProperties() {

    // cross-sectional area
    area = (float) (PApplet.PI * Math.pow(secRadius, 2));
    invArea = 1f / area;
    // Second Moment of Area
    Ixx = (float) (PApplet.PI * Math.pow(secRadius, 4)) / 4;
    Iyy = Ixx;
    J = Ixx + Iyy;

    // Calculating the stiffness
    stiffness = (E * area * (1f / restLength));

    // Adding Some Mass
    mass = originalRestLength * area * density;
    // An end with no attachments gets mass 10 instead; the constructor increments the counts
    // first, so it gets the added half instead.
    if (a.nElementsAttached > 0) {
      a.mass += (mass * 0.5f);
    } else {
      a.mass = 10;
    }
    if (b.nElementsAttached > 0) {
      b.mass += mass * 0.5f;
    } else {
      b.mass = 10;
    }
    // Inverses are refreshed after the masses change.
    a.invMass = 1f / a.mass;
    b.invMass = 1f / b.mass;
    // --- Update The rotational inertia and mass of particle ends ---
    this.setRotInertia();
  }

  // Sets the orientation matrix
  public void setOrientationMatrix() {
    // Computing Local Orientation Axes
    Vector3D localXAxis;

    // The same parallel-to-Y fallback as computeLocalAxis, but crossing with Z. orientationMatrix
    // must be allocated before this call.
    if (orientationVectorU.dot(new Vector3D(0.0f, 1.0f, 0.0f)) != -1.0f & orientationVectorU.dot(new Vector3D(0.0f, 1.0f, 0.0f)) != 1.0f) {
      localXAxis = orientationVectorU.cross(new Vector3D(0.0f, 1.0f, 0.0f));
    } else {
      localXAxis = orientationVectorU.cross(new Vector3D(0.0f, 0.0f, 1.0f));
    }

    Vector3D localYAxis = localXAxis.cross(orientationVectorU);

    // Rows are the local axes, so the matrix maps global vectors to local ones.
    orientationMatrix.set(0, 0, localXAxis.x);
    orientationMatrix.set(0, 1, localXAxis.y);
    orientationMatrix.set(0, 2, localXAxis.z);
    orientationMatrix.set(1, 0, localYAxis.x);
    orientationMatrix.set(1, 1, localYAxis.y);
    orientationMatrix.set(1, 2, localYAxis.z);
    orientationMatrix.set(2, 0, orientationVectorU.x);
    orientationMatrix.set(2, 1, orientationVectorU.y);
    orientationMatrix.set(2, 2, orientationVectorU.z);
  }

  // sets the orientation vector of the element
  public final void setOrientationVector() {
    float a2bX = b.position().x - a.position().x;
    float a2bY = b.position().y - a.position().y;
    float a2bZ = b.position().z - a.position().z;
    // setting orientation vector
    orientationVector.set(a2bX, a2bY, a2bZ);


    setCurrentLength();
    // Reuses the length set just above instead of computing it again.
    orientationVectorU = Vector3D.normalize(orientationVector, currentLength);
  }

  // sets the initial reference length of the element
  public final void setOriginalRestLength(float l) {
    originalRestLength = l;
    invOriginalRestLength = 1.0f / originalRestLength;
    originalRestLengthSq = PApplet.sq(originalRestLength);
    invOriginalRestLengthSq = 1.0f / originalRestLengthSq;
    invOriginalRestLengthSqx2 = 1.0f / (2.0f * originalRestLengthSq);
  } 

  //  sets the rest length of the element
  public final void setRestLength(float l) {
    this.restLength = l;
    this.invRestLength = 1.0f / restLength;
    this.invRestLengthx2 = 1.0f / (2.0f * restLength);
    this.restLengthSq = PApplet.sq(restLength);
    this.invRestLengthSq = 1.0f / restLengthSq;
    this.invRestLengthSqx2 = 1.0f / (2.0f * restLengthSq);
  }

  // sets the direction of the restorientation vector
  public void setRestOrientation(Vector3D orientation) {

    restOrientationVector.set(orientation);

    // Both ends start from the same rest frame; Y and Z are then built as unit cross products.
    if (orientation.dot(new Vector3D(0.0f, 1.0f, 0.0f)) != -1.0f & orientation.dot(new Vector3D(0.0f, 1.0f, 0.0f)) != 1.0f) {
      endRestOrientationX[0] = orientation.cross(new Vector3D(0.0f, 1.0f, 0.0f));
      endRestOrientationX[0].normalize();
      endRestOrientationX[1] = orientation.cross(new Vector3D(0.0f, 1.0f, 0.0f));
      endRestOrientationX[1].normalize();
    } else {
      endRestOrientationX[0] = new Vector3D(0, 0, 1);
      endRestOrientationX[1] = new Vector3D(0, 0, 1);
    }

    endRestOrientationY[0] = Vector3D.normalize((orientation.cross(endRestOrientationX[0])));
    endRestOrientationY[1] = Vector3D.normalize((orientation.cross(endRestOrientationX[1])));

    endRestOrientationZ[0] = Vector3D.normalize(endRestOrientationX[0].cross(endRestOrientationY[0]));
    endRestOrientationZ[1] = Vector3D.normalize(endRestOrientationX[1].cross(endRestOrientationY[1]));
  }

  // set the ritational inertia of the linear element
  public void setRotInertia() {

    // Lengths are divided by 100 before squaring. With m = 2, L0 = 100 and r = 2: I ≈ 0.1673 and
    // IZZ = 0.0004.
    rotationalInertia = (float)(mass / 12 * (Math.pow(restLength / 100, 2) + Math.pow(3 * secRadius / 100, 2)));
    rotationalInertiaZZ = (float)(mass / 2 * Math.pow(secRadius / 100, 2));
    // update the element ends also - 
    a.rotInertia += rotationalInertia * 0.5f;
    b.rotInertia += rotationalInertia * 0.5f;
  }

  // sets the rotational inertia matrix - for twisting loads
  public void setRotInertiaMatrix() {
    rotInertiaMatrix.set(0, 0, rotationalInertia);
    rotInertiaMatrix.set(1, 1, rotationalInertia);
    rotInertiaMatrix.set(2, 2, rotationalInertiaZZ);

    a.rotInertiaMatrix.plusEquals(rotInertiaMatrix.times(0.5));
    b.rotInertiaMatrix.plusEquals(rotInertiaMatrix.times(0.5));

    // Jama's inverse throws if the summed matrix is singular, for example all zero.
    a.rotInertiaMatrixInverse = a.rotInertiaMatrix.inverse();
    b.rotInertiaMatrixInverse = b.rotInertiaMatrix.inverse();
  }

  // Sets the section radius depending on the element type
  public final void setSecRadius(float r) {
    if (type.equals("beam")) {
      secRadius = r;
    } else if (type.equals("bar")) {
      // Cable radius is the value divided by 1.2, so 6 gives 5. Other types keep their current
      // radius.
      secRadius = r / 1f;
    } else if (type.equals("cable")) {
      secRadius = r / 1.2f;
    }
  }

  // sets the axial stiffness of the element
  public final void setStiffness() {
    if (isCable) {  // Set the Stiffness for cable elements
      // Cables use one tenth of the axial stiffness.
      stiffness = E * 0.1f * area * invRestLength;
    } else {
      stiffness = E * area * invRestLength;
    }
  }
  
  // changes the element type
  public void setType(String elementType) {

    type = elementType;
    if (elementType.equals("beam")) {
      eDof0[0] = 1;
      eDof0[1] = 1;
      eDof0[2] = 1; 
      eDof1[0] = 1;
      eDof1[1] = 1;
      eDof1[2] = 1;

      isBeam = true;
      isBar = false;
      isCable = false;
      isActuator = false;

    } else if (elementType.equals("bar")) {

      eDof0[0] = 0;
      eDof0[1] = 0;
      eDof0[2] = 0; 
      eDof1[0] = 0;
      eDof1[1] = 0;
      eDof1[2] = 0;

      isBar = true;
      isBeam = false;
      isCable = false;
      isActuator = false;

    } else if (elementType.equals("actuator")) {

      eDof0[0] = 0;
      eDof0[1] = 0;
      eDof0[2] = 0; 
      eDof1[0] = 0;
      eDof1[1] = 0;
      eDof1[2] = 0;

      isActuator = true;
      isBeam = false;
      isBar = false;
      isCable = false;

    } else if (elementType.equals("cable")) {

      eDof0[0] = 0;
      eDof0[1] = 0;
      eDof0[2] = 0; 
      eDof1[0] = 0;
      eDof1[1] = 0;
      eDof1[2] = 0;

      isCable = true;
      isBeam = false;
      isBar = false;
      isActuator = false;
      // Switching to cable resets the target length to the original.
      setRestLength(originalRestLength * 1f);
    }
  
    // Damping comes after the type because setDamping scales by type.
    setDamping(gui.getSliderValue("element_damping"));
    setColor();

    // Fully constrained or pinned ends lock all three rotations, overriding the type defaults.
    if (a.isFullyConstrained()) {
      eDof0[0] = 1;
      eDof0[1] = 1;
      eDof0[2] = 1;
    }
    if (b.isFullyConstrained()) {
      eDof1[0] = 1;
      eDof1[1] = 1;
      eDof1[2] = 1;
    }
    if (a.isPinned()) {
      eDof0[0] = 1;
      eDof0[1] = 1;
      eDof0[2] = 1;
    }
    if (b.isPinned()) {
      eDof1[0] = 1;
      eDof1[1] = 1;
      eDof1[2] = 1;
    }
  }
  
  // tuns off the linear element
  @Override
  public final void turnOff() {
    on = false;
  }
  // turns on the linear element
  @Override
  public final void turnOn() {
    on = true;
  }

  // updates the constraints at the ends of the element
  public void updateEdofConstraints() {
    if (a.isFullyConstrained()) {
      eDof0[0] = 1;
      eDof0[1] = 1;
      eDof0[2] = 1;
    }
    if (b.isFullyConstrained()) {
      eDof1[0] = 1;
      eDof1[1] = 1;
      eDof1[2] = 1;
    }
    if (a.isPinned()) {
      eDof0[0] = 1;
      eDof0[1] = 1;
      eDof0[2] = 1;
    }
    if (b.isPinned()) {
      eDof1[0] = 1;
      eDof1[1] = 1;
      eDof1[2] = 1;
    }
  }

  // draws the end degree of freedom markers at both ends of the element
  public void updateMouseGrabbersEdof(PGraphics canvas) {
    canvas.pushStyle();
    canvas.colorMode(PConstants.RGB, 100);
    canvas.stroke(50, 50, 50);
    canvas.strokeWeight(0.5f); 
    Quat q = new Quat();
    setLocalPlotAxis();

    // Each push is matched by a pop: one per marker and one for the end translation.
    scene.pushModelView();
    canvas.translate(a.position().x, a.position().y, a.position().z);
    q.fromRotatedBasis(localx.toVec(), localy.toVec(), localz.toVec());
    gui.mainScene.applyModelView(q.matrix());

    // Green when released or when the grabber index is on this marker, red otherwise; alpha is 40.
    if (eDof0[0] == 0 | mouseGrabberEDof0.index == 0) canvas.fill(0, 255, 0, 40);
    else canvas.fill(255, 0, 0, 40);
    scene.pushModelView();
    canvas.rotateY(PConstants.HALF_PI);
    canvas.arc(0, 0, eDofCenterDist * 2, eDofCenterDist * 2, PConstants.PI * 0.0f, PConstants.PI * 2);
    scene.popModelView();

    if (eDof0[1] == 0 | mouseGrabberEDof0.index == 1) canvas.fill(0, 255, 0, 40);
    else canvas.fill(255, 0, 0, 40);
    scene.pushModelView();
    canvas.rotateY(PConstants.HALF_PI);
    canvas.rotateX(PConstants.HALF_PI);
    canvas.arc(0, 0, eDofCenterDist * 2, eDofCenterDist * 2, PConstants.PI * 0.0f, PConstants.PI * 2);
    scene.popModelView();

    if (eDof0[2] == 0 | mouseGrabberEDof0.index == 2) canvas.fill(0, 255, 0, 40);
    else canvas.fill(255, 0, 0, 40);
    scene.pushModelView();
    canvas.arc(0, 0, eDofCenterDist * 2, eDofCenterDist * 2, PConstants.PI * 0.0f, PConstants.PI * 2);
    scene.popModelView();
    scene.popModelView();

    scene.pushModelView();
    canvas.translate(b.position().x, b.position().y, b.position().z);
    q.fromRotatedBasis(localx.toVec(), localy.toVec(), localz.toVec());
    gui.mainScene.applyModelView(q.matrix());

    if (eDof1[0] == 0 | mouseGrabberEDof1.index == 0 ) canvas.fill(0, 255, 0, 40);
    else canvas.fill(255, 0, 0, 40);
    scene.pushModelView();
    canvas.rotateY(PConstants.HALF_PI);
    canvas.arc(0, 0, eDofCenterDist * 2, eDofCenterDist * 2, PConstants.PI * 0.0f, PConstants.PI * 2);
    scene.popModelView();

    if (eDof1[1] == 0 | mouseGrabberEDof1.index == 1) canvas.fill(0, 255, 0, 40);
    else canvas.fill(255, 0, 0, 40);
    scene.pushModelView();
    canvas.rotateY(PConstants.HALF_PI);
    canvas.rotateX(PConstants.HALF_PI);
    canvas.arc(0, 0, eDofCenterDist * 2, eDofCenterDist * 2, PConstants.PI * 0.0f, PConstants.PI * 2);
    scene.popModelView();

    if (eDof1[2] == 0 | mouseGrabberEDof1.index == 2) canvas.fill(0, 255, 0, 40);
    else canvas.fill(255, 0, 0, 40);
    scene.pushModelView();
    canvas.arc(0, 0, eDofCenterDist * 2, eDofCenterDist * 2, PConstants.PI * 0.0f, PConstants.PI * 2);
    scene.popModelView();
    scene.popModelView();

    canvas.popStyle();
  }

  // updates the rotational inertia for the ends of the element 
  public void updateRotInertiaMatrixEnds() {
    // Transforms the local inverse inertia into global axes, R·I⁻¹·R⁻¹.
    a.rotInertiaMatrixGlobalInverse = orientationMatrix.times(a.rotInertiaMatrix.inverse()).times(orientationMatrix.inverse());
    b.rotInertiaMatrixGlobalInverse = orientationMatrix.times(b.rotInertiaMatrix.inverse()).times(orientationMatrix.inverse());
  }
}
