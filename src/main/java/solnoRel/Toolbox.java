/*
 * Draws a collapsible panel of thumbnail buttons laid out in a grid, optionally followed by
 * full-width slider rows. The constructors turn the labels and thumbnails into State entries, put
 * any slider States after them, and start expanded with no current state. Each draw call
 * recomputes the grid from the current width and eases the height toward the expanded or collapsed
 * target through animateH. It then lays out and paints every State, covers the overflow with a
 * mask, and paints the rounded header and its status sign on top.
 */
package solnoRel;

import processing.core.PApplet;
import processing.core.PImage;

public class Toolbox extends Dropdown {

	// thumbnail and grid cell sizes
	int thumbWidth = 46;
	int thumbHeight = 36;
	int colWidth = 50;
	int rowHeight = 50;
	/**
	 * These are scratch values that draw overwrites on every frame.
	 */
	int nCols, nRows;
	int row, col;

	public Toolbox(PApplet parent, String title, String autotip, int autotipHeight) {
		super(parent, title, autotip, autotipHeight);
		states[0] = new State(parent, "+");
		states[1] = new State(parent, "-");
		defaultState = null;
		currentState = defaultState;
		expanded = true;
		multipleSelect = false;
	
	}
	
	public Toolbox(final PApplet parent, String title, String autotip, int autotipHeight, String[] args, PImage[] thumbs) {
		super(parent, title, autotip, autotipHeight, args);
		states = new State[args.length];
		for ( int i=0; i<args.length; i++) {
			states[i] = new State(parent, args[i], thumbs[i]);
		}
		defaultState = null;
		currentState = defaultState;
		expanded = true;
		multipleSelect = false;
	}

	
	public Toolbox(final PApplet parent, String title, String autotip, int autotipHeight, String[] args, PImage[] thumbs, boolean draggable) {
		super(parent, title, autotip, autotipHeight, args);
		states = new State[args.length];
		for ( int i=0; i<args.length; i++) {
			states[i] = new State(parent, args[i], thumbs[i]);
			if (draggable)
				states[i].setDraggable();
		}
		defaultState = null;
		currentState = defaultState;
		expanded = true;
		multipleSelect = false;
	}
	
	
	public Toolbox(final PApplet parent, String title, String autotip, int autotipHeight, String[] args, PImage[] thumbs, boolean draggable, boolean multipleSelect) {
		super(parent, title, autotip, autotipHeight, args);
		states = new State[args.length];
		for ( int i=0; i<args.length; i++) {
			states[i] = new State(parent, args[i], thumbs[i]);
			if (draggable)
				states[i].setDraggable();
		}
		defaultState = null;
		currentState = defaultState;
		expanded = true;
		this.multipleSelect = multipleSelect;
	}

	
	
	
	/**
	 * Slider States take the indices after the thumbnail States, so states[args.length+i] pairs
	 * with sliders[i]; draw relies on this order for slider positions and separators.
	 */
	public Toolbox(final PApplet parent, String title, String autotip, int autotipHeight, String[] args, PImage[] thumbs, Slider[] sliders, boolean draggable, boolean multipleSelect) {
		super(parent, title, autotip, autotipHeight, args);
		this.sliders = sliders;
		states = new State[args.length+sliders.length];
		for ( int i=0; i<args.length; i++) {
			states[i] = new State(parent, args[i], thumbs[i]);
			if (draggable)
				states[i].setDraggable();
		}
		for ( int i=0; i<sliders.length; i++) {
			states[args.length+i] = new State(parent, sliders[i]);
		}
		defaultState = null;
		currentState = defaultState;
		expanded = true;
		this.multipleSelect = multipleSelect;
	}
	

	@Override
	public void draw() {

		parent.pushStyle();
		
		parent.noStroke();
		
		// Counts follow the current width, so resizing reflows the grid; for example, 5 items in 4
		// columns give ceil(5/4) = 2 rows.
		nCols = PApplet.floor( width/thumbWidth);
		nRows = PApplet.ceil( (float)args.length/nCols);
		
		if (expanded) {
			// The expanded target covers the header, grid rows, slider rows and the radius
			// overlap, while the collapsed target is the header alone.
			targetH = defaultH+rowHeight*nRows+sliderH*sliders.length+radius;
			animateH();
			status = "-";
			// maskH is negative, so the mask rectangle runs upward from the content bottom to
			// y+height and hides whatever lies below the current animated height; the collapsed
			// case adds radius to hide the rounded overlap too.
			maskH = -(defaultH+rowHeight*nRows+sliderH*sliders.length-height);
		}

		else {
			targetH = defaultH;
			animateH();
			status = "+";
			maskH = -(defaultH+rowHeight*nRows+sliderH*sliders.length-height+radius);
		}
		
		// Background behind all items
		parent.fill(60);
		parent.rect(x, y+defaultH-radius, width, rowHeight*nRows+sliderH*sliders.length+radius);
		
		for ( int i=0; i<states.length; i++) {
			
			row = PApplet.ceil((i+1)/nCols);
			if (states[i].slider == null) {
				if (i < nCols) {
					states[i].x = x+i*colWidth;
					row = 1;
					states[i].y = y+row*defaultH;
				}
				else if ( i >= nCols) {
					// Later items wrap by index: with 4 columns, item 5 lands in column 1 of row
					// 2, one rowHeight below the first row.
					states[i].x = x+(i%nCols)*colWidth;
					row = i/nCols+1;
					states[i].y = y+defaultH+(row-1)*rowHeight;
				}
				// Center the items when there are fewer than four
				if (! (states[i] instanceof Slider) ) {
					// The shift assumes a single row: with width 200, two items move right by
					// 100-50 = 50 and fill 50 to 150.
					if (args.length == 1)
						states[i].x = states[i].x+width/2-colWidth/2;
					else if (args.length == 2)
						states[i].x= states[i].x+width/2-colWidth;
					else if (args.length == 3)
						states[i].x= states[i].x+width/2-3*colWidth/2;
				}
					
				states[i].width = colWidth;
				states[i].height = rowHeight;
				
				states[i].setThumbPos(states[i].x+(colWidth-thumbWidth)/2, states[i].y+(rowHeight-thumbHeight)/2);
				
			}
			else {
				states[i].height = sliderH;
				states[i].width = width;
				states[i].x = x;
				// A slider row sits sliderH below the previous State, so a slider at index 0 has
				// no predecessor to chain from.
				states[i].y = states[i-1].y+sliderH;
			}
			
				
			
			parent.fill(states[i].color);
			// Items in the first row extend up under the header
			if (i < nCols & states[i].slider == null) {
				// First-row cells are drawn radius higher so their fill meets the header's rounded
				// bottom edge.
				parent.rect(states[i].x, states[i].y-radius, states[i].width, states[i].height+radius);
			}
			else {
				parent.rect(states[i].x, states[i].y, states[i].width, states[i].height);
			}
			
			// The push and pop for each item keep its tint from carrying over to the next item or
			// the header.
			parent.pushMatrix();
			parent.pushStyle();
			if (states[i].slider == null) {
			if ( states[i].highlight) {
				parent.tint(states[i].r2, states[i].g2, states[i].b2, 225);
			}
			else {
				parent.tint(states[i].r1, states[i].g1, states[i].b1, 200);
			}
		    
			parent.image(states[i].getThumb(), states[i].thumbPos.x, states[i].thumbPos.y);
			}
			else {
				
				states[i].slider.drawSlider(states[i].x, states[i].y);
			}
				
					
			parent.popStyle();
			parent.popMatrix();
			
		}
		
		if (sliders.length > 0) {
			parent.stroke(75);
			// The separators mark the grid bottom and the top of each slider row, inset by
			// 2*radius on both sides.
			parent.line(x+2*radius, y+defaultH+nRows*rowHeight, x+width-2*radius, y+defaultH+nRows*rowHeight);
			for (int i=0; i< sliders.length; i++) {
				parent.line(states[args.length+i].x+2*radius, states[args.length+i].y, states[args.length+i].x+states[args.length+i].width-2*radius, states[args.length+i].y);
			}
		}
		
		// mask element 
		parent.fill(91f, 92f, 85f);
		parent.noStroke();
		parent.rect(x, y+defaultH+rowHeight*nRows+sliderH*sliders.length, width, maskH);

		// The header is painted after the items and the mask so it overlaps them; three rectangles
		// and four corner circles form a rounded box of height defaultH.
		parent.fill(color);
		parent.rect(x + radius, y, width - (2 * radius), defaultH );
		parent.rect(x , y+radius, radius, defaultH - 2*radius);
		parent.rect(x + width - radius, y+radius, radius, defaultH - 2*radius);

		parent.ellipse(x + radius, y + radius, radius * 2, radius * 2);
		parent.ellipse(x + width - radius, y + radius, radius * 2, radius * 2);
		parent.ellipse(x + radius, y + defaultH - radius, radius * 2, radius * 2);
		parent.ellipse(x + width - radius, y + defaultH - radius, radius * 2, radius * 2);
		
		// Text on Dropdown
		parent.textFont(droidSans12, 12);
		parent.fill(170f,170f,170f,225);
		parent.textAlign(parent.LEFT);
		parent.text(title, x + 15, y + 23);
		parent.fill(221f,221f,221f,225);
		parent.textAlign(parent.RIGHT);
		parent.text(status, x+width-15, y+23);

		
		parent.popStyle();
	}


}
