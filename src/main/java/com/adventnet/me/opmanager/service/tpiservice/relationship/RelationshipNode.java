package com.adventnet.me.opmanager.service.tpiservice.relationship;

/**
 * One end of a relationship: a CI by its id.
 */
public class RelationshipNode {

	private final String id;

	public RelationshipNode(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
