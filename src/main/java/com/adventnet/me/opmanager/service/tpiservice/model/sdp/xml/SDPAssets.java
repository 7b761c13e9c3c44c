/*
 * Wraps a list of CIs in one records element, so a single CMDB call adds them all, reusing each
 * record's toRecordXML.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import java.util.List;

/**
 * Several CIs added in one CMDB call.
 */
public class SDPAssets {

	private final List<SDPAssetRecord> records;

	public SDPAssets(List<SDPAssetRecord> records) {
		this.records = records;
	}

	public String toXMLString() {
		StringBuilder xml = new StringBuilder("<API version=\"1.0\"><records>");
		// An empty list gives an empty records element.
		for (SDPAssetRecord record : records) {
			xml.append(record.toRecordXML());
		}
		return xml.append("</records></API>").toString();
	}
}
