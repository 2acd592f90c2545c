/*
 * Turns Dropdown into a plain button: no option rows, an empty-id current state that is also the
 * default, and hover disabled while active.
 */
package solnoRel;

import processing.core.PApplet;

public class Press extends Dropdown {
  // Press object is a button, i.e. not a true visible dropdown menu

  public Press(PApplet parent, String title, String autotip, int autotipHeight) {
    super(parent, title, autotip, autotipHeight);
    states = new State[0];
    currentState = new State(parent, "");
    defaultState = currentState;
    args = new String[0];
    sliders = new Slider[0];
    active = false;
  }
  
  public void over() {
    // Unlike Dropdown.over(), this tests the full height.
    if (!active & (parent.mouseX >= x) && parent.mouseX <= x+width && parent.mouseY >= y && parent.mouseY <= y+height) mouseOver = true;
    else mouseOver = false;    
  }
}
