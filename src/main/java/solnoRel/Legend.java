/*
 * Draws a legend panel pinned to the parent window's bottom-right corner, using fonts and an
 * easing factor from the GUI. drawLegend() runs each frame and eases the panel height toward 180,
 * or 400 when the GUI's "forces&deflection" dropdown has "stress" active, growing the panel
 * upward. It shows the header and toggle glyph at once, but the member-type key and, in stress
 * mode, an AXIAL/VON MISES switch and a six-swatch colour scale appear only once the height has
 * settled. Hover flags for the toggle and both switch halves are set while drawing.
 */
package solnoRel;

import processing.core.PApplet;

public class Legend {
  
  public PApplet parent;
  
  /**
   * Supplies the shared dropdowns, fonts and easing factor.
   */
  GUI gui;
  
  public int x;
  public int y;
  public int w = 150;
  public int h;
  public int buffer = 20;
  public int margin = 15;
  public int r = 6;
  
  public int offsetX;
  public int offsetY;
  
  public int defaultH;
  public float legendY;
  public float targetY;
  public float dy;

  public float legendH;
  public float targetH;
  public float dh;

  
  public boolean showLegend;
  public boolean collapseLegend;
  public boolean legendToggleOver;
  
  public boolean grabLegend;
  public boolean dragLegend;
  
  public boolean showVonMises;
  
  public String legendToggleText;
  
  public boolean axialOver;
  public boolean vmOver;

  
  public Legend(PApplet parent, GUI gui) {
    this.parent = parent;
    this.gui = gui;
    x = parent.width - w - r;
    // Collapsed height is just the header: 20 + 15 = 35.
    h = buffer + margin;
    y = parent.height - h - r;
    defaultH = h;
    legendH = h;
    legendY = parent.height - defaultH;
    resetLegend();
  }
  
  public void drawLegend() {
    if (showLegend) {
      // The stress view adds the axial/von Mises switch and colour scale, so it needs the taller
      // panel.
      if (gui.getDropdown("forces&deflection").isActive("stress")) targetH = 400f;
      else targetH = 180f;
    }
    else {
      targetH = defaultH;
      // While hidden this runs every frame, re-anchoring the panel and clearing the von Mises
      // choice.
      resetLegend();
    }
    
    dh = targetH - h;
      if (PApplet.abs(dh) > 0f) {
        // legendH keeps the fractional height so small steps still add up; h is its truncated
        // value.
        legendH += (dh * (2f * gui.easing));
        h = (int)legendH;
    }

    // Recomputed from h each frame so the bottom edge stays fixed and the panel grows upward.
    y = parent.height - h - r;
    
    // The toggle hit zone is the full panel width from the top edge down to the header baseline.
    if (parent.mouseX >= x && parent.mouseX <= x+w && parent.mouseY >= y-r && parent.mouseY <= y+buffer) 
    {
      legendToggleOver = true;
    }
    else legendToggleOver = false;
    
    parent.pushStyle();
    parent.fill(255, 255, 255, 100);
    parent.stroke(65);
    parent.strokeWeight(1);
    // The top edge is lifted by r, matching the hover zone above.
    parent.rect(x,y-r,w,h+r);
    
    parent.textFont(gui.droidSans10, 10);
    parent.fill(65);
    parent.textAlign(PApplet.CENTER);
    if (showLegend) legendToggleText = "x";
    else legendToggleText = "+";
    
    parent.stroke(35);
    parent.strokeWeight(1);
    parent.text("L E G E N D", x + w/2, y+buffer);   
    parent.textAlign(PApplet.RIGHT);
    parent.text(legendToggleText, x + w - buffer, y+buffer);
    
    parent.line(x + buffer, y + buffer + margin, x + w - buffer, y + buffer + margin);
    
    parent.textAlign(PApplet.LEFT);
    parent.textFont(gui.droidSans12, 12);
    
    // Requires dh to be exactly zero, so the contents appear only after the height has reached the
    // target.
    if (showLegend & dh == 0f) {
      int left = x + w/4;
      int center = x + w/2;
      int right = x + 3*w/4;
      
      // member type key: line sample = name
      parent.noStroke();
      parent.textAlign(PApplet.CENTER);
      parent.textFont(gui.droidSans10, 10);
      // Key rows are one buffer apart: with buffer 20, at 80, 100, 120 and 140 px below the panel
      // top.
      parent.text("=", center, y+4*buffer);
      parent.text("=", center, y+5*buffer);
      parent.text("=", center, y+6*buffer);
      parent.text("=", center, y+7*buffer);
      
      parent.strokeWeight(3);
      parent.stroke(0);
      parent.line(left-buffer, y+4*buffer, left+buffer, y+4*buffer);
      parent.stroke(160);
      parent.line(left-buffer, y+5*buffer, left+buffer, y+5*buffer);
      parent.stroke(0,255,255);
      parent.line(left-buffer, y+6*buffer, left+buffer, y+6*buffer);
      parent.stroke(139,0,139);
      parent.line(left-buffer, y+7*buffer, left+buffer, y+7*buffer);
      
      parent.textAlign(PApplet.CENTER);
      parent.text("BEAM", right, y+4*buffer);
      parent.text("BAR", right, y+5*buffer);
      parent.text("CABLE", right, y+6*buffer);
      parent.text("ACTUATOR", right, y+7*buffer);
      
      if (gui.getDropdown("forces&deflection").isActive("stress") ) {
        if (!showVonMises) {
          // A grey highlight box behind AXIAL marks the axial view as the selected one.
          parent.pushStyle();
          parent.fill(180, 180, 180);
          parent.noStroke();
          parent.rect(x + margin + 5, y+9*buffer - 14, 37, 20);
          parent.fill(65);
          parent.textAlign(PApplet.LEFT);
          parent.text("AXIAL", x+buffer + 5, y+9*buffer);
          parent.fill(65);
          parent.textAlign(PApplet.RIGHT);
          parent.text("VON MISES", x + w - buffer - 5, y + 9*buffer);
          parent.popStyle();
        }
        else {
          parent.pushStyle();
          parent.fill(180, 180, 180);
          parent.noStroke();
          // In von Mises mode the highlight moves behind the VON MISES label.
          parent.rect(x + w - 80, y+9*buffer - 14, 60, 20);
          parent.fill(65);
          parent.textAlign(PApplet.LEFT);
          parent.text("AXIAL", x+buffer + 5, y+9*buffer);
          parent.fill(65);
          parent.textAlign(PApplet.RIGHT);
          parent.text("VON MISES", x + w - buffer - 5, y + 9*buffer);
          parent.popStyle();
        }
      
        // Hit boxes match the two highlight rects exactly, so each half of the switch is clickable
        // whichever is selected.
        if ( (parent.mouseX >= x + margin + 5) & (parent.mouseX <= x + margin + 5 + 37) 
           & (parent.mouseY >= y+9*buffer - 14) & (parent.mouseY <= y+9*buffer - 14 + 20) ) axialOver = true;
        else axialOver = false;
        
        if ( (parent.mouseX >= x + w - 80) & (parent.mouseX <= x + w - 80 + 60) 
           & (parent.mouseY >= y+9*buffer - 14) & (parent.mouseY <= y+9*buffer - 14 + 20) ) vmOver = true;
        else vmOver = false;
      
        parent.stroke(35);
        parent.strokeWeight(1);    
        parent.line(x + buffer, y+9*buffer + margin, x + w - buffer, y+9*buffer + margin);
        
        if (showVonMises) {
          parent.pushStyle();
          parent.fill(65);
          parent.textAlign(PApplet.CENTER);
          parent.text("MAX", right - margin, y+11*buffer + margin);
          parent.text("", right - margin, y+(int)(12.5*buffer) + margin);
          parent.text("", right - margin, y+13*buffer + margin);
          parent.text("", right - margin, y+(int)(13.5*buffer) + margin);
          parent.text("", right - margin, y+17*buffer + margin);
          parent.text("MIN", right - margin, y+(int)(18.5*buffer) + margin);
          parent.popStyle();
          
          // rectMode and colorMode changes here last only until the popStyle at the end of
          // drawLegend().
          parent.rectMode(PApplet.CENTER);
          parent.noStroke();
          int yshift = -4;
          // This local w shadows the panel width field; every swatch is a 20 px square.
          int w = 20;
          // Hues 240 to 300 run from MAX at the top to MIN at the bottom.
          parent.colorMode(PApplet.HSB, 360, 100, 100);
          parent.fill(240, 100, 100);
          parent.rect(left + margin, y+11*buffer + yshift + margin, w, w);
          
          parent.fill(180+72, 100, 100);
          parent.rect(left + margin, y+(int)(12.5*buffer) + yshift + margin, w, w);
          
          parent.fill(180+84, 100, 100);
          parent.rect(left + margin, y+14*buffer + yshift + margin, w, w);
          
          parent.fill(180+96, 100, 100);
          parent.rect(left + margin, y+(int)(15.5*buffer) + yshift + margin, w, w);
          
          parent.fill(180+108, 100, 100);
          parent.rect(left + margin, y+17*buffer + yshift + margin, w, w);
          
          parent.fill(180+120, 100, 100);
          parent.rect(left + margin, y+(int)(18.5*buffer) + yshift + margin, w, w);
        }
        
        if (!showVonMises) {    
          parent.textAlign(PApplet.CENTER);
          
          parent.text("TENSION", right - margin, y+11*buffer + margin);
          parent.text("", right - margin, y+(int)(12.5*buffer) + margin);
          parent.text("", right - margin, y+13*buffer + margin);
          parent.text("", right - margin, y+(int)(13.5*buffer) + margin);
          parent.text("", right - margin, y+17*buffer + margin);
          parent.text("COMPRESSION", right - margin, y+(int)(18.5*buffer) + margin);
          
          
          parent.rectMode(PApplet.CENTER);
          parent.noStroke();
          int yshift = -4;
          int w = 20;
          // Switches back to RGB so the tension-to-compression colours read as red, green and blue
          // values.
          parent.colorMode(PApplet.RGB, 255);
          parent.fill(255, 70, 10);
          parent.rect(left + margin, y+11*buffer + yshift + margin, w, w);
          
          parent.fill(245, 150, 0);
          parent.rect(left + margin, y+(int)(12.5*buffer) + yshift + margin, w, w);
          
          parent.fill(245, 245, 0 );
          parent.rect(left + margin, y+14*buffer + yshift + margin, w, w);
          
          parent.fill(80, 255, 70 );
          parent.rect(left + margin, y+(int)(15.5*buffer) + yshift + margin, w, w);
          
          parent.fill(0, 255, 235 );
          parent.rect(left + margin, y+17*buffer + yshift + margin, w, w);
          
          parent.fill(20, 90, 200 );
          parent.rect(left + margin, y+(int)(18.5*buffer) + yshift + margin, w, w);
        }
      }
    }
    parent.popStyle();
    
    // Runs after drawing, so any change to y shows on the next frame.
    if (collapseLegend) collapseLegend();
  }
  
  public void collapseLegend() {
    // While y differs from targetY, y is moved to the window height minus h; once they match, the
    // flag clears.
    dy = targetY - y;
    if (PApplet.abs(dy) > 0f) y = parent.height-h;
    else collapseLegend = false;
  }
  
  public void resetLegend() {
    showLegend = false;
    showVonMises = false;
    // Re-anchors using the current h, so the position tracks whatever height the panel has
    // reached.
    x = parent.width - w - r;
    y = parent.height - h - r;
  }
}
