/*
 * Draws a Processing dropdown menu each frame: a rounded title bar showing the current choice,
 * with text option rows above slider rows stacked beneath it. draw() eases the menu height toward
 * an expanded or collapsed target and paints a mask rect that hides rows not yet uncovered.
 * Selection is kept either as one currentState or, when multipleSelect is set, as a map of active
 * states keyed by id. The state queries and setters below read and change those fields between
 * frames. Hover tests compare the parent's current and previous mouse positions against x, y and
 * the animated height.
 */
package solnoRel;

import java.util.HashMap;

import processing.core.PApplet;
import processing.core.PFont;

public class Dropdown {
  
  public PApplet parent;
  public PFont droidSans12;
  public PFont droidSansBold12;
  
  public int width = 200;
  public int defaultH = 36;
  public int sliderH = 50;
  public int targetH;
  public int height;
  public int radius = 4;
  public int leftPadding = 20;
  public int x, y;
  public int maskH;
  public int color;
  public int defaultColor = 45;
  public int overColor = 50;
  
  public State[] states;
  public State defaultState;
  public State currentState;
  /**
   * Used only when multipleSelect is true; maps a state id to its State.
   */
  public HashMap activeStates = new HashMap();
  
  public String[] args;
  public String title;
  public String id;
  public String status;
  public String autotip;
  public String activeStateMarker = "\u2022   ";
  public String lastState = null;
  
  public Slider[] sliders;
  
  public boolean mouseOver;
  public boolean expanded;
  public boolean active;
  public boolean multipleSelect;
  
  public int autotipHeight;
  
  public Dropdown(PApplet parent, String title, String autotip, int autotipHeight) {
    this.parent = parent;
    droidSans12 = parent.loadFont("fonts/DroidSans-12.vlw");
    // Title is shown with underscores as spaces and in upper case, while id drops underscores and
    // '#': "forces_&_deflection" gives id "forces&deflection".
    this.title = title.replaceAll("_", " ").toUpperCase();
    this.id = title.replaceAll("_", "").replaceAll("#", "");
    this.autotip = autotip;
    this.autotipHeight = autotipHeight;
    // args gets length 2 with no entries, so draw() lays out two option rows for "off" and "on".
    states = new State[2];
    states[0] = new State(parent, "off");
    states[1] = new State(parent, "on");
    args = new String[2];
    sliders = new Slider[0];
    defaultState = states[0];
    currentState = defaultState;
    x = leftPadding;
    height = defaultH;
    color = defaultColor;
    expanded = true;
    multipleSelect = false;
  }
    
  public Dropdown(PApplet parent, String title, String autotip, int autotipHeight, String[] args) {
    this.parent = parent;
    droidSans12 = parent.loadFont("fonts/DroidSans-12.vlw");
    this.args = args;
    sliders = new Slider[0];
    this.title = title.replaceAll("_", " ").toUpperCase();
    this.id = title.replaceAll("_", "").replaceAll("#", "");
    this.autotip = autotip;
    this.autotipHeight = autotipHeight;
    // states[0] is read as the default below, so args must hold at least one entry.
    states = new State[args.length];
    for (int i = 0; i < args.length; i++) {
      states[i] = new State(parent, args[i]);
    }
    defaultState = states[0];
    currentState = defaultState;
    x = leftPadding;
    height = defaultH;
    color = defaultColor;
    expanded = true;
    multipleSelect = false;
  }
  
  public Dropdown(PApplet parent, String title, String autotip, int autotipHeight, String[] args, Slider[] sliders) {
    this.parent = parent;
    droidSans12 = parent.loadFont("fonts/DroidSans-12.vlw");
    this.args = args;
    this.sliders = sliders;
    this.title = title.replaceAll("_", " ").toUpperCase();
    this.id = title.replaceAll("_", "").replaceAll("#", "");
    this.autotip = autotip;
    this.autotipHeight = autotipHeight;
    // Text options fill the first args.length slots and slider rows follow them, the order draw()
    // relies on when stacking rows.
    states = new State[args.length+sliders.length];
    for (int i = 0; i < args.length; i++) {
      states[i] = new State(parent, args[i]);
    }
    for (int i = 0; i < sliders.length; i++) {
      states[args.length+i] = new State(parent, sliders[i]);
    }
    defaultState = states[0];
    currentState = defaultState;
    x = leftPadding;
    height = defaultH;
    color = defaultColor;
    expanded = true;
  }

  public void draw() {
    parent.pushStyle();
      parent.noStroke();
      
      if (currentState != null) status = currentState.id;
      else status = "";
      
      // adjust height to expand all menu options or only title
      if (expanded) {
        // Full height is title plus every row plus one corner radius: 3 options and 1 slider give
        // 36 + 108 + 50 + 4 = 198.
        targetH = defaultH + defaultH*args.length + sliderH*sliders.length + radius;
        animateH();
        // Once height reaches the target this is a small positive strip; while the menu grows it
        // is negative, so the rect drawn from the bottom of the stack reaches upward over rows not
        // yet revealed.
        maskH = -(defaultH + defaultH*args.length + sliderH*sliders.length - height);
      }
      else {
        targetH = defaultH;
        animateH();
        // With 3 options and 1 slider at height 36 this is -(36 + 109 + 50 - 36 + 4) = -163,
        // covering the stack up to the title bar, which is painted after the mask.
        maskH = -( defaultH + (defaultH*args.length + 1) + sliderH*sliders.length - height + radius );
      }   
      
      // draw options
      for (int i = 0; i<states.length; i++) {
        states[i].x = x;
        // A slider row is placed one sliderH below the row before it, so a slider can never be
        // states[0].
        if (states[i] instanceof Slider) states[i].y = states[i-1].y + sliderH;
        else states[i].y = y + (i+1)*defaultH;
        states[i].width = width;
        
        if (states[i].slider == null) states[i].height = defaultH;
        else states[i].height = sliderH;
        
        parent.fill(states[i].color);

        // The first row is stretched up by radius so it sits under the title bar's rounded lower
        // corners.
        if (i == 0)  parent.rect(states[i].x, states[i].y-radius, states[i].width, states[i].height+radius);
        else  parent.rect(states[i].x, states[i].y, states[i].width, states[i].height);
      
        // divider line above each option
        parent.stroke(75);
        parent.line(states[i].x + 2*radius, states[i].y, states[i].x + states[i].width - 2*radius, states[i].y);
        
        if (states[i].slider == null) {
          parent.noStroke();
          parent.textFont(droidSans12, 12);
          parent.fill(221, 221, 221, 225);
          parent.textAlign(PApplet.RIGHT);
          // Text baseline sits 23 px into the row; the selected row is prefixed with the bullet
          // marker.
          if (states[i] == currentState) parent.text( activeStateMarker + states[i].id.toUpperCase(), x + width - 15 , (y+23) + (i+1)*defaultH);
          else parent.text( states[i].id.toUpperCase(), x + width - 15 , (y+23) + (i+1)*defaultH);
        }
        else states[i].slider.drawSlider(states[i].x, states[i].y);
      }
    
      // slide menu behind menu options
      parent.fill(91, 92, 85);    
      parent.noStroke();
      // Starts at the bottom of the full option stack; maskH's sign decides whether it extends
      // down or up.
      parent.rect(x, y + defaultH + defaultH*args.length + sliderH*sliders.length, width, maskH);
      
      parent.fill(color);
 
        // draw visible menu box
        parent.rect(x+radius, y, width-2*radius, defaultH);
        // Three rects plus four circles of diameter 2*radius build the title bar's rounded
        // corners.
        parent.rect(x, y+radius, radius, defaultH-2*radius);
        parent.rect(x+width-radius, y+radius, radius, defaultH-2*radius);
        
        parent.ellipse(x+radius, y+radius, 2*radius, 2*radius);  // top left
        parent.ellipse(x+width-radius, y+radius, 2*radius, 2*radius); // top right
        parent.ellipse(x+radius, y+defaultH-radius, 2*radius, 2*radius); // bottom left
        parent.ellipse(x+width-radius, y+defaultH-radius, 2*radius, 2*radius); // bottom right
      
        // draw title string
        parent.textFont(droidSans12, 12);
        parent.fill(170, 170, 170, 225);
        parent.textAlign(PApplet.LEFT);
        parent.text(title, x + 15, y+23);
        parent.fill(221, 221, 221, 225);
        parent.textAlign(PApplet.RIGHT);
        if (status != null) parent.text(status.toUpperCase(), x + width - 15 , y+23);
        
    parent.popStyle();
  } 
      
  public void setY(float newY) {
    // set vertical position
    y = (int)newY;
  }
    
  public String getStateId() {
    // Returns the literal string "null" when nothing is selected, matching the key setDefault()
    // accepts.
    if (currentState == null) return "null";
    else return currentState.id;  
  }
  
  public State getState() {
    // return state object
    return currentState;
  }
  
  public State getState(String s) {
    // return state object with specified state id string
    State tempState = new State();
    for (int i = 0; i<states.length; i++) {
     if (s.equals(states[i].id)) tempState = states[i];
    }
    return tempState;
  }
  
  public String getLastState() {
    // return last saved state
    return lastState;
  }
  
  public void clearLastState() {
    // clear last saved state, i.e. set to null
    lastState = null;
  }
  
  /**
   * In single-select mode a menu counts as active only when the choice differs from the default.
   */
  public boolean isActive() {
    if (multipleSelect) {
      if (activeStates.isEmpty()) return false;
      else return true;
    }
    else {
      if (currentState == null) return false;
      if (currentState == defaultState) return false;
      return true;
    }
  }
  
  public boolean isActive(String key) {
    if (multipleSelect) {
      if (activeStates.containsKey(key)) return true;
      else return false;
    }
    else {
      if (currentState == null) return false;
      if (key.equals(currentState.id)) return true;
      return false;
    }
  }
  
  /**
   * Always the negation of isActive(key) in both modes.
   */
  public boolean isInactive(String key) {
    if (multipleSelect) {
      if (activeStates.containsKey(key)) return false;
      else return true;
    }
    else {
      if (currentState == null) return true;
      if (key.equals(currentState.id)) return false;
      return true;
    }
  }
  
  public void setActive(String key) {
    if (multipleSelect) {
      State thisState = getState(key);
      // The map is keyed by the found state's id, so an unknown key stores the empty State from
      // getState().
      activeStates.put(thisState.id, thisState);
    }
    else currentState = getState(key);
  }
  
  /**
   * In single-select mode the menu returns to the default only if key names the current choice.
   */
  public void setInactive(String key) {
    if (multipleSelect) activeStates.remove(key);
    else if (currentState != null) if (key.equals(currentState.id)) setToDefault();
  }
  

  public void setState(int s) {
    // pass int value to set state
    currentState = states[s];
  }
  
  public void setState(String s) {
    // pass state id string to set state
    for (int i = 0; i<states.length; i++) {
     // If no id matches, the current choice stays as it was.
     if (s.equals(states[i].id)) currentState = states[i];
    }
  }
    
  public void setDefault(String s) {
    // pass state id string to set default state
    if (s.equals("null")) {
      defaultState = null;
      currentState = null;
    }
    else defaultState = getState(s);
  }
  
  public void over() {
    // Tests just the title bar (defaultH), not the expanded options.
    if ((parent.mouseX >= x && parent.mouseX <= x+width) && (parent.mouseY >= y && parent.mouseY <= y+defaultH)) mouseOver = true;
    else mouseOver = false;    
  }
  
  public boolean over(int mX, int mY) {
    // Uses the animated height, so the hit area grows and shrinks with the menu.
    if ((mX >= x && mX <= x+width) && (mY >= y && mY <= y+height)) return true;
    else return false;
  }
     
  public boolean enter() {
    // True only on the frame the mouse moves from outside to inside; leave() is the reverse.
    if (!over(parent.pmouseX, parent.pmouseY) & over(parent.mouseX, parent.mouseY)) return true;
    else return false;
  }
  
  public boolean leave() {
    if (over(parent.pmouseX, parent.pmouseY) & !over(parent.mouseX, parent.mouseY)) return true;
    else return false;
  }
    
  public void expand() {
    expanded = !expanded;
  }
  
  public void collapse() {
    expanded = false;
  }
  
  public void animateH() {
    float easing = 0.2f;
    float dh;
    dh = targetH - height;
    // a step under a pixel would be cut to nothing: the last one goes all the way
    if (PApplet.abs(dh) > 0) height += PApplet.abs(dh * easing) < 1 ? dh : dh * easing;
  }
  
  public void setToDefault() {
    currentState = defaultState;
  }
  
  public void resetMultipleSelect() {
    activeStates.clear();
  }

  public void resetDropdown() {
    active = false;
  }

}
