/*
 * Shows a yellow auto-tip tab that rises from the bottom of the sketch after a delay and holds the
 * tip text stored on the GUI. setAutoTip() replaces that tip and starts the show timer. Each
 * drawAutotip() frame then runs the show and hide timers, sizes the tab to the tip, updates hover
 * state through over() and eases the tab toward its target. When tips are switched off, a small '+
 * SHOW AUTO-TIP' label is drawn instead. A timer equal to -hideDelay counts as unset.
 */
package solnoRel;

import processing.core.PApplet;
import processing.core.PConstants;

public class Autotip {
  PApplet parent;
  GUI gui;

  public boolean showAutotip;
  public boolean infoToggle;
  public boolean infoToggleOver;
  public int x = 240;
  public int y;
  public int width = 180;
  public int height;
  public int padding = 20; // y padding
  public float targetPos, autotipY;

  public int t_enter, t_leave;
  public int showDelay = 1500;
  public int hideDelay = 2000;

  /**
   * 
   * @param parentIn: PApplet, parent
   * @param guiIn:    GUI, main GUI class
   */
  public Autotip(PApplet parentIn, GUI guiIn) {
    parent = parentIn;
    gui = guiIn;

    y = parent.height + padding;
    autotipY = parent.height + padding;

    infoToggle = true;
    t_enter = -hideDelay;
    t_leave = -hideDelay;
    showAutotip = false;
  }

  // >> Auto tips
  public void setAutoTip(String theTip, int tipHeight) {
    t_enter = parent.millis();
    gui.tip = new Tip(theTip, tipHeight);
  }

  public void drawAutotip() {
    // i. Auto-tip toggle
    if (!infoToggle) {
      parent.pushStyle();
      parent.textFont(gui.droidSans10, 10);
      if (infoToggleOver)
        parent.fill(120);
      else
        parent.fill(35);
      parent.textAlign(PConstants.LEFT);
      parent.text("+ SHOW AUTO-TIP", 260, parent.height - 15);
      parent.popStyle();
    }

    // ii. Auto-tip delay timer
    if ((!showAutotip & t_enter != -hideDelay & t_enter + showDelay <= parent.millis())) {
      showAutotip = true;
    }

    // Hovering keeps t_leave at now + 100, so the tab hides about 2.1 s after the pointer leaves
    // it.
    if ((showAutotip & t_leave != -hideDelay & t_leave + hideDelay <= parent.millis())) {
      hide();
    }

    height = 70;

    // iii. Autotip
    height += gui.tip.getHeight();

    over();

    // Vertical drawingUI tab animation
    if (showAutotip) {
      targetPos = parent.height - height;
    } else {
      targetPos = parent.height + padding;
    }
    float di = targetPos - autotipY;
    if (PApplet.abs(di) > 1) {
      // Closes a fixed fraction of the remaining gap each frame and stops within one pixel, so the
      // slide slows as it nears the target.
      autotipY += di * (gui.easing + 0.08);
      y = (int) autotipY;
    }
    parent.pushStyle();
    parent.fill(200, 225, 55); // yellow
    parent.noStroke();
    // Tip dialog triangle
    parent.triangle(x - 16, y + height - 18, x, y + height - 28, x, y + height - 8);
    parent.rect(x, y, 180, parent.height); // Yellow tab
    parent.rect(x, y - 6, 174, 6); // Straighten top of tab

    // Circles for tip tab and popup
    parent.ellipse(246, y, 12, 12);
    parent.ellipse(414, y, 12, 12);

    // Text > autotip
    parent.textFont(gui.droidSans10, 10);
    parent.fill(35);
    parent.textAlign(PConstants.CENTER);
    String tipsOnOff;
    if (infoToggle) {
      tipsOnOff = "x";
    } else {
      tipsOnOff = "+";
    }
    parent.stroke(35);
    parent.strokeWeight(1);
    parent.text("A U T O - T I P", 330, y + 20);
    parent.textAlign(PConstants.RIGHT);
    parent.text(tipsOnOff, 400, y + 20);
    parent.line(260, y + 35, 400, y + 35);
    parent.textAlign(PConstants.LEFT);
    parent.textFont(gui.droidSans12, 12);
    String theTip = gui.tip.getTip();
    int H = gui.tip.getHeight();
    parent.text(theTip, 260, y + 55, 140, H);
    parent.popStyle();
  }

  public void over() {
    if (showAutotip & (parent.mouseX >= x) && (parent.mouseX <= x + width) && (parent.mouseY >= parent.height - height)
        && (parent.mouseY <= parent.height)) {
      infoToggleOver = true;
      t_leave = parent.millis() + 100;
    } else if (!infoToggle & (parent.mouseX >= 240) && (parent.mouseX <= 380)
        && (parent.mouseY >= parent.height - 30) && (parent.mouseY <= parent.height)) {
      infoToggleOver = true;
    } else {
      infoToggleOver = false;
    }
  }

  public void reset_t() {
    t_enter = -hideDelay;
    t_leave = -hideDelay;
  }

  public void reset_t_enter() {
    t_enter = -hideDelay;
  }

  public void reset_t_leave() {
    t_leave = -hideDelay;
  }

  public void hide() {
    reset_t();
    showAutotip = false;
  }

  public void show() {
    showAutotip = true;
  }

  public void leave() {
    t_leave = parent.millis();
  }
}
