package sketch;

import static org.junit.Assert.*;
import static sketch.TestSketch.*;

import java.io.File;

import org.junit.Test;

import processing.core.PApplet;

/** The stress and displacement log, driven with TestSketch's user actions. */
public class LogDataTest {

	@Test
	public void recordSamplesStressesAndDisplacementsAndStopWritesThem() throws Exception {
		MainSketch s = start();
		pick(s, 1, "loads", "gravity");
		// Folding these three brings the logdata dropdown into the window.
		fold(s, 2, "forces&deflection");
		fold(s, 2, "shear");
		fold(s, 2, "moment");
		slide(s, 2, "sampling (ms)", 0); // 100 ms
		pick(s, 2, "logdata", "record");
		assertTrue(s.logStressDisp);
		long end = System.currentTimeMillis() + 5000;
		// The wait is capped at 5 s of wall-clock time. The log size counts 2 header entries plus
		// one per sample.
		while (s.particleSystem.nodeDispLog.size() < 2 + 3 && System.currentTimeMillis() < end) {
			TestSketch.frames(s, 1);
		}
		assertEquals(2 + 3, s.particleSystem.nodeDispLog.size()); // headers and 3 samples
		// Stop, and save the log through the chooser:
		File file = File.createTempFile("log", ".txt");
		file.deleteOnExit();
		pick(s, 2, "logdata", "record");
		answer(s, file);
		String[] lines = PApplet.loadStrings(file);
		// savedFile is static, so it is cleared for the tests that follow.
		FileBrowser.savedFile = null;
		assertEquals("Stress,beam 1 (nodes 0_1),beam 2 (nodes 1_2),beam 3 (nodes 2_3)", lines[0]);
		int n = 0;
		float t = 0;
		while (lines[n + 1].startsWith("t=")) {
			// 3 stress rows, 2 blank lines and 2 header lines lie between the rows of a sample
			String[] stress = lines[n + 1].split(","), disp = lines[n + 8].split(",");
			assertEquals(1 + 3, stress.length);
			assertEquals(1 + 3 * 4, disp.length);
			assertEquals(stress[0], disp[0]);
			assertTrue(Float.parseFloat(stress[0].substring(2)) > t);
			t = Float.parseFloat(stress[0].substring(2));
			assertTrue(Float.parseFloat(stress[1]) > 0);
			assertTrue(Float.parseFloat(disp[5]) > 0); // node 2 sinks
			n++;
		}
		assertEquals(3, n);
		assertTrue(lines[n + 3].startsWith("Displacement, ,node 1"));
		// For 3 samples this gives 1 + 3 + 2 + 2 + 3 = 11 lines.
		assertEquals(1 + n + 2 + 2 + n, lines.length);
	}
}
