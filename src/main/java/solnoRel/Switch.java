/*
 * Draws an image-based on/off switch with an optional text label to its right. updateSwitch first
 * runs over, which tests the mouse against the w by h box at x, y, but only while currentTab is
 * set. It then runs pressed from the parent class and picks the on or off image from the resulting
 * pressed flag. displayToggle draws that image, and every constructor starts with the off image
 * showing.
 */
package solnoRel;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class Switch extends Button{

    PImage switchOn;
    PImage switchOff;
    PFont labelFont;
    int x,y,w,h;
    String label;
    PImage on;
    PImage off;
    PImage currentSwitchImage;
    String area;
    
    Switch(int ix, int iy, String ilabel, PApplet parent){
        this.parent = parent;
        // The short constructor loads its own toggle images and fixes the size at 54 by 23 pixels.
        switchOn = parent.loadImage("gui_images/toggle_on.png");
        switchOff = parent.loadImage("gui_images/toggle_off.png");
        labelFont = parent.loadFont("fonts/DroidSans-Bold-14.vlw");
        x = ix;
        y = iy;
        w = 54;
        h = 23;
        label = ilabel;
        on = switchOn;
        off = switchOff; 
        area = "RECT";
        currentSwitchImage = off;
    }
    
    Switch(int ix, int iy, String ilabel, PImage ion, PImage ioff, PApplet parent){
        this.parent = parent;  
        labelFont = parent.loadFont("fonts/DroidSans-Bold-14.vlw");
        x = ix;
        y = iy;
        w = 54;
        h = 23;
        label = ilabel;
        on = ion;
        off = ioff; 
        area = "RECT";
        currentSwitchImage = off;
    }
    
    /**
     * Only this constructor sets a custom size and area string; the other two use 54 by 23 and
     * "RECT".
     */
    Switch(int ix, int iy, int iw, int ih, String ilabel, PImage ion, PImage ioff, String iarea, PApplet parent){
        this.parent = parent;  
        labelFont = parent.loadFont("fonts/DroidSans-Bold-14.vlw");
        x = ix;
        y = iy;
        w = iw;
        h = ih;
        label = ilabel;
        on = ion;
        off = ioff; 
        area = iarea;
        currentSwitchImage = off;
    }
    
    public void updateSwitch(){
        over();
        pressed();
        if(pressed){
            currentSwitchImage = on;
        }else{
            currentSwitchImage = off;
        }
    }
    
    public void over(){
        
        if(overRect(x, y, w, h) && currentTab){
            over = true;
            mouseOver = true;
        }else{
            over = false;
            mouseOver = false;
        }    
    }
    
    public void displayToggle(){
        parent.image(currentSwitchImage, x, y);

        // A label of exactly "NOLABEL" suppresses the caption; otherwise it sits 6 pixels right of
        // the switch, on a baseline 15 pixels below its top.
        if(!"NOLABEL".equals(label)){ 
            parent.textFont(labelFont, 14);
            parent.fill(50);
            parent.textAlign(PApplet.LEFT);
            parent.text(label, x + w + 6, y + 15);
        }
    }

    
}
