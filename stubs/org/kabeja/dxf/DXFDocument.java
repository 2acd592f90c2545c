// Stand-in for Kabeja's DXFDocument: written from PushMePullMe's calls, not Kabeja's code.
package org.kabeja.dxf;

import java.util.Map;
import java.util.TreeMap;

/**
 * The layers of a parsed DXF file. Layer names match without regard to case,
 * as in DXF itself.
 */
public class DXFDocument {
	private final Map<String, DXFLayer> layers = new TreeMap<String, DXFLayer>(String.CASE_INSENSITIVE_ORDER);

	public boolean containsDXFLayer(String name) {
		return layers.containsKey(name);
	}

	/** The layer of that name, or null when the file has none. */
	public DXFLayer getDXFLayer(String name) {
		return layers.get(name);
	}

	/** Used by the stand-in's parser: declares a layer (from TABLES or an entity's group 8). */
	public void addDXFLayer(String name) {
		if (!layers.containsKey(name)) {
			layers.put(name, new DXFLayer());
		}
	}

	/** Used by the stand-in's parser: adds an entity of a type ("LINE", "CIRCLE") to a layer. */
	public void addDXFEntity(String layer, String type, Object entity) {
		addDXFLayer(layer);
		layers.get(layer).add(type, entity);
	}
}
