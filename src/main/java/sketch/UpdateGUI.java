/*
 * Turns GUI input into changes on the particle simulation and on the scene's mouse-picking pool.
 * events() handles a click: it makes the toolbar under the mouse current, updates dropdown and
 * toolbox selections, starts image drags, and expands or flips dropdowns. The update methods copy
 * slider values into the particle system, its elements, loads and nodes, mostly writing only when
 * the stored value differs. updateMouseGrabberPool clears the motion agent's pool and rebuilds it
 * from the chosen menu options through the add and remove helpers, and later steps can undo
 * earlier ones, so their order decides what can be picked.
 */
package sketch;

import elements.LinearElement;

import solnoRel.Dropdown;
import solnoRel.GUI;
import solnoRel.Press;
import solnoRel.State;
import solnoRel.Toggle;
import solnoRel.Toolbox;

import java.util.Iterator;

import physics.Particle;
import physics.ParticleSystem;
import physics.PointLoad;
import physics.PullLoad;
import physics.UdlLoad;

import processing.core.PVector;

public class UpdateGUI{

	GUI gui;
	
	/**
	 * Supplies the mouse position for drags and receives the plot text font size.
	 */
	MainSketch parent;
	ParticleSystem particleSystem;
	
	float sectionRadScaleFactor;
	
	public UpdateGUI (MainSketch parent, GUI gui, ParticleSystem particleSystem, float sectionRadScaleFactor){
		this.parent = parent;
		this.gui = gui;
		this.particleSystem = particleSystem;
		this.sectionRadScaleFactor = sectionRadScaleFactor;
	}
	
	/**
	 * Only switched-on elements are added, and each registers through its own mouse grabber rather
	 * than through the motion agent used for nodes and loads.
	 */
	public void addElementsInMouseGrabbingPool(){
		for (int k = 0; k < particleSystem.getNumberOfLinearElements(); k++) {
			LinearElement s = particleSystem.getLinearElement(k);
			if(s.isOn()){
				s.mouseGrabber.addInMouseGrabberPool();
			}
		}
	}
	
	/**
	 * Every particle is added, with no on/off or null filter.
	 */
	public void addNodesInMouseGrabbingPool(){
		for (int k = 0; k < particleSystem.getNumberOfParticles(); k++) {
			Particle p = particleSystem.getParticle(k);
			p.iFrame.addInAgentPool(gui.mainScene.motionAgent());
		}
	}
	
	public void addPointLoadsInMouseGrabbingPool(){
		for (int i = 0; i < particleSystem.pointLoads.size(); i++){
			PointLoad p = particleSystem.pointLoads.get(i);
			
			// Null entries in the point load list are skipped.
			if(p != null){
				p.iFrame.addInAgentPool(gui.mainScene.motionAgent());
			}
		}
	}
	
	public void addPullLoadsInMouseGrabbingPool(){
		for (int i = 0; i < particleSystem.pullLoads.size(); i++){
			// Unlike point and UDL loads, entries here are not null-checked, so the pull load list
			// must hold no nulls.
			PullLoad f = particleSystem.pullLoads.get(i);
			f.iFrame.addInAgentPool(gui.mainScene.motionAgent());
		}
	}
	
	public void addUdlLoadsInMouseGrabbingPool(){
		for (int i = 0; i < particleSystem.udlLoads.size(); i++){
			UdlLoad u = particleSystem.udlLoads.get(i);
			if(u != null){
				u.iFrame.addInAgentPool(gui.mainScene.motionAgent());
			}
		}
	}
	
	/**
	 * Returns true as soon as any dropdown in the toolbar at index 2 is active, and false if none
	 * is or the list is empty; updateConstantSliders uses it to hold damping fixed while plots are
	 * shown.
	 */
	public boolean checkPlot (){
		boolean active = false;
		
		for(int i = 0; i < gui.toolbar[2].dropdowns.size(); i++){
			 Dropdown d = gui.toolbar[2].dropdowns.get(i);
			 if(d.isActive()){
				 active = true;
				 break;
			 }else{
				 active = false;
			 }
		}
		return active;
	}

	
	public void events (){
		// If several toolbars report mouseOver, the last in array order wins; if none does, the
		// previous current toolbar is kept.
		for(int i = 0; i < gui.toolbar.length; i++){
			if(gui.toolbar[i].mouseOver){
				gui.currentToolbar = gui.toolbar[i];
			}
		}
		
		for (int i = 0; i < gui.currentToolbar.dropdowns.size(); i++){
			Dropdown thisDropdown = gui.currentToolbar.dropdowns.get(i);
			// Only expanded dropdowns have their states checked for a click.
			if (thisDropdown.expanded){
				for (int j = 0; j < thisDropdown.states.length; j++){
					if (thisDropdown.states[j].mouseOver){
						
						//set to default if the dropdown state is selected again
						if(thisDropdown.currentState == thisDropdown.states[j] && thisDropdown.states[j].slider == null){
							// Slider states are excluded, so dragging a slider that belongs to the
							// current state does not reset the selection.
							thisDropdown.setToDefault();
							
							if(thisDropdown.id != "nodes"){
								String id = thisDropdown.id;
							}
							
						}else{
							//in case of toolbox and multiple select not allowed...
							if (thisDropdown instanceof Toolbox && thisDropdown.multipleSelect == false){
								
								//if the selection is not a slider selection then update the current state
								if (thisDropdown.states[j].slider == null){

									// The previous state's id is saved before resetToolboxes runs,
									// and the new state is assigned after the reset so the reset
									// cannot clear it.
									if (thisDropdown.currentState != null){
										thisDropdown.lastState = thisDropdown.currentState.id;
									}
									gui.resetToolboxes();
									thisDropdown.currentState = thisDropdown.states[j];
								}
							//in case of toolbox and multiple select...
							} else if (thisDropdown instanceof Toolbox && thisDropdown.multipleSelect == true){
								// With multiple select, a click toggles the state's membership in
								// activeStates, keyed by state id.
								if(thisDropdown.activeStates.containsKey(thisDropdown.states[j].id)){
									thisDropdown.activeStates.remove(thisDropdown.states[j].id);
								}else{
									thisDropdown.activeStates.put(thisDropdown.states[j].id, thisDropdown.states[j]);
								}
							//in case it's not a toolbox and the update state is not selected via a slider selection...	
							}else if(thisDropdown.states[j].slider == null){
								thisDropdown.currentState = thisDropdown.states[j];
							}
						}
						
						// Slider states move their slider whichever selection branch ran above.
						if (thisDropdown.states[j].slider != null){
							thisDropdown.states[j].slider.moveSlider();
						}

						//the context specific parts of the GUI - this is menu selection specific
						if (thisDropdown.currentState != null | thisDropdown.multipleSelect) {

							// these pictures can be dragged about
							if (thisDropdown instanceof Toolbox
									&& thisDropdown.multipleSelect == false
									&& thisDropdown.currentState.draggable
									&& thisDropdown.states[j].slider == null) {
								// The thumbnail and the mouse position at the start of the drag
								// are recorded on the GUI.
								gui.draggedImage = thisDropdown.currentState.thumb;
								gui.mouseStart = new PVector(parent.mouseX, parent.mouseY);
							} else if (thisDropdown instanceof Toolbox && thisDropdown.multipleSelect == true) {
								// Only active states that are draggable and under the mouse start
								// a drag; if several match, the last one iterated wins.
								for (Iterator s = thisDropdown.activeStates.values().iterator(); s.hasNext();) {
									State thisState = (State) s.next();
									if (thisState.draggable && thisState.mouseOver) {
										gui.draggedImage = thisState.thumb;
										gui.mouseStart = new PVector(parent.mouseX, parent.mouseY);
									}
								}
							}
						}	
					}
				}
			}
			// This runs for every dropdown in the current toolbar, expanded or not.
			if (thisDropdown.mouseOver){
				//special case to cope with press class
				if (thisDropdown instanceof Press){
					thisDropdown.active = true;
				}
				if (!(thisDropdown instanceof Toggle)){
					thisDropdown.expand();
				}else{
					// A toggle flips between its first two states; any other current state,
					// including null, is left unchanged.
					if (thisDropdown.currentState == thisDropdown.states[0]){
						thisDropdown.currentState = thisDropdown.states[1];
					}else if(thisDropdown.currentState == thisDropdown.states[1]){
						thisDropdown.currentState = thisDropdown.states[0]; 
					}
				}
			}
		}
	}
	
	public void removeElementsFromMouseGrabbingPool(){
		for (int k = 0; k < particleSystem.getNumberOfLinearElements(); k++) {
			LinearElement s = particleSystem.getLinearElement(k);
			if(s.isOn()){
				s.mouseGrabber.removeFromMouseGrabberPool();
			}
		}
	}
	
	public void removeNodesFromMouseGrabbingPool(){
		for (int k = 0; k < particleSystem.getNumberOfParticles(); k++) {
			Particle p = particleSystem.getParticle(k);
			p.iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
		}
	}
	
	public void removePointLoadsFromMouseGrabbingPool(){
		for (int i = 0; i < particleSystem.pointLoads.size(); i++){
			PointLoad f = particleSystem.pointLoads.get(i);
			if(f != null){
				f.iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
			}
		}
	}
	
	public void removePullLoadsFromMouseGrabbingPool(){
		for (int i = 0; i < particleSystem.pullLoads.size(); i++){
			PullLoad f = particleSystem.pullLoads.get(i);
			f.iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
		}
	}
	
	public void removeUdlLoadsFromMouseGrabbingPool(){
		for (int i = 0; i < particleSystem.udlLoads.size(); i++){
			UdlLoad u = particleSystem.udlLoads.get(i);
			if(u != null){
				u.iFrame.removeFromAgentPool(gui.mainScene.motionAgent());
			}
		}
	}
	

	public void updateConstantSliders(){
		//sliders that control particle system parameters
		if (gui.getSlider("time_step_subdivision").move &&
			particleSystem.minTSubdivision != gui.getSliderValue("time_step_subdivision")){
			// The new subdivision is also pushed into the integrator so the system and the
			// integrator hold the same value.
			particleSystem.minTSubdivision = gui.getSliderValue("time_step_subdivision");
			particleSystem.integrator.setTSub(particleSystem.minTSubdivision);
		}
		
		if(gui.getDropdown("plottext").isActive("show_plot_text")){
			// The float slider value is truncated to an int, so 12.8 gives a font size of 12.
			parent.plotTextFontSize = (int)gui.getSlider("plot_text_size").getValue();
		}
		
		if(gui.getSlider("damping").move & particleSystem.damping != gui.getSliderValue("damping") 
				& checkPlot() == false){
			//only change damping if the system is not unstable or plots are not being shown to the user
			if(!particleSystem.unstable){
				// Even when the slider conditions hold, drag is not changed while the system is
				// flagged unstable.
				particleSystem.setDrag(gui.getSliderValue("damping"));
			}
			
		}
	}
	
	public void updateElementSliders(){
		//element sliders
		if(gui.getSlider("element_damping").move){
			// Damping applies to every switched-on element, not only the selected ones.
			for (int i = 0; i < particleSystem.getNumberOfLinearElements(); i++){
				LinearElement e = particleSystem.getLinearElement(i);
				if(e.isOn() && e.getDamping() != gui.getSliderValue("element_damping")){
					if(e.type.equals("beam")){
						e.setDamping(gui.getSliderValue("element_damping"));
					}else if(e.type.equals("cable")){
						e.setDamping(gui.getSliderValue("element_damping"));
					}else{
						e.setDamping(gui.getSliderValue("element_damping"));
					}
				}
			}
		}
		if(gui.getSlider("prestress").move){
			for (int i = 0; i < particleSystem.getNumberOfLinearElements(); i++){
				LinearElement e = particleSystem.getLinearElement(i);
				// The target rest length is the original rest length times the slider percentage,
				// so an original of 2.0 at 80 gives 1.6; since it is computed from the original,
				// repeated slider moves do not compound.
				if(e.isOn() && e.isCable && e.getRestLength() != e.originalRestLength * gui.getSliderValue("prestress") / 100.0f){
					e.setRestLength(e.originalRestLength * gui.getSliderValue("prestress") / 100.0f);
					// Stiffness is recomputed after each rest-length change.
					e.setStiffness();
				}
			}
		}
		
		if(gui.getSlider("actuation").move){
			for (int i = 0; i < particleSystem.getNumberOfLinearElements(); i++){
				LinearElement e = particleSystem.getLinearElement(i);
				// The same percentage rule as prestress, applied only to actuator elements.
				if(e.isOn() && e.isActuator && e.getRestLength() != e.originalRestLength * gui.getSliderValue("actuation") / 100.0f){
					e.setRestLength(e.originalRestLength * gui.getSliderValue("actuation") / 100.0f);
					e.setStiffness();
				}
			}
		}
		
		// Unlike damping, the modulus applies only to selected elements, read with get(i) for i
		// from 0 to size-1 and cast to LinearElement.
		if(gui.getSlider("elastic_modulus").move & particleSystem.selectedElements.size() > 0){
			for (int i = 0; i < particleSystem.selectedElements.size(); i++){
				LinearElement e = (LinearElement)particleSystem.selectedElements.get(i);
				if(e.isOn() && e.getE() != gui.getSliderValue("elastic_modulus")){
					e.setE(gui.getSliderValue("elastic_modulus"));
					e.setStiffness();
				}
			}
		}
	}
	
	public void updateLinearElementSectionRadius (){
		// Runs only when the slider moved and at least one element is selected.
		if(gui.getSlider("section_radius").move & particleSystem.selectedElements.size() > 0){
			// makeStep is cleared for the rebuild and set to true at the end, so it is true
			// afterwards even if it was false before the call.
			particleSystem.makeStep = false;
			
			//reset the masses on each particle
			for (int i = 0; i < particleSystem.getNumberOfParticles(); i++){
				Particle p = particleSystem.getParticle(i);
				p.resetMassAndInertia();
			}
			
			//update each linear element
			for (int i = 0; i < particleSystem.getNumberOfLinearElements(); i++){
				LinearElement e = particleSystem.getLinearElement(i);
				// Only selected elements get the new radius, but every element recomputes its
				// mechanical properties.
				if(particleSystem.selectedElements.containsValue(e)){
					e.setSecRadius(gui.getSliderValue("section_radius"));
					e.setMechanicalProperties();
				}else{
					e.setMechanicalProperties();
				}
			}
			
			particleSystem.makeStep = true;
		}
	}
	
	public void updateLoadSliders(){
		// One magnitude is written to every pull, point and UDL load, with no selection filter; a
		// point or UDL list holding nulls would throw here.
		if(gui.getSlider("load_magnitude").move){
			for (int i = 0; i < particleSystem.pullLoads.size(); i++){
				PullLoad f = particleSystem.pullLoads.get(i);
				if(f.strength() != gui.getSliderValue("load_magnitude")){
					f.setStrength(gui.getSliderValue("load_magnitude"));
				}
			}
			
			for (int i = 0; i < particleSystem.pointLoads.size(); i++){
				PointLoad p = particleSystem.pointLoads.get(i);
				if(p.getStrength() != gui.getSliderValue("load_magnitude")){
					p.setStrength(gui.getSliderValue("load_magnitude"));
				}
			}
			
			for (int i = 0; i < particleSystem.udlLoads.size(); i++){
				UdlLoad u = particleSystem.udlLoads.get(i);
				if(u.getStrength() != gui.getSliderValue("load_magnitude")){
					u.setStrength(gui.getSliderValue("load_magnitude"));
				}
			}
		}
	}
	
	public void updateMouseGrabberPool(){
		//filter what is and isn't available in the camera's mouse grabber pool
		gui.mainScene.motionAgent().clearPool();
		gui.mainScene.drawPickingTargets(false);
		gui.mainScene.navigator.gridHandle.addInAgentPool(gui.mainScene.motionAgent());
		gui.mainScene.navigator.iFrame.addInAgentPool(gui.mainScene.motionAgent());
		//add nodes
		if(gui.getDropdown("nodes").getStateId() != "null"){
			addNodesInMouseGrabbingPool();
		}
		//add point loads - the option to 'multiselect' is enabled
		if(gui.getDropdown("loads").isActive("point_load")){
			addPointLoadsInMouseGrabbingPool();
			// Nodes are also made pickable so point loads can be placed on them.
			addNodesInMouseGrabbingPool();
		}else{
			removePointLoadsFromMouseGrabbingPool();
		}
		//add udl loads - the option to 'multiselect' is enabled
		if(gui.getDropdown("loads").isActive("udl")){
			addUdlLoadsInMouseGrabbingPool();
			// Elements are also made pickable so UDLs can be placed on them.
			addElementsInMouseGrabbingPool();
		}else{
			removeUdlLoadsFromMouseGrabbingPool();
		}
		//add nodes and deactivate the load and move options
		if(gui.getDropdown("drawingplane").isActive("3-point_plane")){
			addNodesInMouseGrabbingPool();
			// These options are switched off after the point load and UDL steps above have already
			// run, so the switch changes the pool only from the next call.
			gui.getDropdown("loads").setInactive("pull");
			gui.getDropdown("tools").setInactive("move");
			gui.getDropdown("loads").setInactive("point_load");
			gui.getDropdown("loads").setInactive("udl");
		}
		//if the element dropdown is not set to null and the drag and drop operation is not in place,
		//add elements and remove nodes for "edof", otherwise add nodes
		if(gui.getDropdown("elements").getStateId() != "null" && gui.dragDrop == false){
			// For edof, elements become pickable and nodes are removed, including nodes added by
			// earlier steps.
			if(gui.getDropdown("elements").getStateId() == "edof"){
				addElementsInMouseGrabbingPool();
				removeNodesFromMouseGrabbingPool();
			}else{
				addNodesInMouseGrabbingPool();
			}
		}
		//add nodes & elements if delete option is chosen
		if(gui.getDropdown("tools").isActive("delete")){
			addNodesInMouseGrabbingPool();
			addElementsInMouseGrabbingPool();
		}
		//add nodes and elements when selection mode is on and no udl or point load option is active
		if(gui.getDropdown("tools").isActive("select") & 
		   gui.getDropdown("loads").isInactive("udl") &
		   gui.getDropdown("loads").isInactive("point_load")){
			addNodesInMouseGrabbingPool();
			addElementsInMouseGrabbingPool();
		}		
		// Pull mode runs after the steps above, so it removes the elements, nodes, point loads and
		// UDLs they added, leaving pull loads plus whatever the move step adds.
		if(gui.getDropdown("loads").isActive("pull")){
			removeElementsFromMouseGrabbingPool();
			removeNodesFromMouseGrabbingPool();
			//remove point loads from picking pool if there are any
			if(particleSystem.pointLoads.size() > 0){
				removePointLoadsFromMouseGrabbingPool();
			}	
			//remove udl loads from picking pool if there are any
			if(particleSystem.udlLoads.size() > 0){
				removeUdlLoadsFromMouseGrabbingPool();
			}	
			addPullLoadsInMouseGrabbingPool();			
		}else{
			removePullLoadsFromMouseGrabbingPool();			
		}
		//add nodes when move option is chosen
		if(gui.getDropdown("tools").getStateId() == "move"){
			addNodesInMouseGrabbingPool();
		}
	}
	
	/**
	 * Writes the slider values into one particle; rotational inertia is assigned directly, while
	 * mass and fictitious mass go through setters.
	 */
	public void updateNodeSliders(Particle p){
		if(p.rotInertia != gui.getSliderValue("rotational_inertia")){
			p.rotInertia = gui.getSliderValue("rotational_inertia");
		}
		// The check is against the original values, so the setter runs whenever the original
		// differs from the slider, even if the current value already matches.
		if(p.originalFictitiousMass != gui.getSliderValue("node_fict_mass")){
			p.setFictiousMass(gui.getSliderValue("node_fict_mass"));
		}
		if(p.originalMass != gui.getSliderValue("node_mass")){
			p.setMass(gui.getSliderValue("node_mass"));
		}
	}
	
}
