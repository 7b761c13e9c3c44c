/*
 * An SDP-MSP account read from a v1 list reply, exposing id and name as account id and name and
 * carrying a site list that is set later.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
 * An SDP-MSP account, with its sites once they are fetched.
 */
public class SDPMSPAccount extends SDPNamedModel {

	private TPIModelList<SDPMSPSite> siteList;

	public Long getAccountId() {
		// Long.valueOf throws NumberFormatException when the id is null or not a decimal number.
		return Long.valueOf(id);
	}

	public String getAccountName() {
		return name;
	}

	public TPIModelList<SDPMSPSite> getSiteList() {
		return siteList;
	}

	public void setSiteList(TPIModelList<SDPMSPSite> siteList) {
		this.siteList = siteList;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		// With no site list, put receives null and leaves "sites" out of the object.
		return super.toJSONObject().put("sites", siteList == null ? null : siteList.toJSONArray());
	}

	public static TPIModelList<SDPMSPAccount> responseToList(OpManagerResponse response) throws TPIException {
		return v1List(response, SDPMSPAccount::new);
	}
}
