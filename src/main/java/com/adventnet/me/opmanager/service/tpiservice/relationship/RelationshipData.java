package com.adventnet.me.opmanager.service.tpiservice.relationship;

/**
 * A relationship of a given type from a parent CI to a child CI.
 */
public class RelationshipData {

	private final String id;
	private final RelationshipNode parent;
	private final RelationshipNode child;
	private final String linkType;

	public RelationshipData(String id, RelationshipNode parent, RelationshipNode child, String linkType) {
		this.id = id;
		this.parent = parent;
		this.child = child;
		this.linkType = linkType;
	}

	public String getId() {
		return id;
	}

	public RelationshipNode getParent() {
		return parent;
	}

	public RelationshipNode getChild() {
		return child;
	}

	public String getLinkType() {
		return linkType;
	}
}
