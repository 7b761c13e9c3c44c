/*
 * Checks that TPIServiceFactoryModel maps the product name in the settings to the service class to
 * build, and that it throws TPIException with code 6000 for an unknown product name or for null
 * settings.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import org.junit.jupiter.api.Test;

class TPIServiceFactoryModelTest {

	/**
	 * Only the product name is set, so these tests show the constructor needs no URL or key to
	 * pick the class.
	 */
	private static TPISettings settings(String productName) {
		TPISettings settings = new TPISettings();
		settings.setProductName(productName);
		return settings;
	}

	@Test
	void namesTheServiceClassOfAKnownProduct() throws TPIException {
		TPIServiceFactoryModel model = new TPIServiceFactoryModel(settings("SDPRESTAPI"));
		assertEquals("com.adventnet.me.opmanager.service.tpiservice.service.SDPService", model.getServiceClass());
	}

	@Test
	void refusesAnUnknownProductOrNoSettings() {
		assertEquals(6000, assertThrows(TPIException.class, () -> new TPIServiceFactoryModel(settings("NOSUCHPRODUCT"))).getErrorCode());
		// Null settings give the same code 6000 as an unknown product.
		assertEquals(6000, assertThrows(TPIException.class, () -> new TPIServiceFactoryModel(null)).getErrorCode());
	}
}
