// Stand-in for proscene (remixlab): written from PushMePullMe's calls, not proscene's code.
package remixlab.dandelion.geom;

/** 4x4 matrix, row-major (mat[4 * row + col]), acting on column vectors like Processing's PMatrix3D. */
public class Mat {
	public float[] mat = new float[16];

	/** Identity. */
	public Mat() {
		mat[0] = mat[5] = mat[10] = mat[15] = 1;
	}
}
