package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.relationship.RelationshipDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import standin.HelpDeskServer;
import standin.InMemoryDao;

/**
 * Does the host's part for the SDPService tests: the settings, the factory model with the
 * in-memory DB layer, and the service that the model names, created through its constructor.
 */
final class Host {

	private Host() {
	}

	/**
	 * props are name-value pairs of TPIProps. The help desk flags start cleared.
	 */
	static SDPService sdpService(HelpDeskServer server, String productName, String... props) throws Exception {
		SDPConstants.isLatestSDPMSP = false;
		SDPConstants.isLatestSDPMSP_14 = false;
		SDPConstants.isSDPAdminApiV3 = false;
		SDPConstants.isOPMMSPCentral = false;
		TPISettings settings = new TPISettings();
		settings.setProductName(productName);
		settings.setServerURL(server.url());
		settings.setApikey(server.key());
		settings.setUserName("alice");
		List<TPIProps> tpiProps = new ArrayList<>();
		for (int i = 0; i < props.length; i += 2) {
			tpiProps.add(new TPIProps(props[i], props[i + 1]));
		}
		settings.setTpiProps(tpiProps);
		Logger logger = Logger.getLogger("tpi.test");
		TPIServiceFactoryModel model = productName.equals("SDPRESTAPI") ? new TPIServiceFactoryModel(settings)
				: new TPIServiceFactoryModel(settings, logger, logger, SDPService.class.getName());
		model.setTpilogout(logger);
		model.setTpilogerr(logger);
		model.setDbHandler(new InMemoryDao());
		model.setRelationshipDataStore(new RelationshipDataStore());
		model.setBuiltService((TPIService) Class.forName(model.getServiceClass()).getConstructor(TPIServiceFactoryModel.class).newInstance(model));
		return (SDPService) model.getBuiltService();
	}
}
