/*
 * Holds one integration's product, server URL, key and user name, plus a list of extra named
 * settings read through getTPIPropValueWithKey.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one integration, filled by the host.
 */
public class TPISettings {

	private String productName;
	private String productIdentifier;
	private String serverURL;
	private String apikey;
	private String userName;
	/**
	 * Starts empty, so a lookup before setTpiProps returns null instead of failing.
	 */
	private List<TPIProps> tpiProps = new ArrayList<>();

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<TPIProps> getTpiProps() {
		return tpiProps;
	}

	public void setTpiProps(List<TPIProps> tpiProps) {
		this.tpiProps = tpiProps;
	}

	/**
	 * The value of the named setting, or null when there is none.
	 */
	public String getTPIPropValueWithKey(String key) {
		// A linear scan with a case-sensitive match. When names repeat, the first in list order
		// wins; for example, two SDPRestApiVersion entries give the earlier value.
		for (TPIProps prop : tpiProps) {
			if (prop.getProperty().equals(key)) {
				return prop.getValue();
			}
		}
		return null;
	}
}
