package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A CI of the CMDB: its type, its name, its id once the server has given one, and the attributes
 * to send. Its XML is the INPUT_DATA of the CMDB ci calls.
 */
public class SDPAssetRecord {

	private String ciType;
	private String ciName;
	private String ciId;
	private boolean deleted;
	private boolean updated;
	private final Map<String, String> attributes = new LinkedHashMap<>();

	public SDPAssetRecord() {

	}

	public String getCiType() {
		return ciType;
	}

	public void setCiType(String ciType) {
		this.ciType = ciType;
	}

	public String getCiName() {
		return ciName;
	}

	public void setCiName(String ciName) {
		this.ciName = ciName;
	}

	public String getCiId() {
		return ciId;
	}

	public void setCiId(String ciId) {
		this.ciId = ciId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/**
	 * The XML of an add call for this CI alone.
	 */
	public String toXMLString() {
		return "<API version=\"1.0\"><records>" + toRecordXML() + "</records></API>";
	}

	String toRecordXML() {
		return "<record><ci><name>" + escape(ciName) + "</name><citype>" + escape(ciType) + "</citype>" + attributesXML("attributes") + "</ci></record>";
	}

	/**
	 * The XML that finds this CI by its name: with isUpdate, an update call that sets its
	 * attributes; otherwise a read call.
	 */
	public String getUpdateXMLtoStringForCI(boolean isUpdate) {
		String criteria = "<criterias><criteria><parameter><name compOperator=\"IS\">CI Name</name><value>" + escape(ciName) + "</value></parameter></criteria></criterias>";
		if (isUpdate) {
			return "<API version=\"1.0\"><records><record><citype><name>" + escape(ciType) + "</name>" + criteria + attributesXML("newvalue") + "</citype></record></records></API>";
		}
		return "<API version=\"1.0\"><citype><name>" + escape(ciType) + "</name>" + criteria + "<returnFields><name>CI Name</name></returnFields></citype></API>";
	}

	private String attributesXML(String tag) {
		StringBuilder xml = new StringBuilder("<" + tag + ">");
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			xml.append("<attribute><name>").append(escape(attribute.getKey())).append("</name><value>").append(escape(attribute.getValue())).append("</value></attribute>");
		}
		return xml.append("</").append(tag).append(">").toString();
	}

	/**
	 * The text with the XML special characters escaped; null gives "".
	 */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
