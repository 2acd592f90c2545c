/*
 * Holds a structural model of particles joined by linear elements, the loads on them (gravity,
 * pull, point and UDL loads) and the integrator that advances it in time. tick() repeatedly clears
 * the per-step result lists and calls integrator.step(). On the last time subdivision of a step,
 * applyForces() fills those lists with element strains and stresses and particle rotations and
 * residuals. tick() then scans them for maxima. When all maxima stay under their thresholds the
 * state is snapshotted by setStableState(); otherwise resetToStableState() restores the snapshot
 * and the time subdivision grows by 10% before retrying. The make and remove methods keep the
 * lists, the bidirectional index maps and the mouse-grabber pools in step with one another.
 */
package physics;

import elements.LinearElement;

import solnoRel.GUI;

import geometry.Vector3D;

import integrators.EulerIntegrator;
import integrators.Integrator;
import integrators.PredictorCorrector;
import integrators.RungeKuttaIntegrator;
import integrators.SymplecticEulerIntegrator;
import integrators.VelocityVerlet;
import integrators.VelocityVerletDR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.commons.collections.map.MultiValueMap;

import remixlab.dandelion.geom.Vec;

import sketch.MainSketch;

/**
 * This class represents a discrete system composed of interconnected particles,
 * which in turn can be associated to different elements and can be accelerated
 * under different loading conditions, such as gravity, point loads, and
 * surfaced loads.
 *
 */

public class ParticleSystem {

	/**
	 * Static flag shared by every instance; both applyForces overloads apply a selected pull load
	 * only while it is true.
	 */
	public static boolean applyForce = false;
	/**
	 * Static results written by getClosestPArticle: the winning list index and, in mindis0, its
	 * distance.
	 */
	public static int closestParticleIndex;
	public static float mindis0;
	public static float mindis1;
	/**
	 * Integrator codes read by the switch in setIntegrator.
	 */
	public final static int RUNGE_KUTTA = 0;
	public final static int SYMPLECTIC = 1;
	public final static int EULER = 2;
	public final static int VERLET = 3;
	public final static int VELOCITYVERLET = 4;
	public final static int VERLETDR = 5;
	public final static int VELOCITYVERLETDR = 6;
	public final static int PREDICTORCORRECTOR = 7;
	/**
	 * Defaults copied into the working damping fields below by the constructor.
	 */
	public float defaultDamping = 0.0002f;
	public float defaultElementDamping = 100;
	public float defaultDampingAngMomentum = 0.6f;
	public float defaultDampingAngVelocity = 0.04f;
	public float defaultPullDamping = 0.9f;
	public float defaultAppliedLoadDamping = 0.7f;
	/**
	 * Working damping values; damping is the linear drag coefficient that setDrag and
	 * setDampingnConstants change at run time.
	 */
	public float damping;
	public float elementDamping;
	public float dampingAngMomentum;
	public float dampingAngVelocity;
	public float pullDamping;
	public float appliedLoadDamping;
	// maximum strain allowed for the system considering linear elements
	public float maxStrainThreshold = 1;
	// maximum strain threshold value for cable
	public float maxStrainThresholdCable = 2;
	/**
	 * Largest particle rotation for a step to count as stable; a quarter of it triggers joint
	 * breakage in tick.
	 */
	public float maxSRotThreshold = 0.5f;
	/**
	 * Starts at the GUI slider value, is replaced by the integrator's subdivision on the first
	 * stable step, and acts as a floor for the 5% shrink in tick.
	 */
	public float minTSubdivision = 25; // default value for subdivisions;
	/**
	 * Maxima and their list indices found by tick after each step; an index of -1 means the
	 * matching list was empty.
	 */
	public float maxStrain = 0.f;
	public int indMaxStrain = 0;
	public float maxStress = 0.f;
	public int indMaxStress = 0;
	public float maxStrainCable = 0.f;
	public int indMaxStrainCable = 0;
	public float maxRot = 0.f;
	public int indMaxRot = 0;
	public float maxResidualForceMag = 0.f;
	public float maxResidualMomentMag = 0.f;
	public float maxVelocity = 0.f;
	public float maxAngularVelocity = 0.f;
	public float floorStiffnessx = 0.9f;
	public float floorStiffnessy = 5.6f;
	public float floorStiffnessz = 0.9f;
	public Vector3D gravity;
	public GUI gui;
	public Integrator integrator;
	public ArrayList<Attraction> attractions;
	public ArrayList<LinearElement> linearElements;
	/**
	 * Both maps use creation order as the key (0, 1, 2, ...); elementIndex keeps removed elements
	 * so their key can still be found, while currentElementIndex drops them.
	 */
	public BidiMap elementIndex;
	public BidiMap currentElementIndex;
	/**
	 * Filled in linearElements order with one entry per element, so a list index found by tick is
	 * also an index into linearElements.
	 */
	public ArrayList<Float> linearElementsDef;
	public ArrayList<Float> linearElementsCableDef;
	public ArrayList<Float> linearElementsStress;
	public ArrayList<String> elStressLog;
	public ArrayList<String> nodeDispLog;
	public MainSketch parent;
	public ArrayList<Particle> particles;
	/**
	 * Same keying scheme as elementIndex and currentElementIndex, applied to particles.
	 */
	public BidiMap particleIndex;
	public BidiMap currentParticleIndex;
	public ArrayList<PointLoad> pointLoads = new ArrayList<PointLoad>();
	public ArrayList<PointLoad> selectedPointLoads = new ArrayList<PointLoad>();
	/**
	 * Keys are loads and values are particles; makePointLoad looks up the value to allow at most
	 * one point load per particle.
	 */
	public BidiMap pointLoadParticles = new DualHashBidiMap();
	public ArrayList<UdlLoad> udlLoads = new ArrayList<UdlLoad>();
	/**
	 * Keys are UDL loads and values are elements, enforcing one UDL load per element in
	 * makeUdlLoad.
	 */
	public BidiMap udlLoadElements = new DualHashBidiMap();
	public ArrayList<UdlLoad> selectedUdlLoads = new ArrayList<UdlLoad>();
	public ArrayList<PullLoad> pullLoads = new ArrayList<PullLoad>();
	public BidiMap selectedElements = new DualHashBidiMap();
	public int selectedElementsCounter = 0;
	public BidiMap selectedParticles = new DualHashBidiMap();
	public int selectedParticleCounter = 0;
	/**
	 * Maps each particle to the elements attached to it; makeParticle stores a null placeholder so
	 * containsKey is true before any element exists.
	 */
	public MultiValueMap elementsToParticles = new MultiValueMap();

	/**
	 * Counts consecutive stable steps; it is reset to 0 after an unstable step and each time the
	 * subdivision is shrunk.
	 */
	private int stableSteps; // number of stable steps computed;

	/**
	 * Per-particle samples in particles order, recorded only on the last time subdivision of a
	 * step.
	 */
	public ArrayList<Float> particleRot;
	public ArrayList<Float> particleVelocities;
	public ArrayList<Float> particleAngularVelocities;
	public ArrayList<Float> residualForces;
	public ArrayList<Float> residualMoments;

	/**
	 * Loop condition of tick's retry loop.
	 */
	public boolean unstable = false;
	public int unstableCycles = 0;

	public boolean makeStep = true;

	/**
	 * Stow amount between 0 and 80 that animation() moves by 0.2 per call, with deployDir choosing
	 * the direction.
	 */
	float counterStow = 0F;
	String deployDir = "backward"; // initial direction of cable actuator
	
	/**
	 * The GUI must already hold a "time_step_subdivision" slider. No integrator is created here,
	 * so setIntegrator must be called before tick or applyForces dereference it.
	 */
	public ParticleSystem(float gx, float gy, float gz, MainSketch parent, GUI gui) {
		this.parent = parent;
		particles = new ArrayList<Particle>();
		residualForces = new ArrayList<Float>();
		residualMoments = new ArrayList<Float>();

		linearElements = new ArrayList<LinearElement>();
		linearElementsDef = new ArrayList<Float>();
		linearElementsCableDef = new ArrayList<Float>();
		linearElementsStress = new ArrayList<Float>();
		elementIndex = new DualHashBidiMap();
		currentElementIndex = new DualHashBidiMap();

		particleRot = new ArrayList<Float>();

		particleVelocities = new ArrayList<Float>();
		particleAngularVelocities = new ArrayList<Float>();

		particleIndex = new DualHashBidiMap();
		currentParticleIndex = new DualHashBidiMap();

		attractions = new ArrayList<Attraction>();
		gravity = new Vector3D(gx, gy, gz);
		damping = defaultDamping;
		elementDamping = defaultElementDamping;
		dampingAngMomentum = defaultDampingAngMomentum;
		dampingAngVelocity = defaultDampingAngVelocity;
		pullDamping = defaultPullDamping;
		appliedLoadDamping = defaultAppliedLoadDamping;
		this.gui = gui;
		minTSubdivision = gui.getSlider("time_step_subdivision").getValue();
	}

	// applies forces given from basic local forces
	public final void applyForces() {
		
		// Loads are accumulated with add onto p.force, so clearForces must run first or forces
		// from the previous step would add up.
		for (int i = 0; i < particles.size(); i++) {
			Particle p = particles.get(i);
		
			//apply gravity to each particle
			if (gui.getDropdown("loads").isActive("gravity") && !gravity.isZero()) {
					// Only the y component of gravity is used, scaled by the slider and the mass;
					// for example gravity.y()=1, slider 2 and mass 3 add 6 to the y force.
					p.force.add(0, gravity.y() * gui.getSliderValue("gravity") * p.mass, 0);
				
			}
		}

		// apply pull loads
		for (int i = 0; i < pullLoads.size(); i++) {
			PullLoad f = pullLoads.get(i);
			// A pull acts only when the pull mode is active, the load is selected and the static
			// applyForce flag is set; otherwise its frame is just moved to follow its particle.
			if (gui.getDropdown("loads").isActive("pull") && f.isSelected() && applyForce) {
				f.apply();
			} else {
				f.setFramePosition(); // sets pull load at its related particle
										// location
			}
		}
		// apply point loads
		for (int i = 0; i < pointLoads.size(); i++) {
			PointLoad p = pointLoads.get(i);
			p.setFramePosition(); // sets point load at its related particle
									// location
			p.apply();
		}
		// apply udl loads
		for (int i = 0; i < udlLoads.size(); i++) {
			UdlLoad u = udlLoads.get(i);
			u.setFramePosition(); // sets udl load at its related element
									// location
			u.apply();
		}
		
		// apply forces of linear elements between two particles
		for (int i = 0; i < linearElements.size(); i++) {
			LinearElement f = linearElements.get(i);
			f.apply();
		}

		// check for element deformations
		if (integrator.getCurrentT() == (integrator.getTsubDivision() - 1)) {
			// computes element axial strain for each element
			// computes element stresses from material constitutive relation
			for (int i = 0; i < linearElements.size(); i++) {
				// Reached only on the final time subdivision (currentT equal to subdivision minus
				// one, such as 24 of 25), so these lists get one entry per element per step.
				LinearElement f = linearElements.get(i);
				// Both strain lists receive an entry for every element, with 0 in the list that
				// does not apply, so both stay index-aligned with linearElements.
				if (!f.isCable) { // no cable
					linearElementsDef.add(Math.abs(f.currentDiffLengthOrigSq));
					linearElementsCableDef.add(0F);
				} else { // cable
					linearElementsDef.add(0F);
					linearElementsCableDef.add(Math.abs(f.currentDiffLengthOrigSq));
				}
				// f.stress is saved before computeAxialStress and written back afterwards, so the
				// axial value goes only into linearElementsStress.
				float plotted = f.stress; // the stress plot's (e.g. von Mises) value
				linearElementsStress.add(Math.abs(f.computeAxialStress()));
				f.stress = plotted;
			}
		}

		// additional forces on each particle
		for (int i = 0; i < particles.size(); i++) {
			Particle p = particles.get(i);
			
			// For a particle with restrained degrees of freedom on the final subdivision,
			// setNetForce runs before the dof masking below, so it sees the full accumulated
			// force.
			boolean fixedCondition = (!p.isFree()) & (integrator.getCurrentT() == (integrator.getTsubDivision() - 1));
			
			if (fixedCondition) {
				p.setNetForce();
			}
			
			//restricts forces and moments to the particle's degrees of freedom
			p.force().multiplyBy(p.dofTran);
			// The moment is masked like the force. After that, the particle is clamped to the
			// floor, linear drag of -damping times velocity is added (with 0.0002 and v=(100,0,0),
			// that is -0.02 in x), and the moment is damped by -dampingAngVelocity times the
			// angular momentum.
			p.moment.multiplyBy(p.dofRot);
			
			// applies boundary conditions
			handleBoundaryCollisions(p);
			
			//apply local additional forces (drag)
			p.force.add(p.velocity.x() * -damping, p.velocity.y() * -damping, p.velocity.z() * -damping);
						
			//moments on each particle
			p.moment.add(p.angularMomentum.multiply(-dampingAngVelocity));

			// 2d engine keeps forces and moments in plane
			if (gui.getDropdown("engine").isActive("2d_engine")) {
				// The 2D engine keeps motion in the xy plane: z force is dropped and only the z
				// moment, rotation in that plane, is kept.
				p.force().setZ(0);
				p.moment.setX(0);
				p.moment.setY(0);
			}
			
			// The residual is the change in magnitude against the stored previous force or moment;
			// for example |5 - 3| = 2.
			if (integrator.getCurrentT() == (integrator.getTsubDivision() - 1)) {
				particleRot.add(p.rotAngle);
				residualForces.add(Math.abs(p.force.length() - p.prevForce.length()));
				residualMoments.add(Math.abs(p.moment.length() - p.prevMoment.length()));
			}
		}
	}

	// applies forces for the predictor step and stores the previous force,
	// position and velocity of each particle
	public final void applyForces(boolean predictor) {
		// Gravity, pull, point and UDL loads and element forces are applied exactly as in the
		// other overload.
		for (int i = 0; i < particles.size(); i++) {
			Particle p = particles.get(i);
			//apply gravity to each particle
			if (gui.getDropdown("loads").isActive("gravity") && !gravity.isZero()) {
				p.force.add(0, gravity.y() * gui.getSliderValue("gravity") * p.mass, 0);
			}
		}

		// apply pull loads
		for (int i = 0; i < pullLoads.size(); i++) {
			if (gui.getDropdown("loads").isActive("pull") && pullLoads.get(i).isSelected() && applyForce) {
				PullLoad f = pullLoads.get(i);
				f.apply();
			} else {
				PullLoad f = pullLoads.get(i);
				f.setFramePosition(); // sets pull load at its related particle
										// location
			}
		}
		// apply point loads
		for (int i = 0; i < pointLoads.size(); i++) {
			PointLoad p = pointLoads.get(i);
			p.setFramePosition(); // sets point load at its related particle
									// location
			p.apply();
		}

		// apply udl loads
		for (int i = 0; i < udlLoads.size(); i++) {
			UdlLoad u = udlLoads.get(i);
			u.setFramePosition(); // sets udl load at its related element
									// location
			u.apply();
		}

		// apply forces of linear elements between two particles
		for (int i = 0; i < linearElements.size(); i++) {
			LinearElement f = linearElements.get(i);
			f.apply();
			// Appends on every call using currentDiffLengthSq, whereas the other overload records
			// only on the final subdivision.
			linearElementsDef.add(Math.abs(f.currentDiffLengthSq));
		}
		
		// additional forces on each particle
		for (int i = 0; i < particles.size(); i++) {
			// Unlike the other overload, this pass applies no dof masking or 2D zeroing and damps
			// angular momentum with a fixed factor of 0.9.
			Particle p = particles.get(i);
			handleBoundaryCollisions(p);
			// drag force
			p.force.add(p.velocity.x() * -damping, p.velocity.y() * -damping, p.velocity.z() * -damping);
			// moments on each particle
			p.moment.add(p.angularMomentum.multiply(-0.9f));

			// The previous fields are taken after all forces are added, so resetToStableState can
			// return to this point.
			p.prevForce.set(p.force);
			p.prevPosition.set(p.position);
			p.prevVelocity.set(p.velocity);
		}
	}

	/**
	 * Empties the particles, elements, attractions, the three load lists and the two load maps.
	 */
	public final void clear() {
		particles.clear();
		linearElements.clear();
		elementIndex.clear();
		attractions.clear();
		pullLoads.clear();
		pointLoads.clear();
		udlLoads.clear();
		pointLoadParticles.clear();
		udlLoadElements.clear();
	}

	public final void clearForces() {
		for (Iterator<Particle> i = particles.iterator(); i.hasNext();) {
			Particle p = i.next();
			p.force.clear();
			p.netForce.clear();
			// Stiffness and bending accumulators are zeroed together with force, net force and
			// moment, so each step rebuilds them from scratch.
			p.stiffness = 0;
			p.bendingMoment = 0;
			p.bendingStiffness = 0;
			p.moment.clear();
		}
	}

	public final Attraction getAttraction(int i) {
		return attractions.get(i);
	}

	public final int getClosestPArticle(Vector3D p) {
		// A linear scan that starts from a sentinel distance of 1,000,000. With no particles, or
		// none closer than that, it returns 0.
		mindis0 = 1000000;
		closestParticleIndex = 0;
		for (int i = 0; i < particles.size(); i++) {
			float distance = p.distanceTo(particles.get(i).position());
			if (distance < mindis0) {
				mindis0 = distance;
				closestParticleIndex = i;
			}
		}
		return closestParticleIndex;
	}

	public final LinearElement getLinearElement(int i) {
		return linearElements.get(i);
	}

	public final int getNumberOfLinearElements() {
		return linearElements.size();
	}

	public final int getNumberOfParticles() {
		return particles.size();
	}

	public final Particle getParticle(int i) {
		return particles.get(i);
	}

	public final int getParticleIndex(Particle p) {
		return particles.indexOf(p);
	}

	public final PointLoad getPointLoad(int i) {
		return pointLoads.get(i);
	}

	public final PullLoad getPullLoad(int i) {
		return pullLoads.get(i);
	}
	
	public PullLoad getPullLoad(Particle p) {
		int index = -1;
		// Returns the first pull load on p. If none matches, index stays -1 and pullLoads.get(-1)
		// throws IndexOutOfBoundsException.
		for (int i = 0; i < pullLoads.size(); i++) {
			Particle pl = pullLoads.get(i).getParticle();
			if (pl.equals(p)) {
				index = i;
				break;
			}
		}
		return pullLoads.get(index);
	}

	// method for collision handling
	public final void handleBoundaryCollisions(Particle p) {
		// Treats y = 0 as a floor, with positive y lying beyond it. The particle is put back on
		// the plane and its velocity is scaled rather than reversed; for example (10, 20, 0)
		// becomes (9.95, 19.78, 0).
		if (p.position().y() > 0F) {
			p.getVelocity().set(0.995f*p.getVelocity().x(), 0.989f*p.getVelocity().y(), 0.995F*p.getVelocity().z());
			p.position().set(p.position().x(), 0F, p.position().z());
		}
	}

	// queries whether a point Vector3D lies coincident with the position of
	// a
	// particle
	public int isCoincidentWithParticlePos(Vector3D point) {
		// Returns the index of the first particle whose position matches the point within a
		// tolerance of 0.1, or -1 when none does.
		int index = -1;
		for (int k = 0; k < this.getNumberOfParticles(); k++) {
			Particle p = particles.get(k);
			if (p.position.hasEqualComponentsTo(point, 0.1f)) {
				index = k;
				return index;
			}
		}
		return index;
	}

	public final Attraction makeAttraction(Particle a, Particle b, float k, float minDistance) {
		Attraction m = new Attraction(a, b, k, minDistance);
		attractions.add(m);
		return m;
	}

	/**
	 * The key is the map size before insertion, so the third element gets key 2.
	 * currentElementIndex gets the same key through size minus one after the put.
	 */
	public final LinearElement makeLinearElement(Particle a, Particle b, float E, float G, float secRadius,
			float density, float fictitiousMassFactor, float element_damping, float L0, float prestress,
			String elementType) {
		LinearElement s = new LinearElement(this, a, b, E, G, secRadius, density, fictitiousMassFactor, element_damping,
				L0, prestress, parent, gui, elementType);
		linearElements.add(s);
		elementIndex.put(elementIndex.size(), s);
		currentElementIndex.put(elementIndex.size() - 1, s);
		//maps element to its end particles
		if (elementsToParticles.containsKey(a)) {
			elementsToParticles.put(a, s);
			elementsToParticles.remove(a, null);
		}
		if (elementsToParticles.containsKey(b)) {
			elementsToParticles.put(b, s);
			elementsToParticles.remove(b, null);
		}
		return s;
	}

	/**
	 * Position, previous position, original position and frame all start at (x, y, z), so the
	 * first reset or strain check measures from the creation point.
	 */
	public final Particle makeParticle(float defaultMass, float defaultFictitiousMass, float defaultRotInertia,
			float x, float y, float z, int id) {
		
		Particle p = new Particle(this, defaultMass, defaultFictitiousMass, defaultRotInertia, parent, gui);
		p.position().set(x, y, z);
		p.prevPosition.set(x, y, z);
		p.originalPosition().set(x, y, z);
		p.setFramePosition(new Vec(x, y, z));
		p.setMouseGrabberDofEndPosition();
		this.particles.add(p);
		p.setId(id);

		//map particle to item
		particleIndex.put(particleIndex.size(), p);
		currentParticleIndex.put(particleIndex.size() - 1, p);
		this.elementsToParticles.put(p, null);
		
		return p;
	}

	public final PointLoad makePointLoad(Particle a, float ks) {

		// Returns null instead of creating a second point load on the same particle; the new load
		// takes the current appliedLoadDamping.
		if (!pointLoadParticles.containsValue(a)) {
			PointLoad p = new PointLoad(a, ks, appliedLoadDamping, parent, gui);
			pointLoadParticles.put(p, a);
			pointLoads.add(p);
			return p;
		} else {
			return null;
		}
	}

	/**
	 * Has no duplicate check, so one particle can carry several pull loads; the frame is placed on
	 * the particle at once.
	 */
	public final PullLoad makePull(Particle p, float ks) {
		PullLoad l = new PullLoad(p, ks, pullDamping, parent, gui);
		l.setFramePosition();
		pullLoads.add(l);
		return l;
	}

	public final UdlLoad makeUdlLoad(LinearElement e, float ks) {

		// Returns null when the element already carries a UDL load, mirroring makePointLoad.
		if (!udlLoadElements.containsValue(e)) {
			UdlLoad u = new UdlLoad(e, ks, appliedLoadDamping, parent, gui);
			udlLoadElements.put(u, e);
			udlLoads.add(u);
			return u;
		} else {
			return null;
		}
	}

	public final int numberOfAttractions() {
		return attractions.size();
	}

	public void popParticle() {

	}

	/**
	 * Prints key=value lines to standard output, with the header and step count chosen by the
	 * stable flag passed in.
	 */
	public void printTickOutput(boolean unstable) {
		if (unstable == false) {
			System.out.println("Integration=stable");
			System.out.println("timeStepSub=" + integrator.getTsubDivision());
			System.out.println("stableSteps=" + stableSteps);
		} else {
			System.out.println("Integration=unstable");
			System.out.println("timeStepSubUnstable=" + integrator.getTsubDivision());
			System.out.println("nUnstableSteps=" + unstableCycles);
		}
		System.out.println("maxStrain=" + maxStrain);
		System.out.println("maxStrainCable=" + maxStrainCable);
		System.out.println("maxRot=" + maxRot);
		System.out.println("maxResForce=" + maxResidualForceMag);
		System.out.println("maxResidualMomentMag=" + maxResidualMomentMag);
		System.out.println("maxStress=" + maxStress + " element Index=" + indMaxStress);
		System.out.println("damping=" + damping);
		System.out.println("angDampingMom=" + dampingAngMomentum);
		System.out.println("angDampingVel=" + dampingAngVelocity);
		System.out.println("pullDamping=" + pullDamping);
		System.out.println("appliedLoadDamping=" + appliedLoadDamping);
		System.out.println(" ");
	}

	public void pushParticle(Particle p) {
		// copies the current state of p
		Vector3D pp = new Vector3D();
		Vector3D ppVelocity = new Vector3D();
		Vector3D ppAngularVelocity = new Vector3D();
		Vector3D ppOriginal = new Vector3D();
		Vector3D ppforce = new Vector3D();
		Vector3D ppMoment = new Vector3D();
		Vector3D ppAngMomentum = new Vector3D();
		pp.set(p.position());
		ppOriginal.set(p.originalPosition());
		ppVelocity.set(p.velocity);
		ppAngularVelocity.set(p.angularVelocity);
		ppAngMomentum.set(p.angularMomentum);
		ppMoment.set(p.moment);
		ppforce.set(p.force);
	}

	public final void removeAttraction(Attraction s) {
		attractions.remove(s);
	}

	public final Attraction removeAttraction(int i) {
		return attractions.remove(i);
	}

	/**
	 * Removes the element at list position i and the currentElementIndex entry keyed i; the end
	 * particles, loads and grabbers are left as they are.
	 */
	public final LinearElement removeLinearElement(int i) {
		currentElementIndex.remove(i, currentElementIndex.get(i));
		return linearElements.remove(i);
	}

	/**
	 * Each end carried half of the element's mass and rotational inertia, so half is subtracted
	 * from each. For example, mass 2 turns an end of mass 3 into 2. An end left with no elements
	 * is removed.
	 */
	public final void removeLinearElement(LinearElement e) {
		//maps element and removes particle length from influence to particle
		Particle a = e.getOneEnd();
		Particle b = e.getTheOtherEnd();
		elementsToParticles.remove(a, e);
		elementsToParticles.remove(b, e);
		a.nElementsAttached--;
		a.mass -= e.mass / 2;
		a.fictitiousMass -= e.mass / 2;
		a.rotInertia -= e.rotationalInertia / 2;
		if (a.nElementsAttached < 1) {
			removeParticle(a);
		}
		b.nElementsAttached--;
		b.mass -= e.mass / 2;
		b.fictitiousMass -= e.mass / 2;
		b.rotInertia -= e.rotationalInertia / 2;
		if (b.nElementsAttached < 1) {
			removeParticle(b);
		}
		//removes udl loads on element and mouse grabbers
		removeUdlLoad(e);
		e.mouseGrabber.removeFromMouseGrabberPool();
		e.removeEDofMouseGrabbers();
		linearElements.remove(e);
		// elementIndex still holds e, which lets getKey find the creation key to remove from
		// currentElementIndex.
		currentElementIndex.remove(elementIndex.getKey(e), e );	
		e = null;
	}

	/**
	 * Pull and point loads go first so no load is left on a removed particle. The dead flag marks
	 * the object for any code still holding a reference to it.
	 */
	public final void removeParticle(Particle p) {
		// first we remove pull and point loads related to particle
		removePullLoad(p);
		removePointLoad(p);
		//removes particle iFrame from mouse grabbers pool
		p.iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
		p.removeDofFrames();
		particles.remove(p);
		p.dead = true;
		// Removing the key drops every element mapping of p at once.
		elementsToParticles.remove(p);
		currentParticleIndex.remove(particleIndex.getKey(p), p);
		p = null;
	}

	public void removePointLoad(int i) {
		// The map key is the load itself, so removal by key clears its particle entry.
		pointLoadParticles.remove(pointLoads.get(i));
		pointLoads.get(i).iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
		pointLoads.remove(i);
	}

	public final void removePointLoad(Particle p) {
		for (int i = 0; i < pointLoads.size(); i++) {
			Particle pe = pointLoads.get(i).getParticle();
			if (pe.equals(p)) {
				pointLoads.get(i).iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
				pointLoads.remove(i);
			}

		}
		// Clears the map entry by value, the particle, once the list has been handled.
		pointLoadParticles.removeValue(p);
	}

	public void removePointLoad(PointLoad p) {
		pointLoadParticles.removeValue(p.getParticle());
		p.iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
		pointLoads.remove(p);
	}

	/**
	 * Removes each selected load through the PointLoad overload and then empties the selection.
	 */
	public void removePointLoads() {
		for (int i = 0; i < selectedPointLoads.size(); i++) {
			PointLoad p = selectedPointLoads.get(i);
			removePointLoad(p);
		}
		selectedPointLoads.clear();
	}

	public final PullLoad removePullLoad(int i) {
		// The frame leaves the motion agent's pool before the load leaves the list, so it stops
		// receiving input.
		pullLoads.get(i).iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
		return pullLoads.remove(i);
	}

	public final void removePullLoad(Particle p) {
		for (int i = 0; i < pullLoads.size(); i++) {
			Particle pe = pullLoads.get(i).getParticle();
			if (pe.equals(p)) {
				pullLoads.get(i).iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
				pullLoads.remove(i);
			}
		}
	}

	public final UdlLoad removeUdlLoad(int i) {
		udlLoadElements.remove(udlLoads.get(i));
		return udlLoads.remove(i);
	}

	public final void removeUdlLoad(LinearElement e) {
		for (int i = 0; i < udlLoads.size(); i++) {
			LinearElement ue = udlLoads.get(i).getElement();
			if (ue.equals(e)) {
				udlLoads.get(i).iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
				udlLoads.remove(i);
			}
		}
		udlLoadElements.removeValue(e);
	}

	public void removeUdlLoad(UdlLoad u) {
		udlLoadElements.removeValue(u.getElement());
		u.iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
		udlLoads.remove(u);
	}

	/**
	 * Removes each selected UDL load and then empties the selection.
	 */
	public void removeUdlLoads() {
		for (int i = 0; i < selectedUdlLoads.size(); i++) {
			UdlLoad u = selectedUdlLoads.get(i);
			this.removeUdlLoad(u);
		}
		selectedUdlLoads.clear();
	}

	/**
	 * Restores the snapshot taken by setStableState or the predictor pass. The rotation matrices
	 * are swapped with the arguments in the reverse order to setStableState. The result lists are
	 * cleared so a retried step starts empty.
	 */
	public void resetToStableState() {
		for (Iterator<Particle> i = particles.iterator(); i.hasNext();) {
			Particle p = i.next();
			p.position.set(p.prevPosition.x, p.prevPosition.y, p.prevPosition.z);
			p.velocity.set(p.prevVelocity.x, p.prevVelocity.y, p.prevVelocity.z);
			p.force.set(p.prevForce.x, p.prevForce.y, p.prevForce.z);
			p.moment.set(p.prevMoment.x, p.prevMoment.y, p.prevMoment.z);
			p.angularMomentum.set(p.prevAngularMomentum.x, p.prevAngularMomentum.y, p.prevAngularMomentum.z);
			p.rotationMatrixSwap(p.prevRotationMatrixf, p.rotationMatrixf);
		}

		linearElementsDef.clear();
		linearElementsCableDef.clear();
		linearElementsStress.clear();
		particleRot.clear();
		residualForces.clear();
		residualMoments.clear();
	}

	public void setDampingAngMomentum(float d) {
		dampingAngMomentum = d;
	}

	public void setDampingAngVelocity(float d) {
		dampingAngVelocity = d;
	}

	// sets default damping constants
	public void setDampingnConstants() {
		// The relax engine uses a fixed drag of 0.5; other engines read the damping slider.
		if (gui.getDropdown("engine").isActive("relax")) {
			setDrag(0.5f);
		} else {
			setDrag(gui.getSliderValue("damping"));
		}

	}

	public final void setDrag(float d) {
		damping = d;
	}

	/**
	 * Sets only the y component, which is the only one applyForces reads.
	 */
	public final void setGravity(float g) {
		gravity.set(0, g, 0);
	}

	public final void setGravity(float x, float y, float z) {
		gravity.set(x, y, z);
	}

	// set the kind of integrator selected (when running an animation)
	public final void setIntegrator(int integratorCase, float tSubdivision) {
		// RungeKutta and VelocityVerletDR ignore tSubdivision. A code without a case leaves the
		// current integrator in place.
		switch (integratorCase) {
		case RUNGE_KUTTA:
			integrator = new RungeKuttaIntegrator(this);
			break;
		case SYMPLECTIC:
			integrator = new SymplecticEulerIntegrator(this, tSubdivision);
			break;
		case EULER:
			integrator = new EulerIntegrator(this, tSubdivision);
			break;
		case VELOCITYVERLET:
			integrator = new VelocityVerlet(this, tSubdivision);
			break;
		case VELOCITYVERLETDR:
			integrator = new VelocityVerletDR(this);
			break;
		case PREDICTORCORRECTOR:
			integrator = new PredictorCorrector(this, tSubdivision);
			break;

		}
	}

	/**
	 * Syncs each frame to its particle and copies the current state into the prev fields, the
	 * point resetToStableState returns to.
	 */
	public void setStableState() {
		for (Iterator<Particle> i = particles.iterator(); i.hasNext();) {
			Particle p = i.next();
			p.setFramePosition();
			p.prevPosition.set(p.position.x, p.position.y, p.position.z);
			p.prevVelocity.set(p.velocity.x, p.velocity.y, p.velocity.z);
			p.prevForce.set(p.force.x, p.force.y, p.force.z);
			p.prevMoment.set(p.moment.x, p.moment.y, p.moment.z);
			p.prevAngularMomentum.set(p.angularMomentum.x, p.angularMomentum.y, p.angularMomentum.z);
			p.rotationMatrixSwap(p.rotationMatrixf, p.prevRotationMatrixf);
		}

		linearElementsDef.clear();
		linearElementsCableDef.clear();
		linearElementsStress.clear();
		particleRot.clear();
		residualForces.clear();
		residualMoments.clear();
	}

	// simulates elements breakage according to severe strain
	public void simElementsBreakage(LinearElement s) {
		// Draws an orange 40-pixel circle at the first end's x and y inside a pushStyle/popStyle
		// pair, so drawing state is unchanged. Then it removes the element, which can also remove
		// its end particles.
		parent.pushStyle();
		parent.colorMode(parent.RGB, 255);
		parent.noStroke();
		parent.fill(255, 165, 0);
		parent.ellipse(s.getOneEnd().position.x, s.getOneEnd().position.y, 40, 40);
		parent.popStyle();
		removeLinearElement(s);
	}

	// simulates joint breakage according to severe deformation
	public void simJointBreakage(Particle p) {
		// Draws a blue marker the same way and hands the particle to the sketch's removeNode.
		parent.pushStyle();
		parent.colorMode(parent.RGB, 255);
		parent.noStroke();
		parent.fill(100, 149, 237);
		parent.ellipse(p.position.x, p.position.y, 40, 40);
		parent.popStyle();
		parent.draw.removeNode(p);
	}

	public final void tick() {
		int counter = 0;
		unstableCycles = 0;
		do {
			counter++;
			// Cleared before each attempt so the lists hold only the samples of this step.
			linearElementsDef.clear();
			linearElementsCableDef.clear();
			linearElementsStress.clear();
			particleRot.clear();
			residualForces.clear();
			residualMoments.clear();
			// forces are stored here to the nodes and springs
			integrator.step();

			// particleRot is filled only when a final subdivision is recorded. Without samples the
			// maxima and the unstable flag keep their previous values.
			if (!particleRot.isEmpty()) {
				
				// Maxima restart at 0 and indices at -1, so an empty list reports no element.
				maxStrain = 0;
				indMaxStrain = -1;
				maxStress = 0;
				indMaxStress = -1;
				maxStrainCable = 0;
				indMaxStrainCable = -1;
				maxRot = 0;
				indMaxRot = -1;
				maxResidualForceMag = 0;
				maxResidualMomentMag = 0;
				maxVelocity = 0;
				maxAngularVelocity = 0;
				//finds max values for strain and rotations in particles (nodes)
				if (!linearElementsDef.isEmpty()) {
					// indexOf returns the first position of the maximum; for [0.1, 0.4, 0.4] it
					// gives 1, which is also the element's index in linearElements.
					maxStrain = Collections.max(linearElementsDef);
					indMaxStrain = linearElementsDef.indexOf(maxStrain);
				}
				if (!linearElementsCableDef.isEmpty()) {
					maxStrainCable = Collections.max(linearElementsCableDef);
					indMaxStrainCable = linearElementsCableDef.indexOf(maxStrainCable);
				}
				if (!linearElementsStress.isEmpty()) {
					maxStress = Collections.max(linearElementsStress);
					indMaxStress = linearElementsStress.indexOf(maxStress);
				}
				if (!particleRot.isEmpty()) {
					maxRot = Collections.max(particleRot);
					indMaxRot = particleRot.indexOf(maxRot);
				}
				if (!residualForces.isEmpty()) {
					maxResidualForceMag = Collections.max(residualForces);
				}
				if (!residualMoments.isEmpty()) {
					maxResidualMomentMag = Collections.max(residualMoments);
				}
				// checks for time subdivision adjustment and new configuration
				if (maxStrain < maxStrainThreshold && maxRot < maxSRotThreshold && maxStrainCable < maxStrainThresholdCable) {
					// animation not unstable, pass to new configuration
					unstable = false;
					// Reached only when strain, rotation and cable strain are all strictly below
					// their thresholds; stress is not part of this test.
					unstableCycles = 0;
					stableSteps++;
					// breakage is simulated once strains or rotations approach
					// their thresholds
					if (!gui.getDropdown("engine").isActive("relax")
							&& (indMaxStrain == -1 || !getLinearElement(indMaxStrain).isActuator)) {
						// taken before a breakage shifts the element list
						LinearElement strainedCable = indMaxStrainCable != -1 ? getLinearElement(indMaxStrainCable) : null;
						// With the defaults, a joint breaks above a rotation of 0.125, an element
						// at a strain of 0.25 and a cable at 1.0. This is checked only outside the
						// relax engine and when the most strained element is not an actuator.
						if (maxRot > (maxSRotThreshold / 4) && indMaxRot != -1) {
							simJointBreakage(getParticle(indMaxRot));
						}
						if (maxStrain >= (maxStrainThreshold / 4) && indMaxStrain != -1) {
							simElementsBreakage(getLinearElement(indMaxStrain));
						}
						// a cable breaks at half of its strain threshold
						if (maxStrainCable >= (maxStrainThresholdCable / 2) && indMaxStrainCable != -1) {
							simElementsBreakage(strainedCable);
						}
					}
					// The snapshot is taken after any breakage, so a later reset does not bring
					// back removed parts.
					setStableState();
					
					// get the time incremental size for each subdivision
					if (stableSteps == 1) {
						// The subdivision in use on the first stable step becomes the floor for
						// later shrinking.
						minTSubdivision = integrator.getTsubDivision();
					}
					// reduce the size of time step increments subdivisions
					// every certain number of times
					if (stableSteps > 100 && (integrator.getTsubDivision() * 0.95f > minTSubdivision )){
						// After more than 100 stable steps the subdivision shrinks by 5% if it
						// stays above the floor; with a floor of 25, 30 becomes 28.5, but 26 would
						// give 24.7 and is left alone.
						stableSteps = 0;
						integrator.setTSub(integrator.getTsubDivision() * 0.95f);
					}
				} else {
					// returns system to last stable state and starts increasing
					// time substep interval
					unstable = true;
					unstableCycles++;
					stableSteps = 0;
					// Each unstable attempt raises the subdivision by 10% (25 becomes 27.5) and
					// restores the snapshot, and the loop retries because unstable stays true.
					integrator.setTSub(integrator.getTsubDivision() * 1.1f);
					resetToStableState();
					// The non-short-circuit | evaluates both tests. More than 1000 retries or a
					// subdivision above 10,000 resets the sketch and leaves the loop.
					if ((unstableCycles > 1*1000) | integrator.getTsubDivision() > 10*1000) {
						// failure has been reached resets simulation
						parent.reset(unstable);
						break;
					}
				}
			}
		} while (unstable);
	}

	// extrusion/retrieving cable experiment
	private void animation() {

		// Backward raises counterStow by 0.2 up to 80 and then turns forward; forward lowers it to
		// 0 and turns back.
		switch (this.deployDir) {

		case "forward":

			if (counterStow > 0) {

				counterStow = counterStow - 0.2f;
				// (100 * (100 - c)) / 100 equals 100 - c, so a counterStow of 20 sets the
				// prestress slider to 80.
				gui.getSlider("prestress").setValue((100 * (100 - counterStow)) / 100f);
			} else {
				deployDir = "backward";
			}

			break;

		case "backward":
			
			// 80 means range from zero to maximum stowed position
			if (counterStow < 80) {

				// The test happens before the add, so the value can overshoot 80 slightly because
				// of float rounding.
				counterStow = counterStow + 0.2f;
				gui.getSlider("prestress").setValue((100 * (100 - counterStow)) / 100f);
			} else {
				deployDir = "forward";
			}

			break;

		}

		for (int i = 0; i < getNumberOfLinearElements(); i++) {
			// cable element shortening case
			// elements 2556 to 2810 form the cable
			if (i >= 2556 & i <= 2810) {
				// A counterStow of 20 shortens the rest length to 80% of originalRestLength;
				// setStiffness then recomputes the stiffness for the new length.
				LinearElement e = getLinearElement(i);
				e.setRestLength(e.originalRestLength * (100 - counterStow) / 100);
				// for this case the stiffness is to be updated accordingly
				e.setStiffness();
			}
		}
	}

}
