package com.adventnet.me.opmanager.service.tpiservice.relationship;

/**
 * A service that pushes CI relationships to its server.
 */
public interface PushRelationshipData {

	RelationshipData addRelationship(RelationshipData model);

	String deleteRelationship(String relID, String parentCiid, String apiName);
}
