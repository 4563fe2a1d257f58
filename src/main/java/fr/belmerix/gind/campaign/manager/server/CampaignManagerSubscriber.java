/*
 * Defines a notification producer endpoint whose only logic is its constructor. The constructor
 * passes the address, storage address and topic set to NotificationManagerImpl, along with a name
 * derived from the endpoint's host and port, an empty map, null and an empty ResourcesManager
 * array.
 */
package fr.belmerix.gind.campaign.manager.server;

import fr.belmerix.gind.commons.utils.regexp.RegExpHelper;
import fr.belmerix.gind.event.producer.NotificationManagerImpl;
import fr.belmerix.gind.event.producer.ResourcesManager;

import gind.org.oasis_open.docs.wsn.t_1.GJaxbTopicSetType;

import jakarta.jws.WebService;
import jakarta.xml.ws.BindingType;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(portName = "producerServiceSOAP", serviceName = "producerService", targetNamespace = "http://www.gind.belmerix.fr/wsn/service/WsnProducer", wsdlLocation = "wsdl/producer.wsdl", endpointInterface = "fr.belmerix.gind.wsn.service.wsnproducer.NotificationProducer")
@BindingType(value = "http://schemas.xmlsoap.org/wsdl/soap/http")
public class CampaignManagerSubscriber extends NotificationManagerImpl {

	private final Logger log = LoggerFactory.getLogger(CampaignManagerSubscriber.class.getName());

	public CampaignManagerSubscriber(String address, String storageAddress, GJaxbTopicSetType topicSet) throws Exception {
		super(address, storageAddress, "TestCampaignSubscriber_" + (RegExpHelper.toRegexFriendlyName(createPrettyHost(address).replace(".", "_").replace(":", "_"))), new HashMap<>(), topicSet, null, new ResourcesManager[] {});
	}

	private static String createPrettyHost(String address) throws Exception {
		// A URL with no explicit port gives getPort -1, which yields host:-1. A relative or
		// malformed address makes URI.create or toURL throw.
		URL url = URI.create(address).toURL();
		return url.getHost() + ":" + url.getPort();
	}

}
