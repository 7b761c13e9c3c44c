package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

/**
 * A technician of the v3 list.
 */
public class SDPV3Technician extends SDPNamedModel {

	public SDPV3Technician(String name, String id) {
		super(id, name);
	}
}
