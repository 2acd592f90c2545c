// Stand-in for iGeo's IG: written from PushMePullMe's calls, not iGeo's code. Its ".3dm" files are this stand-in's own plain text format, not Rhino's binary 3DM.
package igeo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The one global document: objects join it when made and are put on named
 * layers. save(path) writes it as plain text, which open(path) reads back:
 * <pre>
 * PushMePullMe iGeo stand-in document 1
 * unit	cm
 * curve	layer	x1	y1	z1	x2	y2	z2
 * circle	layer	x	y	z	radius
 * mesh	layer	x1	y1	z1	x2	y2	z2	x3	y3	z3[	x4	y4	z4]
 * </pre>
 * Fields are tab-separated, numbers are Java doubles. Neither Rhino nor this
 * stand-in reads the other's files. open() replaces the document by the
 * file's objects; save() empties the document once written, so an export holds
 * neither an earlier import nor an earlier export.
 */
public class IG {
	private static final String HEADER = "PushMePullMe iGeo stand-in document 1";
	private static final List<IObject> objects = new ArrayList<IObject>();
	private static String unit = "cm";

	private IG() {
	}

	public static void unit(String name) {
		unit = name;
	}

	/** The named layer; never null, and empty when the document has nothing on it. */
	public static ILayer layer(String name) {
		return new ILayer(name);
	}

	/** Writes the document to path, then empties it. */
	public static void save(String path) {
		try (Writer out = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8)) {
			out.write(HEADER + "\nunit\t" + unit + "\n");
			for (IObject o : objects) {
				StringBuilder line = new StringBuilder();
				if (o instanceof ICircle) {
					ICircle c = (ICircle) o;
					line.append("circle\t").append(o.layer).append(numbers(c.center.x, c.center.y, c.center.z, c.radius));
				} else if (o instanceof ICurve) {
					ICurve c = (ICurve) o;
					line.append("curve\t").append(o.layer).append(numbers(c.start.x, c.start.y, c.start.z, c.end.x, c.end.y, c.end.z));
				} else if (o instanceof IMesh) {
					line.append("mesh\t").append(o.layer);
					for (IVertex v : ((IMesh) o).vertices()) {
						line.append(numbers(v.x(), v.y(), v.z()));
					}
				}
				out.write(line + "\n");
			}
		} catch (IOException e) {
			System.err.println("IG.save: cannot write " + path + ": " + e);
		} finally {
			objects.clear();
		}
	}

	/**
	 * Replaces the document by the objects of the file at path and returns them.
	 * A file that cannot be read leaves the document empty.
	 */
	public static IObject[] open(String path) {
		objects.clear();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8))) {
			if (!HEADER.equals(in.readLine())) {
				throw new IOException("not a file of this iGeo stand-in (it does not read Rhino's binary .3dm)");
			}
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t", -1);
				if (line.isEmpty()) {
					continue;
				} else if (f[0].equals("unit") && f.length == 2) {
					unit = f[1];
					continue;
				}
				double[] n = new double[Math.max(0, f.length - 2)];
				for (int i = 0; i < n.length; i++) {
					n[i] = Double.parseDouble(f[i + 2]);
				}
				if (f[0].equals("curve") && n.length == 6) {
					new ICurve(n[0], n[1], n[2], n[3], n[4], n[5]).layer(f[1]);
				} else if (f[0].equals("circle") && n.length == 4) {
					new ICircle(n[0], n[1], n[2], n[3]).layer(f[1]);
				} else if (f[0].equals("mesh") && (n.length == 9 || n.length == 12)) {
					new IMesh(n).layer(f[1]);
				} else {
					throw new IOException("bad line: " + line);
				}
			}
		} catch (IOException | NumberFormatException e) {
			System.err.println("IG.open: cannot read " + path + ": " + e);
			objects.clear();
		}
		return objects.toArray(new IObject[0]);
	}

	static void add(IObject o) {
		objects.add(o);
	}

	// The objects of that type on the named layer.
	static <T> List<T> objects(String layer, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (IObject o : objects) {
			if (o.layer.equals(layer) && type.isInstance(o)) {
				found.add(type.cast(o));
			}
		}
		return found;
	}

	private static String numbers(double... values) {
		StringBuilder s = new StringBuilder();
		for (double v : values) {
			s.append('\t').append(v);
		}
		return s.toString();
	}
}
