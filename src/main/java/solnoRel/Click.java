/*
 * On each frame, updateClick() refreshes the hover state and then runs the pressed handling
 * inherited from Button, and displayClick() draws the chosen image.
 */
package solnoRel;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * Image button that swaps to a hover image while the mouse is over its
 * rectangular or circular area.
 */
public class Click extends Button {
    PImage currentClickImage;
    int x, y, w, h;
    String label;
    PImage hover, base;
    String area;

    Click(int ix, int iy, int iw, int ih, PImage ihover, PImage ibase, String iarea, PApplet parent) {
        this.parent = parent;
        x = ix;
        y = iy;
        w = iw;
        h = ih;
        
        hover = ihover;
        base = ibase;
        area = iarea;

        currentClickImage = base;
    }

    public void updateClick() {
        over();
        pressed();
    }

    public void over() {
        // Only 'RECT' and 'CIRC' are handled; any other area string leaves the hover flags and the
        // image as they were.
        if ("RECT".equals(area)) {
            if (overRect(x, y, w, h)) {
                over = true;
                mouseOver = true;
                currentClickImage = hover;
            } else {
                over = false;
                mouseOver = false;
                currentClickImage = base;
            }
        }
        if ("CIRC".equals(area)) {
            // The circular test gets w as its size and ignores h.
            if (overCirc(x, y, w)) {
                over = true;
                mouseOver = true;
                currentClickImage = hover;
            } else {
                over = false;
                mouseOver = false;
                currentClickImage = base;
            }
        }
    }

    public void displayClick() {
        // Drawn at the image's own pixel size; w and h only affect the hit test.
        parent.image(currentClickImage, x, y);
    }
}
