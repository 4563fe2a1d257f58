// Stand-in for the platform's WS-Notification notifier: posts each event, as a SOAP 1.1 Notify holding its topic,
// to the consumers subscribed to that topic.
package fr.belmerix.gind.event.producer;

import fr.belmerix.gind.event.consumer.Consumer;
import fr.belmerix.gind.marshaller.xml.XMLJAXBContext;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Notifier {

	private static final Logger LOG = LoggerFactory.getLogger(Notifier.class);

	private final Map<QName, List<Consumer>> consumers = new ConcurrentHashMap<>();

	private final HttpClient http = HttpClient.newHttpClient();

	public List<Consumer> findClientsForTopic(QName topic, Object payload, boolean filtered) {
		return consumers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
	}

	public void sendNotificationOnTopic(Object payload, QName topic, List<Consumer> consumers, Object producerReference, boolean filtered) throws Exception {
		String message = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<wsnt:Notify xmlns:wsnt=\"http://docs.oasis-open.org/wsn/b-2\"><wsnt:NotificationMessage>"
				+ "<wsnt:Topic Dialect=\"http://docs.oasis-open.org/wsn/t-1/TopicExpression/Simple\" xmlns:tns=\"" + topic.getNamespaceURI() + "\">tns:"
				+ topic.getLocalPart() + "</wsnt:Topic><wsnt:Message>" + XMLJAXBContext.getInstance().marshallAnyElement(payload)
				+ "</wsnt:Message></wsnt:NotificationMessage></wsnt:Notify></soap:Body></soap:Envelope>";
		for (Consumer consumer : consumers) {
			try {
				HttpRequest request = HttpRequest.newBuilder(URI.create(consumer.getAddress())).header("Content-Type", "text/xml; charset=utf-8")
						.header("SOAPAction", "\"\"").POST(HttpRequest.BodyPublishers.ofString(message)).build();
				http.send(request, HttpResponse.BodyHandlers.discarding());
			} catch (Exception e) {
				LOG.warn("Cannot notify " + consumer.getAddress() + " on " + topic + ": " + e);
			}
		}
	}

}
