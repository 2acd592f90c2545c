/*
 * Groups a titled set of controls behind one thumbnail button in a Processing sketch. Each add
 * method builds a Dropdown or one of its subtypes with the shared sketch and appends it to
 * dropdowns, so call order sets list order. over() hit-tests the mouse against the thumbnail
 * rectangle at thumbPos, and toolTip() uses that result to draw a rotated label beside the cursor.
 * Vertical scroller state starts at defaultY and can be restored with resetScroller().
 */
package solnoRel;

import geometry.Vector3D;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;

public class Toolbar {
    
    PApplet parent;
    
    public PImage thumb; // toolbar thumb
    public String title;
    /**
     * Set by setThumbPos; the constructor gives it an initial vector so over() has a position to
     * test before that call.
     */
    public Vector3D thumbPos; // for toolbar state updates
    public int thumbWidth = 45; // for over()
    public int thumbHeight = 36;
    public int defaultY = 275;
    public int height;
    /**
     * Scroller size in pixels; scroller_rad is half the width, 3 for the default 6.
     */
    public int scroller_h = 36;
    public int scroller_w = 6;
    public int scroller_rad;
    /**
     * Starts at defaultY, 275.
     */
    public float y1; // y position
    public float scroller_y;
    public ArrayList<Dropdown> dropdowns;
    public ArrayList<Toolbox> toolboxes;
    public boolean mouseOver;
    
    // constructor requires title (String) and thumb
    public Toolbar(PApplet parent, PImage thumb, String title){
        this.parent = parent;
        this.thumb = thumb;
        this.title = title;
        dropdowns = new ArrayList<Dropdown>();
        toolboxes = new ArrayList<Toolbox>();
        thumbPos = new Vector3D();
        y1 = defaultY;
        scroller_y = defaultY;
        scroller_rad = scroller_w/2;
    }
    
    public void setThumbPos(int thumbX, int thumbY){
        thumbPos = new Vector3D(thumbX, thumbY, 0);
    }
    
    public PImage getThumb(){
        return thumb;
    }
    
    public String getTitle(){
        return title;
    }
    
    //  addToggle
    //  addDropdown (can append to slider defs)
    //  addSliderbox (includes multiple sliders)
    //  addToolbox
    
    // All functions will also require an autotip with height
    
    public void addDropdown(String title, String autotip, int autotipHeight){
        this.dropdowns.add(new Dropdown(parent, title, autotip, autotipHeight));
    }
    
    public void addDropdown(String title, String autotip, int autotipHeight, String[] args){
        this.dropdowns.add(new Dropdown(parent, title, autotip, autotipHeight, args));
    }
    
    public void addDropdown(String title, String autotip, int autotipHeight, String[] args, Slider[] sliders){
        this.dropdowns.add(new Dropdown(parent, title, autotip, autotipHeight, args, sliders));
    }
    
    public void addToolbox(String title, String autotip, int autotipHeight, String[] args, PImage[] thumbs){
        // Toolboxes are stored in dropdowns alongside the other controls, so collapseAll() and
        // list order treat them alike.
        this.dropdowns.add(new Toolbox(parent, title, autotip, autotipHeight, args, thumbs));
    }
   
    public void addToolbox(String title, String autotip, int autotipHeight, String[] args, PImage[] thumbs, boolean draggable){
        this.dropdowns.add(new Toolbox(parent, title, autotip, autotipHeight, args, thumbs, draggable));
    }
    
    public void addToolbox(String title, String autotip, int autotipHeight, String[] args, PImage[] thumbs, boolean draggable, boolean multipleSelect){
        this.dropdowns.add(new Toolbox(parent, title, autotip, autotipHeight, args, thumbs, draggable, multipleSelect));
    }
    
    public void addToolbox(String title, String autotip, int autotipHeight, String[] args, PImage[] thumbs, Slider[] sliders, boolean draggable, boolean multipleSelect){
        this.dropdowns.add(new Toolbox(parent, title, autotip, autotipHeight, args, thumbs, sliders, draggable, multipleSelect));
    }
    
    public void addSliderbox(String title, String autotip, int autotipHeight, Slider[] sliders){
        this.dropdowns.add(new Sliderbox(parent, title, autotip, autotipHeight, sliders));
    }
    
    public void addToggle(String title, String autotip, int autotipHeight){
        this.dropdowns.add(new Toggle(parent, title, autotip, autotipHeight));
    }
    
    // optional args to allow any number of names instead of “on/off”
    public void addToggle(String title, String autotip, int autotipHeight, String[] args){
        this.dropdowns.add(new Toggle(parent, title, autotip, autotipHeight, args));
    }
    
    public void addPress(String title, String autotip, int autotipHeight){
        this.dropdowns.add(new Press(parent, title, autotip, autotipHeight));
    }
    
    public void collapseAll(){
        // Calls collapse() on every stored control in insertion order.
        for(int i = 0; i < dropdowns.size(); i++){
            dropdowns.get(i).collapse();
        }
    }
    
        public void over(){
        // Right and bottom edges are exclusive: with thumbPos.x = 0 and thumbWidth 45, mouseX 0 to
        // 44 counts as over.
        if(
            parent.mouseX >= thumbPos.x && parent.mouseX < thumbPos.x + thumbWidth &&
            parent.mouseY >= thumbPos.y && parent.mouseY < thumbPos.y + thumbHeight
            ){
            mouseOver = true;
        }else{
            mouseOver = false;
        }
    }
    
    public void toolTip(){
        over();
        // The tip is hidden while a mouse button is held.
        if(mouseOver == true && parent.mousePressed == false){
            // Label drops spaces and hyphens and is upper-cased, so "Grid-Tools" shows as
            // "GRIDTOOLS".
            String tipText = title.replaceAll(" ", "").replaceAll("-","").toUpperCase();
                
            // draws rect and triangle out of primitives
            parent.pushMatrix();  
                // Matrix and style pushes are undone below so the 45 degree rotation and fills do
                // not affect later drawing.
                parent.pushStyle();
                // top left
                parent.translate(parent.mouseX + 22, parent.mouseY + 24);
                parent.rotate(PApplet.PI / 4);
                
                parent.fill(200f, 225f, 55f);
                parent.noStroke();
                // Box is label width plus 10 pixels and 14 high, with a triangular pointer
                // reaching 7 pixels left of its edge.
                parent.rect(0, 0, parent.textWidth(tipText) + 10, 14);
                parent.triangle(0, 0, -7, 7, 0, 14);
                
                parent.textAlign(PApplet.LEFT,PApplet.TOP);
                parent.fill(35);
                parent.text(tipText, 3,3);
            parent.popStyle();
            parent.popMatrix();
            
        }
    }

    public void resetScroller(){
        // Restores only scroller_y to 275; y1 keeps its current value.
        scroller_y = defaultY;
    }
    
}
