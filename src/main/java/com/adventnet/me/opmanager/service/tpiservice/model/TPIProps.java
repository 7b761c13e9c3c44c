package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * One named setting of an integration, such as SDPRestApiVersion or mspAccountName.
 */
public class TPIProps {

	private String property;
	private String value;

	public TPIProps(String property, String value) {
		this.property = property;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getValue() {
		return value;
	}
}
