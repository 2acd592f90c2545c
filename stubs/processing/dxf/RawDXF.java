// Stand-in for Processing's DXF library (processing.dxf.RawDXF): written from PushMePullMe's calls, not the library's code.
package processing.dxf;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import processing.core.PGraphics;

/**
 * A PGraphics that writes each line(x1, y1, z1, x2, y2, z2) as one DXF LINE
 * entity, in the fixed layout ImportExport.dxfWrite relabels and dxfRead reads:
 * "0 SECTION 2 ENTITIES 0", then 16 lines per LINE, then "ENDSEC 0 EOF".
 * Made by createGraphics(w, h, "processing.dxf.RawDXF", path) and used as its
 * own raw target: beginRaw calls beginDraw, endRaw calls endDraw.
 */
public class RawDXF extends PGraphics {
	private Writer out;
	private int layer;

	public RawDXF() {
	}

	/** Sets the layer number written with the following lines. */
	public void setLayer(int layer) {
		this.layer = layer;
	}

	/** Opens the file at path and writes the header. */
	@Override
	public void beginDraw() {
		try {
			out = new BufferedWriter(new FileWriter(path));
		} catch (IOException e) {
			throw new UncheckedIOException("RawDXF: cannot open " + path, e);
		}
		write("0", "SECTION", "2", "ENTITIES", "0");
	}

	/** Writes one LINE entity on the current layer. */
	@Override
	public void line(float x1, float y1, float z1, float x2, float y2, float z2) {
		// The stub writes only lines; Processing's RawDXF also writes triangles, as 3DFACE
		// entities.
		write("LINE", "8", String.valueOf(layer),
				"10", String.valueOf(x1), "20", String.valueOf(y1), "30", String.valueOf(z1),
				"11", String.valueOf(x2), "21", String.valueOf(y2), "31", String.valueOf(z2),
				"0");
	}

	/** Writes the trailer and closes the file. */
	@Override
	public void endDraw() {
		if (out == null) {
			return;
		}
		write("ENDSEC", "0", "EOF");
		try {
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException("RawDXF: cannot write " + path, e);
		} finally {
			out = null;
		}
	}

	private void write(String... lines) {
		try {
			for (String line : lines) {
				out.write(line);
				out.write('\n');
			}
		} catch (IOException e) {
			throw new UncheckedIOException("RawDXF: cannot write " + path, e);
		}
	}
}
