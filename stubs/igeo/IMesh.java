// Stand-in for iGeo's IMesh: written from PushMePullMe's calls, not iGeo's code.
package igeo;

import java.util.ArrayList;

/** A mesh of one triangle or quad face. */
public class IMesh extends IObject {
	private final ArrayList<IVertex> vertices = new ArrayList<IVertex>();

	public IMesh(double x1, double y1, double z1, double x2, double y2, double z2,
			double x3, double y3, double z3) {
		this(new double[] { x1, y1, z1, x2, y2, z2, x3, y3, z3 });
	}

	public IMesh(double x1, double y1, double z1, double x2, double y2, double z2,
			double x3, double y3, double z3, double x4, double y4, double z4) {
		this(new double[] { x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4 });
	}

	IMesh(double[] corners) {
		for (int i = 0; i < corners.length; i += 3) {
			vertices.add(new IVertex(corners[i], corners[i + 1], corners[i + 2]));
		}
	}

	/** The face's corners in order, live: set() on them moves the mesh. */
	public ArrayList<IVertex> vertices() {
		return vertices;
	}

	public int vertexNum() {
		return vertices.size();
	}
}
