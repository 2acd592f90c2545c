/*
 * Models one selectable entry inside a dropdown-style control, holding its screen rectangle,
 * label, optional thumbnail or wrapped slider, and highlight colours. Hover is tested against the
 * rectangle x, y, width, height, which callers must set before over(), enter(), leave() or
 * toolTip() give meaningful answers. enter() and leave() compare the sketch's previous and current
 * mouse positions, so each reports a crossing only on the frame where it happens.
 */
package solnoRel;

import geometry.Vector3D;

import processing.core.PApplet;
import processing.core.PImage;

/*  A single entry of a dropdown, toolbox, toggle or sliderbox.
 *  States can be created with only a title, with a thumb, or
 *  wrapping a slider (sliderbox).
 */

public class State {

    // elements
    public PApplet parent;
    public Dropdown dropdown;
    
    // main properties
    public int width;
    public int height;
    public int x;
    public int y;
    public int targetY;
    
    // secondary properties
    public int thumbX;
    public int thumbY;
    public int color;
    /**
     * Field initialisers run before constructor bodies, so each constructor below that assigns
     * color copies 60 into it; the no-arg constructor leaves color at 0.
     */
    public int defaultColor = 60;
    
    // highlight rgb values
    public int r1 = 0;
    public int g1 = 0;
    public int b1 = 0;    
    /**
     * Second highlight colour; setHighlightRGB replaces only this triple, never r1, g1, b1.
     */
    public int r2 = 200;
    public int g2 = 225;
    public int b2 = 55;
    
    
    public String id; // variable name
    public String title;
    public String autotip = "";
    public int autotipHeight = 100;
    public PImage thumb;

    public Slider slider;
    // boolean control
    public boolean mouseOver;
    public boolean highlight;   
    public boolean draggable;
    Vector3D thumbPos;
    public boolean disabled;
    	
    // no arg
    public State(){
    	
    }
    
    // title-only constructor
    public State(PApplet parent, String id){

        this.parent = parent;
        // Display title is derived from the id, for example "grid_size" becomes "GRID SIZE".
        this.title = id.replaceAll("_", " ").toUpperCase();
        this.id = id;    
        this.color = defaultColor;
        draggable = false;  
    }    

    // constructor with thumb
    public State(PApplet parent, String id, PImage thumb){

        this.parent = parent;
        this.title = id.replaceAll("_", " ").toUpperCase();
        this.id = id;       
        this.thumb = thumb;
        this.color = defaultColor;
        draggable = false;  
    }    
    
    // slider constructor
    public State(PApplet parent, Slider slider){
        // A slider entry sets no id or title, so both stay null here.
        this.parent = parent;
        this.slider = slider;

        this.color = defaultColor;   
        draggable = false;
    }
    
    // generic function for hover over
    public void over(){
        // Bounds are inclusive on all sides, so an entry 40 wide at x = 10 reports hover for
        // mouseX from 10 to 50.
        if(
            parent.mouseX >= x && parent.mouseX <= x + width &&
            parent.mouseY >= y && parent.mouseY <= y + height
                
            ){
            mouseOver = true;
        }else{
            mouseOver = false;
        }
    }
    
    
    // hit test for an arbitrary point
    public boolean over(int mX, int mY){
        if(
            mX >= x && mX <= x + width &&
            mY >= y && mY <= y + height
                
            ){
            return true;
        }else{
            return false;
        }
    }
    
    public boolean enter(){
        // True only on the frame the cursor crosses inward: previous position outside, current
        // inside; the non-short-circuit & evaluates both tests.
        if(!(over(parent.pmouseX, parent.pmouseY)) & over(parent.mouseX, parent.mouseY)
            ){
            return true;
        }else{
            return false;
        }
    }
    
    public boolean leave(){
        // Mirror of enter(): previous position inside, current outside.
        if(over(parent.pmouseX, parent.pmouseY) & !(over(parent.mouseX, parent.mouseY))
            ){
            return true;
        }else{
            return false;
        }
    }
    
    public void setThumbPos(int thumbX, int thumbY){
        // Stores the point only in thumbPos; the parameters shadow the thumbX and thumbY fields,
        // which are left unchanged.
        thumbPos = new Vector3D(thumbX, thumbY, 0);
    }
    
    public PImage getThumb(){
        return thumb;
    }
    
    public void toolTip(){
        // Refreshes mouseOver first so the tip follows the current frame's cursor.
        over();
        if(mouseOver==true){
            String tipText = title;
                
            // draws rect and triangle out of primitives
            parent.pushMatrix();  
                // The style and matrix pushes pair with the pops below so the translate, rotation,
                // fill and text alignment do not leak into later drawing.
                parent.pushStyle();
                // top left
                parent.translate(parent.mouseX + 22, parent.mouseY + 24);
                // Rotates the tip by 45 degrees about its corner, which sits 22 pixels right and
                // 24 down from the cursor.
                parent.rotate(PApplet.PI / 4);
                
                parent.fill(200f, 225f, 55f);
                parent.noStroke();
                // Box is the label width plus 10 pixels of padding and 14 high; the triangle adds
                // a pointer 7 pixels out from its left edge.
                parent.rect(0, 0, parent.textWidth(tipText) + 10, 14);
                parent.triangle(0, 0, -7, 7, 0, 14);
                
                parent.textAlign(PApplet.LEFT,PApplet.TOP);
                parent.fill(35);
                parent.text(tipText, 3,3);
            parent.popStyle();
            parent.popMatrix();
            
        }
    }
    
    public void setHighlightRGB(int r, int g, int b){
        this.r2 = r;
        this.g2 = g;
        this.b2 = b;
    }
    
    public void setDropdown(Dropdown dropdown){
        this.dropdown = dropdown;
    }
    
    public void setDraggable(){
        this.draggable = true;
    }

    public void setAutotip(String autotip, int autotipHeight){
        this.autotip = autotip;
        this.autotipHeight = autotipHeight;
    }
    
}
