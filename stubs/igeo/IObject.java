// Stand-in for iGeo's IObject: written from PushMePullMe's calls, not iGeo's code.
package igeo;

/** An object of the one iGeo document (IG): made objects join it, on the layer "Default" until layer() moves them. */
public class IObject {
	String layer = "Default";

	IObject() {
		IG.add(this);
	}

	/** Puts this object on the named layer. */
	public IObject layer(String name) {
		layer = name;
		return this;
	}
}
