/*
 * Builds the XML of a CI-type add call from a name, an optional parent type and a description. The
 * added flag is only held here for the caller to set and read.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

/**
 * A CI type to add to the CMDB, under a parent type when one is given.
 */
public class SDPAddCategory {

	private final String name;
	private final String parentType;
	private final String description;
	private boolean added;

	public SDPAddCategory(String name, String parentType, String description) {
		this.name = name;
		this.parentType = parentType;
		this.description = description;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	/**
	 * Each value goes through SDPAssetRecord.escape, so a null parent type gives an empty
	 * parentCIType element, and a name "A&B" is written as "A&amp;B".
	 */
	public String toXMLString() {
		return "<API version=\"1.0\"><citype><name>" + SDPAssetRecord.escape(name) + "</name><parentCIType>" + SDPAssetRecord.escape(parentType) + "</parentCIType><description>" + SDPAssetRecord.escape(description) + "</description></citype></API>";
	}
}
