package solnoRel;

import processing.core.PApplet;

/**
 * Base of the image buttons: mouse-over tests and the pressed state.
 */
public class Button {
    PApplet parent;
    boolean over;
    boolean mouseOver;
    boolean pressed;
    // the button is on the toolbar tab shown
    boolean currentTab = true;

    boolean overRect(int x, int y, int w, int h) {
        return parent.mouseX >= x && parent.mouseX <= x + w
            && parent.mouseY >= y && parent.mouseY <= y + h;
    }

    boolean overCirc(int x, int y, int d) {
        return PApplet.dist(parent.mouseX, parent.mouseY, x, y) < d / 2f;
    }

    void pressed() {
        pressed = over && parent.mousePressed;
    }
}
