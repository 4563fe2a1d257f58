// Stand-in for the platform's WS-Notification producer: records the consumers that subscribe to a topic of its topic set.
package fr.belmerix.gind.event.producer;

import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.event.consumer.Consumer;
import fr.belmerix.gind.wsn.service.wsnproducer.GJaxbSubscribe;
import fr.belmerix.gind.wsn.service.wsnproducer.GJaxbSubscribeResponse;
import fr.belmerix.gind.wsn.service.wsnproducer.NotificationProducer;

import gind.org.oasis_open.docs.wsn.t_1.GJaxbTopicSetType;

import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class NotificationManagerImpl implements NotificationProducer {

	private final GJaxbTopicSetType topicSet;

	private final Notifier notifier = new Notifier();

	public NotificationManagerImpl(String address, String storageAddress, String name, Map<String, Object> options, GJaxbTopicSetType topicSet, Object filter,
			ResourcesManager[] resourcesManagers) throws Exception {
		this.topicSet = topicSet;
	}

	public Notifier getNotifier() {
		return notifier;
	}

	@Override
	public GJaxbSubscribeResponse subscribe(GJaxbSubscribe parameters) {
		QName topic = parameters.getTopic();
		boolean known = topicSet.getAny().stream()
				.anyMatch(t -> t instanceof Element e && topic.equals(new QName(e.getNamespaceURI(), e.getLocalName())));
		if (!known) {
			throw new UncheckedException("Unknown topic: " + topic);
		}
		notifier.findClientsForTopic(topic, null, false).add(new Consumer(parameters.getConsumerAddress()));
		return new GJaxbSubscribeResponse();
	}

}
