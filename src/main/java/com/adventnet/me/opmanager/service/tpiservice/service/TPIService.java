/*
 * Base class of the integration services. The constructor copies the settings, loggers, DB handler
 * and relationship store out of a TPIServiceFactoryModel and then calls the subclass's construct
 * hook. Because construct runs inside this constructor, a subclass's own field initializers have
 * not yet run at that point, so construct should work through the getters here. Each service
 * instance has its own HTTP client, held in a final field.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDaoInterface;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;

import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

/**
 * The base of every integration service. It keeps what the host put into the factory model and
 * the HTTP client that the service's calls go through.
 */
public abstract class TPIService {

	private TPISettings tpiSettings;
	private Logger tpilogout;
	private Logger tpilogerr;
	private TPIDaoInterface dbHandler;
	private RelationshipDataStore relationshipStore;
	/**
	 * Created with the object and final, so every call of one service shares this client.
	 */
	private final OpManagerHTTPClient httpClient = new OpManagerHTTPClient();

	public TPIService() {
		this(new TPIServiceFactoryModel());
	}

	public TPIService(TPIServiceFactoryModel factoryModel) {
		this.tpiSettings = factoryModel.getTpiSettings();
		// When the model brings no logger, named loggers from the common configuration are used,
		// so tpilogout and tpilogerr are not null after construction.
		this.tpilogout = factoryModel.getTpilogout() != null ? factoryModel.getTpilogout() : Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger());
		this.tpilogerr = factoryModel.getTpilogerr() != null ? factoryModel.getTpilogerr() : Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger());
		this.dbHandler = factoryModel.getDbHandler();
		this.relationshipStore = factoryModel.getRelationshipDataStore();
		// Called last so that every field above is already set when the subclass sets itself up.
		construct();
	}

	protected abstract void construct();

	protected abstract void destroy();

	protected abstract void propertyChangeConstruct(PropertyChangeEvent evt);

	public TPISettings getTpiSettings() {
		return tpiSettings;
	}

	public OpManagerHTTPClient getHttpClient() {
		return httpClient;
	}

	public Logger getTpilogerr() {
		return tpilogerr;
	}

	public Logger getTpilogout() {
		return tpilogout;
	}

	public TPIDaoInterface getDBHandler() {
		return dbHandler;
	}

	public RelationshipDataStore getRelationshipStore() {
		return relationshipStore;
	}

	/**
	 * Replaces the store after construction; later getRelationshipStore calls return the new one.
	 */
	public void setRelationshipStore(RelationshipDataStore relationshipStore) {
		this.relationshipStore = relationshipStore;
	}
}
