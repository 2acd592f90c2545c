// Stand-in for Kabeja's DXFLayer: written from PushMePullMe's calls, not Kabeja's code.
package org.kabeja.dxf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A named layer holding the ENTITIES-section entities drawn on it, by entity type. */
public class DXFLayer {
	private final Map<String, ArrayList<Object>> entities = new HashMap<String, ArrayList<Object>>();

	DXFLayer() {
	}

	/** The entities of this type ("LINE", "CIRCLE") as an ArrayList, or null when there are none. */
	public List<?> getDXFEntities(String type) {
		return entities.get(type);
	}

	void add(String type, Object entity) {
		ArrayList<Object> list = entities.get(type);
		if (list == null) {
			list = new ArrayList<Object>();
			entities.put(type, list);
		}
		list.add(entity);
	}
}
