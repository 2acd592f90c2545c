/*
 * Draws a collapsible panel of slider rows under a rounded title label, using the dropdown's state
 * list as one row per slider. Each draw works out a target height from the row count and lets
 * animateH move the current height toward it. A mask rectangle then covers the rows not yet
 * revealed, and the label is painted on top. Rows are repositioned every frame, so the sliders
 * follow the box wherever x and y are set.
 */
package solnoRel;

import processing.core.PApplet;

public class Sliderbox extends Dropdown{

    int sliderH = 50;
    
    public Sliderbox(PApplet parent, String title, String autotip, int autotipHeight){
        super(parent, title, autotip, autotipHeight);
        
        // These two rows are plain labelled states with no slider, so draw paints them as empty
        // rows.
        states[0] = new State(parent,"+");
        states[1] = new State(parent,"-");
        currentState = states[1];
        expanded = true;
    }

    public Sliderbox(PApplet parent, String title, String autotip, int autotipHeight, Slider[] sliders){
        super(parent, title, autotip, autotipHeight);
        // One row state wraps each given slider, in array order; no state is default or current.
        states = new State[sliders.length];
        for(int i = 0; i < sliders.length; i++){
            states[i] = new State(parent, sliders[i]);
        }
        
        defaultState = null;
        currentState = defaultState;
        expanded = true;
    }
    
    // override draw for multiple sliders
    public void draw(){
        parent.pushStyle();
        parent.noStroke();
        // outer rect
        if(expanded){
            targetH = defaultH + sliderH*states.length + radius;
            animateH();
            // The mask height is the negative gap between the full content height and the current
            // animated height, so it extends upward from the bottom of the rows. For example, with
            // three sliders and height at defaultH + 50, maskH is -100 and only the first row
            // shows.
            maskH = -(defaultH + sliderH*states.length - height);
        }else{
            targetH = defaultH;
            animateH();
            maskH = -(defaultH + sliderH*states.length - height + radius);
        }

        // details
        for(int i = 0; i < states.length; i++){
            states[i].x = x;
            states[i].y = y + defaultH + (i*sliderH);
            states[i].width = width;
            states[i].height = sliderH;
            parent.fill(states[i].color);
            // The first row's rectangle reaches radius pixels up behind the label, so no gap shows
            // under its rounded lower corners.
            if(i == 0){
                // first rect extends up under the label
                parent.rect(states[i].x, states[i].y - radius, states[i].width, states[i].height + radius);
            }else{
                parent.rect(states[i].x, states[i].y, states[i].width, states[i].height);
            }

            parent.stroke(75);
            parent.line(states[i].x + 2*radius, states[i].y, states[i].x + states[i].width-2*radius, states[i].y);

            if(states[i].slider != null) states[i].slider.drawSlider(states[i].x, states[i].y);
        }
        
        // mask
        parent.fill(91, 92, 85);
        parent.noStroke();
        parent.rect(x, y + defaultH + (sliderH*states.length), width, maskH);
        
        // label
        parent.fill(color);
        // The label is a rounded rectangle built from three rectangles and four circles of
        // diameter 2*radius. It is drawn after the mask so it stays on top.
        parent.rect(x+radius, y, width-2*radius, defaultH); 
        parent.rect(x, y+radius, radius, defaultH-2*radius);
        parent.rect(x+width-radius, y+radius, radius, defaultH-2*radius);
        parent.ellipse(x+radius, y+radius, 2*radius, 2*radius);
        parent.ellipse(x+width-radius, y+radius, 2*radius, 2*radius);
        parent.ellipse(x+radius, y + defaultH-radius, 2*radius, 2*radius);
        parent.ellipse(x+width-radius, y + defaultH-radius, 2*radius, 2*radius);
        // title

        parent.textFont(droidSans12, 12);
        parent.fill(170, 170, 170, 225);        
        parent.textAlign(PApplet.LEFT);
        parent.text (title, x+15, y+23);   
        
        parent.popStyle();
    }
 
}
