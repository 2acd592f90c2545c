// Stand-in for Kabeja's DXF parser: written from PushMePullMe's calls, not Kabeja's code.
package org.kabeja.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.kabeja.dxf.DXFCircle;
import org.kabeja.dxf.DXFDocument;
import org.kabeja.dxf.DXFLine;
import org.kabeja.dxf.helpers.Point;

/**
 * Reads an ASCII DXF file as group-code / value line pairs, as AutoCAD or Rhino
 * write it. It keeps the layers declared in TABLES or used by an entity of the
 * ENTITIES section, and the LINE (10/20/30, 11/21/31) and CIRCLE (10/20/30)
 * entities of that section by layer (group 8, "0" when missing). Other sections
 * and entity types are skipped.
 */
public class DXFParser {
	private DXFDocument doc;

	public DXFParser() {
	}

	/** Parses the stream and closes it; an empty encoding means the platform default. */
	public void parse(InputStream in, String encoding) throws ParseException {
		doc = new DXFDocument();
		Charset charset = encoding == null || encoding.isEmpty() ? Charset.defaultCharset() : Charset.forName(encoding);
		String section = "";
		String type = null; // the entity or table entry started by the last group 0
		Map<Integer, String> groups = new HashMap<Integer, String>();
		int lineNumber = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
			String codeLine;
			while ((codeLine = reader.readLine()) != null) {
				lineNumber++;
				String value = reader.readLine();
				if (value == null) {
					throw new ParseException("line " + lineNumber + ": group code without a value");
				}
				int code;
				try {
					code = Integer.parseInt(codeLine.trim());
				} catch (NumberFormatException e) {
					throw new ParseException("line " + lineNumber + ": not a DXF group code: " + codeLine);
				}
				lineNumber++;
				value = value.trim();
				if (code == 0) {
					add(section, type, groups);
					type = value;
					groups.clear();
					if (value.equals("EOF")) {
						return;
					}
					if (value.equals("ENDSEC")) {
						section = "";
					}
				} else if (code == 2 && "SECTION".equals(type)) {
					section = value;
					type = null;
				} else if (!groups.containsKey(code)) {
					groups.put(code, value);
				}
			}
		} catch (IOException e) {
			throw new ParseException("cannot read the DXF file: " + e.getMessage());
		}
		throw new ParseException("no EOF: the DXF file is incomplete");
	}

	public DXFDocument getDocument() {
		return doc;
	}

	// Adds the finished entity or layer-table entry to the document.
	private void add(String section, String type, Map<Integer, String> groups) throws ParseException {
		if (type == null) {
			return;
		}
		if (section.equals("TABLES") && type.equals("LAYER") && groups.containsKey(2)) {
			doc.addDXFLayer(groups.get(2));
		} else if (section.equals("ENTITIES")) {
			String layer = groups.containsKey(8) ? groups.get(8) : "0";
			if (type.equals("LINE")) {
				DXFLine line = new DXFLine();
				line.setStartPoint(point(groups, 10));
				line.setEndPoint(point(groups, 11));
				doc.addDXFEntity(layer, type, line);
			} else if (type.equals("CIRCLE")) {
				doc.addDXFEntity(layer, type, new DXFCircle(toWorld(point(groups, 10), point(groups, 210))));
			} else {
				doc.addDXFLayer(layer);
			}
		}
	}

	// The point of groups code, code + 10, code + 20; a missing coordinate is 0, a missing 210 direction is Z.
	private static Point point(Map<Integer, String> groups, int code) throws ParseException {
		double[] c = new double[3];
		for (int i = 0; i < 3; i++) {
			String value = groups.get(code + 10 * i);
			try {
				c[i] = value != null ? Double.parseDouble(value) : (code == 210 && i == 2 ? 1 : 0);
			} catch (NumberFormatException e) {
				throw new ParseException("group " + (code + 10 * i) + ": not a number: " + value);
			}
		}
		return new Point(c[0], c[1], c[2]);
	}

	// A circle centre is given in its object coordinate system, set by the extrusion
	// direction n (DXF's arbitrary axis algorithm); this maps it to world coordinates.
	private static Point toWorld(Point p, Point n) {
		double len = Math.sqrt(n.getX() * n.getX() + n.getY() * n.getY() + n.getZ() * n.getZ());
		if (len == 0) {
			return p;
		}
		double nx = n.getX() / len, ny = n.getY() / len, nz = n.getZ() / len;
		double ax, ay, az;
		if (Math.abs(nx) < 1.0 / 64 && Math.abs(ny) < 1.0 / 64) {
			ax = nz; ay = 0; az = -nx; // world Y x n
		} else {
			ax = -ny; ay = nx; az = 0; // world Z x n
		}
		double alen = Math.sqrt(ax * ax + ay * ay + az * az);
		ax /= alen; ay /= alen; az /= alen;
		double bx = ny * az - nz * ay, by = nz * ax - nx * az, bz = nx * ay - ny * ax; // n x a
		return new Point(p.getX() * ax + p.getY() * bx + p.getZ() * nx,
				p.getX() * ay + p.getY() * by + p.getZ() * ny,
				p.getX() * az + p.getY() * bz + p.getZ() * nz);
	}
}
