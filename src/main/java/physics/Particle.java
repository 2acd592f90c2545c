/*
 * A node of a particle system that holds translational state (position, velocity, force, mass),
 * rotational state (angular velocity, moment, Rodrigues vector, rotation matrices, inertia) and a
 * constraint state kept both as flags and as the dofTran and dofRot masks. Every constraint method
 * except makeFree first calls resetConstrains, then sets its flags and masks and zeroes velocity.
 * The full constructor gives each particle an InteractiveFrame that mirrors its position for
 * picking and dragging, and a MouseGrabberPDof whose three axis arrows toggle roller flags under
 * the mouse. draw reads the GUI dropdowns each frame to set drag sensitivity and to show or hide
 * those arrows. Orientation is either rebuilt from the Rodrigues vector or advanced by an angular
 * velocity over a time step.
 */
package physics;

import Jama.Matrix;

import camera3D.MouseGrabberPDof;

import solnoRel.GUI;

import geometry.Vector3D;

import java.util.ArrayList;

import processing.core.PGraphics;

import remixlab.bias.event.DOF2Event;
import remixlab.dandelion.core.InteractiveFrame;
import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;
import remixlab.proscene.Scene;

import sketch.MainSketch;

public class Particle {

	// ------------------------------------------------------------------------------------------------
	// public fields
	// ------------------------------------------------------------------------------------------------

	public float age;

	public Vector3D angularAcceleration = new Vector3D();

	public Vector3D angularMomentum = new Vector3D(); // H
	public Vector3D angularVelocity = new Vector3D(); // omega

	public Vector3D prevAngularMomentum = new Vector3D(); // H
	public Vector3D prevAngularVelocity = new Vector3D(); // omega

	/**
	 * Skew-symmetric form of angularVelocity, filled by setAngularVelocityMatrix; only
	 * off-diagonal entries are written, so the diagonal stays at the zeros Jama gives a new
	 * matrix.
	 */
	public Matrix angVelMatrix = new Matrix(3,3);
	/**
	 * Filled by setAngularVelocityMatrixf and read by updateOrientation(float).
	 */
	public float [][] angVelMatrixf = new float [3][3]; // for updating orientation
	
	public float bendingMoment;
	public float bendingStiffness;

	public int color;

	public boolean dead;

	/**
	 * Each DOF arrow reaches half this length (25) from the particle, see
	 * setMouseGrabberDofEndPosition.
	 */
	float DofArrowlength = 50;

	// ---------------------------------------------------------------------------------------
	// If a given element of the DOF vector is 1 than it's free. If it's 0 it's constrained
	// ---------------------------------------------------------------------------------------

	public Vector3D dofRot = new Vector3D(1, 1, 1); 
	/**
	 * Components x, y and z map to the three translation or rotation axes; every make* method
	 * overwrites both masks.
	 */
	public Vector3D dofTran = new Vector3D(1, 1, 1);

	public float fictitiousMass;
	public float originalFictitiousMass;

	public Vector3D force;
	public Vector3D prevForce;
	/**
	 * Accumulated by setNetForce and copied into reactions by setNetReactions; nothing in this
	 * class clears it.
	 */
	public Vector3D netForce;

	public boolean free;
	public boolean fullyConstrained;

	public GUI gui;

	public int id;
	public int idColor;

	/**
	 * The reset method sets this to null.
	 */
	public InteractiveFrame iFrame;

	public ArrayList <InteractiveFrame> iFramesDof;

	public MouseGrabberPDof mouseGrabberDOF;

	protected float invFictitiousMass;

	/**
	 * Cached result of isSelected(); draw reads the cached value rather than querying the scene
	 * again.
	 */
	public boolean isSelected = false;

	public float mass;
	public float originalMass;
	/**
	 * Computed only in the constructor; setMass and resetMassAndInertia leave it unchanged. With m
	 * of 0, float division gives Infinity rather than throwing.
	 */
	public float invMass;

	public Vector3D moment = new Vector3D();
	public Vector3D prevMoment = new Vector3D();

	public boolean onRoller;

	public Quat orientation = new Quat(); // actual orientation
	public Vector3D orientationRV = new Vector3D(); // RV = Rodrigues Vector


	protected MainSketch parent;

	public ParticleSystem particleSystem;

	public boolean pinned;

	public Vector3D position;
	/**
	 * setFramePosition moves roller frames by position minus this value, so it must hold the
	 * previous step's position when that runs.
	 */
	public Vector3D prevPosition; // position at the previous step
	protected Vector3D oldPosition;
	public Vector3D displacement;

	public Vector3D originalPosition;

	public boolean rollerX;
	public boolean rollerY;
	public boolean rollerZ;

	/**
	 * Written by RVtoMatrix, RVtoMatrix2 and setRestRotationMatrix; the float array
	 * rotationMatrixf is the one RVtoMatrix3 and both updateOrientation methods work on.
	 */
	public Matrix rotationMatrix = new Matrix (3,3); // actual rotation matrix
	public float [][] rotationMatrixf = new float [3][3];
	public float [][] prevRotationMatrixf = new float [3][3];
	public float rotInertia;
	public Matrix rotInertiaMatrix = new Matrix(3,3);
	public Matrix rotInertiaMatrixGlobalInverse = new Matrix(3,3); // Inertia matrix in Global Axes and Inverse
	public Matrix rotInertiaMatrixInverse = new Matrix(3,3);
	public double [][] rotMatrixD = new double [3][3];
	
	Scene scene;

	public float stiffness;

	public Vector3D velocity;
	public Vector3D prevVelocity;

	public Vector3D reactions;

	public boolean insideBoxSelection;
	
	/**
	 * Angle of the most recent step rotation, stored by updateOrientation(Vector3D, float).
	 */
	public float rotAngle;
	
	/**
	 * setFramePosition only snaps a free particle's frame to its position when this is nonzero.
	 */
	public int nElementsAttached;

	// ------------------------------------------------------------------------------------------------
	// constructors
	// ------------------------------------------------------------------------------------------------

	public Particle () {

	}

	/**
	 * Requires gui.mainScene to exist, since the frame and DOF grabber are built on it.
	 */
	public Particle (ParticleSystem particleSystem, float m, float fm, float rotInertia, MainSketch parent, GUI gui) {

		this.parent = parent;
		this.gui = gui;
		this.particleSystem = particleSystem;

		position = new Vector3D ();
		prevPosition = new Vector3D ();
		oldPosition = new Vector3D ();
		originalPosition = new Vector3D ();

		displacement = new Vector3D ();

		velocity = new Vector3D ();
		prevVelocity = new Vector3D ();

		force = new Vector3D ();
		prevForce = new Vector3D ();
		netForce = new Vector3D();
		reactions = new Vector3D();

		moment = new Vector3D ();
		prevMoment = new Vector3D ();

		angularVelocity = new Vector3D ();
		prevAngularVelocity = new Vector3D();

		angularMomentum = new Vector3D();
		prevAngularMomentum = new Vector3D();

		this.rotInertia = rotInertia; 

		mass = m; // mass of the node
		// A zero m makes this Infinity.
		invMass = 1 / m;
		originalMass = m;
		fictitiousMass = fm;
		originalFictitiousMass = fm;
		
		stiffness = 0;
		bendingStiffness = 0;

		dead = false;

		age = 0;

		// Starts with every flag clear except free and with all six DOF masks set to 1.
		makeFree ();
		nElementsAttached = 0;
		
		rotationMatrixf = new float [3][3];
		prevRotationMatrixf = new float [3][3];
		// Identity is written first and then copied so both rotation arrays start equal.
		setRestRotationMatrixf();
		rotationMatrixSwap(rotationMatrixf, prevRotationMatrixf);

		// The axis comes from three random draws, but the angle is 0, so the resulting quaternion
		// is the identity whatever axis is drawn.
		orientation = new Quat (0, 0, 0, 0, false);
		Vector3D v = new Vector3D(parent.random(100), parent.random(100), parent.random(100));
		v.normalize();

		orientation.fromAxisAngle(v.toVec(), 0);
		orientation.normalize();

		scene = gui.mainScene;

		iFrame = new InteractiveFrame (scene);
		
		// Wheel and rotation sensitivity 0 stop those gestures from changing the frame;
		// translation sensitivity is switched each frame in draw.
		iFrame.setSpinningSensitivity(100);
		iFrame.setWheelSensitivity(0);
		
		iFrame.setRotationSensitivity(0);

		// draw adds this grabber to the pool or removes it, depending on the active node tool.
		mouseGrabberDOF = new MouseGrabberPDof (scene, this, 6);
	
		color = this.parent.color(255,255,0);

	}

	public void addMouseGrabberDOF(){

		mouseGrabberDOF.addInMouseGrabberPool();
	}




	// ------------------------------------------------------------------------------------------------
	// general particle methods
	// ------------------------------------------------------------------------------------------------

	public final float age () {

		return age;
	}




	/**
	 * Asks the frame whether it would grab a 2-DOF event at the current mouse position; unlike
	 * isSelected it leaves the cached field untouched.
	 */
	public boolean checkiFSelected(){

		if(iFrame.checkIfGrabsInput(new DOF2Event(parent.mouseX, parent.mouseY))	) {

			return true;
		}
		else {
			return false;
		}

	}

	public final float distanceTo (Particle p) {

		return position ().distanceTo (p.position ());
	}

	/**
	 * The point is drawn at the frame's position, which follows the particle only through
	 * setFramePosition.
	 */
	public void draw(boolean drawAxis , PGraphics canvas) {

		canvas.stroke(color);
		canvas.point(iFrame.position().x(), iFrame.position().y(), iFrame.position().z());

		// The frame can be dragged only while the "move" tool is active.
		if(gui.getDropdown("tools").isActive("move")){
			iFrame.setTranslationSensitivity(1);
		}
		else{
			iFrame.setTranslationSensitivity(0);
		}
		// Uses the cached flag from the last isSelected call.
		if(isSelected & gui.getDropdown("tools").currentState==null){
			setMouseGrabberDofEndPosition();
		}

		// The arrows are registered, positioned and drawn only for a selected particle with the
		// roller node tool; in every other case the grabber is removed from the pool on each
		// frame.
		if(gui.getDropdown("nodes").getStateId()=="roller" & particleSystem.selectedParticles.containsValue(this)){

			addMouseGrabberDOF();
			setMouseGrabberDofEndPosition();
			drawDOFArrows(canvas);
		}
		else{
			removeDofFrames();
		}

	}



	/**
	 * Draws the X, Y and Z arrows from the particle to the grabber end points. An arrow is
	 * translucent green when that roller flag is set or its index is the grabbed one, otherwise
	 * translucent red; pushStyle and popStyle keep these fills from leaking into later drawing.
	 */
	public void drawDOFArrows(PGraphics canvas){

		canvas.pushStyle();
		canvas.noStroke();

		if(isOnRollerX()|mouseGrabberDOF.index == 0){ // green when on roller or when this arrow is the grabbed one
			canvas.fill(0, 255, 0, 80);
		}
		else{
			canvas.fill(255, 0, 0, 60); 
		}
		scene.drawArrow(position().toVec(), mouseGrabberDOF.XendPos, 0.7f);



		if(isOnRollerY()|mouseGrabberDOF.index == 1){
			canvas.fill(0, 255, 0, 80);
		}
		else{
			canvas.fill(255, 0, 0, 60);
		}
		scene.drawArrow(position().toVec(), mouseGrabberDOF.YendPos, 0.7f);

		if(isOnRollerZ()|mouseGrabberDOF.index == 2){
			canvas.fill(0, 255, 0, 80);
		}
		else{
			canvas.fill(255, 0, 0, 60);
		}
		scene.drawArrow(position().toVec(), mouseGrabberDOF.ZendPos, 0.7f);
		
		canvas.popStyle();
	}


	public final float fictitiousMass () {

		return fictitiousMass;
	}

	public final Vector3D force () {

		return force;
	}

	/**
	 * Maps an id to a negative value, e.g. id 0 gives -2 and id 5 gives -7.
	 */
	int getColor(int id){
		return -(id + 2);}

	public Quat getFrameOrientation(){
		return (Quat) iFrame.orientation();
	}

		public Vec getFramePosition(){
			return iFrame.position();
		}

		public int getId(){

			return id;
		}

		public final float getStiffness () { 

			return stiffness;
		}

		public final Vector3D getVelocity () { 

			return velocity;
		}

		public final float invFictiousMass () {

			return invFictitiousMass;
		}




		public final boolean isFree () {

			return free;
		}

		public final boolean isFullyConstrained () {

			return fullyConstrained;
		}

		public final boolean isOnRoller () {

			return onRoller;
		}

		public final boolean isOnRollerX () {

			return rollerX;
		}

		public final boolean isOnRollerY () {

			return rollerY;
		}

		public final boolean isOnRollerZ () {

			return rollerZ;
		}

		public final boolean isPinned () {

			return pinned;
		}

		/**
		 * Besides returning the answer, this stores it in the isSelected field that draw reads.
		 */
		public boolean isSelected () {
			
			if(iFrame.grabsInput(scene.motionAgent())	)
				{
				isSelected = true;
				return true;
				}
			else{	
				isSelected = false;
				return false;
			}
		}



		/**
		 * Unlike the other constraint methods it keeps the current velocity.
		 */
		public final void makeFree () {

			rollerX = false;
			rollerY = false;
			rollerZ = false;
			pinned = false;
			onRoller = false;
			fullyConstrained = false;
			free = true;

			dofTran.set(1,1,1);
			dofRot.set(1,1,1);
		}

		/**
		 * All six degrees of freedom are fixed.
		 */
		public final void makeFullyConstrained () {

			resetConstrains();

			fullyConstrained = true;	

			dofTran.set(0,0,0);
			dofRot.set(0,0,0);

			velocity.clear();
		}

		/**
		 * For arrow indices 0, 1 and 2 (X, Y, Z), a left press on the grabbed arrow sets that
		 * roller flag, unless both other flags are already set; a right press takes it off. If the
		 * scene's current grabber does not claim the mouse and the particle is not selected, X and
		 * Z are set. The flag combination then picks a make method. Example: with X, Y and Z all
		 * set, the first three checks fail, makeOnRollerXY resets Z, and the XZ and YZ checks then
		 * fail, leaving dofTran (1,1,0).
		 */
		public final void makeOnRoller() { // roller constraints driven by the DOF grabber

			if(mouseGrabberDOF.grabsInput(scene.mouseAgent())& mouseGrabberDOF.index == 0 & parent.mousePressed & parent.mouseButton==MainSketch.LEFT){

				if(!isOnRollerY() | !isOnRollerZ()){
					rollerX = true;
				}
			}

			else if(mouseGrabberDOF.grabsInput(scene.mouseAgent())& mouseGrabberDOF.index == 0 & parent.mousePressed & parent.mouseButton==MainSketch.RIGHT){

				takeOffRollerX();
			}
			if(mouseGrabberDOF.grabsInput(scene.mouseAgent())& mouseGrabberDOF.index == 1 & parent.mousePressed & parent.mouseButton==MainSketch.LEFT){

				if(!isOnRollerX() | !isOnRollerZ()){
					rollerY = true;
				}
			}

			else if(mouseGrabberDOF.grabsInput(scene.mouseAgent())& mouseGrabberDOF.index == 1 & parent.mousePressed & parent.mouseButton==MainSketch.RIGHT){

				takeOffRollerY();
			}

			if(mouseGrabberDOF.grabsInput(scene.mouseAgent())& mouseGrabberDOF.index == 2 & parent.mousePressed & parent.mouseButton==MainSketch.LEFT){

				if(!isOnRollerX() | !isOnRollerY()){
					rollerZ = true;
				}
			}

			else if(mouseGrabberDOF.grabsInput(scene.mouseAgent())& mouseGrabberDOF.index == 2 & parent.mousePressed & parent.mouseButton==MainSketch.RIGHT){

				takeOffRollerZ();
			}

			// This forces X and Z together whenever the condition holds, overriding earlier
			// clicks.
			if(!gui.mainScene.motionAgent().inputGrabber().checkIfGrabsInput(new DOF2Event(parent.mouseX,parent.mouseY))
					& !particleSystem.selectedParticles.containsValue(this)){

				rollerX = true;
				rollerZ = true;
			}


			// Single-axis cases run first; the paired checks that follow see the flags those calls
			// leave behind.
			if(rollerX & !rollerY & !rollerZ){

				makeOnRollerX();
			}

			if(!rollerX & rollerY & !rollerZ){

				makeOnRollerY();
			}

			if(!rollerX & !rollerY & rollerZ){

				makeOnRollerZ();
			}

			if(isOnRollerX() & isOnRollerY()){

				makeOnRollerXY();
			}

			if(isOnRollerX() & isOnRollerZ()){

				makeOnRollerXZ();
			}

			if(isOnRollerY() & isOnRollerZ()){

				makeOnRollerYZ();
			}

		}

		/**
		 * Translation stays free only along x, rotations stay free, and velocity is zeroed.
		 */
		public final void makeOnRollerX() {

			resetConstrains();

			onRoller = true;
			rollerX = true;

			dofTran.set(1,0,0);
			dofRot.set(1,1,1);

			velocity.clear();
		}

		/**
		 * Translation is free along x and y and fixed along z.
		 */
		public final void makeOnRollerXY() {

			resetConstrains();

			onRoller = true;
			rollerX = true;
			rollerY = true;

			dofTran.set(1,1,0);
			dofRot.set(1,1,1);

			velocity.clear();
		}

		public final void makeOnRollerXZ() {

			resetConstrains();

			onRoller = true;
			rollerX = true;
			rollerZ = true;

			dofTran.set(1,0,1);
			dofRot.set(1,1,1);

			velocity.clear();
		}

		public final void makeOnRollerY() {

			resetConstrains();

			onRoller = true;
			rollerY = true;

			dofTran.set(0,1,0);
			dofRot.set(1,1,1);

			velocity.clear();
		}

		/**
		 * Translation is free along y and z and fixed along x.
		 */
		public final void makeOnRollerYZ() {

			resetConstrains();

			onRoller = true;
			rollerY = true;
			rollerZ = true;

			dofTran.set(0,1,1);
			dofRot.set(1,1,1);

			velocity.clear();
		}

		public final void makeOnRollerZ() {

			resetConstrains();

			onRoller = true;
			rollerZ = true;

			dofTran.set(0,0,1);
			dofRot.set(1,1,1);

			velocity.clear();
		}

		/**
		 * All translations are fixed and all rotations stay free.
		 */
		public final void makePinned () {

			resetConstrains();

			pinned = true;

			dofTran.set(0,0,0);
			dofRot.set(1,1,1);

			velocity.clear();
		}


		public final float mass () {

			return mass;
		}

		public final Vector3D oldPosition () {

			return oldPosition;
		}

		public final Vector3D originalPosition () {

			return originalPosition;
		}


		public final Vector3D position () {

			return position;
		}

		/**
		 * Recomputes displacement from position and originalPosition, stores it in the field and
		 * returns it.
		 */
		public final Vector3D getDisplacement () {

			return (displacement = position.subtractFrom(originalPosition));
		}



		public void removeDofFrames(){

			mouseGrabberDOF.removeFromMouseGrabberPool();
		}
		/**
		 * Clears kinematic state, zeroes mass, fictitious mass and inertia, and drops the frame.
		 * prevPosition, the rotation state, the constraints and invMass are left as they were.
		 */
		public void reset () {

			age = 0;
			dead = false;

			position.clear();
			oldPosition.clear();
			velocity.clear();
			force.clear();

			fictitiousMass = 0;
			mass = 0;

			iFrame = null;
			rotInertia = 0;
		}

		/**
		 * Leaves every flag false, including free, and every mask at 0, so the caller must set the
		 * state it wants.
		 */
		public void resetConstrains () {

			fullyConstrained = false;
			pinned = false;
			free = false;

			rollerX = false;
			rollerY = false;
			rollerZ = false;
			onRoller = false;

			dofTran.set(0,0,0);
			dofRot.set(0,0,0);
		}

		/**
		 * originalFictitiousMass and invMass are not refreshed here.
		 */
		public void resetMassAndInertia(){

			mass = parent.defaultMass;
			fictitiousMass = parent.defaultFictiousMass;
			originalMass = mass;
			rotInertia = parent.defaultRotInertia;
		}
		
		/**
		 * Copies the nine entries of the first array into the second; the first array is left as
		 * it was.
		 */
		public void rotationMatrixSwap (float [][] rotationMatrixIn, float [][] rotationMatrixOut){
			
			rotationMatrixOut[0][0] = rotationMatrixIn[0][0];
			rotationMatrixOut[0][1] = rotationMatrixIn[0][1];
			rotationMatrixOut[0][2] = rotationMatrixIn[0][2];
			
			rotationMatrixOut[1][0] = rotationMatrixIn[1][0];
			rotationMatrixOut[1][1] = rotationMatrixIn[1][1];
			rotationMatrixOut[1][2] = rotationMatrixIn[1][2];
			
			rotationMatrixOut[2][0] = rotationMatrixIn[2][0];
			rotationMatrixOut[2][1] = rotationMatrixIn[2][1];
			rotationMatrixOut[2][2] = rotationMatrixIn[2][2];
			
		}


		/**
		 * Builds R = I + 2/(1+|a|²)·(a·aᵀ − |a|²·I + A), with a the Rodrigues vector and A the
		 * skew part set below. Example: a = (0,0,1) gives [[0,1,0],[-1,0,0],[0,0,1]].
		 */
		public void RVtoMatrix(){ // Rodrigues vector to rotation matrix, using Jama matrices

			Matrix I = Matrix.identity(3, 3);

			Matrix rotationMatrix2 = new Matrix(3,3);

			for (int i = 0; i <= 2; i++){
				for (int j = 0; j <= 2; j++){
					// This fills all nine entries of the existing field, so earlier contents do
					// not leak; the plus and times calls below then replace the field with new
					// matrices.
					rotationMatrix.set(i,j,orientationRV.getComponent(i) * orientationRV.getComponent(j) - (i == j ? orientationRV.lengthSquared() : 0));
				}
			}


			//A matrix
			rotationMatrix2.set(0,1, orientationRV.getComponent(2));
			rotationMatrix2.set(1,2, orientationRV.getComponent(0));
			rotationMatrix2.set(2,0, orientationRV.getComponent(1));
			rotationMatrix2.set(1,0, -orientationRV.getComponent(2));
			rotationMatrix2.set(2,1, -orientationRV.getComponent(0));
			rotationMatrix2.set(0,2, -orientationRV.getComponent(1));

			rotationMatrix = rotationMatrix.plus(rotationMatrix2);

			rotationMatrix = rotationMatrix.times(2 / (1 + orientationRV.lengthSquared()));

			rotationMatrix = rotationMatrix.plus(I);

		}

		/**
		 * Computes ((1−|a|²)·I + 2·a·aᵀ + 2·A)/(1+|a|²) in doubles, the same matrix as RVtoMatrix
		 * expanded, written into a fresh Matrix.
		 */
		public void RVtoMatrix2(){

			double asquared = orientationRV.lengthSquared();

			Matrix rotationMatrix2 = new Matrix(3,3);

			double tempdouble = 1 - asquared;

			rotationMatrix = new Matrix(3,3);

			for (int i = 0; i <= 2; i++){

				rotationMatrix.set(i,i,tempdouble);
			}

			//A matrix
			rotationMatrix2.set(0,1, orientationRV.getComponent(2));
			rotationMatrix2.set(1,2, orientationRV.getComponent(0));
			rotationMatrix2.set(2,0, orientationRV.getComponent(1));
			rotationMatrix2.set(1,0, -orientationRV.getComponent(2));
			rotationMatrix2.set(2,1, -orientationRV.getComponent(0));
			rotationMatrix2.set(0,2, -orientationRV.getComponent(1));

			tempdouble = 1 + asquared;

			for (int i = 0; i <= 2; i++){

				for (int j = 0; j <= 2; j++){

					// Each entry is completed and divided in one pass; the diagonal already holds
					// 1−|a|² and the other entries start at 0.
					rotationMatrix.set(i,j,rotationMatrix.get(i, j) + 2.0*orientationRV.getComponent(i) * orientationRV.getComponent(j) + 2.0*rotationMatrix2.get(i, j));
					rotationMatrix.set(i, j, rotationMatrix.get(i, j) / tempdouble);
				}
			}
		}


		/**
		 * Same formula in floats, written in place into rotationMatrixf, but the skew entries have
		 * the opposite sign, giving the transpose. Example: a = (0,0,1) gives
		 * [[0,-1,0],[1,0,0],[0,0,1]].
		 */
		public void RVtoMatrix3(){

			float asquared = orientationRV.lengthSquared();

			float tempdouble = 1 - asquared;


			// Together with the six skew entries below, all nine entries are written before the
			// final loop reads them.
			for (int i = 0; i <= 2; i++){

				rotationMatrixf[i][i] = tempdouble;
			}

			// A matrix
			rotationMatrixf[0][1] = -2 * orientationRV.getComponent(2);
			rotationMatrixf[1][2] = -2 * orientationRV.getComponent(0);
			rotationMatrixf[2][0] = -2 * orientationRV.getComponent(1);
			rotationMatrixf[1][0] = 2 * orientationRV.getComponent(2);
			rotationMatrixf[2][1] = 2 * orientationRV.getComponent(0);
			rotationMatrixf[0][2] = 2 * orientationRV.getComponent(1);

			tempdouble = 1 + asquared;

			for (int i = 0; i <= 2; i++){

				for (int j = 0; j <= 2; j++){

					rotationMatrixf[i][j] = (float) (rotationMatrixf[i][j] + 2.0 * orientationRV.getComponent(i) * orientationRV.getComponent(j));
					rotationMatrixf[i][j] = rotationMatrixf[i][j] / tempdouble;
				}
			}


		}

		/**
		 * Builds the cross-product matrix W with W·v = ω × v.
		 */
		public void setAngularVelocityMatrix(){
			angVelMatrix.set(0,1, -angularVelocity.getComponent(2));
			angVelMatrix.set(1,2, -angularVelocity.getComponent(0));
			angVelMatrix.set(2,0, -angularVelocity.getComponent(1));

			angVelMatrix.set(1,0, angularVelocity.getComponent(2));
			angVelMatrix.set(2,1, angularVelocity.getComponent(0));
			angVelMatrix.set(0,2, angularVelocity.getComponent(1));
		}
		
		public void setAngularVelocityMatrixf(){
			angVelMatrixf[0][1] = -angularVelocity.getComponent(2);
			angVelMatrixf[1][2] = -angularVelocity.getComponent(0);
			angVelMatrixf[2][0] = -angularVelocity.getComponent(1);

			angVelMatrixf[1][0] = angularVelocity.getComponent(2);
			angVelMatrixf[2][1] = angularVelocity.getComponent(0);
			angVelMatrixf[0][2] = angularVelocity.getComponent(1);
		}

		public void setColor(int R, int G, int B) { 

			color = parent.color(R, G, B);

		}

		/**
		 * The "roller" case runs makeOnRoller, whose result depends on the current mouse state. A
		 * type matching none of the four branches changes nothing.
		 */
		public void setConstraints(String type){

			if (type == "encastre"){
				makeFullyConstrained();
			}

			else if (type == "pin"){
				makePinned();
			}

			else if (type == "roller"){
				makeOnRoller();
			}

			else if (type == "node"){
				makeFree();
			}
		}



		/**
		 * Sets both the original and the current fictitious mass.
		 */
		public final void setFictiousMass (final float fm) { 

			originalFictitiousMass = fm;
			fictitiousMass = originalFictitiousMass;
		}

		/**
		 * Turns the frame so its local +Y axis points from the frame's position toward v.
		 */
		public void setFrameOrientation(Vec v){

			Vec to = Vec.subtract(v, iFrame.position());
			iFrame.setOrientation(new Quat(new Vec(0, 1, 0), to));

		}

		/**
		 * A free particle with attached elements snaps its frame to position. A roller particle's
		 * frame moves only along its flagged axes by the step difference. Pinned or fully
		 * constrained particles, and free ones with no elements, leave the frame where it is.
		 */
		public void setFramePosition(){



			if (isFree() & nElementsAttached != 0){

				iFrame.setPosition(new Vec(position().x(), position().y(), position().z()));
			}

			else if(isOnRoller()){
				if(isOnRollerX()){
					iFrame.translate(position.x - prevPosition.x, 0, 0);
				}
				if(isOnRollerY()){
					iFrame.translate(0, position.y - prevPosition.y, 0);
				}
				if(isOnRollerZ()){
					iFrame.translate(0, 0, position.z - prevPosition.z);
				}
			}
		}

		public void setFramePosition(Vec pos){

			iFrame.setPosition(pos);
		}

		public void setId(int id) {

			this.id = id;
		}

		public final void setMass (final float m) {

			originalMass = m;
			mass = originalMass;
		}

		/**
		 * Example: a particle at (0,0,0) gives end points (25,0,0), (0,-25,0) and (0,0,25); the Y
		 * arrow points toward negative y.
		 */
		public void setMouseGrabberDofEndPosition(){

			Vec XendPos = new Vec(position().x() + DofArrowlength/2,position().y(), position().z());
			Vec YendPos = new Vec(position().x(), position().y() - DofArrowlength/2,position().z());
			Vec ZendPos = new Vec(position().x(), position().y(), position().z() + DofArrowlength/2);

			mouseGrabberDOF.update(XendPos,YendPos,ZendPos);
		}
		
		/**
		 * Adds instead of assigning: a force of (0,-10,0) applied in two calls leaves netForce at
		 * (0,-20,0) unless it is cleared elsewhere.
		 */
		public void setNetForce(){
			
			netForce.add(force);
		}
		
		/**
		 * Copies the components, so later changes to netForce do not change reactions.
		 */
		public void setNetReactions(){
			
			reactions.x = netForce.x();
			reactions.y = netForce.y();
			reactions.z = netForce.z();
		}
	
		
		/**
		 * Writes only the diagonal; off-diagonal entries keep their current values, unlike
		 * setRestRotationMatrixf, which writes all nine.
		 */
		public void setRestRotationMatrix(){
			
			rotationMatrix.set(0, 0, 1);
			rotationMatrix.set(1, 1, 1);
			rotationMatrix.set(2, 2, 1);
		}
		
		public void setRestRotationMatrixf(){
			
			rotationMatrixf[0][0] = 1;
			rotationMatrixf[0][1] = 0;
			rotationMatrixf[0][2] = 0;
			
			rotationMatrixf[1][0] = 0;
			rotationMatrixf[1][1] = 1;
			rotationMatrixf[1][2] = 0;
			
			rotationMatrixf[2][0] = 0;
			rotationMatrixf[2][1] = 0;
			rotationMatrixf[2][2] = 1;
		}
		
		/**
		 * Jama's inverse throws a RuntimeException for a singular matrix, and rotInertiaMatrix
		 * starts as all zeros.
		 */
		public void setRotInertiaMatrixInverse(){
		
			rotInertiaMatrixInverse = rotInertiaMatrix.inverse();
		}

		public final float setStiffness (float stiffness) {

			return this.stiffness = stiffness;
		}



		/**
		 * Frees y and z translation and leaves dofTran.x as it was. From rollerX alone, (1,0,0)
		 * becomes (1,1,1) and the particle is marked free. From XY, (1,1,0) also becomes (1,1,1)
		 * but rollerY stays set, and onRoller stays true.
		 */
		public final void takeOffRollerX(){

			rollerX = false;
			dofTran.y = 1;
			dofTran.z = 1;

			if(!rollerY & !rollerZ){

				onRoller = false;
				free = true;			
			}
		}


		public final void takeOffRollerY(){

			rollerY = false;
			dofTran.x = 1;
			dofTran.z = 1;

			if(!rollerX & !rollerZ){

				onRoller = false;
				free = true;			
			}
		}

		public final void takeOffRollerZ(){

			rollerZ = false;
			dofTran.x = 1;
			dofTran.y = 1;

			if(!rollerX & !rollerY){

				onRoller = false;
				free = true;			
			}
		}
		
		/**
		 * First-order step R' = R + t·W·R, which needs setAngularVelocityMatrixf first. The result
		 * is not re-orthonormalized: ω = (0,0,1) and t = 0.1 from identity give columns of length
		 * about 1.005.
		 */
		public void updateOrientation (float t) {

			float [][] rotationMatrixTemp = new float [3][3];
			
			float temp = 0;
			
			// R' = R + (W * t) * R, with W the angular velocity matrix
			for (int i = 0; i <= 2; i++){
				for (int k = 0; k <= 2; k++){
					temp = 0;
					for (int j = 0; j <= 2; j++){
					temp += angVelMatrixf[i][j] * t * rotationMatrixf[j][k];
				}

					rotationMatrixTemp[i][k] = rotationMatrixf[i][k] + temp;
			}
			}
			// The product goes into a new array so the loop always reads the unmodified R; the
			// field now refers to that array.
			rotationMatrixf = rotationMatrixTemp;
			}

		/**
		 * Builds the axis-angle matrix for angle |ω|·t about ω's direction and left-multiplies it
		 * onto rotationMatrixf. Example: ω = (0,0,π/2) and t = 1 give c = 0 and s = 1, an operator
		 * of [[0,-1,0],[1,0,0],[0,0,1]].
		 */
		public void updateOrientation (Vector3D angVel, float t) {

			Vector3D angVelT = angVel.multiply(t);
			rotAngle = angVelT.length();
			Vector3D angVelAxis = Vector3D.normalize(angVelT);
			float temp = 0;

			float [][] rotationMatrixOperator = new float [3][3];
			float [][] rotationMatrixTemp = new float [3][3];
			
			float c = MainSketch.cos(rotAngle);
			float s = MainSketch.sin(rotAngle);
			
			// axis-angle rotation matrix for the rotation over this step
			rotationMatrixOperator[0][0] = c + MainSketch.sq(angVelAxis.x()) * (1 - c);
			rotationMatrixOperator[0][1] = angVelAxis.x() * angVelAxis.y() * (1 - c) - angVelAxis.z() * s;
			rotationMatrixOperator[0][2] = angVelAxis.z() * angVelAxis.x() * (1 - c) + angVelAxis.y() * s;

			rotationMatrixOperator[1][0] = angVelAxis.x() * angVelAxis.y() * (1 - c) + angVelAxis.z() * s;			
			rotationMatrixOperator[1][1] = c + MainSketch.sq(angVelAxis.y()) * (1 - c);
			rotationMatrixOperator [1][2] = angVelAxis.y() * angVelAxis.z() * (1 - c) - angVelAxis.x() * s;

			rotationMatrixOperator[2][0] = angVelAxis.z() * angVelAxis.x() * (1 - c) - angVelAxis.y() * s;
			rotationMatrixOperator[2][1] = angVelAxis.y() * angVelAxis.z() * (1 - c) + angVelAxis.x() * s;
			rotationMatrixOperator[2][2] = c + MainSketch.sq(angVelAxis.z()) * (1 - c); 
			
			// A separate array again keeps the current matrix intact until the whole product is
			// done.
			for (int i = 0; i <= 2; i++){
				for (int k = 0; k <= 2; k++){
					temp = 0;
					for (int j = 0; j <= 2; j++){
					temp += rotationMatrixOperator[i][j] * rotationMatrixf[j][k];
				}
					rotationMatrixTemp[i][k] = temp;
			}
			}
			rotationMatrixf = rotationMatrixTemp;
			}
		


	}
