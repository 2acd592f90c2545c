// Stand-in for giCentre utils' EmbeddedSketch: written from PushMePullMe's calls, not giCentre's code.
package org.gicentre.utils.multisketch;

import processing.core.PApplet;

/** A sketch meant to be shown inside another window; here just a PApplet (only sketch.SubSketch extends it, and nothing makes one). */
public class EmbeddedSketch extends PApplet {
}
