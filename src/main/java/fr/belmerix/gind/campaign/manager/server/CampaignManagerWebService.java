/*
 * Sets up the campaign manager web service: onInit reads the storage address from the context,
 * loads the topic set from the classpath, and registers two implementations under names built from
 * TestCampaign. The subscriber is built first because the manager implementation is given it, so
 * both share one subscriber instance.
 */
package fr.belmerix.gind.campaign.manager.server;

import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.commons.utils.net.IPUtil;
import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.marshaller.xml.XMLJAXBContext;

import gind.org.oasis_open.docs.wsn.t_1.GJaxbTopicSetType;

import java.util.Map;

public class CampaignManagerWebService extends SPIWebServicePrimitives {

	private String storageAddress = null;

	public CampaignManagerWebService() throws Exception {
		super();
	}

	@Override
	public void onInit(Map<String, Object> context) {
		// A null context leaves the service with nothing registered.
		if (context != null) {
			try {
				String serviceName = "TestCampaign";
				if (context.get("storage") == null) {
					throw new UncheckedException("Configuration Error: storage cannot be null!!!");
				}
				storageAddress = (String) context.get("storage");
				GJaxbTopicSetType campaignManagerTopicSet = (GJaxbTopicSetType) XMLJAXBContext.getInstance()
						.unmarshallDocument(Thread.currentThread().getContextClassLoader().getResource("sensorManagerTopicSet/TopicSet.xml"), GJaxbTopicSetType.class);
				CampaignManagerSubscriber campaignManagerSubscriber = new CampaignManagerSubscriber(
						createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP, host, port, proxyPort, serviceName + "Subscriber"), storageAddress, campaignManagerTopicSet);
				registerWSImplementation(serviceName + "Subscriber", campaignManagerSubscriber);
				registerWSImplementation(serviceName, new CampaignManagerImpl(context, campaignManagerSubscriber));
			} catch (Exception e) {
				// Checked failures from unmarshalling or from building the subscriber are rethrown
				// unchecked, since onInit declares no exceptions.
				throw new UncheckedException(e);
			}
		}
	}
}
