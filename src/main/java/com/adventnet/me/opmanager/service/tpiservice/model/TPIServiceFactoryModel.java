/*
 * Holds everything a TPI service needs to be built: settings, output and error loggers, proxy
 * properties, conf handler, DAO, relationship store, the fully qualified name of the service
 * class, and the service once built. PRODUCT_NAME_SERVICES maps a product name from the settings
 * to that class name. Only the single-argument settings constructor consults it; the other
 * constructors take the class name as given. Every field also has a setter, so a caller can start
 * from an empty model and fill it in. builtService is only stored here, never created.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import com.adventnet.me.opmanager.service.tpiservice.conf.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDaoInterface;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class TPIServiceFactoryModel {

	private TPISettings tpiSettings;
	private Logger tpilogout;
	private Logger tpilogerr;
	private ProxyProps proxyProps;
	private TPIConfHandler confHandler;
	private String serviceClass;
	private TPIService builtService;
	private String productIdentifier;
	private String integratedProduct;
	private TPIDaoInterface dbHandler;
	private RelationshipDataStore relationshipDataStore;

	/**
	 * Keys are matched exactly and case-sensitively, so a settings product name of "Slack" finds
	 * no entry while "SLACK" resolves to the Slack service class name.
	 */
	public static final Map<String, String> PRODUCT_NAME_SERVICES = new HashMap<>();

	static {
		PRODUCT_NAME_SERVICES.put("SDPRESTAPI", "com.adventnet.me.opmanager.service.tpiservice.service.SDPService");
		PRODUCT_NAME_SERVICES.put("SDPOD", "com.adventnet.me.opmanager.service.tpiservice.service.SDPODService");
		PRODUCT_NAME_SERVICES.put("SERVICENOW", "com.adventnet.me.opmanager.service.tpiservice.service.ServiceNowService");
		PRODUCT_NAME_SERVICES.put("SLACK", "com.adventnet.me.opmanager.service.tpiservice.service.SlackService");
		PRODUCT_NAME_SERVICES.put("JIRA", "com.adventnet.me.opmanager.service.tpiservice.service.JiraService");
		PRODUCT_NAME_SERVICES.put("WEBHOOK", "com.adventnet.me.opmanager.service.tpiservice.service.WebhookService");
		PRODUCT_NAME_SERVICES.put("PAGERDUTY", "com.adventnet.me.opmanager.service.tpiservice.service.PagerDutyService");
	}

	/**
	 * Leaves every field null; the setters are then the only way to populate the model.
	 */
	public TPIServiceFactoryModel() {

	}

	public TPISettings getTpiSettings() {
		return tpiSettings;
	}

	public void setTpiSettings(TPISettings tpiSettings) {
		this.tpiSettings = tpiSettings;
	}

	public Logger getTpilogout() {
		return tpilogout;
	}

	public void setTpilogout(Logger tpilogout) {
		this.tpilogout = tpilogout;
	}

	public Logger getTpilogerr() {
		return tpilogerr;
	}

	public void setTpilogerr(Logger tpilogerr) {
		this.tpilogerr = tpilogerr;
	}

	public ProxyProps getProxyProps() {
		return proxyProps;
	}

	public void setProxyProps(ProxyProps proxyProps) {
		this.proxyProps = proxyProps;
	}

	public TPIConfHandler getConfHandler() {
		return confHandler;
	}

	public void setConfHandler(TPIConfHandler confHandler) {
		this.confHandler = confHandler;
	}

	public String getServiceClass() {
		return serviceClass;
	}

	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}

	public TPIService getBuiltService() {
		return builtService;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	public void setBuiltService(TPIService builtService) {
		this.builtService = builtService;
	}

	public String getIntegratedProduct() {
		return integratedProduct;
	}

	public void setIntegratedProduct(String integratedProduct) {
		this.integratedProduct = integratedProduct;
	}

	public TPIDaoInterface getDbHandler() {
		return dbHandler;
	}

	public void setDbHandler(TPIDaoInterface dbHandler) {
		this.dbHandler = dbHandler;
	}

	public RelationshipDataStore getRelationshipDataStore() {
		return relationshipDataStore;
	}

	public void setRelationshipDataStore(RelationshipDataStore relationshipDataStore) {
		this.relationshipDataStore = relationshipDataStore;
	}

	/**
	 * Resolves serviceClass from the product name; for example, "JIRA" gives the JiraService class
	 * name. A null settings object or a name with no map entry, including a null name, throws
	 * TPIException with code 6000, and the message carries the name or null. Unlike the other
	 * constructors, it leaves productIdentifier and both loggers null.
	 */
	public TPIServiceFactoryModel(final TPISettings tpiSettings) throws TPIException {

		// TPISettings cannot be null
		if (tpiSettings == null || !PRODUCT_NAME_SERVICES.containsKey(tpiSettings.getProductName())) {
			throw new TPIException("No service class found for product name:"+(tpiSettings != null ? tpiSettings.getProductName() : null), 6000);
		}
		this.serviceClass = PRODUCT_NAME_SERVICES.get(tpiSettings.getProductName());
		this.tpiSettings = tpiSettings;
	}

	/**
	 * serviceClass is taken as given, with no check against the map. productIdentifier is copied
	 * only when the product name is non-null and non-empty, so settings with an empty name leave
	 * it null even if they carry an identifier.
	 */
	public TPIServiceFactoryModel(final TPISettings tpiSettings, final Logger tpilogout, final Logger tpilogerr, final String serviceClass) {
		this.tpiSettings = tpiSettings;
		this.tpilogout = tpilogout;
		this.tpilogerr = tpilogerr;
		this.serviceClass = serviceClass;
		if(tpiSettings != null && tpiSettings.getProductName() != null && !tpiSettings.getProductName().equals("")){
			this.productIdentifier = tpiSettings.getProductIdentifier();
		}
	}

	/**
	 * Same as the four-argument constructor with proxy properties added; the same product-name
	 * guard decides whether productIdentifier is copied.
	 */
	public TPIServiceFactoryModel(final TPISettings tpiSettings, final Logger tpilogout, final Logger tpilogerr, final ProxyProps proxyProps, final String serviceClass) {
		this.tpiSettings = tpiSettings;
		this.tpilogout = tpilogout;
		this.tpilogerr = tpilogerr;
		this.proxyProps = proxyProps;
		this.serviceClass = serviceClass;
		if(tpiSettings != null && tpiSettings.getProductName() != null && !tpiSettings.getProductName().equals("")){
			this.productIdentifier = tpiSettings.getProductIdentifier();
		}
	}

	/**
	 * Fullest constructor, which also takes the conf handler and an already built service; the DAO
	 * and relationship store are still left for their setters.
	 */
	public TPIServiceFactoryModel(final TPISettings tpiSettings, final Logger tpilogout, final Logger tpilogerr, final ProxyProps proxyProps, final TPIConfHandler confHandler, final String serviceClass,
			final TPIService builtService) {
		this.tpiSettings = tpiSettings;
		this.tpilogout = tpilogout;
		this.tpilogerr = tpilogerr;
		this.proxyProps = proxyProps;
		this.confHandler = confHandler;
		this.serviceClass = serviceClass;
		this.builtService = builtService;
		if(tpiSettings != null && tpiSettings.getProductName() != null && !tpiSettings.getProductName().equals("")){
			this.productIdentifier = tpiSettings.getProductIdentifier();
		}
	}

}
