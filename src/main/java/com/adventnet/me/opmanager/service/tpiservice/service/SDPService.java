/*
 * Connects the integration framework to an SDP server through three handler classes: SDPAPIHandler
 * for the older REST API, SDPV3APIHandler for the V3 API and SDPMSPAPIHandler for the MSP edition.
 * The handler is picked per call from the product name in TPISettings and the static flags in
 * SDPConstants. The class manages configuration items and their relationships, raises, annotates,
 * closes and reopens tickets, and fetches the lists a ticket form needs. Most methods make one
 * HTTP call, read the JSON body and wrap failures in a TPIException, usually with code 7020.
 * processMSPRequest drives the MSP ticket flow and keeps the alarm-to-ticket mapping in database
 * tables.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPGroup;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPAccount;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPGroups;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPPriority;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPSite;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPTechnician;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPPriority;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSearchCriteria;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPTechnician;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Technician;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPAddCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetAttributes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipData;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipNode;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PushRelationshipData through the overriding addRelationship(RelationshipData) and
 * deleteRelationship, both of which return null on failure instead of throwing. The HTTP client,
 * settings, loggers and database handler are all reached through accessors such as
 * getHttpClient(), getTpiSettings() and getDBHandler().
 */
public class SDPService extends TPIService implements PushRelationshipData {

    /**
     * These are result accumulators for the recursive V3 fetchers further down. Each public entry
     * point replaces its list with a new empty one, every page appends to it, and the list's size
     * sets where the next page starts, so after a first page of 100 entries the next request
     * starts at 101. Because the fields are static, one list is shared by all instances, and the
     * list returned to the caller is this shared object.
     */
    private static TPIModelList<SDPCategory> categoryList;
    private static TPIModelList<SDPSubCategory> subcategoryList;
    private static TPIModelList<SDPItem> itemsList;
    private static TPIModelList<SDPStatus> statusList;
    private static TPIModelList<SDPPriority> priorityList;
    private static TPIModelList<SDPV3Technician> techniciansList;

    public SDPService(TPIServiceFactoryModel tpiServiceFactoryModel) {
        super(tpiServiceFactoryModel);
    }

    public SDPService() {
        super();
    }

    @Override
    public TPISettings getTpiSettings() {
        return super.getTpiSettings();
    }

    @Override
    protected void construct() {

    }

    @Override
    protected void destroy() {
    }

    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {

    }

    /**
     * Checks connectivity against the server URL from the settings, not a passed one. Only an HTTP
     * 200 answer counts as connected. Any exception, such as a refused connection, is logged and
     * also gives false instead of propagating.
     */
    public boolean isSDPConnected() {
        try {
            OpManagerResponse response = SDPAPIHandler.isSDPConnected(getHttpClient(), getTpiSettings().getServerURL());
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            return true;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP :: Connectivity check" + e.getMessage());
            return false;
        }
    }

    /**
     * Dispatches on the product name, compared without regard to case: SDPRESTAPI goes to
     * SDPAPIHandler and SDPMSPRESTAPI goes to SDPMSPAPIHandler. The same object is returned either
     * way. Only a successful response sets its added flag, so after a failed call the flag is left
     * as it came in. Exceptions end in unexpected_error with code 7020.
     */
    public SDPAddCategory addSDPCategory(SDPAddCategory addCategory, String url, String key) throws TPIException {
        OpManagerResponse response = null;
        try {
            String productName = getTpiSettings().getProductName();

            if (productName.equalsIgnoreCase("SDPRESTAPI")) {
                response = SDPAPIHandler.addSDPCategory(getHttpClient(), addCategory, url, key);
            } else if (productName.equalsIgnoreCase("SDPMSPRESTAPI")) {
                response = SDPMSPAPIHandler.addSDPCategory(getHttpClient(), addCategory, url, key);
            }

            if (response.isSuccess()) {
                addCategory.setAdded(true);
            }
            return addCategory;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP addSDPCategory:: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "SDP addSDPCategory Response  :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }

    }

    /**
     * Returns the parsed body on success and an empty JSONObject for any non-success response, so
     * callers must treat {} as failure. Only a JSONException, from a body that is not valid JSON,
     * becomes unexpected_error 7020; other exceptions pass through unchanged.
     */
    public JSONObject getAllCategories(String url, String key) throws TPIException {
        OpManagerResponse response = null;
        try {
            String productName = getTpiSettings().getProductName();
            if (productName.equalsIgnoreCase("SDPRESTAPI")) {
                response = SDPAPIHandler.getAllCategories(getHttpClient(), url, key);
            } else if (productName.equalsIgnoreCase("SDPMSPRESTAPI")) {
                response = SDPMSPAPIHandler.getAllCategories(getHttpClient(), url, key);
            }
            if (response.isSuccess()) {
                return new JSONObject(response.getContent());
            }
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return new JSONObject();
    }

    /**
     * Follows the same dispatch and result rules as getAllCategories, passing the category
     * straight through to the chosen handler.
     */
    public JSONObject getCITypeFields(String category, String url, String key) throws TPIException {
        OpManagerResponse response = null;
        try {
            String productName = getTpiSettings().getProductName();
            if (productName.equalsIgnoreCase("SDPRESTAPI")) {
                response = SDPAPIHandler.getCITypeFields(getHttpClient(), category, url, key);
            } else if (productName.equalsIgnoreCase("SDPMSPRESTAPI")) {
                response = SDPMSPAPIHandler.getCITypeFields(getHttpClient(), category, url, key);
            }
            if (response.isSuccess()) {
                return new JSONObject(response.getContent());
            }
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return new JSONObject();
    }

    /**
     * Follows the same pattern again: the attribute record goes to the handler for the configured
     * product, and the parsed reply comes back as it is.
     */
    public JSONObject addAttributesCI(SDPAssetAttributes attributes, String url, String key) throws TPIException {
        OpManagerResponse response = null;
        try {
            String productName = getTpiSettings().getProductName();
            if (productName.equalsIgnoreCase("SDPRESTAPI")) {
                response = SDPAPIHandler.addAttributes(getHttpClient(), attributes, url, key);
            } else if (productName.equalsIgnoreCase("SDPMSPRESTAPI")) {
                response = SDPMSPAPIHandler.addAttributes(getHttpClient(), attributes, url, key);
            }
            if (response.isSuccess()) {
                return new JSONObject(response.getContent());
            }
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP addAttributesCI:: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response addAttributesCI :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return new JSONObject();
    }

    /**
     * Success is judged from the statuscode inside the JSON body, as read by getResponseCode, not
     * from the HTTP status. A code other than 200 throws with the server's message and that code
     * as the error number. That TPIException is not a JSONException, so it leaves the method
     * unchanged.
     */
    public SDPAssetRecord addCI(SDPAssetRecord asset, String url, String key) throws TPIException {
        OpManagerResponse response = null;
        try {
            String productName = getTpiSettings().getProductName();
            if (productName.equalsIgnoreCase("SDPRESTAPI")) {
                response = SDPAPIHandler.addCI(getHttpClient(), asset, url, key);
            } else if (productName.equalsIgnoreCase("SDPMSPRESTAPI")) {
                response = SDPMSPAPIHandler.addCI(getHttpClient(), asset, url, key);
            }
            String statusCode = getResponseCode(response.getContent());
            if (!statusCode.equals("200")) {
                throw new TPIException(getResponseMessage(response.getContent()), Integer.valueOf(statusCode));
            }
            // On success the new CI id is read from
            // API.response.operation.Details.records.success. The method takes the element at
            // index 1 (the second entry), reads its ci.id as an int, and stores it as a string on
            // the same asset object that is returned.
            JSONObject records = new JSONObject(response.getContent()).getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("Details").getJSONObject("records");
            asset.setCiId(String.valueOf(records.getJSONArray("success").getJSONObject(1).getJSONObject("ci").getInt("id")));
            return asset;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDPOP addCI:: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response addCI:: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * There is no try block here. A body that is not the expected JSON fails inside
     * getResponseCode as unexpected_error 7020. A statuscode of 200 marks the asset deleted. Any
     * other code throws with the server's message and the code passed as a string, using the other
     * TPIException constructor.
     */
    public SDPAssetRecord deleteCI(SDPAssetRecord asset, String url, String key) throws TPIException {
        String productName = getTpiSettings().getProductName();
        OpManagerResponse response = null;
        if (productName.equalsIgnoreCase("SDPRESTAPI")) {
            response = SDPAPIHandler.deleteCI(getHttpClient(), asset, url, key);
        } else if (productName.equalsIgnoreCase("SDPMSPRESTAPI")) {
            response = SDPMSPAPIHandler.deleteCI(getHttpClient(), asset, url, key);
        }
        String statusCode = getResponseCode(response.getContent());
        if (statusCode.equals("200")) {
            asset.setDeleted(true);
            return asset;
        } else {
            throw new TPIException(getResponseMessage(response.getContent()), statusCode);
        }
    }

    /**
     * Unlike addCI and deleteCI, most failures do not throw. For any statuscode other than 200,
     * the body is logged and the asset is returned with its updated flag untouched. The only
     * exception is 3025, which throws with the server's message and code 3025, so callers must
     * check the flag.
     */
    public SDPAssetRecord updateCI(SDPAssetRecord asset, String url, String key) throws TPIException {
        String productName = getTpiSettings().getProductName();
        OpManagerResponse response = null;

        if (productName.equalsIgnoreCase("SDPRESTAPI")) {
            response = SDPAPIHandler.updateCI(getHttpClient(), asset, url, key);
        } else if (productName.equalsIgnoreCase("SDPMSPRESTAPI")) {
            response = SDPMSPAPIHandler.updateCI(getHttpClient(), asset, url, key);
        }
        String statusCode = getResponseCode(response.getContent());
        if (statusCode.equals("200")) {
            asset.setUpdated(true);
        } else {
            if (response != null) {
                getTpilogerr().log(Level.INFO, "SDP UpdateCI Failed Response :: " + response.getContent() + ", Status Code : " + statusCode);
            } else {
                getTpilogerr().log(Level.INFO, "SDP UpdateCI Failed Status Code : " + statusCode);
            }
            if (statusCode.equals("3025")) {
                throw new TPIException(getResponseMessage(response.getContent()), 3025);
            }
        }
        return asset;
    }

    /**
     * Only the SDPRESTAPI product sends a request here; isCIPresentInMSP covers the MSP edition
     * and looks up by asset instead of by name. The whole raw body is returned when statuscode is
     * 200, and an empty string for any other code.
     */
    public String isCIPresent(String deviceName, String url, String key) throws TPIException {
        String productName = getTpiSettings().getProductName();
        OpManagerResponse response = null;
        if (productName.equalsIgnoreCase("SDPRESTAPI")) {
            response = SDPAPIHandler.isCIPresent(getHttpClient(), deviceName, url, key);
        }
        String responseString = "";
        String statusCode = getResponseCode(response.getContent());
        if (statusCode.equals("200")) {
            responseString = response.getContent();
        }
        return responseString;
    }

    /**
     * The MSP variant always uses SDPMSPAPIHandler, whatever the configured product name. It
     * returns the raw body for statuscode 200 and an empty string otherwise.
     */
    public String isCIPresentInMSP(SDPAssetRecord asset, String url, String key) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.isCIPresent(getHttpClient(), asset, url, key);
        String responseString = "";
        String statusCode = getResponseCode(response.getContent());
        if (statusCode.equals("200")) {
            responseString = response.getContent();
        }
        return responseString;
    }

    /**
     * Reads API.response.operation.result.statuscode and converts it with String.valueOf, so a
     * numeric 200 and a string "200" both give "200", which is the value callers compare against.
     * A body that is not JSON, or lacks any key on that path, becomes unexpected_error 7020.
     */
    private String getResponseCode(String response) throws TPIException {
        String responseCode = "";
        try {
            JSONObject object = new JSONObject(response);
            responseCode = String.valueOf(object.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("result").get("statuscode"));
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return responseCode;
    }

    /**
     * Chooses the message by the shape of the reply. When operation.Details.records exists, it
     * returns the error of the ci at index 1 of failed, which is the second entry. Otherwise it
     * returns operation.result.message. A missing key on the chosen path becomes unexpected_error
     * 7020.
     */
    private String getResponseMessage(String response) throws TPIException {
        String responseMessage = "";
        try {
            JSONObject object = new JSONObject(response);
            JSONObject internalObject = object.getJSONObject("API").getJSONObject("response").getJSONObject("operation");
            if (internalObject.has("Details") && internalObject.getJSONObject("Details").has("records")) {
                responseMessage = internalObject.getJSONObject("Details").getJSONObject("records").getJSONArray("failed").getJSONObject(1).getJSONObject("ci").getString("error");
            } else {
                responseMessage = internalObject.getJSONObject("result").getString("message");
            }
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return responseMessage;
    }

    /**
     * Handles two reply shapes. A body with request or response_status yields the message of the
     * last entry in response_status.messages, because the loop overwrites on each pass; for
     * example, [{message: a}, {message: b}] gives b, and an empty array gives "". Any other body
     * yields operation.result.message. Bad JSON or a missing key becomes unexpected_error 7020.
     */
    private String getErrorMessage(String response) throws TPIException {
        String message = "";
        try {
            JSONObject sdpresponse = new JSONObject(response);
            if (sdpresponse.has("request") || sdpresponse.has("response_status")) {
                JSONArray messages = sdpresponse.getJSONObject("response_status").getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    message = (String) messages.getJSONObject(i).get("message");
                }
            } else {
                message = (String) sdpresponse.getJSONObject("operation").getJSONObject("result").get("message");
            }
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return message;
    }

    private String getResponseStatus(String response) throws TPIException {
        String status = "";
        try {
            JSONObject sdpresponse = new JSONObject(response);
            if (sdpresponse.has("request")) {
                status = (String) sdpresponse.getJSONObject("response_status").get("status");
            } else if (sdpresponse.has("technicians")) {
                JSONArray responseStatus = sdpresponse.getJSONArray("response_status");
                status = (String) responseStatus.getJSONObject(0).get("status");
            } else if (sdpresponse.has("response_status")) {
                status = (String) sdpresponse.getJSONObject("response_status").get("status");
            } else {
                status = (String) sdpresponse.getJSONObject("operation").getJSONObject("result").get("status");
            }
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return status;
    }

    /**
     * The model conversion decides success. When it throws, the server's own message is logged
     * through getErrorMessage together with the raw body. A new exception then carries the
     * original message with code 7020.
     */
    public SDPRequest addRequest(SDPRequest request) throws TPIException {
        OpManagerResponse response = SDPAPIHandler.addRequest(request, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        try {
            return SDPRequest.responseToObject(response);
        } catch (TPIException ex) {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP ADD REQUEST RESPONSE  :: " + response.getContent());
            throw new TPIException(ex.getMessage(), 7020);
        }
    }

    /**
     * This is the V3 counterpart of addRequest, with the same logging and rethrow, using
     * SDPV3APIHandler and SDPV3Request.
     */
    public SDPV3Request addV3Request(SDPV3Request request) throws TPIException {
        OpManagerResponse response = SDPV3APIHandler.addRequest(request, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        try {
            return SDPV3Request.responseToObject(response);
        } catch (TPIException ex) {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP ADD V3 REQUEST RESPONSE  :: " + response.getContent());
            throw new TPIException(ex.getMessage(), 7020);
        }
    }

    /**
     * Adds the notes to the given request through the V3 handler and passes sdpversion through
     * unchanged. There is no success check here; reading the reply is left entirely to
     * SDPV3Notes.responseToObject.
     */
    public SDPV3Notes updateV3Request(SDPV3Notes notes, Long request_id, long sdpversion) throws TPIException {
        OpManagerResponse response = SDPV3APIHandler.addNotes(notes, request_id, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), sdpversion);
        return SDPV3Notes.responseToObject(response);
    }

    /**
     * Returns the raw reply body when the close succeeds. On failure, the server message and body
     * are logged and a generic gen_err with code 7020 is thrown, so the server's reason appears
     * only in the log.
     */
    public String closeV3Request(Long requestId) throws TPIException {
        OpManagerResponse response = SDPV3APIHandler.closeRequest(requestId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (!response.isSuccess()) {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP CLOSE REQUEST Repsonse :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return response.getContent();
    }

    /**
     * Has the same contract as closeV3Request, but goes through the older API, which takes the
     * whole request model instead of an id.
     */
    public String closeRequest(SDPRequest reqModel) throws TPIException {
        OpManagerResponse response = SDPAPIHandler.closeRequest(getHttpClient(), reqModel, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (!response.isSuccess()) {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP CLOSE REQUEST Repsonse :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return response.getContent();
    }

    /**
     * Follows the same flow as the other close methods, but a failure is reported as
     * unexpected_error with code 7040 instead of gen_err with 7020.
     */
    public String closeMSPRequest(SDPRequest reqModel) throws TPIException {
        String response = "";
        OpManagerResponse opmResponse = SDPMSPAPIHandler.closeRequest(getHttpClient(), reqModel, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        response = opmResponse.getContent();
        if (!opmResponse.isSuccess()) {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response));
            getTpilogerr().log(Level.INFO, "SDP-MSP Close Request Repsonse :: " + response);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7040);
        }
        return response;
    }

    /**
     * Catches a TPIException only to throw a new one with the same message and error code, so
     * callers see the same values as the conversion or handler produced.
     */
    public SDPRequest addMSPRequest(SDPRequest request) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPMSPAPIHandler.addMSPRequest(request, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            return SDPRequest.responseToObject(response);
        } catch (TPIException ex) {
            throw new TPIException(ex.getMessage(), ex.getErrorCode());
        }
    }

    /**
     * This overload uses explicit credentials instead of the stored settings. The parameters come
     * in the order apiKey then serverUrl, while the handler takes serverUrl then apiKey.
     */
    public SDPRequest addMSPRequest(SDPRequest request, String apiKey, String serverUrl) throws TPIException {
        try {
            OpManagerResponse response = SDPMSPAPIHandler.addMSPRequest(request, getHttpClient(), serverUrl, apiKey);
            return SDPRequest.responseToObject(response);
        } catch (TPIException ex) {
            throw new TPIException(ex.getMessage(), ex.getErrorCode());
        }
    }

    /**
     * Routes to one of three sources. V3 is used when the product is SDPRESTAPI with
     * isSDPAdminApiV3 set, or SDPMSPRESTAPI with isLatestSDPMSP set. Other SDPRESTAPI setups use
     * the older API, and everything else uses the older MSP API. Product names are compared
     * case-sensitively here, unlike in the CI methods. accountName and siteName are used only on
     * the V3 path.
     */
    public JSONArray getAllCategoryList(String accountName, String siteName) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {
            if ((getTpiSettings().getProductName().equals("SDPRESTAPI") && SDPConstants.isSDPAdminApiV3) || (getTpiSettings().getProductName().equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP)) {
                responseArray = getAllCategoriesV3(accountName, siteName).toJSONArray();
            } else if (getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                responseArray = getCategoryList().toJSONArray();
            } else {
                SDPInputObject obj = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                // The older MSP path takes the account and site from the stored settings keys
                // mspAccountName and mspSiteName, not from the method parameters.
                toPut.put("accountname", getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                obj.setInput_data(toPut);

                responseArray = getMSPCategory(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP getAllCategoryList Exception :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "SDP getAllCategoryList Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }

    }

    /**
     * Uses the same three-way routing and error handling as getAllCategoryList. The V3 and older
     * paths need no input, while the older MSP path sends the account and site from the settings.
     */
    public JSONArray getAllPriorityList() throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {
            if ((getTpiSettings().getProductName().equals("SDPRESTAPI") && SDPConstants.isSDPAdminApiV3) || (getTpiSettings().getProductName().equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP)) {
                responseArray = getAllPriorityV3().toJSONArray();
            } else if (getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                responseArray = getPriorityList().toJSONArray();
            } else {
                SDPInputObject obj = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                obj.setInput_data(toPut);

                responseArray = getMSPPriority(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP getAllPriorityList Exception :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "SDP getAllPriorityList Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }

    }

    /**
     * Uses the same routing, with the category id carried differently for each API: as a plain
     * argument for V3, wrapped in an SDPCategory for the older API, or as categoryid beside the
     * account and site for the older MSP API.
     */
    public JSONArray getSubCategoryArray(String categoryID) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {
            if ((getTpiSettings().getProductName().equals("SDPRESTAPI") && SDPConstants.isSDPAdminApiV3) || (getTpiSettings().getProductName().equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP)) {
                responseArray = getAllSubcategoriesV3(categoryID).toJSONArray();
            } else if (getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                SDPCategory catObj = new SDPCategory(categoryID);
                responseArray = getSubCategory(catObj).toJSONArray();
            } else {
                SDPInputObject obj = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                toPut.put("categoryid", categoryID);
                obj.setInput_data(toPut);

                responseArray = getMSPSubCategory(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP getSubCategoryArray Exception :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "SDP getSubCategoryArray Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    /**
     * Uses the same routing for items. The subcategory id is a plain argument for V3, is set on an
     * SDPSubCategory for the older API, or is sent as subcategoryid for the older MSP API.
     */
    public JSONArray getItemArray(String subCategoryID) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {
            if ((getTpiSettings().getProductName().equals("SDPRESTAPI") && SDPConstants.isSDPAdminApiV3) || (getTpiSettings().getProductName().equals("SDPMSPRESTAPI") && SDPConstants.isLatestSDPMSP)) {
                responseArray = getAllItemsV3(subCategoryID).toJSONArray();
            } else if (getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                SDPSubCategory sdpSubCategory = new SDPSubCategory();
                sdpSubCategory.setId(subCategoryID);

                responseArray = getItem(sdpSubCategory).toJSONArray();
            } else {
                SDPInputObject inputObject = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                toPut.put("subcategoryid", subCategoryID);
                inputObject.setInput_data(toPut);

                responseArray = getMSPItem(inputObject).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP getItemArray Exception :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "SDP getItemArray Repsonse :: " + responseArray);
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    /**
     * Uses the product name passed in, matched case-sensitively, instead of the settings; an
     * unknown name does nothing. Errors are only logged, so callers get no sign of failure.
     */
    public void deleteSDPRequest(Long woID, String serverUrl, String key, String proName) {
        try {

            if (proName.equals("SDPRESTAPI")) {
                SDPAPIHandler.deleteRequest(getHttpClient(), woID, serverUrl, key);
            } else if (proName.equals("SDPMSPRESTAPI")) {
                SDPMSPAPIHandler.deleteMSPRequest(getHttpClient(), woID, serverUrl, key);
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP deleteSDPRequest Exception in Service :: " + e.getMessage());
        }
    }

    /**
     * Under SDPRESTAPI, the SDPRestApiVersion setting chooses the close call. The value "v1/v2",
     * in any case, closes through the older API with the model; any other value closes through V3
     * by woID. MSP closes with the model. Any failure, including a TPIException from the close
     * methods, is logged and an empty string is returned.
     */
    public String docloseRequest(SDPRequest reqModel, Long woID, String reopenFlag) {
        String responseString = "";
        try {
            String productName = getTpiSettings().getProductName();
            if (productName.equals("SDPRESTAPI")) {
                if (getTpiSettings().getTPIPropValueWithKey("SDPRestApiVersion").equalsIgnoreCase("v1/v2")) {
                    responseString = closeRequest(reqModel);
                } else {
                    responseString = closeV3Request(woID);
                }
            } else if (productName.equals("SDPMSPRESTAPI")) {
                responseString = closeMSPRequest(reqModel);
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP deleteSDPRequest Exception in Service :: " + e.getMessage());
        }
        return responseString;
    }

    /**
     * SDPRESTAPI lists groups using an empty input object. Any other product asks the MSP API for
     * the groups of the account and site in the settings. Unlike the category lists, an exception
     * other than TPIException is logged and an empty array is returned instead of an error.
     */
    public JSONArray getgrpTechList() throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {
            SDPInputObject obj = new SDPInputObject();
            if (getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                responseArray = getgrpTechList(obj).toJSONArray();
            } else {
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                obj.setInput_data(toPut);

                responseArray = getMSPGroups(obj).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP getgrpTechList Exception in Service :: " + e.getMessage());
        }
        return responseArray;
    }

    /**
     * The group id key differs by API: GROUPID for the older API, and groupid beside the account
     * and site for the MSP API. Only a JSONException is swallowed, leaving an empty array;
     * TPIException and other unchecked errors propagate.
     */
    public JSONArray getTechnician(String groupid) throws TPIException {
        JSONArray responseArray = new JSONArray();
        try {
            if (getTpiSettings().getProductName().equals("SDPRESTAPI")) {
                SDPInputObject inputObject = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("GROUPID", groupid);
                inputObject.setInput_data(toPut);
                responseArray = getTechnician(inputObject).toJSONArray();
            } else {
                SDPInputObject inputObject = new SDPInputObject();
                JSONObject toPut = new JSONObject();

                toPut.put("accountname", getTpiSettings().getTPIPropValueWithKey("mspAccountName"));
                toPut.put("sitename", getTpiSettings().getTPIPropValueWithKey("mspSiteName"));
                toPut.put("groupid", groupid);
                inputObject.setInput_data(toPut);

                responseArray = getMSPTechnician(inputObject).toJSONArray();
            }
            return responseArray;
        } catch (TPIException ex) {
            throw ex;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP getTechnician Exception in Service :: " + e.getMessage());
        }
        return responseArray;
    }

    /**
     * Collects categoryList, priorityList, groupList and statusList for the ticket form. Under
     * isLatestSDPMSP, the first two come from the routed getAll...List methods; otherwise they
     * come from the older MSP calls. groupList comes back empty when siteName is null or empty,
     * because getMSPGroups then makes no request.
     */
    public JSONObject getMSPDefaultLogATicketValues(String accountName, String siteName) throws TPIException {
        JSONObject object = new JSONObject();
        try {
            if (SDPConstants.isLatestSDPMSP) {
                object.put("categoryList", getAllCategoryList(accountName, siteName));
                object.put("priorityList", getAllPriorityList());
            } else {
                object.put("categoryList", getMSPCategories(accountName, siteName).toJSONArray());
                object.put("priorityList", getMSPPriorities().toJSONArray());
            }
            object.put("groupList", getMSPGroups(accountName, siteName).toJSONArray());
            object.put("statusList", getMSPStatus().toJSONArray());
        } catch (Exception e) {
            // Errors whose message says the account or site was not found are rethrown unchanged;
            // these are the same messages that processMSPRequest answers by refreshing account
            // names. Every other failure becomes ticket_fields_fetch_fail with 7020. The throw e
            // compiles because the try block can only throw TPIException or unchecked exceptions.
            if (e.getMessage().contains("Account with the specified name not found") || e.getMessage().contains("is not found in the account")) {
                throw e;
            } else {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
            }

        }

        return object;
    }

    /**
     * Uses V3 only when both isOPMMSPCentral and isLatestSDPMSP are set, looking up by categoryId.
     * Otherwise the older MSP API looks up by categoryName. The list object itself is stored under
     * subCategoryList. Any failure is logged and becomes ticket_fields_fetch_fail with 7020.
     */
    public JSONObject getMSPSubCategoriesList(String accountName, String siteName, String categoryName, String categoryId) throws TPIException {
        JSONObject object = new JSONObject();
        try {
            if (SDPConstants.isOPMMSPCentral && SDPConstants.isLatestSDPMSP) {
                object.put("subCategoryList", getAllSubcategoriesV3(categoryId));
            } else {
                object.put("subCategoryList", getMSPSubCategories(accountName, siteName, categoryName));
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP getMSPSubCategoriesList Exception :: " + e.getMessage());
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }

        return object;
    }
    
    /**
     * Uses the same gate as getMSPSubCategoriesList, but both paths look up by subcategoryID and
     * store a JSON array under itemList.
     */
    public JSONObject getMSPItemsList(String accountName, String siteName, String subcategoryID) throws TPIException {
        JSONObject object = new JSONObject();
        try {
            if (SDPConstants.isOPMMSPCentral && SDPConstants.isLatestSDPMSP) {
                object.put("itemList", getAllItemsV3(subcategoryID).toJSONArray());
            } else {
                object.put("itemList", getMSPItems(accountName, siteName, subcategoryID).toJSONArray());
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP getMSPItemsList Exception :: " + e.getMessage());
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }

        return object;
    }
    

    /**
     * Sends GET first. If the body is a JSON object whose operation.result.message is exactly the
     * "No operation name specified" reply, the request is repeated with POST, and that second
     * reply is used from then on; any other body keeps the GET reply. On failure the server's
     * message becomes the exception text, unlike most of the sibling methods, which throw gen_err.
     */
    public TPIModelList<SDPCategory> getCategoryList() throws TPIException {
        OpManagerResponse response = SDPAPIHandler.getCategoryList(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(),"GET");
        if(response.getContent().startsWith("{")){
            JSONObject responseObj = new JSONObject(response.getContent());
            if (responseObj.has("operation")) { 
            if(responseObj.getJSONObject("operation").getJSONObject("result").getString("message").equals("No operation name specified in request. Invalid request.")) {
                response = SDPAPIHandler.getCategoryList(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(),"POST");
            }
            }
        }
        if (response.isSuccess()) {
            return SDPCategory.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET CATEGORY Response :: " + response.getContent());
            throw new TPIException(getErrorMessage(response.getContent()), 7020);
        }
    }

    /**
     * Uses the same GET-then-POST retry as getCategoryList, here comparing the trimmed message.
     * The handler takes the API key before the server URL. A failure throws gen_err with 7020 and
     * leaves the server message in the log.
     */
    public TPIModelList<SDPPriority> getPriorityList() throws TPIException {
        OpManagerResponse response = SDPAPIHandler.getPriorityList(getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL(),"GET");
        if (response.getContent().startsWith("{")) {
            JSONObject responseObj = new JSONObject(response.getContent());
            if (responseObj.has("operation")) {
                if (responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                    response = SDPAPIHandler.getPriorityList(getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL(), "POST");
                }
            }
        }
        if (response.isSuccess()) {
            return SDPPriority.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET PRIORITY Response :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    /**
     * Uses the same GET-then-POST retry, sending the input object on both attempts and converting
     * the reply into SDPGroup entries.
     */
    public TPIModelList<SDPGroup> getgrpTechList(SDPInputObject obj) throws TPIException {
        OpManagerResponse response = SDPAPIHandler.getGroupTechnicianList(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), obj, "GET");
        if (response.getContent().startsWith("{")) {
            JSONObject responseObj = new JSONObject(response.getContent());
            if (responseObj.has("operation")) {
                if (responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                    response = SDPAPIHandler.getGroupTechnicianList(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), obj, "POST");
                }
            }
        }
        if (response.isSuccess()) {
            return SDPGroup.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET GROUP TECHNICIAN Response :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    /**
     * Uses the same retry for the subcategories of the given category; a failure is logged and
     * throws gen_err with 7020.
     */
    public TPIModelList<SDPSubCategory> getSubCategory(SDPCategory category) throws TPIException {
        OpManagerResponse response = SDPAPIHandler.getSubCategory(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), category, "GET");
        if (response.getContent().startsWith("{")) {
            JSONObject responseObj = new JSONObject(response.getContent());
            if (responseObj.has("operation")) {
                if (responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                    response = SDPAPIHandler.getSubCategory(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), category, "POST");
                }
            }
        }
        if (response.isSuccess()) {
            return SDPSubCategory.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET CATEGORY Response :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    /**
     * There is no GET-then-POST retry here. On failure, a body that does not begin with
     * {"operation": (for example an HTML error page) gives unexpected_error. Otherwise the
     * server's operation.result.message becomes the exception text.
     */
    public TPIModelList<SDPTechnician> getTechnician(SDPInputObject obj) throws TPIException {
        OpManagerResponse response = SDPAPIHandler.getTechnician(getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL(), obj);
        if (response.isSuccess()) {
            return SDPTechnician.responseToObject(response);
        } else {
            if (!response.getContent().startsWith("{\"operation\":")) {
                getTpilogerr().log(Level.INFO, "SDP Repsonse :: " + response.getContent());
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
            }
            String errMsg = getErrorMessage(response.getContent());
            getTpilogerr().log(Level.INFO, "SDP Get Technician Response Message:: " + errMsg);
            getTpilogerr().log(Level.INFO, "SDP Response :: " + response.getContent());
            throw new TPIException(errMsg, 7020);
        }
    }

    /**
     * Uses the same GET-then-POST retry as the other older-API lists, for the items of the given
     * subcategory.
     */
    public TPIModelList<SDPItem> getItem(SDPSubCategory subCategory) throws TPIException {
        OpManagerResponse response = SDPAPIHandler.getItem(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), subCategory, "GET");
        if (response.getContent().startsWith("{")) {
            JSONObject responseObj = new JSONObject(response.getContent());
            if (responseObj.has("operation")) {
                if (responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                    response = SDPAPIHandler.getItem(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), subCategory, "POST");
                }
            }
        }
        if (response.isSuccess()) {
            return SDPItem.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET ITEM Repsonse :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    /**
     * Each older MSP list call here makes a single request with the given input object. Success
     * converts the body with the model's responseToList; anything else logs the server message and
     * throws gen_err with 7020. getMSPCategory, getMSPSubCategory, getMSPPriority,
     * getMSPTechnician and getMSPGroups follow the same shape.
     */
    public TPIModelList<SDPMSPItem> getMSPItem(SDPInputObject inputObject) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.getMSPItem(inputObject, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
        if (response.isSuccess()) {
            return SDPMSPItem.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET ITEM (MSP) Repsonse :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    public TPIModelList<SDPMSPCategory> getMSPCategory(SDPInputObject obj) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.getMSPCategory(obj, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
        if (response.isSuccess()) {
            return SDPMSPCategory.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET CATEGORY (MSP) Repsonse :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    public TPIModelList<SDPMSPSubCategory> getMSPSubCategory(SDPInputObject obj) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.getMSPSubCategory(obj, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
        if (response.isSuccess()) {
            return SDPMSPSubCategory.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET SUB CATEGORY (MSP) Repsonse :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    public TPIModelList<SDPMSPPriority> getMSPPriority(SDPInputObject obj) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.getMSPPriority(obj, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
        if (response.isSuccess()) {
            return SDPMSPPriority.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET PRIORITY (MSP)Response :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    public TPIModelList<SDPMSPTechnician> getMSPTechnician(SDPInputObject obj) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.getMSPTechnician(obj, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
        if (response.isSuccess()) {
            return SDPMSPTechnician.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET TECHNICIAN (MSP) Response :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    public TPIModelList<SDPMSPGroups> getMSPGroups(SDPInputObject obj) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.getMSPGroups(obj, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
        if (response.isSuccess()) {
            return SDPMSPGroups.responseToList(response);
        } else {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP GET GROUP(MSP) Response :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
    }

    /**
     * Reads the status with GET and repeats with POST on the "No operation name specified" reply.
     * A body that does not start with { is replaced by an empty string, which org.json rejects
     * with a JSONException, so a non-JSON reply ends in unexpected_error 7020. The model is marked
     * closed only when the top-level STATUS equals Closed in any case, for example
     * {"STATUS":"closed"}.
     */
    public SDPRequest checkrequestClosed(SDPRequest model) throws TPIException {
        boolean requestStatus = false;
        OpManagerResponse response = null;
        try {
            response = SDPAPIHandler.isRequestClosed(model.getwoId(), getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(),"GET");
            String content = response.getContent();
            JSONObject responseObj = new JSONObject(content.startsWith("{") ? response.getContent() : "");
            if (responseObj.has("operation")) {
                if (responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                    response = SDPAPIHandler.isRequestClosed(model.getwoId(), getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), "POST");
                    responseObj = new JSONObject(response.getContent().startsWith("{") ? response.getContent() : "");
                }
            }
            if (responseObj.has("STATUS") && responseObj.getString("STATUS").equalsIgnoreCase("Closed")) {
                requestStatus = true;
            }
            model.setisClosed(requestStatus);
            return model;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Assumes the request exists and clears that only on two known replies:
     * operation.result.message equal to "Invalid requestID in given URL", or
     * API.response.operation.status equal to "No rows matched to update." in any case. Any other
     * JSON body, including an unrelated error, counts as present. After a POST retry, the body is
     * parsed without the { check.
     */
    public boolean isrequestPresent(Long woid) throws TPIException {
        boolean requestStatus = true;
        OpManagerResponse response = null;
        try {
            response = SDPAPIHandler.isRequestClosed(woid, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), "GET");
            String content = response.getContent();
            JSONObject responseObj = new JSONObject(content.startsWith("{") ? response.getContent() : "");
            if (responseObj.has("operation")) {
                if (responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")) {
                    response = SDPAPIHandler.isRequestClosed(woid, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), "POST");
                    responseObj = new JSONObject(response.getContent());
                }
            }
            if (responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").equals("Invalid requestID in given URL")) {
                requestStatus = false;
            }
            if (responseObj.has("API") && responseObj.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getString("status").equalsIgnoreCase("No rows matched to update.")) {
                requestStatus = false;
            }
            return requestStatus;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Takes a V3 model, but the check goes through the older handler's isRequestClosed with GET
     * and no POST retry. The body must contain a top-level STATUS; without it, get throws a
     * JSONException and the call ends in unexpected_error 7020.
     */
    public SDPV3Request checkrequestClosed(SDPV3Request model) throws TPIException {
        boolean requestStatus = false;
        OpManagerResponse response = null;
        try {
            response = SDPAPIHandler.isRequestClosed(model.getWoId(), getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(),"GET");
            JSONObject sdpResponse = new JSONObject(response.getContent());
            if (((String) sdpResponse.get("STATUS")).equalsIgnoreCase("Closed")) {
                requestStatus = true;
            }
            model.setisClosed(requestStatus);
            return model;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  -- Check request Closed (V3)::  :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Returns null when the MSP reply is not a success. On success the parsed model counts as
     * closed unless its status is Open in any case, so any other status, such as On Hold, counts
     * as closed. A TPIException with code 5404 is rethrown unchanged; any other code is logged and
     * replaced by unexpected_error 7020.
     */
    public SDPRequest checkMSPrequestClosed(SDPRequest model) throws TPIException {
        OpManagerResponse response = null;
        SDPRequest retObj = null;
        try {
            response = SDPMSPAPIHandler.isMSPRequestClosed(model.getwoId(), getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            if (response.isSuccess()) {
                retObj = SDPRequest.responseToObject(response);
                    if (retObj.getStatus().equalsIgnoreCase("Open")) { //NO I18N
                        retObj.setisClosed(false);
                    } else {
                        retObj.setisClosed(true);
                    }
                    return retObj;
            }
            return retObj;
        } catch (TPIException e) {
            if(e.getErrorCode()==5404){
                throw e;
            }else{
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  -- Check request Closed (MSP):: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
            }
        }
    }

    

    /**
     * A request is present only when the HTTP call succeeds and operation.result.status is
     * success. Under isLatestSDPMSP, it must also have an operation.details array whose first
     * entry has is_trashed set to false; a missing is_trashed counts as absent. Under older MSP
     * versions, a success reply alone counts as present.
     */
    public boolean isMSPRequestPresent(SDPRequest model) throws TPIException {
        OpManagerResponse response = null;
        boolean isPresent=false;
        try {
            response = SDPMSPAPIHandler.isMSPRequestClosed(model.getwoId(), getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            if (response.isSuccess()) {
                JSONObject responseObj = new JSONObject(response.getContent());
                if (responseObj.has("operation")) {
                    if (responseObj.getJSONObject("operation").has("result") && responseObj.getJSONObject("operation").getJSONObject("result").has("status") && responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                if (SDPConstants.isLatestSDPMSP) {
                        if (responseObj.getJSONObject("operation").has("details")) {
                            JSONArray details = responseObj.getJSONObject("operation").getJSONArray("details");
                            JSONObject itemObj = details.getJSONObject(0);
                            if (itemObj.has("is_trashed") && !itemObj.getBoolean("is_trashed")) {
                                isPresent = true;                 
                            }
                        }
                } else {
                    isPresent = true;
                }
            }

        }
            }
            return isPresent;
        } catch (TPIException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  -- Check MSP request Present:: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
            }
    }

    /**
     * The reopen methods return the handler's reply as it is, without checking for success, so
     * callers must inspect it themselves.
     */
    public OpManagerResponse reopenTicket(SDPRequest obj, Long request_id) throws TPIException {
        return SDPAPIHandler.reopenRequest(obj, request_id, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
    }

    public OpManagerResponse reopenMSPTicket(SDPRequest obj, Long request_id) throws TPIException {
        return SDPMSPAPIHandler.reopenMSPRequest(obj, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
    }

    public OpManagerResponse reopenV3Ticket(SDPV3Request request, Long request_id) throws TPIException {
        return SDPV3APIHandler.reopenRequest(request, request_id, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
    }

    /**
     * Treats the request as gone when response_status.status is failed or request.is_trashed is
     * true. Any other reply, even one with neither key, counts as present. A reply that is not
     * JSON becomes unexpected_error 7020.
     */
    public boolean isV3requestPresent(Long woid) throws TPIException {
        boolean requestStatus = true;
        OpManagerResponse response = null;
        try {
            response = SDPV3APIHandler.getRequestDetails(woid, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            JSONObject sdpResponse = new JSONObject(response.getContent());
            if ((sdpResponse.has("response_status") && sdpResponse.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed")) || (sdpResponse.has("request") && sdpResponse.getJSONObject("request").getBoolean("is_trashed"))) {
                requestStatus = false;
            }
            return requestStatus;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Missing credentials, or a body that does not start with {, give an empty array without an
     * error. Statuses are returned only when the first response_status entry says success and a
     * statuses array exists. A JSONException is rethrown as a TPIException with 7020, carrying the
     * message that getErrorMsg reads from the body.
     */
    public JSONArray getAllStatus(JSONObject input,String serverUrl,String apikey) throws TPIException {
        JSONArray statuses = new JSONArray();
        JSONObject obj=null;
        OpManagerResponse response = null;
        try {
            if(serverUrl == null || apikey == null){
                return statuses;
            }
            response = SDPV3APIHandler.getAllStatus(getHttpClient(), serverUrl, apikey, input);
            String content = response.getContent().startsWith("{") ? response.getContent() : "";
            if(content.isEmpty()){
                return statuses;
            }
            obj = new JSONObject(content);
            if (obj.has("response_status") && obj.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")&& obj.has("statuses")) {
                statuses =  obj.getJSONArray("statuses");
               }
            return statuses;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.INFO, "Response -- getAllStatus :: " + response.getContent());
                throw new TPIException(getErrorMsg(response.getContent()), 7020);
            } else {
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + " " + e.getMessage(), 7020);
            }
        }
    }
    /**
     * Returns the first message in response_status.messages, or "" when response_status is absent.
     * There is no catch, so a body that is not JSON raises the unchecked JSONException to the
     * caller.
     */
    public String getErrorMsg(String response){
        JSONObject responseObj=new JSONObject(response);
            return responseObj.has("response_status")?responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("message"):"";
    }
    
    public String getSDPVersion(String serverUrl, String apiKey) throws TPIException {
       String version = "";
       OpManagerResponse response = null;
       try{
            response = SDPV3APIHandler.getSDPversion(getHttpClient(), serverUrl, apiKey);

        // A null reply, or a body not starting with {, is parsed as {}, so the checks below see an
        // empty object instead of failing to parse.
        JSONObject obj = new JSONObject(response != null && response.getContent().startsWith("{") ? response.getContent() : "{}");
        if (response.isSuccess()) {
            if (obj.has("response_status") && obj.getJSONObject("response_status").has("status")
                    && obj.getJSONObject("response_status").getString("status").equalsIgnoreCase("success")) {
                // On HTTP success, returns result.build_number when response_status.status is
                // success, and "" in every other case.
                version = obj.has("result") ? (obj.getJSONObject("result").has("build_number") ? obj.getJSONObject("result").getString("build_number") : "") : "";
            }
        } else {
            // On HTTP failure, an empty body returns "". A failed status throws: with an upgrade
            // request when the first message has status_code 4007, and with the server's message
            // otherwise. A failure reply with any other body also returns "".
            if (obj == null || obj.isEmpty()) {
                return version;
            } else if (obj.has("response_status") && obj.getJSONObject("response_status").has("status")
                    && obj.getJSONObject("response_status").getString("status")!=null && obj.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed")) {
                if (obj.getJSONObject("response_status").has("messages") && obj.getJSONObject("response_status")
                        .getJSONArray("messages").getJSONObject(0).has("status_code") && (obj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getInt("status_code")) == 4007) {
                    throw new TPIException("Please upgrade Servicedesk Plus to version 11.0 or above ", 7020);
                } else {
                    throw new TPIException(getErrorMsg(response.getContent()), 7020);
                }
            }
        }
        return version;
       }
       catch(Exception e){
            // Exceptions are logged. When a reply exists they are rethrown unchanged; the throw e
            // compiles because only TPIException and unchecked exceptions can reach this point.
            // When there is no reply, for example because the handler returned null and isSuccess
            // failed, the message is wrapped with 7020.
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            if(response != null) {
            getTpilogerr().log(Level.INFO, "Response -- getSDPVersion :: " + response.getContent());
            throw e;
            }
            else {
                throw new TPIException(e.getMessage(),7020);
            }
        } 
        
    }
    
    /**
     * Reads operation.result from the older MSP reply. On HTTP success with a non-null status:
     * success returns Details.BuildNumber when it is present and not null, and any other status
     * throws the server message with 5000. A null status returns "". On HTTP failure, a
     * non-success status also throws with 5000, and a reply without operation returns "".
     */
    public String getSDPMSPVersion(String serverUrl, String apiKey) throws TPIException {
        OpManagerResponse response = null;
        String versionNumber = "";
        try {
            response = SDPMSPAPIHandler.getSDPMSPVersion(getHttpClient(), serverUrl, apiKey);
            JSONObject object = new JSONObject(response.getContent());
            if (response.isSuccess() && object.has("operation") && object.getJSONObject("operation").has("result") && object.getJSONObject("operation").getJSONObject("result").has("status")) {
                if(!object.getJSONObject("operation").getJSONObject("result").isNull("status")) {
                if (object.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                if (object.getJSONObject("operation").has("Details") && object.getJSONObject("operation").getJSONObject("Details").has("BuildNumber") && !object.getJSONObject("operation").getJSONObject("Details").isNull("BuildNumber")) {
                        versionNumber = object.getJSONObject("operation").getJSONObject("Details").getString("BuildNumber");
                    }
                }
                else if (object.has("operation") && object.getJSONObject("operation").has("result") && (!object.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success"))) {
                    throw new TPIException(object.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
                }
                }
            } else if (object.has("operation") && object.getJSONObject("operation").has("result") && (!object.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success"))) {
                throw new TPIException(object.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
            }

        } catch (TPIException ex) {
            // A TPIException, including the 5000 ones raised above, passes through. Anything else,
            // such as a body that is not JSON, becomes unexpected_error 7020.
            throw ex;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- getSDPVersion :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return versionNumber;
    }

    /**
     * Returns the technician's login_name for the key when the reply is a success and contains a
     * technician object. A non-success HTTP reply, or any other body, gives "". Exceptions become
     * a TPIException with 7020, carrying the server's message when a reply exists.
     */
    public String getUserNameForAPIKey(String serverUrl, String apiKey) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPV3APIHandler.getUserNameForAPIKey(getHttpClient(), serverUrl, apiKey);
            if (!response.isSuccess()) {
                return "";
            }
            JSONObject obj = new JSONObject(response.getContent());
            if (obj.has("response_status") && obj.getJSONObject("response_status").has("status")
                    && obj.getJSONObject("response_status").getString("status").equalsIgnoreCase("success") && obj.has("technician")) {
                return obj.getJSONObject("technician").getString("login_name");
            }
            return "";
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.INFO, "Response -- getSDPVersion :: " + response.getContent());
                throw new TPIException(getErrorMsg(response.getContent()), 7020);
            } else {
                throw new TPIException(e.getMessage(), 7020);
            }
        }
    }

    /**
     * The request counts as closed when request.status.id equals closedStatusid as a string. Any
     * other reply, including one without request, marks the model open. The model itself is
     * updated and returned.
     */
    public SDPV3Request checkV3requestClosed(SDPV3Request model, String closedStatusid) throws TPIException {
        boolean requestStatus = false;
        OpManagerResponse response = null;
        try {
            response = SDPV3APIHandler.getRequestDetails(model.getWoId(), getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            JSONObject sdpResponse = new JSONObject(response.getContent());
            if (sdpResponse.has("request") && sdpResponse.getJSONObject("request").getJSONObject("status").getString("id").equals(closedStatusid)) {
                requestStatus = true;
            }
            model.setisClosed(requestStatus);
            return model;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * A non-success reply returns a new, empty SDPNotes instead of throwing, so callers can detect
     * failure only from the returned object's contents.
     */
    public SDPNotes updateRequest(SDPNotes notes) throws TPIException {
        OpManagerResponse response = null;
        SDPNotes retObj = new SDPNotes();
        response = SDPAPIHandler.updateRequest(notes, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (response.isSuccess()) {
            retObj = SDPNotes.responseToObject(response);
        }
        return retObj;
    }

    /**
     * This is the MSP twin of updateRequest, with the same empty result on failure.
     */
    public SDPNotes updateMSPRequest(SDPNotes notes) throws TPIException {
        OpManagerResponse response = null;
        SDPNotes retObj = new SDPNotes();
        response = SDPMSPAPIHandler.updateMSPRequest(notes, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (response.isSuccess()) {
            retObj = SDPNotes.responseToObject(response);
        }
        return retObj;
    }

    /**
     * The body is parsed before any check, so a reply that is not JSON raises an unchecked
     * JSONException. Accounts are returned when HTTP succeeds and operation.result.status is
     * success. A reply with a non-success status throws accountsite_fetch_failure plus " ." and
     * the server message, with 5000. Otherwise, for example an HTTP failure with no operation, an
     * empty list is returned.
     */
    public TPIModelList<SDPMSPAccount> getMSPAccounts(String url, String apiKey) throws TPIException {
        TPIModelList<SDPMSPAccount> accounts = new TPIModelList<>();
        OpManagerResponse response = SDPMSPAPIHandler.getMSPAccounts(url, apiKey, getHttpClient());
        JSONObject responseObj = new JSONObject(response.getContent());
        if (response.isSuccess() && responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
            accounts = SDPMSPAccount.responseToList(response);
        } else if (responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetch_failure") + " ." + responseObj.getJSONObject("operation").getJSONObject("result").getString("message"), 5000); // ACCOUNTS NOT FETCHED
        }
        return accounts;
    }

    /**
     * Follows the same rules as getMSPAccounts, filtering by the account name sent as account.
     * Here the error text joins the failure text and the server message with no separator.
     */
    public TPIModelList<SDPMSPSite> getMSPSites(String url, String apiKey, String accountName) throws TPIException {
        TPIModelList<SDPMSPSite> sites = new TPIModelList<>();
        JSONObject object = new JSONObject();
        object.put("account", accountName);
        SDPInputObject inputObject = new SDPInputObject(object);
        OpManagerResponse response = SDPMSPAPIHandler.getMSPSites(url, apiKey, getHttpClient(), inputObject);
        JSONObject responseObj = new JSONObject(response.getContent());
        if (response.isSuccess() && responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
            sites = SDPMSPSite.responseToList(response);
        } else if (responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetch_failure") + "" + responseObj.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
        }
        return sites;
    }

    /**
     * Builds the MSP input with accountname and sitename, then adds extraParams. Because the
     * extras are put last, an extra entry with one of those two keys would replace it.
     */
    private SDPInputObject getSDPInputObject(String accountName, String siteName, Map<String, String> extraParams) {
        JSONObject object = new JSONObject();
        object.put("accountname", accountName);
        object.put("sitename", siteName);
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            object.put(entry.getKey(), entry.getValue());
        }
        return new SDPInputObject(object);
    }

    /**
     * Even the 5000 exception thrown for a non-success status is caught by the catch below, so
     * every failure reaches callers as ticket_fields_fetch_fail with 7020, and the server message
     * is only logged. getMSPStatus, getMSPPriorities, the two-argument getMSPGroups,
     * getMSPSubCategories, getMSPItems and getMSPTechnicians behave the same way.
     */
    public TPIModelList<SDPMSPCategory> getMSPCategories(String accountName, String siteName) throws TPIException {
        TPIModelList<SDPMSPCategory> categories = new TPIModelList<>();
        try {
            SDPInputObject inputObject = getSDPInputObject(accountName, siteName, new HashMap<String, String>());
            OpManagerResponse response = SDPMSPAPIHandler.getMSPCategory(inputObject, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
            JSONObject responseObject = new JSONObject(response.getContent());
            if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                categories = SDPMSPCategory.responseToList(response);
            } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
            }

        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020); // TICKET FIELDS(category,priority) NOT FETCHED
        }
        return categories;
    }

    /**
     * Reads one of two reply shapes. Under isLatestSDPMSP, it expects the V3 form: the first
     * element of the response_status array must say success, and SDPMSPStatus.responseToListV3
     * converts the body. Otherwise it reads the older operation.result form. Statuses take no
     * account or site.
     */
    public TPIModelList<SDPMSPStatus> getMSPStatus() throws TPIException {
        TPIModelList<SDPMSPStatus> statuses = new TPIModelList<>();
        try {
            OpManagerResponse response = SDPMSPAPIHandler.getMSPStatus(getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
            JSONObject responseObject = new JSONObject(response.getContent());
            if (SDPConstants.isLatestSDPMSP) {
                if (response.isSuccess() && responseObject.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")) {
                    statuses = SDPMSPStatus.responseToListV3(response);
                } else if (responseObject.has("response_status") && !responseObject.getJSONObject("response_status").getString("status").equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("message"), 5000);
                }
            } else {
                if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                    statuses = SDPMSPStatus.responseToList(response);
                } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
                }
            }

        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }
        return statuses;
    }

    /**
     * Fetches priorities without an account or site, through the handler overload that takes no
     * input object.
     */
    public TPIModelList<SDPMSPPriority> getMSPPriorities() throws TPIException {
        TPIModelList<SDPMSPPriority> priorities = new TPIModelList<>();
        try {
            OpManagerResponse response = SDPMSPAPIHandler.getMSPPriority(getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
            JSONObject responseObject = new JSONObject(response.getContent());
            if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                priorities = SDPMSPPriority.responseToList(response);
            } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020); // TICKET FIELDS(category,priority) NOT FETCHED
        }
        return priorities;
    }

    /**
     * A null or empty siteName skips the request and returns an empty list.
     */
    public TPIModelList<SDPMSPGroups> getMSPGroups(String accountName, String siteName) throws TPIException {
        TPIModelList<SDPMSPGroups> groups = new TPIModelList<>();
        try {
            if (siteName != null && !siteName.isEmpty()) {
                SDPInputObject inputObject = getSDPInputObject(accountName, siteName, new HashMap<String, String>());
                OpManagerResponse response = SDPMSPAPIHandler.getMSPGroups(inputObject, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
                JSONObject responseObject = new JSONObject(response.getContent());
                if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                    groups = SDPMSPGroups.responseToList(response);
                } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }
        return groups;
    }

    /**
     * This variant takes explicit credentials. Each key on the operation.result.status path is
     * checked before it is read, and a non-success status throws the bare server message. In the
     * catch, account-not-found or site-not-found messages keep their text with 7020; any other
     * failure gets ticket_fields_fetch_fail with the original message appended directly.
     */
    public TPIModelList<SDPMSPGroups> getMSPGroups(String accountName, String siteName, String apikey, String serverUrl) throws TPIException {
        TPIModelList<SDPMSPGroups> groups = new TPIModelList<>();
        try {
            if (siteName != null && !siteName.isEmpty()) {
                SDPInputObject inputObject = getSDPInputObject(accountName, siteName, new HashMap<String, String>());
                OpManagerResponse response = SDPMSPAPIHandler.getMSPGroups(inputObject, getHttpClient(), apikey, serverUrl);
                JSONObject responseObject = new JSONObject(response.getContent());
                if (response.isSuccess() && responseObject.has("operation") && responseObject.getJSONObject("operation").has("result") && responseObject.getJSONObject("operation").getJSONObject("result").has("status") && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                    groups = SDPMSPGroups.responseToList(response);
                } else if (responseObject.has("operation") && responseObject.getJSONObject("operation").has("result") && responseObject.getJSONObject("operation").getJSONObject("result").has("status") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                    throw new TPIException(responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            if((e.getMessage()!=null) && ((e.getMessage().contains("Account with the specified name not found")) || e.getMessage().contains("is not found in the account"))) {
            throw new TPIException(e.getMessage(), 7020);
            }
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + "" + e.getMessage(), 7020);
        }
        return groups;
    }

    /**
     * Filters subcategories by categoryname, sent beside the account and site; the error rules are
     * as in getMSPCategories.
     */
    public TPIModelList<SDPMSPSubCategory> getMSPSubCategories(String accountName, String siteName, String categoryName) throws TPIException {
        TPIModelList<SDPMSPSubCategory> subCategories = new TPIModelList<>();
        try {
            HashMap<String, String> extraParams = new HashMap<String, String>();
            extraParams.put("categoryname", categoryName);

            SDPInputObject inputObject = getSDPInputObject(accountName, siteName, extraParams);
            OpManagerResponse response = SDPMSPAPIHandler.getMSPSubCategory(inputObject, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
            JSONObject responseObject = new JSONObject(response.getContent());

            if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                subCategories = SDPMSPSubCategory.responseToList(response);
            } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
            }

        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }
        return subCategories;
    }

    /**
     * Filters items by subcategoryid, sent beside the account and site, under the same error
     * rules.
     */
    public TPIModelList<SDPMSPItem> getMSPItems(String accountName, String siteName, String subcategoryID) throws TPIException {
        TPIModelList<SDPMSPItem> items = new TPIModelList<>();
        try {
            HashMap<String, String> extraParams = new HashMap<String, String>();
            extraParams.put("subcategoryid", subcategoryID);

            SDPInputObject inputObject = getSDPInputObject(accountName, siteName, extraParams);
            OpManagerResponse response = SDPMSPAPIHandler.getMSPItem(inputObject, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
            JSONObject responseObject = new JSONObject(response.getContent());

            if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                items = SDPMSPItem.responseToList(response);
            } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
            }

        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }
        return items;
    }

    /**
     * Like getMSPGroups, this needs a non-empty siteName; otherwise the list stays empty. The
     * technicians are filtered by groupid.
     */
    public TPIModelList<SDPMSPTechnician> getMSPTechnicians(String accountName, String siteName, String groupid) throws TPIException {
        TPIModelList<SDPMSPTechnician> technicians = new TPIModelList<>();
        try {
            if (siteName != null && !siteName.isEmpty()) {
                HashMap<String, String> extraParams = new HashMap<String, String>();
                extraParams.put("groupid", groupid);

                SDPInputObject inputObject = getSDPInputObject(accountName, siteName, extraParams);
                OpManagerResponse response = SDPMSPAPIHandler.getMSPTechnician(inputObject, getHttpClient(), getTpiSettings().getApikey(), getTpiSettings().getServerURL());
                JSONObject responseObject = new JSONObject(response.getContent());

                if (response.isSuccess() && responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                    technicians = SDPMSPTechnician.responseToList(response);
                } else if (responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
                    throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail") + " ." + responseObject.getJSONObject("operation").getJSONObject("result").getString("message"), 5000);
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("ticket_fields_fetch_fail"), 7020);
        }
        return technicians;
    }

    /**
     * Returns null when the handler returns null or a non-success reply, so callers must check
     * before reading the status.
     */
    public SDPRequest getMSPRequestDetails(long requestId) throws TPIException {
        SDPRequest requestDetails = null;
        OpManagerResponse response = SDPMSPAPIHandler.getMSPRequestDetails(requestId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (response != null && response.isSuccess()) {
            requestDetails = SDPRequest.responseToObject(response);
        }
        return requestDetails;
    }

    /**
     * Sends {"operation":{"details":{"status":status}}} through the MSP update call. A non-success
     * reply returns null. Any exception, including a conversion failure, becomes
     * request_update_failed with 7020.
     */
    public SDPRequest updateRequestStatus(long requestId, String status) throws TPIException {
        SDPRequest request = null;
        try {
            JSONObject statusObject = new JSONObject();
            statusObject.put("status", status);
            JSONObject details = new JSONObject().put("details", statusObject);
            JSONObject operation = new JSONObject().put("operation", details);

            OpManagerResponse response = SDPMSPAPIHandler.updateRequestDetails(operation, requestId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            if (response.isSuccess()) {
                request = SDPRequest.responseToObject(response);
            }
            return request;
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("request_update_failed"), 7020);
        }
    }

    /**
     * Logs the call, then returns relationship_types when the first response_status entry says
     * success. A missing response_status makes getJSONArray throw, which ends in unexpected_error
     * 7020 like any other JSONException.
     */
    public JSONArray getRelationshipTypes(JSONObject input) throws TPIException {
        OpManagerResponse response = null;
        JSONArray types = new JSONArray();
        try {
            getTpilogout().log(Level.INFO, "GET RELATIONSHIP TYPES ::");
            response = SDPV3APIHandler.getRelationshipTypes(getHttpClient(), input, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            JSONObject respObj = new JSONObject(response.getContent());
            if (respObj.getJSONArray("response_status") != null && respObj.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success") && respObj.has("relationship_types")) {
                types = respObj.getJSONArray("relationship_types");
            }
            return types;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Returns the raw reply, without a success check, for addRelationship(RelationshipData) to
     * parse.
     */
    public String addRelationship(JSONObject relRecord, String parentciid) throws TPIException {
        OpManagerResponse response = null;
        try {
            response = SDPV3APIHandler.addRelationship(getHttpClient(), relRecord, parentciid, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            return response.getContent();
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response  :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Adds an Unknown CI for each device in currentNonMOList whose string form is not in
     * syncedNonMOdevices. Every attempted device adds one map: CIID and NAME when an id came back,
     * and an empty map otherwise. For example, current {r1, r2} with synced [r1] adds only r2 and
     * returns [{CIID: id, NAME: r2}]. The first TPIException stops the loop and is rethrown, and
     * the partial list is not returned.
     */
    public ArrayList syncAllnonMODevices(List syncedNonMOdevices, HashSet currentNonMOList) throws TPIException {
        ArrayList successList = new ArrayList();
        try {
            for (Object nonMODevice : currentNonMOList) {
                if (syncedNonMOdevices.isEmpty() || !syncedNonMOdevices.contains(nonMODevice.toString())) {
                    String ciid = addUnknownDevice(nonMODevice.toString());
                    Map ciidDetails = new HashMap();
                    if (ciid != null && !ciid.isEmpty()) {
                        ciidDetails.put("CIID", ciid);
                        ciidDetails.put("NAME", nonMODevice);
                    }
                    successList.add(ciidDetails);
                }
            }
            return successList;
        } catch (TPIException e) {
            getTpilogerr().log(Level.INFO, "ERROR IN NON MO DEVICE SYNC :: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Creates a record of type Unknown named after the device and adds it with the stored server
     * URL and key. Returns the new CI id, or "" when none was set. Failures from addCI are logged
     * and rethrown unchanged.
     */
    public String addUnknownDevice(String deviceName) throws TPIException {
        try {
            SDPAssetRecord unknownCI = new SDPAssetRecord();
            unknownCI.setCiType("Unknown");
            unknownCI.setCiName(deviceName);
            SDPAssetRecord retObj = addCI(unknownCI, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            if (retObj.getCiId() == null) {
                return "";
            } else {
                return retObj.getCiId();
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "ERROR IN ADDING UNKNOWN DEVICE  :: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Builds the same Unknown record by name and removes it through deleteCI. A non-200 code
     * throws from deleteCI and is rethrown here after logging. The returned value is the id the
     * record holds, or "" when it is null.
     */
    public String deleteUnkownDevice(String deviceName) throws TPIException {
        try {
            SDPAssetRecord unknownCI = new SDPAssetRecord();
            unknownCI.setCiType("Unknown");
            unknownCI.setCiName(deviceName);
            SDPAssetRecord retObj = deleteCI(unknownCI, getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            if (retObj.getCiId() == null) {
                return "";
            } else {
                return retObj.getCiId();
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "ERROR IN ADDING UNKNOWN DEVICE  :: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Builds {"ci_relationships":[{"parent_ci":{"id":p},"child_ci":{"id":c},"type":{"id":t}}]}.
     * When either CI id is null, the array holds one empty object. A null link type gives
     * "type":{} through getJSONObject.
     */
    private JSONObject getRelInputObject(RelationshipData model) {
        JSONObject obj = new JSONObject();

        if (model.getParent().getId() != null && model.getChild().getId() != null) {
            obj.put("parent_ci", getJSONObject("id", model.getParent().getId()));
            obj.put("child_ci", getJSONObject("id", model.getChild().getId()));
            obj.put("type", getJSONObject("id", model.getLinkType()));
        }
        JSONArray relArray = new JSONArray();
        relArray.put(obj);
        return getJSONObject("ci_relationships", relArray);
    }

    /**
     * Returns a one-key object, or an empty one when the key or value is null, so no null is ever
     * put into a payload.
     */
    private JSONObject getJSONObject(String key, Object value) {
        JSONObject retObj = new JSONObject();
        if (key != null && value != null) {
            retObj.put(key, value);
        }
        return retObj;
    }

    /**
     * Pushes each relationship in turn and keeps only those that came back parsed. Failures are
     * left out without an error, so the result can be shorter than the input.
     */
    public List<RelationshipData> addRelationship(List<RelationshipData> modelList) {
        List<RelationshipData> returnList = new ArrayList<>();
        for (RelationshipData relModel : modelList) {
            RelationshipData retObj = addRelationship(relModel);
            if (retObj != null) {
                returnList.add(retObj);
            }
        }
        return returnList;
    }

    /**
     * Sends the payload built from the model to the parent CI, then reads the reply. A success
     * reply becomes a new RelationshipData built from the id, parent, child and type ids in
     * ci_relationships. A failed reply logs its first message. A failed reply, a JSONException or
     * a TPIException all leave null as the result.
     */
    @Override
    public RelationshipData addRelationship(RelationshipData model) {
        RelationshipData retObj = null;
        JSONObject response = new JSONObject();
        try {

            getRelationshipStore().getCiid_vs_DeviceDetails().get("ciid");
            String responseStr = addRelationship(getRelInputObject(model), model.getParent().getId());
            response = new JSONObject(responseStr);
            if (response != null && !response.isEmpty()) {
                if (response.has("response_status") && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")) {
                    JSONObject relObj = response.has("ci_relationships") ? response.getJSONObject("ci_relationships") : null;
                    retObj = new RelationshipData(relObj.getString("id"), new RelationshipNode(relObj.getJSONObject("parent_ci").getString("id")), new RelationshipNode(relObj.getJSONObject("child_ci").getString("id")), relObj.getJSONObject("type").getString("id"));
                } else if (response.has("response_status") && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("failed")) {
                    String errMsg = response.has("response_status") ? response.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getString("message") : "";
                    getTpilogerr().log(Level.INFO, "SDP RELATIONSHIP SYNC --- ERROR " + errMsg);
                }
            }
        } catch (JSONException je) {
            // The input is logged only when a reply with response_status was parsed; a reply that
            // failed to parse leaves response empty, and nothing is logged.
            if (response.has("response_status") && response.get("response_status") != null) {
                getTpilogerr().log(Level.INFO, "ERROR RESPONSE IN ADD RELATIONSHIP::: INPUT : " + getRelInputObject(model) + " RESPONSE : " + response);
            }
        } catch (TPIException ex) {
            getTpilogerr().log(Level.INFO, "ERROR IN ADD RELATIONSHIP::: " + response);
        }
        return retObj;
    }

    // SDP API V3 STARTS
    ////////////////////////////////
    public TPIModelList<SDPCategory> getAllCategoriesV3(String accountName, String siteName) throws TPIException {
        // Starts a fresh paginated category fetch, which resets the shared list; see
        // getAllCategories.
        return getAllCategories(true, accountName, siteName);
    }

    /**
     * Fetches one page of up to 100 categories per call. The first call resets the shared
     * categoryList and starts at 1; each later call starts at 1 plus the number of entries kept so
     * far. A page of exactly 100 triggers another call. For example, 230 categories take pages
     * starting at 1, 101 and 201, and the third page of 30 stops the recursion. Every recursion
     * level returns the same shared list.
     */
    private TPIModelList<SDPCategory> getAllCategories(boolean isFirstTime, String accountName, String siteName) throws TPIException {
        try {
            SDPListInfo listInfo;
            if (isFirstTime) {
                categoryList = new TPIModelList<SDPCategory>();
                listInfo = new SDPListInfo(100, 1, "", "", false);
            } else {
                listInfo = new SDPListInfo(100, 1 + categoryList.size(), "", "", false);
            }

            // For the MSP product only, three criteria are added: associated_accounts with a null
            // value (and), associated_accounts.name equal to the account (or), and deleted equal
            // to false (and). Under isOPMMSPCentral the account is the accountName argument;
            // otherwise it is the mspAccountName setting, and when that setting is empty no
            // criteria are sent.
            if (getTpiSettings().getProductName().equals("SDPMSPRESTAPI")) {
                TPIModelList<SDPSearchCriteria> mspCriterias = new TPIModelList<SDPSearchCriteria>();
                if (SDPConstants.isOPMMSPCentral) {
                    SDPSearchCriteria mspCriteria1 = new SDPSearchCriteria("associated_accounts", "is", null, "and");
                    mspCriterias.add(mspCriteria1);

                    SDPSearchCriteria mspCriteria2 = new SDPSearchCriteria("associated_accounts.name", "is", accountName, "or");
                    mspCriterias.add(mspCriteria2);

                    SDPSearchCriteria mspCriteria3 = new SDPSearchCriteria("deleted", "is", "false", "and");
                    mspCriterias.add(mspCriteria3);
                } else if (!getTpiSettings().getTPIPropValueWithKey("mspAccountName").equals("")) {
                    SDPSearchCriteria mspCriteria1 = new SDPSearchCriteria("associated_accounts", "is", null, "and");
                    mspCriterias.add(mspCriteria1);
                    SDPSearchCriteria mspCriteria2 = new SDPSearchCriteria("associated_accounts.name", "is", getTpiSettings().getTPIPropValueWithKey("mspAccountName"), "or");
                    mspCriterias.add(mspCriteria2);

                    SDPSearchCriteria mspCriteria3 = new SDPSearchCriteria("deleted", "is", "false", "and");
                    mspCriterias.add(mspCriteria3);
                }
                listInfo.setMultipleCriteria(mspCriterias);
            }

            OpManagerResponse response = SDPV3APIHandler.getCategories(getTpiSettings().getServerURL(), getTpiSettings().getApikey(), getHttpClient(), listInfo);
            if (response.isSuccess()) {
                JSONObject object = new JSONObject(response.getContent());
                // A page counts only when the first response_status entry has status_code 2000 and
                // a categories array exists; otherwise nothing is added and the recursion stops.
                // Entries without a non-empty name and id are skipped. The id is read as an int,
                // so a non-numeric id throws and the whole fetch ends in unexpected_error 7020.
                if (object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000 && object.has("categories")) {
                    JSONArray categories = object.getJSONArray("categories");
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject categoryObject = categories.getJSONObject(i);
                        if (categoryObject.has("name") && !categoryObject.getString("name").equals("") && categoryObject.has("id") && !categoryObject.get("id").equals("")) {
                            SDPCategory category = new SDPCategory(String.valueOf(categoryObject.getInt("id")), categoryObject.getString("name"));
                            categoryList.add(category);
                        }
                    }
                    if (categories.length() == 100) { // can be paginated
                        getAllCategories(false, accountName, siteName);
                    }
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching category - V3 " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return categoryList;
    }

    /**
     * Starts a fresh paginated subcategory fetch for one category, resetting the shared
     * subcategoryList.
     */
    public TPIModelList<SDPSubCategory> getAllSubcategoriesV3(String categoryId) throws TPIException {
        return getAllSubcategories(true, categoryId);
    }

    /**
     * Uses the same paging as getAllCategories against the shared subcategoryList, with no account
     * criteria. categoryId is sent with every page.
     */
    private TPIModelList<SDPSubCategory> getAllSubcategories(boolean isFirstTime, String categoryId) throws TPIException {
        try {
            SDPListInfo listInfo;
            if (isFirstTime) {
                subcategoryList = new TPIModelList<SDPSubCategory>();
                listInfo = new SDPListInfo(100, 1, "", "", false);
            } else {
                listInfo = new SDPListInfo(100, 1 + subcategoryList.size(), "", "", false);
            }
            OpManagerResponse response = SDPV3APIHandler.getSubcategories(categoryId, getTpiSettings().getServerURL(), getTpiSettings().getApikey(), getHttpClient(), listInfo);
            if (response.isSuccess()) {
                JSONObject object = new JSONObject(response.getContent());
                if (object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000 && object.has("subcategories")) {
                    JSONArray subcategories = object.getJSONArray("subcategories");
                    for (int i = 0; i < subcategories.length(); i++) {
                        JSONObject subCategoryObject = subcategories.getJSONObject(i);
                        if (subCategoryObject.has("name") && !subCategoryObject.getString("name").equals("") && subCategoryObject.has("id") && !subCategoryObject.get("id").equals("")) {
                            SDPSubCategory subCategory = new SDPSubCategory(String.valueOf(subCategoryObject.getInt("id")), subCategoryObject.getString("name"));
                            subcategoryList.add(subCategory);
                        }
                    }
                    if (subcategories.length() == 100) { // can be paginated
                        getAllSubcategories(false, categoryId);
                    }
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching Subcategory - V3 " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return subcategoryList;
    }

    /**
     * Each getAllStatusV3 overload starts a fresh fetch; this one uses the stored server URL and
     * key.
     */
    public TPIModelList<SDPStatus> getAllStatusV3() throws TPIException {
        return getAllStatus(true,getTpiSettings().getServerURL(),getTpiSettings().getApikey());
    }
    /**
     * API to get the status alone from SDP
     * @param url - SDP server URL
     * @param apiKey - Technician API key
     * @return List of statuses fetched from SDP
     * @throws TPIException 
     */
    public TPIModelList<SDPStatus> getAllStatusV3(String url,String apiKey) throws TPIException {
        return getAllStatus(true,url,apiKey);
    }

    /**
     * Uses the same paging against statusList, but every entry is kept: each raw JSON object goes
     * to the SDPStatus constructor with no name or id filter. url and apiKey are passed down to
     * every page.
     */
    private TPIModelList<SDPStatus> getAllStatus(boolean isFirstTime, String url, String apiKey) throws TPIException {
        try {
            SDPListInfo listInfo;
            if (isFirstTime) {
                statusList = new TPIModelList<SDPStatus>();
                listInfo = new SDPListInfo(100, 1, "", "", false);
            } else {
                listInfo = new SDPListInfo(100, 1 + statusList.size(), "", "", false);
            }
            OpManagerResponse response = SDPV3APIHandler.getStatus(url, apiKey, getHttpClient(), listInfo);
            if (response.isSuccess()) {
                JSONObject object = new JSONObject(response.getContent());
                if (object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000 && object.has("statuses")) {
                    JSONArray statuses = object.getJSONArray("statuses");
                    for (int i = 0; i < statuses.length(); i++) {
                        statusList.add(new SDPStatus(statuses.getJSONObject(i)));
                    }
                    if (statuses.length() == 100) { // can be paginated
                        getAllStatus(false, url, apiKey);
                    }
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching Status - V3 " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return statusList;
    }

    public TPIModelList<SDPPriority> getAllPriorityV3() throws TPIException {
        return getAllPriority(true);
    }

    /**
     * Uses the same paging for priorities into the shared priorityList.
     */
    private TPIModelList<SDPPriority> getAllPriority(boolean isFirstTime) throws TPIException {
        try {
            SDPListInfo listInfo;
            if (isFirstTime) {
                priorityList = new TPIModelList<SDPPriority>();
                listInfo = new SDPListInfo(100, 1, "", "", false);
            } else {
                listInfo = new SDPListInfo(100, 1 + priorityList.size(), "", "", false);
            }
            OpManagerResponse response = SDPV3APIHandler.getPriorities(getTpiSettings().getServerURL(), getTpiSettings().getApikey(), getHttpClient(), listInfo);
            if (response.isSuccess()) {
                JSONObject object = new JSONObject(response.getContent());
                // This check reads response_status without first testing for it with has, so a
                // reply that lacks it throws a JSONException and ends in unexpected_error 7020.
                if (object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000 && object.has("priorities")) {
                    JSONArray priorities = object.getJSONArray("priorities");
                    for (int i = 0; i < priorities.length(); i++) {
                        JSONObject priorityObject = priorities.getJSONObject(i);
                        if (priorityObject.has("name") && !priorityObject.getString("name").equals("") && priorityObject.has("id") && !priorityObject.get("id").equals("")) {
                            SDPPriority priority = new SDPPriority(String.valueOf(priorityObject.getInt("id")), priorityObject.getString("name"));
                            priorityList.add(priority);
                        }
                    }
                    if (priorities.length() == 100) { // can be paginated
                        getAllPriority(false);
                    }
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching Priorities - V3 " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return priorityList;
    }

    /**
     * Starts a fresh technician fetch for one support group, resetting techniciansList.
     */
    public TPIModelList<SDPV3Technician> getAllTechniciansV3(String groupId) throws TPIException {
        return getAllTechnicians(true, groupId);
    }

    /**
     * Unlike its siblings, this method is public. Passing true resets techniciansList; passing
     * false continues from the list's current size. The criterion support_group equal to groupId
     * is set on every page. SDPV3Technician takes the name before the id.
     */
    public TPIModelList<SDPV3Technician> getAllTechnicians(boolean isFirstTime, String groupId) throws TPIException {
        try {
            SDPSearchCriteria criteria = new SDPSearchCriteria("support_group", "is", groupId);
            SDPListInfo listInfo;
            if (isFirstTime) {
                techniciansList = new TPIModelList<SDPV3Technician>();
                listInfo = new SDPListInfo(100, 1, "", "", false);
            } else {
                listInfo = new SDPListInfo(100, 1 + techniciansList.size(), "", "", false);
            }
            listInfo.setCriteria(criteria);
            OpManagerResponse response = SDPV3APIHandler.getTechnicians(getTpiSettings().getServerURL(), getTpiSettings().getApikey(), getHttpClient(), listInfo);
            if (response.isSuccess()) {
                JSONObject object = new JSONObject(response.getContent());
                if (object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000 && object.has("technicians")) {
                    JSONArray technicians = object.getJSONArray("technicians");
                    for (int i = 0; i < technicians.length(); i++) {
                        JSONObject technicianObject = technicians.getJSONObject(i);
                        if (technicianObject.has("name") && !technicianObject.getString("name").equals("") && technicianObject.has("id") && !technicianObject.get("id").equals("")) {
                            SDPV3Technician technician = new SDPV3Technician(technicianObject.getString("name"), String.valueOf(technicianObject.getInt("id")));
                            techniciansList.add(technician);
                        }
                    }
                    if (technicians.length() == 100) { // can be paginated
                        getAllTechnicians(false, groupId);
                    }
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching technicians - V3 " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return techniciansList;
    }

    /**
     * Starts a fresh item fetch for one subcategory, resetting itemsList.
     */
    public TPIModelList<SDPItem> getAllItemsV3(String subCategoryId) throws TPIException {
        return getAllItems(true, subCategoryId);
    }

    /**
     * Uses the same paging, with the same name and id filter, for the items of one subcategory
     * into the shared itemsList.
     */
    private TPIModelList<SDPItem> getAllItems(boolean isFirstTime, String subcategoryId) throws TPIException {
        try {
            SDPListInfo listInfo;
            if (isFirstTime) {
                itemsList = new TPIModelList<SDPItem>();
                listInfo = new SDPListInfo(100, 1, "", "", false);
            } else {
                listInfo = new SDPListInfo(100, 1 + itemsList.size(), "", "", false);
            }
            OpManagerResponse response = SDPV3APIHandler.getItems(subcategoryId, getTpiSettings().getServerURL(), getTpiSettings().getApikey(), getHttpClient(), listInfo);
            if (response.isSuccess()) {
                JSONObject object = new JSONObject(response.getContent());
                if (object.has("response_status") && object.getJSONArray("response_status").optJSONObject(0) != null && object.getJSONArray("response_status").optJSONObject(0).has("status_code") && object.getJSONArray("response_status").optJSONObject(0).getInt("status_code") == 2000 && object.has("items")) {
                    JSONArray items = object.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject itemObject = items.getJSONObject(i);
                        if (itemObject.has("name") && !itemObject.getString("name").equals("") && itemObject.has("id") && !itemObject.get("id").equals("")) {
                            SDPItem item = new SDPItem(String.valueOf(itemObject.getInt("id")), itemObject.getString("name"));
                            itemsList.add(item);
                        }
                    }
                    if (items.length() == 100) { // can be paginated
                        getAllItems(false, subcategoryId);
                    }
                }
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP :: Error while fetching items - V3 " + e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
        return itemsList;
    }

    /**
     * Returns the parsed body for a success reply and null otherwise. Any exception becomes
     * err_associated_applications with 7020.
     */
    public JSONObject getAssociatedApplications(String url, String technicianKey) throws TPIException {
        JSONObject object = null;
        try {
            OpManagerResponse response = SDPMSPAPIHandler.getAssociatedApplications(getHttpClient(), url, technicianKey);
            if (response.isSuccess()) {
                object = new JSONObject(response.getContent());
            }
            return object;
        } catch (Exception e) {
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("err_associated_applications"), 7020);
        }
    }
    //////////////////////////////////
    // SDP API V3 ENDS

    @Override
    public String deleteRelationship(String relID, String parentCiid, String apiName) {
        // Deletes one relationship under its parent CI. Returns relID on success, and null on a
        // non-success reply or any exception; errors are only logged.
        OpManagerResponse response = null;
        String returnRelID = null;
        try {
            response = SDPV3APIHandler.deleteRelationship(getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), relID, parentCiid);
            if (response.isSuccess()) {
                returnRelID = relID;
                getTpilogout().log(Level.INFO, "DELETED RELATIONSHIP IN SDP - PARENT CI " + parentCiid + "REL_ID  : " + relID);

            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP DELETE RELATIONSHIP SYNC --- ERROR " + e.getMessage());
        }
        return returnRelID;
    }

    /**
     * Turns one alarm into MSP ticket actions. It first finds the ticket already mapped to the
     * alarm, then fills in the account and site through toFetchTicketDetails. For a non-Clear
     * severity, it adds notes to an open ticket, reopens or replaces a closed one, or raises a new
     * ticket and stores its mapping; for Clear, it closes the mapped ticket. props must carry
     * entity, time and severity, plus profileId, accountId and siteId under isOPMMSPCentral.
     * Returns a new ticket's JSON, or null.
     */
    public JSONObject processMSPRequest(Properties props) throws TPIException {
        JSONObject object = null;

        try {
            SDPV3Request responseObject = null;
            SDPRequest response = null;

            // The value 0 means no mapped ticket, which sends every non-Clear alarm down the
            // new-ticket path and makes a Clear alarm do nothing.
            Long requestId = 0L;

            // Under isOPMMSPCentral, the mapping is stored in NewProcessTicket, keyed by ENTITY,
            // TIME and PROFILEID in capitals. The last non-null ID column read wins, whatever its
            // value.
            if (SDPConstants.isOPMMSPCentral) {
                Map<String, Object> woidvalue = new HashMap<String, Object>();
                woidvalue.put("ENTITY", props.getProperty("entity"));
                woidvalue.put("TIME", Long.parseLong(props.getProperty("time")));
                woidvalue.put("PROFILEID", Long.parseLong(props.getProperty("profileId")));

                List<Map<String, Object>> woidlist = getDBHandler().queryRecordWithCriteria("NewProcessTicket", woidvalue, this);
                for (Map<String, Object> row : woidlist) {
                    for (Map.Entry<String, Object> column : row.entrySet()) {
                        if (column.getValue() != null && column.getKey().equals("ID")) {
                            requestId = Long.parseLong(String.valueOf(column.getValue()));
                        }
                    }
                }
            } else {
                // Otherwise the mapping is stored in ProcessTicket, keyed by Entity and Time,
                // without a profile id.
                Map<String, Object> woidvalue = new HashMap<String, Object>();
                woidvalue.put("Entity", props.getProperty("entity"));
                woidvalue.put("Time", Long.parseLong(props.getProperty("time")));
                List<Map<String, Object>> woidlist = getDBHandler().queryRecordWithCriteria("ProcessTicket", woidvalue, this);
                for (Map<String, Object> row : woidlist) {
                    for (Map.Entry<String, Object> column : row.entrySet()) {
                        if (column.getValue() != null && column.getKey().equals("ID")) {
                            // Every positive ID replaces requestId, so the last positive ID
                            // read is the one kept.
                            if (Long.parseLong(String.valueOf(column.getValue())) > 0) {
                                requestId = Long.parseLong(String.valueOf(column.getValue()));
                            }
                        }
                    }
                }
            }

            // The found id is stored as text in props, "0" when there is none, before
            // toFetchTicketDetails adds the account, the site and, for older MSP, the status
            // names.
            props.setProperty("requestId", String.valueOf(requestId));
            props = toFetchTicketDetails(props);

            if (SDPConstants.isLatestSDPMSP) {
                SDPV3Request request = new SDPV3Request(requestId, props.getProperty("title"), props.getProperty("ticketCategory"), props.getProperty("ticketSubcategory"), props.getProperty("ticketItem"), props.getProperty("ticketTechnician"), props.getProperty("ticketGroup"), props.getProperty("ticketPriority"), props.getProperty("ticketDescription"), getTpiSettings().getUserName(), props.getProperty("entity"), props.getProperty("time"), "", "", "");
                request.setAccountName(props.getProperty("accountName"));
                request.setSiteName(props.getProperty("siteName"));
                request.setStatus(props.getProperty("openStatusName"));
                request.setCloseStatus(props.getProperty("closeStatusName"));
                // Any severity other than Clear, compared in any case, counts as an active alarm
                // that needs an open ticket.
                if (!props.getProperty("severity").equalsIgnoreCase("Clear")) {
                    if (requestId != 0) {
                        if (isMSPV3requestPresent(requestId)) {
                            // Under isOPMMSPCentral, the ticket counts as closed when its status
                            // name matches the close status, or failing that when the V3 handler's
                            // status id matches it. Elsewhere only the status id check runs, so
                            // the close status must hold an id there.
                            if ((SDPConstants.isOPMMSPCentral && checkMSPV3requestClosed(request, request.getCloseStatus()).getisClosed()) || checkV3requestClosed(request, request.getCloseStatus()).getisClosed()) {
                                // Boolean.parseBoolean gives true only for "true" in any case, so
                                // a missing ReopenTicket setting means no reopen. When reopening,
                                // the ticket keeps its mapping and gets the description as notes,
                                // using the SDPVersion setting parsed as a long.
                                if (Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) {
                                    reopenMSPV3Ticket(request, requestId);
                                    SDPV3Notes notes = new SDPV3Notes(request.getDescription());
                                    updateMSPV3Request(notes, requestId, Long.parseLong(getTpiSettings().getTPIPropValueWithKey("SDPVersion")));
                                    getTpilogout().log(Level.INFO, "SDP-MSP V3::  Ticket reopened and notes added - " + requestId);
                                } else {
                                    if (SDPConstants.isOPMMSPCentral) {
                                        deleteWOIDDetailsInDB(requestId);
                                    }
                                    responseObject = addMSPV3Request(request);
                                    object = responseObject.toJSONObject();
                                    // The mapping is stored only when entity is non-empty and time
                                    // is present; otherwise the new ticket is left unmapped.
                                    if (props.getProperty("entity") != null && !props.getProperty("entity").isEmpty() && props.getProperty("time") != null) {
                                        getTpilogout().log(Level.INFO, "SDP-MSP V3::  New Request has been added - " + responseObject.getWoId());
                                        addWOIDDetailsInDB(props, responseObject.getWoId());
                                    }

                                }
                            } else {
                                // A mapped ticket that is still open only gets the description as
                                // a new note; no new ticket or mapping is created.
                                SDPV3Notes notes = new SDPV3Notes(request.getDescription());
                                updateMSPV3Request(notes, requestId, Long.parseLong(getTpiSettings().getTPIPropValueWithKey("SDPVersion")));
                                getTpilogout().log(Level.INFO, "SDP-MSP V3::  Ticket notes added - " + requestId);
                            }
                        } else {
                            // Not present covers both a failed lookup and a trashed ticket, as
                            // decided by isMSPV3requestPresent. A new ticket replaces it, and its
                            // mapping is stored.
                            if (SDPConstants.isOPMMSPCentral) {
                                getTpilogout().log(Level.INFO, "SDP-MSP V3::  Ticket has been removed in SDP MSP. Hence removing mapping - " + requestId);
                                deleteWOIDDetailsInDB(requestId);
                            }
                            responseObject = addMSPV3Request(request);
                            object = responseObject.toJSONObject();
                            if (props.getProperty("entity") != null && !props.getProperty("entity").isEmpty() && props.getProperty("time") != null) {
                                getTpilogout().log(Level.INFO, "SDP-MSP V3::  New Request has been added - " + responseObject.getWoId());
                                addWOIDDetailsInDB(props, responseObject.getWoId());
                            }
                        }
                    } else {
                        // With no mapping yet, a new ticket is raised and its mapping stored under
                        // the same entity and time condition.
                        responseObject = addMSPV3Request(request);
                        object = responseObject.toJSONObject();
                        if (props.getProperty("entity") != null && !props.getProperty("entity").isEmpty() && props.getProperty("time") != null) {
                            getTpilogout().log(Level.INFO, "SDP-MSP V3::  New Request has been added - " + responseObject.getWoId());
                            addWOIDDetailsInDB(props, responseObject.getWoId());
                        }
                    }
                } else {
                    // A Clear alarm with no mapped ticket does nothing.
                    if (requestId != 0) {
                        // The close status is sent by name under latest MSP with MSP Central, and
                        // by id otherwise. See updateV3RequestStatus. A null result, an update
                        // that the server does not accept, fails as request_update_failed.
                        SDPV3Request closedRequest = updateV3RequestStatus(requestId, request.getCloseStatus());
                        if (closedRequest == null) {
                            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("request_update_failed"), 7020);
                        }
                        // The close is logged only when the returned status equals the close
                        // status. With ReopenTicket off, the mapping is then dropped under
                        // isOPMMSPCentral, so a later alarm raises a new ticket. With ReopenTicket
                        // on, the mapping stays, so a later alarm can reopen the same ticket.
                        if (closedRequest.getStatus() != null && closedRequest.getStatus().equals(request.getCloseStatus())) {
                            getTpilogout().log(Level.INFO, "SDP-MSP V3::  Ticket has been closed in SDP MSP - " + closedRequest.getWoId());
                            if (!Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) {
                                if (SDPConstants.isOPMMSPCentral) {
                                    deleteWOIDDetailsInDB(closedRequest.getWoId());
                                }
                            }
                        }
                    }
                }
            } else { // OLDER SDP MSP VERSION
                // Older MSP versions use SDPRequest with the same properties. Outside
                // isOPMMSPCentral, its close status is the fixed Closed value set by
                // toFetchTicketDetails.
                SDPRequest mspV1Request = new SDPRequest(requestId, props.getProperty("title"), props.getProperty("ticketCategory"), props.getProperty("ticketSubcategory"), props.getProperty("ticketItem"), props.getProperty("ticketTechnician"), props.getProperty("ticketGroup"), props.getProperty("ticketPriority"), props.getProperty("ticketDescription"), getTpiSettings().getUserName(), props.getProperty("entity"), props.getProperty("time"), "", "");
                mspV1Request.setAccountName(props.getProperty("accountName"));
                mspV1Request.setSiteName(props.getProperty("siteName"));
                mspV1Request.setStatus(props.getProperty("openStatusName"));
                mspV1Request.setCloseStatus(props.getProperty("closeStatusName"));
                if (!props.getProperty("severity").equalsIgnoreCase("Clear")) {
                    if (requestId != 0) {
                        if (isMSPRequestPresent(mspV1Request)) {
                            // Closed is decided by comparing the status from getMSPRequestDetails
                            // with the close status exactly, including case.
                            boolean isRequestClosed = (getMSPRequestDetails(requestId).getStatus()).equals(mspV1Request.getCloseStatus());
                            if (isRequestClosed) {
                                if (Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) {
                                    reopenMSPTicket(mspV1Request, requestId);
                                    // Notes for the older API carry the request id as text and the
                                    // alarm description as their body.
                                    SDPNotes mspV1Notes = new SDPNotes();
                                    mspV1Notes.setWoID(Long.toString(mspV1Request.getwoId()));
                                    mspV1Notes.setNotesText(mspV1Request.getDescription());
                                    updateMSPRequest(mspV1Notes);
                                    getTpilogout().log(Level.INFO, "SDP-MSP V1::  Ticket reopened and notes added - " + requestId);
                                } else {
                                    if (SDPConstants.isOPMMSPCentral) {
                                        deleteWOIDDetailsInDB(requestId);
                                    }
                                    response = addMSPRequest(mspV1Request);
                                    object = response.toJSONObject();
                                    if (props.getProperty("entity") != null && !props.getProperty("entity").isEmpty() && props.getProperty("time") != null) {
                                        getTpilogout().log(Level.INFO, "SDP-MSP V1::  New Request has been added - " + response.getwoId());
                                        addWOIDDetailsInDB(props, response.getwoId());
                                    }
                                }
                            } else {
                                SDPNotes mspV1Notes = new SDPNotes();
                                mspV1Notes.setWoID(Long.toString(mspV1Request.getwoId()));
                                mspV1Notes.setNotesText(mspV1Request.getDescription());
                                updateMSPRequest(mspV1Notes);
                                getTpilogout().log(Level.INFO, "SDP-MSP V1::  Ticket notes added - " + requestId);
                            }
                        } else {
                            if (SDPConstants.isOPMMSPCentral) {
                                getTpilogout().log(Level.INFO, "SDP-MSP V1::  Ticket has been removed in SDP MSP. Hence removing mapping - " + requestId);
                                deleteWOIDDetailsInDB(requestId);
                            }
                            response = addMSPRequest(mspV1Request);
                            object = response.toJSONObject();
                            if (props.getProperty("entity") != null && !props.getProperty("entity").isEmpty() && props.getProperty("time") != null) {
                                getTpilogout().log(Level.INFO, "SDP-MSP V1 ::  New Request has been added - " + response.getwoId());
                                addWOIDDetailsInDB(props, response.getwoId());
                            }
                        }
                    } else {
                        response = addMSPRequest(mspV1Request);
                        object = response.toJSONObject();
                        if (props.getProperty("entity") != null && !props.getProperty("entity").isEmpty() && props.getProperty("time") != null) {
                            getTpilogout().log(Level.INFO, "SDP-MSP V1::  New Request has been added - " + response.getwoId());
                            addWOIDDetailsInDB(props, response.getwoId());
                        }
                    }
                } else {
                    if (requestId != 0) {
                        // The status is sent as a plain status value under operation.details. See
                        // updateRequestStatus. A null result fails as in the V3 branch.
                        SDPRequest closedV1Request = updateRequestStatus(requestId, mspV1Request.getCloseStatus());
                        if (closedV1Request == null) {
                            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("request_update_failed"), 7020);
                        }
                        // The post-close handling matches the V3 branch: log, then drop the
                        // mapping under isOPMMSPCentral only when ReopenTicket is off.
                        if (closedV1Request.getStatus() != null && closedV1Request.getStatus().equals(mspV1Request.getCloseStatus())) {
                            getTpilogout().log(Level.INFO, "SDP-MSP V1::  Ticket has been closed in SDP MSP - " + closedV1Request.getwoId());
                            if (!Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("ReopenTicket"))) {
                                if (SDPConstants.isOPMMSPCentral) {
                                    deleteWOIDDetailsInDB(closedV1Request.getwoId());
                                }
                            }
                        }
                    }
                }

            }
        } catch (TPIException ex) {
            // Java's && binds tighter than ||, so this reads as (isOPMMSPCentral and "Account with
            // the specified name not found") or "is not found in the account". The second message
            // therefore triggers a refresh even without isOPMMSPCentral.
            if (ex.getMessage() != null && (SDPConstants.isOPMMSPCentral && ex.getMessage().contains("Account with the specified name not found") || ex.getMessage().contains("is not found in the account"))) {
                // A refresh that matches at least one stored account renames the stored
                // accounts and sites. The same props are then processed again. If no stored
                // account matches, nothing is retried and this call returns object as it
                // stood; otherwise the retried call's result is returned.
                boolean areAccountNamesRefreshed = refreshAccountNames();
                if (areAccountNamesRefreshed) {
                    // Re process the ticket request
                    object = processMSPRequest(props);
                }
            } else if (ex.getMessage() != null && SDPConstants.isLatestSDPMSP && SDPConstants.isOPMMSPCentral) {
                // Under latest MSP with MSP Central, the exception message is expected to be a
                // JSON error body. A message that is not a JSON object, such as a refused
                // connection, is rethrown unchanged below.
                JSONObject responseObj = ex.getMessage().startsWith("{") ? new JSONObject(ex.getMessage()) : null;
                // Matches a V3 error whose response_status.status_code is 4000 and whose first
                // message has both status_code and field. Only a field of account or site leads to
                // a refresh and retry; any other field rethrows.
                if (responseObj != null && responseObj.has("response_status") && responseObj.getJSONObject("response_status").has("status_code") && responseObj.getJSONObject("response_status").get("status_code").toString().equals("4000") && responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("status_code") && responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("field")) {
                    if (responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("field").equals("account") || responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("field").equals("site")) {
                        boolean areAccountNamesRefreshed = refreshAccountNames();
                        if (areAccountNamesRefreshed) {
                            // Re process the ticket request
                            object = processMSPRequest(props);
                        }

                    } else {
                        throw ex;
                    }

                } else {

                    throw ex;
                }
            } else {
                throw ex;
            }
        }
        return object;
    }
    
    /**
     * Reads the stored account mapping, fetches the current accounts and each account's sites from
     * the server, and renames every stored account whose id the server still lists. It also
     * refreshes site names for every account that has sites. Returns true when at least one
     * account matched; site updates do not affect the result. Any exception becomes a TPIException
     * with 7020.
     */
    public boolean refreshAccountNames() throws TPIException {
        boolean isAccountPresent = false;
        try {
        List<Map<String, Object>> accountList = getDBHandler().queryRecord("OPMSDPMSPCustomerAccountMapping", this);
        Map<String, String> accountid = new HashMap<String, String>();
        String accountID = "";
        String accountName = "";
        // Only the map's keys are used below, to test whether an account id is stored; the names
        // the map holds are never read.
        for (Map<String, Object> row : accountList) {
            for (Map.Entry<String, Object> column : row.entrySet()) {
                if (column.getValue() != null) {
                    if (column.getKey().equals("SDPACCOUNTID")) {
                        accountID = column.getValue().toString();
                    }
                    if (column.getKey().equals("SDPACCOUNTNAME")) {
                        accountName = column.getValue().toString();
                    }
                }
                accountid.put(accountID, accountName);
            }
        }
        // Sites are fetched for every account before any update, so one failing site lookup aborts
        // the whole refresh with no names changed.
        TPIModelList<SDPMSPAccount> accounts = getMSPAccounts(getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        for (SDPMSPAccount account : accounts) {
            account.setSiteList(getMSPSites(getTpiSettings().getServerURL(), getTpiSettings().getApikey(), account.getAccountName()));
        }
        for (SDPMSPAccount account : accounts) {
            if (accountid.containsKey(String.valueOf(account.getAccountId()))) {
                Map<String, Object> updateAccount = new HashMap<String, Object>();
                Map<String, Object> criteria = new HashMap<String, Object>();
                updateAccount.put("SDPACCOUNTNAME", account.getAccountName());
                criteria.put("SDPACCOUNTID", account.getAccountId());
                getDBHandler().updateRecord("OPMSDPMSPCustomerAccountMapping", updateAccount, criteria, this);
                isAccountPresent = true;
            }
            if (account.getSiteList() != null && !account.getSiteList().isEmpty()) {
                refreshSiteNames(account.getSiteList());
            }

        }
        }
            catch (Exception e) {
            throw new TPIException("Error while updating the account and site names", 7020);
        }
        return isAccountPresent;
    }
    
    /**
     * Takes the same approach for sites: stored site ids become map keys, and each server site
     * whose id is stored gets its name updated by SDPSITEID. Returns true when any site matched.
     */
    public boolean refreshSiteNames(TPIModelList<SDPMSPSite> sites) throws TPIException {
        boolean isSitePresent = false;
        try {
        List<Map<String, Object>> siteList = getDBHandler().queryRecord("OPMSDPMSPProbeSiteMapping", this);
        Map<String, String> siteid = new HashMap<String, String>();
        String siteID = "";
        String siteName = "";
        for (Map<String, Object> row : siteList) {
            for (Map.Entry<String, Object> column : row.entrySet()) {
                if (column.getValue() != null) {
                    if (column.getKey().equals("SDPSITEID")) {
                        siteID = column.getValue().toString();
                    }
                    if (column.getKey().equals("SDPSITENAME")) {
                        siteName = column.getValue().toString();
                    }
                }
                siteid.put(siteID, siteName);
            }
        }
            for(SDPMSPSite site : sites) {
                if (siteid.containsKey(String.valueOf(site.getSiteId()))) {
                    Map<String, Object> updateSite = new HashMap<String, Object>();
                    Map<String, Object> criteria = new HashMap<String, Object>();
                    updateSite.put("SDPSITENAME", site.getSiteName());
                    criteria.put("SDPSITEID", site.getSiteId());
                    getDBHandler().updateRecord("OPMSDPMSPProbeSiteMapping", updateSite, criteria, this);
                    isSitePresent = true;
                }
            }
                 
        }
            catch (Exception e) {
            throw new TPIException("Error while updating the account and site names",7020);
        }
        return isSitePresent;
    }
    
    /**
     * Helper function to map the opmanager entity and alarm time with
     * the sdp-msp reference id
     *
     * @param props : Entity and time of the alarm
     * @param woid : SDP-MSP Reference ID
     */
    public void addWOIDDetailsInDB(Properties props, Long woid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ID", woid);

        // Under isOPMMSPCentral, the row goes to NewProcessTicket with PROFILEID, ENTITY and TIME
        // in capitals; otherwise it goes to ProcessTicket with Entity and Time. These match the
        // keys that processMSPRequest queries with. time, and profileId under isOPMMSPCentral,
        // must parse as longs.
        if (SDPConstants.isOPMMSPCentral) {
            map.put("PROFILEID", Long.parseLong(props.getProperty("profileId")));
            map.put("ENTITY", props.getProperty("entity"));
            map.put("TIME", Long.parseLong(props.getProperty("time")));
            getDBHandler().addRecord("NewProcessTicket", map, this);
        } else {
            map.put("Entity", props.getProperty("entity"));
            map.put("Time", Long.parseLong(props.getProperty("time")));
            getDBHandler().addRecord("ProcessTicket", map, this);
        }

    }

    /**
     * Helper function to delete the mapping of the opmanager entity and alarm
     * time with the sdp-msp reference id
     *
     * @param woid : SDP-MSP Reference ID
     */
    public void deleteWOIDDetailsInDB(Long woid) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ID", woid);
        // Deletes from NewProcessTicket only. Every call in processMSPRequest is guarded by
        // isOPMMSPCentral, the mode that writes to that table.
        getDBHandler().deleteRecord("NewProcessTicket", map, this);
    }

    /**
     * Fills accountName and siteName in props and returns the same object. Under isOPMMSPCentral,
     * they come from the mapping tables by the numeric accountId and siteId props, with the last
     * matching row winning; if no row matches, props keep what they held. Otherwise, older MSP
     * gets the fixed status names Open and Closed, and the account and site come from the
     * mspAccountName and mspSiteName settings.
     */
    public Properties toFetchTicketDetails(Properties props) {

        if (SDPConstants.isOPMMSPCentral) {
            Map<String, Object> accountname = new HashMap<String, Object>();
            accountname.put("SDPACCOUNTID", Long.parseLong(props.getProperty("accountId")));

            List<Map<String, Object>> accountList = getDBHandler().queryRecordWithCriteria("OPMSDPMSPCustomerAccountMapping", accountname, this);
            for (Map<String, Object> row : accountList) {
                for (Map.Entry<String, Object> column : row.entrySet()) {
                    if (column.getValue() != null) {
                        if (column.getKey().equals("SDPACCOUNTNAME")) {
                            props.put("accountName", column.getValue());
                        }
                    }
                }
            }

            Map<String, Object> sitename = new HashMap<String, Object>();
            sitename.put("SDPSITEID", Long.parseLong(props.getProperty("siteId")));

            List<Map<String, Object>> probeList = getDBHandler().queryRecordWithCriteria("OPMSDPMSPProbeSiteMapping", sitename, this);
            for (Map<String, Object> row : probeList) {
                for (Map.Entry<String, Object> column : row.entrySet()) {
                    if (column.getValue() != null) {
                        if (column.getKey().equals("SDPSITENAME")) {
                            props.put("siteName", column.getValue());
                        }
                    }
                }
            }
        } else {
            if (!SDPConstants.isLatestSDPMSP) { // checking for SDP_MSP V1
                props.put("openStatusName", "Open");
                props.put("closeStatusName", "Closed");
            }

            for (TPIProps iter : getTpiSettings().getTpiProps()) {
                if (iter.getProperty().equals("mspAccountName")) {
                    props.put("accountName", iter.getValue());
                } else if (iter.getProperty().equals("mspSiteName")) {
                    props.put("siteName", iter.getValue());
                }
            }
        }
        return props;
    }

    /**
     * Raises a ticket under isLatestSDPMSP; converting the reply decides success or failure.
     */
    public SDPV3Request addMSPV3Request(SDPV3Request request) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.addMSPV3Request(request, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        return SDPV3Request.responseToObject(response);
    }

    /**
     * This overload uses explicit credentials. Its parameter order, apiKey then serverUrl, differs
     * from the handler's.
     */
    public SDPV3Request addMSPV3Request(SDPV3Request request, String apiKey, String serverUrl) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.addMSPV3Request(request, getHttpClient(), serverUrl, apiKey);
        return SDPV3Request.responseToObject(response);
    }

    /**
     * Has the same failure contract as closeV3Request, going through the MSP handler: gen_err with
     * 7020 and the server reason only in the log.
     */
    public String closeMSPV3Request(Long requestId) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.closeV3Request(requestId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
        if (!response.isSuccess()) {
            getTpilogerr().log(Level.INFO, "SDP :: " + getErrorMessage(response.getContent()));
            getTpilogerr().log(Level.INFO, "SDP CLOSE REQUEST Repsonse :: " + response.getContent());
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("gen_err"), 7020);
        }
        return response.getContent();
    }

    /**
     * Returns the MSP handler's reply unchecked, as the other reopen methods do.
     */
    public OpManagerResponse reopenMSPV3Ticket(SDPV3Request request, Long request_id) throws TPIException {
        return SDPMSPAPIHandler.reopenV3Request(request, request_id, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
    }

    /**
     * Builds {"request":{"status":{...}}} with the status under name or id. For example, it sends
     * {"request":{"status":{"name":"Closed"}}} when both isLatestSDPMSP and isOPMMSPCentral are
     * set. A non-success reply returns null, and any exception becomes request_update_failed with
     * 7020.
     */
    public SDPV3Request updateV3RequestStatus(long requestId, String status) throws TPIException {
        SDPV3Request request = null;
        try {
            JSONObject statusObject = new JSONObject();
            if (SDPConstants.isLatestSDPMSP && SDPConstants.isOPMMSPCentral) {
                statusObject.put("name", status);
            } else {
                statusObject.put("id", status);
            }
            JSONObject requestObject = new JSONObject().put("status", statusObject);
            JSONObject statusJson = new JSONObject().put("request", requestObject);

            OpManagerResponse response = SDPMSPAPIHandler.updateV3RequestDetails(statusJson, requestId, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            if (response.isSuccess()) {
                request = SDPV3Request.responseToObject(response);
            }
        } catch (Exception e) {
            getTpilogerr().log(Level.INFO, "SDP MSP :: " + e);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("request_update_failed"), 7020);
        }
        return request;
    }

    /**
     * This is the MSP handler's version of isV3requestPresent, with the same rule: a failed status
     * or a trashed request means absent, and anything else means present.
     */
    public boolean isMSPV3requestPresent(Long woid) throws TPIException {
        boolean requestStatus = true;
        OpManagerResponse response = null;
        try {
            response = SDPMSPAPIHandler.getMSPV3RequestDetails(woid, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            JSONObject sdpResponse = new JSONObject(response.getContent());
            if ((sdpResponse.has("response_status") && sdpResponse.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed")) || (sdpResponse.has("request") && sdpResponse.getJSONObject("request").getBoolean("is_trashed"))) {
                requestStatus = false;
            }
            return requestStatus;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Compares request.status.name, not the id, with closedStatusName, exactly and
     * case-sensitively. The model is updated and returned.
     */
    public SDPV3Request checkMSPV3requestClosed(SDPV3Request model, String closedStatusName) throws TPIException {
        boolean requestStatus = false;
        OpManagerResponse response = null;
        try {
            response = SDPMSPAPIHandler.getMSPV3RequestDetails(model.getWoId(), getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
            JSONObject sdpResponse = new JSONObject(response.getContent());
            if (sdpResponse.has("request") && sdpResponse.getJSONObject("request").getJSONObject("status").getString("name").equals(closedStatusName)) {
                requestStatus = true;
            }
            model.setisClosed(requestStatus);
            return model;
        } catch (JSONException e) {
            getTpilogerr().log(Level.INFO, "SDP :: " + e.getMessage());
            getTpilogerr().log(Level.INFO, "Response -- Check request Closed :: " + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020);
        }
    }

    /**
     * Adds notes under isLatestSDPMSP. sdpversion is passed through, and the reply is converted
     * without a success check.
     */
    public SDPV3Notes updateMSPV3Request(SDPV3Notes notes, Long request_id, long sdpversion) throws TPIException {
        OpManagerResponse response = SDPMSPAPIHandler.addV3Notes(notes, request_id, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey(), sdpversion);
        return SDPV3Notes.responseToObject(response);
    }

    /**
     * A null store is ignored, so any store already set stays in place.
     */
    public void loadRelationshipStore(RelationshipDataStore relationshipDataStore) {
        if (relationshipDataStore != null) {
            setRelationshipStore(relationshipDataStore);
        }
    }

}
