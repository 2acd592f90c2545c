package sketch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elements.LinearElement;
import physics.Particle;

public class ImportExportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * FileBrowser keeps these as static fields, so a file chosen or saved in one test would
	 * otherwise carry over into the next.
	 */
	@After
	public void forgetFiles() {
		FileBrowser.sourceFile = null;
		FileBrowser.savedFile = null;
		FileBrowser.chosen = false;
	}

	// A layered DXF as AutoCAD writes it (file coordinates, z up): two beams, a cable,
	// a pin and an encastre, plus a TEXT and a line on a layer the program does not know.
	static final String[] LAYERED = {
			"0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1015", "0", "ENDSEC",
			"0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "LAYER", "70", "2",
			"0", "LAYER", "2", "beam", "70", "0", "62", "7", "0", "LAYER", "2", "cable", "70", "0", "62", "1",
			"0", "ENDTAB", "0", "ENDSEC",
			"0", "SECTION", "2", "ENTITIES",
			"0", "LINE", "5", "2A", "8", "beam", "10", "0.0", "20", "0.0", "30", "0.0", "11", "0.0", "21", "0.0", "31", "300.0",
			"0", "LINE", "5", "2B", "8", "beam", "10", "400.0", "20", "100.0", "30", "300.0", "11", "400.0", "21", "100.0", "31", "0.0",
			"0", "TEXT", "5", "2C", "8", "beam", "10", "50.0", "20", "0.0", "30", "0.0", "40", "10.0", "1", "portal",
			"0", "LINE", "5", "2D", "8", "dimensions", "10", "0.0", "20", "-50.0", "30", "0.0", "11", "400.0", "21", "-50.0", "31", "0.0",
			"0", "LINE", "5", "2E", "8", "cable", "10", "0.0", "20", "0.0", "30", "300.0", "11", "400.0", "21", "100.0", "31", "300.0",
			"0", "CIRCLE", "5", "2F", "8", "pin", "10", "0.0", "20", "0.0", "30", "0.0", "40", "5.0",
			"0", "CIRCLE", "5", "30", "8", "encastre", "10", "400.0", "20", "100.0", "30", "0.0", "40", "5.0",
			"0", "ENDSEC", "0", "EOF" };

	/** Imports the file through the IMPORT dropdown and its chooser. */
	static void importFile(MainSketch s, File f) throws Exception {
		// The state id is the file's extension, so a .3dm file goes through the 3dm state and a
		// .dxf file through the dxf state.
		TestSketch.pick(s, 4, "import", extension(f.getName()));
		TestSketch.answer(s, f);
	}

	/** Exports through the EXPORT dropdown and its chooser; draw() writes the file. */
	File export(MainSketch s, String name) throws Exception {
		TestSketch.pick(s, 4, "export", extension(name));
		TestSketch.answer(s, tmp(name));
		// Each flag stays set until draw() has written the file, as the cancelled export below
		// shows. All three false means the write has happened by the time answer() returns.
		assertFalse(s.recordDxf | s.save3dm | s.saveJpeg);
		return FileBrowser.savedFile;
	}

	/** The dropdown state id of a file's extension (the GUI compares ids with ==). */
	static String extension(String name) {
		// Without intern() the substring is a new String that no state id is == to. For example,
		// "model.v2.dxf" gives "dxf".
		return name.substring(name.lastIndexOf('.') + 1).intern();
	}

	File tmp(String name) {
		return new File(tmp.getRoot(), name);
	}

	/** Sorted lines: node positions (and supports), elements as type and end positions. */
	static String model(MainSketch s, boolean supports) {
		ArrayList<String> lines = new ArrayList<String>();
		for (int k = 0; k < s.particleSystem.getNumberOfParticles(); k++) {
			Particle p = s.particleSystem.getParticle(k);
			// Fully constrained is tested first, so such a node reads encastre whatever isPinned()
			// returns.
			lines.add(at(p) + (!supports ? "" : p.isFullyConstrained() ? " encastre" : p.isPinned() ? " pin" : ""));
		}
		for (int k = 0; k < s.particleSystem.getNumberOfLinearElements(); k++) {
			LinearElement e = s.particleSystem.getLinearElement(k);
			lines.add(e.type + at(e.getOneEnd()) + at(e.getTheOtherEnd()));
		}
		Collections.sort(lines);
		return String.join("\n", lines);
	}

	static String at(Particle p) {
		return " (" + Math.round(p.position.x) + " " + Math.round(p.position.y) + " " + Math.round(p.position.z) + ")";
	}

	MainSketch start() {
		MainSketch s = TestSketch.start();
		TestSketch.frames(s, 1);
		return s;
	}

	// DXF export of the model, then import of that file (the program's own layout).
	@Test
	public void dxfExportThenImportGivesTheSameNodesElementsAndTypes() throws Exception {
		MainSketch s = start();
		// Non-default types make the round trip carry the type, not only the geometry.
		s.particleSystem.getLinearElement(1).setType("cable");
		s.particleSystem.getLinearElement(2).setType("bar");
		String before = model(s, false);
		File f = export(s, "model.v2.dxf"); // the extension is what follows the last dot
		importFile(s, f);
		assertEquals(before, model(s, false));
	}

	// A layered AutoCAD DXF with elementProperties.csv beside it; unknown entity and layer are skipped.
	@Test
	public void layeredDxfImportsElementsSupportsAndProperties() throws Exception {
		MainSketch s = start();
		File f = tmp("portal.dxf");
		StringBuilder dxf = new StringBuilder();
		for (int i = 0; i < LAYERED.length; i += 2) {
			// Each pair is a group code and its value. "%3s" right-aligns the code to three
			// characters ("0" becomes "  0"), and lines end in CRLF.
			dxf.append(String.format("%3s\r\n%s\r\n", LAYERED[i], LAYERED[i + 1]));
		}
		Files.write(f.toPath(), dxf.toString().getBytes("US-ASCII"));
		Files.write(tmp("elementProperties.csv").toPath(), "radius,modulus\n2,30000\n3,40000\n0.5,150000\n".getBytes());
		importFile(s, f);
		// File (x, y, z) becomes model (x, -z, -y). For example, the beam end (400, 100, 300)
		// lands at (400, -300, -100). The TEXT and the line on the dimensions layer give nothing.
		assertEquals(" (0 -300 0)\n (0 0 0) pin\n (400 -300 -100)\n (400 0 -100) encastre\n"
				+ "beam (0 0 0) (0 -300 0)\nbeam (400 -300 -100) (400 0 -100)\ncable (0 -300 0) (400 -300 -100)", model(s, true));
		float[][] props = { { 2, 30000 }, { 3, 40000 }, { 0.5f, 150000 } };
		// Row k of the csv goes to element k, in the order the file made them.
		for (int k = 0; k < 3; k++) {
			assertEquals(props[k][0], s.particleSystem.getLinearElement(k).getSecRadius(), 1e-6);
			assertEquals(props[k][1], s.particleSystem.getLinearElement(k).getE(), 1e-3);
		}
		// A properties file whose rows do not match the elements gives the slider values.
		Files.write(tmp("elementProperties.csv").toPath(), "radius,modulus\n2,30000\n".getBytes());
		importFile(s, f);
		// A second import replaces the model rather than adding to it.
		assertEquals(3, s.particleSystem.getNumberOfLinearElements());
		// With only one row for three elements the csv is not used at all, even for element 0, so
		// element 2 gets the slider values.
		assertEquals(1, s.particleSystem.getLinearElement(2).getSecRadius(), 1e-6);
		assertEquals(21000, s.particleSystem.getLinearElement(2).getE(), 1e-3);
	}

	// 3DM export, then import, keeps elements, types and supports.
	@Test
	public void threeDMExportThenImportKeepsElementsAndSupports() throws Exception {
		MainSketch s = start();
		s.particleSystem.getParticle(0).makePinned();
		s.particleSystem.getLinearElement(1).setType("actuator");
		String before = model(s, true);
		importFile(s, export(s, "model.3dm"));
		assertEquals(before, model(s, true));
	}

	// A cancelled chooser changes nothing; the export waits for a file.
	@Test
	public void cancelledChoosersLeaveTheModelAndWriteNothing() throws Exception {
		MainSketch s = start();
		s.particleSystem.getLinearElement(1).setType("cable");
		String before = model(s, false);
		TestSketch.pick(s, 4, "import", "dxf");
		TestSketch.answer(s, null);
		assertEquals(before, model(s, false));
		TestSketch.pick(s, 4, "export", "dxf");
		TestSketch.answer(s, null);
		assertTrue(s.recordDxf);
		assertNull(FileBrowser.savedFile);
		// a file picked in the chooser, then Cancel
		File other = export(s, "other.dxf");
		s.particleSystem.getLinearElement(2).setType("cable");
		before = model(s, false);
		TestSketch.pick(s, 4, "import", "dxf");
		// A file is selected, but Cancel must still leave the model as it was.
		TestSketch.answer(s, other, false);
		assertEquals(before, model(s, false));
		TestSketch.pick(s, 4, "export", "dxf");
		TestSketch.answer(s, tmp("cancelled.dxf"), false);
		assertFalse(tmp("cancelled.dxf").exists());
		assertNull(FileBrowser.savedFile);
	}

	// Quad panels imported from a 3DM stay quads, on the screen and in the exported file.
	@Test
	public void threeDMQuadPanelsStayQuads() throws Exception {
		GuiTest.Canvas c = new GuiTest.Canvas();
		MainSketch s = TestSketch.start(c);
		// This header must match IG's HEADER exactly, or open() rejects the file.
		StringBuilder doc = new StringBuilder("PushMePullMe iGeo stand-in document 1\nunit\tcm\n");
		// Four columns at x = 0, 100, 200, 300, with beams along the bottom and the top between
		// them and one quad panel in each of the three bays.
		for (int x = 0; x <= 300; x += 100) {
			doc.append("curve\tbeam\t" + x + "\t0\t0\t" + x + "\t0\t100\n");
			if (x < 300) {
				for (int z = 0; z <= 100; z += 100) {
					doc.append("curve\tbeam\t" + x + "\t0\t" + z + "\t" + (x + 100) + "\t0\t" + z + "\n");
				}
				doc.append("mesh\tpanel\t" + x + "\t0\t0\t" + (x + 100) + "\t0\t0\t" + (x + 100) + "\t0\t100\t" + x + "\t0\t100\n");
			}
		}
		File f = tmp("panels.3dm");
		Files.write(f.toPath(), doc.toString().getBytes("UTF-8"));
		importFile(s, f);
		// 3 panels times 4 corners gives 12.
		assertEquals(12, s.surfPointsIndex.length);
		c.frame(s);
		assertEquals(Arrays.asList(4, 4, 4), c.shapes);
		int quads = 0;
		for (String line : Files.readAllLines(export(s, "panels.3dm").toPath())) {
			if (line.startsWith("mesh")) {
				// The fields are "mesh", the layer, then 4 vertices of 3 coordinates each. A panel
				// split into a triangle would give 2 + 9.
				assertEquals(2 + 12, line.split("\t").length);
				quads++;
			}
		}
		assertEquals(3, quads);
	}

	// The JPEG export writes the frame.
	@Test
	public void jpegExportWritesTheFrame() throws Exception {
		byte[] jpeg = Files.readAllBytes(export(start(), "view.jpeg").toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker. The length check rules out a file holding
		// little more than a header.
		assertTrue(jpeg.length > 1000 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
	}
}
