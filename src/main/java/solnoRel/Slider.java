package solnoRel;

import processing.core.PApplet;

/**
 * Values are kept as scaled integers: min, max and the default are multiplied by factor
 * (10^decimalPoints), and the pin position runs from 0 to 150 pixels across that range.
 */
public class Slider extends State{
    
    GUI gui;
    Legend legend;
    String id; // variable name
    String title; // title
    String section; // section of settings
    int offset; // pixel offset from top of dropdown
    public int w; // slider width – doesn't change
    public int x, y; // position on screen
    int decimalPoints; // number of decimal points
    float factor; // for converting floats to integers for the slider, doesn't change
    float defaultValue; // default value, can be reset without restarting program
    float value; // current returnable value
    float position; // slide bar position on screen in pixels
    public float min; // minimum in defined range
    public float max; // maximum in defined range
    public boolean over; // for mouseover state
    public boolean move; // for click and drag
    int pinColor = 150;
    public String autotip = "";
    public int autotipHeight = 100;

    
    // constructor – slider belongs to a dropdown
    public Slider(String id, String section, int offset, 
                  float min, float max, float def, 
                  PApplet parent, GUI gui, Legend legend){

        this.parent = parent;
        this.gui = gui;
        this.legend = legend; 
        this.decimalPoints = 0;
        this.factor = parent.pow(10, decimalPoints);
        this.title = id.replaceAll("_", " ").toUpperCase();
        this.id = id;
        this.section = section;
        this.offset = offset;
        this.min = min;
        this.max = max;
        this.defaultValue = def;
        this.factor = 1;
        // No reset() here, so position stays 0 until reset() or setValue() is called.
        this.w = 150;
    }

    // constructor for floats – slider belongs to a dropdown
    public Slider(String id, String section, int offset,
                  float min, float max, float def, 
                  int decimalPoints, PApplet parent, GUI gui, Legend legend){

        this.parent = parent;
        this.gui = gui;
        this.legend = legend;    
        
        this.decimalPoints = decimalPoints;
        this.factor = parent.pow(10, decimalPoints);
        this.title = id.replaceAll("_", " ").toUpperCase();
        this.id = id;
        this.section = section;
        this.offset = offset;
        // Scaled by factor. For example, decimalPoints 2 gives factor 100, so a min of 0.5 is
        // stored as 50.
        this.min = min*factor;
        this.max = max*factor;
        this.defaultValue = def*factor;
        this.factor = factor;
        // No reset() here either, so position starts at 0.
        this.w = 150;

    }

    // constructor - slider belongs to sliderbox
    public Slider(String id, float min, float max, float def, PApplet parent, GUI gui){

        this.parent = parent;
        this.gui = gui;
        
        this.decimalPoints = 0;
        this.factor = parent.pow(10, decimalPoints);
        this.title = id.replaceAll("_", " ").toUpperCase();
        this.id = id;
        this.min = min;
        this.max = max;
        this.defaultValue = def;
        this.factor = 1;
        this.w = 150;
        
        reset();
    }

    // constructor - slider belongs to sliderbox
    public Slider(String id, float min, float max, float def, int decimalPoints, PApplet parent, GUI gui){

        this.parent = parent;
        this.gui = gui;
                
        this.decimalPoints = decimalPoints;
        this.factor = parent.pow(10, decimalPoints);
        this.title = id.replaceAll("_", " ").toUpperCase();
        this.id = id;
        this.min = min*factor;
        this.max = max*factor;
        this.defaultValue = def*factor;
        this.factor = factor;
        this.w = 150;
        
        reset();
    }
    
    /********************** DISPLAY **********************/
    public void drawSlider(int stateX, int stateY){
           
        x = stateX + 25;
        y = stateY + 32;
        parent.pushStyle();
        
        parent.textAlign(PApplet.LEFT, PApplet.BOTTOM);
        parent.fill(221, 221, 221, 225);
        parent.textFont(gui.droidSans10, 10);
        parent.text(title, x, y-10);   
        parent.textAlign(PApplet.RIGHT, PApplet.BOTTOM);
        // This shows value from the previous getValue() call, which runs at the end of this
        // method.
        String valueText = PApplet.nfc(value,decimalPoints);
        parent.text(valueText, x+150, y-10);
        gui.embossedLine(x, y, 150);        
        
        parent.fill(200f, 225f, 55f);
        // The negative height draws the filled track upward from y, as wide as the pin offset.
        parent.rect(x, y, position, -2);
        // slider's pin
        parent.fill(pinColor);
        parent.ellipse(x+position, y - 1, 7, 7);
        
        parent.popStyle();
        over();
        getValue();
    }

    /********************** STATUS **********************/
    public void over(){
        // expanded by 5 pixels on each side to accommodate the pin at min and max value
        if (parent.mouseX >= x-5 && parent.mouseX <= x+w+5 &&
            parent.mouseY >= y-5 && parent.mouseY <= y+5) {
            over = true;
        }else{
            over = false;
        }
        // Dragging only updates while over() runs, and drawSlider calls it every frame.
        move();
    }
    
    /**
     * Clamps position to 0..150 while dragging. 150 matches w, which every constructor sets to
     * 150.
     */
    public void move(){
        if(move == true){
            if(parent.mouseX > x && parent.mouseX <= x + w){
                position = parent.mouseX - x;
            }else if(parent.mouseX <= x){
                position = 0;
            }else if(parent.mouseX >= x + w){
                position = 150;
            }
        }
    }
    
    public void moveSlider(){
        // A drag starts only from a hover and never while disabled. releaseSlider() ends it.
        if(over && disabled != true){
            move = true;
        }
    }
    
    public void releaseSlider(){
        move = false;
    }
    
    /********************** ACTIONS **********************/
    
    public void setDefault(float defaultValue){
        // Stored as given, so the argument must already be in scaled units (times factor), unlike
        // setValue().
        this.defaultValue = defaultValue;
        reset();
    }
    
    /**
     * min and max are stored as given, so they must already be in scaled units, as with
     * setDefault().
     */
    public void setRange(float min, float max){
        this.min = min;
        this.max = max;
        reset();
    }
    
    public void reset(){
        // map() divides by max - min, so equal min and max give a non-finite position.
        position = parent.map(defaultValue, min, max, 0, 150);
    }
    
    /**
     * Rounding the scaled value snaps it to steps of 1/factor. With decimalPoints 1 and a range of
     * 0..10 (stored as 0..100), position 75 maps to 50 and returns 5.0.
     */
    public float getValue(){
        
        // maps full range of slider to user-defined range
        int tempValue = parent.round(parent.map(position,0,150,min,max));
        // converts back to float
        value = tempValue/factor;
        
        return value;
    }
    
    public void setValue(float value){
        // Takes an unscaled value and scales it. map() does not clamp, so a value outside min..max
        // puts the pin outside 0..150.
        position = parent.round(parent.map(value*factor, min, max, 0, 150));
    }

    public void setAutotip(String autotip, int autotipHeight){
        this.autotip = autotip;
        this.autotipHeight = autotipHeight;
    }
    

}
