package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPAddCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetAttributes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so each call depends only on its arguments and the SDPConstants flags; callers
 * pass the client, server URL and key every time, and the argument order of URL and key differs
 * between methods.
 */
public class SDPMSPAPIHandler
{

	/**
	 * Sends an HTTP DELETE for one request identified by woID; nothing is returned, so the caller
	 * learns of a failure only through a TPIException raised while executing.
	 */
	public static void deleteMSPRequest(OpManagerHTTPClient httpClient, Long woID, String serverURL,String key) throws TPIException {
		BasicHeader[] headerList = new BasicHeader[]{new BasicHeader("TECHNICIAN_KEY", key)};
		String api = serverURL + "/" + "/sdpapi/request/"+woID;
		List<NameValuePair> postParams=new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("format", "json"));
		// OPERATION_NAME selects the legacy API operation; both pairs go on the query string
		// because this call sets no form body.
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "DELETE_REQUEST"));
		new HttpMethodBuilder(httpClient,api).createDelete().setQueryParams(postParams).setHeaders(headerList).execute();

	}

	/**
	 * Adds a note to an existing request; the notes object supplies both the target work order id
	 * and the JSON note body.
	 */
	public static OpManagerResponse updateMSPRequest(SDPNotes notes, OpManagerHTTPClient httpClient, String serverUrl,String apiKey) throws TPIException
	{
		OpManagerResponse response=null;

		try{
			BasicHeader[] headerList=new BasicHeader[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
			List<NameValuePair> postParams=new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("format", "json"));
			postParams.add(new BasicNameValuePair("OPERATION_NAME", "ADD_NOTE"));
			// The notes JSON is serialized here; a JSONException raised while building it is
			// caught below and reported as the generic 7020 error.
			postParams.add(new BasicNameValuePair("INPUT_DATA", notes.getInputNotesObject().toString()));
			// For example, a server URL S and work order id 42 give S +
			// "/sdpapi/request/42/notes".
			String api=serverUrl+"/sdpapi/request/"+notes.getWoID()+"/notes" ;
			// The content type is set explicitly because the parameters travel as a form-encoded
			// POST body rather than on the query string.
			response=new HttpMethodBuilder(httpClient,api).createPost().setContentType("application/x-www-form-urlencoded").setHeaders(headerList).setPostParams(postParams).execute();
		}catch(JSONException jsonexe){
			// The logger name comes from the common configuration handler, so the JSON failure
			// lands in the configured error log before the generic exception replaces it.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}

		return response;

	}

	/**
	 * Reopens a request by sending the full request JSON with the EDIT_REQUEST operation as a PUT
	 * to that request's URL, so the state applied is whatever request.toJSONObject produces.
	 */
	public static OpManagerResponse reopenMSPRequest(SDPRequest request,OpManagerHTTPClient httpClient,String serverUrl,String apiKey) throws TPIException
	{
		OpManagerResponse response=null;
		try{
			// Unlike updateMSPRequest, the form content type and utf-8 charset are passed as a
			// plain header alongside the key.
			final BasicHeader[] headersList=new BasicHeader[]{
					new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),
					new BasicHeader("TECHNICIAN_KEY", apiKey)};

			List<NameValuePair> postParams=new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("format", "json"));
			postParams.add(new BasicNameValuePair("INPUT_DATA", request.toJSONObject().toString()));
			postParams.add(new BasicNameValuePair("OPERATION_NAME", "EDIT_REQUEST"));
			String api = serverUrl +"/sdpapi/request/"+request.getwoId();
			// The PUT carries its parameters as a form body through setPostParams, matching the
			// Content-Type header above.
			response = new HttpMethodBuilder(httpClient,api).createPut().setHeaders(headersList).setPostParams(postParams).execute();

		}catch(JSONException jsonexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return response;
	}

	/**
	 * Creates a new request by POSTing ADD_REQUEST with the request JSON; the response is handed
	 * back unparsed, so the caller must read any result from its content.
	 */
	public static OpManagerResponse addMSPRequest(SDPRequest request,OpManagerHTTPClient httpClient,String serverUrl,String apiKey) throws TPIException
	{
		OpManagerResponse response = null;
		try{
			final BasicHeader[] headersList=new BasicHeader[]{
					new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),
					new BasicHeader("TECHNICIAN_KEY",apiKey)};

			List<NameValuePair> postParams=new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("format", "json"));
			postParams.add(new BasicNameValuePair("INPUT_DATA", request.toJSONObject().toString()));
			postParams.add(new BasicNameValuePair("OPERATION_NAME", "ADD_REQUEST"));
			// The URL ends at the request collection with no id, since the request does not exist
			// on the server yet.
			String api =serverUrl+"/sdpapi/request/";
			response = new HttpMethodBuilder(httpClient,api).createPost().setHeaders(headersList).setPostParams(postParams).execute();

		}catch(JSONException jsonexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}

		return response;
	}

	/**
	 * Does not decide anything itself: it GETs the request with the default GET_ALL parameters and
	 * returns the raw response, leaving the caller to inspect it for the closed state.
	 */
	public static OpManagerResponse isMSPRequestClosed(Long woID, OpManagerHTTPClient httpClient,String serverUrl,String apiKey) throws TPIException {
		OpManagerResponse response=null;
		// The default list holds only OPERATION_NAME and format; the key reaches the server
		// through the header built on the next line.
		List<NameValuePair> queryParams=getDefaultQueryParams(apiKey);
		final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
		String api=serverUrl+"/sdpapi/request/"+woID;
		response=new HttpMethodBuilder(httpClient,api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
		return response;
	}

	/**
	 * Closes a legacy request by a PUT to its "/close" URL with only format=json, so no request
	 * body is sent; the id comes from reqModel.getwoId().
	 */
	public static OpManagerResponse closeRequest(OpManagerHTTPClient httpClient,SDPRequest reqModel, String serverURL, String apiKey) throws TPIException {
		OpManagerResponse response =  null;
		String api = serverURL + "/" + "/sdpapi/request/" + reqModel.getwoId() +"/close";
		List<NameValuePair> queryParams=new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("format", "json"));
		final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
		response = new HttpMethodBuilder(httpClient,api).createPut().setQueryParams(queryParams).setHeaders(headerList).execute();
		return response;
	}

	/**
	 * Reads technicians with GET_ALL plus a filter; note the parameter order here is apiKey then
	 * serverURL, the reverse of the request methods above.
	 */
	public static OpManagerResponse getMSPTechnician(SDPInputObject inputData, OpManagerHTTPClient httpClient,String apiKey,String serverURL) throws TPIException {
		OpManagerResponse response=null;
		String api=serverURL+"/sdpapi/admin/technician/";
		List<NameValuePair> queryParams=getDefaultQueryParams(apiKey);
		// Appends the filter JSON as a "data" pair, so the query carries three pairs:
		// OPERATION_NAME, format and data.
		updateDefaultGETInputData(queryParams,inputData.toJSONObject());

		final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};

		response=new HttpMethodBuilder(httpClient,api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();

		return response;
	}

	/**
	 * Same GET_ALL plus "data" filter pattern as getMSPTechnician, aimed at the category admin
	 * endpoint.
	 */
	public static OpManagerResponse getMSPCategory(SDPInputObject inputData,OpManagerHTTPClient httpclient,String apiKey,String serverURL) throws TPIException{
		OpManagerResponse response=null;

		try{
			String api=serverURL+"/sdpapi/admin/category";
			List<NameValuePair> queryParams=getDefaultQueryParams(apiKey);
			updateDefaultGETInputData(queryParams,inputData.toJSONObject());
			final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
			response=new HttpMethodBuilder(httpclient,api).createGet().setHeaders(headerList)
					.setQueryParams(queryParams).execute();}
		catch(JSONException jsonexe){
			// Logged at severe level, then replaced by the generic 7020 exception; a TPIException
			// from execute is not caught here and propagates as is.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}

		return response;


	}

	/**
	 * Returns a new mutable list on each call so callers can append more pairs without affecting
	 * other calls; it always holds OPERATION_NAME=GET_ALL and format=json.
	 */
	private static List<NameValuePair> getDefaultQueryParams(String apiKey) {
		List<NameValuePair> queryParams=new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("OPERATION_NAME", "GET_ALL"));
		queryParams.add(new BasicNameValuePair("format", "json"));
		return queryParams;
	}

	/**
	 * Subcategory lookup using the same GET_ALL plus "data" filter query; the filter JSON is built
	 * first so a JSONException occurs before any HTTP call.
	 */
	public static OpManagerResponse getMSPSubCategory(SDPInputObject inputData,OpManagerHTTPClient httpclient,String apiKey,String serverURL) throws TPIException{
		OpManagerResponse response=null;
		try{
			String api=serverURL+"/sdpapi/admin/subcategory/";
			JSONObject inputObj= inputData.toJSONObject();
			List<NameValuePair> queryParams=getDefaultQueryParams(apiKey);
			updateDefaultGETInputData(queryParams,inputObj);
			final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY",apiKey)};
			response= new HttpMethodBuilder(httpclient,api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();}

		catch(JSONException jsonexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return response;
	}

	/**
	 * Item lookup with the same query shape as the category and subcategory lookups, at the item
	 * admin endpoint.
	 */
	public static OpManagerResponse getMSPItem(SDPInputObject inputData,OpManagerHTTPClient httpclient,String apiKey,String serverURL) throws TPIException{
		OpManagerResponse response=null;
		try{
			String api=serverURL+"/sdpapi/admin/item";
			JSONObject inputObj= inputData.toJSONObject();
			List<NameValuePair> queryParams=getDefaultQueryParams(apiKey);
			updateDefaultGETInputData(queryParams,inputObj);
			final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY",apiKey)};
			response=new HttpMethodBuilder(httpclient,api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
		}catch(JSONException jsonexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}

		return response;
	}

	/**
	 * Priority lookup that narrows results with the caller's filter; the overload further down
	 * sends no filter at all.
	 */
	public static OpManagerResponse getMSPPriority(SDPInputObject inputData,OpManagerHTTPClient httpclient,String apiKey,String serverURL) throws TPIException{
		OpManagerResponse response=null;
		try{
			String api=serverURL+"/sdpapi/admin/priority";

			List<NameValuePair> queryParams=getDefaultQueryParams(apiKey);
			updateDefaultGETInputData(queryParams,inputData.toJSONObject());
			final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
			response=new HttpMethodBuilder(httpclient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
		}catch(JSONException jsonexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return response;

	}

	/**
	 * Unlike the other admin lookups, this sends no OPERATION_NAME: the query holds only the
	 * "data" filter followed by format=json.
	 */
	public static OpManagerResponse getMSPGroups(SDPInputObject inputData,OpManagerHTTPClient httpclient,String apiKey,String serverURL) throws TPIException{
		OpManagerResponse response=null;
		try{
			String api=serverURL+"/sdpapi/admin/techgroup/";
			List<NameValuePair> queryParams=new ArrayList<NameValuePair>();
			updateDefaultGETInputData(queryParams,inputData.toJSONObject());
			queryParams.add(new BasicNameValuePair("format", "json"));
			final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
			response=new HttpMethodBuilder(httpclient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
		}catch(JSONException jsonexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return response;
	}

	/**
	 * Mutates the given list in place by adding one "data" pair holding the serialized JSON, so
	 * the list must be modifiable; every caller here passes an ArrayList.
	 */
	private static void updateDefaultGETInputData(final List<NameValuePair> nameValuePairs, final JSONObject obj) {
		nameValuePairs.add(new BasicNameValuePair("data", obj.toString()));
	}

	/**
	 * Reads accounts with only format=json; any exception, including a TPIException from execute,
	 * is logged at info level and replaced by the connection_err message with code 5000.
	 */
	public static OpManagerResponse getMSPAccounts(String url,String apiKey,OpManagerHTTPClient httpClient) throws TPIException {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("format", "json"));
			final Header[] headerList = new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
			// The endpoint path is appended directly to url, so url should not already end with
			// the path.
			OpManagerResponse response = new HttpMethodBuilder(httpClient, url + "/sdpapi/admin/account").createGet().setHeaders(headerList).setQueryParams(params).execute();
			return response;
		} catch (Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info(e.getMessage());
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("connection_err"), 5000);
		}
	}

	/**
	 * Reads sites with the filter sent as an uppercase INPUT_DATA query parameter on a GET, unlike
	 * the lookups above that use "data"; failures map to code 5000 as in getMSPAccounts.
	 */
	public static OpManagerResponse getMSPSites(String url,String apiKey,OpManagerHTTPClient httpClient,SDPInputObject inputData) throws TPIException {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("INPUT_DATA",inputData.toJSONObject().toString()));
			final Header[] headerList = new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
			OpManagerResponse response = new HttpMethodBuilder(httpClient, url + "/sdpapi/admin/site/").createGet().setHeaders(headerList).setQueryParams(params).execute();
			return response;
		} catch (Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info(e.getMessage());
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("connection_err"), 5000);
		}
	}

	/**
	 * Overload of getMSPPriority that fetches priorities with only the GET_ALL defaults and no
	 * "data" filter.
	 */
	public static OpManagerResponse getMSPPriority(OpManagerHTTPClient httpClient,String apiKey,String serverUrl) throws TPIException{
		OpManagerResponse response=null;
		try{
			String api=serverUrl+"/sdpapi/admin/priority";

			List<NameValuePair> queryParams=getDefaultQueryParams(apiKey);
			final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
			response=new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
		}catch(JSONException jsonexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return response;
	}

	/**
	 * Chooses the endpoint from the static SDPConstants.isLatestSDPMSP flag, which is read at call
	 * time, so it must already hold the right value before this is called.
	 */
	public static OpManagerResponse getMSPStatus(OpManagerHTTPClient httpClient,String apiKey,String serverUrl) throws TPIException{
		OpManagerResponse response=null;
		try{
			List<NameValuePair> queryParams;
			String api=serverUrl+"/sdpapi/admin/status";
			Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
			if(SDPConstants.isLatestSDPMSP) {
				// The v3 statuses endpoint is called with no query parameters; the legacy path
				// assigned above is used only in the else branch.
				api=serverUrl+"/api/v3/statuses";
				response=new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).execute();
			}
			else {
				queryParams=new ArrayList<NameValuePair>();
				// The legacy branch sends only format=json, with no OPERATION_NAME.
				queryParams.add(new BasicNameValuePair("format", "json"));
				response=new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
			}
		}catch(JSONException jsonexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return response;
	}

	/**
	 * Fetches one legacy request with GET_ALL and format=json; the id is a primitive long, so it
	 * cannot be null here.
	 */
	public static OpManagerResponse getMSPRequestDetails(long requestId, OpManagerHTTPClient httpClient, String serverUrl,String apiKey) throws TPIException {
		List<NameValuePair> queryParams = getDefaultQueryParams(apiKey);
		final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
		String api = serverUrl + "/sdpapi/request/" + requestId;
		return new HttpMethodBuilder(httpClient,api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
	}

	/**
	 * Edits a legacy request by a PUT whose INPUT_DATA is the caller's JSON as given, sent on the
	 * query string with no OPERATION_NAME; TPIException from execute propagates unchanged.
	 */
	public static OpManagerResponse updateRequestDetails(JSONObject statusJson, long requestId, OpManagerHTTPClient httpClient, String serverUrl,String apiKey) throws TPIException {
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("format", "json"));
		queryParams.add(new BasicNameValuePair("INPUT_DATA", statusJson.toString()));
		Header[] headerList = new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};
		final String api = serverUrl + "/sdpapi/request/" + requestId;
		OpManagerResponse response = new HttpMethodBuilder(httpClient,api).createPut().setHeaders(headerList).setQueryParams(queryParams).execute();
		return response;
	}

	/**
	 * Adds a CMDB CI type by POSTing the XML from addCategory.toXMLString; the key travels as a
	 * form parameter from getDefaultPostParams and no header is set.
	 */
	public static OpManagerResponse addSDPCategory(OpManagerHTTPClient httpClient, SDPAddCategory addCategory, String url, String key) throws TPIException{
OpManagerResponse response = null;
		
		final List<NameValuePair> postParams = getDefaultPostParams(key);
		// OPERATION_NAME must be appended by the caller because the default post parameters leave
		// it out.
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "add"));
		postParams.add(new BasicNameValuePair("INPUT_DATA", addCategory.toXMLString()));
		final String api = url +"/api/cmdb/citype";
		response = new HttpMethodBuilder(httpClient, api).createPost().setPostParams(postParams).execute();
		return response;

	}
	
	/**
	 * Lists all CI types with a GET whose query carries the read operation, format and the key
	 * itself, since no header is sent.
	 */
	public static OpManagerResponse getAllCategories(OpManagerHTTPClient httpClient, String url, String key) throws TPIException
	{
		OpManagerResponse response = null;
		
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "read"));
		postParams.add(new BasicNameValuePair("format", "json"));
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY", key));
		
		final String api = url +"/" +"/api/cmdb/citype/list";
		response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(postParams).execute();
		return response;
	}

	public static OpManagerResponse getCITypeFields(OpManagerHTTPClient httpClient, String category, String url, String key) throws TPIException
	{
		OpManagerResponse response = null;
		
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "read"));
		postParams.add(new BasicNameValuePair("format", "json"));
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY", key));
		
		// The "TYPE" placeholder in the path literal is replaced with the category; for example
		// category "Server" gives url + "//api/cmdb/citype/Server".
		final String api = url +"/" +"/api/cmdb/citype/TYPE".replace("TYPE", category);
		response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(postParams).execute();
		return response;
	}
	
	/**
	 * Adds CI type attributes by POSTing the XML from attributes.toXMLString with the default key
	 * and format parameters.
	 */
	public static OpManagerResponse addAttributes(OpManagerHTTPClient httpClient, SDPAssetAttributes attributes, String url, String key) throws TPIException
	{
		OpManagerResponse response = null;
		final List<NameValuePair> postParams = getDefaultPostParams(key);
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "add"));
		postParams.add(new BasicNameValuePair("INPUT_DATA", attributes.toXMLString()));
		final String api = url+"/" +"/api/cmdb/citypeattributes";
		response = new HttpMethodBuilder(httpClient,api).createPost().setPostParams(postParams).execute();
		return response;		
	}
	
	/**
	 * Adds one configuration item by POSTing its XML; the key, format and add operation are all
	 * form parameters.
	 */
	public static OpManagerResponse addCI(OpManagerHTTPClient httpClient,SDPAssetRecord asset, String url, String key) throws TPIException {
		OpManagerResponse response=null;
		final String api=url+"/" +"/api/cmdb/ci/";
		final List<NameValuePair> postParams=new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("OPERATION_NAME","add"));
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY",key));
		postParams.add(new BasicNameValuePair("format","json"));
		postParams.add(new BasicNameValuePair("INPUT_DATA",asset.toXMLString()));
		response=new HttpMethodBuilder(httpClient,api).setPostParams(postParams).createPost().execute();
		return response;
	}
	
	/**
	 * Deletes a configuration item addressed in the path as type:name; for example type "Server"
	 * and name "web01" give url + "/api/cmdb/ci/Server:web01/delete".
	 */
	public static OpManagerResponse deleteCI(OpManagerHTTPClient httpClient, SDPAssetRecord asset, String url, String key) throws TPIException
	{
		OpManagerResponse response = null;
		final String api = url + "/api/cmdb/ci/"+ asset.getCiType() +":"+asset.getCiName() + "/" + "delete";
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the operation and key are sent here; unlike the other CMDB calls, no format
		// parameter is added.
		params.add(new BasicNameValuePair("OPERATION_NAME", "delete"));
		params.add(new BasicNameValuePair("TECHNICIAN_KEY", key));		
		response = new HttpMethodBuilder(httpClient,api).createPost().setPostParams(params).execute();
		
		return response;
	}
	
	/**
	 * Updates a configuration item by POSTing the XML from getUpdateXMLtoStringForCI(true);
	 * isCIPresent builds its XML with the same method called with false.
	 */
	public static OpManagerResponse updateCI(OpManagerHTTPClient httpClient, SDPAssetRecord asset, String serverUrl, String apiKey) throws TPIException
	{
		final String api = serverUrl+"/" +"/api/cmdb/ci/";
		final Header[] headerList=new Header[]{
				new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8")};
		List<NameValuePair> postParameters=new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("OPERATION_NAME", "update"));
		postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY", apiKey));
		postParameters.add(new BasicNameValuePair("INPUT_DATA", asset.getUpdateXMLtoStringForCI(true)));
		postParameters.add(new BasicNameValuePair("format", "json"));
		OpManagerResponse response = new HttpMethodBuilder(httpClient,api).createPost().setHeaders(headerList).setPostParams(postParameters).execute();
		return response;
	}
	
	/**
	 * Adds several configuration items in one POST, with all of them serialized into a single XML
	 * INPUT_DATA value by assets.toXMLString.
	 */
	public static OpManagerResponse addCIs(OpManagerHTTPClient httpClient, String serverUrl, String apiKey, SDPAssets assets) throws TPIException
	{
		final String api = serverUrl+"/api/cmdb/ci/";
		List<NameValuePair> postParameters=new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("OPERATION_NAME", "add"));
		postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY", apiKey));
		postParameters.add(new BasicNameValuePair("INPUT_DATA", assets.toXMLString()));
		postParameters.add(new BasicNameValuePair("format", "json"));		
		OpManagerResponse response = new HttpMethodBuilder(httpClient,api).createPost().setPostParams(postParameters).execute();
		return response;		
	}
	
	/**
	 * Sends a CMDB read as a form POST and returns the raw response; the caller decides from its
	 * content whether the item exists.
	 */
	public static OpManagerResponse isCIPresent(OpManagerHTTPClient httpClient, SDPAssetRecord asset,String serverUrl,String apiKey) throws TPIException
	{
		final String api = serverUrl+"/" +"/api/cmdb/ci/";
		final Header[] headerList=new Header[]{
				new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8")};
		List<NameValuePair> postParameters=new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("OPERATION_NAME", "read"));
		postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY", apiKey));
		postParameters.add(new BasicNameValuePair("INPUT_DATA", asset.getUpdateXMLtoStringForCI(false)));
		postParameters.add(new BasicNameValuePair("format", "json"));
		OpManagerResponse response = new HttpMethodBuilder(httpClient,api).createPost().setHeaders(headerList).setPostParams(postParameters).execute();
		return response;
	}
	
	/**
	 * Calls the legacy hello endpoint; a TPIException with error code 5404 is rethrown as code
	 * 6001 with a message naming the server URL, and any other TPIException is rethrown as it was.
	 */
	public static OpManagerResponse getSDPMSPVersion(OpManagerHTTPClient httpClient,final String serverURL,final String apiKey) throws TPIException 
	{
		OpManagerResponse response = null;
		try{
			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new BasicNameValuePair("format", "json"));
			Header[] headerList = new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};		
			final String api = serverURL + "/sdpapi/hello";		
			response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(queryParams).setHeaders(headerList).execute();
		}catch(TPIException tpiex){
			if(tpiex.getErrorCode().equals(5404)){
				// MessageFormat fills the SDPIO_Exception template's placeholders with serverURL
				// as argument zero.
				throw new TPIException(MessageFormat.format(TPIConstants.TPI_ERROR_CODES.get("SDPIO_Exception"), serverURL), 6001);
			}else{
				throw tpiex;
			}
		}catch(JSONException e){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		
		return response;		
	}
	
	/**
	 * Reads associated applications from a v3 endpoint while still sending format=json; any
	 * exception, including a TPIException from execute, becomes the generic 7020 error without
	 * being logged.
	 */
	public static OpManagerResponse getAssociatedApplications(OpManagerHTTPClient httpClient,final String serverUrl,final String apiKey) throws TPIException
	{
		OpManagerResponse response = null;
		try{
			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new BasicNameValuePair("format", "json"));
			Header[] headerList = new Header[]{new BasicHeader("TECHNICIAN_KEY", apiKey)};	
			response =  new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/associated_applications").createGet().setQueryParams(queryParams).setHeaders(headerList).execute();
		}catch(Exception e)
		{
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		
		return response;
	}
	
	/*
	 * To get Default Post params , without Operation Name
	 */
	private static List<NameValuePair> getDefaultPostParams(final String apiKey){
		// Starts a new list on each call with TECHNICIAN_KEY and format, so callers can append
		// OPERATION_NAME and INPUT_DATA to it.
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY",apiKey));
		postParams.add(new BasicNameValuePair("format", "json"));
		return postParams;
		
	}
	/**
	 * Creates a request through the v3 API by POSTing the request JSON as input_data; no format or
	 * OPERATION_NAME pairs are sent.
	 */
	public static OpManagerResponse addMSPV3Request(SDPV3Request request,OpManagerHTTPClient httpClient,String serverUrl,String apiKey) throws TPIException
	{
		OpManagerResponse response = null;
		try{
			BasicHeader[] headersList	= null;
			// When the static isLatestSDPMSP_14 flag is set, an extra "from" header with a fixed
			// value is sent with the content type and key; otherwise only those two headers go
			// out.
			if(SDPConstants.isLatestSDPMSP_14) {
				headersList=new BasicHeader[]{
						new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),
						new BasicHeader("TECHNICIAN_KEY",apiKey),new BasicHeader("from","me_opm")};
			}
			else
			
			 headersList=new BasicHeader[]{
				new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),
				new BasicHeader("TECHNICIAN_KEY",apiKey)};
			 

			List<NameValuePair> postParams=new ArrayList<NameValuePair>();
			// The v3 API takes the JSON under the lowercase input_data name, unlike the uppercase
			// INPUT_DATA of the legacy calls.
			postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));
			final String api =serverUrl+"/api/v3/" + "requests";
			
			response = new HttpMethodBuilder(httpClient,api).createPost().setHeaders(headersList).setPostParams(postParams).execute();

		}catch(JSONException jsonexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response !=null)Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}

		return response;
	}

	
	/**
	 * Closes a v3 request by a PUT to its "/close" URL with an empty form body.
	 */
	public static OpManagerResponse closeV3Request(Long request_id,OpManagerHTTPClient httpClient,String serverUrl,String apiKey) throws TPIException
	{
		OpManagerResponse response = null;
		try{
			final BasicHeader[] headersList=new BasicHeader[]{
					new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),
					new BasicHeader("TECHNICIAN_KEY", apiKey)};

			List<NameValuePair> postParams=new ArrayList<NameValuePair>();
			response = new HttpMethodBuilder(httpClient,serverUrl +"/api/v3/" + "requests" + "/"+ request_id + "/close").createPut().setHeaders(headersList).setPostParams(postParams).execute();

		}catch(TPIException tpiex){
			// A TPIException from execute is logged and replaced by the generic 7020 error, so
			// callers do not see the original error code.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(tpiex.getMessage());
			if(response !=null)Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return response;
	}

	
	/**
	 * Reopens a v3 request by a PUT of the request JSON; the id is passed separately from the
	 * request object and builds the URL.
	 */
	public static OpManagerResponse reopenV3Request(SDPV3Request request,Long request_id,OpManagerHTTPClient httpClient,String serverUrl,String apiKey) throws TPIException
	{
		OpManagerResponse response = null;
		try{
			final BasicHeader[] headersList=new BasicHeader[]{
					new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),
					new BasicHeader("TECHNICIAN_KEY", apiKey)};

			List<NameValuePair> postParams=new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));
			// Here input_data is sent on the query string through setQueryParams, not as a form
			// body as in addMSPV3Request.
			response = new HttpMethodBuilder(httpClient,serverUrl +"/api/v3/" + "requests" + "/"+ request_id).createPut().setHeaders(headersList).setQueryParams(postParams).execute();

		}catch(TPIException tpiex){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(tpiex.getMessage());
			if(response !=null)Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return response;
	}

	/**
	 * Edits a v3 request with the caller's JSON as input_data on the query string; there is no
	 * catch, so a TPIException from execute propagates unchanged.
	 */
	public static OpManagerResponse updateV3RequestDetails(JSONObject statusJson, long requestId, OpManagerHTTPClient httpClient, String serverUrl,String apiKey) throws TPIException
	{
		OpManagerResponse response = null;
		final BasicHeader[] headersList=new BasicHeader[]{
				new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),
				new BasicHeader("TECHNICIAN_KEY", apiKey)};

		List<NameValuePair> postParams=new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("input_data", statusJson.toString()));
		response = new HttpMethodBuilder(httpClient,serverUrl +"/api/v3/" + "requests" + "/"+ requestId).createPut().setHeaders(headersList).setQueryParams(postParams).execute();

		return response;
	}
	
	/**
	 * Reads one v3 request with a GET that carries an empty query list and only the key header.
	 */
	public static OpManagerResponse getMSPV3RequestDetails(Long request_id,OpManagerHTTPClient httpClient,String serverURL,String apiKey) throws TPIException{
		OpManagerResponse response = null;

		try{

			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			final String api = serverURL+"/api/v3/" + "requests" + "/"+ request_id;
			final Header[] headerList=new Header[]{new BasicHeader("TECHNICIAN_KEY",apiKey)};
			response = new HttpMethodBuilder(httpClient,api).createGet().setQueryParams(postParams).setHeaders(headerList).execute();

		}catch(JSONException e){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			if(response !=null)
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}
		return response;
	}
	
	/**
	 * Adds a note to a v3 request by POSTing the JSON from notes.toNewJSONObject as input_data to
	 * the request's "/notes" URL.
	 */
	public static OpManagerResponse addV3Notes(SDPV3Notes notes,Long request_id,OpManagerHTTPClient httpClient,String serverUrl,String apiKey, long sdpVersion) throws TPIException
	{
		OpManagerResponse response = null;
		try{
			final BasicHeader[] headersList=new BasicHeader[]{
					new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),
					new BasicHeader("TECHNICIAN_KEY", apiKey)};

			List<NameValuePair> postParams=new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("input_data", notes.toNewJSONObject().toString()));

			response = new HttpMethodBuilder(httpClient,serverUrl +"/api/v3/" + "requests" + "/"+ request_id + "/notes").createPost().setHeaders(headersList).setPostParams(postParams).execute();

		}catch(TPIException tpiex){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(tpiex.getMessage());
			if(response !=null)Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			// Code 6001 is kept, and its message carried over to a new exception, so callers can
			// tell it apart; every other TPIException collapses into the generic 7020 error.
			if(tpiex.getErrorCode().equals(6001)) {
				throw new TPIException(tpiex.getMessage(),6001);
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),7020);
		}

		return response;
	}
}
