/*
 * Dropdown whose entries are named states, by default "off" and "on". It starts at the first state
 * and holds no sliders. isOn and isOff compare the current state's id to those exact names, so
 * with custom names that lack them both return false.
 */
package solnoRel;

import processing.core.PApplet;

public class Toggle extends Dropdown{
    
        public Toggle(PApplet parent, String title, String autotip, int autotipHeight){
        super(parent, title, autotip, autotipHeight);
        
        states = new State[2];
        states[0] = new State(parent, "off");
        states[1] = new State(parent, "on");
        defaultState = states[0];
        currentState = defaultState;

        sliders= new Slider[0];		// empty slider array
        expanded = false;
	
    }
    
    // constructor that also accepts state names
    public Toggle(PApplet parent, String title, String autotip, int autotipHeight, String[] args){
        super(parent, title, autotip, autotipHeight);
        this.args = args;
        
        states = new State[args.length];
        for(int i = 0; i < args.length; i++){
            states[i] = new State(parent, args[i]);
        }
        // args must hold at least one name, because states[0] becomes the default; an empty array
        // throws here.
        defaultState = states[0];
        currentState = defaultState;

        sliders= new Slider[0];		// empty slider array
        expanded = false;
	
    }
    
    public boolean isOn(){
        if("on".equals(currentState.id)){
            return true;
        }else{
            return false;
        }
    }
    
    public boolean isOff(){
        if("off".equals(currentState.id)){
            return true;
        }else{
            return false;
        }
    }
    
    public void setOn(){
        // Looks the state up by its id through getState, the same name isOn checks.
        currentState	= getState("on");
    }
    
    public void setOff(){
        currentState	= getState("off");
    }
}
