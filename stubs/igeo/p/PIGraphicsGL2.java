// Stand-in for iGeo's Processing renderer igeo.p.PIGraphicsGL2: written from PushMePullMe's calls, not iGeo's code.
package igeo.p;

import processing.core.PGraphics;

/**
 * Made by createGraphics(w, h, "igeo.p.PIGraphicsGL2"[, path]) and used as a
 * beginRaw target. It draws nothing: what endRaw's flush forwards goes to the
 * inherited PGraphics methods. The document is written by IG.save.
 */
public class PIGraphicsGL2 extends PGraphics {
	public PIGraphicsGL2() {
	}
}
