// Stand-in for iGeo's ILayer: written from PushMePullMe's calls, not iGeo's code.
package igeo;

/** A named layer of the document, as returned by IG.layer(name). */
public class ILayer {
	private final String name;

	ILayer(String name) {
		this.name = name;
	}

	/** The curves on this layer, circles included; empty when there are none. */
	public ICurve[] curves() {
		return IG.objects(name, ICurve.class).toArray(new ICurve[0]);
	}

	/** The meshes on this layer; empty when there are none. */
	public IMesh[] meshes() {
		return IG.objects(name, IMesh.class).toArray(new IMesh[0]);
	}
}
