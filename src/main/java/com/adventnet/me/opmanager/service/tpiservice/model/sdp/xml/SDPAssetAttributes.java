/*
 * Collects attribute names with their data types for one CI type and renders them as the XML of an
 * add-attributes call.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attributes to add to a CI type, each with its data type.
 */
public class SDPAssetAttributes {

	private final String ciType;
	/**
	 * Insertion order is kept, so attributes appear in the XML in the order they were added;
	 * adding a name again replaces its type but keeps its first position.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<>();

	public SDPAssetAttributes(String ciType) {
		this.ciType = ciType;
	}

	public void addAttribute(String name, String type) {
		attributes.put(name, type);
	}

	public String toXMLString() {
		StringBuilder xml = new StringBuilder("<API version=\"1.0\"><citype><name>" + SDPAssetRecord.escape(ciType) + "</name><attributes>");
		// With no attributes added, an empty attributes element is still written.
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			xml.append("<attribute><name>").append(SDPAssetRecord.escape(attribute.getKey())).append("</name><type>").append(SDPAssetRecord.escape(attribute.getValue())).append("</type></attribute>");
		}
		return xml.append("</attributes></citype></API>").toString();
	}
}
