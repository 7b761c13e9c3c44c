/*
 * Calls the help desk's sdpapi endpoints with the technician key. Most methods go through send,
 * which adds format=json, an OPERATION_NAME and an optional data or INPUT_DATA param, then places
 * them in the query or a form body depending on the HTTP method. The remaining methods pass their
 * arguments on to SDPMSPAPIHandler. send returns the reply whatever its status, so a reachable
 * server never causes a throw here, and one that cannot be reached gives a TPIException with code
 * 5404.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPAddCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetAttributes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The plain SDP calls. The CMDB calls, adding a request and a note, and the technician list are
 * the same requests as SDP-MSP's, so they go through SDPMSPAPIHandler.
 */
public class SDPAPIHandler
{

	/**
	 * A plain GET of the server root, with no key and no params; the reply is returned whatever
	 * its status.
	 */
	public static OpManagerResponse isSDPConnected(OpManagerHTTPClient httpClient, String serverURL) throws TPIException {
		return new HttpMethodBuilder(httpClient, serverURL + "/").createGet().execute();
	}

	/**
	 * From here through updateCI, each method passes its arguments in the same order to the
	 * SDPMSPAPIHandler method of the same name.
	 */
	public static OpManagerResponse addSDPCategory(OpManagerHTTPClient httpClient, SDPAddCategory addCategory, String url, String key) throws TPIException {
		return SDPMSPAPIHandler.addSDPCategory(httpClient, addCategory, url, key);
	}

	public static OpManagerResponse getAllCategories(OpManagerHTTPClient httpClient, String url, String key) throws TPIException {
		return SDPMSPAPIHandler.getAllCategories(httpClient, url, key);
	}

	public static OpManagerResponse getCITypeFields(OpManagerHTTPClient httpClient, String category, String url, String key) throws TPIException {
		return SDPMSPAPIHandler.getCITypeFields(httpClient, category, url, key);
	}

	public static OpManagerResponse addAttributes(OpManagerHTTPClient httpClient, SDPAssetAttributes attributes, String url, String key) throws TPIException {
		return SDPMSPAPIHandler.addAttributes(httpClient, attributes, url, key);
	}

	public static OpManagerResponse addCI(OpManagerHTTPClient httpClient, SDPAssetRecord asset, String url, String key) throws TPIException {
		return SDPMSPAPIHandler.addCI(httpClient, asset, url, key);
	}

	public static OpManagerResponse deleteCI(OpManagerHTTPClient httpClient, SDPAssetRecord asset, String url, String key) throws TPIException {
		return SDPMSPAPIHandler.deleteCI(httpClient, asset, url, key);
	}

	public static OpManagerResponse updateCI(OpManagerHTTPClient httpClient, SDPAssetRecord asset, String url, String key) throws TPIException {
		return SDPMSPAPIHandler.updateCI(httpClient, asset, url, key);
	}

	/**
	 * Reads the CI of that name, of any CI type.
	 */
	public static OpManagerResponse isCIPresent(OpManagerHTTPClient httpClient, String deviceName, String url, String key) throws TPIException {
		// A new record carries only the device name into the SDP-MSP lookup.
		SDPAssetRecord asset = new SDPAssetRecord();
		asset.setCiName(deviceName);
		return SDPMSPAPIHandler.isCIPresent(httpClient, asset, url, key);
	}

	public static OpManagerResponse addRequest(SDPRequest request, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {
		// The argument order changes here: addMSPRequest takes the request first, then the client,
		// the URL and the key.
		return SDPMSPAPIHandler.addMSPRequest(request, httpClient, serverUrl, apiKey);
	}

	public static OpManagerResponse closeRequest(OpManagerHTTPClient httpClient, SDPRequest reqModel, String serverUrl, String apiKey) throws TPIException {
		// Always a POST, so CLOSE_REQUEST and format=json travel in the form body, and the work
		// order id from reqModel is the last path segment.
		return send(httpClient, serverUrl + "/sdpapi/request/" + reqModel.getwoId(), apiKey, "POST", "OPERATION_NAME", "CLOSE_REQUEST");
	}

	public static OpManagerResponse getCategoryList(OpManagerHTTPClient httpClient, String serverUrl, String apiKey, String httpMethod) throws TPIException {
		// httpMethod decides where the params go: "POST" or "PUT" puts them in a form body, and
		// anything else puts them in the query. For example, "GET" gives
		// /sdpapi/admin/category?format=json&OPERATION_NAME=GET_ALL.
		return send(httpClient, serverUrl + "/sdpapi/admin/category", apiKey, httpMethod, "OPERATION_NAME", "GET_ALL");
	}

	public static OpManagerResponse getPriorityList(OpManagerHTTPClient httpClient, String apiKey, String serverUrl, String httpMethod) throws TPIException {
		// This method takes the key before the server URL, unlike getCategoryList, and passes both
		// to send in send's own order.
		return send(httpClient, serverUrl + "/sdpapi/admin/priority", apiKey, httpMethod, "OPERATION_NAME", "GET_ALL");
	}

	public static OpManagerResponse getGroupTechnicianList(OpManagerHTTPClient httpClient, String serverUrl, String apiKey, SDPInputObject inputData, String httpMethod) throws TPIException {
		// The data param carries the JSON text of inputData as given.
		return send(httpClient, serverUrl + "/sdpapi/admin/techgroup", apiKey, httpMethod, "OPERATION_NAME", "GET_ALL", "data", inputData.toJSONObject().toString());
	}

	public static OpManagerResponse getSubCategory(OpManagerHTTPClient httpClient, String serverUrl, String apiKey, SDPCategory category, String httpMethod) throws TPIException {
		// input wraps {"categoryid": id} in an SDPInputObject, and the data param holds that
		// object's JSON text; getItem does the same with subcategoryid.
		return send(httpClient, serverUrl + "/sdpapi/admin/subcategory", apiKey, httpMethod, "OPERATION_NAME", "GET_ALL", "data", input("categoryid", category.getId()));
	}

	public static OpManagerResponse getTechnician(OpManagerHTTPClient httpClient, String apiKey, String serverUrl, SDPInputObject inputData) throws TPIException {
		// getMSPTechnician takes the input first, and the key before the server URL.
		return SDPMSPAPIHandler.getMSPTechnician(inputData, httpClient, apiKey, serverUrl);
	}

	public static OpManagerResponse getItem(OpManagerHTTPClient httpClient, String serverUrl, String apiKey, SDPSubCategory subCategory, String httpMethod) throws TPIException {
		return send(httpClient, serverUrl + "/sdpapi/admin/item", apiKey, httpMethod, "OPERATION_NAME", "GET_ALL", "data", input("subcategoryid", subCategory.getId()));
	}

	/**
	 * The reply is the request's fields at the top level, e.g. {"WORKORDERID":"5","STATUS":"Open"}.
	 */
	public static OpManagerResponse isRequestClosed(Long woId, OpManagerHTTPClient httpClient, String serverUrl, String apiKey, String httpMethod) throws TPIException {
		// Uses httpMethod as given, so with GET the GET_REQUEST operation goes in the query; the
		// status is read from the returned body by the caller.
		return send(httpClient, serverUrl + "/sdpapi/request/" + woId, apiKey, httpMethod, "OPERATION_NAME", "GET_REQUEST");
	}

	public static OpManagerResponse reopenRequest(SDPRequest request, Long requestId, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {
		// Always a PUT with EDIT_REQUEST; the request's JSON goes as INPUT_DATA in the form body,
		// and the target is named by requestId.
		return send(httpClient, serverUrl + "/sdpapi/request/" + requestId, apiKey, "PUT", "OPERATION_NAME", "EDIT_REQUEST", "INPUT_DATA", request.toJSONObject().toString());
	}

	public static OpManagerResponse updateRequest(SDPNotes notes, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {
		return SDPMSPAPIHandler.updateMSPRequest(notes, httpClient, serverUrl, apiKey);
	}

	public static OpManagerResponse deleteRequest(OpManagerHTTPClient httpClient, Long woID, String serverURL, String key) throws TPIException {
		// HttpMethodBuilder sends no body for DELETE, so DELETE_REQUEST has to go in the query
		// string.
		return send(httpClient, serverURL + "/sdpapi/request/" + woID, key, "DELETE", "OPERATION_NAME", "DELETE_REQUEST");
	}

	private static String input(String key, String value) {
		// Builds the data param for a filter with a single key and value.
		return new SDPInputObject(new JSONObject().put(key, value)).toJSONObject().toString();
	}

	/**
	 * Sends format=json and the given name-value pairs with the TECHNICIAN_KEY header: in a form
	 * body for POST and PUT, in the query otherwise.
	 */
	private static OpManagerResponse send(OpManagerHTTPClient httpClient, String api, String apiKey, String httpMethod, String... params) throws TPIException {
		// format=json always comes first, before the caller's pairs.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("format", "json"));
		// params are read as name, value pairs; an odd count makes params[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			paramList.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		final Header[] headerList = new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
		HttpMethodBuilder builder = new HttpMethodBuilder(httpClient, api).setHeaders(headerList);
		// The switch is case-sensitive: "post" or any unknown name falls through to GET, and a
		// null httpMethod throws NullPointerException.
		switch (httpMethod) {
			case "POST":
				return builder.createPost().setPostParams(paramList).execute();
			case "PUT":
				return builder.createPut().setPostParams(paramList).execute();
			case "DELETE":
				// A DELETE request carries no entity in HttpMethodBuilder, so post params would be
				// dropped; the pairs go in the query instead.
				return builder.createDelete().setQueryParams(paramList).execute();
			default:
				return builder.createGet().setQueryParams(paramList).execute();
		}
	}
}
