// Stand-in for Kabeja's ParserBuilder: written from PushMePullMe's calls, not Kabeja's code.
package org.kabeja.parser;

public class ParserBuilder {
	private ParserBuilder() {
	}

	/** A parser for ASCII DXF files. */
	public static DXFParser createDefaultParser() {
		// The stub returns DXFParser; Kabeja's createDefaultParser returns its Parser interface.
		return new DXFParser();
	}
}
