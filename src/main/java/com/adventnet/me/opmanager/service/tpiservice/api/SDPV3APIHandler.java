/*
 * Static helpers that each build one HTTP call against a server's /api/v3 REST endpoints and
 * return the raw OpManagerResponse without parsing it. Each call appends a fixed path to the
 * caller's base URL and sends the API key in a TECHNICIAN_KEY header. Where a payload is needed,
 * it sends JSON text as a single input_data parameter. Calls go through the HttpMethodBuilder
 * chain: choose the verb, attach headers and parameters, then execute. Failures are logged to the
 * error logger named by the common configuration and rethrown as TPIException, mostly with the
 * unexpected_error or connection_err text and code 7020.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;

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

public class SDPV3APIHandler {

    /**
     * Issues a GET to /api/v3/requests/{id}; with request_id 42 the URL is serverURL +
     * "/api/v3/requests/42". A null id is concatenated as the text "null".
     */
    public static OpManagerResponse getRequestDetails(Long request_id, OpManagerHTTPClient httpClient, String serverURL, String apiKey) throws TPIException {
        OpManagerResponse response = null;
        try {
            // The list stays empty, so no query parameters are sent; only the key header
            // identifies the caller.
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            String api = serverURL + "/api/v3/requests/" + request_id;
            Header[] headerList = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(postParams).setHeaders(headerList).execute();
            return response;
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * POSTs a new request to /api/v3/requests with the request's JSON as the input_data form
     * field. Any TPIException is logged and replaced by the generic 7020 error.
     */
    public static OpManagerResponse addRequest(SDPV3Request request, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {
        OpManagerResponse response = null;

        try {

            // Of all the methods here, only this header set includes "from: me_opm". The form
            // Content-Type matches the way setPostParams sends input_data.
            BasicHeader[] headersList = {new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey), new BasicHeader("from", "me_opm")};
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // The whole SDPV3Request is serialised through toJSONObject into one string, so the
            // server receives a single input_data field rather than separate form fields.
            postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));
            response = new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/requests")
                    .createPost()
                    .setHeaders(headersList)
                    .setPostParams(postParams)
                    .execute();
            return response;
        } catch (TPIException tpiex) {
            if (response != null) {
                JSONObject resObj = new JSONObject(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(tpiex.getMessage());
                // Reads response_status.message[0].message from the body, for example
                // {"response_status":{"message":[{"message":"Invalid input"}]}} logs "Invalid
                // input". If response_status has no message key, an empty string is logged
                // instead.
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Add Request Failed ::Response : " + (resObj.getJSONObject("response_status").has("message") ? resObj.getJSONObject("response_status").getJSONArray("message").getJSONObject(0).getString("message") : ""));
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Sends a PUT to /api/v3/requests/{id} carrying the request JSON, so the same SDPV3Request
     * model serves both creation and this update.
     */
    public static OpManagerResponse reopenRequest(SDPV3Request request, Long request_id, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {
        OpManagerResponse response = null;

        try {

            // Same form Content-Type and key as addRequest, but without the "from" header.
            BasicHeader[] headersList = {new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey)};
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));
            response = new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/requests/" + request_id)
                    .createPut()
                    .setHeaders(headersList)
                    .setQueryParams(postParams)
                    .execute();
            return response;
        } catch (TPIException tpiex) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(tpiex.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * POSTs a note to /api/v3/requests/{id}/notes. sdpVersion picks which JSON shape of the note
     * is sent, so callers must pass the value they obtained for the target server, or 0 when it is
     * unknown.
     */
    public static OpManagerResponse addNotes(SDPV3Notes notes, Long request_id, OpManagerHTTPClient httpClient, String serverUrl, String apiKey, long sdpVersion) throws TPIException {
        OpManagerResponse response = null;

        try {

            BasicHeader[] headersList = {new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey)};
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // Chooses the payload shape by build number: 11138 or 12000 selects toNewJSONObject,
            // while 11000 or 0 falls back to toJSONObject. A zero version always gets the older
            // shape.
            if (sdpVersion != 0L && sdpVersion >= 11138L) {
                postParams.add(new BasicNameValuePair("input_data", notes.toNewJSONObject().toString()));
            } else {
                postParams.add(new BasicNameValuePair("input_data", notes.toJSONObject().toString()));
            }
            response = new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/requests/" + request_id + "/notes")
                    .createPost()
                    .setHeaders(headersList)
                    .setPostParams(postParams)
                    .execute();
            return response;
        } catch (TPIException tpiex) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(tpiex.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            // A 6001 error keeps its original message and code so callers can tell it apart; every
            // other code collapses into the generic 7020 error.
            if (tpiex.getErrorCode().equals(6001)) {
                throw new TPIException(tpiex.getMessage(), 6001);
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * PUTs to /api/v3/requests/{id}/close with an empty parameter list, so the target request is
     * named only by the id in the path.
     */
    public static OpManagerResponse closeRequest(Long request_id, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {
        OpManagerResponse response = null;

        try {

            BasicHeader[] headersList = {new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey)};
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            response = new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/requests/" + request_id + "/close")
                    .createPut()
                    .setHeaders(headersList)
                    .setPostParams(postParams)
                    .execute();
            return response;
        } catch (TPIException tpiex) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(tpiex.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Sends a DELETE to /api/v3/requests/{id}/move_to_trash. Unlike the other methods, the id is a
     * String and apiKey comes before serverURL, so swapped arguments would still compile.
     */
    public static OpManagerResponse deleteRequest(String request_id, OpManagerHTTPClient httpClient, String apiKey, String serverURL) throws TPIException {
        OpManagerResponse response = null;
        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            String api = serverURL + "/api/v3/requests/" + request_id + "/move_to_trash";
            // Only the key header is sent; a DELETE carries no form Content-Type.
            Header[] headerList = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createDelete().setQueryParams(postParams).setHeaders(headerList).execute();
            return response;
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    private static List<NameValuePair> getDefaultPostParams(String apiKey) {
        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("TECHNICIAN_KEY", apiKey));
        return postParams;
    }

    /**
     * Performs the same POST to /api/v3/requests as addRequest, minus the "from" header, and hands
     * back the raw response so the caller can judge whether the server accepted the key and URL.
     */
    public static OpManagerResponse canConnect(OpManagerHTTPClient httpClient, SDPV3Request request, String url, String key) throws TPIException {
        OpManagerResponse response = null;
        try {
            BasicHeader[] headersList = {new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", key)};
            List<NameValuePair> postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));
            response = new HttpMethodBuilder(httpClient, url + "/api/v3/requests")
                    .createPost()
                    .setHeaders(headersList)
                    .setPostParams(postParams)
                    .execute();
            return response;
        } catch (TPIException ex) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            // As in addNotes, code 6001 is rethrown with its original message, and anything else
            // becomes the generic 7020 error.
            if (ex.getErrorCode().equals(6001)) {
                throw new TPIException(ex.getMessage(), 6001);
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * GETs /api/v3/statuses using a JSON object the caller builds, sent as the input_data query
     * parameter. getStatus reaches the same endpoint from an SDPListInfo but wraps errors
     * differently.
     */
    public static OpManagerResponse getAllStatus(OpManagerHTTPClient httpClient, String serverURL, String apiKey, JSONObject input) throws TPIException {
        OpManagerResponse response = null;
        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("input_data", input.toString()));
            String api = serverURL + "/api/v3/statuses";
            Header[] headerList = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(postParams).setHeaders(headerList).execute();
            return response;
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * GETs /api/v3/app_resources/build_info with the key header and an empty query list. The raw
     * response is returned for the caller to read the build from.
     */
    public static OpManagerResponse getSDPversion(OpManagerHTTPClient httpClient, String serverURL, String apiKey) throws TPIException {
        OpManagerResponse response = null;
        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            String api = serverURL + "/api/v3/app_resources/build_info";
            Header[] headerList = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).setQueryParams(postParams).execute();
            return response;
        } catch (TPIException tpiex) {
            // A 5404 code is rewritten as 6001, and the SDPIO_Exception template is filled through
            // MessageFormat with serverURL as argument {0}, so the message names the server that
            // could not be reached.
            if (tpiex.getErrorCode().equals(5404)) {
                throw new TPIException(MessageFormat.format(TPIConstants.TPI_ERROR_CODES.get("SDPIO_Exception"), serverURL), 6001);
            }
            // Any other TPIException is rethrown unchanged, keeping its message and code.
            throw tpiex;
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            // Unlike the earlier handlers, this one appends the JSONException text to the
            // unexpected_error message.
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + " " + e.getMessage(), 7020);
        }
    }

    /**
     * GETs /api/v3/technicians/loggedin_user_details with only the key header and no query
     * parameters, returning the raw response unparsed.
     */
    public static OpManagerResponse getUserNameForAPIKey(OpManagerHTTPClient httpClient, String serverURL, String apiKey) throws TPIException {
        OpManagerResponse response = null;
        try {
            String api = serverURL + "/api/v3/technicians/loggedin_user_details";
            Header[] headerList = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).execute();
            return response;
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + " " + e.getMessage(), 7020);
        }
    }

    /**
     * POSTs input as input_data to /api/v3/cis/{parentCiid}/ci_relationships. It has no try block,
     * so any exception from the builder or from input.toString() reaches the caller unchanged and
     * unlogged.
     */
    public static OpManagerResponse addRelationship(OpManagerHTTPClient httpClient, JSONObject input, String parentCiid, String url, String key) throws TPIException {
        OpManagerResponse response = null;
        String api = url + "/api/v3/cis/" + parentCiid + "/ci_relationships";
        // Adds a "format: json" header beside the form Content-Type and the key.
        BasicHeader[] headersList = {new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", key), new BasicHeader("format", "json")};
        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("input_data", input.toString()));
        response = new HttpMethodBuilder(httpClient, api)
                .createPost()
                .setHeaders(headersList)
                .setPostParams(postParams)
                .execute();
        return response;
    }

    /**
     * GETs /api/v3/relationship_types, passing the caller's JSON filter as the input_data query
     * parameter.
     */
    public static OpManagerResponse getRelationshipTypes(OpManagerHTTPClient httpClient, JSONObject input, String serverURL, String apiKey) throws TPIException {
        OpManagerResponse response = null;
        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();

            String api = serverURL + "/api/v3/relationship_types";
            Header[] headerList = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            postParams.add(new BasicNameValuePair("input_data", input.toString()));
            response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).setQueryParams(postParams).execute();
            return response;
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + " " + e.getMessage(), 7020);
        }
    }

    /**
     * DELETEs /api/v3/cis/{parentciid}/ci_relationships/{relID}. The parameters list relID before
     * parentciid, while the URL puts the parent first. For example, relID "7" with parent "3"
     * targets ".../cis/3/ci_relationships/7".
     */
    public static OpManagerResponse deleteRelationship(OpManagerHTTPClient httpClient, String serverURL, String apiKey, String relID, String parentciid) throws TPIException {
        OpManagerResponse response = null;
        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            String api = serverURL + "/api/v3/cis/" + parentciid + "/ci_relationships/" + relID;
            Header[] headerList = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createDelete().setQueryParams(postParams).setHeaders(headerList).execute();
            return response;
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * First of the list fetchers, which all share one error style: they catch every Exception,
     * including a TPIException from execute, and log it at info level. They rethrow it as
     * connection_err plus the original message with code 7020, so any earlier error code is lost.
     */
    public static OpManagerResponse getCategories(String serverUrl, String apiKey, OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        try {
            List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
            // SDPListInfo is serialised into input_data and sent as a query parameter, so paging
            // and filter settings travel in the URL.
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = {
                new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/categories").createGet()
                    .setQueryParams(apiParams).setHeaders(headers).execute();
            return response;
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Categories - v3 - " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), 7020);
        }
    }

    public static OpManagerResponse getSubcategories(String categoryId, String serverUrl, String apiKey, OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        try {
            // replace binds tighter than +, so it runs on the path literal alone: categoryId "5"
            // gives serverUrl + "/api/v3/categories/5/subcategories". A null categoryId makes
            // String.replace throw NullPointerException, which the catch below turns into a
            // connection_err TPIException.
            String api = serverUrl + "/api/v3/categories/{category_id}/subcategories".replace("{category_id}", categoryId);
            List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(apiParams).setHeaders(headers).execute();
            return response;
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP SubCategories - v3 - " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), 7020);
        }

    }

    public static OpManagerResponse getItems(String subcategoryId, String serverUrl, String apiKey, OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        try {
            // Same placeholder substitution as getSubcategories, using the hyphenated
            // "{subcategory-id}" token. Subcategory "12" yields serverUrl +
            // "/api/v3/subcategories/12/items".
            String api = serverUrl + "/api/v3/subcategories/{subcategory-id}/items".replace("{subcategory-id}", subcategoryId);
            List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(apiParams).setHeaders(headers).execute();
            return response;
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Items - v3 - " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), 7020);
        }
    }

    /**
     * Reaches the same /api/v3/statuses endpoint as getAllStatus but builds input_data from an
     * SDPListInfo, and reports any failure as connection_err rather than unexpected_error.
     */
    public static OpManagerResponse getStatus(String serverUrl, String apiKey, OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        try {
            String api = serverUrl + "/api/v3/statuses";
            List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(apiParams).setHeaders(headers).execute();
            return response;
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Status - v3 - " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), 7020);
        }
    }

    /**
     * GETs /api/v3/priorities with the list settings as input_data. Headers are set before query
     * parameters here, the reverse of its sibling methods.
     */
    public static OpManagerResponse getPriorities(String serverUrl, String apiKey, OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        try {
            String api = serverUrl + "/api/v3/priorities";
            List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headers).setQueryParams(apiParams).execute();
            return response;
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Priorities - v3 - " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), 7020);
        }
    }

    /**
     * GETs /api/v3/technicians with the list settings as input_data, using the same catch-all
     * error wrapping as the other list fetchers.
     */
    public static OpManagerResponse getTechnicians(String serverUrl, String apiKey, OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        try {
            String api = serverUrl + "/api/v3/technicians";
            List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(apiParams).setHeaders(headers).execute();
            return response;
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Technicians - v3 - " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), 7020);
        }
    }
}
