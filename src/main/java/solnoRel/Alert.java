/*
 * Draws a yellow warning banner across the top of a Processing sketch, right of a 240-pixel
 * margin, that eases down when shown and back up when hidden. Each frame drawAlert() checks the
 * hide timer, updates hover state through over(), moves the banner toward its target and paints
 * the title, message and a close mark. show(), hide() and the reset methods drive its timers, and
 * a timer equal to -hideDelay counts as unset.
 */
package solnoRel;

import processing.core.PApplet;
import processing.core.PConstants;

public class Alert {

  PApplet parent;
  GUI gui;

  public boolean showAlert;
  public boolean alertToggle;
  public boolean alertOver;
  public int x = 240;
  public int y;
  public int width;
  public int height = 32;
  public int padding = 20; // y padding
  public float targetPos, alertY;

  public int t_enter, t_leave, t_show;
  public int initialDelay = 10000;
  public int hideDelay = 3000;

  public String alertTitle = "[ ! ]  Numerical instability occurred, try these steps:";
  public String alertMessage = "- Check your model for duplicate nodes               - Make sure elements are greater than 10 cm long\n- Increase the Damping in the properties tab      - Increase 'Time Step Subdivision' in the properties tab";

  /**
   * 
   * @param parentIn: PApplet, parent
   * @param guiIn:    GUI, main GUI class
   */
  public Alert(PApplet parentIn, GUI guiIn) {
    parent = parentIn;
    gui = guiIn;

    width = parent.width - 240;
    // Starts above the screen: the banner is height plus twice the padding tall, so 32 + 40 gives
    // -72.
    y = 0 - height - 2 * padding;
    alertY = y;

    alertToggle = true;
    t_enter = -hideDelay;
    t_leave = -hideDelay;
    showAlert = false;
  }

  public void setAlert(String alertTitle, String alertMessage) {
    this.alertTitle = alertTitle;
    this.alertMessage = alertMessage;
  }

  public void drawAlert() {
    // Auto-hide fires only once t_leave has been set; while the mouse is over the banner, over()
    // keeps pushing t_leave to now + 100, so the banner hides about 3.1 s after the pointer
    // leaves.
    if ((showAlert & t_leave != -hideDelay & t_leave + hideDelay <= parent.millis())) {
      hide();
    }

    over();

    // Vertical drawingUI tab animation
    if (showAlert) {
      targetPos = 0;
    } else {
      // The hidden target sits one padding higher than the banner's own 72 px, so -92, which keeps
      // it fully off-screen.
      targetPos = 0 - height - 3 * padding;
    }
    float di = targetPos - alertY;
    if (PApplet.abs(di) > 1) {
      alertY += di * (gui.easing + 0.08);
      y = (int) alertY;
    }
    width = parent.width - 240;

    parent.pushStyle();
    parent.fill(200, 225, 55); // yellow
    parent.noStroke();
    parent.rect(x, y, width, height + 2 * padding);
    // Text > alert
    parent.fill(35);
    parent.textAlign(PConstants.LEFT);
    parent.textFont(gui.droidSans14, 14);
    parent.text(alertTitle, x + padding, y + padding, 320, height);
    parent.text(alertMessage, x + padding + 320, y + padding, width - 2 * padding - 320, height);
    // Close button styling based on mouse over
    if (alertOver) {
      parent.fill(35);
    } else {
      parent.fill(136, 153, 37);
    }
    parent.textAlign(PConstants.CENTER, PConstants.CENTER);
    parent.pushMatrix();
    // A plus sign rotated by a quarter of PI reads as a close cross; it sits one padding in from
    // the right edge and is centred on the text row.
    parent.translate(parent.width - padding, y + padding + height / 2);
    parent.rotate(PConstants.PI / 4);
    parent.text("+", 0, 0);
    parent.popMatrix();

    parent.popStyle();
  }

  public void over() {
    if (showAlert & (parent.mouseX >= x) && (parent.mouseX <= x + width) && (parent.mouseY >= 0)
        && (parent.mouseY <= height + 2 * padding)) {
      alertOver = true;
      t_leave = parent.millis() + 100;
    } else {
      alertOver = false;
    }
  }

  public void reset() {
    reset_t_enter();
    showAlert = false;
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
    showAlert = false;
  }

  public void show() {
    showAlert = true;
    t_show = parent.millis();
  }

  public void leave() {
    t_leave = parent.millis();
  }
}
