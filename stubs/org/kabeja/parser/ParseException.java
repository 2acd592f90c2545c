// Stand-in for Kabeja's ParseException: written from PushMePullMe's calls, not Kabeja's code.
package org.kabeja.parser;

/** Raised when a file is not a readable ASCII DXF file. */
public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
